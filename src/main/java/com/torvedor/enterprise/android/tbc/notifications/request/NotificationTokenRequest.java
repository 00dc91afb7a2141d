/*
 * Builds the POST request that registers this device for push notifications. The constructor
 * attaches the login token as a header and captures the Android id, the Firebase registration
 * token, the push channel and a NotificationPref snapshot, so later changes to any of them need a
 * new request. NotificationPref reduces a preference list to four flags, and each flag is on only
 * when both the main switch and its own switch are checked and enabled. fromContext first loads
 * that list through the context.
 */
package com.torvedor.enterprise.android.tbc.notifications.request;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.headers.HeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.headers.TokenHeaderInterceptor;
import com.torvedor.enterprise.android.tbc.network.modules.NotificationModule;
import com.torvedor.enterprise.android.tbc.network.volley.ApiEndpoint;
import com.torvedor.enterprise.android.tbc.network.volley.ApiUrl;
import com.torvedor.enterprise.android.tbc.setting.entity.NotificationPreference;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationTokenRequest extends ApiRequest {

    private final String deviceId;
    private final String deviceToken;
    private final String deviceType;
    private final NotificationPref notificationPref;

    @Override
    protected RequestMethod getRequestMethod() {
        return RequestMethod.POST;
    }

    @Override
    public ApiUrl getAPIModule() {
        // A fresh module is built on each call from the string form of the NotificationToken
        // endpoint.
        return new NotificationModule(ApiEndpoint.NotificationToken.toString());
    }

    public NotificationTokenRequest(Context context, List notificationPreferences, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Mask bit 2 marks the preference list as omitted; it becomes null, so the main
        // constructor loads preferences through the context instead.
        this(context, (i & 2) != 0 ? null : notificationPreferences);
    }

    public NotificationTokenRequest(Context context, List<? extends NotificationPreference> notificationPreferences) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");

        // The token is read from LoginManager when the request is built, not when it is sent.
        addHeaderInterceptor((HeaderInterceptor) new TokenHeaderInterceptor(LoginManager.INSTANCE.getToken(context)));
        this.deviceId = DeviceUtils.Companion.getAndroidId(context);
        this.deviceToken = FirebaseInstanceId.getInstance().getToken();
        this.deviceType = DeviceUtils.Companion.getPushChannel();
        // A supplied list is reduced directly, while null reads the preferences through the
        // context.
        this.notificationPref = notificationPreferences != null
            ? NotificationPref.Companion.fromPreferences(notificationPreferences)
            : NotificationPref.Companion.fromContext(context);
    }

    /**
     * Four notification-category flags, with equality and hashing over all of them.
     */
    public static final class NotificationPref {

        public static final Companion Companion = new Companion(null);

        private final boolean prefNewEpisode;
        private final boolean prefNewStory;
        private final boolean prefPromotion;
        private final boolean prefComment;

        public NotificationPref(
            boolean prefNewEpisode,
            boolean prefNewStory,
            boolean prefPromotion,
            boolean prefComment
        ) {
            this.prefNewEpisode = prefNewEpisode;
            this.prefNewStory = prefNewStory;
            this.prefPromotion = prefPromotion;
            this.prefComment = prefComment;
        }

        public NotificationPref(boolean prefNewEpisode, boolean prefNewStory, boolean prefPromotion, boolean prefComment, int i, DefaultConstructorMarker defaultConstructorMarker) {
            // Each mask bit (1, 2, 4, 8) replaces the matching argument, in declaration order,
            // with false.
            this( (i & 1) != 0 ? false : prefNewEpisode, (i & 2) != 0 ? false : prefNewStory,
                    (i & 4 ) != 0 ? false : prefPromotion, (i & 8 ) != 0 ? false : prefComment);
    }

        public NotificationPref() {
            // Mask 15 sets all four bits, so every flag is false.
            this(false, false, false, false, 15, null);
        }

        public boolean equals(Object o) {
            if (this != o) {
                if (!(o instanceof NotificationPref)) {
                    return false;
                }

                NotificationPref notificationPref = (NotificationPref) o;
                if (this.prefNewEpisode != notificationPref.prefNewEpisode) {        return false;
                    }

                if (this.prefNewStory != notificationPref.prefNewStory) {
                    return false;
                }

                if (this.prefPromotion != notificationPref.prefPromotion) {
                    return false;
                }

                if (this.prefComment != notificationPref.prefComment) {
                    return false;
                }
            }

            return true;
        }

        public int hashCode() {
            // Folds the flags as 0 or 1 with multiplier 31; for (true, false, true, true) the
            // steps give 31, 961 and 29822, and the result is 29823.
            int hashCodeResult = this.prefNewEpisode ? 1 : 0;

            // Start with prefNewEpisode * 31
            int result = hashCodeResult * 31;

            // Multiply by 31 for the next field and so on
            hashCodeResult = this.prefNewStory ? 1 : 0;
            result = (result + hashCodeResult) * 31;

            hashCodeResult = this.prefPromotion ? 1 : 0;
            result = (result + hashCodeResult) * 31;

            hashCodeResult = this.prefComment ? 1 : 0;
            return result + hashCodeResult;
        }

        public String toString() {
            return "NotificationPref(prefNewEpisode=" + this.prefNewEpisode + ", prefNewStory=" + this.prefNewStory + ", prefPromotion=" + this.prefPromotion + ", prefComment=" + this.prefComment + ")";
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Scans the list once, and the last entry of each preference type wins, so a duplicate
             * type overrides an earlier one. Entries of other types are ignored, and types that
             * never appear stay false.
             */
            public final NotificationPref fromPreferences(List<? extends NotificationPreference> list) {
                Intrinsics.checkParameterIsNotNull(list, "notificationPreferences");
                boolean prefMainSwitch = false;
                boolean prefEpisodeSwitch = false;
                boolean prefStorySwitch = false;
                boolean prefPromoSwitch = false;
                boolean prefCommentSwitch = false;
                Iterator it = list.iterator();
                while (true) {
                    // Reset on every pass, so each entry is judged only on its own checked and
                    // enabled state.
                    boolean switchedOn = true;
                    if (!it.hasNext()) {
                        break;
                    }
                    NotificationPreference notificationPreference = (NotificationPreference) it.next();
                    if (notificationPreference instanceof NotificationPreference.NotificationSwitch) {
                        // A switch counts as on only when it is both checked and enabled; a
                        // checked but disabled switch is off.
                        if (!notificationPreference.isChecked() || !notificationPreference.isEnabled()) {
                            switchedOn = false;
                        }
                        prefMainSwitch = switchedOn;

                    } else if (notificationPreference instanceof NotificationPreference.Episode) {
                        if (!notificationPreference.isChecked() || !notificationPreference.isEnabled()) {
                            switchedOn = false;
                        }
                        prefEpisodeSwitch  = switchedOn;

                    } else if (notificationPreference instanceof NotificationPreference.Story) {
                        if (!notificationPreference.isChecked() || !notificationPreference.isEnabled()) {
                            switchedOn = false;
                        }
                        prefStorySwitch = switchedOn;

                    } else if (notificationPreference instanceof NotificationPreference.Promotion) {
                        if (!notificationPreference.isChecked() || !notificationPreference.isEnabled()) {
                            switchedOn = false;
                        }
                        prefPromoSwitch = switchedOn;

                    } else if (notificationPreference instanceof NotificationPreference.Comment) {
                        if (!notificationPreference.isChecked() || !notificationPreference.isEnabled()) {
                            switchedOn = false;
                        }
                        prefCommentSwitch = switchedOn;
                    }
                }
                // The main switch gates each category. For example, main on, episode on and story
                // checked but disabled, with promotion and comment absent, gives (true, false,
                // false, false); main off or absent gives all false.
                return new NotificationPref(
                    prefMainSwitch && prefEpisodeSwitch,
                    prefMainSwitch && prefStorySwitch,
                    prefMainSwitch && prefPromoSwitch,
                    prefMainSwitch && prefCommentSwitch
                );
            }

            /**
             * Builds the preference list from the context and the list returned by
             * getNOTIFICATION_PREFERENCES, then reduces it with the same rules as fromPreferences.
             */
            public final NotificationPref fromContext(Context context) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                return NotificationPref.Companion.fromPreferences(
                        NotificationPreference.Companion.fromContext(context, NotificationPreference.Companion.getNOTIFICATION_PREFERENCES())
                );
            }
        }
    }
}
