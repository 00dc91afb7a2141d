/*
 * Sends named Firebase Analytics events, each with a small parameter Bundle, for the app's login,
 * sign-up, search, sharing, reading, bookmark and comment actions. Each public log method rejects
 * null object arguments through Intrinsics, which throws. It then fills a fresh Bundle with fixed
 * keys and passes the event name and Bundle to AnalyticsEventsKt.logFirebaseEvent. The static
 * $default helpers swap an empty string in for the last String argument when the mask flag is set,
 * then call the matching instance method. One instance is built in the static initializer and
 * published through the instance field.
 */
package com.torvedor.enterprise.android.tbc.utils.ui.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class AnalyticsLogger {

   /**
    * The private constructor sets this during class initialization, so it holds the single
    * instance once the class has loaded.
    */
   public static AnalyticsLogger instance;

   /**
    * Only PHONE and FACEBOOK add "sign_up_method", with the enum's string ("phone" or "facebook").
    * AUTO_LOGIN and NONE match no case, so the "login" event is sent with an empty Bundle.
    */
   public final void logLogin(FirebaseAnalytics firebaseAnalytics, AnalyticsLogger.LoginType loginType) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(loginType, "loginType");
      Bundle params = new Bundle();
      switch (loginType) {
         case PHONE:
            params.putString("sign_up_method", loginType.getValue());
            break;
         case FACEBOOK:
            params.putString("sign_up_method", loginType.getValue());
      }

      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "login", params);
   }

   /**
    * Sends a "search" event whose only parameter, "search_term", holds the raw value.
    */
   public final void logSearch(FirebaseAnalytics firebaseAnalytics, String value) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(value, "value");
      Bundle params = new Bundle();
      params.putString("search_term", value);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "search", params);
   }

   /**
    * Puts shareType's string under "content_type", then stores content under a key chosen by the
    * type. For example, PROMOTION with content "x" gives content_type="promotion" and url="x".
    */
   public final void logShare(FirebaseAnalytics firebaseAnalytics, String content, AnalyticsLogger.ShareType shareType) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(content, "content");
      Intrinsics.checkParameterIsNotNull(shareType, "shareType");
      Bundle params = new Bundle();
      params.putString("content_type", shareType.getValue());
      String param;
      // Each of the five current ShareType constants has its own case, so the key set here comes
      // from one of those cases.
      switch (shareType) {
         case CTA:
            param = "reading_cta_action";
            break;
         case ADDITIONAL_INFO:
            param = "label";
            break;
         case PROMOTION:
            param = "url";
            break;
         case PUSH:
            param = "push_content";
            break;
         case STORY:
            param = "story_name";
            break;
         default:
            content = "";
            param = "";
      }

      // The key is whatever the switch chose, so the same content string lands under a different
      // key for each share type.
      params.putString(param, content);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "share", params);
   }

   /**
    * Uses the same method mapping as logLogin but sends "sign_up". AUTO_LOGIN and NONE again
    * produce an empty Bundle.
    */
   public final void logSignUp(FirebaseAnalytics firebaseAnalytics, AnalyticsLogger.LoginType loginType) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(loginType, "loginType");
      Bundle params = new Bundle();
      switch (loginType) {
         case PHONE:
            params.putString("sign_up_method", loginType.getValue());
            break;
         case FACEBOOK:
            params.putString("sign_up_method", loginType.getValue());
      }

      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "sign_up", params);
   }

   /**
    * Tutorial events carry no parameters, only the event name with an empty Bundle.
    */
   public final void logTutorialBegin(FirebaseAnalytics firebaseAnalytics) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "tutorial_begin", new Bundle());
   }

   public final void logTutorialComplete(FirebaseAnalytics firebaseAnalytics) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "tutorial_complete", new Bundle());
   }

   /**
    * Sends "view_story" with the story name as its only parameter.
    */
   public final void logViewStory(FirebaseAnalytics firebaseAnalytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "view_story", params);
   }

   /**
    * Sends "view_episode" with both names, so the episode can be grouped by story.
    */
   public final void logViewEpisode(FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      params.putString("episode_name", episodeName);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "view_episode", params);
   }

   /**
    * The promotion title goes under the generic key "title".
    */
   public final void logViewPromotion(FirebaseAnalytics firebaseAnalytics, String promotionTitle) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(promotionTitle, "promotionTitle");
      Bundle params = new Bundle();
      params.putString("title", promotionTitle);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "view_promotion", params);
   }

   // The row id falls back to an empty string when bit 8 of the mask is set.
   public static void logReadingStart$default(AnalyticsLogger logger, FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName, String rowId, int defaultMask, Object marker) {
      String rowIdValue = rowId;
      // The value 8 is 1 << 3, the flag for the fourth declared parameter of logReadingStart.
      // Counting firebaseAnalytics as 0, that parameter is rowId, following Kotlin's
      // default-argument mask. The marker argument is not read.
      if ((defaultMask & 8) != 0) {
          rowIdValue = "";
      }

      logger.logReadingStart(firebaseAnalytics, storyName, episodeName, rowIdValue);
   }

   /**
    * Sends "reading_start" with story_name, episode_name and row_id. The pause, resume, leave and
    * complete events build the same three-key Bundle and differ only in event name.
    */
   public final void logReadingStart(FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName, String rowId) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Intrinsics.checkParameterIsNotNull(rowId, "rowId");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      params.putString("episode_name", episodeName);
      params.putString("row_id", rowId);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "reading_start", params);
   }

   public static void logReadingPause$default(AnalyticsLogger logger, FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName, String rowId, int defaultMask, Object marker) {
      String rowIdValue = rowId;
      // As in the start helper, mask value 8 flags rowId, which is then replaced by an empty
      // string.
      if ((defaultMask & 8) != 0) {
         rowIdValue = "";
      }

      logger.logReadingPause(firebaseAnalytics, storyName, episodeName, rowIdValue);
   }

   /**
    * Sends "reading_pause" with the same three keys as reading_start.
    */
   public final void logReadingPause(FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName, String rowId) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Intrinsics.checkParameterIsNotNull(rowId, "rowId");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      params.putString("episode_name", episodeName);
      params.putString("row_id", rowId);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "reading_pause", params);
   }

   public static void logReadingResume$default(AnalyticsLogger logger, FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName, String rowId, int defaultMask, Object marker) {
      String rowIdValue = rowId;
      // Mask value 8 again selects rowId for the empty-string default.
      if ((defaultMask & 8) != 0) {
         rowIdValue = "";
      }

      logger.logReadingResume(firebaseAnalytics, storyName, episodeName, rowIdValue);
   }

   /**
    * Sends "reading_resume" with the same three-key Bundle.
    */
   public final void logReadingResume(FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName, String rowId) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Intrinsics.checkParameterIsNotNull(rowId, "rowId");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      params.putString("episode_name", episodeName);
      params.putString("row_id", rowId);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "reading_resume", params);
   }

   public static void logReadingLeave$default(AnalyticsLogger logger, FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName, String rowId, int defaultMask, Object marker) {
      String rowIdValue = rowId;
      // Mask value 8 selects rowId for the empty-string default.
      if ((defaultMask & 8) != 0) {
         rowIdValue = "";
      }

      logger.logReadingLeave(firebaseAnalytics, storyName, episodeName, rowIdValue);
   }

   /**
    * Sends "reading_leave" with the same three-key Bundle.
    */
   public final void logReadingLeave(FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName, String rowId) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Intrinsics.checkParameterIsNotNull(rowId, "rowId");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      params.putString("episode_name", episodeName);
      params.putString("row_id", rowId);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "reading_leave", params);
   }


   /**
    * Callers pass rowId directly, and it must be non-null. The Bundle shape matches the other
    * reading events.
    */
   public final void logReadingComplete(FirebaseAnalytics firebaseAnalytics, String storyName, String episodeName, String rowId) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(episodeName, "episodeName");
      Intrinsics.checkParameterIsNotNull(rowId, "rowId");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      params.putString("episode_name", episodeName);
      params.putString("row_id", rowId);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "reading_complete", params);
   }

   // The url falls back to an empty string when bit 8 of the mask is set.
   public static void logReadingCtaAction$default(AnalyticsLogger logger, FirebaseAnalytics firebaseAnalytics, String storyName, String actionKey, String url, int defaultMask, Object marker) {
      String urlValue = url;
      // Here the fourth declared parameter is url, so mask value 8 blanks the url instead of a row
      // id.
      if ((defaultMask & 8) != 0) {
         urlValue = "";
      }

      logger.logReadingCtaAction(firebaseAnalytics, storyName, actionKey, urlValue);
   }

   /**
    * Sends "reading_cta_action" with story_name, action_key and url. ShareType.CTA uses this same
    * string as its share parameter key.
    */
   public final void logReadingCtaAction(FirebaseAnalytics firebaseAnalytics, String storyName, String actionKey, String url) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(actionKey, "actionKey");
      Intrinsics.checkParameterIsNotNull(url, "url");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      params.putString("action_key", actionKey);
      params.putString("url", url);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "reading_cta_action", params);
   }

   public static void logReadingAutoplay$default(AnalyticsLogger logger, FirebaseAnalytics firebaseAnalytics, String storyName, boolean isAutoplayOn, String rowId, int defaultMask, Object marker) {
      String rowIdValue = rowId;
      // The parameter order is firebaseAnalytics, storyName, isAutoplayOn, rowId, so 1 << 3 = 8
      // still refers to rowId.
      if ((defaultMask & 8) != 0) {
         rowIdValue = "";
      }

      logger.logReadingAutoplay(firebaseAnalytics, storyName, isAutoplayOn, rowIdValue);
   }

   /**
    * The boolean picks the event name instead of becoming a parameter: true sends
    * "reading_autoplay_on" and false sends "reading_autoplay_off". Both carry only story_name and
    * row_id.
    */
   public final void logReadingAutoplay(FirebaseAnalytics firebaseAnalytics, String storyName, boolean isAutoplayOn, String rowId) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Intrinsics.checkParameterIsNotNull(rowId, "rowId");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      params.putString("row_id", rowId);
      if (isAutoplayOn) {
         AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "reading_autoplay_on", params);
      } else {
         AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "reading_autoplay_off", params);
      }

   }

   /**
    * Bookmark, remove-bookmark, comment, back-on, clear-cache and landing-screen events each carry
    * just story_name under their own event name.
    */
   public final void logBookmark(FirebaseAnalytics firebaseAnalytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "bookmark", params);
   }

   public final void logRemoveBookmark(FirebaseAnalytics firebaseAnalytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "remove_bookmark", params);
   }

   public final void logPostComment(FirebaseAnalytics firebaseAnalytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "post_comment", params);
   }

   public final void logResendComment(FirebaseAnalytics firebaseAnalytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "resend_comment", params);
   }

   public final void logBackOn(FirebaseAnalytics firebaseAnalytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "back_on", params);
   }

   public final void logClearCache(FirebaseAnalytics firebaseAnalytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "clear_cache", params);
   }

   public final void logCustomEventStoryLandingScreen(FirebaseAnalytics firebaseAnalytics, String storyName) {
      Intrinsics.checkParameterIsNotNull(firebaseAnalytics, "firebaseAnalytics");
      Intrinsics.checkParameterIsNotNull(storyName, "storyName");
      Bundle params = new Bundle();
      params.putString("story_name", storyName);
      AnalyticsEventsKt.logFirebaseEvent(firebaseAnalytics, "custom_event_story_landing_screen", params);
   }

   /**
    * Private, so the only construction is the one in the static initializer, which fills instance.
    */
   private AnalyticsLogger() {
      instance = this;
   }

   /**
    * Each constant's string is sent as "content_type" in share events.
    */
   public static enum ShareType {
      STORY("story"),
      PROMOTION("promotion"),
      PUSH("push"),
      ADDITIONAL_INFO("additional_info"),
      CTA("cta");

      private final String value;

       ShareType(String value) {
         Intrinsics.checkParameterIsNotNull(value, "value");
         this.value = value;
      }

      public final String getValue() {
         return this.value;
      }
   }

   /**
    * The string is sent as "sign_up_method" only for PHONE and FACEBOOK. AUTO_LOGIN's string
    * "token" and NONE's "none" are not used by the log methods.
    */
   public static enum LoginType {
    PHONE("phone"),
    FACEBOOK("facebook"),
    AUTO_LOGIN("token"),
    NONE("none");

    private final String value;

    LoginType(String value) {
      Intrinsics.checkParameterIsNotNull(value, "value");
      this.value = value;
    }

    public final String getValue() {
      return this.value;
    }
   }

   static {
      // Constructing the object here stores it in instance, since the constructor assigns itself.
      new AnalyticsLogger();
   }
}
