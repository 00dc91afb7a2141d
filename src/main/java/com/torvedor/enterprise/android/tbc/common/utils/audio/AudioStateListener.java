/*
 * Callback for audio state changes, implemented by AudioController and by any listener it forwards
 * to; info carries optional details and may be null.
 */
package com.torvedor.enterprise.android.tbc.common.utils.audio;

public interface AudioStateListener {

    void onStateChanged(AudioController.State audioState, PlaybackInfo info);

    public final class DefaultImpls {
        /**
         * Applies a default argument: when bit 2 of mask is set, info becomes null before the real
         * method runs, and a non-null marker is rejected.
         */
        public static void onStateChanged(AudioStateListener $this, AudioController.State audioState, PlaybackInfo info, int mask, Object marker) {
            if (marker != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onStateChanged");
            if ((mask & 2) != 0)
                info = (PlaybackInfo) null;
            $this.onStateChanged(audioState, info);
        }
    }

}
