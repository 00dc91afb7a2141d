package com.torvedor.enterprise.android.tbc.common.cache;

import java.security.SecureRandom;

/**
 * Random letters and digits, e.g. for the OAuth nonce.
 */
public final class RandomStrings {

    public static final RandomStrings INSTANCE = new RandomStrings();

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();

    private RandomStrings() {
    }

    public final String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return builder.toString();
    }
}
