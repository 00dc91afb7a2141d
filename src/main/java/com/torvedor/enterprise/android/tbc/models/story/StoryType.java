/*
 * Lists story categories and maps each one to a title string resource and to the string used for
 * it in API values. The companion resolves a type from its constant name and supplies the title
 * resources for the default grid.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.tbcstory.app.android.R;

import java.io.Serializable;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public enum StoryType implements Serializable {
    BACK_ON, COMING_SOON, RELEASED, COMPLETED, AMATEUR_STORY;

    public static final Companion Companion = new Companion();

    /**
     * COMING_SOON gets 0 instead of a resource ID, so it has no title string.
     */
    public final int getTitleRes() {
        final int titleRes;
        switch (this) {
            case RELEASED: {
                titleRes = R.string.story_all_title;
                break;
            }
            case COMPLETED:
                titleRes = R.string.story_completed_title;
                break;
            case AMATEUR_STORY:
                titleRes = R.string.story_amateur_title;
                break;
            case BACK_ON:
                titleRes = R.string.story_upcoming_title;
                break;
            case COMING_SOON:
                titleRes = 0;
                break;
            // Reached only if a constant is added without a case here.
            default:
                throw new NoWhenBranchMatchedException();
        }
        return titleRes;
    }

    public final String getApiValue() {
        final String apiValue;
        switch (this) {
            // API names differ from constant names: RELEASED sends RELEASED_CONTINUE and COMPLETED
            // sends RELEASED_COMPLETED, while COMING_SOON maps to an empty string.
            case RELEASED:
                apiValue = "RELEASED_CONTINUE";
                break;
            case COMPLETED:
                apiValue = "RELEASED_COMPLETED";
                break;
            case BACK_ON:
                apiValue = "BACK_ON";
                break;
            case COMING_SOON:
                apiValue = "";
                break;
            case AMATEUR_STORY:
                apiValue = "AMATEUR_STORY";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return apiValue;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Matches against name(), not getApiValue(), and is case-sensitive: "COMPLETED" gives
         * COMPLETED, but "RELEASED_COMPLETED", "completed" or a null argument gives null.
         */
        public final StoryType byValue(final String value) {
            if (value == null) {
                return null;
            }
            for (final StoryType image : StoryType.values()) {
                if (Intrinsics.areEqual(image.name(), value)) {
                    return image;
                }
            }
            return null;
        }

        /**
         * Returns two IDs in order: RELEASED's title first, then BACK_ON's.
         */
        public final List<Integer> getDefaultStoryTypesTitleResForStoryGrid() {
            return CollectionsKt.listOf(StoryType.RELEASED.getTitleRes(),
                    StoryType.BACK_ON.getTitleRes());
        }
    }
}
