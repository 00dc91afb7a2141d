/*
 * Handles a successful scene-content fetch by starting a download task with the story and episode
 * IDs and the same URL. It then relays the task's result to the status callback. The Volley
 * response body is not read; its arrival only triggers the task. A null task result is reported as
 * failure with an empty string, so the callback never receives null.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.content.Context;

import com.android.volley.Response;
import com.torvedor.enterprise.android.tbc.common.callback.StatusCallback;
import com.torvedor.enterprise.android.tbc.common.utils.SceneContentDownloadTask;

final class SceneContentResponseListener<T>
        implements Response.Listener<String>
{
    final StatusCallback callback;
    final Context context;
    final String storyId;
    final String episodeId;
    final String sceneContentUrl;

    SceneContentResponseListener(StatusCallback callback, Context context, String storyId, String episodeId, String sceneContentUrl)
    {
        this.callback = callback;
        this.context = context;
        this.storyId = storyId;
        this.episodeId = episodeId;
        this.sceneContentUrl = sceneContentUrl;
    }

    @Override
    public final void onResponse(String response)
    {
        new SceneContentDownloadTask(context, storyId, episodeId)
        {
            @Override
            public void onPostExecute(Object result)
            {
                reportResult((String) result);
            }

            protected void reportResult(String result)
            {
                super.onPostExecute(result);
                // Success depends only on the result being non-null, so an empty string from the
                // task still counts as downloaded.
                boolean downloaded = (result != null);
                if (result != null) {
                    SceneContentResponseListener.this.callback.onResult(downloaded, result);
                } else {
                    SceneContentResponseListener.this.callback.onResult(downloaded, new String());
                }
            }
        }.execute(sceneContentUrl);
    }
}
