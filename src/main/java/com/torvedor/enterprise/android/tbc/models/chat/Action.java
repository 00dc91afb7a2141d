/*
 * Closed set of overlay actions: a text, an image path or a video path. The private constructor
 * means only the nested classes can extend it, so a type check over these three covers every case.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

public abstract class Action implements Serializable {
    private Action() {}

    public static final class Text extends Action {
        /**
         * Fully qualified because this nested class is also named Text.
         */
        private final com.torvedor.enterprise.android.tbc.models.chat.Text text;

        public Text(com.torvedor.enterprise.android.tbc.models.chat.Text text) {
            super();
            this.text = text;
        }

        public final com.torvedor.enterprise.android.tbc.models.chat.Text getText() {
            return text;
        }
    }

    public static final class Image extends Action {
        /**
         * The path is stored as given and is not checked or resolved here.
         */
        private final String path;

        public Image(String path) {
            super();
            this.path = path;
        }

        public final String getPath() {
            return path;
        }
    }

    public static final class Video extends Action {
        private final String path;

        public Video(String path, boolean loop) {
            super();
            this.path = path;
        }

        public final String getPath() {
            return path;
        }
    }
}
