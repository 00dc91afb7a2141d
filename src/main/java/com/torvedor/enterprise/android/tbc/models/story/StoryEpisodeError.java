/*
 * Fixed error kinds for story episodes, each carrying a readable message that getMessage returns.
 */
package com.torvedor.enterprise.android.tbc.models.story;

public enum StoryEpisodeError {
    INVALID_CHARACTER("Invalid Character Error"),
    MISMATCHED_TAG("Mismatched Tag For Deserialization Error"),
    INTERNAL_ERROR("Internal Error");

    StoryEpisodeError(String message) {
        mMessage = message;
    }

    private final String mMessage;

    public final String getMessage() {
        return mMessage;
    }
}
