/*
 * Holds an immutable description of a voice clip for chat: a required path plus stop and loop
 * flags that both default to false. The companion exposes those defaults, and the mask constructor
 * uses them to fill in arguments the caller left out.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Voice implements Serializable {
    public static final Companion Companion = new Companion(null);
    private static final boolean DEFAULT_IS_LOOP = false;
    private static final boolean DEFAULT_IS_STOP = false;
    private final boolean loop;
    private final String path;
    private final boolean stop;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean getDEFAULT_IS_LOOP() {
            return Voice.DEFAULT_IS_LOOP;
        }

        public final boolean getDEFAULT_IS_STOP() {
            return Voice.DEFAULT_IS_STOP;
        }
    }

    public final String getPath() {
        return this.path;
    }

    /**
     * Uses the default stop/loop values for the arguments flagged in mask.
     */
    public Voice(String path, boolean stop, boolean loop, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask selects the default for stop and bit 4 the default for loop; other bits
        // are ignored. For example, mask 6 with stop true and loop true yields a Voice with both
        // flags false.
        this(path, (mask & 2) != 0 ? Companion.getDEFAULT_IS_STOP() : stop, (mask & 4) != 0 ? Companion.getDEFAULT_IS_LOOP() : loop);
    }

    public final boolean getStop() {
        return this.stop;
    }

    public final boolean getLoop() {
        return this.loop;
    }

    public Voice(String path, boolean stop, boolean loop) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        this.path = path;
        this.stop = stop;
        this.loop = loop;
    }
}
