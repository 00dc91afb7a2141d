/*
 * Shows and hides a loading indicator around a sub-comment request.
 */
package com.torvedor.enterprise.android.tbc.comment;

public interface LoadingDisplayCallback {
    void showLoading();

    void hideLoading();
}
