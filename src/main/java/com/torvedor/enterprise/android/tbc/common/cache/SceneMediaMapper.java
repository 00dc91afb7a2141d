/*
 * Two-argument function object used while resolving scene media. For one scene it builds the
 * tag-to-file-info map through the manager and stores it in the shared result map under the scene
 * key.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.content.Context;

import com.torvedor.enterprise.android.tbc.models.story.FileInfo;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItem;

import java.util.HashMap;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class SceneMediaMapper
        extends Lambda<LinkedHashMap<String, FileInfo>>
        implements Function2<String, HashMap<String, StorySceneMediaSealItem>, LinkedHashMap<String, FileInfo>>
{
    final Context context;
    final LinkedHashMap resultMap;

    @Override
    public final LinkedHashMap<String, FileInfo> invoke(String sceneKey, HashMap<String, StorySceneMediaSealItem> sceneMediaUrlMap)
    {
        LinkedHashMap fileInfoMap = SceneMediaManager.instance.buildFileInfoMap(context, sceneMediaUrlMap);
        // Returns the map previously stored under that key, or null for a new scene; a duplicate
        // key replaces the earlier entry.
        return (LinkedHashMap)this.resultMap.put(sceneKey, fileInfoMap);
    }

    SceneMediaMapper(Context context, LinkedHashMap resultMap)
    {
        super(2);
        this.context = context;
        this.resultMap = resultMap;
    }
}
