package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The replay button beside a conversation row that has an overlay action.
 */
public class ReplayView extends AppCompatImageView {

    public ReplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
