/*
 * Shows a progress dialog that the user cannot cancel, with an optional label taken from a string
 * argument. newInstance stores the text in the arguments bundle under KEY_DIALOG_TEXT, and
 * readArguments copies it into dialogText. bindViews looks up the container and label views, and
 * applyDialogText then uses the text and the label view to show, hide or leave the label. The page
 * name is looked up in the app configuration.
 */
package com.torvedor.enterprise.android.tbc.common.utils.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.enterprise.android.tbc.AppConfig;
import com.torvedor.enterprise.android.tbc.ConfigKeys;
import com.torvedor.enterprise.android.tbc.base.error.BaseDialogFragment;
import com.tbcstory.app.android.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressDialogFragment extends BaseDialogFragment {
    public static final Companion Companion = new Companion(null);
    private TextView episodeNameView;
    private LinearLayout container;
    private String dialogText;
    private HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_progress_dialog;
    }

    @Override
    public void readArguments() {
        Bundle arguments = getArguments();
        // Null when no arguments were set or the key is missing, which applyDialogText treats as
        // leaving the label untouched.
        dialogText = arguments != null ? arguments.getString("KEY_DIALOG_TEXT") : null;
    }

    @Override
    public void bindViews(View rootView) {
        Intrinsics.checkParameterIsNotNull(rootView, "rootView");
        View view = rootView.findViewById(R.id.llContainer);
        // Throws if the layout has no llContainer view; the label view may be null and is
        // null-checked wherever it is used.
        Intrinsics.checkExpressionValueIsNotNull(view, "rootView.findViewById(R.id.llContainer)");
        container = (LinearLayout) view;
        episodeNameView = (TextView) rootView.findViewById(R.id.tvProgressDialogEpisodeName);
    }

    @Override
    public void applyDialogText() {
        setCancelable(false);
        String text = this.dialogText;
        // Without any text argument the label is left untouched
        if (text != null) {
            // An empty string hides the label, and any other text is set and made visible, so a
            // label hidden by an earlier call reappears.
            if (text.length() == 0) {
                TextView nameView = this.episodeNameView;
                if (nameView != null) {
                    nameView.setVisibility(View.GONE);
                }
            } else {
                TextView nameView = this.episodeNameView;
                if (nameView != null) {
                    nameView.setText(this.dialogText);
                }
                TextView shownView = this.episodeNameView;
                if (shownView != null) {
                    shownView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean allowsBackPress() {
        return true;
    }

    @Override
    public String getPageName() {
        // Looks up the loading-dialog key in the configured screen names and falls back to an
        // empty string when no name is mapped to it.
        String name = (String) AppConfig.getScreenNames().get(ConfigKeys.getLoadingDialogKey());
        return name == null ? "" : name;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass has torn down the view; the cache is null-checked because it
        // may never have been created.
        clearViewCache();
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * dialogText must be non-null or the check throws; an empty string gives a dialog with the
         * label hidden.
         */
        public final ProgressDialogFragment newInstance(String dialogText) {
            Intrinsics.checkParameterIsNotNull(dialogText, "dialogText");
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("KEY_DIALOG_TEXT", dialogText);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
