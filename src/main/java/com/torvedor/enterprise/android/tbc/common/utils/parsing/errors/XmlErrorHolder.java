package com.torvedor.enterprise.android.tbc.common.utils.parsing.errors;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Collects the errors of one parsed element and of the elements nested in it.
 */
public final class XmlErrorHolder {
    private final List<XmlErrorType> errors;

    public XmlErrorHolder(List<XmlErrorType> errors) {
        Intrinsics.checkParameterIsNotNull(errors, "errors");
        this.errors = errors;
    }

    public XmlErrorHolder() {
        this(new ArrayList<XmlErrorType>());
    }

    // Bit 1 of mask starts with an empty list.
    public XmlErrorHolder(List<XmlErrorType> errors, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList<XmlErrorType>() : errors);
    }

    public final List<XmlErrorType> getErrors() {
        return errors;
    }

    public final boolean hasErrors() {
        return !errors.isEmpty();
    }

    public final void addError(XmlErrorType error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        errors.add(error);
    }

    // Appends the other holder's errors after this one's.
    public final void merge(XmlErrorHolder other) {
        Intrinsics.checkParameterIsNotNull(other, "other");
        errors.addAll(other.errors);
    }

    /**
     * Marks every error not yet tied to an element with this element, so errors merged from
     * children keep their own element.
     */
    public final void setTagForAll(String tag, String id) {
        for (XmlErrorType error : errors) {
            error.setElement(tag, id);
        }
    }

    /**
     * One line per error; empty when there is none.
     */
    public final String toMessage() {
        StringBuilder message = new StringBuilder();
        for (XmlErrorType error : errors) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(error.toMessage());
        }
        return message.toString();
    }
}
