/*
 * Produces a KeyPairGeneratorSpec for RSA keys in the Android keystore on devices below API 23,
 * where KeyGenParameterSpec is unavailable. Every key parameter comes from the held
 * CertificateInfo: alias, subject, serial number and validity dates. Equality and hashing cover
 * the alias field together with those certificate details.
 */
package com.torvedor.enterprise.android.tbc.common.utils.crypto;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * The builder for KeyPairGeneratorSpec
 * The class is used on API level < 23
 */
public final class KeyGenSpecBelowM {
    private final String keyStoreAlias;
    /**
     * Must not be null: build reads every certificate value from it, so a null here fails inside
     * build with a NullPointerException.
     */
    private final CertificateInfo certificateInfo;

    public KeyGenSpecBelowM(@NotNull String keyStoreAlias,
                            @NotNull CertificateInfo certificateInfo) {
        this.keyStoreAlias = keyStoreAlias;
        this.certificateInfo = certificateInfo;
    }

    @TargetApi(18)
    @NotNull
    public AlgorithmParameterSpec build(@NotNull Context applicationContext)
            throws NoSuchAlgorithmException {
        // The alias set here is the one inside certificateInfo, not the keyStoreAlias field. The
        // key type is fixed to RSA, the context is required by KeyPairGeneratorSpec.Builder, and
        // the start and end dates bound the key's certificate validity.
        return new KeyPairGeneratorSpec.Builder(applicationContext)
                .setAlias(certificateInfo.getKeyStoreAlias())
                .setKeyType("RSA")
                .setSubject(new X500Principal(certificateInfo.getSubjectDN()))
                .setSerialNumber(certificateInfo.getSerialNumber())
                .setStartDate(certificateInfo.getStartDate())
                .setEndDate(certificateInfo.getEndDate())
                .build();

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof KeyGenSpecBelowM) {
            KeyGenSpecBelowM that = (KeyGenSpecBelowM) o;
            if (Intrinsics.areEqual(keyStoreAlias, that.keyStoreAlias)
                        && Intrinsics.areEqual(certificateInfo, that.certificateInfo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = keyStoreAlias != null ? keyStoreAlias.hashCode() : 0;
        result = 31 * result + (certificateInfo != null ? certificateInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "KeyStoreEncryptionKeySpecBelowMBuilder(keyStoreAlias=" + keyStoreAlias +
                ", certificateInfo=" + certificateInfo + ")";
    }
}
