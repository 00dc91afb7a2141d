/*
 * Shared entry point for fetching scene content and scene media, reached through the static
 * instance. A media-list URL is fetched with Volley and its JSON is turned into per-scene maps of
 * tag to file info. Those maps are downloaded with one background task per scene, and each task is
 * kept in a shared list so all can be cancelled together. One status listener, held in static
 * state and replaced by each set call, is told when a scene starts downloading.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.torvedor.enterprise.android.tbc.common.callback.FileMapCallback;
import com.torvedor.enterprise.android.tbc.common.callback.NestedMapCallback;
import com.torvedor.enterprise.android.tbc.common.callback.StatusCallback;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.models.story.FileInfo;
import com.torvedor.enterprise.android.tbc.models.story.MediaDownloadStatus;
import com.torvedor.enterprise.android.tbc.models.story.StorySceneMediaSealItem;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class SceneMediaManager {
    private static MediaStatusListener statusListener;

    public static SceneMediaManager instance;
    /**
     * Holds every task started by downloadSceneMedia, finished or not, until cancelAllTasks
     * empties it.
     */
    private static ArrayList<AsyncTask<LinkedHashMap<String, FileInfo>, Void, LinkedHashMap<String, String>>> runningTasks;

    public final void loadMediaUrl(Context context, String mediaUrl, FileMapCallback mediaUrlCallback) {
        // Request method 0 is GET in Volley; a success goes to the parse-and-resolve listener, and
        // any error reaches the callback as null.
        StringRequest request = new StringRequest(0, mediaUrl, (Response.Listener)new SceneMediaResponseListener(context, mediaUrlCallback), (Response.ErrorListener)new SceneMediaErrorListener(mediaUrlCallback));
        VolleyNetworkUtil.INSTANCE.addToRequestQueue(context, (Request)request);
    }

    public final void downloadSceneContent(Context context, String storyId, String episodeId, String sceneContentUrl, StatusCallback sceneContentDownloadCallback) {
        // On success the same URL is handed to a download task, and a non-null result reports
        // true; errors report false with an empty string.
        StringRequest request = new StringRequest(0, sceneContentUrl, (Response.Listener)new SceneContentResponseListener(sceneContentDownloadCallback, context, storyId, episodeId, sceneContentUrl), (Response.ErrorListener)new SceneContentErrorListener(sceneContentDownloadCallback));
        VolleyNetworkUtil.INSTANCE.addToRequestQueue(context, (Request)request);
    }

    public final LinkedHashMap<String, LinkedHashMap<String, FileInfo>> resolveSceneMediaFiles(Context context, HashMap<String, HashMap<String, StorySceneMediaSealItem>> sceneMediaUrlHashMap) {
        LinkedHashMap resultMap = new LinkedHashMap();
        for (Map.Entry entry : sceneMediaUrlHashMap.entrySet()) {
            String sceneKey = (String)entry.getKey();
            HashMap mediaHashMap = (HashMap)entry.getValue();
            // The mapper, called through NullSafeInvokers with the key and media map, stores the
            // scene's file-info map in resultMap; scene order follows the input map's iteration.
            NullSafeInvokers.INSTANCE.invokeIfBothNotNull(sceneKey, mediaHashMap, (Function2) new SceneMediaMapper(context, resultMap));
        }
        return resultMap;
    }

    public final MediaStatusListener getStatusListener() {
        return this.statusListener;
    }

    public final void setStatusListener(MediaStatusListener mediaStatusListener) {
        this.statusListener = mediaStatusListener;
    }

    /**
     * Starts one task per scene at once, in map order; each finished task reports its own scene
     * through the shared callback, so the callback can fire once per scene.
     */
    public final void downloadSceneMedia(Context context, String storyId, String episodeId, LinkedHashMap<String, LinkedHashMap<String, FileInfo>> sceneMediaUrlLinkedHashMap, NestedMapCallback sceneMediaDownloadCallback)
    {
        for (Map.Entry entry : sceneMediaUrlLinkedHashMap.entrySet()) {
            String sceneKey = (String)entry.getKey();
            LinkedHashMap sceneFiles = (LinkedHashMap)entry.getValue();
            AsyncTask<LinkedHashMap<String, FileInfo>, Void, LinkedHashMap<String, String>> task = new SceneMediaDownloadTask(sceneKey, sceneFiles, context, storyId, episodeId, sceneMediaDownloadCallback, context, storyId, episodeId).execute(new LinkedHashMap[]{sceneFiles});
            runningTasks.add(task);
        }
    }

    /**
     * Drops entries whose tag, seal item or resolved file info is null; an empty input gives an
     * empty map.
     */
    public final LinkedHashMap<String, FileInfo> buildFileInfoMap(Context context, HashMap<String, StorySceneMediaSealItem> mediaUrlHashMap) {
        LinkedHashMap<String, FileInfo> fileMap = new LinkedHashMap<>();
        for (Map.Entry entry : mediaUrlHashMap.entrySet()) {
            String mediaTag = (String)entry.getKey();
            StorySceneMediaSealItem sealItem = (StorySceneMediaSealItem)entry.getValue();
            if (mediaTag != null)
            {
                FileInfo fileInfo;
                if (sealItem != null) {
                    fileInfo = sealItem.getFileInfoForDisplay(context, false);
                }
                else {
                    fileInfo = null;
                }
                if (fileInfo != null) {
                    fileMap.put(mediaTag, fileInfo);
                }
            }
        }
        return fileMap;
    }

    public final void cancelAllTasks() {
        Iterator<AsyncTask<LinkedHashMap<String, FileInfo>, Void, LinkedHashMap<String, String>>> iterator = this.runningTasks.iterator();
        while (iterator.hasNext()) {
            AsyncTask<LinkedHashMap<String, FileInfo>, Void, LinkedHashMap<String, String>> task = iterator.next();

            // Only unfinished tasks are cancelled, with interruption allowed; finished ones are
            // just dropped.
            if (!Intrinsics.areEqual(task.getStatus(), AsyncTask.Status.FINISHED)) {
                task.cancel(true);
            }
            // Removing through the iterator avoids a ConcurrentModificationException while the
            // list is emptied.
            iterator.remove();
        }
    }

    static {
        // Constructing here runs the constructor, which sets instance and the task list when the
        // class loads.
        new SceneMediaManager();
    }

    // The constructor publishes the single instance.
    private SceneMediaManager() {
        instance = this;
        runningTasks = new ArrayList<>();
    }

    public interface MediaStatusListener {
        void onStatusChanged(String sceneId, MediaDownloadStatus status);
    }
}
