/*
 * Describes a conversation background: a colour string, an optional image or video source, and how
 * it appears (fade-in or none). All three fields are mutable. A shared default instance is built
 * at class load and reached through the Companion: black, with no source and no animation.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

public final class Background implements Serializable {
    public static final String DEFAULT_BACKGROUND_COLOR = "#000000";
    public static final Companion Companion = new Companion();
    /**
     * This is a single shared mutable object, so a setter called on it changes the default for
     * every other holder.
     */
    private static final Background DEFAULT_BACKGROUND_OBJECT = new Background(DEFAULT_BACKGROUND_COLOR, null,
            new AppearanceAnimation.None());
    private String color;
    /**
     * null means there is no image or video source, as in the default object.
     */
    private Type type;
    private AppearanceAnimation appearanceAnimation;

    public Background(String color, Type type, AppearanceAnimation appearanceAnimation) {
        this.color = color;
        this.type = type;
        this.appearanceAnimation = appearanceAnimation;
    }

    public final String getColor() {
        return color;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final Type getType() {
        return type;
    }

    public final void setType(Type type) {
        this.type = type;
    }

    public final AppearanceAnimation getAppearanceAnimation() {
        return appearanceAnimation;
    }

    public final void setAppearanceAnimation(AppearanceAnimation appearanceAnimation) {
        this.appearanceAnimation = appearanceAnimation;
    }

    public abstract static class Type implements Serializable {
        /**
         * Private constructors make Image and Video the only Type kinds; AppearanceAnimation does
         * the same for FadeIn and None.
         */
        private Type() {}

        public static final class Image extends Type implements Serializable {
            private final String path;

            public Image(String path) {
                super();
                this.path = path;
            }

            public final String getPath() {
                return path;
            }
        }

        public static final class Video extends Type implements Serializable {
            private final String path;

            public Video(String path) {
                super();
                this.path = path;
            }

            public final String getPath() {
                return path;
            }
        }
    }

    public abstract static class AppearanceAnimation implements Serializable {
        private AppearanceAnimation() {}

        /**
         * Stateless marker; the serializer checks for it with instanceof, so any instance counts
         * the same.
         */
        public static final class FadeIn extends AppearanceAnimation implements Serializable {
            public FadeIn() {
                super();
            }
        }

        public static final class None extends AppearanceAnimation implements Serializable {
            public None() {
                super();
            }
        }
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Returns the same instance on every call, not a copy.
         */
        public final Background getDEFAULT_BACKGROUND_OBJECT() {
            return Background.DEFAULT_BACKGROUND_OBJECT;
        }
    }
}
