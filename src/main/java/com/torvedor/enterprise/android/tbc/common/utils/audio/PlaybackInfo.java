/*
 * Carries optional details of a state change in a string-keyed map: the playback position sent
 * with PAUSED and the exception sent with ERROR. Each getter returns null when its key is missing
 * or holds another type.
 */
package com.torvedor.enterprise.android.tbc.common.utils.audio;

import java.util.HashMap;

public final class PlaybackInfo {
    private final HashMap<String, Object> values;
    public static final Companion Companion = new Companion();

    public void setCurrentPosition(final int position) {
        this.values.put("CURRENT_POSITION", position);
    }

    public Integer getCurrentPosition() {
        Object value;
        // instanceof is false for null, so an absent key yields null rather than a cast error.
        return (value = this.values.get("CURRENT_POSITION")) instanceof Integer ? (Integer) value : null;
    }

    public PlaybackInfo() {
        super();
        this.values = new HashMap();
    }

    public void setException(Exception e) {
        this.values.put("EXCEPTION", e);
    }

    public Exception getException() {
        Object value;
        return (value = this.values.get("EXCEPTION")) instanceof Exception ? (Exception) value : null;
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
