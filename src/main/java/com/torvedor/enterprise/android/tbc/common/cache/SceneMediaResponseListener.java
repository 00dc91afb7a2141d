/*
 * Parses a media-list response with the app's Gson setup into a seal-item list. It resolves each
 * scene's media into file info through the manager and hands the per-scene result to the callback.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.content.Context;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.common.callback.FileMapCallback;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.models.story.FileInfo;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItem;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItemList;

import java.util.HashMap;
import java.util.LinkedHashMap;

final class SceneMediaResponseListener<T>
        implements Response.Listener<String>
{
    final Context context;
    final FileMapCallback callback;

    SceneMediaResponseListener(Context context, FileMapCallback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void onResponse(String response)
    {
        // Starting with an empty map means a null parse result or a null media map still reaches
        // the callback as an empty map, not null; null comes only from the error listener.
        LinkedHashMap<String, LinkedHashMap<String, FileInfo>> fileMap = new LinkedHashMap();

        StorySceneMediaSealItemList mediaSealItemList = GsonModelsKt.createGson().fromJson(response, StorySceneMediaSealItemList.class);
        if (mediaSealItemList != null)
        {
            LinkedHashMap<String, HashMap<String, StorySceneMediaSealItem>> temp = mediaSealItemList.getMediaMap();
            if (temp != null) {
                // The LinkedHashMap is passed as its HashMap supertype, and iterating it keeps
                // insertion order, so scenes stay in their parsed order.
                fileMap = SceneMediaManager.instance.resolveSceneMediaFiles(context, (HashMap) temp);
            }
        }
        this.callback.onFilesReady(fileMap);
    }
}
