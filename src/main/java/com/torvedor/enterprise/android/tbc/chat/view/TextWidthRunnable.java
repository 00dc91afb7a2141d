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
        // If com.a.a.a.d.a() returned 1000, the max width would be 800. The int cast drops any
        // fraction.
        this.textView.setMaxWidth((int) (com.a.a.a.d.a() * 0.8));
    }
}
