/*
 * Contract for objects that report whether they are currently enabled.
 */
package com.torvedor.enterprise.android.tbc.common.callback;

public interface Toggleable {

  boolean isEnabled();
}
