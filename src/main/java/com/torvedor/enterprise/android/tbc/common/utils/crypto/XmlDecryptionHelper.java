/*
 * A singleton that Base64-decodes received text and decrypts it with the XML cipher provider's
 * decryption cipher, returning the result as UTF-8 text. The provider is fetched lazily through
 * XmlCipherProviderFactory on the first decrypt. No failure propagates: any exception is logged
 * and reported to Crashlytics, and an empty string is returned instead.
 */
package com.torvedor.enterprise.android.tbc.common.utils.crypto;

import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.torvedor.enterprise.android.tbc.chat.c.XmlEncryptionCipherProvider;
import com.torvedor.enterprise.android.tbc.common.cache.Logger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used if we need to decrypt the received XML.
 */

public final class XmlDecryptionHelper extends CryptoBase {

    public static final XmlDecryptionHelper INSTANCE;

    /**
     * Decrypt the received text, or return an empty string when it fails
     */
    @NotNull
    public String decrypt(@NotNull String encryptedText) {
        String result;
        try {
            byte[] encodedBytes = Base64.decode(encryptedText, Base64.NO_WRAP);
            byte[] decryptedBytes = getCipherProvider().getDecryptionCipher().doFinal(encodedBytes);
            result = new String(decryptedBytes, Charsets.UTF_8);
        } catch (Exception ex) {
            Logger logger = Logger.Companion.create(this.getClass().getName());
            logger.debug("Decrypt Exception: " + ex);
            Crashlytics.log("error decrypting xml: " + ex + ", encryptedText: " + encryptedText);

            result = "";
        }

        return result;
    }


    /**
     * Static, so every decrypt shares one provider; with the default synchronized lazy, the
     * factory runs only once.
     */
    private static final Lazy cipherProviderLazy = LazyKt.lazy(
            XmlCipherProviderFactory.INSTANCE
    );
    /**
     * The XmlCipherProvider
     */
    private final XmlEncryptionCipherProvider getCipherProvider() {
        return (XmlEncryptionCipherProvider) this.cipherProviderLazy.getValue();
    }

    /**
     * priate constructor
     */
    private XmlDecryptionHelper() {

    }

    static {
        XmlDecryptionHelper helper = new XmlDecryptionHelper();
        INSTANCE = helper;
    }
}
