/*
 * Empty base class that AbstractEndingBubble extends, giving endings a common type.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

public class AbstractEnding {}
