/*
 * Callback that receives a map of keys to inner maps of named FileInfo entries.
 */
package com.torvedor.enterprise.android.tbc.common.callback;

import com.torvedor.enterprise.android.tbc.models.story.FileInfo;

import java.util.LinkedHashMap;

public interface FileMapCallback {

  void onFilesReady(LinkedHashMap<String, LinkedHashMap<String, FileInfo>> extrasMap);
}
