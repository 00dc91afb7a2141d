/*
 * Holds the string keys that screens use to store and read values in Android Bundles, and builds
 * ready-filled Bundles for particular screens. The key values sit in private static fields of
 * BundleKeys and are handed out by static getters. The nested BundleFactory, reached through the
 * one shared bundleFactory instance, repeats each getter by delegating to BundleKeys. The
 * factory's build methods do not use those prefixed keys: each writes its values under literal key
 * strings, so a screen reading such a Bundle must use exactly the same literals. Every build call
 * returns a new Bundle, so calls share no state.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.os.Bundle;

import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingQNAModel;
import com.torvedor.enterprise.android.tbc.splashscreen.model.OnboardingType;
import com.torvedor.enterprise.android.tbc.splashscreen.model.QNAAnswer;
import com.torvedor.enterprise.android.tbc.splashscreen.update.ConfigUpdater;

/**
 * All the BundleKeys will be in here
 */
public final class BundleKeys {
    /**
     * Each key is a distinct string under one common prefix, so values put under different keys
     * never overwrite each other in the same Bundle. A new key needs a string that no other field
     * already uses.
     */
    private static String landingInfoKey = "com.tbc.bundle.key.landingInfo";
    private static String storyKey = "com.tbc.bundle.key.story";
    private static final String storyUuidKey = "com.tbc.bundle.key.storyUuid";
    private static final String storyNameKey = "com.tbc.bundle.key.storyName";
    private static final String storyListKey = "com.tbc.bundle.key.storyList";

    /**
     * Getters return whatever these fields hold at the time of the call. Two fields holding the
     * same string would make two screens' values collide in a shared Bundle.
     */
    private static String rowIdKey = "com.tbc.bundle.key.row.id";
    private static String sceneIdKey = "com.tbc.bundle.key.scene.id";
    private static String episodeIndexKey = "com.tbc.bundle.key.episode.index";
    private static String episodeMediaListKey = "com.tbc.bundle.key.episodeMediaList";
    private static String episodeScenesContentListKey = "com.tbc.bundle.key.episodeScenesContentList";
    private static String episodeMediaFilePathHashMapKey = "com.tbc.bundle.key.episodeMediaFilePathHashMap";
    private static final String episodeScenesContentKey = "com.tbc.bundle.key.episodeScenesContent";
    private static String episodeKey = "com.tbc.bundle.key.episode";
    private static String warningMessageListKey = "com.tbc.bundle.key.warningMessageList";

    private static final String conversationResultKey = "com.tbc.bundle.key.conversationResult";
    private static final String conversationResultListKey = "com.tbc.bundle.key.conversationResultList";
    private static final String pathKey = "com.tbc.bundle.key.path";

    private static String introObjectKey = "com.tbc.bundle.key.intro.object";
    private static String introContinueKey = "com.tbc.bundle.key.intro.continue";
    private static String conversationsKey = "com.tbc.bundle.key.conversations";
    private static String clickToContinueKey = "com.tbc.bundle.key.clicktocontinue";
    private static String storyEndingKey = "com.tbc.bundle.key.story.ending";
    private static String overlayActionKey = "com.tbc.bundle.key.overlay.action";
    private static String overlayCloseBtnKey = "com.tbc.bundle.key.overlay.close_btn";
    private static String overlayThumbImageBoundKey = "com.tbc.bundle.key.overlay.thumbimagebound";

    private static String indicatorContainerHeightKey = "com.tbc.bundle.key.indicatorContainerHeight";
    private static String highlightPageNumberKey = "com.tbc.bundle.key.highlightPageNumber";
    private static String profileInfoKey = "com.tbc.bundle.key.profileInfo";

    private static final String oldPasswordKey = "com.tbc.bundle.key.oldPasswordKey";

    private static String pickerTitleKey = "com.tbc.bundle.key.pickerTitleKey";
    private static String pickerListKey = "com.tbc.bundle.key.pickerListKey";
    private static String pickerListInitSelectionPositionKey = "com.tbc.bundle.key.pickerListInitSelectionPositionKey";

    private static String storyCategoryItemKey = "com.tbc.bundle.key.storyCategoryItemKey";

    private static final String storyGridViewEntryPointKey = "com.tbc.bundle.key.storyGridViewEntryPointKey";

    private static String deepLinkInfoKey = "com.tbc.bundle.key.deepLinkInfoKey";
    private static String searchKeywordKey = "com.tbc.bundle.key.searchKeywordKey";
    private static String episodeCoverBitmapKey = "com.tbc.bundle.key.story.episode.cover.bitmapKey";
    private static String shareTrackerItemKey = "com.tbc.bundle.key.share.tracker.item";

    private static String storyOrderingKey = "com.tbc.bundle.key.story.ordering";

    private static String subcommentKey = "com.tbc.bundle.key.comment.subcomment";
    private static String subcommentApiDataKey = "com.tbc.bundle.key.comment.subcomment.apidata";
    private static String subcommentActionKey = "com.tbc.bundle.key.comment.subcomment.action";

    /*
    * KeyGetters
    * */
    public static final String getLandingInfoKey() {
        // The writer and the reader of a value must both fetch the key from the same getter here,
        // or from its BundleFactory twin, which returns this same string. A mistyped literal used
        // in place of the getter silently reads nothing.
        return landingInfoKey;
    }

    public static final String getStoryKey() {
        return storyKey;
    }

    public static final String getRowIdKey() {
        return rowIdKey;
    }

    public static final String getSceneIdKey() {
        return sceneIdKey;
    }

    public static final String getEpisodeIndexKey() {
        return episodeIndexKey;
    }

    /**
     * The key does not fix the value's type. The reader must call the Bundle getter that matches
     * the put call, because a type mismatch returns the default value instead of the stored one.
     */
    public static final String getEpisodeMediaListKey() {
        return episodeMediaListKey;
    }

    public static final String getEpisodeScenesContentListKey() {
        return episodeScenesContentListKey;
    }

    /**
     * Like every key here, this only names a slot. The map's content type is decided by whichever
     * code puts it.
     */
    public static final String getEpisodeMediaFilePathHashMapKey() {
        return episodeMediaFilePathHashMapKey;
    }

    /**
     * The episode key and the episode index key are separate strings, so a Bundle can carry both
     * without either replacing the other.
     */
    public static final String getEpisodeKey() {
        return episodeKey;
    }

    public static final String getWarningMessageListKey() {
        return warningMessageListKey;
    }

    public static final String getIntroObjectKey() {
        return introObjectKey;
    }

    public static final String getIntroContinueKey() {
        return introContinueKey;
    }

    public static final String getConversationsKey() {
        return conversationsKey;
    }

    public static final String getClickToContinueKey() {
        return clickToContinueKey;
    }

    public static final String getStoryEndingKey() {
        return storyEndingKey;
    }

    /**
     * The overlay keys form a group of three, and each stores its own value independently.
     */
    public static final String getOverlayActionKey() {
        return overlayActionKey;
    }

    public static final String getOverlayCloseBtnKey() {
        return overlayCloseBtnKey;
    }

    public static final String getOverlayThumbImageBoundKey() {
        return overlayThumbImageBoundKey;
    }

    public static final String getIndicatorContainerHeightKey() {
        return indicatorContainerHeightKey;
    }

    public static final String getHighlightPageNumberKey() {
        return highlightPageNumberKey;
    }

    public static final String getProfileInfoKey() {
        return profileInfoKey;
    }

    /**
     * The picker title, list and initial selection position are read under three separate keys. A
     * screen that sets only some of them leaves the rest absent.
     */
    public static final String getPickerTitleKey() {
        return pickerTitleKey;
    }

    public static final String getPickerListKey() {
        return pickerListKey;
    }

    /**
     * The initial selection position is stored under its own key. A reader that uses getInt gets 0
     * when nothing was put.
     */
    public static final String getPickerListInitSelectionPositionKey() {
        return pickerListInitSelectionPositionKey;
    }


    public static final String getStoryCategoryItemKey() {
        return storyCategoryItemKey;
    }

    public static final String getDeepLinkInfoKey() {
        return deepLinkInfoKey;
    }

    public static final String getSearchKeywordKey() {
        return searchKeywordKey;
    }

    public static final String getEpisodeCoverBitmapKey() {
        return episodeCoverBitmapKey;
    }

    public static final String getShareTrackerItemKey() {
        return shareTrackerItemKey;
    }

    public static final String getStoryOrderingKey() {
        return storyOrderingKey;
    }

    /**
     * The three subcomment keys share the comment.subcomment prefix but are still distinct
     * strings, so all three can sit in one Bundle.
     */
    public static final String getSubcommentKey() {
        return subcommentKey;
    }

    public static final String getSubcommentApiDataKey() {
        return subcommentApiDataKey;
    }

    public static final String getSubcommentActionKey() {
        return subcommentActionKey;
    }

    /**
     * Created once when BundleKeys is initialized. Because BundleFactory's constructor is private,
     * this field is the only way code outside BundleKeys can get a factory.
     */
    public static final BundleFactory bundleFactory = new BundleFactory();

    /*
    * Bundle factory: exposes the bundle keys and builds the bundles passed between screens.
    * */
    public static final class BundleFactory {

        /**
         * Private, so instances can be made only inside BundleKeys, and the single bundleFactory
         * field is the shared one.
         */
        private BundleFactory() {
        }

        /**
         * Each factory getter forwards to the matching static getter. Changing a key field in
         * BundleKeys therefore changes what both paths return.
         */
        public final String getLandingInfoKey() {
            return BundleKeys.getLandingInfoKey();
        }

        public final String getStoryKey() {
            return BundleKeys.getStoryKey();
        }

        public final String getRowIdKey() {
            return BundleKeys.getRowIdKey();
        }

        public final String getSceneIdKey() {
            return BundleKeys.getSceneIdKey();
        }

        public final String getEpisodeIndexKey() {
            return BundleKeys.getEpisodeIndexKey();
        }

        public final String getEpisodeMediaListKey() {
            return BundleKeys.getEpisodeMediaListKey();
        }

        public final String getEpisodeScenesContentListKey() {
            return BundleKeys.getEpisodeScenesContentListKey();
        }

        public final String getEpisodeMediaFilePathHashMapKey() {
            return BundleKeys.getEpisodeMediaFilePathHashMapKey();
        }

        public final String getEpisodeKey() {
            return BundleKeys.getEpisodeKey();
        }

        public final String getWarningMessageListKey() {
            return BundleKeys.getWarningMessageListKey();
        }

        public final String getIntroObjectKey() {
            return BundleKeys.getIntroObjectKey();
        }

        public final String getIntroContinueKey() {
            return BundleKeys.getIntroContinueKey();
        }

        public final String getConversationsKey() {
            return BundleKeys.getConversationsKey();
        }

        public final String getClickToContinueKey() {
            return BundleKeys.getClickToContinueKey();
        }

        public final String getStoryEndingKey() {
            return BundleKeys.getStoryEndingKey();
        }

        public final String getOverlayActionKey() {
            return BundleKeys.getOverlayActionKey();
        }

        public final String getOverlayCloseBtnKey() {
            return BundleKeys.getOverlayCloseBtnKey();
        }

        public final String getOverlayThumbImageBoundKey() {
            return BundleKeys.getOverlayThumbImageBoundKey();
        }

        public final String getIndicatorContainerHeightKey() {
            return BundleKeys.getIndicatorContainerHeightKey();
        }

        public final String getHighlightPageNumberKey() {
            return BundleKeys.getHighlightPageNumberKey();
        }

        public final String getProfileInfoKey() {
            return BundleKeys.getProfileInfoKey();
        }

        public final String getPickerTitleKey() {
            return BundleKeys.getPickerTitleKey();
        }

        public final String getPickerListKey() {
            return BundleKeys.getPickerListKey();
        }

        public final String getPickerListInitSelectionPositionKey() {
            return BundleKeys.getPickerListInitSelectionPositionKey();
        }

        public final String getStoryCategoryItemKey() {
            return BundleKeys.getStoryCategoryItemKey();
        }

        public final String getDeepLinkInfoKey(){
            return BundleKeys.getDeepLinkInfoKey();
        }

        public final String getSearchKeywordKey() {
            return BundleKeys.getSearchKeywordKey();
        }

        public final String getEpisodeCoverBitmapKey() {
            return BundleKeys.getEpisodeCoverBitmapKey();
        }

        public final String getShareTrackerItemKey() {
            return BundleKeys.getShareTrackerItemKey();
        }

        public final String getStoryOrderingKey() {
            return BundleKeys.getStoryOrderingKey();
        }

        public final String getSubcommentKey() {
            return BundleKeys.getSubcommentKey();
        }

        public final String getSubcommentApiDataKey() {
            return BundleKeys.getSubcommentApiDataKey();
        }

        public final String getSubcommentActionKey() {
            return BundleKeys.getSubcommentActionKey();
        }

        /**
         * Writes four entries under fixed literal keys. A null country code, phone number or
         * avatar path is still stored, and the reader gets null back from getString. The countdown
         * is stored as given, with no range check.
         */
        public final Bundle buildPhoneVerificationBundle(final String countryCode,
                                                         final String phoneNumber,
                                                         final int countDownSec,
                                                         final String avatarPath) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_COUNTRY_CODE", countryCode);
            bundle.putString("KEY_PHONE_NUMBER", phoneNumber);
            bundle.putInt("KEY_COUNT_DOWN_SEC", countDownSec);
            bundle.putString("KEY_AVATAR_PATH", avatarPath);
            return bundle;
        }

        /**
         * Stores the model as a Serializable under a fixed literal key. A null model is still
         * written under that key.
         */
        public final Bundle buildOnboardingQnaBundle(OnboardingQNAModel onboardingQNAModel) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("SPLASH_QNA_QNA_MODEL", onboardingQNAModel);
            return bundle;
        }

        /**
         * Writes the error dialog arguments under literal keys. The boolean flags, the bottom
         * margin and the target bundle are always written, while the two nullable Integer values
         * are written only when present.
         */
        public final Bundle buildGeneralErrorBundle(NetworkError2.ErrorType errorType, String errorMessage, Integer drawableResId,
                                              boolean showCancelBtn, boolean dismissable, int customizeBottomMarginDimen,
                                              Integer targetRequestCode, Bundle targetBundle, boolean showRetryBtn) {
            Bundle args = new Bundle();
            // The error type is stored as a Serializable. A reader must cast it back to
            // NetworkError2.ErrorType.
            args.putSerializable("GENERAL_ERROR_TYPE", errorType);
            args.putString("GENERAL_ERROR_MESSAGE", errorMessage);
            // Unboxing a null Integer would throw, so the key is skipped instead. For example,
            // passing drawableResId null leaves no drawable entry, and getInt on that key then
            // returns 0 unless the reader checks containsKey first.
            if (drawableResId != null) {
                args.putInt("GENERAL_ERROR_DRAWABLE_RES", drawableResId);
            }
            // The flags are written even when false, so a reader always finds an explicit value
            // for them.
            args.putBoolean("GENERAL_ERROR_IS_SHOW_CANCEL", showCancelBtn);
            args.putBoolean("GENERAL_ERROR_IS_DISMISSABLE", dismissable);
            // The margin is stored as the raw int passed in, with no conversion.
            args.putInt("GENERAL_ERROR_BOTTOM_MARGIN", customizeBottomMarginDimen);
            // As with the drawable, a null request code leaves the key absent rather than storing
            // 0.
            if (targetRequestCode != null) {
                args.putInt("GENERAL_ERROR_TARGET_REQUEST_CODE", targetRequestCode);
            }
            // Written even when targetBundle is null, so the key exists but holds null.
            args.putBundle("GENERAL_ERROR_TARGET_BUNDLE", targetBundle);
            args.putBoolean("GENERAL_ERROR_IS_SHOW_RETRY", showRetryBtn);
            return args;
        }

        /**
         * Uses the key KEY_UPDATE_APP_UPDATE_RESULT, which differs from the KEY_APP_UPDATE_RESULT
         * used by buildDeepLinkBundle. A reader must use the key that matches the builder that
         * made the Bundle.
         */
        public final Bundle buildAppUpdateResultBundle(ConfigUpdater.UpdateState appUpdateResult) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_UPDATE_APP_UPDATE_RESULT", appUpdateResult);
            return bundle;
        }

        /**
         * Every argument is optional. For example, if only urlIntent is non-null, the Bundle holds
         * just the URL_INTENT_KEY entry, and with all five arguments null it comes back empty.
         */
        public final Bundle buildDeepLinkBundle(String deepLinkIntent,
                                                String urlIntent,
                                                ConfigUpdater.UpdateState appUpdateResult,
                                                OnboardingType onboardingType,
                                                QNAAnswer qnaAnswer) {

            Bundle bundle = new Bundle();
            // Null arguments are skipped rather than stored, so the presence of a key tells the
            // reader that the value was supplied.
            if (deepLinkIntent != null) {
                bundle.putString("DEEP_LINK_INTENT_KEY", deepLinkIntent);
            }
            if (urlIntent != null) {
                bundle.putString("URL_INTENT_KEY", urlIntent);
            }
            // The update state, onboarding type and answer are stored as Serializables. The reader
            // must cast each one back to its own type.
            if (appUpdateResult != null) {
                bundle.putSerializable("KEY_APP_UPDATE_RESULT", appUpdateResult);
            }
            if (onboardingType != null) {
                bundle.putSerializable("KEY_ONBOARDING_TYPE", onboardingType);
            }
            if (qnaAnswer != null) {
                bundle.putSerializable("KEY_ONBOARDING_ANSWER", qnaAnswer);
            }
            return bundle;
        }

        /**
         * Stores the request code as a plain int, with no null case, so the key is always present.
         */
        public final Bundle buildLoginRegisterDialogBundle(int targetRequestCode) {
            Bundle bundle = new Bundle();
            bundle.putInt("REQUEST_LOGIN_REGISTER_DIALOG_TARGET_REQUEST_CODE", targetRequestCode);
            return bundle;
        }

        /*
        * Build bundle to pass story full description
        * */
        public final Bundle buildStoryDescriptionBundle(String fullDescription) {
            // A null description is still stored under the key, and the reader then gets null.
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_STORY_DESCRIPTION_DIALOG_FULL_DESCRIPTION", fullDescription);
            return bundle;
        }

    }
}
