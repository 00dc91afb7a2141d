/*
 * Shows a DialogFragment through the host fragment's child fragment manager. It skips the show
 * when a fragment with the same tag is already attached there. The dialog and tag from the latest
 * call are kept in fields, which the private show step then reads.
 */
package com.torvedor.enterprise.android.tbc.common.dialog;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.torvedor.enterprise.android.tbc.common.cache.Logger;

/**
 * A Helper to show dialog.
 */

public final class DialogHelper {


  /*
  Constructors
  */
  public DialogHelper(@NonNull Fragment fragment) {
    this.fragment = fragment;
  }

  public <D extends DialogFragment> void show(@NonNull D dialog,
      @NonNull String dialogTag) {
    // Dialogs shown through this overload are always cancelable.
    showDialog(dialog, dialogTag, true);
  }

  public <D extends DialogFragment> void showDialog(@NonNull D dialog,
      @NonNull String dialogTag, boolean cancelable) {
    // These fields are overwritten on every call, so the helper only remembers the most recent
    // dialog and tag.
    this.dialog = dialog;
    this.dialogTag = dialogTag;
    this.dialog.setCancelable(cancelable);
    showDialogIfNeeded();
  }

  /*
  Fragment Management / LifeCycle
  */
  private void showDialogIfNeeded() {
    /* Checking a case which dialog is shown by Fragment Manager */
    Fragment viewFragment = fragment.getChildFragmentManager()
        .findFragmentByTag(dialogTag);
    // A fragment already registered under this tag means the dialog is showing, so showing again
    // would add a duplicate.
    if (viewFragment == null) {
      try {
        dialog.show(fragment.getChildFragmentManager(),
            dialogTag);
      } catch (IllegalStateException e) {
        // An IllegalStateException from show is logged and swallowed, so in that case the dialog
        // is simply not shown.
        Logger.Companion.create("Dialog")
            .error(e.getMessage() != null ? e.getMessage() : "");
      }
    }
  }

  /*
  Variables
  */
  private final Fragment fragment;
  private DialogFragment dialog;
  private String dialogTag;

}
