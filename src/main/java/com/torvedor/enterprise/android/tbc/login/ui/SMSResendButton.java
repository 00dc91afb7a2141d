/*
 * Text label that counts down before the user may ask for another SMS code. Setting countDownSec
 * builds a CountDownTimer but does not start it; applyFont cancels it and starts it again from its
 * full length. Each tick shows the remaining whole seconds, and when the timer finishes the label
 * shows the resend text and becomes clickable. A click tells the ResendClickListener, then
 * disables the label and restarts the countdown, and the text color follows the clickable state
 * through the setClickable override.
 */
package com.torvedor.enterprise.android.tbc.login.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.torvedor.enterprise.android.tbc.common.utils.ui.TBCTextView;
import com.tbcstory.app.android.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SMSResendButton extends TBCTextView {

    /**
     * Countdown length in seconds; null until set.
     */
    private Integer countDownSec;
    /**
     * Timer built for the current countDownSec; it runs only after applyFont starts it.
     */
    private CountDownTimer countDownTimer;
    private SMSResendButton.ResendClickListener resendClickListener;
    public static final SMSResendButton.Companion companion = new SMSResendButton.Companion((DefaultConstructorMarker)null);


    public final Integer getCountDownSec() {
        return this.countDownSec;
    }

    public final void setCountDownSec(Integer sec) {
        // Setting the same value again does nothing, so a timer already built is kept; a new value
        // cancels the old timer first, and for null no new timer is built.
        if(!Intrinsics.areEqual(this.countDownSec, sec)) {
            this.countDownSec = sec;
            this.cancelTimer();
            if(sec != null) {
                int seconds = sec.intValue();
                // Total length is seconds × 1000 ms with one tick per 1000 ms; for example, 60
                // gives 60000 ms.
                this.countDownTimer = (CountDownTimer)(new CountDownTimer((long)(seconds * 1000), 1000L) {
                    @Override
                    public void onFinish() {
                        onCountdownFinished(SMSResendButton.this);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds up: 59400 ms left shows 60, and 58400 ms shows 59.
                        showCountdown(SMSResendButton.this, (int)Math.ceil((double)millisUntilFinished / 1000));
                    }
                });
            }
        }

    }

    public final SMSResendButton.ResendClickListener getOnResendButtonClickListener() {
        return this.resendClickListener;
    }

    public final void setOnResendButtonClickListener(SMSResendButton.ResendClickListener listener) {
        this.resendClickListener = listener;
    }

    private final void applyShadow() {
        this.setTextStyle(R.style.TBCFontStyle_subhead2);
        this.setOnClickListener((OnClickListener) new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener is told before the countdown restarts.
                SMSResendButton.ResendClickListener listener = SMSResendButton.this.getOnResendButtonClickListener();
                if(listener != null) {
                    listener.onResend();
                }

                onResendClicked(SMSResendButton.this);
            }
        });
        // setOnClickListener makes the view clickable, so clicking is turned off afterwards; the
        // label starts disabled and gray until the first countdown finishes.
        this.setClickable(false);
    }

    private final void cancelTimer() {
        CountDownTimer timer = this.countDownTimer;
        if(timer != null) {
            timer.cancel();
        }

    }

    public final void applyFont() {
        CountDownTimer timer = this.countDownTimer;
        // Cancelling before start makes a running countdown begin again from its full length; if
        // no timer has been built, nothing happens.
        if(timer != null) {
            timer.cancel();
            timer.start();
        }

    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Every change of the clickable state, including the one made in setup, recolors the text:
        // white when clickable, warm gray otherwise.
        this.updateTextColor();
    }

    private final void updateTextColor() {
        if(this.isClickable()) {
            this.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorWhite));
        } else {
            this.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorWarmGray));
        }

    }

    private final void setCountdownText(int sec) {
        // Values of 0 or less leave the previous text in place.
        if(sec > 0) {
            this.setText((CharSequence)this.getContext().getString(R.string.login_phone_sms_resend, new Object[]{String.valueOf(sec)}));
        }

    }


    private final void showResendAction() {
        this.setText((CharSequence)this.getContext().getString(R.string.login_phone_sms_resend_end));
        // Enabling clicks also turns the text white through the setClickable override.
        this.setClickable(true);
    }

    private final void restartCountdown() {
        // Disabled before restarting, so the label is gray and not clickable during the new
        // countdown.
        this.setClickable(false);
        this.applyFont();
    }

    public SMSResendButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyShadow();
    }

    // Uses the default value for each argument whose bit is set in mask.
    public SMSResendButton(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 replaces attrs with null, and bit 4 replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public SMSResendButton(Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attrs and uses 0 for defStyleAttr.
        this((Context)context, (AttributeSet)attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public SMSResendButton(Context context) {
        // Mask 6 uses null attrs and 0 for defStyleAttr.
        this((Context)context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Static bridges that let the anonymous timer and click listener reach the private countdown
     * and text methods.
     */
    public static final void onResendClicked(SMSResendButton button){
        button.restartCountdown();
    }

    public static final void showCountdown(SMSResendButton button,int second){
        button.setCountdownText(second);
    }

    public static final void onCountdownFinished(SMSResendButton button){
        button.showResendAction();

    }

    /**
     * Told on each click of the enabled label, before the countdown restarts.
     */
    public interface ResendClickListener {

        void onResend();
    }

}
