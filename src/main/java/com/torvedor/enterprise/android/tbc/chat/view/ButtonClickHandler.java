/*
 * Adapts a Kotlin three-argument function to a StoryEndingButtonItem click listener. invoke casts
 * its arguments to the listener, the button type and the action string, forwards them to
 * onItemClick, and returns Unit. StoryEndingButtonItem hands the shared INSTANCE to
 * NullSafeInvokers.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingButtonType;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class ButtonClickHandler extends Lambda implements Function3 {
    public static final ButtonClickHandler INSTANCE = new ButtonClickHandler();

    ButtonClickHandler() {
        // 3 is the arity that Lambda reports for this function.
        super(3);
    }

    @Override
    public Object invoke(Object listener, Object type, Object action) {
        // The casts throw ClassCastException if the arguments arrive in any other order than
        // listener, type, action.
        dispatchClick((StoryEndingButtonItem.OnButtonItemClickListener) listener, (StoryEndingButtonType) type, (String) action);
        return Unit.INSTANCE;
    }

    public final void dispatchClick(StoryEndingButtonItem.OnButtonItemClickListener onButtonItemClickListener, StoryEndingButtonType storyEndingButtonType, String action) {
        onButtonItemClickListener.onItemClick(storyEndingButtonType, action);
    }
}
