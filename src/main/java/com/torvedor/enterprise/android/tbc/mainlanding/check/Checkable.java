/*
 * Declares one boolean query for implementing types to answer.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.check;

public interface Checkable
{
    boolean isEnabled2();
}
