/*
 * Supplies the string pair type Gson uses to decode the current story record.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;

import kotlin.Pair;

public final class StringPairTypeToken extends TypeToken<Pair<? extends String, ? extends String>> {
    StringPairTypeToken() {
    }
}
