/*
 * Immutable event that says whether a reader's logout came from an expired session. The
 * no-argument constructor defaults to not expired.
 */
package com.torvedor.enterprise.android.tbc.event.reader;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReaderLogoutEvent {

    private final boolean sessionExpired;


    public ReaderLogoutEvent(boolean sessionExpired) {
        this.sessionExpired = sessionExpired;
    }

    // Default-argument constructor: bit 0 of the mask selects the default value false.
    public ReaderLogoutEvent(boolean sessionExpired, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? false : sessionExpired);
    }

    public final boolean isSessionExpired() {
        return sessionExpired;
    }

    public ReaderLogoutEvent() {
        // Mask 1 sets bit 0, so the false passed here is replaced by the default false. The null
        // marker only selects this constructor's signature.
        this(false, 1, null);
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (!(object instanceof ReaderLogoutEvent)) {
                return false;
            } else {
                boolean expired = sessionExpired;
                // Two events are equal only when their expired flags match.
                if (((ReaderLogoutEvent) object).sessionExpired == expired) {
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
        boolean expired = sessionExpired;
        // The hash is 1 for an expired session and 0 otherwise, so equal events always hash alike.
        byte hash = 0;
        if (expired) {
            hash = 1;
        }

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ReaderLogoutEvent(isSessionExpired=");
        // Gives text such as ReaderLogoutEvent(isSessionExpired=true).
        return builder.append(sessionExpired).append(")").toString();
    }
}
