/*
 * Names the two sides, left and right, using one string both as the Gson serialized name and as
 * the value that byValue matches against.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.annotations.SerializedName;

public enum Position {
    @SerializedName("left")
    LEFT("left"),
    @SerializedName("right")
    RIGHT("right");

    public static final PositionCompanion Companion = new PositionCompanion();
    private final String value;

    Position(final String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static final class PositionCompanion {

        private PositionCompanion() {
        }

        // Returns the constant with the given value, or null if none matches
        public final Position byValue(final String value) {
            // The match is exact and case-sensitive, so "Left", "LEFT" or a null input returns
            // null.
            if (value != null) {
                for (final Position position : Position.values()) {
                    if (position.getValue().equals(value)) {
                        return position;
                    }
                }
            }
            return null;
        }
    }
}
