/*
 * Gson type token for ArrayList of String, used by getAllStories for the warning and promotion
 * columns.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class StringListType extends TypeToken<ArrayList<String>> {
    StringListType() {
    }
}
