package com.torvedor.enterprise.android.tbc.base.contract;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torvedor.enterprise.android.tbc.network.NetworkError2;

/**
 * What a screen offers its fragments and helpers: its activity and context, the progress dialog
 * and the error banners.
 */
public interface ViewContract {

    Activity getViewActivity();

    Context getViewContext();

    /**
     * An empty text shows the dialog without a label.
     */
    void showProgress(String text);

    /**
     * A null drawable uses the error type's banner drawable.
     */
    void showError(NetworkError2 error, Drawable errorDrawable);

    void showErrorBanner(String errorMessage, Drawable errorDrawable);
}
