/*
 * A singleton zero-argument function that returns the shared XmlEncryptionCipherProvider instance.
 * It is passed to LazyKt.lazy, so the provider is fetched only on first use.
 */
package com.torvedor.enterprise.android.tbc.common.utils.crypto;

import com.torvedor.enterprise.android.tbc.chat.c.XmlEncryptionCipherProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class XmlCipherProviderFactory extends Lambda<XmlEncryptionCipherProvider> implements Function0<XmlEncryptionCipherProvider> {
    /**
     *     The only instance.
     */
    @NotNull
    public static final XmlCipherProviderFactory INSTANCE;

    /**
     * The Cipher Provider that will be used now
     */
    @Override
    @NotNull
    public XmlEncryptionCipherProvider invoke() {
        // Returns the same provider object on every call.
        return this.getDefaultCipherProvider();
    }

    private final XmlEncryptionCipherProvider getDefaultCipherProvider() {
        return XmlEncryptionCipherProvider.INSTANCE;
    }

    XmlCipherProviderFactory() {
        super(0);
    }

    static {
        // Created during class initialisation, which the JVM runs under its own lock, so INSTANCE
        // is set before any thread can read it.
        XmlCipherProviderFactory factory = new XmlCipherProviderFactory();
        INSTANCE = factory;
    }
}
