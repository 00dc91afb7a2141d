/*
 * Builds two base widgets directly in a fresh themed activity and checks how each shows its error.
 * The empty/error container shows its general error view with the message set on it and passes a
 * retry tap to the listener. It then hides itself entirely once data is reported. The phone input
 * shows its error text while the number is rejected and hides it once the number is accepted.
 */
package com.torvedor.enterprise.android.tbc.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.common.utils.ui.CommonEmptyErrorContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseWidgetsTest {

    /**
     * Each call builds a new activity, so the two tests share no views; the theme lets the
     * widgets' layouts inflate with the app's attributes.
     */
    private FragmentActivity activity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    @Test
    public void emptyErrorContainerShowsTheErrorWithItsRetry() {
        CommonEmptyErrorContainer container = new CommonEmptyErrorContainer(activity());
        // A one-element array lets the anonymous listener count taps, since a captured local must
        // be effectively final.
        final int[] retries = new int[1];
        container.setOnGeneralErrorListener(new GeneralErrorView.GeneralErrorListener() {
            @Override
            public void onRetry() {
                retries[0]++;
            }

            @Override
            public void onCancel() {
            }
        });
        // The message is set before the state change, and the error text view is expected to show
        // it once ERROR is applied.
        container.setErrorMessage("offline");

        // ERROR makes both the container and its nested vGeneralError view visible.
        container.setViewState(CommonEmptyErrorContainer.ViewState.ERROR);
        View errorView = container.findViewById(R.id.vGeneralError);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals("offline", ((TextView) errorView.findViewById(R.id.tvErrorMessage)).getText().toString());
        errorView.findViewById(R.id.tvErrorRetry).performClick();
        assertEquals(1, retries[0]);

        // HAS_DATA hides the whole container, not only the error view inside it.
        container.setViewState(CommonEmptyErrorContainer.ViewState.HAS_DATA);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void phoneInputShowsItsErrorUntilTheNumberIsValid() throws Exception {
        TBCPhoneInputLayoutView input = new TBCPhoneInputLayoutView(activity());
        TextView error = input.findViewById(R.id.tvInputError);

        // "09-" is rejected and leaves the error text visible; the ten-digit "0912345678" is
        // accepted and the error text is gone.
        input.getEtInputContent().setText("09-");
        assertFalse(input.isValid());
        assertEquals(View.VISIBLE, error.getVisibility());

        input.getEtInputContent().setText("0912345678");
        assertTrue(input.isValid());
        assertEquals(View.GONE, error.getVisibility());
    }
}
