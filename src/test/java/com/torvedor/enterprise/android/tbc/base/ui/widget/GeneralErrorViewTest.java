/*
 * Attaches a GeneralErrorView to a themed activity and sets a connection error with a listener.
 * The test checks that the message comes from the error type's string resource and that, for these
 * arguments, retry is shown and cancel is hidden. Tapping retry must call onRetry alone.
 */
package com.torvedor.enterprise.android.tbc.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.network.NetworkError2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralErrorViewTest {

    @Test
    public void showsTheErrorAndItsRetryCallsBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        GeneralErrorView errorView = new GeneralErrorView(activity);
        root.addView(errorView);

        // calls[0] counts onRetry and calls[1] counts onCancel; the array lets the anonymous
        // listener update them.
        final int[] calls = new int[2];
        // With both nulls and the flags false then true, the view is expected to show retry and
        // hide cancel, as the assertions below check.
        errorView.setError(NetworkError2.ErrorType.CONNECTION, null, null, false, true,
                new GeneralErrorView.GeneralErrorListener() {
                    @Override
                    public void onRetry() {
                        calls[0]++;
                    }

                    @Override
                    public void onCancel() {
                        calls[1]++;
                    }
                });

        TextView message = errorView.findViewById(R.id.tvErrorMessage);
        // The expected text comes from the same resource the error type names, so the test does
        // not depend on the wording.
        assertEquals(activity.getString(NetworkError2.ErrorType.CONNECTION.getErrorMessageRes()),
                message.getText().toString());
        View retry = errorView.findViewById(R.id.tvErrorRetry);
        assertNotNull(retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, errorView.findViewById(R.id.tvErrorCancel).getVisibility());

        // One tap must count one retry and no cancel.
        retry.performClick();
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
    }
}
