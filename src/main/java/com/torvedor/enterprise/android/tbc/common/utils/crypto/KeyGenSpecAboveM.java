/*
 * Holds the settings for an Android keystore key and turns them into a KeyGenParameterSpec on API
 * 23 and later, for use by a key pair generator. The constructor captures the alias, the purpose
 * bit flags, one block mode, one digest, one padding, the randomized-encryption flag and optional
 * certificate details. build then copies these onto a KeyGenParameterSpec.Builder. Equality and
 * hashing cover all seven fields, so two instances that would build the same spec compare equal.
 */
package com.torvedor.enterprise.android.tbc.common.utils.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * The builder for KeyGenParameterSpec
 * The class is available on API level >= 23
 */
public final class KeyGenSpecAboveM {

    private final String keyStoreAlias;

    /**
     * Bit flags from the KeyProperties PURPOSE_ constants, combined with bitwise OR; for example,
     * PURPOSE_ENCRYPT | PURPOSE_DECRYPT gives a key that can both encrypt and decrypt.
     */
    private final int purposes;

    /**
     * This field and the two below each hold a single value, passed as a one-element varargs array
     * to the matching builder setter.
     */
    private final String blockMode;

    private final String digests;

    private final String paddings;

    /**
     * Passed straight to setRandomizedEncryptionRequired; false relaxes the keystore's demand that
     * encryption use a randomized scheme.
     */
    private final boolean randomizedEncryptionRequired;

    /**
     * May be null; build then leaves the certificate serial, subject and validity window at the
     * builder's defaults.
     */
    private final CertificateInfo certificateInfo;
    /**
     * constructor
     */
    public KeyGenSpecAboveM(@NotNull String keyStoreAlias,
                               int purposes,
                               @NotNull String blockMode,
                               @NotNull String digests,
                               @NotNull String paddings,
                               boolean randomizedEncryptionRequired,
                               CertificateInfo certificateInfo) {
        this.keyStoreAlias = keyStoreAlias;
        this.purposes = purposes;
        this.blockMode = blockMode;
        this.digests = digests;
        this.paddings = paddings;
        this.randomizedEncryptionRequired = randomizedEncryptionRequired;
        this.certificateInfo = certificateInfo;
    }

    /**
     * Build the KeyGenParameterSpec
     */
    @TargetApi(23)
    @NotNull
    public AlgorithmParameterSpec build(@NotNull Context applicationContext) {
        // KeyGenParameterSpec.Builder takes the alias and purposes up front; the block mode,
        // digest, padding and randomization settings are then applied unconditionally.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyStoreAlias,
                purposes)
                    .setBlockModes(blockMode)
                    .setDigests(digests)
                    .setEncryptionPaddings(paddings)
                    .setRandomizedEncryptionRequired(randomizedEncryptionRequired);

        if (certificateInfo != null) {
            // Serial, subject and validity are copied only when certificate details exist. The
            // subject string must parse as an X.500 name such as CN=NAME, or the X500Principal
            // constructor throws IllegalArgumentException.
            CertificateInfo certInfo = certificateInfo;
            builder.setCertificateSerialNumber(certInfo.getSerialNumber())
                        .setCertificateSubject(new X500Principal(certInfo.getSubjectDN()))
                        .setKeyValidityStart(certInfo.getStartDate())
                        .setKeyValidityEnd(certInfo.getEndDate());
        }

        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KeyGenSpecAboveM)) return false;

        KeyGenSpecAboveM that = (KeyGenSpecAboveM) o;
        return Intrinsics.areEqual(keyStoreAlias, that.keyStoreAlias)
                    && purposes == that.purposes
                    && Intrinsics.areEqual(blockMode, that.blockMode)
                    && Intrinsics.areEqual(digests, that.digests)
                    && Intrinsics.areEqual(paddings, that.paddings)
                    && randomizedEncryptionRequired == that.randomizedEncryptionRequired
                    && Intrinsics.areEqual(certificateInfo, that.certificateInfo);
    }

    @Override
    public int hashCode() {
        int result = keyStoreAlias != null ? keyStoreAlias.hashCode() : 0;
        // The purposes integer enters the fold directly, and the boolean enters as 1 or 0,
        // alongside the null-safe hashes of the string and certificate fields.
        result = 31 * result + purposes;
        result = 31 * result + (blockMode != null ? blockMode.hashCode() : 0);
        result = 31 * result + (digests != null ? digests.hashCode() : 0);
        result = 31 * result + (paddings != null ? paddings.hashCode() : 0);
        result = 31 * result + (randomizedEncryptionRequired ? 1 : 0);
        result = 31 * result + (certificateInfo != null ? certificateInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "KeyStoreEncryptionKeySpecAboveMBuilder(keyStoreAlias=" + keyStoreAlias +
                ", purposes=" + purposes +
                ", blockMode=" + blockMode +
                ", digests=" + digests +
                ", paddings=" + paddings +
                ", isRandomizedEncryptionRequired=" + randomizedEncryptionRequired +
                ", certificateInfo=" + certificateInfo + ")";
    }


}
