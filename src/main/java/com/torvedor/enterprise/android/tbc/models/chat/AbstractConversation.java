/*
 * Base data for one step of a chat story: identity, background, overlay action, voice, vibration
 * and link settings, plus three playback flags. The constructors fix the identity, background,
 * overlay and link fields. Vibration and voice can be changed later through setters. canSkip,
 * isFinishRead and showReplay are set only through setters, which subclasses call right after
 * super. The class is marked Serializable.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class AbstractConversation implements Serializable {
    /**
     * These defaults match the initial false values of the matching fields; the constructors shown
     * do not read the constants.
     */
    public static final boolean DEFAULT_CAN_SKIP = false;
    public static final boolean DEFAULT_FINISH_READ = false;
    public static final boolean DEFAULT_SHOW_REPLAY = false;
    public static final boolean DEFAULT_IS_VIBRATE = false;
    public static final Companion Companion = new Companion();

    private final String id;
    private final Background background;
    private final OverlayAction overlayAction;
    private boolean isVibrate;
    private Voice voice;
    /**
     * These three flags are not constructor arguments and stay false until a setter runs.
     */
    private boolean canSkip;
    private boolean isFinishRead;
    private boolean showReplay;

    private final String url;
    /**
     * Boxed, so it can be null as well as true or false, and callers need to handle all three.
     */
    private final Boolean isEnableUrl;

    private final String colorUrlString;

    public AbstractConversation(String id, Background background, OverlayAction overlayAction, Voice voice,
            boolean isVibrate, String url, Boolean isEnableUrl, String colorUrlString) {
        this.id = id;
        this.background = background;
        this.overlayAction = overlayAction;
        this.isVibrate = isVibrate;
        this.voice = voice;
        this.url = url;
        this.isEnableUrl = isEnableUrl;
        this.colorUrlString = colorUrlString;
    }

    // Applies default values for the arguments whose bit is set in mask
    public AbstractConversation(String id, Background background, OverlayAction overlayAction, Voice voice,
            boolean isVibrate, String url, Boolean isEnableUrl, String colorUrlString, int mask,
            DefaultConstructorMarker marker) {
        // Bits 0x10, 0x20, 0x40 and 0x80 default isVibrate, url, isEnableUrl and colorUrlString.
        // For example, CentralImage passes 128, which nulls only colorUrlString.
        this(id, background, overlayAction, voice,
                (mask & 0x10) != 0 ? false : isVibrate,
                (mask & 0x20) != 0 ? null : url,
                (mask & 0x40) != 0 ? null : isEnableUrl,
                (mask & 0x80) != 0 ? null : colorUrlString);
    }

    public final String getId() {
        return id;
    }

    public final Background getBackground() {
        return background;
    }

    public final OverlayAction getOverlayAction() {
        return overlayAction;
    }

    public final boolean isVibrate() {
        return isVibrate;
    }

    public final void setVibrate(boolean isVibrate) {
        this.isVibrate = isVibrate;
    }

    public final Voice getVoice() {
        return voice;
    }

    public final void setVoice(Voice voice) {
        this.voice = voice;
    }

    public final boolean getCanSkip() {
        return canSkip;
    }

    public final void setCanSkip(boolean canSkip) {
        this.canSkip = canSkip;
    }

    public final boolean isFinishRead() {
        return isFinishRead;
    }

    public final void setFinishRead(boolean isFinishRead) {
        this.isFinishRead = isFinishRead;
    }

    public final boolean getShowReplay() {
        return showReplay;
    }

    public final void setShowReplay(boolean showReplay) {
        this.showReplay = showReplay;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public final Boolean isEnableUrl() {
        return isEnableUrl;
    }

    public final String getColorUrlString() {
        return colorUrlString;
    }

    public static final class Companion {
        private Companion() {}
    }
}
