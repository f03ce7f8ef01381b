/*
 * Lets a ListView row be swiped left to reveal a delete strip. dispatchTouchEvent decides for each
 * gesture whether it is sideways, then scrolls the touched row's content by up to deleteWidth and
 * snaps it open or shut on release. dispatchDraw paints a red strip labelled 删除 in the space each
 * row's scroll offset reveals. At most one row is recorded in openRow; while it is set, the next
 * touch only closes it and never reaches the list.
 */
package com.solvenex.worker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可左滑的ListView：条目左滑露出“删除”区域，松手过半则停在打开状态，点别处收起。
 */
public class SlideListView extends ListView {

    /**
     * Pixels the finger must move before the gesture is classed as horizontal or vertical.
     */
    private final int touchSlop;
    private final int deleteWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float downX, downY;
    private int startScrollX;
    private View touchRow;
    private View openRow;
    private boolean decided, sliding, swallow;

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // 80 dp, e.g. 240 pixels at density 3.
        deleteWidth = (int) (80 * density);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                decided = false;
                sliding = false;
                swallow = false;
                int pos = pointToPosition((int) x, (int) y);
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index.
                touchRow = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
                if (openRow != null) {
                    // 有打开的条目时，这次触摸只用来收起它
                    closeOpenRow();
                    swallow = true;
                    // Returning without calling super hides the whole closing gesture from the
                    // list, so that tap never clicks or selects an item.
                    return true;
                }
                startScrollX = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallow) {
                    return true;
                }
                float dx = x - downX, dy = y - downY;
                if (!decided && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    decided = true;
                    // The gesture counts as horizontal only if the sideways move is larger when
                    // the slop is first passed, and that choice holds until the finger lifts.
                    sliding = touchRow != null && Math.abs(dx) > Math.abs(dy);
                    if (sliding) {
                        // Stops a parent from taking the gesture, and the cancel sent to the list
                        // ends its own handling of it, such as pressed state and long press.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (sliding) {
                    // Dragging left makes dx negative, so the offset grows: from 0, a 100-pixel
                    // left drag gives 100, clamped to the range 0 to deleteWidth.
                    int sx = (int) (startScrollX - dx);
                    touchRow.scrollTo(Math.max(0, Math.min(deleteWidth, sx)), 0);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swallow) {
                    // Clears the flag so the next gesture is handled normally.
                    swallow = false;
                    return true;
                }
                if (sliding) {
                    sliding = false;
                    // Past half the strip the row snaps fully open: with deleteWidth 240, an
                    // offset of 121 opens and 120 closes.
                    if (touchRow.getScrollX() > deleteWidth / 2) {
                        touchRow.scrollTo(deleteWidth, 0);
                        openRow = touchRow;
                    } else {
                        touchRow.scrollTo(0, 0);
                    }
                    invalidate();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void closeOpenRow() {
        openRow.scrollTo(0, 0);
        openRow = null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int sx = child.getScrollX();
            if (sx <= 0) {
                continue;
            }
            // The strip sits at the list's right edge and is as wide as the row's offset, so it
            // grows with the drag; the text is placed where the strip's middle will be when fully
            // open.
            int left = getWidth() - sx;
            paint.setColor(Color.RED);
            canvas.drawRect(left, child.getTop(), getWidth(), child.getBottom(), paint);
            paint.setColor(Color.WHITE);
            // Subtracting the mean of ascent and descent centres the text vertically on the row's
            // middle.
            float baseline = (child.getTop() + child.getBottom()) / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText("删除", left + deleteWidth / 2f, baseline, paint);
        }
    }
}
