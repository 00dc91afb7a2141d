/*
 * Runs one scene's media downloads on a background task and reports them, keyed by scene, to a
 * nested-map callback. Before starting, it tells the manager's status listener, if one is set,
 * that the scene is downloading. When finished, it wraps the result map under the scene key and
 * judges completion by comparing counts.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.content.Context;

import com.torvedor.enterprise.android.tbc.common.callback.NestedMapCallback;
import com.torvedor.enterprise.android.tbc.common.utils.MediaDownloadTask;
import com.torvedor.enterprise.android.tbc.models.story.MediaDownloadStatus;

import java.util.LinkedHashMap;

public final class SceneMediaDownloadTask
        extends MediaDownloadTask
{
    private final String sceneKey;
    private final LinkedHashMap sceneFiles;
    final NestedMapCallback callback;
    final Context context;
    final String storyId;
    final String episodeId;

    protected void reportResult(LinkedHashMap<String, String> string)
    {
        super.onPostExecute(string);
        LinkedHashMap<String, LinkedHashMap<String, String>> resultMap = new LinkedHashMap();

        resultMap.put(this.sceneKey, string);

        // Complete means as many results as requested files: three requested and three returned
        // gives true, while three requested and two returned gives false. Only sizes are compared,
        // not keys.
        boolean isCompleted = (this.sceneFiles.size() == string.size());
        callback.onNestedMapResult(isCompleted, resultMap);
    }

    SceneMediaDownloadTask(String sceneKey, LinkedHashMap sceneFiles, Context taskContext, String taskStoryId, String taskEpisodeId, NestedMapCallback callback, Context context, String storyId, String episodeId)
    {
        super(taskContext, taskStoryId, taskEpisodeId);
        this.sceneKey = sceneKey;
        this.sceneFiles = sceneFiles;
        this.callback = callback;
        this.context = context;
        this.storyId = storyId;
        this.episodeId = episodeId;
    }

    @Override
    public void onPostExecute(Object result)
    {
        reportResult((LinkedHashMap)result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // The listener is read from the manager's shared static state, so whichever listener was
        // set last is notified.
        SceneMediaManager.MediaStatusListener listener = SceneMediaManager.instance.getStatusListener();
        if (listener != null) {
            listener.onStatusChanged(this.sceneKey, MediaDownloadStatus.DOWNLOADING);
        }
    }
}
