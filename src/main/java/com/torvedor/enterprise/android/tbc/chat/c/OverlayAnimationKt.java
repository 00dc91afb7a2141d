/*
 * Maps an overlay animation type to the animation resource that plays it; LINE and WORD have no
 * animation resource.
 */
package com.torvedor.enterprise.android.tbc.chat.c;

import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction;
import com.tbcstory.app.android.R;

import kotlin.NoWhenBranchMatchedException;

public final class OverlayAnimationKt {

    public static final int toAnimationRes(OverlayAction.AnimationType type) {

        switch (type) {
            case ROTATE:
                return R.anim.story_chat_overlay_rotate;
            case FADE_IN:
                return R.anim.story_chat_overlay_fade;
            case FROM_BOTTOM:
                return R.anim.story_chat_overlay_move_bottom;
            case BOUNCING:
                return R.anim.story_chat_overlay_zoom;
            // 0 is never a valid Android resource ID, so returning it marks that these two types
            // have no animation to load.
            case LINE:
            case WORD:
                return 0;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
