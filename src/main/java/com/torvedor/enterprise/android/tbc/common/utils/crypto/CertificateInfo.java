/*
 * Immutable value holder for the alias, subject distinguished name, serial number and validity
 * window of a keystore certificate. The key-spec builders read it when they fill in certificate
 * details. Equality, hash and string form all come from the same five fields, so two instances
 * with equal fields are interchangeable in comparisons and as map keys.
 */
package com.torvedor.enterprise.android.tbc.common.utils.crypto;

import java.math.BigInteger;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * The detail of a certificate in keystore
 */
public final class CertificateInfo {
    private final String keyStoreAlias;
    private final String subjectDN;
    private final BigInteger serialNumber;
    /**
     * Start and end of the validity window; the Date objects are stored as given, so changing them
     * after construction also changes this instance.
     */
    private final Date startDate;
    private final Date endDate;

    /**
     * constructor
     */
    public CertificateInfo(@NotNull String keyStoreAlias,
                           @NotNull String subjectDN,
                           @NotNull BigInteger serialNumber,
                           @NotNull Date startDate,
                           @NotNull Date endDate) {
        this.keyStoreAlias = keyStoreAlias;
        this.subjectDN = subjectDN;
        this.serialNumber = serialNumber;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public final String getKeyStoreAlias() {
        return keyStoreAlias;
    }

    public final String getSubjectDN() {
        return subjectDN;
    }

    public final BigInteger getSerialNumber() {
        return serialNumber;
    }

    public final Date getStartDate() {
        return startDate;
    }

    public final Date getEndDate() {
        return endDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof CertificateInfo) {
            CertificateInfo that = (CertificateInfo) o;
            // Intrinsics.areEqual treats two nulls as equal and otherwise defers to equals; the
            // five fields are compared in order, and the first mismatch ends the check.
            if (Intrinsics.areEqual(keyStoreAlias, that.keyStoreAlias)
                    && Intrinsics.areEqual(subjectDN, that.subjectDN)
                    && Intrinsics.areEqual(serialNumber, that.serialNumber)
                    && Intrinsics.areEqual(startDate, that.startDate)
                    && Intrinsics.areEqual(endDate, that.endDate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the five fields that equals compares, multiplying by 31 at each step and counting
        // null as 0. For example, with only the alias non-null and hashing to 5, the result is 5 ×
        // 31^4 = 4617605.
        int result = keyStoreAlias != null ? keyStoreAlias.hashCode() : 0;
        result = 31 * result + (subjectDN != null ? subjectDN.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Dates print through Date.toString and the serial number prints in decimal.
        return "CertificateInfo(keyStoreAlias=" + keyStoreAlias +
                ", subjectDN=" + subjectDN +
                ", serialNumber=" + serialNumber +
                ", startDate=" + startDate +
                ", endDate=" + endDate + ")";
    }
}
