/*
 * Makes a view focusable, also in touch mode, then requests focus; the flags come first since
 * requestFocus fails on an unfocusable view.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.focus;

import android.view.View;

public final class FocusHelper {
    public static final FocusHelperCompanion Companion = new FocusHelperCompanion();

    public static final class FocusHelperCompanion {
        private FocusHelperCompanion() {}

        public final void focusView(View view) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }
}
