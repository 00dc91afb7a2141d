package com.torvedor.enterprise.android.tbc.chat.view;

import android.widget.TextView;

// Limits the text view to 80% of the screen width
final class TextWidthRunnable implements Runnable {
    final TextView textView;

    TextWidthRunnable(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void run() {
        // If ScreenUtils.getScreenWidth() returned 1000, the max width would be 800. The int cast drops any
        // fraction.
        this.textView.setMaxWidth((int) (com.utils.android.screen.ScreenUtils.getScreenWidth() * 0.8));
    }
}
