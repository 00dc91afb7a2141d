/*
 * Gives Gson the full nested map type for decoding the stored scene content map.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class SceneContentMapTypeToken extends TypeToken<HashMap<String,
        HashMap<String, String>>> {
    SceneContentMapTypeToken() {
    }
}
