/*
 * A horizontally scrolling row of text tabs tied to a ViewPager. setViewPager registers the
 * strip's own page listener and builds one clickable TextView per adapter page. That listener
 * records the current page and swipe offset, keeps the tab centred and recolours the selected tab,
 * and it passes each event on to an optional delegate. onDraw paints dividers between the tabs and
 * a bottom indicator whose ends slide toward the next tab.
 */
package com.fenrivik.zanewspapers.Model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One text tab per pager page, with an indicator under the current tab that follows the swipe.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    /**
     * Gets every page event after the strip has handled it; when it is null, nothing is forwarded.
     */
    private ViewPager.OnPageChangeListener delegate;
    private int indicatorColor = 0xFF666666;
    private int indicatorHeight = 6;
    private int dividerColor = 0x1A000000;
    /**
     * The page the indicator starts from, and the fraction from 0 to 1 of the swipe toward the
     * next page, as onPageScrolled last reported them.
     */
    private int currentPosition;
    private float currentOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
            if (delegate != null) delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
            if (delegate != null) delegate.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) delegate.onPageScrollStateChanged(state);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A scroll view skips onDraw by default, and without this call the dividers and indicator
        // would never be painted.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds the tabs from the pager's current adapter; call it again after the adapter changes.
     */
    public void setViewPager(ViewPager pager) {
        // Removing before adding keeps the listener registered only once when setViewPager runs
        // again on the same pager.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 12 dp of side padding in pixels; for example, 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Puts the indicator fully under the pager's current tab until the next scroll event
        // arrives.
        currentPosition = pager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles(currentPosition);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? 0xFF222222 : 0xFF888888);
        }
    }

    // Keeps the (partly scrolled-to) tab centred in the strip.
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) return;
        // Moves the tab's left edge by the swipe fraction, then centres that point. For example,
        // with left 300, width 200, offset 0.5 and strip width 400: x = 400, and the strip scrolls
        // to 400 + 100 - 200 = 300.
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        scrollTo(x + tab.getWidth() / 2 - getWidth() / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Nothing is drawn before any tabs exist, or when currentPosition has no tab.
        if (count == 0 || currentPosition >= count) return;
        int height = getHeight();

        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            int right = tabsContainer.getChildAt(i).getRight();
            // Each divider is 1 px wide at a tab's right edge and spans the middle half of the
            // height; the last tab gets none.
            canvas.drawRect(right, height / 4f, right + 1, height * 3 / 4f, paint);
        }

        // Between two tabs the indicator's edges move linearly with the swipe offset.
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentOffset > 0 && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // For example, with the current tab spanning 0 to 100, the next 100 to 250 and offset
            // 0.4: left = 0 + 0.4*100 = 40 and right = 100 + 0.4*150 = 160.
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }
}
