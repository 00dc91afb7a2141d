package com.torvedor.enterprise.android.tbc.util;

import java.io.UnsupportedEncodingException;

import kotlin.text.Charsets;
import kotlin.jvm.internal.Intrinsics;

/**
 * Singleton: the static initializer creates the only instance and the constructor publishes it
 * through instance.
 */
public final class Utf8Encoder {

    public static Utf8Encoder instance = null;

    static {
        new Utf8Encoder();
    }

    private Utf8Encoder() {
        instance = this;
    }

    /**
     * Rejects null text at once. Both branches encode with the same charset Charsets.UTF_8, so the bytes are
     * the same whichever branch runs.
     */
    public final byte[] encode(String text) {
        Intrinsics.checkParameterIsNotNull(text, "text");
        try {
            if (false) {
                throw (UnsupportedEncodingException) null;
            }

            byte[] bytes = text.getBytes(Charsets.UTF_8);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
            return bytes;
        } catch (UnsupportedEncodingException e) {
            byte[] bytes = text.getBytes(Charsets.UTF_8);
            Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
            return bytes;
        }
    }
}
