package com.torvedor.enterprise.android.tbc.common.utils.crypto;

import android.content.Context;
import android.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

/**
 * Text data encrypter/decrypter
 */
public final class TextCipher extends CryptoBase {
    // Only single intance
    private volatile static TextCipher instance;

    private final CipherProvider cipherProvider;

    /**
     * private constructor
     */
    private TextCipher(CipherProvider cipherProvider) {
        this.cipherProvider = cipherProvider;
    }

    /**
     * Get the single Instance.
     *  @return the single instance
     */
    private static TextCipher getInstance() {
        return instance;
    }

    /**
     * Set the single Instance
     * @param textCipher the instance
     */
    private static void setInstance(TextCipher textCipher) {
        TextCipher.instance = textCipher;
    }

    /**
     * Get an instance of TextCipher
     * @param context Android Context for creating cipher provider
     * @return An instance of TextCipher
     */
    public static TextCipher getOrCreate(@NotNull Context context) {
        // Double-checked locking. The first read skips the lock once the instance exists. The
        // second read, inside the lock, stops two threads from each building a provider. This
        // depends on the field being volatile.
        TextCipher textCipher = TextCipher.getInstance();
        if (textCipher == null) {
            synchronized (TextCipher.class) {
                textCipher = TextCipher.getInstance();
                if (textCipher == null) {
                    // The provider is built once, from the first caller's context. The context
                    // passed on later calls is ignored.
                    CipherProvider cipherProvider = new KeyStoreCipherProvider(context);
                    textCipher = new TextCipher(cipherProvider);
                    setInstance(textCipher);
                }
            }
        }

        return textCipher;
    }

    /**
     * Encrypt the string By the default encrypter
     */
    @NotNull
    public synchronized String encrypt(@NotNull String plainText)
            throws BadPaddingException, IllegalBlockSizeException {
        byte[] plainTextBytes = plainText.getBytes(kotlin.text.Charsets.UTF_8);
        // RSA with PKCS#1 padding handles one block, so the UTF-8 bytes must fit in the key size
        // minus 11 bytes. For example, a 2048-bit key allows at most 245 bytes. Longer input fails
        // with IllegalBlockSizeException.
        byte[] encryptedBytes = cipherProvider.getEncryptionCipher().doFinal(plainTextBytes);
        // NO_WRAP keeps the result on one line. decrypt expects the same flag.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }

    /**
     * Decrypt the string By the default decrypter
     */
    @NotNull
    public synchronized String decrypt(@NotNull String encryptedText)
            throws BadPaddingException, IllegalBlockSizeException {
        // The input must be NO_WRAP Base64 as produced by encrypt. Malformed Base64 makes
        // Base64.decode throw IllegalArgumentException, which is unchecked and not declared.
        byte[] encodedBytes = Base64.decode(encryptedText, Base64.NO_WRAP);
        byte[] decryptedBytes = cipherProvider.getDecryptionCipher().doFinal(encodedBytes);
        return new String(decryptedBytes, kotlin.text.Charsets.UTF_8);
    }
}
