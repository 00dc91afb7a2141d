package com.torvedor.enterprise.android.tbc.common.utils.crypto;

import java.security.KeyStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A singleton class for loading the Android KeyStore
 */

final class KeyStoreLoader extends Lambda<KeyStore> implements Function0<KeyStore> {
    /**
     * The only Instance
     */
    public static final KeyStoreLoader INSTANCE;

    /**
     * Get the KeyStore Instance
     */
    @Override
    public KeyStore invoke() {
        try {
            // AndroidKeyStore must be loaded with a null parameter before entries can be read.
            // Failures are rethrown unchanged, and the Lazy using this loader calls it again on
            // the next access.
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * constructor
     */
    KeyStoreLoader() {
        super(0);
    }

    /**
     * Rethrows any exception unchanged, without declaring or wrapping it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // One shared, stateless loader. Each invoke call creates and loads a new KeyStore object.
        KeyStoreLoader loader = new KeyStoreLoader();
        INSTANCE = loader;
    }
}
