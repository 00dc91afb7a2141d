/*
 * Shows a minimal BaseDialogFragment subclass in a themed Robolectric activity. The test checks
 * that the base class calls the four hooks once each, in a fixed order, and that the view bound in
 * bindViews becomes the dialog's view. It also checks that the title is reported as the screen
 * name and that dismissDialog removes the fragment. ErrorDialog only records hook names and keeps
 * the bound view, and the test reads that state back after showing it.
 */
package com.torvedor.enterprise.android.tbc.base.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tbcstory.app.android.R;
import com.torvedor.enterprise.android.tbc.base.ui.widget.GeneralErrorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    /** A dialog that shows the general error layout and records its hooks. */
    public static class ErrorDialog extends BaseDialogFragment {
        /**
         * The order of entries is the order the base class called the hooks, and the test expects
         * exactly four, so a hook called twice would fail it.
         */
        final List<String> hooks = new ArrayList<>();
        GeneralErrorView errorView;

        @Override
        public int getLayoutId() {
            return R.layout.view_base_general_error;
        }

        @Override
        public String getTitle() {
            return "error dialog";
        }

        @Override
        public void readArguments() {
            hooks.add("readArguments");
        }

        @Override
        public void bindViews(View rootView) {
            hooks.add("bindViews");
            // The cast holds because getLayoutId inflates a layout whose root is a
            // GeneralErrorView; the test later compares this field with getView().
            errorView = (GeneralErrorView) rootView;
        }

        @Override
        public void setupViews() {
            hooks.add("setupViews");
        }

        @Override
        public void setupDialog() {
            hooks.add("setupDialog");
        }
    }

    @Test
    public void showsItsLayoutAfterTheHooksAndDismisses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the dialog inflates its layout, so the error view's widgets
        // resolve their attributes from AppTheme.
        activity.setTheme(R.style.AppTheme);
        ErrorDialog dialog = new ErrorDialog();
        dialog.show(activity.getSupportFragmentManager(), "error");
        // show only queues a transaction; running it and then idling the main looper makes every
        // hook run before the assertions.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        // The screen name is expected to be the string returned by getTitle.
        assertEquals("error dialog", dialog.getScreenName());
        assertNotNull(dialog.errorView);
        assertEquals(dialog.errorView, dialog.getView());
        assertEquals(4, dialog.hooks.size());
        assertEquals("readArguments", dialog.hooks.get(0));
        assertEquals("bindViews", dialog.hooks.get(1));
        assertEquals("setupViews", dialog.hooks.get(2));
        assertEquals("setupDialog", dialog.hooks.get(3));
        assertTrue(dialog.isAdded());

        dialog.dismissDialog();
        // dismissDialog also goes through a fragment transaction, which must run before isAdded
        // reports false.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isAdded());
    }
}
