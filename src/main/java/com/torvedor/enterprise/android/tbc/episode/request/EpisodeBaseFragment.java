/*
 * Downloads an episode's scene content and media lists, tracks the download status of each scene's
 * media, and swaps the loading, retry and paging screens into one shared container.
 * checkContentAndMedia shows the loading screen and starts two downloads: the scene content from
 * the episode's scene URL and the media file list from its media URL. Each result passes through
 * checkXmlVersion, and a shared counter treats the second report as the point where both are in.
 * downloadScenes then fetches media files for a range of scenes, or for scenes left pending or
 * failed, recording a status per scene and calling overridable hooks. openScene shows the paging
 * screen and sends a background episode request, whose 401 error can lead to one re-login and a
 * repeat of the request.
 */
package com.torvedor.enterprise.android.tbc.episode.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.chat.request.ChatLoadingFragment;
import com.torvedor.enterprise.android.tbc.chat.request.SceneMediaDownloadRetryFragment;
import com.torvedor.enterprise.android.tbc.chat.request.StoryPagingFragment;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.cache.SceneMediaManager;
import com.torvedor.enterprise.android.tbc.common.callback.FileMapCallback;
import com.torvedor.enterprise.android.tbc.common.callback.NestedMapCallback;
import com.torvedor.enterprise.android.tbc.common.callback.StatusCallback;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.common.utils.ui.value.SceneDownloadRetryView;
import com.torvedor.enterprise.android.tbc.episode.network.requests.StoryEpisodeRequest;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.models.config.XmlVersion;
import com.torvedor.enterprise.android.tbc.models.episode.StoryEpisode;
import com.torvedor.enterprise.android.tbc.models.story.FileInfo;
import com.torvedor.enterprise.android.tbc.models.story.MediaDownloadStatus;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.ErrorResponse;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.utils.ui.ShareTrackerHelpers;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The non-final hooks (onSceneUpdated, onAllScenesReady, tryShowScene) and the protected create*
 * factories are the points where subclasses can change behaviour. The state fields below are
 * shared by the download callbacks, which run after the calls that started them have returned.
 */
public class EpisodeBaseFragment extends BaseFragment {
    private static String TAG = "EpisodeBaseFragment";
    /**
     * Shared instance whose getTag supplies the logger tag used throughout this class.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Chosen order for the episode list. It is only stored here and handed to the paging fragment.
     * The constructor sets it to DESCENDING.
     */
    public enum SortOrder {
        ASCENDING,
        DESCENDING

    }

    public interface SceneStoryCallback {
        void onStoryLoaded(StoryInfo storyInfo);
    }

    @Override
    public String getScreenName() {
        // The screen name comes from app config under the episode-list key. A missing entry gives
        // an empty string, never null.
        String screenName = (String) AppConfig.getScreenNames().get(ConfigKeys.getEpisodeListKey());
        return screenName == null ? "" : screenName;
    }

    /**
     * Start index of the half-open scene range [fromScenePos, toScenePos) that buildFilteredMap
     * uses when no statuses are recorded yet. Zero also marks "at first scene" for the retry and
     * all-ready logic.
     */
    private int fromScenePos;

    /**
     * End index, which is exclusive. With the defaults 0 and 1, only the first scene in
     * fileInfoMap is picked.
     */
    private int toScenePos = 1;
    private StoryInfo storyInfo;
    /**
     * Media URL for each episode uuid, as read by isSceneDownloaded and downloadSceneMedia. An
     * absent or empty value counts as "no media".
     */
    private HashMap<String, String> mediaUrls = new HashMap();
    /**
     * Scene content URL for each episode uuid. An absent or empty value makes checkContentAndMedia
     * show the retry screen.
     */
    private HashMap<String, String> sceneUrls = new HashMap();
    private HashMap<String, String> pendingUrls = new HashMap();
    /**
     * Scene id maps to file key, which maps to FileInfo, in the order the media list gave them. It
     * is null until the first media list arrives or until resetState runs, and buildFilteredMap
     * treats null as having no scenes.
     */
    private LinkedHashMap<String, LinkedHashMap<String, FileInfo>> fileInfoMap;
    /**
     * Local path of each downloaded file, grouped by scene id. Entries are only added, through
     * putAll on a successful media download, and resetState replaces the whole map.
     */
    private HashMap<String, LinkedHashMap<String, String>> downloadPaths = new HashMap();
    /**
     * After a successful content download this holds the path that callback returned. Otherwise it
     * is an empty string.
     */
    private String sceneId = new String();
    private boolean sceneDownloaded;
    private boolean contentReady;
    /**
     * Counts readiness reports made through tryNotifyReady. It goes back to 0 once it reaches 2,
     * and resetState replaces it.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    private boolean mediaReady;
    /**
     * Mirrors the success flag of the last media download; nothing shown here reads it.
     */
    private boolean needsRefresh;
    /**
     * Becomes true once a media file list has been received and stored in fileInfoMap.
     */
    private boolean downloadDone;
    /**
     * Latest MediaDownloadStatus for each scene id, kept in first-insertion order. Once it holds
     * any entry, buildFilteredMap chooses scenes from it instead of from the scene range.
     */
    private LinkedHashMap<String, MediaDownloadStatus> downloadStatusMap = new LinkedHashMap();
    /**
     * Set to DESCENDING by the constructor rather than here. It is copied into each paging
     * fragment this class creates.
     */
    private SortOrder sortOrder;

    /**
     * Static holder for getTag. The constructor that takes a DefaultConstructorMarker only
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTag() {
            return EpisodeBaseFragment.getTagValue();
        }
    }

    /**
     * Backs Companion.getTag so that logging code has one place to read the tag.
     */
    public static final String getTagValue() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        // Returns 0 instead of a layout of its own. Subclasses can override this method and the
        // two content callbacks below.
        return 0;
    }

    @Override
    protected void onContentInflated(View rootView) {
        Intrinsics.checkParameterIsNotNull(rootView, "rootView");
    }

    @Override
    protected void onContentReady() {

    }

    /**
     * Only sortOrder needs setting here; the other fields take their declared initial values.
     */
    public EpisodeBaseFragment() {
        super();
        this.sortOrder = SortOrder.DESCENDING;
    }

    public final void setFromScenePos(int fromScenePos) {
        this.fromScenePos = fromScenePos;
    }

    public final int getFromScenePos() {
        return this.fromScenePos;
    }

    public final void setToScenePos(int toScenePos) {
        this.toScenePos = toScenePos;
    }

    public final int getToScenePos() {
        return this.toScenePos;
    }

    public void setStoryInfo(StoryInfo storyInfo) {
        this.storyInfo = storyInfo;
    }

    public StoryInfo getStoryInfo() {
        return this.storyInfo;
    }

    public final void setMediaUrls(HashMap<String, String> mediaUrls) {
        Intrinsics.checkParameterIsNotNull(mediaUrls, "<set-?>");
        this.mediaUrls = mediaUrls;
    }

    public final HashMap<String, String> getMediaUrls() {
        return this.mediaUrls;
    }

    public final HashMap<String, String> getSceneUrls() {
        return this.sceneUrls;
    }

    public final void setSceneUrls(HashMap<String, String> sceneUrls) {
        Intrinsics.checkParameterIsNotNull(sceneUrls, "<set-?>");
        this.sceneUrls = sceneUrls;
    }

    public final LinkedHashMap<String, LinkedHashMap<String, FileInfo>> getFileInfoMap() {
        return this.fileInfoMap;
    }

    public final void setFileInfoMap(LinkedHashMap<String, LinkedHashMap<String, FileInfo>> fileInfoMap) {
        this.fileInfoMap = fileInfoMap;
    }

    public final HashMap<String, LinkedHashMap<String, String>> getDownloadPaths() {
        return this.downloadPaths;
    }

    public final String getSceneId() {
        return this.sceneId;
    }

    public final void setSceneId(String sceneId) {
        Intrinsics.checkParameterIsNotNull(sceneId, "<set-?>");
        this.sceneId = sceneId;
    }

    public final boolean isContentReady() {
        return this.contentReady;
    }

    public final void setContentReady(boolean contentReady) {
        this.contentReady = contentReady;
    }

    public final boolean isMediaReady() {
        return this.mediaReady;
    }

    public final void setMediaReady(boolean mediaReady) {
        this.mediaReady = mediaReady;
    }

    public final void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public final boolean isDownloadDone() {
        return this.downloadDone;
    }

    public final void setDownloadDone(boolean downloadDone) {
        this.downloadDone = downloadDone;
    }

    public final LinkedHashMap<String, MediaDownloadStatus> getDownloadStatusMap() {
        return this.downloadStatusMap;
    }

    public final SortOrder getSortOrder() {
        return this.sortOrder;
    }

    public final void setSortOrder(SortOrder sortOrder) {
        Intrinsics.checkParameterIsNotNull(sortOrder, "<set-?>");
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the download state to its starting point, with the range at 0..1, empty maps, all
     * flags false and a fresh counter. storyInfo, mediaUrls, sceneUrls and sortOrder are kept.
     * fileInfoMap becomes an empty map rather than null.
     */
    public final void resetState() {
        this.fromScenePos = 0;
        this.toScenePos = 1;
        this.pendingUrls = new HashMap();
        this.fileInfoMap = new LinkedHashMap();
        this.downloadPaths = new HashMap();
        this.sceneId = new String();
        this.sceneDownloaded = false;
        this.contentReady = false;
        this.pendingCount = new AtomicInteger(0);
        this.mediaReady = false;
        this.needsRefresh = false;
        this.downloadDone = false;
        // Clearing before replacing also empties the old map for any caller still holding the
        // reference returned by getDownloadStatusMap.
        this.downloadStatusMap.clear();
        this.downloadStatusMap = new LinkedHashMap();
    }

    /**
     * True while the scene range starts at index 0. Failure retry and onAllScenesReady depend on
     * this check.
     */
    public final boolean isAtFirstScene() {
        return this.fromScenePos == 0;
    }

    /**
     * Registers a status listener on the shared SceneMediaManager and then downloads the files of
     * the scenes picked by buildFilteredMap. The result callback logs every path, stores the paths
     * on success, and sets a final status for the last scene id in the result. On failure at the
     * first scene it shows the retry screen for this episode.
     */
    public final void downloadScenes(final StoryInfo storyInfo, String storyId, final String episodeId) {
        Intrinsics.checkParameterIsNotNull(storyInfo, "storyInfo");
        Intrinsics.checkParameterIsNotNull(storyId, "storyId");
        Intrinsics.checkParameterIsNotNull(episodeId, "episodeId");
        FragmentActivity hostActivity = getHostActivity();
        // With no host activity or no filtered map, nothing is registered or downloaded.
        if (hostActivity != null) {
            LinkedHashMap<String, LinkedHashMap<String, FileInfo>> filteredMap = buildFilteredMap();
            if (filteredMap != null) {
                // The listener is registered before the download starts, so status changes for
                // each scene flow into downloadStatusMap and onSceneUpdated while the download is
                // running.
                SceneMediaManager.instance.setStatusListener(new SceneMediaManager.MediaStatusListener() {
                    @Override
                    public void onStatusChanged(String sceneId, MediaDownloadStatus status) {
                        updateMediaDownloadStatus(sceneId, status);
                    }
                });
                SceneMediaManager.instance.downloadSceneMedia((Context) hostActivity, storyId, episodeId, filteredMap, new NestedMapCallback() {
                    @Override
                    public void onNestedMapResult(boolean success, LinkedHashMap<String, LinkedHashMap<String, String>> downloadPathMap) {
                        Logger.Companion.create(EpisodeBaseFragment.Companion.getTag())
                                .debug("AllSceneMediaDownloaded: " + success + " FromScenePos:" + getFromScenePos() + " ToScenePos:" + getToScenePos());
                        // After the loop this holds the key of the last scene in downloadPathMap.
                        // If the map is empty it stays empty, and the final status is then
                        // recorded under "".
                        String lastSceneId = "";
                        for (Map.Entry<String, LinkedHashMap<String, String>> sceneEntry : downloadPathMap.entrySet()) {
                            lastSceneId = sceneEntry.getKey();
                            for (Map.Entry<String, String> pathEntry : sceneEntry.getValue().entrySet()) {
                                String fileKey = pathEntry.getKey();
                                String filePath = pathEntry.getValue();
                                Logger.Companion.create(EpisodeBaseFragment.Companion.getTag())
                                        .debug("DownloadPath ResultMap: " + lastSceneId + " -> " + fileKey + " -> " + filePath);
                            }
                        }
                        // needsRefresh only mirrors whether the whole batch succeeded.
                        setNeedsRefresh(success);
                        StoryEpisode episode = null;
                        for (StoryEpisode item : storyInfo.getDisplayStoryEpisode()) {
                            if (Intrinsics.areEqual((Object) item.getUuid(), (Object) episodeId)) {
                                episode = item;
                                break;
                            }
                        }
                        // Index of the episode whose uuid equals episodeId in the displayed list.
                        // When there is no match the value is normally -1, and it only matters for
                        // the retry screen.
                        int position = CollectionsKt.indexOf(storyInfo.getDisplayStoryEpisode(), episode);
                        if (success) {
                            // Paths are merged before the status update, so hooks fired by
                            // updateMediaDownloadStatus can already see them.
                            getDownloadPaths().putAll(downloadPathMap);
                            updateMediaDownloadStatus(lastSceneId, MediaDownloadStatus.DOWNLOADED);
                        } else {
                            updateMediaDownloadStatus(lastSceneId, MediaDownloadStatus.FAILED);
                            // A failure on a later scene range only records FAILED. The retry
                            // screen replaces the current view only when the range starts at the
                            // first scene.
                            if (isAtFirstScene()) {
                                showRetryFragment(storyInfo, position);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Picks which scenes' FileInfo maps to download next and logs each chosen file. Scenes are
     * found by id in fileInfoMap, and the result keeps the iteration order of the source map.
     */
    private final LinkedHashMap<String, LinkedHashMap<String, FileInfo>> buildFilteredMap() {
        LinkedHashMap<String, LinkedHashMap<String, FileInfo>> filteredMap = new LinkedHashMap<>();
        // The branch depends on whether any status has been recorded yet. The first call works
        // from the position range, and later calls rework only unfinished scenes.
        if (this.downloadStatusMap.size() > 0) {
            // Only scenes whose media is still pending or has failed are downloaded again
            for (Map.Entry<String, MediaDownloadStatus> entry : this.downloadStatusMap.entrySet()) {
                String sceneId = entry.getKey();
                MediaDownloadStatus status = entry.getValue();
                switch (status) {
                    case PENDING:
                    case FAILED:
                        break;
                    default:
                        continue;
                }
                // A scene with a status but no entry in fileInfoMap, or any call while fileInfoMap
                // is null, adds nothing.
                LinkedHashMap<String, LinkedHashMap<String, FileInfo>> currentFileInfoMap = this.fileInfoMap;
                if (currentFileInfoMap != null) {
                    LinkedHashMap<String, FileInfo> sceneFiles = currentFileInfoMap.get(sceneId);
                    if (sceneFiles != null) {
                        filteredMap.put(sceneId, sceneFiles);
                    }
                }
            }
        } else {
            // Otherwise take the scenes from fromScenePos (inclusive) to toScenePos (exclusive)
            LinkedHashMap<String, LinkedHashMap<String, FileInfo>> currentFileInfoMap = this.fileInfoMap;
            if (currentFileInfoMap != null) {
                int index = 0;
                for (Map.Entry<String, LinkedHashMap<String, FileInfo>> entry : currentFileInfoMap.entrySet()) {
                    // For example, with fromScenePos 2 and toScenePos 5, the scenes at indices 2,
                    // 3 and 4 are taken. If toScenePos is not greater than fromScenePos the range
                    // is empty and nothing is picked.
                    if (RangesKt.until(this.fromScenePos, this.toScenePos).contains(index)) {
                        filteredMap.put(entry.getKey(), entry.getValue());
                    }
                    index++;
                }
            }
        }
        // Debug output only. The returned map is the same with or without this loop.
        for (Map.Entry<String, LinkedHashMap<String, FileInfo>> sceneEntry : filteredMap.entrySet()) {
            String sceneId = sceneEntry.getKey();
            for (Map.Entry<String, FileInfo> fileEntry : sceneEntry.getValue().entrySet()) {
                String fileKey = fileEntry.getKey();
                FileInfo fileInfo = fileEntry.getValue();
                Logger instance = Logger.Companion.create(Companion.getTag());
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Filtered ResultMap: ");
                stringBuilder.append(sceneId);
                stringBuilder.append(" -> ");
                stringBuilder.append(fileKey);
                stringBuilder.append(" -> ");
                stringBuilder.append(fileInfo);
                instance.debug(stringBuilder.toString());
            }
        }
        return filteredMap;
    }

    /**
     * Records the latest status for a scene and then notifies subclasses. onSceneUpdated always
     * fires. onAllScenesReady fires only when the range starts at the first scene, and then it
     * does so on every status change, not just once.
     */
    public final void updateMediaDownloadStatus(String sceneId, MediaDownloadStatus mediaDownloadStatus) {
        Intrinsics.checkParameterIsNotNull(sceneId, "sceneId");
        Intrinsics.checkParameterIsNotNull(mediaDownloadStatus, "status");
        String tag = Companion.getTag();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UpdateMediaDownloadStatusMap: sceneId:");
        stringBuilder.append(sceneId);
        stringBuilder.append(" status:");
        stringBuilder.append(mediaDownloadStatus);
        Logger.Companion.create(tag).debug(stringBuilder.toString());
        // A scene id already in the map keeps its original position and only its value changes, so
        // the iteration order in buildFilteredMap stays stable.
        this.downloadStatusMap.put(sceneId, mediaDownloadStatus);
        onSceneUpdated(sceneId);
        if (isAtFirstScene()) {
            onAllScenesReady();
        }
    }

    /**
     * Hook for subclasses, called after each status change with that scene's id; empty here.
     */
    public void onSceneUpdated(String latestUpdateSceneId) {
        Intrinsics.checkParameterIsNotNull(latestUpdateSceneId, "latestUpdateSceneId");
    }

    /**
     * Hook for subclasses, called after a status change while at the first scene; empty here.
     */
    public void onAllScenesReady() {

    }

    /**
     * Runs after each download result. It gets a version message for the episode at position in
     * this fragment's own storyInfo. An error message counts as one readiness report and then
     * shows the error. Otherwise any message is logged and tryShowScene continues. Without a
     * context it does nothing, and no readiness report is counted.
     */
    public final void checkXmlVersion(int position, StoryInfo storyInfo) {
        Intrinsics.checkParameterIsNotNull(storyInfo, "storyInfo");
        Context context = getContext();
        if (context != null) {
            XmlVersion.Companion companion = XmlVersion.Companion;
            StoryInfo currentStoryInfo = getStoryInfo();
            // Reads the episode from the stored storyInfo, not from the parameter. When there is
            // no stored info the model passed on is null.
            StoryEpisode storyEpisode = (currentStoryInfo == null || currentStoryInfo.getDisplayStoryEpisode() == null) ? null : (StoryEpisode) currentStoryInfo.getDisplayStoryEpisode().get(position);
            XmlVersion.XmlVersionMessage xmlVersionMessage = companion.getXmlVersionMessage(context, storyEpisode != null ? storyEpisode.getXmlVersionModel() : null);
            if (xmlVersionMessage != null) {
                // This path does not reach tryShowScene, so it calls tryNotifyReady itself. Each
                // call to checkXmlVersion that has a context therefore adds exactly one to
                // pendingCount.
                if (xmlVersionMessage.isError()) {
                    tryNotifyReady();
                    showErrorMessage(xmlVersionMessage.getMessage());
                    return;
                }
                Logger.Companion.create("xmlVersionMessage").debug(xmlVersionMessage.getMessage());
            }
            // Content success and media list arrival each call checkXmlVersion once, so a normal
            // load makes two calls to tryShowScene.
            tryShowScene(position, storyInfo);
        }
    }

    /**
     * Hook that subclasses can override to open the scene once both downloads have reported. The
     * base version only drives the counter and dismisses the loading screen.
     */
    public void tryShowScene(int position, StoryInfo storyInfo) {
        Intrinsics.checkParameterIsNotNull(storyInfo, "storyInfo");
        // Evaluated left to right, so tryNotifyReady always runs and counts this call. isBothReady
        // is only checked when that call brought the counter to 2.
        if (!tryNotifyReady() || !isBothReady()) {
            dismissLoading();
        }
    }

    // Every second call dismisses the loading view and resets the counter
    private final boolean tryNotifyReady() {
        // For example, when the content result arrives first the count goes from 0 to 1 and false
        // is returned. The media list result then takes it to 2, so loading is dismissed, the
        // count goes back to 0 and true is returned.
        if (this.pendingCount.incrementAndGet() != 2) {
            return false;
        }
        dismissLoading();
        this.pendingCount.set(0);
        return true;
    }

    /**
     * Both flags must be set. contentReady follows the content download result.
     */
    private final boolean isBothReady() {
        return this.sceneDownloaded && this.contentReady;
    }

    /**
     * True only when the episode at position has both a non-empty media URL and a non-empty scene
     * URL. For example, a media URL with an empty scene URL gives false. It returns false when
     * storyInfo is null, and position must index the displayed episode list.
     */
    public final boolean isSceneDownloaded(int position) {
        StoryInfo storyInfo = getStoryInfo();
        if (storyInfo == null) {
            return false;
        }
        // Both URL maps are keyed by this episode uuid.
        String uuid = ((StoryEpisode) storyInfo.getDisplayStoryEpisode().get(position)).getUuid();
        String mediaUrl = (String) this.mediaUrls.get(uuid);
        String sceneUrl = (String) this.sceneUrls.get(uuid);
        if (mediaUrl == null || mediaUrl.length() == 0) {
            return false;
        }
        return sceneUrl != null && sceneUrl.length() != 0;
    }

    /**
     * Sends a background request for the episode at position through StoryEpisodeLoader, using the
     * stored story info and the current context.
     */
    public final void verifySceneFiles(int position) {
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(getStoryInfo(), getContext(), (Function2) new StoryEpisodeLoader(position));
    }

    /**
     * With both URLs present it pushes the paging screen and then starts the episode request.
     * Otherwise it shows a toast. The view-episode analytics event is logged in both cases.
     */
    public final void openScene(int position) {
        if (isSceneDownloaded(position)) {
            showPagingFragment(position);
            verifySceneFiles(position);
        } else {
            showEmptyUrlToast();
        }
        // Missing story name or episode title is logged as an empty string instead of null.
        FirebaseAnalytics analytics = getAnalytics();
        if (analytics != null) {
            AnalyticsLogger analyticsLogger = AnalyticsLogger.instance;
            StoryInfo storyInfo = getStoryInfo();
            String storyName = storyInfo != null ? storyInfo.getStoryName() : null;
            if (storyName == null) {
                storyName = "";
            }
            StoryInfo currentStoryInfo = getStoryInfo();
            String title = null;
            if (!(currentStoryInfo == null || currentStoryInfo.getDisplayStoryEpisode() == null)) {
                StoryEpisode episode = (StoryEpisode) currentStoryInfo.getDisplayStoryEpisode().get(position);
                if (episode != null) {
                    title = episode.getTitle();
                }
            }
            if (title == null) {
                title = "";
            }
            analyticsLogger.logViewEpisode(analytics, storyName, title);
        }
    }

    /**
     * Duration 0 is Toast.LENGTH_SHORT.
     */
    public final void showEmptyUrlToast() {
        Toast.makeText(getContext(), "Content or Media Url is empty", 0).show();
    }

    /**
     * Shows the loading screen first, so the retry screen can replace it in the same container.
     * Then both downloads are started. The retry button calls this method again.
     */
    public final void checkContentAndMedia(StoryInfo storyInfo, int position) {
        Intrinsics.checkParameterIsNotNull(storyInfo, "storyInfo");
        showLoadingFragment(position);
        // Each call is made separately, so the media list is still requested even when the scene
        // URL is missing, and the other way round.
        boolean downloadSceneContent = downloadSceneContent(storyInfo, position);
        boolean downloadSceneMedia = downloadSceneMedia(storyInfo, position);
        Logger instance = Logger.Companion.create(Companion.getTag());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SceneUrl exist: ");
        stringBuilder.append(downloadSceneContent);
        instance.debug(stringBuilder.toString());
        instance = Logger.Companion.create(Companion.getTag());
        stringBuilder = new StringBuilder();
        stringBuilder.append("MediaUrl exist: ");
        stringBuilder.append(downloadSceneMedia);
        instance.debug(stringBuilder.toString());
        // Either missing URL leads to the retry screen and a toast. Downloads that did start still
        // run, and their callbacks may change the screen again later.
        if (!downloadSceneContent || !downloadSceneMedia) {
            showRetryFragment(storyInfo, position);
            Toast.makeText(getContext(), "Content or Media is empty", 0).show();
        }
    }

    /**
     * Starts the content download when the episode has a non-empty scene URL. It returns whether
     * it did, using the parameter storyInfo rather than the stored one.
     */
    private final boolean downloadSceneContent(StoryInfo storyInfo, int position) {
        String storyUid = storyInfo.getUuid();
        String uuid = ((StoryEpisode) storyInfo.getDisplayStoryEpisode().get(position)).getUuid();
        String sceneUrl = (String) this.sceneUrls.get(uuid);
        boolean valueOf = !(sceneUrl == null || sceneUrl.length() == 0);
        if (valueOf) {
            downloadSceneFiles(position, storyInfo, storyUid, uuid, sceneUrl);
        }
        return valueOf;
    }

    /**
     * Starts loading the media file list when the episode has a non-empty media URL, and returns
     * whether it did.
     */
    private final boolean downloadSceneMedia(StoryInfo storyInfo, int position) {
        String uuid = ((StoryEpisode) storyInfo.getDisplayStoryEpisode().get(position)).getUuid();
        String mediaUrl = (String) this.mediaUrls.get(uuid);
        boolean valueOf = !(mediaUrl == null || mediaUrl.length() == 0);
        if (valueOf) {
            downloadMediaFiles(position, storyInfo, mediaUrl);
        }
        return valueOf;
    }

    /**
     * Downloads the scene content through SceneMediaManager, and does nothing without a host
     * activity. On success the returned path becomes sceneId and the flow continues to
     * checkXmlVersion. On failure the retry screen is shown for this episode.
     */
    private final void downloadSceneFiles(int position, final StoryInfo storyInfo, String storyUid, final String episodeUid, String sceneUrl) {
        FragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            SceneMediaManager.instance.downloadSceneContent((Context) hostActivity, storyUid, episodeUid, sceneUrl, new StatusCallback() {
                @Override
                public void onResult(boolean success, String scenePath) {
                    Logger.Companion.create(EpisodeBaseFragment.Companion.getTag())
                            .debug("SceneContentDownload: " + success + " scenePath:" + scenePath);
                    // contentReady is set on failure too, so it always reflects the latest result.
                    setContentReady(success);
                    StoryEpisode episode = null;
                    for (StoryEpisode item : storyInfo.getDisplayStoryEpisode()) {
                        if (Intrinsics.areEqual((Object) item.getUuid(), (Object) episodeUid)) {
                            episode = item;
                            break;
                        }
                    }
                    // The episode's position is looked up again by uuid inside the callback rather
                    // than taken from the position argument, which this method does not use.
                    int episodePosition = CollectionsKt.indexOf(storyInfo.getDisplayStoryEpisode(), episode);
                    if (success) {
                        // A failed download does not call checkXmlVersion, so it adds no count to
                        // pendingCount.
                        setSceneId(scenePath);
                        checkXmlVersion(episodePosition, storyInfo);
                    } else {
                        showRetryFragment(storyInfo, episodePosition);
                    }
                }
            });
        }
    }

    /**
     * Loads the media URL into a map from scene to files, stores it as fileInfoMap, marks
     * downloadDone and reports readiness through checkXmlVersion. There is no failure branch here.
     */
    private final void downloadMediaFiles(final int position, final StoryInfo storyInfo, String mediaUrl) {
        FragmentActivity hostActivity = getHostActivity();
        if (hostActivity != null) {
            SceneMediaManager.instance.loadMediaUrl((Context) hostActivity, mediaUrl, new FileMapCallback() {
                @Override
                public void onFilesReady(LinkedHashMap<String, LinkedHashMap<String, FileInfo>> fileMap) {
                    LinkedHashMap<String, LinkedHashMap<String, FileInfo>> currentFileInfoMap = getFileInfoMap();
                    if (currentFileInfoMap != null) {
                        // The previous map is emptied before it is replaced, so any reference
                        // taken earlier from getFileInfoMap no longer shows stale scenes.
                        currentFileInfoMap.clear();
                    }
                    setFileInfoMap(fileMap);
                    setDownloadDone(true);
                    checkXmlVersion(position, storyInfo);
                }
            });
        }
    }

    /**
     * Fills in default arguments. Bit 4 in mask means the bitmap takes its default of null. A
     * non-null handler is refused with UnsupportedOperationException.
     */
    public static ChatLoadingFragment createStoryLoadingFragment$default(EpisodeBaseFragment fragment, int position, StoryInfo storyInfo, Bitmap bitmap, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createStoryLoadingFragment");
        }
        // showLoadingFragment passes mask 4 with a null bitmap, so the bitmap is always null on
        // that path.
        if ((mask & 4) != 0) {
            bitmap = null;
        }
        return fragment.createStoryLoadingFragment(position, storyInfo, bitmap);
    }

    /**
     * Overridable factory for the loading screen, which shows the given story and episode
     * position.
     */
    protected ChatLoadingFragment createStoryLoadingFragment(int position, StoryInfo storyInfo, Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(storyInfo, "storyInfo");
        return ChatLoadingFragment.newInstance(storyInfo, position, bitmap);
    }

    /**
     * Overridable factory for the retry screen. showRetryFragment attaches the retry listener
     * after creating it.
     */
    protected SceneMediaDownloadRetryFragment createStoryInfoFragment(int position, StoryInfo storyInfo) {
        Intrinsics.checkParameterIsNotNull(storyInfo, "storyInfo");
        return SceneMediaDownloadRetryFragment.Factory.newInstance(storyInfo, position);
    }

    /**
     * Same default-argument handling as createStoryLoadingFragment$default, with bit 4 standing
     * for the bitmap.
     */
    public static StoryPagingFragment createStoryPagingFragment$default(EpisodeBaseFragment fragment, int position, StoryInfo storyInfo, Bitmap bitmap, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: createStoryPagingFragment");
        }
        if ((mask & 4) != 0) {
            bitmap = null;
        }
        return fragment.createStoryPagingFragment(position, storyInfo, bitmap);
    }

    /**
     * Builds the paging screen and hands it this fragment's URL maps and sort order. It is
     * overridable.
     */
    protected StoryPagingFragment createStoryPagingFragment(int position, StoryInfo storyInfo, Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(storyInfo, "storyInfo");
        StoryPagingFragment fragment = StoryPagingFragment.newInstance(storyInfo, position, bitmap);
        // The same map objects are passed to the setters. This class does not copy them itself.
        fragment.setMediaUrls(this.mediaUrls);
        fragment.setSceneUrls(this.sceneUrls);
        fragment.setSortOrder(this.sortOrder);
        return fragment;
    }

    /**
     * Replaces flContainer in the host activity's fragment manager with the paging screen. Without
     * stored story info or a host activity nothing happens.
     */
    private final void showPagingFragment(int position) {
        StoryInfo storyInfo = getStoryInfo();
        if (storyInfo != null) {
            StoryPagingFragment pagingFragment = createStoryPagingFragment$default(this, position, storyInfo, null, 4, null);
            FragmentActivity hostActivity = getHostActivity();
            if (hostActivity != null) {
                // Unlike the loading and retry screens, this transaction is added to the back
                // stack, so Back can return from the paging screen. commitAllowingStateLoss lets
                // the commit go through even after the activity state has been saved.
                hostActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(com.tbcstory.app.android.R.anim.general_dismiss_fadein_enter, com.tbcstory.app.android.R.anim.general_dismiss_fadein_exit, com.tbcstory.app.android.R.anim.general_dismiss_fadein_enter, com.tbcstory.app.android.R.anim.general_dismiss_fadein_exit).replace(com.tbcstory.app.android.R.id.flContainer, (Fragment) pagingFragment).addToBackStack((String) null).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The fragment manager that shows the loading and retry screens.
     */
    protected FragmentManager getSceneFragmentManager() {
        // Loading and retry screens go through this manager, while the paging screen uses the host
        // activity's manager. Overriding this changes where those two screens are placed.
        return getFragmentManager();
    }

    /**
     * Replaces flContainer with a loading screen for position, with no back-stack entry, so it is
     * never popped with Back.
     */
    private final void showLoadingFragment(int position) {
        StoryInfo storyInfo = getStoryInfo();
        if (storyInfo != null) {
            ChatLoadingFragment loadingFragment = createStoryLoadingFragment$default(this, position, storyInfo, null, 4, null);
            FragmentManager fragmentManager = getSceneFragmentManager();
            if (fragmentManager != null) {
                // It uses the same container and animations as the retry screen, so whichever
                // screen is shown last replaces the other.
                fragmentManager.beginTransaction().setCustomAnimations(com.tbcstory.app.android.R.anim.general_dismiss_fadein_enter, com.tbcstory.app.android.R.anim.general_dismiss_fadein_exit, com.tbcstory.app.android.R.anim.general_dismiss_fadein_enter, com.tbcstory.app.android.R.anim.general_dismiss_fadein_exit).replace(com.tbcstory.app.android.R.id.flContainer, (Fragment) loadingFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Shows the retry screen for position. A click logs a retry event when analytics is present
     * and runs checkContentAndMedia again. It does nothing when no story info is stored.
     */
    public final void showRetryFragment(final StoryInfo storyInfo, final int position) {
        Intrinsics.checkParameterIsNotNull(storyInfo, "storyInfo");
        StoryInfo currentStoryInfo = getStoryInfo();
        if (currentStoryInfo != null) {
            // The screen is built from the stored story info, while the retry action uses the
            // storyInfo parameter captured here.
            SceneMediaDownloadRetryFragment retryFragment = createStoryInfoFragment(position, currentStoryInfo);
            retryFragment.setRetryListener(new SceneDownloadRetryView.OnRetryBtnClickListener() {
                @Override
                public void onRetryClick() {
                    FirebaseAnalytics analytics = getAnalytics();
                    if (analytics != null) {
                        ShareTrackerHelpers.RetryTracker.logRetry(analytics, "");
                    }
                    // This starts the full flow again: loading screen, content download and media
                    // list load.
                    checkContentAndMedia(storyInfo, position);
                }
            });
            FragmentManager fragmentManager = getSceneFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction().setCustomAnimations(com.tbcstory.app.android.R.anim.general_dismiss_fadein_enter, com.tbcstory.app.android.R.anim.general_dismiss_fadein_exit, com.tbcstory.app.android.R.anim.general_dismiss_fadein_enter, com.tbcstory.app.android.R.anim.general_dismiss_fadein_exit).replace(com.tbcstory.app.android.R.id.flContainer, (Fragment) retryFragment).commitAllowingStateLoss();
            }
        }
    }

    // Views already looked up by id
    private HashMap viewCache11;
    /**
     * Looks up views by id and caches them. A null root view returns null without caching
     * anything.
     */
    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache11 == null) {
            this.viewCache11 = new HashMap();
        }
        View view = (View) this.viewCache11.get(id);
        // A cached null is treated like a miss, so the view is looked up again next time.
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            // Views found here belong to the current view hierarchy, so the cache has to be
            // cleared when that hierarchy is destroyed.
            this.viewCache11.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache11 != null) {
            viewCache11.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps references to the old views from surviving
        // into the next onCreateView.
        clearViewCache();
    }
    /**
     * Function that receives the story info and context and sends a StoryEpisodeRequest for the
     * episode at index. The request gets no retries and no caching, and earlier requests with the
     * same tag are cancelled first.
     */
    static final class StoryEpisodeLoader extends Lambda implements Function2 {
        final int index;

        @Override
        public Object invoke(Object storyInfo, Object context) {
            loadStoryEpisode((StoryInfo) storyInfo, (Context) context);
            return Unit.INSTANCE;
        }

        public final void loadStoryEpisode(StoryInfo safeStoryInfo, Context safeContext) {
            Intrinsics.checkParameterIsNotNull(safeStoryInfo, "safeStoryInfo");
            Intrinsics.checkParameterIsNotNull(safeContext, "safeContext");
            // index must be a valid position in the displayed episode list, or get throws.
            ApiRequest apiRequest = new StoryEpisodeRequest(safeStoryInfo.getUuid(), ((StoryEpisode) safeStoryInfo.getDisplayStoryEpisode().get(this.index)).getUuid());
            // No callback: the response of this request is not used
            VolleyNetworkUtil.Callback callback = (VolleyNetworkUtil.Callback) null;
            VolleyNetworkUtil instance = VolleyNetworkUtil.INSTANCE;
            // Given to the error listener as the action that sends this same request again after a
            // re-login.
            Function0 retryAction = (Function0) new RequestSender(apiRequest, safeContext, callback);
            RequestQueue requestQueue = instance.getRequestQueue(safeContext);
            // Without a request queue the request is only logged as skipped.
            if (requestQueue == null) {
                instance.getNetworkLog().debug("requestQueue is null");
            } else {
                instance.getNetworkLog().debug("==================================Start Request==================================\n\n");
                instance.getNetworkLog().debug("VolleyNetworkUtil url >>> " + apiRequest.getUrl());
                instance.getNetworkLog().debug("VolleyNetworkUtil Method >>> " + apiRequest.getRequestMethodName());
                instance.getNetworkLog().debug("VolleyNetworkUtil param >>> " + apiRequest.getUrlParamsForGet());
                instance.getNetworkLog().debug("VolleyNetworkUtil header >>> " + apiRequest.getHeaders());
                instance.getNetworkLog().debug("VolleyNetworkUtil body >>> " + apiRequest.getRequestBodyByteArray());
                byte[] requestBodyByteArray = apiRequest.getRequestBodyByteArray();
                if (requestBodyByteArray != null) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().debug(new String(requestBodyByteArray, Charsets.UTF_8) + "\n\n");
                }
                instance.getNetworkLog().debug("VolleyNetworkUtil apiModule >>> " + apiRequest.getAPIModule());
                instance.getNetworkLog().debug("VolleyNetworkUtil requestTag >>> " + apiRequest.getRequestTag());
                instance.getNetworkLog().debug("==================================End Request==================================\n\n");
                // Responses go to LoaderResponseListener and errors to SessionErrorListener, both
                // built with the same null callback.
                TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(apiRequest,
                        (Response.Listener) new LoaderResponseListener(callback),
                        (Response.ErrorListener) new SessionErrorListener(apiRequest, retryAction, safeContext, callback));
                // Volley retry policy with this request's timeout, zero retries and a zero backoff
                // multiplier, so a failed attempt is not repeated by Volley.
                volleyRequest.setRetryPolicy(new DefaultRetryPolicy(apiRequest.getTimeout(), 0, 0));
                volleyRequest.setShouldCache(false);
                // Queued or in-flight requests with the same tag are cancelled before the new one
                // is added.
                instance.cancelAll(safeContext, volleyRequest.getTag().toString());
                instance.prepareRequest(apiRequest, false);
                // prepareRequest runs before the request is added to the queue.
                requestQueue.add(volleyRequest);
            }
        }

        StoryEpisodeLoader(int index) {
            super(2);
            this.index = index;
        }
    }

    /**
     * Logs a raw response, parses it into a generic object with the story Gson and passes it to
     * the callback. A null response is ignored. A parse failure is logged and reported as
     * UnknownError.
     */
    public static final class LoaderResponseListener implements Response.Listener<String> {
        final VolleyNetworkUtil.Callback callback;

        public LoaderResponseListener(VolleyNetworkUtil.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(String response) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog()
                    .debug("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil json >>> " + response);
            VolleyNetworkUtil.INSTANCE.getNetworkLog()
                    .debug("==================================End Response==================================");
            if (response != null) {
                VolleyNetworkUtil instance = VolleyNetworkUtil.INSTANCE;
                VolleyNetworkUtil.Callback resultCallback = this.callback;
                try {
                    // TypeToken<Object> asks for an untyped result, such as maps and lists for a
                    // JSON object or array.
                    Object result = instance.getStoryGson().fromJson(response, new TypeToken<Object>() {}.getType());
                    if (resultCallback != null) {
                        resultCallback.onRespond(result);
                    }
                } catch (Exception exception) {
                    instance.getNetworkLog().logThrowable((Throwable) exception);
                    if (resultCallback != null) {
                        resultCallback.onFail(new NetworkError2.UnknownError());
                    }
                }
            }
        }
    }

    /**
     * Re-sends a request with a fresh access token. It is run as the retry action once a re-login
     * has succeeded.
     */
    static final class RequestSender extends Lambda implements Function0 {
        final ApiRequest apiRequest;

        final Context context;

        final VolleyNetworkUtil.Callback callback;

        @Override
        public Object invoke() {
            sendRequest();
            return Unit.INSTANCE;
        }

        public final void sendRequest() {
            // Any earlier token header is removed first, so the request carries exactly one token
            // header, built from the access token current at send time.
            this.apiRequest.removeHeaderInterceptorByTag("TokenHeaderInterceptor");
            this.apiRequest.addHeaderInterceptor(new TokenHeaderInterceptor(LoginManager.INSTANCE.getAccessToken(this.context)));
            VolleyNetworkUtil instance = VolleyNetworkUtil.INSTANCE;
            RequestQueue requestQueue = instance.getRequestQueue(this.context);
            if (requestQueue == null) {
                instance.getNetworkLog().debug("requestQueue is null");
            } else {
                instance.getNetworkLog().debug("==================================Start Request==================================\n\n");
                instance.getNetworkLog().debug("VolleyNetworkUtil url >>> " + this.apiRequest.getUrl());
                instance.getNetworkLog().debug("VolleyNetworkUtil Method >>> " + this.apiRequest.getRequestMethodName());
                instance.getNetworkLog().debug("VolleyNetworkUtil param >>> " + this.apiRequest.getUrlParamsForGet());
                instance.getNetworkLog().debug("VolleyNetworkUtil header >>> " + this.apiRequest.getHeaders());
                instance.getNetworkLog().debug("VolleyNetworkUtil body >>> " + this.apiRequest.getRequestBodyByteArray());
                byte[] requestBodyByteArray = this.apiRequest.getRequestBodyByteArray();
                if (requestBodyByteArray != null) {
                    VolleyNetworkUtil.INSTANCE.getNetworkLog().debug(new String(requestBodyByteArray, Charsets.UTF_8) + "\n\n");
                }
                instance.getNetworkLog().debug("VolleyNetworkUtil apiModule >>> " + this.apiRequest.getAPIModule());
                instance.getNetworkLog().debug("VolleyNetworkUtil requestTag >>> " + this.apiRequest.getRequestTag());
                instance.getNetworkLog().debug("==================================End Request==================================\n\n");
                TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(this.apiRequest,
                        (Response.Listener) new SenderResponseListener(this.callback),
                        (Response.ErrorListener) new SenderErrorListener(this.apiRequest, null, this.context, this.callback));
                volleyRequest.setRetryPolicy(new DefaultRetryPolicy(this.apiRequest.getTimeout(), 0, 0));
                volleyRequest.setShouldCache(false);
                instance.cancelAll(this.context, volleyRequest.getTag().toString());
                instance.prepareRequest(this.apiRequest, false);
                requestQueue.add(volleyRequest);
            }
        }

        public RequestSender(ApiRequest apiRequest, Context context, VolleyNetworkUtil.Callback callback) {
            super(0);
            this.apiRequest = apiRequest;
            this.context = context;
            this.callback = callback;
        }
    }

    /**
     * Same handling as LoaderResponseListener: log, parse into a generic object, then onRespond,
     * or onFail with UnknownError when parsing fails.
     */
    public static final class SenderResponseListener implements Response.Listener<String> {
        final VolleyNetworkUtil.Callback callback;

        public SenderResponseListener(VolleyNetworkUtil.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(String response) {
            VolleyNetworkUtil.INSTANCE.getNetworkLog()
                    .debug("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog().debug("VolleyNetworkUtil json >>> " + response);
            VolleyNetworkUtil.INSTANCE.getNetworkLog()
                    .debug("==================================End Response==================================");
            if (response != null) {
                VolleyNetworkUtil instance = VolleyNetworkUtil.INSTANCE;
                VolleyNetworkUtil.Callback resultCallback = this.callback;
                try {
                    Object result = instance.getStoryGson().fromJson(response, new TypeToken<Object>() {}.getType());
                    if (resultCallback != null) {
                        resultCallback.onRespond(result);
                    }
                } catch (Exception exception) {
                    instance.getNetworkLog().logThrowable((Throwable) exception);
                    if (resultCallback != null) {
                        resultCallback.onFail(new NetworkError2.UnknownError());
                    }
                }
            }
        }
    }

    /**
     * Turns a Volley error into a NetworkError2 for the callback, and can try one re-login first.
     */
    public static final class SenderErrorListener implements Response.ErrorListener {
        final ApiRequest apiRequest;
        final Function0 retryAction;
        final Context context;
        final VolleyNetworkUtil.Callback callback;

        public SenderErrorListener(ApiRequest apiRequest, Function0 retryAction, Context context, VolleyNetworkUtil.Callback callback) {
            this.apiRequest = apiRequest;
            this.retryAction = retryAction;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(final VolleyError error) {
            boolean hasErrorKey = false;
            VolleyNetworkUtil.INSTANCE.getNetworkLog()
                    .debug("==================================Start Response==================================\n\n");
            VolleyNetworkUtil.INSTANCE.getNetworkLog()
                    .debug("VolleyNetworkUtil onErrorResponse >>> errorMsg: " + error);
            VolleyNetworkUtil.INSTANCE.getNetworkLog()
                    .debug("==================================End Response==================================");
            NetworkResponse networkResponse;
            Integer statusCode;
            // statusCode stays null for a null error or an error with no network response, so the
            // re-login branch is skipped.
            if (error != null && (networkResponse = error.networkResponse) != null) {
                statusCode = networkResponse.statusCode;
            } else {
                statusCode = null;
            }
            // All four conditions must hold: status 401, a request allowed to trigger session
            // expiry, a logged-in user and a retry action. Otherwise the error is classified right
            // away.
            if (Intrinsics.areEqual(statusCode, Integer.valueOf(401)) && this.apiRequest.getCanTriggerSessionExpired()
                    && LoginManager.INSTANCE.isLoggedIn(this.context) && this.retryAction != null) {
                // Log in again and repeat the request; if that fails, report the original error
                LoginManager.INSTANCE.autoLoginWithRefresh(this.context, new LoginManager.AutoLoginCallback() {
                    @Override
                    public void onAutoLoginSuccess() {
                        // The request is sent again by the retry action, which also sets the new
                        // token.
                        SenderErrorListener.this.retryAction.invoke();
                    }

                    @Override
                    public void onAutoLoginFailed(NetworkError2 loginError) {
                        boolean hasLoginErrorKey = false;
                        boolean canTriggerSessionExpired = SenderErrorListener.this.apiRequest.getCanTriggerSessionExpired();
                        VolleyNetworkUtil.Callback resultCallback = SenderErrorListener.this.callback;
                        // Classification uses the original Volley error, not loginError.
                        boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
                        boolean hasResponse = error.networkResponse != null;
                        NetworkResponse response = error.networkResponse;
                        byte[] data;
                        if (response != null) {
                            data = response.data;
                        } else {
                            data = null;
                        }
                        // Only a body that parses as JSON and contains one of the known error
                        // field names counts as a server error. A non-JSON body is logged and then
                        // falls through to the later checks.
                        if (data != null) {
                            String body = new String(data, Charsets.UTF_8);
                            String[] errorKeys = ErrorResponse.companion.getErrorFieldNames();
                            try {
                                JSONObject json = new JSONObject(body);
                                for (int keyIndex = 0; keyIndex < errorKeys.length; keyIndex++) {
                                    if (json.has(errorKeys[keyIndex])) {
                                        hasLoginErrorKey = true;
                                        break;
                                    }
                                }
                            } catch (JSONException exception) {
                                VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) exception);
                            }
                        }
                        NetworkError2 networkError;
                        // Priority order: connection or timeout first, then a server error body,
                        // then any response status, then unknown. For example, a 500 whose body
                        // has none of the error fields becomes SystemError(500).
                        if (isConnectionError) {
                            networkError = new NetworkError2.ConnectionError();
                        } else if (hasLoginErrorKey) {
                            NetworkResponse errorResponseData = error.networkResponse;
                            byte[] errorData;
                            if (errorResponseData == null || (errorData = errorResponseData.data) == null) {
                                throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
                            }
                            String errorBody = new String(errorData, Charsets.UTF_8);
                            try {
                                ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson()
                                        .fromJson(errorBody, ErrorResponse.class);
                                Intrinsics.checkExpressionValueIsNotNull(errorResponse, "errorResponse");
                                networkError = new NetworkError2.ServerError(errorResponse);
                            } catch (Exception exception) {
                                VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) exception);
                                networkError = new NetworkError2.UnknownError();
                            }
                        } else if (hasResponse) {
                            NetworkResponse statusResponse = error.networkResponse;
                            if (statusResponse == null) {
                                throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                            }
                            networkError = new NetworkError2.SystemError(statusResponse.statusCode);
                        } else {
                            networkError = new NetworkError2.UnknownError();
                        }
                        // When the request may trigger session expiry and the classified error
                        // code equals 401, onSessionExpired is called in place of onFail, so only
                        // one of the two runs.
                        if (canTriggerSessionExpired) {
                            if (Intrinsics.areEqual(networkError.getErrorCode(), Integer.valueOf(401))) {
                                if (resultCallback != null) {
                                    resultCallback.onSessionExpired(networkError);
                                }
                                return;
                            }
                        }
                        // A null callback, as in the loader path, means the error is classified
                        // and dropped.
                        if (resultCallback != null) {
                            resultCallback.onFail(networkError);
                        }
                    }
                });
            } else if (error != null) {
                // Same classification as in the re-login failure path, applied directly. A null
                // error reaches neither branch, so nothing is reported.
                boolean canTriggerSessionExpired = this.apiRequest.getCanTriggerSessionExpired();
                VolleyNetworkUtil.Callback resultCallback = this.callback;
                // NetworkError and TimeoutError are Volley's types for connection failures and
                // timeouts, and both become ConnectionError whatever their response holds.
                boolean isConnectionError = error instanceof NetworkError || error instanceof TimeoutError;
                boolean hasResponse = error.networkResponse != null;
                NetworkResponse response = error.networkResponse;
                byte[] data;
                if (response != null) {
                    data = response.data;
                } else {
                    data = null;
                }
                // The body is decoded as UTF-8 before parsing. hasErrorKey can only become true
                // when a body was present and parsed as JSON.
                if (data != null) {
                    String body = new String(data, Charsets.UTF_8);
                    String[] errorKeys = ErrorResponse.companion.getErrorFieldNames();
                    try {
                        JSONObject json = new JSONObject(body);
                        for (int keyIndex = 0; keyIndex < errorKeys.length; keyIndex++) {
                            if (json.has(errorKeys[keyIndex])) {
                                hasErrorKey = true;
                                break;
                            }
                        }
                    } catch (JSONException exception) {
                        VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) exception);
                    }
                }
                NetworkError2 networkError;
                // Example: a timeout becomes ConnectionError. A 400 whose body has a known error
                // field becomes ServerError. No response at all gives UnknownError.
                if (isConnectionError) {
                    networkError = new NetworkError2.ConnectionError();
                } else if (hasErrorKey) {
                    NetworkResponse errorResponseData = error.networkResponse;
                    byte[] errorData;
                    // hasErrorKey already implies response data, so this guard only restates that
                    // condition.
                    if (errorResponseData == null || (errorData = errorResponseData.data) == null) {
                        throw new IllegalStateException("data should be present in " + error + " for TBCServerError");
                    }
                    String errorBody = new String(errorData, Charsets.UTF_8);
                    try {
                        ErrorResponse errorResponse = VolleyNetworkUtil.INSTANCE.getErrorGson()
                                .fromJson(errorBody, ErrorResponse.class);
                        Intrinsics.checkExpressionValueIsNotNull(errorResponse, "errorResponse");
                        networkError = new NetworkError2.ServerError(errorResponse);
                    } catch (Exception exception) {
                        VolleyNetworkUtil.INSTANCE.getNetworkLog().logThrowable((Throwable) exception);
                        networkError = new NetworkError2.UnknownError();
                    }
                } else if (hasResponse) {
                    // hasResponse was checked just above, so statusResponse is not null here.
                    NetworkResponse statusResponse = error.networkResponse;
                    if (statusResponse == null) {
                        throw new IllegalStateException("errorStatusCode should not be null for TBCSystemError");
                    }
                    networkError = new NetworkError2.SystemError(statusResponse.statusCode);
                } else {
                    networkError = new NetworkError2.UnknownError();
                }
                // A 401 on a request that may trigger session expiry is reported as an expired
                // session and not as a failure.
                if (canTriggerSessionExpired) {
                    if (Intrinsics.areEqual(networkError.getErrorCode(), Integer.valueOf(401))) {
                        if (resultCallback != null) {
                            resultCallback.onSessionExpired(networkError);
                        }
                        return;
                    }
                }
                // Every other classified error is passed to onFail when a callback is present.
                if (resultCallback != null) {
                    resultCallback.onFail(networkError);
                }
            }
        }
    }
}
