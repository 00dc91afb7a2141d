/*
 * Immutable event that carries a reader's updated profile info, which may be null. Equality,
 * hashing and text form depend only on that one field.
 */
package com.torvedor.enterprise.android.tbc.event.reader;

import com.torvedor.enterprise.android.tbc.models.ProfileInfo;

import kotlin.jvm.internal.Intrinsics;

public final class ReaderUpdatedEvent {

    private final ProfileInfo.ReaderInfo updatedReaderInfo;

    public ReaderUpdatedEvent(ProfileInfo.ReaderInfo updatedReaderInfo) {
        this.updatedReaderInfo = updatedReaderInfo;
    }

    public final ProfileInfo.ReaderInfo getUpdatedReaderInfo() {
        return updatedReaderInfo;
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (!(object instanceof ReaderUpdatedEvent)) {
                return false;
            } else {
                ReaderUpdatedEvent other = (ReaderUpdatedEvent) object;
                // areEqual counts two null infos as equal, so two events without info compare
                // equal.
                if (Intrinsics.areEqual(updatedReaderInfo, other.updatedReaderInfo)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        ProfileInfo.ReaderInfo info = updatedReaderInfo;
        int result;
        // A null info hashes as 0. Otherwise the info's own hash is returned unchanged, which
        // keeps hashing consistent with equals.
        if (info != null) {
            result = info.hashCode();

        } else {
            result = 0;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ReaderUpdatedEvent(updatedReaderInfo=");
        // Gives text such as ReaderUpdatedEvent(updatedReaderInfo=null) when no info is held.
        return builder.append(updatedReaderInfo).append(")").toString();
    }
}
