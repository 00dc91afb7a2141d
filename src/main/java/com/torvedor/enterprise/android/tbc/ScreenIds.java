/*
 * Hands out one fixed integer per screen through final methods on a single instance that is built
 * eagerly. Each method returns a literal, and the literals run from 1 through 68 with no gap or
 * repeat, so a value never changes between calls and no two screens share one. ConfigKeys reads
 * every key through these methods, so changing a number here changes what the matching ConfigKeys
 * getter returns.
 */
package com.torvedor.enterprise.android.tbc;

/**
 * The ids of the app's screens: the keys of AppConfig's screen-name table. Each id is distinct, so
 * no pair of that table replaces another.
 */
public final class ScreenIds {

    /**
     * Created when the class is initialised; with the constructor private, this is the only
     * instance.
     */
    public static final ScreenIds instance = new ScreenIds();

    private ScreenIds() {
    }

    /**
     * The lowest id is 1, so 0 is never a screen id.
     */
    public final int storyWarningId() {
        return 1;
    }

    public final int bookmarkItemMenuId() {
        return 2;
    }

    public final int readingToolbarOtherEpisodeId() {
        return 3;
    }

    public final int readingToolbarSettingId() {
        return 4;
    }

    public final int shareAppListId() {
        return 5;
    }

    public final int splashDefaultLoadingId() {
        return 6;
    }

    public final int onboardingStorySuggestionId() {
        return 7;
    }

    public final int onboardingQuestionId() {
        return 8;
    }

    public final int profileUpdatePasswordId() {
        return 9;
    }

    public final int profileDetailId() {
        return 10;
    }

    public final int profileSettingFragmentId() {
        return 11;
    }

    public final int settingAboutId() {
        return 12;
    }

    public final int settingClearCacheAllId() {
        return 13;
    }

    public final int settingClearCacheId() {
        return 14;
    }

    public final int settingNotificationId() {
        return 15;
    }

    public final int profileUsernameEditId() {
        return 16;
    }

    public final int profileSettingActivityId() {
        return 17;
    }

    public final int searchCategoryResultId() {
        return 18;
    }

    public final int searchLandingId() {
        return 19;
    }

    public final int searchResultId() {
        return 20;
    }

    public final int pickerDialogId() {
        return 21;
    }

    public final int bookmarkListId() {
        return 22;
    }

    public final int readHistoryListId() {
        return 23;
    }

    /**
     * The browser activity takes 24 and its fragment 25, so each gets its own key.
     */
    public final int browserId() {
        return 24;
    }

    public final int browserFragmentId() {
        return 25;
    }

    public final int storyCommentId() {
        return 26;
    }

    public final int storyEpisodeActivityId() {
        return 27;
    }

    public final int additionalInfoDialogId() {
        return 28;
    }

    public final int episodeBaseFragmentId() {
        return 29;
    }

    public final int storyAllEpisodeId() {
        return 30;
    }

    public final int storyLandingId() {
        return 31;
    }

    public final int storyMoreDescriptionId() {
        return 32;
    }

    public final int loginActivityId() {
        return 33;
    }

    public final int forgetPasswordPhoneInputId() {
        return 34;
    }

    public final int forgetPasswordPhoneVerifyId() {
        return 35;
    }

    /**
     * Numbered 36 between forgetPasswordPhoneVerifyId (35) and loginPhoneId (37); reusing any of
     * these numbers for another screen would merge two keys.
     */
    public final int phoneCountryCodeListId() {
        return 36;
    }

    public final int loginPhoneId() {
        return 37;
    }

    public final int phoneRegistrationId() {
        return 38;
    }

    public final int registerPhoneVerifyId() {
        return 39;
    }

    public final int loginPassivePopupId() {
        return 40;
    }

    public final int storyListBackOnId() {
        return 41;
    }

    public final int highlightCarouselId() {
        return 42;
    }

    public final int searchStoryId() {
        return 43;
    }

    public final int storyCoverCarouselId() {
        return 44;
    }

    public final int storyCoverGridMainId() {
        return 45;
    }

    public final int storyListReleaseId() {
        return 46;
    }

    public final int permissionNotificationId() {
        return 47;
    }

    public final int permissionReadWriteId() {
        return 48;
    }

    public final int permissionWriteSettingDialogId() {
        return 49;
    }

    /**
     * The story reader's 50 is what ConfigKeys.getOverlayScreenKey returns.
     */
    public final int storyReaderId() {
        return 50;
    }

    public final int sceneDownloadingId() {
        return 51;
    }

    public final int sceneIntroductionReaderId() {
        return 52;
    }

    public final int sceneIntroductionDownloadingId() {
        return 53;
    }

    public final int sceneIntroductionRetryDialogId() {
        return 54;
    }

    public final int storyContentRetryDownloadId() {
        return 55;
    }

    public final int storyPagingReaderId() {
        return 56;
    }

    public final int storyPagingDownloadingId() {
        return 57;
    }

    /**
     * The story paging screen (58), its downloading screen (57) and its reader (56) each have
     * their own number.
     */
    public final int storyPagingId() {
        return 58;
    }

    public final int loadingDialogId() {
        return 59;
    }

    /**
     * The main activity's 60 is what ConfigKeys.getConfigKey returns.
     */
    public final int mainActivityId() {
        return 60;
    }

    public final int splashScreenActivityId() {
        return 61;
    }

    public final int bookmarkListTabId() {
        return 62;
    }

    public final int appUpdateId() {
        return 63;
    }

    public final int storyListCompletedId() {
        return 64;
    }

    public final int storySubcommentId() {
        return 65;
    }

    public final int deepLinkActivityId() {
        return 66;
    }

    public final int deepLinkRouteActivityId() {
        return 67;
    }

    /**
     * 68 is the highest id, so a new screen takes 69 to keep every id distinct.
     */
    public final int storyListAmateurId() {
        return 68;
    }

}
