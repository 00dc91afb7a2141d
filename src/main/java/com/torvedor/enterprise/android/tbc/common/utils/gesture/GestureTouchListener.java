/*
 * Turns touches on a view into swipe and tap callbacks. onTouch hands every event to a
 * GestureDetector. Its inner listener sorts each fling by dominant axis, distance and speed, then
 * calls one of five empty hooks that subclasses override.
 */
package com.torvedor.enterprise.android.tbc.common.utils.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torvedor.enterprise.android.tbc.common.cache.Logger;

public class GestureTouchListener implements View.OnTouchListener {
    /**
     * Minimum travel in pixels along the dominant axis; the check is strict, so exactly 100 is not
     * a swipe.
     */
    private static final float SWIPE_THRESHOLD = 100.0F;
    /**
     * Minimum fling speed on that axis, in pixels per second.
     */
    private static final float SWIPE_VELOCITY_THRESHOLD = 100.0F;

    private final GestureDetector gestureDetector;

    public GestureTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private Logger logger = Logger.Companion.create("GestureListener");

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes onTouch return true for it, so the view keeps sending
            // the rest of the gesture and a fling can be detected.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTap();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // Horizontal Swipe
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Example: diffX -150, diffY 40 and velocityX -800 pass both checks, and since
                    // diffX is negative, onSwipeLeft runs. Equal distances on both axes go to the
                    // vertical branch instead.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                }

                // Vertical Swipe
                else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen Y grows downward, so a positive diffY is a downward swipe.
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                        return true;
                    }
                }
            } catch (Exception exception) {
                // Exceptions thrown by overridden hooks also land here, because the hooks run
                // inside the try; the fling is then reported as unhandled.
                logger.logThrowable(exception);
            }

            return false;
        }
    }

    public void onSwipeRight() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeUp() {

    }

    public void onSwipeDown() {

    }

    public void onTap() {

    }
}
