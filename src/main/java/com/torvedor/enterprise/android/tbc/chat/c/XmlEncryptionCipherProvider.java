package com.torvedor.enterprise.android.tbc.chat.c;

import com.torvedor.enterprise.android.tbc.common.utils.crypto.CipherProvider;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

/**
 * Ciphers for the episode scripts. The secret comes from the tbc.script.key setting (a system
 * property shared with the replacement server). d = SHA-256 of its UTF-8 bytes; the AES-128 key is
 * d[0..15] and the IV d[16..31], used with AES/CBC/PKCS5Padding.
 */
public final class XmlEncryptionCipherProvider implements CipherProvider {
    public static final String SCRIPT_KEY_PROPERTY = "tbc.script.key";
    public static final String DEFAULT_SCRIPT_KEY = "tbc-local-script-key";

    public static final XmlEncryptionCipherProvider INSTANCE = new XmlEncryptionCipherProvider();

    private XmlEncryptionCipherProvider() {
    }

    @Override
    @NotNull
    public Cipher getEncryptionCipher() {
        return newCipher(Cipher.ENCRYPT_MODE);
    }

    @Override
    @NotNull
    public Cipher getDecryptionCipher() {
        return newCipher(Cipher.DECRYPT_MODE);
    }

    // A new Cipher on every call, so callers never share one's state.
    private Cipher newCipher(int mode) {
        try {
            String secret = System.getProperty(SCRIPT_KEY_PROPERTY, DEFAULT_SCRIPT_KEY);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(Charset.forName("UTF-8")));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
            return cipher;
        } catch (Exception e) {
            throw new IllegalStateException("cannot make the script cipher", e);
        }
    }
}
