package com.torvedor.enterprise.android.tbc.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tbcstory.app.android.R;

/**
 * One dot per page of a ViewPager, the current page's dot highlighted. Scrolls of the pager are
 * passed on with 1-based page numbers: pager position 0 is reported as 1; a selected page is
 * reported too, as fully scrolled to.
 */
public class PageIndicator extends View {

    public interface OnIndicatorPosChangeListener {
        void onPositionScrolled(int position, float positionOffset);
    }

    private ViewPager viewPager;
    private OnIndicatorPosChangeListener listener;
    private int currentItem;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null) {
                listener.onPositionScrolled(position + 1, positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
            // A page set without a scroll (e.g. before the first layout) is reported as reached.
            if (listener != null) {
                listener.onPositionScrolled(position + 1, 0f);
            }
        }
    };

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binding the same pager again only refreshes the dots.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageChangeListener);
        currentItem = pager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(OnIndicatorPosChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
        float radius = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(ContextCompat.getColor(getContext(), i == currentItem
                    ? R.color.landing_indicator_selected : R.color.landing_indicator_unselected));
            canvas.drawCircle(radius + i * radius * 3, radius, radius, paint);
        }
    }
}
