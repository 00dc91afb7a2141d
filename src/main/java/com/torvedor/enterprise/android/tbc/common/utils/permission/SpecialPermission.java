/*
 * Names two permission kinds, VIBRATE and WRITE_SETTING, as enum constants.
 */
package com.torvedor.enterprise.android.tbc.common.utils.permission;

public enum SpecialPermission {
    VIBRATE,
    WRITE_SETTING;

    SpecialPermission() {}
}
