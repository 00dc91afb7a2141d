/*
 * Runs the SMS code step of phone sign-up: it reads the avatar path from its arguments, makes the
 * verify button clickable only while the code is complete, and sends the code for verification as
 * soon as it is complete. A successful verification that carries reader info leads to the avatar
 * upload, if a path was given, and then to a notification check that either finishes the host
 * activity or asks for permission first. Resending a code builds and queues a Volley request here,
 * wrapped so that progress is hidden on every outcome, and passes the server's returned values to
 * initVerification. Failures call promptErrorPage with request code 1 (verify) or 2 (resend), and
 * onRetry dispatches on those codes.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.activity.BaseActivity;
import com.torvedor.enterprise.android.tbc.base.contract.ViewContract;
import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.base.error.GeneralErrorFragment;
import com.torvedor.enterprise.android.tbc.common.cache.BundleKeys;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.login.request.LoginManager;
import com.torvedor.enterprise.android.tbc.models.setting.Avatar;
import com.torvedor.enterprise.android.tbc.network.ApiRequest;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;
import com.torvedor.enterprise.android.tbc.network.TBCBaseVolleyRequest;
import com.torvedor.enterprise.android.tbc.network.volley.VolleyNetworkUtil;
import com.torvedor.enterprise.android.tbc.network.volley.SessionErrorListener;
import com.torvedor.enterprise.android.tbc.network.request.reader.SMSResendRequest;
import com.torvedor.enterprise.android.tbc.network.response.reader.ReaderVerifyResponse;
import com.torvedor.enterprise.android.tbc.network.response.reader.SMSResendResponse;
import com.torvedor.enterprise.android.tbc.notifications.NotificationHelper;
import com.torvedor.enterprise.android.tbc.permission.dialog.NotificationPermissionDialog;
import com.torvedor.enterprise.android.tbc.utils.ui.analytics.AnalyticsLogger;
import com.tbcstory.app.android.R;

import java.io.File;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhoneVerificationFragment extends BaseVerificationFragment implements GeneralErrorFragment.ResultListener {

    /**
     * Local path of the avatar file, taken from the arguments; when it is null the upload is
     * skipped and the flow goes straight to the notification check.
     */
    private String avatarPath;

    /**
     * Factory holder; newInstance puts the country code, phone number, countdown and avatar path
     * in the arguments bundle, because a fragment's fields are lost when the system recreates it
     * through its no-argument constructor.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final PhoneVerificationFragment newInstance(@NotNull String countryCode, @NotNull String phoneNumber,
                                                           int countDown, @Nullable String avatar) {
            PhoneVerificationFragment phoneVerificationFragment = new PhoneVerificationFragment();
            Bundle args = BundleKeys.bundleFactory.buildPhoneVerificationBundle(countryCode, phoneNumber, countDown, avatar);
            phoneVerificationFragment.setArguments(args);
            return phoneVerificationFragment;
        }
    }

    public static final PhoneVerificationFragment.Companion Companion = new PhoneVerificationFragment.Companion((DefaultConstructorMarker)null);
    /**
     * Lazily created map from view id to the view found for it; findViewCached fills it and
     * onDestroyView empties it.
     */
    private HashMap viewCache22;

    /**
     * Returns the screen name stored under the phone verification config key, or an empty string
     * when there is no entry, so callers never receive null.
     */
    @NotNull
    public String getSavedCountryCode() {
        String value = (String)AppConfig.getScreenNames().get(ConfigKeys.getPhoneVerificationKey());
        if(value == null) {
            value = "";
        }

        return value;
    }

    public int getLayoutResId() {
        return R.layout.fragment_phone_verification;
    }

    /**
     * When the last digit is entered the button becomes clickable, and verification starts at once
     * through focusCodeInput without waiting for a tap.
     */
    public void onCodeCompleted() {
        this.getBtnVerification().setClickable(true);
        this.focusCodeInput();
    }

    protected void readArguments() {
        super.readArguments();
        Bundle arguments = this.getArguments();
        // Missing arguments or a missing key leave avatarPath null.
        this.avatarPath = arguments != null?arguments.getString("KEY_AVATAR_PATH", (String)null):null;
    }

    public void onCodeIncomplete() {
        this.getBtnVerification().setClickable(false);
    }

    /**
     * Sends an SMS resend request for the given number. Success passes the server's country code,
     * number and countdown to initVerification. Failure or session expiry shows the error page
     * with request code 2 and the original number in the bundle, so onRetry can resend to the same
     * number.
     */
    public void requestResend(@NotNull final String countryCode, @NotNull final String phoneNumber) {
        ApiRequest request = (ApiRequest)new SMSResendRequest(countryCode, phoneNumber);
        VolleyNetworkUtil.Callback resendCallback = new VolleyNetworkUtil.Callback() {
            public void onRespond(@Nullable Object response) {
                this.onResendSuccess((SMSResendResponse)response);
            }

            // Session expiry is handled like any other failure here, so it also leads to the
            // retryable error page.
            public void onSessionExpired(@NotNull NetworkError2 error) {
                this.onFail(error);
            }

            public void onResendSuccess(@NotNull SMSResendResponse response) {
                String countryCode = response.component1();
                String phoneNumber = response.component2();
                Integer countDown = response.component3();
                // The values returned by the server, not the ones that were sent, go to
                // initVerification.
                PhoneVerificationFragment.this.initVerification(countryCode, phoneNumber, countDown);
            }

            public void onFail(@NotNull NetworkError2 error) {
                PhoneVerificationFragment fragment = PhoneVerificationFragment.this;
                Bundle bundle = new Bundle();
                // The captured arguments are saved so that onRetry with request code 2 can resend
                // to the same number.
                bundle.putString("KEY_COUNTRY_CODE", countryCode);
                bundle.putString("KEY_PHONE_NUMBER", phoneNumber);
                fragment.promptErrorPage(error, false, 2, bundle, true);
            }
        };
        // The old error view is hidden and progress is shown before sending; the
        // HideLoadingCallback below removes that progress on success, failure and session expiry
        // alike.
        this.hideErrorView();
        BaseActivity baseActivity = this.getBaseActivity();
        ((ViewContract)baseActivity).showProgress("");
        Context context = (Context)baseActivity;
        VolleyNetworkUtil.Callback hideLoadingCallback = new HideLoadingCallback(baseActivity, true, resendCallback);
        VolleyNetworkUtil volleyNetworkUtil = VolleyNetworkUtil.INSTANCE;
        // Retry step handed to the error listener: it re-sends this same request object with a
        // newly read token header and reports to the same hide-loading callback.
        Function0 retryAction = new SendSmsRequestAction(request, context, hideLoadingCallback);
        RequestQueue requestQueue = volleyNetworkUtil.getRequestQueue(context);
        // Without a request queue the request is only logged as skipped, and no callback runs.
        if (requestQueue == null) {
            volleyNetworkUtil.getNetworkLog().info("requestQueue is null");
        } else {
            volleyNetworkUtil.getNetworkLog().info("==================================Start Request==================================\n\n");
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil url >>> " + request.getUrl());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil Method >>> " + request.getRequestMethodName());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil param >>> " + request.getUrlParamsForGet());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil body >>> " + request.getRequestBodyByteArray());
            byte[] requestBodyByteArray = request.getRequestBodyByteArray();
            if (requestBodyByteArray != null) {
                VolleyNetworkUtil.INSTANCE.getNetworkLog().info(new String(requestBodyByteArray, Charsets.UTF_8) + "\n\n");
            }
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil apiModule >>> " + request.getAPIModule());
            volleyNetworkUtil.getNetworkLog().info("VolleyNetworkUtil requestTag >>> " + request.getRequestTag());
            volleyNetworkUtil.getNetworkLog().info("==================================End Request==================================\n\n");
            TBCBaseVolleyRequest volleyRequest = new TBCBaseVolleyRequest(request,
                    new ResendResponseListener(hideLoadingCallback),
                    new SessionErrorListener(request, retryAction, context, hideLoadingCallback));
            // The timeout comes from the request, with zero retries and a zero backoff multiplier,
            // so Volley makes a single attempt.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(request.getTimeout(), 0, 0));
            volleyRequest.setShouldCache(false);
            // The utility is asked to cancel requests under this request's tag before the new
            // request is prepared and queued.
            volleyNetworkUtil.cancelAll(context, volleyRequest.getTag().toString());
            volleyNetworkUtil.prepareRequest(request, false);
            requestQueue.add(volleyRequest);
        }
    }

    /**
     * Code 1 comes from a failed verification and calls focusCodeInput again, which re-verifies if
     * the code is still complete. Code 2 comes from a failed resend and sends again to the number
     * saved in the bundle; a null bundle for code 2 does nothing.
     */
    public void onRetry(int requestCode, @Nullable Bundle args) {
        switch(requestCode) {
            case 1:
                this.focusCodeInput();
                break;
            case 2:
                if(args != null) {
                    String countryCode = args.getString("KEY_COUNTRY_CODE");
                    String phoneNumber = args.getString("KEY_PHONE_NUMBER");
                    this.requestResend(countryCode, phoneNumber);
                }
        }

    }

    public void onCancel(int requestCode, @Nullable Bundle args) {
    }

    /**
     * Code 3 is the one used when the permission dialog opens the notification settings, so coming
     * back from settings finishes the host activity whatever the result code. Other codes and a
     * missing host are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity host = this.getHostActivity();
        if(host != null) {
            switch(requestCode) {
                case 3:
                    host.finish();
                default:
                    break;
            }

        }
    }

    /**
     * Starts phone verification when the code is complete: the country code, phone number and
     * context are passed to invokeIfAllNotNull together with an action that calls
     * LoginManager.verifyPhone with the entered code.
     */
    private final void focusCodeInput() {
        if(this.isCodeComplete()) {
            // Three-argument action for the verify call; invoke casts its arguments to String,
            // String and Context in that order, so the argument order at the call below must
            // match.
            final class VerifyPhoneAction extends Lambda implements Function3 {
                public final void verify(@NotNull String safeCountryCode, @NotNull String safePhoneNumber, @NotNull final Context safeContext) {
                    LoginManager.INSTANCE.verifyPhone(safeContext, safeCountryCode, safePhoneNumber, PhoneVerificationFragment.this.getVCodeVerification().getVerificationCode(), (VolleyNetworkUtil.Callback)(new VolleyNetworkUtil.Callback() {
                        public void onRespond(@Nullable Object response) {
                            this.onVerifySuccess((ReaderVerifyResponse)response);
                        }

                        public void onSessionExpired(@NotNull NetworkError2 error) {
                            this.onFail(error);
                        }

                        // Reader info in the response starts the avatar upload and, through it,
                        // the notification check; without reader info only the sign-up analytics
                        // event is logged here.
                        public void onVerifySuccess(@NotNull ReaderVerifyResponse response) {
                            if(response.getReaderInfo() != null) {
                                PhoneVerificationFragment.runAvatarUpload(PhoneVerificationFragment.this);
                            }

                            FirebaseAnalytics analytics = PhoneVerificationFragment.this.getAnalytics();
                            if(analytics != null) {
                                AnalyticsLogger.instance.logSignUp(analytics, AnalyticsLogger.LoginType.PHONE);
                            }

                        }

                        // Failures and session expiry show the error page with request code 1 and
                        // no bundle, so a retry only verifies the current code again.
                        public void onFail(@NotNull NetworkError2 error) {
                            PhoneVerificationFragment.this.promptErrorPage(error, false, 1, (Bundle)null, true);
                        }
                    }));
                }

                public Object invoke(Object countryCode, Object phoneNumber, Object context) {
                    this.verify((String)countryCode, (String)phoneNumber, (Context)context);
                    return Unit.INSTANCE;
                }

                VerifyPhoneAction() {
                    super(3);
                }
            }

            NullSafeInvokers.Invoker invokers = NullSafeInvokers.INSTANCE;
            Object countryCode = this.getCountryCode();
            Object phoneNumber = this.getPhoneNumber();
            invokers.invokeIfAllNotNull(countryCode, phoneNumber, this.getContext(), (Function3)(new VerifyPhoneAction()));
        }

    }

    /**
     * Uploads the avatar file and then moves on to the notification check whatever the outcome; a
     * failure first shows an error dialog.
     */
    private final void uploadAvatar() {
        final class AvatarUploadAction extends Lambda implements Function2 {
            public final void upload(@NotNull Context safeContext, @NotNull String safeAvatar) {
                LoginManager.INSTANCE.uploadAvatar(safeContext, new File(safeAvatar), (VolleyNetworkUtil.Callback)(new VolleyNetworkUtil.Callback() {
                    public void onRespond(@Nullable Object response) {
                        this.onAvatarUploaded((Avatar)response);
                    }

                    public void onFail(@NotNull NetworkError2 error) {
                        PhoneVerificationFragment.this.showErrorDialog(error);
                        PhoneVerificationFragment.runNotificationCheck(PhoneVerificationFragment.this);
                    }

                    public void onAvatarUploaded(@NotNull Avatar response) {
                        PhoneVerificationFragment.runNotificationCheck(PhoneVerificationFragment.this);
                    }

                    public void onSessionExpired(@NotNull NetworkError2 error) {
                        PhoneVerificationFragment.runNotificationCheck(PhoneVerificationFragment.this);
                    }
                }));
            }

            public Object invoke(Object context, Object avatar) {
                this.upload((Context)context, (String)avatar);
                return Unit.INSTANCE;
            }

            AvatarUploadAction() {
                super(2);
            }
        }

        // No context or no avatar to upload: go straight to the notification check
        if(((Unit)NullSafeInvokers.INSTANCE.invokeIfBothNotNull(this.getContext(), this.avatarPath, (Function2)(new AvatarUploadAction()))) == null) {
            this.checkNotificationAndFinish();
        }

    }

    /**
     * The dialog is shown through the child fragment manager; its listener keeps the dialog so
     * that Exit can finish the dialog's activity.
     */
    private final void showNotificationPermissionDialog() {
        NotificationPermissionDialog dialog = new NotificationPermissionDialog();
        dialog.setListener((NotificationPermissionDialog.ActionListener)(new PermissionDialogListener(dialog, this)));
        FragmentManager fragmentManager = this.getChildFragmentManager();
        dialog.show(fragmentManager, "PermissionNotificationDialogFragment");
    }

    /**
     * Final step after sign-up. With notifications enabled the host activity finishes at once;
     * otherwise the permission dialog takes over, either opening settings (request code 3) or
     * finishing on exit. A null context does nothing.
     */
    private final void checkNotificationAndFinish() {
        Context context = this.getContext();
        if(context != null) {
            if(!NotificationHelper.instance.areNotificationsEnabled(context)) {
                this.showNotificationPermissionDialog();
            } else {
                FragmentActivity host = this.getHostActivity();
                if(host != null) {
                    host.finish();
                }
            }
        }

    }

    /**
     * Looks up each id once and reuses the result. Before the fragment has a view it returns null
     * without caching, so a later call still finds the view. A lookup that returns null is stored,
     * but a stored null reads as a miss and is looked up again next time.
     */
    public View findViewCached(int resId) {
        if(this.viewCache22 == null) {
            this.viewCache22 = new HashMap();
        }

        Object view = (View)this.viewCache22.get(resId);
        if(view == null) {
            View view1 = this.getView();
            if(view1 == null) {
                view = null;
            } else {
                view = view1.findViewById(resId);
                this.viewCache22.put(resId, view);
            }
        }

        return (View)view;
    }

    public void clearViewCache() {
        if(this.viewCache22 != null) {
            this.viewCache22.clear();
        }

    }

    /**
     * Clearing the cache here means views from the old hierarchy are not returned after the
     * fragment's view is recreated.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static final void runAvatarUpload(PhoneVerificationFragment fragment) {
        fragment.uploadAvatar();
    }

    public static final void runNotificationCheck(PhoneVerificationFragment fragment) {
        fragment.checkNotificationAndFinish();
    }
}
