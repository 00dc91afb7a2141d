/*
 * Enumerates three vertical placements for chat content, each carrying the lowercase string used
 * for it in JSON. Gson maps those strings through the SerializedName annotations, while the
 * companion offers the same mapping by hand through byValue and supplies TOP as the default.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum VerticalPosition {
    @SerializedName("top")
    TOP("top"),
    @SerializedName("center")
    CENTER("center"),
    @SerializedName("bottom")
    BOTTOM("bottom");

    public static final VerticalPositionCompanion Companion = new VerticalPositionCompanion(null);
    private final String value;

    public final String getValue() {
        return this.value;
    }

    public static final class VerticalPositionCompanion {
        public final VerticalPosition defaultValue() {
            return TOP;
        }

        private VerticalPositionCompanion() {
        }

        public VerticalPositionCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Scans the constants in declaration order and returns the first whose value equals the
         * argument exactly; matching is case-sensitive, so "center" gives CENTER but "Center", an
         * unknown string or null gives null.
         */
        public final VerticalPosition byValue(String value) {
            if (value != null) {
                for (VerticalPosition verticalPosition : VerticalPosition.values()) {
                    if (Intrinsics.areEqual((Object) verticalPosition.getValue(), (Object) value)) {
                        return verticalPosition;
                    }
                }
            }
            return null;
        }
    }

    private VerticalPosition(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.value = value;
    }
}
