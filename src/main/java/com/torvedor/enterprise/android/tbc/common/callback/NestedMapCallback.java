/*
 * Callback reporting a success flag together with a two-level string map.
 */
package com.torvedor.enterprise.android.tbc.common.callback;

import java.util.LinkedHashMap;

public interface NestedMapCallback {

  void onNestedMapResult(boolean success, LinkedHashMap<String, LinkedHashMap<String, String>> extrasMap);
}
