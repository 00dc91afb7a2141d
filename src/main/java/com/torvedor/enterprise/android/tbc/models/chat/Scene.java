/*
 * Holds a scene's id, its display style (SceneMeta), its conversation array and its transition,
 * plus per-instance text defaults and the nested Introduction. SceneDeserializer and
 * SceneIntroductionDeserializer in this package create these objects through their constructors
 * and then overwrite only the optional values that the JSON supplies. The constructor defaults
 * here are therefore what a missing key resolves to. Transition and SceneMeta can each be looked
 * up from their style strings with byValue.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Scene implements Serializable {
    private String id;
    private final SceneMeta sceneMeta;
    private final AbstractConversation[] conversations;
    /**
     * Mutable and set to PUSH by the constructor; SceneDeserializer replaces it only when the JSON
     * gives a transition.
     */
    private Transition transition;
    /**
     * The constructor fixes these three defaults to "#ffffff", REGULAR size and TYPEWRITER
     * animation. They are instance fields rather than statics, so each Scene carries its own copy
     * of the same values.
     */
    private final String DEFAULT_TEXT_COLOR;
    private final Text.Size DEFAULT_FONT_SIZE;
    private final Text.TextAnimation DEFAULT_ANIM;

    public Scene(final String id, final SceneMeta sceneMeta, final AbstractConversation[] conversations) {
        this.id = id;
        this.sceneMeta = sceneMeta;
        this.conversations = conversations;
        this.transition = Transition.Companion.default_();
        this.DEFAULT_TEXT_COLOR = "#ffffff";
        this.DEFAULT_FONT_SIZE = Text.Size.REGULAR;
        this.DEFAULT_ANIM = Text.TextAnimation.TYPEWRITER;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final SceneMeta getSceneMeta() {
        return this.sceneMeta;
    }

    /**
     * Returns the held array itself, so changes made to its elements are seen by this Scene.
     */
    public final AbstractConversation[] getConversations() {
        return this.conversations;
    }

    public final Transition getTransition() {
        return this.transition;
    }

    public final void setTransition(final Transition transition) {
        this.transition = transition;
    }

    public final String getDEFAULT_TEXT_COLOR() {
        return this.DEFAULT_TEXT_COLOR;
    }

    public final Text.Size getDEFAULT_FONT_SIZE() {
        return this.DEFAULT_FONT_SIZE;
    }

    public final Text.TextAnimation getDEFAULT_ANIM() {
        return this.DEFAULT_ANIM;
    }

    /**
     * Its JSON keys are "text" for content and "bg" for background, through SerializedName. After
     * construction skip is true, vibration and autoDismiss are false by Java's boolean default,
     * transition is PUSH, and background and voice are null.
     */
    public static final class Introduction implements Serializable {
        @SerializedName("text")
        private Text content;
        @SerializedName("bg")
        private Background background;
        private Voice voice;
        private boolean vibration;
        private boolean skip;
        @SerializedName("auto_dismiss")
        private boolean autoDismiss;
        private Transition transition;

        public Introduction(final Text content) {
            this.content = content;
            this.skip = true;
            this.transition = Transition.Companion.default_();
        }

        public final Text getContent() {
            return this.content;
        }

        public final void setContent(final Text text) {
            this.content = text;
        }

        public final Background getBackground() {
            return this.background;
        }

        public final void setBackground(final Background background) {
            this.background = background;
        }

        public final Voice getVoice() {
            return this.voice;
        }

        public final void setVoice(final Voice voice) {
            this.voice = voice;
        }

        public final boolean getVibration() {
            return this.vibration;
        }

        public final void setVibration(final boolean vibration) {
            this.vibration = vibration;
        }

        public final boolean getSkip() {
            return this.skip;
        }

        public final void setSkip(final boolean skip) {
            this.skip = skip;
        }

        public final boolean getAutoDismiss() {
            return this.autoDismiss;
        }

        public final void setAutoDismiss(final boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
        }

        public final Transition getTransition() {
            return this.transition;
        }

        public final void setTransition(final Transition transition) {
            this.transition = transition;
        }
    }

    public enum Transition implements Serializable {
        PUSH("push"),
        FADE("fade");

        public static final TransitionCompanion Companion = new TransitionCompanion();
        private final String style;

        Transition(final String style) {
            this.style = style;
        }

        public final String getStyle() {
            return this.style;
        }

        public static final class TransitionCompanion {

            private TransitionCompanion() {
            }

            /**
             * Scene, Introduction and SceneMeta all get their default from this method, so
             * changing it changes all three defaults.
             */
            public final Transition default_() {
                return PUSH;
            }

            // Returns the constant with the given style, or null if none matches
            public final Transition byValue(final String value) {
                // A null value matches nothing, because every style is non-null and equals(null)
                // is false.
                for (final Transition transition : Transition.values()) {
                    if (transition.getStyle().equals(value)) {
                        return transition;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Each constant carries a mutable sceneMetaTransition. An enum constant is a single shared
     * instance, so calling setSceneMetaTransition on one constant changes it for every holder of
     * that constant.
     */
    public enum SceneMeta implements Serializable {
        FULL_SCREEN("fullScreen"),
        MESSAGE("message"),
        CHAT("chat");

        public static final Companion Companion = new Companion();
        @SerializedName("style")
        private final String style;
        @SerializedName("style")
        private Transition sceneMetaTransition;

        SceneMeta(final String style) {
            // A constant built with only a style starts with the default transition, PUSH.
            this(style, Transition.Companion.default_());
        }

        SceneMeta(final String style, final Transition sceneMetaTransition) {
            this.style = style;
            this.sceneMetaTransition = sceneMetaTransition;
        }

        public final String getStyle() {
            return this.style;
        }

        public final Transition getSceneMetaTransition() {
            return this.sceneMetaTransition;
        }

        public final void setSceneMetaTransition(final Transition transition) {
            this.sceneMetaTransition = transition;
        }

        public static final class Companion {

            private Companion() {
            }

            // Returns the constant with the given style, or null if none matches
            public final SceneMeta byValue(final String value) {
                for (final SceneMeta sceneMeta : SceneMeta.values()) {
                    if (sceneMeta.getStyle().equals(value)) {
                        return sceneMeta;
                    }
                }
                return null;
            }
        }
    }
}
