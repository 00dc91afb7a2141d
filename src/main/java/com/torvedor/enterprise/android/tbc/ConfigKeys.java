/*
 * Gives each screen its integer key through static getters that each forward to one method of the
 * ScreenIds singleton and return that method's fixed number. No state is kept here, so every call
 * returns the same value and works as soon as ScreenIds is loaded. Several getter names differ
 * from the ScreenIds method they call, so the key returned is the one named in the body, not the
 * one the getter's name suggests.
 */
package com.torvedor.enterprise.android.tbc;

/**
 * The key of each screen's name in AppConfig's screen-name table, by the name its screen asks for
 * it. Every key is an id of ScreenIds.instance.
 */
public final class ConfigKeys {

    /**
     * Only static getters are offered, so no instance is ever created.
     */
    private ConfigKeys() {
    }

    /**
     * Returns 60, the value of mainActivityId.
     */
    public static int getConfigKey() {
        return ScreenIds.instance.mainActivityId();
    }

    public static int getBookmarkListKey() {
        return ScreenIds.instance.bookmarkListId();
    }

    /**
     * Returns 25, the browser fragment's id, while getBrowserActivityKey below returns 24, so the
     * two browser keys stay apart.
     */
    public static int getBrowserKey() {
        return ScreenIds.instance.browserFragmentId();
    }

    public static int getBrowserActivityKey() {
        return ScreenIds.instance.browserId();
    }

    /**
     * Returns 57 from storyPagingDownloadingId, not 58, which getStoryPagingScreenKey returns.
     */
    public static int getChatLoadingScreenKey() {
        return ScreenIds.instance.storyPagingDownloadingId();
    }

    /**
     * Returns 50, the story reader's id.
     */
    public static int getOverlayScreenKey() {
        return ScreenIds.instance.storyReaderId();
    }

    public static int getSceneIntroLoadingKey() {
        return ScreenIds.instance.sceneIntroductionDownloadingId();
    }

    public static int getSceneIntroRetryKey() {
        return ScreenIds.instance.sceneIntroductionRetryDialogId();
    }

    public static int getSceneMediaDownloadRetryKey() {
        return ScreenIds.instance.storyContentRetryDownloadId();
    }

    /**
     * Returns 52 from sceneIntroductionReaderId, one below the intro loading key (53) and two
     * below the intro retry key (54).
     */
    public static int getUmengIntroScreenName() {
        return ScreenIds.instance.sceneIntroductionReaderId();
    }

    public static int getStoryPagingScreenKey() {
        return ScreenIds.instance.storyPagingId();
    }

    public static int getCommentScreenKey() {
        return ScreenIds.instance.storyCommentId();
    }

    public static int getSubCommentScreen() {
        return ScreenIds.instance.storySubcommentId();
    }

    public static int getLoadingDialogKey() {
        return ScreenIds.instance.loadingDialogId();
    }

    public static int getStoryEpisodeScreenNameKey() {
        return ScreenIds.instance.storyEpisodeActivityId();
    }

    public static int getAdditionalInfoTitleKey() {
        return ScreenIds.instance.additionalInfoDialogId();
    }

    public static int getEpisodeListKey() {
        return ScreenIds.instance.episodeBaseFragmentId();
    }

    public static int getEpisodeGridScreenNameKey() {
        return ScreenIds.instance.storyAllEpisodeId();
    }

    public static int getStoryLandingKey() {
        return ScreenIds.instance.storyLandingId();
    }

    public static int getFullDescriptionTitleKey() {
        return ScreenIds.instance.storyMoreDescriptionId();
    }

    public static int getLoginScreenNameKey() {
        return ScreenIds.instance.loginActivityId();
    }

    /**
     * Returns 34, the forget-password phone input id, which differs from getCountryCodeKey's 37.
     */
    public static int getDefaultCountryCodeKey() {
        return ScreenIds.instance.forgetPasswordPhoneInputId();
    }

    public static int getForgetPasswordVerificationKey() {
        return ScreenIds.instance.forgetPasswordPhoneVerifyId();
    }

    /**
     * Returns 37, the login phone screen's id.
     */
    public static int getCountryCodeKey() {
        return ScreenIds.instance.loginPhoneId();
    }

    public static int getPhoneRegistrationKey() {
        return ScreenIds.instance.phoneRegistrationId();
    }

    public static int getPhoneVerificationKey() {
        return ScreenIds.instance.registerPhoneVerifyId();
    }

    public static int getAmateurStoryKey() {
        return ScreenIds.instance.storyListAmateurId();
    }

    public static int getCompletedKey() {
        return ScreenIds.instance.storyListCompletedId();
    }

    /**
     * Returns 42 from highlightCarouselId; getLandingScreenName returns 44 from
     * storyCoverCarouselId, so the two landing keys differ.
     */
    public static int getMainLandingScreenKey() {
        return ScreenIds.instance.highlightCarouselId();
    }

    public static int getBackOnKey() {
        return ScreenIds.instance.storyListBackOnId();
    }

    public static int getLandingScreenName() {
        return ScreenIds.instance.storyCoverCarouselId();
    }

    public static int getStoryCoverScreenKey() {
        return ScreenIds.instance.storyCoverGridMainId();
    }

    public static int getReleasedKey() {
        return ScreenIds.instance.storyListReleaseId();
    }

    /**
     * Returns 2 from bookmarkItemMenuId.
     */
    public static int getTB_QUESTIONS() {
        return ScreenIds.instance.bookmarkItemMenuId();
    }

    public static int getSettingTitleKey() {
        return ScreenIds.instance.readingToolbarSettingId();
    }

    public static int getOthersTitleKey() {
        return ScreenIds.instance.readingToolbarOtherEpisodeId();
    }

    public static int getShareScreenNameKey() {
        return ScreenIds.instance.shareAppListId();
    }

    public static int getNotificationDialogKey() {
        return ScreenIds.instance.permissionNotificationId();
    }

    public static int getStorageDialogKey() {
        return ScreenIds.instance.permissionReadWriteId();
    }

    public static int getSettingDialogKey() {
        return ScreenIds.instance.permissionWriteSettingDialogId();
    }

    /**
     * Returns 20, the search result id; the search landing (19) and category result (18) keys sit
     * just below it.
     */
    public static int getActivityNameSearch() {
        return ScreenIds.instance.searchResultId();
    }

    public static int getSearchLandingKey() {
        return ScreenIds.instance.searchLandingId();
    }

    public static int getSearchCategoryResultKey() {
        return ScreenIds.instance.searchCategoryResultId();
    }

    /**
     * Returns 17 for the profile setting activity, while getFragmentScreenNameKey returns 11 for
     * its fragment.
     */
    public static int getActivityScreenNameKey() {
        return ScreenIds.instance.profileSettingActivityId();
    }

    public static int getFragmentScreenNameKey() {
        return ScreenIds.instance.profileSettingFragmentId();
    }

    public static int getSettingNotificationScreenKey() {
        return ScreenIds.instance.settingNotificationId();
    }

    public static int getPasswordUpdateTitleKey() {
        return ScreenIds.instance.profileUpdatePasswordId();
    }

    public static int getUpdateUserNameKey() {
        return ScreenIds.instance.profileUsernameEditId();
    }

    public static int getAppUpdateScreenKey() {
        return ScreenIds.instance.appUpdateId();
    }

    /**
     * Returns 21 from pickerDialogId.
     */
    public static int getFirstPlan() {
        return ScreenIds.instance.pickerDialogId();
    }

    /**
     * Returns 8, the onboarding question id, while getSplashLoadingKey returns 6.
     */
    public static int getSplashQnaKey() {
        return ScreenIds.instance.onboardingQuestionId();
    }

    public static int getSplashLoadingKey() {
        return ScreenIds.instance.splashDefaultLoadingId();
    }

    /**
     * Returns 10, the profile detail id.
     */
    public static int getProfileDetailsKey() {
        return ScreenIds.instance.profileDetailId();
    }
}
