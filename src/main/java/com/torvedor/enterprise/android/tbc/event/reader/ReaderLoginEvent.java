/*
 * Immutable value event that carries a reader's profile info and a session token. Equality,
 * hashing and text form are all built from both fields.
 */
package com.torvedor.enterprise.android.tbc.event.reader;

import com.torvedor.enterprise.android.tbc.models.ProfileInfo;

import kotlin.jvm.internal.Intrinsics;

public final class ReaderLoginEvent {

    private final ProfileInfo.ReaderInfo readerInfo;
    private final String token;

    public ReaderLoginEvent(ProfileInfo.ReaderInfo readerInfo, String token) {
        // A null token fails here at once. readerInfo may be null, and equals and hashCode allow
        // for that.
        Intrinsics.checkParameterIsNotNull(token, "token");
        this.readerInfo = readerInfo;
        this.token = token;
    }

    public final ProfileInfo.ReaderInfo getReaderInfo() {
        return readerInfo;
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (object instanceof ReaderLoginEvent) {
                ReaderLoginEvent other = (ReaderLoginEvent) object;
                // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so a
                // null readerInfo matches only another null one.
                if (Intrinsics.areEqual(readerInfo, other.readerInfo) && Intrinsics.areEqual((Object)token, (Object)other.token)) {
                    return true;
                }
                return false;
            }

            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ProfileInfo.ReaderInfo info = readerInfo;

        int result;

        // A null info hashes as 0.
        int infoHash = info != null ? info.hashCode() : 0;
        String tokenValue = token;
        int tokenHash;
        if (tokenValue != null) {
            tokenHash = tokenValue.hashCode();

        } else {
            tokenHash = 0;
        }

        // Combines the two hashes in the usual 31-multiplier way. For example, infoHash 2 and
        // tokenHash 5 give 2*31+5 = 67.
        result = (infoHash * 31 + tokenHash);

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ReaderLoginEvent(readerInfo=");
        builder.append(readerInfo);

        // Produces text such as ReaderLoginEvent(readerInfo=null, token=abc).
        return builder.append(", token=").append(token).append(")").toString();
    }
}
