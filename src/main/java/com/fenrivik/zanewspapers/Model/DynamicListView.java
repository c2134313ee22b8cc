package com.fenrivik.zanewspapers.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenrivik.zanewspapers.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list whose rows can be reordered: a long press lifts a row, dragging moves it, and the new
 * order is saved to the database when the finger is lifted.
 */
public class DynamicListView extends ListView {
    private ArrayList<Site> siteList;
    private DatabaseHelper databaseHelper;
    private Bitmap dragBitmap;
    // Position of the dragged site in siteList while a drag is running, -1 otherwise.
    private int dragPosition = -1;
    private int lastY;
    // Distance from the dragged row's top to the finger.
    private int touchOffset;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            startDrag(view, position);
            return true;
        });
    }

    public void setSiteList(ArrayList<Site> siteList, DatabaseHelper databaseHelper) {
        this.siteList = siteList;
        this.databaseHelper = databaseHelper;
    }

    private void startDrag(View row, int position) {
        dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(dragBitmap));
        touchOffset = lastY - row.getTop();
        dragPosition = position;
        row.setVisibility(INVISIBLE);
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastY = (int) event.getY();
        if (dragPosition < 0) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swapWithNeighbour();
                int edge = getHeight() / 8;
                if (lastY < edge) smoothScrollBy(-edge / 2, 0);
                else if (lastY > getHeight() - edge) smoothScrollBy(edge / 2, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    // Swaps the dragged site with the row above or below once the dragged row's middle passes
    // that row's middle.
    private void swapWithNeighbour() {
        int middle = lastY - touchOffset + dragBitmap.getHeight() / 2;
        int target = -1;
        View above = getChildAt(dragPosition - 1 - getFirstVisiblePosition());
        View below = getChildAt(dragPosition + 1 - getFirstVisiblePosition());
        if (dragPosition > 0 && above != null && middle < (above.getTop() + above.getBottom()) / 2) {
            target = dragPosition - 1;
        } else if (dragPosition < siteList.size() - 1 && below != null && middle > (below.getTop() + below.getBottom()) / 2) {
            target = dragPosition + 1;
        }
        if (target < 0) return;
        Collections.swap(siteList, dragPosition, target);
        dragPosition = target;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    private void endDrag() {
        dragPosition = -1;
        dragBitmap = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
        for (int i = 0; i < siteList.size(); i++) {
            Site site = siteList.get(i);
            site.SetPosition(i);
            databaseHelper.UpdateSite(site);
        }
    }

    // Rows are recycled on every layout, so the hidden row is chosen again each time.
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, lastY - touchOffset, null);
        }
    }
}
