package com.torvedor.enterprise.android.tbc.common.utils.crypto;

import javax.crypto.Cipher;

import org.jetbrains.annotations.NotNull;

/**
 * Provide Cipher for encrypting and decrypting text
 */
public interface CipherProvider {

    /**
     * get Encryption Cipher
     */
    @NotNull
    public Cipher getEncryptionCipher();

    /**
     * get Decryption Cipher
     */
    @NotNull
    public Cipher getDecryptionCipher();
}
