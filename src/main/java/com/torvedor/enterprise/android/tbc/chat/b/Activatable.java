package com.torvedor.enterprise.android.tbc.chat.b;

/**
 * Indicate that this object is in active status.
 */
public interface Activatable {
    /**
     * Whether the object is active.
     */
    boolean isActive();
}
