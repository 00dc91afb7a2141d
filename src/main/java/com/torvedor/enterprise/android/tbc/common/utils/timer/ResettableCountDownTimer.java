package com.torvedor.enterprise.android.tbc.common.utils.timer;

import android.os.CountDownTimer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A {@link CountDownTimer} that can be started manually and only reports when it finishes.
 */
public final class ResettableCountDownTimer extends CountDownTimer {
    private Function0<Unit> onFinishCallback;
    private boolean running;

    /**
     * Both values are in milliseconds, as CountDownTimer expects.
     */
    public ResettableCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public final void setOnFinishCallback(Function0<Unit> callback) {
        onFinishCallback = callback;
    }

    public final boolean getRunning() {
        return running;
    }

    /**
     * Starts the timer unless it is already running.
     * {@link #onFinish()} is only called once the time left until finish reaches zero.
     *
     * Use this method where you don't want the broadcast of each interval occurrence.
     */
    public final void start2() {
        if (!running) {
            running = true;
            cancel(); // Ensure there should be only single instance running
            start();
        }
    }

    public final void stop() {
        cancel();
        // Cancelling does not call onFinish, so the callback never fires after stop.
        running = false;
    }

    @Override
    public void onFinish() {
        // Cleared before the callback runs, so the callback can call start2 to restart the timer.
        running = false;
        Function0<Unit> callback = onFinishCallback;
        if (callback != null) {
            callback.invoke();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {}
}
