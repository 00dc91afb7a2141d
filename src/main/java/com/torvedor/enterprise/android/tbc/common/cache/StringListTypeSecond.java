/*
 * Gson type token for ArrayList of String, used by getStoriesWithHistory for the warning and
 * promotion columns.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class StringListTypeSecond extends TypeToken<ArrayList<String>> {
    StringListTypeSecond() {
    }
}
