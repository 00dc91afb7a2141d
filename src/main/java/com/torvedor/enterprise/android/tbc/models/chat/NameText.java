/*
 * A Text built from the value alone, with mask 30 = 2 + 4 + 8 + 16 defaulting the four nulls, and
 * then set to Size.REGULAR.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import kotlin.jvm.internal.Intrinsics;

public final class NameText extends Text {
    public NameText(String value) {
        super(value, null, null, null, null, 30, null);
        Intrinsics.checkNotNullParameter(value, "value");
        setFontSize(Size.REGULAR);
    }
}
