/*
 * Pairs a parsed value with the XmlErrorHolder gathered while parsing it; either may be null.
 */
package com.torvedor.enterprise.android.tbc.common.utils.xml;

import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class XmlResult<T> {
    private T value;
    private XmlErrorHolder context;

    public XmlResult(T value, XmlErrorHolder context) {
        this.value = value;
        this.context = context;
    }

    public XmlResult(T value) {
        this(value, null);
    }

    public final T getValue() {
        return value;
    }

    /**
     * When bit 2 of mask is set, the given context is ignored and null is used, so mask 2 acts
     * like the one-argument constructor, while mask 0 keeps the context.
     */
    public XmlResult(Object value, XmlErrorHolder context, int mask, DefaultConstructorMarker marker) {
        this((T) value, (mask & 2) != 0 ? (XmlErrorHolder) null : context);
    }

    public final XmlErrorHolder getContext() {
        return context;
    }
}
