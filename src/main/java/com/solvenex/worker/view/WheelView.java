/*
 * Draws a vertical picker of VISIBLE_ITEMS labels centred on currentItem and turns drags and
 * flings into changes of currentItem. offset is the pixel shift of the labels from their rest
 * positions; doScroll adds movement to it and turns each whole itemHeight into one item step. A
 * drag calls doScroll directly, while a fling or the snap from justify drives it through the
 * Scroller in computeScroll, which runs each frame until motion stops and the wheel is aligned.
 * Listeners get onScrollingStarted once when motion begins and onScrollingFinished once when it
 * settles.
 */
package com.solvenex.worker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.solvenex.worker.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：拖动或甩动选择，停下后对齐到最近的一项。
 */
public class WheelView extends View {

    /** 滚轮的数据 */
    public interface WheelAdapter {
        int getItemsCount();

        String getItem(int index);
    }

    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    /**
     * When true, indices wrap around, so the first item follows the last.
     */
    private boolean cyclic;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity, maxFlingVelocity;
    /**
     * Positive when labels are drawn lower than their rest position, after a downward drag.
     */
    private int offset;
    /**
     * The Scroller reports absolute positions, so this holds the last one applied and only the
     * difference goes to doScroll.
     */
    private int lastScrollerY;
    private float lastTouchY;
    /**
     * scrolling lasts from the first movement until finishScrolling; justifying marks the current
     * Scroller run as the snap rather than a fling.
     */
    private boolean scrolling, justifying;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sd = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(18 * sd);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Keeps currentItem in range when the new adapter has fewer items; with no items it
        // becomes 0.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // The double modulo wraps negative indices too: with 10 items, -1 becomes 9 and 23
            // becomes 3.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Stops any running fling or snap so it cannot move the wheel off the chosen item.
        scroller.forceFinished(true);
        offset = 0;
        currentItem = index;
        invalidate();
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String labelAt(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            // Out-of-range rows on a non-cyclic wheel give null, which onDraw leaves blank.
            return null;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            String s = adapter.getItem(i);
            if (s != null) {
                maxWidth = Math.max(maxWidth, (int) Math.ceil(textPaint.measureText(s)));
            }
        }
        // Width is the widest label plus one itemHeight of margin; height fits exactly
        // VISIBLE_ITEMS rows.
        int w = maxWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int h = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;
        // One extra row on each side (half is 3 for 5 visible) so labels sliding in at the edges
        // are already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2f;
        for (int i = -half; i <= half; i++) {
            String label = labelAt(currentItem + i);
            if (label == null) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // dist is 0 on the centre line and 1 at three and a half rows away, so the grey goes
            // from 0x33 in the middle to 0xBB at the edges.
            float dist = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
            int gray = (int) (0x33 + dist * 0x88);
            textPaint.setColor(Color.rgb(gray, gray, gray));
            canvas.drawText(label, centerX, y + textOffset, textPaint);
        }
        float top = centerY - itemHeight / 2f, bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                justifying = false;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchY advances only by the whole-pixel dy, so fractional movement carries
                // over into the next event.
                int dy = (int) (event.getY() - lastTouchY);
                if (dy != 0) {
                    startScrolling();
                    doScroll(dy);
                    lastTouchY += dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vy = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A cancel never flings, and a release slower than the system minimum only snaps.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(vy) > minFlingVelocity) {
                    startScrolling();
                    lastScrollerY = 0;
                    // Flings from 0 with practically no bounds; at a non-cyclic end doScroll stops
                    // the Scroller itself.
                    scroller.fling(0, 0, 0, vy, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void doScroll(int delta) {
        int count = getItemsCount();
        offset += delta;
        // Integer division truncates toward zero, so offset stays within one itemHeight: with
        // itemHeight 120 and offset 250, steps is 2 and 10 remains; a downward drag moves to
        // earlier items.
        int steps = offset / itemHeight;
        int pos = currentItem - steps;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos <= 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos >= count - 1) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        offset -= steps * itemHeight;
        currentItem = pos;
        // Offset that would show space before the first or after the last item is dropped and any
        // fling stopped, so the wheel cannot overshoot its ends.
        if (!cyclic && ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0))) {
            offset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    // 对齐到最近的一项
    private void justify() {
        int delta;
        // Snaps the shorter way: with itemHeight 120, an offset of 70 moves 50 further and steps
        // one item, while 50 moves back by 50.
        if (offset > itemHeight / 2) {
            delta = itemHeight - offset;
        } else if (offset < -itemHeight / 2) {
            delta = -itemHeight - offset;
        } else {
            delta = -offset;
        }
        if (delta != 0) {
            justifying = true;
            lastScrollerY = 0;
            // A 200 ms run from 0 to delta; computeScroll turns it into doScroll calls using
            // lastScrollerY.
            scroller.startScroll(0, 0, 0, delta, 200);
            invalidate();
        } else {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        justifying = false;
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        // computeScroll runs on every draw; nothing is done when the Scroller is idle and no
        // motion is in progress.
        if (scroller.isFinished() && !scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
        }
        if (scroller.isFinished()) {
            // A finished snap or an already aligned wheel ends the motion, otherwise a fling's
            // stopping point is snapped; the tracker exists only while a finger is down, and then
            // nothing ends.
            if (justifying || offset == 0) {
                if (velocityTracker == null) {
                    finishScrolling();
                }
            } else if (velocityTracker == null) {
                justify();
            }
        } else {
            // Asks for the next frame so computeScroll keeps running while the Scroller moves.
            postInvalidateOnAnimation();
        }
    }
}
