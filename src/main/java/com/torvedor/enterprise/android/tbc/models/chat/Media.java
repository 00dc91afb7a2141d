/*
 * An immutable record of a primary media item and an optional secondary one, each described by a
 * type string and a source string. The primary type and src are checked for null; the secondary
 * pair may be null.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Media implements Serializable {
    private final String type;
    private final String src;
    private final String secondaryType;
    private final String secondarySrc;

    public Media(String type, String src, String secondaryType, String secondarySrc) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(src, "src");
        this.type = type;
        this.src = src;
        this.secondaryType = secondaryType;
        this.secondarySrc = secondarySrc;
    }

    public final String getType() {
        return this.type;
    }

    public final String getSrc() {
        return this.src;
    }

    public final String getSecondaryType() {
        return this.secondaryType;
    }

    public final String getSecondarySrc() {
        return this.secondarySrc;
    }
}
