/*
 * Wraps Firebase Analytics calls for the app's screens and actions. Each helper null-checks its
 * arguments, packs them into a Bundle under fixed keys and sends one named event. Most helpers
 * hand off to logFirebaseEvent, which writes a local info line before forwarding; four story
 * listing helpers call logEvent directly and so write no local line. logLoginSource alone sets a
 * user property instead of sending an event. Callers pass the FirebaseAnalytics instance first,
 * and nothing here keeps state between calls.
 */
package com.torvedor.enterprise.android.tbc.utils.ui.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsEventsKt {
   public static final void logLoginSource(FirebaseAnalytics analytics, AnalyticsLogger.LoginType loginType) {
      // As in every helper here, the analytics argument is checked before anything else, so a null
      // instance fails before any bundle is built.
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(loginType, "loginType");
      // Sets a user property rather than logging an event; the stored text is whatever getValue
      // returns for the given login type.
      analytics.setUserProperty("login_source", loginType.getValue());
   }

   public static final void logDeeplinkOpen(FirebaseAnalytics analytics, String url) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(url, "url");
      Bundle bundle = new Bundle();
      // The URL goes under the "url" key, the same key logBrowserOpen uses, so the two events
      // differ only by name.
      bundle.putString("url", url);
      logFirebaseEvent(analytics, "deeplink_open", bundle);
   }

   public static final void logReaderSetting(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      // An empty bundle is still passed because logFirebaseEvent rejects a null one; the event
      // carries only its name.
      logFirebaseEvent(analytics, "reader_setting", new Bundle());
   }

   public static final void logBrowserOpen(FirebaseAnalytics analytics, String url) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(url, "url");
      Bundle bundle = new Bundle();
      bundle.putString("url", url);
      logFirebaseEvent(analytics, "browser_open", bundle);
   }

   public static final void logListingStoryRelease(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      logFirebaseEvent(analytics, "listing_story_release", new Bundle());
   }

   public static final void logListingStoryBackon(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      logFirebaseEvent(analytics, "listing_story_backon", new Bundle());
   }

   public static final void logListingStoryCompleted(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      // Calls logEvent directly instead of logFirebaseEvent, so no "FirebaseAnalytic" info line is
      // written for this event.
      analytics.logEvent("listing_story_completed", new Bundle());
   }

   public static final void logListingStoryAmateur(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      // Same direct call as logListingStoryCompleted, again with no local log line.
      analytics.logEvent("listing_story_amateur", new Bundle());
   }

   public static final void logListingStoryReleaseSelect(FirebaseAnalytics analytics, String storyName, int index) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("item_name", storyName);
      // The index is passed through without a range check, so a negative or large value reaches
      // the event as given.
      bundle.putInt("item_index", index);
      logFirebaseEvent(analytics, "listing_story_release_select", bundle);
   }

   public static final void logListingStoryBackonSelect(FirebaseAnalytics analytics, String storyName, int index) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("item_name", storyName);
      bundle.putInt("item_index", index);
      // Uses the same item_name and item_index keys as the other select helpers, so the events
      // share parameters and are told apart only by name.
      logFirebaseEvent(analytics, "listing_story_backon_select", bundle);
   }

   public static final void logListingStoryCompletedSelect(FirebaseAnalytics analytics, String storyName, int index) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("item_name", storyName);
      bundle.putInt("item_index", index);
      // Sent straight through logEvent, unlike the release and backon select helpers, so no local
      // log line comes before it.
      analytics.logEvent("listing_story_completed_select", bundle);
   }

   public static final void logListingStoryAmateurSelect(FirebaseAnalytics analytics, String storyName, int index) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("item_name", storyName);
      bundle.putInt("item_index", index);
      // Also sent directly, matching logListingStoryCompletedSelect rather than the other select
      // helpers.
      analytics.logEvent("listing_story_amateur_select", bundle);
   }

   public static final void logSearchResultSelect(FirebaseAnalytics analytics, String storyName, int index) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("item_name", storyName);
      bundle.putInt("item_index", index);
      // Search results use the same two-key bundle as the listing selects, with the position in
      // the result list as item_index.
      logFirebaseEvent(analytics, "search_result_select", bundle);
   }

   public static final void logTriggerRegisterPopup(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      // Carries no parameters; the event name alone records that the popup was triggered.
      logFirebaseEvent(analytics, "trigger_register_popup", new Bundle());
   }

   public static final void logListingHistory(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      logFirebaseEvent(analytics, "listing_history", new Bundle());
   }

   public static final void logListingBookmark(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      logFirebaseEvent(analytics, "listing_bookmark", new Bundle());
   }

   public static final void logListingHistorySelect(FirebaseAnalytics analytics, String storyName, int index) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("item_name", storyName);
      bundle.putInt("item_index", index);
      // History and bookmark selections build the same item_name and item_index bundle as the
      // story listing selects.
      logFirebaseEvent(analytics, "listing_history_select", bundle);
   }

   public static final void logListingBookmarkSelect(FirebaseAnalytics analytics, String storyName, int index) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("item_name", storyName);
      bundle.putInt("item_index", index);
      logFirebaseEvent(analytics, "listing_bookmark_select", bundle);
   }

   public static final void logStoryDetailDescriptionMore(FirebaseAnalytics analytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      // Uses the "story_name" key rather than the "item_name" key of the select helpers, so the
      // story lands under a different parameter.
      bundle.putString("story_name", storyName);
      logFirebaseEvent(analytics, "story_detail_descriptionMore", bundle);
   }

   public static final void logStoryEpGridSelect(FirebaseAnalytics analytics, String episodeName) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Bundle bundle = new Bundle();
      // Only the episode name is sent; the owning story is not part of this event.
      bundle.putString("episode_name", episodeName);
      logFirebaseEvent(analytics, "story_epGrid_select", bundle);
   }

   public static final void logRegisterPopupFacebook(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      // Each register popup choice (facebook, phone, login, later) sends its own event with an
      // empty bundle.
      logFirebaseEvent(analytics, "register_popup_facebook", new Bundle());
   }

   public static final void logRegisterPopupPhone(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      logFirebaseEvent(analytics, "register_popup_phone", new Bundle());
   }

   public static final void logRegisterPopupLogin(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      logFirebaseEvent(analytics, "register_popup_login", new Bundle());
   }

   public static final void logRegisterPopupLater(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      logFirebaseEvent(analytics, "register_popup_later", new Bundle());
   }

   public static final void logReadingReplayOverlay(FirebaseAnalytics analytics, String storyName, String episodeSequence, String rowNumber) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeSequence, "episodeSequence");
      Intrinsics.checkParameterIsNotNull(rowNumber, "rowNumber");
      Bundle bundle = new Bundle();
      bundle.putString("story_name", storyName);
      bundle.putString("episode_sequence", episodeSequence);
      // The row number travels as a string under "row_num", not as an int the way item_index does.
      bundle.putString("row_num", rowNumber);
      logFirebaseEvent(analytics, "reading_replayOverlay", bundle);
   }

   public static final void logReadingClick(FirebaseAnalytics analytics, String storyName, String episodeName, String rowId) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Intrinsics.checkParameterIsNotNull(rowId, "rowId");
      Bundle bundle = new Bundle();
      bundle.putString("story_name", storyName);
      bundle.putString("episode_name", episodeName);
      // rowId fills the same "row_num" key that logReadingReplayOverlay fills from its rowNumber
      // argument.
      bundle.putString("row_num", rowId);
      logFirebaseEvent(analytics, "reading_click", bundle);
   }

   public static final void logHighlightSelect(FirebaseAnalytics analytics, String storyName, int index) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("item_name", storyName);
      bundle.putInt("item_index", index);
      logFirebaseEvent(analytics, "highlight_select", bundle);
   }

   public static final void logCustomEventHighlightCover(FirebaseAnalytics analytics, String storyName, int index) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("item_name", storyName);
      bundle.putInt("item_index", index);
      // Builds the same bundle as logHighlightSelect; only the event name differs.
      logFirebaseEvent(analytics, "custom_event_highlight_cover", bundle);
   }

   public static final void logStoryCommentCountClick(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      // The same event name is reused by logCommentCountClickRow, which adds a row number.
      logFirebaseEvent(analytics, "story_commentCount_click", new Bundle());
   }

   public static final void logCommentCountClickRow(FirebaseAnalytics analytics, String sceneId) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(sceneId, "sceneId");
      Bundle bundle = new Bundle();
      bundle.putString("row_num", sceneId);
      // Sends the event name used by logStoryCommentCountClick and adds the scene ID under
      // "row_num", so both calls feed one event that differs only in whether row_num is present.
      logFirebaseEvent(analytics, "story_commentCount_click", bundle);
   }

   public static final void logReadingDownloadQuit(FirebaseAnalytics analytics, String sceneId) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(sceneId, "sceneId");
      Bundle bundle = new Bundle();
      bundle.putString("row_num", sceneId);
      // The scene ID again goes under "row_num", matching logCommentCountClickRow.
      logFirebaseEvent(analytics, "reading_download_quit", bundle);
   }

   public static final void logSettingPrivacy(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      // Each settings link sends a bodiless event whose name identifies the page opened.
      logFirebaseEvent(analytics, "setting_privacy", new Bundle());
   }

   public static final void logSettingTnc(FirebaseAnalytics analytics) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      logFirebaseEvent(analytics, "setting_tnc", new Bundle());
   }

   public static final void logAdditionalButton(FirebaseAnalytics analytics, String storyName, int index, String label, String url) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(label, "label");
      Intrinsics.checkParameterIsNotNull(url, "url");
      Bundle bundle = new Bundle();
      bundle.putString("story_name", storyName);
      // Combines key sets: story_name like the story helpers, item_index like the select helpers,
      // plus the button label and target URL.
      bundle.putInt("item_index", index);
      bundle.putString("label", label);
      bundle.putString("url", url);
      logFirebaseEvent(analytics, "additional_button", bundle);
   }

   public static final void logCloseScreen(FirebaseAnalytics analytics, String currentScreen) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(currentScreen, "currentScreen");
      Bundle bundle = new Bundle();
      bundle.putString("current_screen", currentScreen);
      // One "close" event serves every screen, and the "current_screen" parameter tells them
      // apart.
      logFirebaseEvent(analytics, "close", bundle);
   }

   public static final void logPostSubcomment(FirebaseAnalytics analytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("story_name", storyName);
      logFirebaseEvent(analytics, "post_subcomment", bundle);
   }

   public static final void logResendSubcomment(FirebaseAnalytics analytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("story_name", storyName);
      // Resend uses the same story_name bundle as logPostSubcomment, so the two are separated only
      // by event name.
      logFirebaseEvent(analytics, "resend_subcomment", bundle);
   }

   public static final void logSubcommentLoadMore(FirebaseAnalytics analytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle bundle = new Bundle();
      bundle.putString("story_name", storyName);
      logFirebaseEvent(analytics, "Subcomment - press load more", bundle);
   }

   public static final void logStoryReadingDuration(FirebaseAnalytics analytics, String storyName, String episodeName, double duration) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Bundle bundle = new Bundle();
      bundle.putString("story_name", storyName);
      bundle.putString("episode_name", episodeName);
      // The duration goes into the bundle as a double alongside the story and episode names.
      bundle.putDouble("item_index", duration);
      logFirebaseEvent(analytics, "story_reading_duration", bundle);
   }

   public static final void logStoryUrlClick(FirebaseAnalytics analytics, String storyName, String episodeName, String url) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Intrinsics.checkParameterIsNotNull(url, "url");
      Bundle bundle = new Bundle();
      bundle.putString("story_name", storyName);
      bundle.putString("episode_name", episodeName);
      // The link goes under the same "url" key used by the deeplink and browser events.
      bundle.putString("url", url);
      logFirebaseEvent(analytics, "story_url_click", bundle);
   }

   public static final void logFirebaseEvent(FirebaseAnalytics analytics, String event, Bundle bundle) {
      Intrinsics.checkParameterIsNotNull(analytics, "$receiver");
      Intrinsics.checkParameterIsNotNull(event, "event");
      Intrinsics.checkParameterIsNotNull(bundle, "bundle");
      // Writes "key = " plus the event name and ", bundle = " plus the bundle's toString text
      // through a logger tagged "FirebaseAnalytic".
      Logger.Companion.create("FirebaseAnalytic").info("key = " + event + ", bundle = " + bundle);
      // Because the local line is written first, it is already recorded before logEvent runs, even
      // if that call then throws.
      analytics.logEvent(event, bundle);
   }
}
