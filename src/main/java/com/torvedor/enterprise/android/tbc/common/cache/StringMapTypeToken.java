/*
 * Supplies the string-to-string map type Gson uses for episode checksum entries.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
    StringMapTypeToken() {
    }
}
