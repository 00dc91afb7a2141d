/*
 * Abstract base for centered text cells: the constructor inflates the layout from getLayoutRes
 * into itself, caches the content container and the replay view, sets vertical full-width sizing,
 * then calls ensureContent so each subclass can fill the container.
 */
package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tbcstory.app.android.R;

/**
 * 用来显示中间位置的文字内容
 */
public abstract class CentralTextCell extends LinearLayout {

    private final LinearLayout llCentralTextContent;

    private final ReplayView replayView;

    protected int getLayoutRes() {

        return R.layout.view_story_chat_central_text_cell;
    }

    public abstract void ensureContent();

    public CentralTextCell(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        // getLayoutRes and ensureContent are overridable and run inside this constructor, so
        // subclass overrides execute before any subclass constructor body or field initializer.
        LayoutInflater.from(context).inflate(this.getLayoutRes(), this, true);

        final View contentChild = this.findViewById(R.id.llCentralTextContent);

        this.llCentralTextContent = ((LinearLayout) contentChild);

        final View replayChild = this.findViewById(R.id.rvReplay);

        this.replayView = ((ReplayView) replayChild);

        this.setOrientation(LinearLayout.VERTICAL);

        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, giving full width and a height that fits the
        // content.
        this.setLayoutParams((ViewGroup.LayoutParams) (new LayoutParams(-1, -2)));

        this.ensureContent();

    }

    public final LinearLayout getLlCentralTextContent() {

        return this.llCentralTextContent;
    }

    public final ReplayView getRvReplay() {

        return this.replayView;
    }

}
