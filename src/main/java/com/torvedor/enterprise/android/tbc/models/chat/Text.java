/*
 * Models a styled piece of chat text: a required value, a font size, a text color string, an
 * optional style and an optional animation. The nested Style, Size and TextAnimation enums map
 * their JSON names through @SerializedName, and each offers a Companion.byValue lookup by that
 * name. Style and TextAnimation lookups return null for an unknown name, while Size falls back to
 * REGULAR. The mask constructor lets callers such as TextSerializer build a Text with defaults and
 * then set parsed fields one at a time.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class Text implements Serializable {

    /**
     * Default size and animation, used by the mask constructor and reached by
     * Size.Companion.byValue through Text.Companion.
     */
    private static final Size DEFAULT_FONT_SIZE = Size.REGULAR;

    private static final TextAnimation DEFAULT_ANIM = TextAnimation.LINE;

    /**
     * The same literal that the mask constructor substitutes for textColor when bit 4 is set.
     */
    public static final String DEFAULT_TEXT_COLOR = "#ffffff";

    public static final Text.Companion Companion = new Text.Companion((DefaultConstructorMarker)null);

    /**
     * value, fontSize and textColor are kept non-null by the constructor and their setters, while
     * style and anim accept null.
     */
    private String value;

    private Size fontSize;

    private String textColor;

    private Style style;

    private TextAnimation anim;

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.value = value;
    }

    public Text(String value, Size fontSize, String textColor, Style style, TextAnimation anim) {
        super();
        Intrinsics.checkParameterIsNotNull(value, "value");
        Intrinsics.checkParameterIsNotNull(fontSize, "fontSize");
        Intrinsics.checkParameterIsNotNull(textColor, "textColor");
        this.value = value;
        this.fontSize = fontSize;
        this.textColor = textColor;
        this.style = style;
        this.anim = anim;
    }

    // Each bit set in mask replaces the matching argument with its default
    public Text(String value, Size fontSize, String textColor, Style style, TextAnimation anim, int mask, DefaultConstructorMarker __) {
        // Example: TextSerializer passes mask 30 (2+4+8+16), so value is kept while fontSize
        // becomes REGULAR, textColor "#ffffff", style null and anim LINE. Bit 1 has no effect here
        // because value has no default.
        this(value, (mask & 2) != 0 ? DEFAULT_FONT_SIZE : fontSize, (mask & 4) != 0 ? "#ffffff" : textColor, (mask & 8) != 0 ? (Style)null : style, (mask & 16) != 0 ? DEFAULT_ANIM : anim);
    }

    public final Size getFontSize() {
        return fontSize;
    }

    public final void setFontSize(Size fontSize) {
        Intrinsics.checkParameterIsNotNull(fontSize, "<set-?>");
        this.fontSize = fontSize;
    }

    public final String getTextColor() {
        return textColor;
    }

    public final void setTextColor(String textColor) {
        Intrinsics.checkParameterIsNotNull(textColor, "<set-?>");
        this.textColor = textColor;
    }

    public final Style getStyle() {
        return style;
    }

    public final void setStyle(Style style) {
        this.style = style;
    }

    public final TextAnimation getAnim() {
        return anim;
    }

    public final void setAnim(TextAnimation anim) {
        this.anim = anim;
    }


    public static enum Style {
        @SerializedName("light")
        LIGHT("light"),
        @SerializedName("regular")
        REGULAR("regular"),
        @SerializedName("medium")
        MEDIUM("medium"),
        @SerializedName("bold")
        BOLD("bold"),
        @SerializedName("heavy")
        HEAVY("heavy");

        public static final Companion Companion = new Companion(null);

        private final String value;

        private Style(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker __) {
                this();
            }

            /**
             * Scans values() in declaration order and returns the first constant whose value
             * equals the argument, using null-safe equality. For example, "bold" gives BOLD, while
             * "Bold" or null gives null, because the comparison is case-sensitive and no constant
             * holds a null value.
             */
            public final  Style byValue(String value) {
                Style[] styles = values();
                int index = 0;
                int count = styles.length;

                Style result;
                do {
                    Object found;
                    if (index < count) {
                        Object candidate = styles[index];
                        if (!Intrinsics.areEqual(((Style) candidate).getValue(), value)) {
                            ++index;
                            continue;
                        }

                        found = candidate;
                    } else {
                        found = null;
                    }

                    result = (Style) found;
                    break;
                } while (true);

                return result;
            }
        }
    }

    /**
     * Maps JSON size names to an integer returned by getValue; for example, "medium" reads as
     * MEDIUM with value 20.
     */
    public static enum Size {
        @SerializedName("small")
        SMALL(14),
        @SerializedName("regular")
        REGULAR(16),
        @SerializedName("medium")
        MEDIUM(20),
        @SerializedName("large")
        LARGE(24),
        @SerializedName("xlarge")
        XLARGE(28);

        public static final java.lang.String SIZE_SMALL_STRING = "small";
        public static final java.lang.String SIZE_MEDIUM_STRING = "medium";
        public static final java.lang.String SIZE_REGULAR_STRING = "regular";
        public static final java.lang.String SIZE_XLARGE_STRING = "xlarge";
        public static final java.lang.String SIZE_LARGE_STRING = "large";

        public static final Companion Companion = new Companion(null);

        private final int value;

        public final int getValue() {
            return this.value;
        }



        private Size(int value) {
            this.value = value;
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker __) {
                this();
            }

            /**
             * Switches on the name, and for null or any unmatched string such as "huge" returns
             * REGULAR through Text.Companion.getDEFAULT_FONT_SIZE.
             */
            public final Size byValue(String value) {
                if (value != null) {
                    switch (value) {
                        case SIZE_SMALL_STRING:
                            return Size.SMALL;
                        case SIZE_REGULAR_STRING:
                            return Size.REGULAR;
                        case SIZE_MEDIUM_STRING:
                            return Size.MEDIUM;
                        case SIZE_LARGE_STRING:
                            return Size.LARGE;
                        case SIZE_XLARGE_STRING:
                            return Size.XLARGE;
                    }
                }
                return Text.Companion.getDEFAULT_FONT_SIZE();
            }
        }


    }

    /**
     * Animation names, which byValue below compares against getValue in the same way as Style.
     */
    public static enum TextAnimation {
        @SerializedName("typewriter")
        TYPEWRITER("typewriter"),
        @SerializedName("line")
        LINE("line"),
        @SerializedName("move_left")
        MOVE_LEFT("move_left"),
        @SerializedName("move_right")
        MOVE_RIGHT("move_right");

        public static final Companion Companion = new Companion(null);

        private final String value;

        private TextAnimation(String value) {
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        public static final class Companion {
            private Companion() {
            }

            public Companion(DefaultConstructorMarker __) {
                this();
            }

            /**
             * Same first-match scan as Style.Companion.byValue: "move_left" gives MOVE_LEFT, and
             * an unknown name or null gives null, with no fallback to DEFAULT_ANIM.
             */
            public final TextAnimation byValue(String value) {
                TextAnimation[] animations = values();
                int index = 0;
                int count = animations.length;

                TextAnimation result;
                do {
                    Object found;
                    if (index < count) {
                        Object candidate = animations[index];
                        if (!Intrinsics.areEqual(((TextAnimation) candidate).getValue(), value)) {
                            ++index;
                            continue;
                        }

                        found = candidate;
                    } else {
                        found = null;
                    }

                    result = (TextAnimation) found;
                    break;
                } while (true);

                return result;
            }

        }
    }


    /**
     * Exposes the private defaults; Size.Companion.byValue reads the default size through this
     * class.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker __) {
            this();
        }

        public final Text.Size getDEFAULT_FONT_SIZE() {
            return DEFAULT_FONT_SIZE;
        }

        public final Text.TextAnimation getDEFAULT_ANIM() {
            return DEFAULT_ANIM;
        }
    }
}
