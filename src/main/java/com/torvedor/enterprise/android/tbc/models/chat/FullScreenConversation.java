/*
 * Holds one conversation step built on AbstractConversation, adding a Text content, skip and
 * auto-dismiss flags and a vertical position, all fixed at construction. The second constructor
 * follows the Kotlin default-argument convention: the caller passes a bit mask, and each set bit
 * replaces one trailing argument with its default before the call is handed to the full
 * constructor. The defaults live in private static fields, which the Companion object exposes.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FullScreenConversation extends AbstractConversation implements Serializable {
    private final Text content;
    private final boolean allowSkip;
    private final boolean autoDismiss;
    private final VerticalPosition verticalPosition;

    /**
     * This single Companion instance supplies the defaults the mask constructor substitutes.
     */
    public static final FullScreenConversationCompanion Companion = new FullScreenConversationCompanion(null);
    private static final boolean DEFAULT_ALLOW_SKIP = false;
    private static boolean DEFAULT_AUTO_DISMISS = true;
    /**
     * The static block below sets this to VerticalPosition.TOP. The mask constructor never
     * substitutes a vertical position, so callers always pass one explicitly.
     */
    private static final VerticalPosition DEFAULT_VERTICAL_POSITION;

    public FullScreenConversation(String id, Text content, Background background, OverlayAction overlayAction, VerticalPosition verticalPosition, Voice voice, boolean needVibration, boolean allowSkip, boolean autoDismiss) {
        // Mask 224 = 32 + 64 + 128 sets bits 5, 6 and 7. These are the three trailing arguments
        // (url, isEnableUrl, colorUrlString), so the superclass uses its own defaults for them.
        super(id, background, overlayAction, voice, needVibration, (String) null, (Boolean) null, (String) null, 224, (DefaultConstructorMarker) null);
        // content and verticalPosition must be non-null; this class does not check background,
        // overlayAction or voice.
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(verticalPosition, "verticalPosition");
        this.content = content;
        this.allowSkip = allowSkip;
        this.autoDismiss = autoDismiss;
        this.verticalPosition = verticalPosition;
    }

    // Substitutes default values for the parameters whose bits are set in mask.
    public FullScreenConversation(String id, Text content, Background background, OverlayAction overlayAction, VerticalPosition verticalPosition, Voice voice, boolean needVibration, boolean allowSkip, boolean autoDismiss, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 64, 128 and 256 are 1 << 6, 1 << 7 and 1 << 8, which match needVibration, allowSkip
        // and autoDismiss. For example, mask 384 = 128 + 256 gives allowSkip false and autoDismiss
        // true, while needVibration keeps the caller's value. Bits for the other parameters are
        // not examined here.
        this(id, content, background, overlayAction, verticalPosition, voice, (mask & 64) != 0 ? false : needVibration, (mask & 128) != 0 ? Companion.getDEFAULT_ALLOW_SKIP() : allowSkip, (mask & 256) != 0 ? Companion.getDEFAULT_AUTO_DISMISS() : autoDismiss);
    }

    public final Text getContent() {
        return this.content;
    }

    public final boolean getAllowSkip() {
        return this.allowSkip;
    }

    public final boolean getAutoDismiss() {
        return this.autoDismiss;
    }

    public final VerticalPosition getVerticalPosition() {
        return this.verticalPosition;
    }

    static {
        DEFAULT_AUTO_DISMISS = true;
        DEFAULT_VERTICAL_POSITION = VerticalPosition.TOP;
    }

    /**
     * A stateless holder whose getters read the enclosing class's private static defaults. The
     * constructor taking a DefaultConstructorMarker lets the outer class create the single
     * instance.
     */
    public static final class FullScreenConversationCompanion {
        private FullScreenConversationCompanion() {
        }

        public FullScreenConversationCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final boolean getDEFAULT_ALLOW_SKIP() {
            return FullScreenConversation.DEFAULT_ALLOW_SKIP;
        }

        public final boolean getDEFAULT_AUTO_DISMISS() {
            return FullScreenConversation.DEFAULT_AUTO_DISMISS;
        }

        public final VerticalPosition getDEFAULT_VERTICAL_POSITION() {
            return FullScreenConversation.DEFAULT_VERTICAL_POSITION;
        }
    }
}
