/*
 * Stores the app's settings and cached story data in one private SharedPreferences file, reached
 * through the single shared instance. Simple values are stored as primitives, while maps, lists
 * and config arrays are turned into JSON with Gson and read back through the TypeToken subclasses
 * in this package. Map-valued entries are updated read-modify-write: the getter loads the whole
 * stored map, the setter changes one entry and writes the whole map back under the same key.
 * Writes that return a result use commit, which reports whether the write succeeded, while the
 * rest use apply, which only queues it; the font size is also held in a static field.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.torvedor.enterprise.android.tbc.chat.c.FontSizeHelper;
import com.torvedor.enterprise.android.tbc.chat.c.FontSizeHelper.Companion.FontSize;
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt;
import com.torvedor.enterprise.android.tbc.models.config.XmlVersion;
import com.torvedor.enterprise.android.tbc.models.story.StoryCategoryItem;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;
import com.torvedor.enterprise.android.tbc.models.story.StoryType;
import com.torvedor.enterprise.android.tbc.models.warning.WarningItem;
import com.torvedor.enterprise.android.tbc.setting.entity.NotificationPreference;
import com.torvedor.enterprise.android.tbc.splashscreen.api.config.SplashConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.text.StringsKt;

public final class AppPreferences {

    /**
     * Single shared object; the constructor is private, so every caller goes through this field.
     */
    public static final AppPreferences instance = new AppPreferences();
    /**
     * Name of the preferences file; getPreferences passes it through String.format, and since it
     * holds no format specifier the extra argument is ignored and the name stays as written.
     */
    private static final String PREFS_FILE_NAME = "PREFS_FILENAME";


    private static final String ADDITIONAL_TEXT_SIZE_KEY =
            "SHARED_PREFERENCE_ADDITIONAL_TEXT_SIZE";
    private static final String STORY_BOOKMARK_KEY =
            "SHARED_PREFERENCE_STORY_BOOKMARK";
    private static final String MEDIA_URL_HASH_MAP_KEY =
            "SHARED_PREFERENCE_MEDIA_URL_HASH_MAP";

    private static final String SCENES_CONTENT_HASH_MAP_KEY =
            "SHARED_PREFERENCE_SCENES_CONTENT_HASH_MAP";
    private static final String RECENT_SEARCH_LIST_KEY =
            "SHARED_PREFERENCE_RECENT_SEARCH_LIST";
    private static final String CONFIG_WARNING_LIST_KEY =
            "SHARED_PREFERENCE_CONFIG_WARNING_LIST";
    private static final String CONFIG_XML_VERSION_KEY =
            "SHARED_PREFERENCE_CONFIG_XML_VERSION";
    private static final String STORY_MIN_XML_VERSION_KEY =
            "SHARED_PREFERENCE_STORY_MIN_XML_VERSION";
    private static final String CONFIG_STORY_CATEGORY_LIST_KEY =
            "SHARED_PREFERENCE_CONFIG_STORY_CATEGORY_LIST";
    private static final String CONFIG_STORY_ENDING_CTA_LIST_KEY =
            "SHARED_PREFERENCE_CONFIG_STORY_ENDING_CTA_LIST";
    private static final String CONFIG_STORY_LIST_FILTER_LIST_KEY =
            "SHARED_PREFERENCE_CONFIG_STORY_LIST_FILTER_LIST";
    private static final String CONFIG_CAN_REPORT_COMMENT_KEY =
            "SHARED_PREFERENCE_CONFIG_CAN_REPORT_COMMENT";
    private static final String CONFIG_SHOULD_SHOW_BLOCKED_COMMENT_KEY =
            "SHARED_PREFERENCE_CONFIG_SHOULD_SHOW_BLOCKED_COMMENT";
    private static final String APP_UPDATE_VERSION_KEY =
            "SHARED_PREFERENCE_APP_UPDATE_VERSION";
    private static final String APP_LANGUAGE_TYPE_KEY =
            "SHARED_PREFERENCE_APP_LANGUAGE_TYPE";
    private static final String NOTIFICATION_DIALOG_TIMESTAMP_KEY =
            "SHARED_PREFERENCE_NOTIFICATION_DIALOG_TIMESTAMP";
    /**
     * Format for per-channel notification keys; the channel name replaces %s, so a name of "news"
     * gives SHARED_PREFERENCE_NOTIFICATION_PREFERENCES_news.
     */
    private static final String NOTIFICATION_PREFERENCES_KEY_FORMAT =
            "SHARED_PREFERENCE_NOTIFICATION_PREFERENCES_%s";
    private static final String APP_LAUNCH_COUNT_KEY =
            "SHARED_PREFERENCE_APP_LAUNCH_COUNT";
    private static final String EPISODE_MEDIA_CHECKSUM_MAP_KEY =
            "SHARED_PREFERENCE_EPISODE_MEDIA_CHECKSUM_MAP";

    /**
     * Holds only the hashCode of the last saved FCM map, stored as an int, not the map itself.
     */
    private static final String NOTIFICATION_FCM_MAP_KEY =
            "SHARED_PREFERENCE_NOTIFICATION_FCM_MAP";

    private static final String STORY_READING_CURRENT_STORY_KEY =
            "SHARED_PREFERENCE_STORY_READING_CURRENT_STORY";
    private static final String STORY_READING_START_TIME_KEY =
            "SHARED_PREFERENCE_STORY_READING_START_TIME";
    private static final String STORY_READING_DURATION_KEY =
            "SHARED_PREFERENCE_STORY_READING_DURATION";

    /**
     * In-memory copy of the font size, static so it lasts for the life of the process; once set,
     * getFontSize no longer reads the stored name.
     */
    private static FontSizeHelper.Companion.FontSize cachedFontSize;

    private AppPreferences() {
        // avoid instantiation
    }

    /**
     * Every method opens the same file in MODE_PRIVATE, so all keys here share one namespace, and
     * removeStoryPreferences scans that whole namespace.
     */
    private SharedPreferences getPreferences(Context context) {
        String fileName = String.format(PREFS_FILE_NAME, 0);
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public final boolean setFontSize(Context context,
                                     FontSizeHelper.Companion.FontSize fontSize) {
        boolean hasSuccess = false;
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // The cache is updated before the write is queued, so getFontSize returns the new size at
        // once even though apply writes to disk later.
        cachedFontSize = fontSize;
        if (editor != null) {
            editor.putString(ADDITIONAL_TEXT_SIZE_KEY, fontSize.name());
            // apply queues the write without reporting its result, so a true return only means the
            // write was queued.
            editor.apply();
            hasSuccess = true;
        }
        return hasSuccess;
    }

    public final FontSizeHelper.Companion.FontSize getFontSize(Context context) {
        SharedPreferences preferences = getPreferences(context);
        FontSizeHelper.Companion.FontSize fontSize = cachedFontSize;

        // Storage is read only while the cache is empty, that is before any set or on the first
        // read after the process starts; later calls return the cached value.
        if (fontSize == null) {
            String stringFontSize = preferences.getString(ADDITIONAL_TEXT_SIZE_KEY, "");
            if (stringFontSize != null) {
                // The stored enum name is mapped back through FontSizeHelper; the empty default is
                // what gets passed when nothing has been saved.
                fontSize = FontSizeHelper.Companion.fromName(stringFontSize);
                cachedFontSize = fontSize;
            } else {
                fontSize = FontSize.SMALL;
            }
        }
        return fontSize;
    }

    /**
     * Replaces the whole episode map for one story inside the shared media URL map, then rewrites
     * the full map as one JSON string; entries for other stories are kept as loaded.
     */
    public final boolean saveMediaUrlMap(Context context, String storyId,
                                         HashMap<String, String> episodeMediaUrlHashMap) {
        boolean hasSuccess = false;

        SharedPreferences.Editor editor = getPreferences(context).edit();
        Gson gson = new Gson();

        HashMap<String, HashMap<String, String>> map = getMediaUrlMap(context);

        if (editor != null) {
            // Either branch leaves storyId mapped to the new map; the old value is dropped, not
            // merged.
            if (map.get(storyId) != null) {
                map.remove(storyId);
                map.put(storyId, episodeMediaUrlHashMap);
            } else {
                map.put(storyId, episodeMediaUrlHashMap);
            }
            String json = gson.toJson(map);
            editor.putString(MEDIA_URL_HASH_MAP_KEY, json);
            editor.apply();
            hasSuccess = true;
        }
        return hasSuccess;
    }

    /**
     * Returns a fresh empty map when nothing is stored; otherwise Gson rebuilds the nested map
     * using MediaUrlMapTypeToken, which keeps the inner map's type.
     */
    public final HashMap<String, HashMap<String,
            String>> getMediaUrlMap(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String savedMediaUrlHashMapString = preferences.getString(
                MEDIA_URL_HASH_MAP_KEY, "");
        HashMap<String, HashMap<String, String>> mediaUrlHashMap = new HashMap<>();
        if (!savedMediaUrlHashMapString.isEmpty()) {
            Type type = new MediaUrlMapTypeToken().getType();
            mediaUrlHashMap = gson.fromJson(savedMediaUrlHashMapString, type);
        }

        return mediaUrlHashMap;
    }

    /**
     * Same read-modify-write as saveMediaUrlMap, but on the scene content map under its own key.
     */
    public final boolean saveSceneContentMap(Context context, String storyId,
                                             HashMap<String, String> scenesContentUrlHashMap) {
        boolean hasSuccess = false;

        SharedPreferences.Editor editor = getPreferences(context).edit();
        Gson gson = new Gson();

        HashMap<String, HashMap<String, String>> map = getSceneContentMap(context);

        if (editor != null) {
            if (map.get(storyId) != null) {
                map.remove(storyId);
                map.put(storyId, scenesContentUrlHashMap);
            } else {
                map.put(storyId, scenesContentUrlHashMap);
            }
            String json = gson.toJson(map);
            editor.putString(SCENES_CONTENT_HASH_MAP_KEY, json);
            editor.apply();
            hasSuccess = true;
        }
        return hasSuccess;
    }

    /**
     * Returns an empty map when the key is absent, else the JSON decoded with
     * SceneContentMapTypeToken.
     */
    public final HashMap<String, HashMap<String,
            String>> getSceneContentMap(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String savedEpisodeContentString = preferences.getString(
                SCENES_CONTENT_HASH_MAP_KEY, "");
        HashMap<String, HashMap<String, String>> episodesContentHashMap = new HashMap<>();
        if (!savedEpisodeContentString.isEmpty()) {
            Type type = new SceneContentMapTypeToken().getType();
            episodesContentHashMap = gson.fromJson(savedEpisodeContentString, type);
        }

        return episodesContentHashMap;
    }

    /**
     * Decodes the recent-search map with the project's configured Gson; the LinkedHashMap type
     * keeps the JSON's entry order, which is the order searches were added.
     */
    public final LinkedHashMap<String, StoryInfo> getRecentSearchMap(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = GsonModelsKt.createGson();
        String recentSearchHashMapString = preferences.getString(
                RECENT_SEARCH_LIST_KEY, "");
        LinkedHashMap<String, StoryInfo> recentSearchMap;
        if (recentSearchHashMapString.isEmpty()) {
            recentSearchMap = new LinkedHashMap<>();
        } else {
            Type type = new StoryInfoMapTypeToken().getType();
            recentSearchMap = gson.fromJson(recentSearchHashMapString, type);
        }

        return recentSearchMap;
    }

    /**
     * Records a search as the most recent entry, keeping at most 20 stories ordered from oldest to
     * newest by insertion.
     */
    public final boolean addRecentSearch(Context context, StoryInfo storyInfo) {
        boolean hasSuccess = false;

        SharedPreferences.Editor editor = getPreferences(context).edit();
        Gson gson = new Gson();

        LinkedHashMap<String, StoryInfo> map = getRecentSearchMap(context);

        if (editor != null) {
            String recentSearchUUID = storyInfo.getUuid();
            if (!map.containsKey(recentSearchUUID)) {
                int maxRecentSearchRecord = 20;
                // At the cap the first key in insertion order is removed, so with 20 stored a new
                // story drops the oldest one and the count stays at 20.
                if (map.size() >= maxRecentSearchRecord) {
                    // drop the oldest entry
                    map.remove(map.keySet().iterator().next());
                }
                map.put(recentSearchUUID, storyInfo);
            } else {
                // Removing before re-adding moves a repeated story to the end, since put on an
                // existing key would keep its old position.
                map.remove(recentSearchUUID);
                map.put(recentSearchUUID, storyInfo);
            }
            String json = gson.toJson(map);
            editor.putString(RECENT_SEARCH_LIST_KEY, json);
            editor.apply();
            hasSuccess = true;
        }

        return hasSuccess;
    }


    /**
     * Saves each config part that is present; null parts are skipped and leave the earlier stored
     * value in place. The &= operator still runs every save after a failure, and the result is
     * false if any attempted save failed. A config with all parts null returns true and writes
     * nothing.
     */
    public final boolean saveConfig(Context context, SplashConfig config) {
        boolean hasSuccess = true;

        String xmlVersion = config.getXmlVersion();
        if (xmlVersion != null) {
            hasSuccess &= instance.saveXmlVersion(context, xmlVersion);
        }

        WarningItem[] warningItems = config.getStoryWarningConfigList();
        if (warningItems != null) {
            hasSuccess &= instance.saveWarningList(context, warningItems);
        }

        StoryCategoryItem[] categoryItems = config.getStoryCategoryConfigList();
        if (categoryItems != null) {
            hasSuccess &= instance.saveStoryCategoryList(context, categoryItems);
        }

        SplashConfig.StoryEndingButtons storyEndingButtons = config.getStoryButtonConfigList();
        if (storyEndingButtons != null) {
            hasSuccess &= instance.saveStoryEndingCtaList(context, storyEndingButtons);
        }

        List<String> storyListFilters = config.getStoryListFilter();
        if (storyListFilters != null) {
            hasSuccess &= instance.saveStoryListFilterList(context, storyListFilters);
        }

        Boolean isReportCommentAvailable = config.getCanReportComment();
        if (isReportCommentAvailable != null) {
            hasSuccess &= instance.setCanReportComment(
                    context, isReportCommentAvailable);
        }

        Boolean shouldShowBlockedComment = config.getShouldShowBlockedComment();
        if (shouldShowBlockedComment != null) {
            hasSuccess &= instance.setShouldShowBlockedComment(
                    context, shouldShowBlockedComment);
        }

        return hasSuccess;
    }

    /**
     * Stores the version only if XmlVersion accepts it; an invalid value returns false and leaves
     * the old version stored.
     */
    public final boolean saveXmlVersion(Context context, String xmlVersion) {
        boolean isValid = new XmlVersion(xmlVersion).isVersionValid();

        if (isValid) {
            // commit writes synchronously and returns whether the write succeeded, which feeds
            // saveConfig's combined result.
            return getPreferences(context).edit().putString(CONFIG_XML_VERSION_KEY, xmlVersion).commit();
        }

        return false;
    }

    public final boolean saveWarningList(Context context, WarningItem[] warningList) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(warningList);
        return preferences.edit().putString(CONFIG_WARNING_LIST_KEY, json).commit();
    }

    /**
     * Reads the saved warning array; if none was ever saved, falls back to StoryConfigLoader
     * instead of returning null.
     */
    public final WarningItem[] getWarningList(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        // The null default marks that no list was saved, which selects the loader fallback below.
        String json = preferences.getString(CONFIG_WARNING_LIST_KEY, null);
        WarningItem[] warnings;

        if (json != null) {
            warnings = gson.fromJson(json, WarningItem[].class);
        } else {
            warnings = StoryConfigLoader.INSTANCE.loadStoryWarnings(context);
        }

        return warnings;
    }

    public final boolean saveStoryCategoryList(Context context, StoryCategoryItem[] categoryList) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(categoryList);
        return preferences.edit().putString(CONFIG_STORY_CATEGORY_LIST_KEY, json).commit();
    }

    /**
     * Same pattern as getWarningList: stored JSON if present, otherwise the categories from
     * StoryConfigLoader.
     */
    public final StoryCategoryItem[] getStoryCategoryList(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String json = preferences.getString(CONFIG_STORY_CATEGORY_LIST_KEY, null);
        StoryCategoryItem[] categories;

        if (json != null) {
            categories = gson.fromJson(json, StoryCategoryItem[].class);
        } else {
            categories = StoryConfigLoader.INSTANCE.loadStoryCategories(context);
        }

        return categories;
    }

    public final boolean saveStoryEndingCtaList(Context context,
                                                SplashConfig.StoryEndingButtons storyEndingCtaList) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(storyEndingCtaList);
        return preferences.edit().putString(CONFIG_STORY_ENDING_CTA_LIST_KEY, json).commit();
    }

    /**
     * Returns the stored ending buttons, or those from StoryConfigLoader when none have been
     * saved.
     */
    public final SplashConfig.StoryEndingButtons getStoryEndingCtaList(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String json = preferences.getString(CONFIG_STORY_ENDING_CTA_LIST_KEY, null);
        SplashConfig.StoryEndingButtons buttons;

        if (json != null) {
            buttons = gson.fromJson(json, SplashConfig.StoryEndingButtons.class);
        } else {
            buttons = StoryConfigLoader.INSTANCE.loadStoryEndingCta(context);
        }

        return buttons;
    }

    /**
     * Stores the raw filter strings; they are turned into StoryType values only when read by
     * getStoryListFilters.
     */
    public final boolean saveStoryListFilterList(Context context, List<String> storyListFilterList) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String json = gson.toJson(storyListFilterList);

        return preferences.edit().putString(CONFIG_STORY_LIST_FILTER_LIST_KEY, json).commit();
    }

    public final boolean setCanReportComment(Context context, boolean canReportComment) {
        return getPreferences(context).edit().putBoolean(CONFIG_CAN_REPORT_COMMENT_KEY,
                canReportComment).commit();
    }

    public final boolean setShouldShowBlockedComment(Context context, boolean shouldShow) {
        return getPreferences(context).edit().putBoolean(CONFIG_SHOULD_SHOW_BLOCKED_COMMENT_KEY,
                shouldShow).commit();
    }

    /**
     * Defaults to false until saveConfig or the setter stores a value.
     */
    public final boolean getShouldShowBlockedComment(Context context) {
        return getPreferences(context).getBoolean(CONFIG_SHOULD_SHOW_BLOCKED_COMMENT_KEY,
                false);
    }

    /**
     * Defaults to false until saveConfig or the setter stores a value.
     */
    public final boolean getCanReportComment(Context context) {
        return getPreferences(context).getBoolean(CONFIG_CAN_REPORT_COMMENT_KEY, false);
    }

    /**
     * Maps each stored string to a StoryType through byValue and drops any string with no match,
     * so the result is never null and is empty when nothing was saved. For example, a stored list
     * of two strings where only one matches gives a one-element list.
     */
    public final List<StoryType> getStoryListFilters(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String jsonList = preferences.getString(CONFIG_STORY_LIST_FILTER_LIST_KEY, null);
        List<StoryType> filters = new ArrayList<>();

        if (jsonList != null) {
            Type listType = new StringListTypeToken().getType();
            List<String> filterStringList = gson.fromJson(jsonList, listType);

            if (filterStringList != null) {
                for (String filter : filterStringList) {
                    StoryType type =  StoryType.Companion.byValue(filter);
                    if (type != null) {
                        filters.add(type);
                    }
                }
            }
        }

        return filters;
    }

    public final boolean saveAppUpdateVersion(Context context, String appUpdateVersion) {
        return getPreferences(context).edit().putString(APP_UPDATE_VERSION_KEY,
                appUpdateVersion).commit();
    }

    /**
     * Returns null when no language has been stored; otherwise the stored value is converted by
     * LocaleType.fromValue.
     */
    public final LocaleSettings.LocaleType getAppLanguageType(Context context) {
        String appLanguageValue =
                getPreferences(context).getString(APP_LANGUAGE_TYPE_KEY, null);

        if (appLanguageValue != null) {
            return LocaleSettings.LocaleType.fromValue(appLanguageValue);
        } else {
            return null;
        }
    }

    /**
     * Each notification channel has its own boolean key; a channel never set counts as enabled,
     * because the default is true.
     */
    public final boolean isNotificationPreferenceEnabled(Context context, String preferenceName) {
        String preferenceKey = String.format(NOTIFICATION_PREFERENCES_KEY_FORMAT, preferenceName);
        return getPreferences(context).getBoolean(preferenceKey, true);
    }

    /**
     * Delegates with the preference's name and checked state, so it writes the same key
     * isNotificationPreferenceEnabled reads.
     */
    public final boolean setNotificationPreference(Context context,
                                                   NotificationPreference notificationPreference) {
        return setNotificationPreferenceEnabled(context,
                notificationPreference.getName(), notificationPreference.isChecked());
    }

    public final boolean setNotificationPreferenceEnabled(Context context,
                                                          String notificationPreferenceName,
                                                          boolean enabled) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String preferenceKey = String.format(NOTIFICATION_PREFERENCES_KEY_FORMAT, notificationPreferenceName);
        return editor.putBoolean(preferenceKey, enabled).commit();
    }

    /**
     * Reads the current count and writes it plus one; the first call on a fresh install stores 1,
     * because a missing count reads as 0.
     */
    public final boolean incrementAppLaunchCount(Context context) {
        int currentCount = getAppLaunchCount(context);
        return getPreferences(context).edit().putInt(
                APP_LAUNCH_COUNT_KEY, ++currentCount).commit();
    }

    public final int getAppLaunchCount(Context context) {
        return getPreferences(context).getInt(
                APP_LAUNCH_COUNT_KEY, 0);
    }

    /**
     * A stored 0, or no stored value, means the dialog time was never saved and gives null; any
     * other value is taken as milliseconds since the epoch.
     */
    public final Date getNotificationDialogTimestamp(Context context) {
        long timestamp = getPreferences(context).getLong(NOTIFICATION_DIALOG_TIMESTAMP_KEY, 0);

        Date notificationDialogTimestamp = null;

        if (timestamp != 0) {
            notificationDialogTimestamp = new Date();
            notificationDialogTimestamp.setTime(timestamp);
        }

        return notificationDialogTimestamp;
    }

    public final boolean saveNotificationDialogTimestamp(Context context, long timestamp) {
        return getPreferences(context).edit().putLong(NOTIFICATION_DIALOG_TIMESTAMP_KEY,
                timestamp).commit();
    }

    /**
     * Joins the two ids with no separator, so storyId "a" and episodeId "b1" give key "ab1"; the
     * key starts with the story id, which lets removeStoryPreferences find it.
     */
    private String buildPrefKey(String storyId, String episodeId) {
        StringBuilder sharePrefKeyBuilder = new StringBuilder();
        sharePrefKeyBuilder.append(storyId);
        sharePrefKeyBuilder.append(episodeId);
        return sharePrefKeyBuilder.toString();
    }

    /**
     * Merges the new URL-to-checksum pairs into those already stored for the episode: matching
     * URLs get the new checksum and other URLs are kept.
     */
    public final boolean saveEpisodeMediaChecksumMap(Context context, String storyId, String episodeId,
                                                     HashMap<String, String> mediaUrlAndChecksumMap) {
        boolean hasSuccess = false;

        SharedPreferences.Editor editor = getPreferences(context).edit();
        Gson gson = new Gson();

        HashMap<String, String> mediaUrlAndChecksumMaps = getEpisodeMediaChecksumMap(context, storyId, episodeId);

        if (editor != null) {
            mediaUrlAndChecksumMaps.putAll(mediaUrlAndChecksumMap);
            // The episode map is stored under the bare storyId+episodeId key, not under a
            // SHARED_PREFERENCE_ constant.
            editor.putString(buildPrefKey(storyId, episodeId), gson.toJson(mediaUrlAndChecksumMaps));
            editor.apply();
            hasSuccess = true;
        }
        return hasSuccess;
    }

    /**
     * Returns an empty map when the episode has no stored checksums, else the JSON decoded with
     * StringMapTypeToken.
     */
    public final HashMap<String, String> getEpisodeMediaChecksumMap(Context context, String storyId,
                                                                    String episodeId) {
        SharedPreferences preferences = getPreferences(context);
        String savedEpisodeMediaChecksumMapString = preferences.getString(
                buildPrefKey(storyId, episodeId), "");
        HashMap<String, String> episodeMediaUrlAndChecksumMap = new HashMap<>();
        if (!savedEpisodeMediaChecksumMapString.isEmpty()) {
            Type type = new StringMapTypeToken().getType();
            episodeMediaUrlAndChecksumMap = new Gson().fromJson(savedEpisodeMediaChecksumMapString, type);
        }
        return episodeMediaUrlAndChecksumMap;
    }

    /**
     * Removes every key in the file whose name begins with storyId, which includes the episode
     * checksum entries built by buildPrefKey, and returns true once the removals are queued.
     */
    public final boolean removeStoryPreferences(Context context, String storyId) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        // The key set is copied into a list first, so the scan runs over a snapshot of the stored
        // keys.
        Iterable<String> keys = new ArrayList<>(preferences.getAll().keySet());
        Collection resultList = (Collection)(new ArrayList());

        // collect every key that belongs to the story
        for (Object element : keys) {
            String it = (String)element;
            if (it.startsWith(storyId)) {
                resultList.add(element);
            }
        }

        List matchedKeys = (List)resultList;

        if (editor != null) {
            Iterator<String> iterator = matchedKeys.iterator();

            while(iterator.hasNext()) {
                String key = iterator.next();
                editor.remove(key);
            }
            // All removals are applied together in one asynchronous apply.
            editor.apply();
            return true;
        }

        return false;
    }

    /**
     * Stores only the map's hashCode, so equal maps give the same stored value regardless of entry
     * order.
     */
    public final boolean saveFcmMapHash(Context context, Map<String, String> fcmMap) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.edit().putInt(NOTIFICATION_FCM_MAP_KEY, fcmMap.hashCode()).commit();
    }

    // true when the stored hash equals the hash of the given map
    public final boolean isFcmMapChanged(Context context, Map<String, String> fcmMap) {
        // A hash never saved reads as 0, and an empty map also hashes to 0 under the Map contract,
        // so an empty map matches before any save.
        Integer oldFcmMapHash = getFcmMapHash(context);
        Integer newFcmMapHash = fcmMap.hashCode();
        return (newFcmMapHash.equals(oldFcmMapHash));
    }

    private Integer getFcmMapHash(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(NOTIFICATION_FCM_MAP_KEY, 0);
    }

    /**
     * Stores the story name and version as one JSON pair; a null or blank JSON result is stored as
     * an empty string, which getCurrentStory reads as no story.
     */
    public final void saveCurrentStory(Context context, String storyName, String storyVersion) {
        Pair<String, String> pair = new Pair<String, String>(storyName, storyVersion);
        Gson gson = new Gson();
        String json = gson.toJson(pair);
        if (json == null || StringsKt.isBlank(json)) {
            getPreferences(context).edit().putString(STORY_READING_CURRENT_STORY_KEY, "").apply();
        }
        else {
            getPreferences(context).edit().putString(STORY_READING_CURRENT_STORY_KEY, json).apply();
        }
    }

    /**
     * Returns null when the stored string is empty or absent; otherwise the JSON is decoded as a
     * pair of strings through StringPairTypeToken.
     */
    public final Pair<String, String> getCurrentStory(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Gson gson = new Gson();
        String json = preferences.getString(
                STORY_READING_CURRENT_STORY_KEY, "");
        Pair<String, String> pair;
        if (json.isEmpty()) {
            pair = null;
        }
        else {
            Type type = new StringPairTypeToken().getType();
            pair = (Pair<String, String>) GsonModelsKt.fromJsonType(gson, json, type);
        }
        return pair;
    }

    /**
     * Records the current time from TimeProvider as the start of the reading session.
     */
    public final void saveStoryReadingStartTime(Context context) {
        long currentTime = TimeProvider.INSTANCE.currentTimeMillis();
        instance.getPreferences(context).edit().putLong(STORY_READING_START_TIME_KEY, currentTime).apply();
    }

    public final void clearStoryReadingStartTime(Context context) {
        // 0 is the cleared marker that getStoryReadingStartTime treats as no session.
        instance.getPreferences(context).edit().putLong(STORY_READING_START_TIME_KEY, 0).apply();
    }

    /**
     * Returns the stored start time only when it is positive; zero, a negative value or no value
     * gives 0.
     */
    public final long getStoryReadingStartTime(Context context) {
        long startTime = getPreferences(context).getLong(STORY_READING_START_TIME_KEY, 0);
        if (startTime > 0) {
            return startTime;
        } else {
            return 0;
        }
    }

    /**
     * Overwrites the stored duration; the value is not added to earlier durations.
     */
    public final void saveStoryReadingDuration(Context context, long timeSpent) {
        getPreferences(context).edit().putLong(STORY_READING_DURATION_KEY, timeSpent).apply();
    }

    /**
     * Defaults to 0 when no duration has been saved.
     */
    public final long getStoryReadingDuration(Context context) {
        return getPreferences(context).getLong(STORY_READING_DURATION_KEY, 0);
    }
}
