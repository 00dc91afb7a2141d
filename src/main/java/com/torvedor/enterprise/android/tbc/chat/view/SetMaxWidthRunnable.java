/*
 * Caps a text view's maximum width at 80 percent of the screen width; for example, a width of 1080
 * gives 864.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.widget.TextView;

import com.utils.android.screen.ScreenUtils;

final class SetMaxWidthRunnable implements Runnable {
    final TextView textView;

    public final void run() {
        this.textView.setMaxWidth((int)(ScreenUtils.getScreenWidth() * 0.8D));
    }

    SetMaxWidthRunnable(TextView textView) {
        this.textView = textView;
    }
}
