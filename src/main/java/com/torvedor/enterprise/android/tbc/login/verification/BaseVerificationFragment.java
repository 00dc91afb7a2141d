/*
 * Base screen for entering an SMS verification code sent to a phone number, where subclasses
 * decide what happens when the code becomes complete or incomplete and how a new SMS is requested.
 * onViewCreated binds the phone label, code input, resend button and verify button.
 * setupValidation uses those views: it wires the action bar and the code listener, then passes
 * country code, phone number and countdown from the arguments to initVerification. That method
 * stores them, shows the formatted number and opens the keyboard when both strings are present,
 * and sets up the resend button. Looked-up views are cached by id until onDestroyView.
 */
package com.torvedor.enterprise.android.tbc.login.verification;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.base.error.BaseFragment;
import com.torvedor.enterprise.android.tbc.base.ui.widget.TBCRoundCornerButton;
import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.common.utils.ui.DeviceUtils;
import com.torvedor.enterprise.android.tbc.common.utils.ui.ItemActionListener;
import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCActionBarView;
import com.torvedor.enterprise.android.tbc.login.ui.CodeVerificationView;
import com.torvedor.enterprise.android.tbc.login.ui.SMSResendButton;
import com.tbcstory.app.android.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public abstract class BaseVerificationFragment extends BaseFragment {
    public static final Companion Companion = new Companion(null);
    protected CodeVerificationView vCodeVerification;
    protected TextView tvPhoneNumber;
    protected SMSResendButton btnSMSResend;
    protected TBCRoundCornerButton btnVerification;
    private String countryCode;
    private String phoneNumber;
    private Integer countDownSec;
    private HashMap<Integer, View> viewCache;

    protected final CodeVerificationView getVCodeVerification() {
        return vCodeVerification;
    }

    protected final TextView getTvPhoneNumber() {
        return tvPhoneNumber;
    }

    protected final TBCRoundCornerButton getBtnVerification() {
        return btnVerification;
    }

    protected final String getCountryCode() {
        return countryCode;
    }

    protected final String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    protected void onViewCreated(View rootView) {
        tvPhoneNumber = (TextView) rootView.findViewById(R.id.tvPhoneNumber);
        vCodeVerification = (CodeVerificationView) rootView.findViewById(R.id.vCodeVerification);
        btnSMSResend = (SMSResendButton) rootView.findViewById(R.id.btnSMSResend);
        btnVerification = (TBCRoundCornerButton) rootView.findViewById(R.id.btnVerification);
    }

    @Override
    protected void setupValidation() {
        // Every action bar item click goes back through the activity; long clicks and title clicks
        // are ignored.
        TBCActionBarView actionBarView = getActionBarView();
        if (actionBarView != null) {
            actionBarView.setOnActionBarItemClickListener(new ItemActionListener() {
                @Override
                public void onItemClick(View button, int position) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }

                @Override
                public void onItemLongClick(View button, int position) {
                }

                @Override
                public void onTextClick(TextView titleView) {
                }
            });
        }
        vCodeVerification.setOnVerificationCodeCompletedListener(new CodeVerificationView.VerificationCodeListener() {
            @Override
            public void onCompleted() {
                onCodeCompleted();
            }

            @Override
            public void onIncomplete() {
                onCodeIncomplete();
            }
        });
        // The verify button starts unclickable and nothing in this class makes it clickable again,
        // so subclasses do that through getBtnVerification.
        btnVerification.setClickable(false);
        Bundle arguments = getArguments();
        // Bundle.getInt returns 0 for a missing key, so when arguments exist but hold no
        // countdown, countDownSec is 0 rather than null; with no arguments all three values are
        // null.
        initVerification(arguments != null ? arguments.getString("KEY_COUNTRY_CODE") : null,
                arguments != null ? arguments.getString("KEY_PHONE_NUMBER") : null,
                arguments != null ? Integer.valueOf(arguments.getInt("KEY_COUNT_DOWN_SEC")) : null);
    }

    protected final void initVerification(final String countryCode, final String phoneNumber,
            Integer countDownSec) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.countDownSec = countDownSec;
        // Both strings are trimmed before formatting, so a country code of +995 with surrounding
        // spaces and the number 555 show as + 995 555; if either string is null, the label, the
        // inputs and the keyboard are left untouched.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(countryCode, phoneNumber, (String safeCountryCode, String safePhoneNumber) -> {
            getTvPhoneNumber().setText(formatPhone(StringsKt.trim((CharSequence) safeCountryCode).toString(),
                    StringsKt.trim((CharSequence) safePhoneNumber).toString()));
            getVCodeVerification().clearInputs();
            focusCodeInput();
            return Unit.INSTANCE;
        });
        SMSResendButton resendButton = btnSMSResend;
        resendButton.setCountDownSec(countDownSec);
        // The listener captures the countryCode and phoneNumber passed to this call, not the
        // fields, and calls requestResend only when both are non-null; each call to
        // initVerification installs a new listener.
        resendButton.setOnResendButtonClickListener(new SMSResendButton.ResendClickListener() {
            @Override
            public void onResend() {
                NullSafeInvokers.INSTANCE.invokeIfBothNotNull(countryCode, phoneNumber, (String code, String number) -> {
                    requestResend(code, number);
                    return Unit.INSTANCE;
                });
            }
        });
        resendButton.applyFont();
    }

    @Override
    public void onResume() {
        super.onResume();
        vCodeVerification.moveToNextInput();
    }

    public final boolean isCodeComplete() {
        return vCodeVerification.isComplete();
    }

    private final String formatPhone(String countryCode, String phoneNumber) {
        // Any leading plus is dropped and a plus followed by a space is put in front, so 995 and
        // +995 both give + 995 before the number.
        String format = "+ " + StringsKt.removePrefix(countryCode, (CharSequence) "+") + " " + phoneNumber;
        return String.format(format);
    }

    private final void focusCodeInput() {
        Context context = getContext();
        if (context != null) {
            // Without an attached context the keyboard is not shown.
            DeviceUtils.Companion.showKeyboard(context, vCodeVerification.getInputViewOnFocus());
        }
    }

    public abstract void onCodeCompleted();

    public abstract void onCodeIncomplete();

    // Looks up views under the fragment's root, caching them by id
    @Override
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A cached view is reused; on a miss the id is searched under the root view and the result
        // is stored even when it is null, and a stored null reads as a miss, so it is searched
        // again next time.
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before the view exists, or after it is gone, null is returned and nothing is cached.
            if (root == null) {
                view = null;
            } else {
                view = root.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;
    }

    public abstract void requestResend(String countryCode, String phoneNumber);

    @Override
    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops views of the destroyed hierarchy from being returned after the view
        // is created again.
        clearFindViewByIdCache();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
