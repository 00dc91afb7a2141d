/*
 * Holds the mutable settings of an overlay: a required Action fixed at construction, plus
 * presentation options changed through setters. The constructor sets timing to BEFORE, skip and
 * autoDismiss to true and the vertical position to TOP. Animation, background and voice start
 * null, and needVibration starts false. The nested AnimationType and Timing enums keep the same
 * wire string in their @SerializedName annotation and in their value field, so Gson and the
 * byValue lookups map names alike.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OverlayAction implements Serializable {
    private final Action action;
    private AnimationType animation;
    private Background background;
    private Timing timing;
    private Voice voice;
    private boolean needVibration;
    private boolean skip;
    private boolean autoDismiss;
    private VerticalPosition verticalPosition;

    public static final Companion Companion = new Companion(null);
    /**
     * The constructor does not read this constant; it sets autoDismiss to true directly, so
     * changing the constant alone does not change new instances.
     */
    public static final boolean DEFAULT_AUTO_DISMISS = true;

    public enum AnimationType {
        @SerializedName(value = "move_bottom")
        FROM_BOTTOM("move_bottom"),
        @SerializedName(value = "zoom")
        BOUNCING("zoom"),
        @SerializedName(value = "rotate")
        ROTATE("rotate"),
        @SerializedName(value = "fade_in")
        FADE_IN("fade_in"),
        @SerializedName(value = "line")
        LINE("line"),
        @SerializedName(value = "typewriter")
        WORD("typewriter");

        public static final Companion Companion = new Companion(null);
        private final String value;

        public final String getValue() {
            return this.value;
        }

        AnimationType(String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            this.value = value;
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            /**
             * Scans all constants with an exact, case-sensitive match, and returns null for null
             * or unknown input. For example, "zoom" yields BOUNCING but "Zoom" yields null, so
             * callers must handle a missing animation.
             */
            public final AnimationType byValue(String value) {
                if (value == null) {
                    return null;
                }
                for (AnimationType type : values()) {
                    if (Intrinsics.areEqual(type.getValue(), value)) return type;
                }

                return null;
            }
        }
    }

    public enum Timing {
        @SerializedName(value = "before")
        BEFORE("before"),
        @SerializedName(value = "after")
        AFTER("after"),
        @SerializedName(value = "press")
        PRESS("press");

        public static final Companion Companion = new Companion(null);
        private final String value;

        public final String getValue() {
            return this.value;
        }

        Timing(String value) {
            this.value = value;
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker defaultConstructorMarker) {
                this();
            }

            /**
             * byValue uses BEFORE for null input, and the OverlayAction constructor uses it too.
             */
            public final Timing defaultValue() {
                return BEFORE;
            }

            // Falls back to the default only for a null value; an unknown value yields null.
            public final Timing byValue(String value) {
                // For example, byValue(null) gives BEFORE, byValue("press") gives PRESS, and
                // byValue("later") gives null.
                if (value == null) {
                    return defaultValue();
                }
                for (Timing timing : Timing.values()) {
                    if (Intrinsics.areEqual(timing.getValue(), value)) return timing;
                }
                return null;
            }
        }
    }

    public OverlayAction(Action action) {
        super();
        Intrinsics.checkNotNullParameter(action, "action");
        this.action = action;
        // Timing is never null: it starts from the Companion default, and setTiming rejects null.
        this.timing = Timing.Companion.defaultValue();
        this.skip = true;
        this.autoDismiss = true;
        this.verticalPosition = VerticalPosition.TOP;
    }

    public final Action getAction() {
        return this.action;
    }

    public final AnimationType getAnimation() {
        return this.animation;
    }

    public final void setAnimation(AnimationType animationType) {
        this.animation = animationType;
    }

    public final Background getBackground() {
        return this.background;
    }

    public final void setBackground(Background background) {
        this.background = background;
    }

    public final Timing getTiming() {
        return this.timing;
    }

    public final void setTiming(Timing timing) {
        Intrinsics.checkNotNullParameter(timing, "<set-?>");
        this.timing = timing;
    }

    public final Voice getVoice() {
        return this.voice;
    }

    public final void setVoice(Voice voice) {
        this.voice = voice;
    }

    public final boolean getNeedVibration() {
        return this.needVibration;
    }

    public final void setNeedVibration(boolean needVibration) {
        this.needVibration = needVibration;
    }

    public final boolean getSkip() {
        return this.skip;
    }

    public final void setSkip(boolean skip) {
        this.skip = skip;
    }

    public final boolean getAutoDismiss() {
        return this.autoDismiss;
    }

    public final void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public final VerticalPosition getVerticalPosition() {
        return this.verticalPosition;
    }

    /**
     * Like timing, the vertical position cannot be set to null, so getVerticalPosition always
     * returns a value.
     */
    public final void setVerticalPosition(VerticalPosition verticalPosition) {
        Intrinsics.checkNotNullParameter(verticalPosition, "<set-?>");
        this.verticalPosition = verticalPosition;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Always returns true, whatever the animation or timing.
     */
    public final boolean shouldPerformPresentAnimation() {
        return true;
    }
}
