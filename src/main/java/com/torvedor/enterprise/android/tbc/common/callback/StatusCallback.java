/*
 * Callback reporting whether an operation succeeded, along with a message string.
 */
package com.torvedor.enterprise.android.tbc.common.callback;

public interface StatusCallback {

  void onResult(boolean success, String message);
}
