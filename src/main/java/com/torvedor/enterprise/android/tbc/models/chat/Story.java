/*
 * Groups a story's Details (id, name, author) with its array of Episodes; StoryDeserializer fills
 * both from JSON.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

public final class Story implements Serializable {
    private final Details details;
    /**
     * Null when StoryDeserializer reads JSON that has no episodes key. The getter returns this
     * array itself.
     */
    private final Episode[] episodes;

    public Story(final Details details, final Episode[] episodes) {
        this.details = details;
        this.episodes = episodes;
    }

    public final Details getDetails() {
        return this.details;
    }

    public final Episode[] getEpisodes() {
        return this.episodes;
    }

    /**
     * StoryDeserializer requires id and name here, while author may be null.
     */
    public static final class Details implements Serializable {
        private final String id;
        private final String name;
        private final String author;

        public Details(final String id, final String name, final String author) {
            this.id = id;
            this.name = name;
            this.author = author;
        }

        public final String getId() {
            return this.id;
        }

        public final String getName() {
            return this.name;
        }

        public final String getAuthor() {
            return this.author;
        }
    }
}
