package com.torvedor.enterprise.android.tbc.models.story;

/**
 * Sizes of a sizable image or media file; getValue is the key of that size in the media JSON.
 */
public enum MediaSize {
    THUMBNAIL("thumbnail"), SMALL("small"), MEDIUM("medium"), LARGE("large");

    private final String value;

    MediaSize(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
