package com.torvedor.enterprise.android.tbc.base.ui.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torvedor.enterprise.android.tbc.common.utils.dialog.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows and hides one activity's progress dialog, and tells its listeners when it does.
 */
public class TBCProgressDialogManager {

    /**
     * Told when the progress dialog appears and goes away.
     */
    public interface OnLoadingIndicatorListener {

        void onShow();

        void onHide();
    }

    private static final String TAG = "TBCProgressDialogManager";

    private final FragmentManager fragmentManager;

    private final List<OnLoadingIndicatorListener> listeners = new ArrayList<>();

    /** The dialog last shown, also while its add is still pending and the tag finds nothing. */
    private ProgressDialogFragment dialog;

    public TBCProgressDialogManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Replaces a dialog still shown, so its text is the latest one. Shows nothing once the activity
     * has saved its state.
     */
    public void show(String text) {
        hide(true);
        if (fragmentManager.isStateSaved()) {
            return;
        }
        dialog = ProgressDialogFragment.Companion.newInstance(text);
        dialog.show(fragmentManager, TAG);
        for (OnLoadingIndicatorListener listener : new ArrayList<>(listeners)) {
            listener.onShow();
        }
    }

    /**
     * Does nothing while no dialog is shown. Once the activity has saved its state, the dialog is
     * dismissed allowing state loss, whatever allowStateLoss says.
     */
    public void hide(boolean allowStateLoss) {
        Fragment fragment = dialog != null ? dialog : fragmentManager.findFragmentByTag(TAG);
        dialog = null;
        if (fragment instanceof ProgressDialogFragment) {
            if (allowStateLoss || fragmentManager.isStateSaved()) {
                ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
            } else {
                ((ProgressDialogFragment) fragment).dismiss();
            }
            for (OnLoadingIndicatorListener listener : new ArrayList<>(listeners)) {
                listener.onHide();
            }
        }
    }

    public void addOnLoadingIndicatorListener(OnLoadingIndicatorListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnLoadingIndicatorListener(OnLoadingIndicatorListener listener) {
        listeners.remove(listener);
    }
}
