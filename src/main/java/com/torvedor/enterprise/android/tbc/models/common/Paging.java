/*
 * Wraps the Cursor found under the JSON key "cursors"; the field and getter are named paging
 * although they hold that cursor object.
 */
package com.torvedor.enterprise.android.tbc.models.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Paging implements Serializable {
    @SerializedName("cursors")
    private Cursor paging;

    public final Cursor getPaging() {
        return this.paging;
    }
}
