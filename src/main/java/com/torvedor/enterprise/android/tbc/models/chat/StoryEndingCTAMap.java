/*
 * Holds the story-ending call-to-action content that Gson reads from JSON, with one
 * CommonStoryEndingCTAItem for each story state key: CONTINUING, TO_BE_CONTINUED, ENDED and
 * UPCOMING. Each item carries an ending text, an optional seal, author messages and a list of
 * buttons. A button stores only a type string and an optional action. Its display text, icon and
 * fallback action come from the StoryEndingButtons list that AppPreferences returns for a Context,
 * picked by the button's resolved type. Nothing is cached, so every getAction, getText or getIcon
 * call reads preferences again.
 */
package com.torvedor.enterprise.android.tbc.models.chat;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.common.cache.AppPreferences;
import com.torvedor.enterprise.android.tbc.models.story.MediaSealItem;
import com.torvedor.enterprise.android.tbc.splashscreen.api.config.SplashConfig;

import java.io.Serializable;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * The four items are read-only once built, and any of them may be null when its key is absent,
 * because neither the constructor nor the getters reject null.
 */
public final class StoryEndingCTAMap implements Serializable {
    /**
     * continuing story CTA item
     */
    @SerializedName("CONTINUING")
    private final CommonStoryEndingCTAItem continueItem;

    @SerializedName("TO_BE_CONTINUED")
    private final CommonStoryEndingCTAItem toBeContinueItem;

    @SerializedName("ENDED")
    private final CommonStoryEndingCTAItem endedItem;

    @SerializedName("UPCOMING")
    private final CommonStoryEndingCTAItem upcomingItem;

    public StoryEndingCTAMap(CommonStoryEndingCTAItem continueItem, CommonStoryEndingCTAItem toBeContinueItem, CommonStoryEndingCTAItem endedItem, CommonStoryEndingCTAItem upcomingItem) {
        this.continueItem = continueItem;
        this.toBeContinueItem = toBeContinueItem;
        this.endedItem = endedItem;
        this.upcomingItem = upcomingItem;
    }

    public final CommonStoryEndingCTAItem getContinueItem() {
        return continueItem;
    }

    public final CommonStoryEndingCTAItem getToBeContinueItem() {
        return toBeContinueItem;
    }

    public final CommonStoryEndingCTAItem getEndedItem() {
        return endedItem;
    }

    public final CommonStoryEndingCTAItem getUpcomingItem() {
        return upcomingItem;
    }

    /**
     * Declared as a non-static inner class, so each instance is bound to an enclosing
     * StoryEndingCTAMap. The nested AuthorMessageItem and StoryEndingButton are likewise bound to
     * an enclosing item.
     */
    public final class CommonStoryEndingCTAItem implements Serializable {
        @SerializedName("endingText")
        private final String endingText;

        @SerializedName("sign")
        private final MediaSealItem sign;

        @SerializedName("message")
        private final AuthorMessageItem[] messages;

        @SerializedName("buttonList")
        private final StoryEndingButton[] buttons;


        public CommonStoryEndingCTAItem(String endingText, MediaSealItem sign, AuthorMessageItem[] messages, StoryEndingButton[] buttons) {
            this.endingText = endingText;
            this.sign = sign;
            this.messages = messages;
            this.buttons = buttons;
        }

        public final String getEndingText() {
            return endingText;
        }

        // Bit 2 of mask means sign falls back to its default (null)
        public CommonStoryEndingCTAItem(String endingText, MediaSealItem sign, AuthorMessageItem[] messages, StoryEndingButton[] buttons, int mask, DefaultConstructorMarker __) {
            this(endingText, (mask & 2) != 0 ? (com.torvedor.enterprise.android.tbc.models.story.MediaSealItem)null : sign, messages, buttons);
        }

        public final MediaSealItem getSign() {
            return sign;
        }

        public final AuthorMessageItem[] getMessages() {
            return messages;
        }

        public final StoryEndingButton[] getButtons() {
            return buttons;
        }

        /**
         * One author message: author must be non-null in both the constructor and setAuthor, while
         * content has no such check.
         */
        public final class AuthorMessageItem implements Serializable {
            @SerializedName("author")
            private String author;
            @SerializedName("content")
            private final String content;


            public AuthorMessageItem(String author, String content) {
                Intrinsics.checkParameterIsNotNull(author, "author");
                this.author = author;
                this.content = content;
            }

            public final String getAuthor() {
                return this.author;
            }

            public final void setAuthor(String author) {
                Intrinsics.checkParameterIsNotNull(author, "<set-?>");
                this.author = author;
            }

            public final String getContent() {
                return this.content;
            }
        }

        /**
         * A CTA button whose type string selects a configured entry. A JSON action overrides the
         * configured action, but text and icon always come from configuration.
         */
        public final class StoryEndingButton implements Serializable {
            @SerializedName("type")
            private final String type;
            @SerializedName("action")
            private final String action;


            public StoryEndingButton(String type, String action) {
                Intrinsics.checkParameterIsNotNull(type, "type");
                this.type = type;
                this.action = action;
            }

            /**
             * Resolves the raw type string again on each call; a null result is handled by
             * storyEndingButtonTypeToStoryEndingCTAList, which then returns null.
             */
            public final StoryEndingButtonType getButtonType() {
                return StoryEndingButtonType.Companion.byValue(this.type);
            }

            public final String getAction(Context context) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                String action = this.action;

                // The JSON action takes precedence, and the configured action is used only when
                // the button has none. The result is null if the type is unresolved or no
                // configuration is stored.
                if (action == null) {
                    StoryEndingCTAItem item = this.storyEndingButtonTypeToStoryEndingCTAList(context);
                    action = item != null ? item.getAction() : null;
                }
                return action;
            }

            public final String getText(Context context) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                // Unlike getAction, text has no per-button override: it is read from the
                // configured entry on each call and is null when no entry matches.
                StoryEndingCTAItem item = this.storyEndingButtonTypeToStoryEndingCTAList(context);
                return item != null ? item.getTextForDisplay() : null;
            }

            public final String getIcon(Context context) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                StoryEndingCTAItem item = this.storyEndingButtonTypeToStoryEndingCTAList(context);
                return item != null ? item.getIcon() : null;
            }

            /**
             * Maps the resolved button type to the matching field of the stored
             * StoryEndingButtons; for example, a SHARE type returns endingButtons.getShare().
             * Returns null when the type cannot be resolved or preferences hold no list.
             */
            private final StoryEndingCTAItem storyEndingButtonTypeToStoryEndingCTAList(Context context) {
                StoryEndingButtonType type = this.getButtonType();
                if (type != null) {

                    // Read fresh from AppPreferences on every call, so changes to the stored list
                    // show up without rebuilding the button.
                    SplashConfig.StoryEndingButtons endingButtons = AppPreferences.instance.getStoryEndingCtaList(context);
                    switch (type) {
                        case COMMENT:
                            return endingButtons != null ? endingButtons.getComment() : null;
                        case BACKON:
                            return endingButtons != null ? endingButtons.getBackOn() : null;
                        case BOOKMARK:
                            return endingButtons != null ? endingButtons.getBookmark() : null;
                        case SHARE:
                            return endingButtons != null ? endingButtons.getShare() : null;
                        case BROWSE:
                            return endingButtons != null ? endingButtons.getBrowse() : null;
                        default:
                            // Any constant outside the five handled cases ends in
                            // NoWhenBranchMatchedException rather than null, so a new
                            // StoryEndingButtonType constant needs a matching case here.
                            throw new NoWhenBranchMatchedException();
                    }
                }
                return null;

            }
        }
    }
}
