package com.torvedor.enterprise.android.tbc.common.utils.parsing.errors;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * One problem found while parsing a script element. The element's tag and id are filled in by
 * XmlErrorHolder.setTagForAll once the element that holds the error is known.
 */
public abstract class XmlErrorType {
    private String elementTag;
    private String elementId;

    public final String getElementTag() {
        return elementTag;
    }

    public final String getElementId() {
        return elementId;
    }

    /**
     * Only the first call has an effect, so an error keeps the innermost element it was found in.
     */
    public final void setElement(String tag, String id) {
        if (elementTag == null) {
            elementTag = tag;
            elementId = id;
        }
    }

    public abstract String toMessage();

    /**
     * A required attribute or child element (tag) is missing or has a value the parser does not
     * accept. className names the model being built, when the parser gives it.
     */
    public static final class MismatchedTagError extends XmlErrorType {
        private final String tag;
        private final String className;

        public MismatchedTagError(String tag, String className) {
            Intrinsics.checkParameterIsNotNull(tag, "tag");
            this.tag = tag;
            this.className = className;
        }

        public MismatchedTagError(String tag) {
            this(tag, null);
        }

        // Bit 2 of mask drops className.
        public MismatchedTagError(String tag, String className, int mask, DefaultConstructorMarker marker) {
            this(tag, (mask & 2) != 0 ? null : className);
        }

        public final String getTag() {
            return tag;
        }

        public final String getClassName() {
            return className;
        }

        @Override
        public String toMessage() {
            StringBuilder message = new StringBuilder();
            if (getElementTag() != null) {
                message.append('<').append(getElementTag());
                if (getElementId() != null) {
                    message.append(" id=\"").append(getElementId()).append('"');
                }
                message.append("> ");
            }
            message.append("missing or mismatched: ").append(tag);
            if (className != null) {
                message.append(" (").append(className).append(')');
            }
            return message.toString();
        }
    }
}
