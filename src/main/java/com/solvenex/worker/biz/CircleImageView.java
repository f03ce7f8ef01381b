/*
 * Draws its image normally into an offscreen layer. It then clears everything outside a circle
 * inscribed in the padded content area before the layer is composited back, leaving a round image.
 */
package com.solvenex.worker.biz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按圆形裁剪显示。
 */
public class CircleImageView extends ImageView {

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        int w = getWidth(), h = getHeight();
        int save = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        // 清掉圆外的部分
        outside.reset();
        // Example: 100 by 80 with no padding gives centre (50, 40) and radius 40.
        int cw = w - getPaddingLeft() - getPaddingRight(), ch = h - getPaddingTop() - getPaddingBottom();
        outside.addCircle(getPaddingLeft() + cw / 2f, getPaddingTop() + ch / 2f, Math.min(cw, ch) / 2f,
                Path.Direction.CW);
        // Inverse fill makes the path cover the area outside the circle, which the CLEAR paint
        // erases.
        outside.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        canvas.drawPath(outside, clearPaint);
        canvas.restoreToCount(save);
    }
}
