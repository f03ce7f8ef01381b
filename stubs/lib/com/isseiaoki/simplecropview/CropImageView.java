// Stand-in for SimpleCropView (com.isseiaoki.simplecropview): an ImageView with a centred crop
// frame (free or square, scaled by the initial frame scale), 90° rotation and a real crop.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * Only FREE and SQUARE exist here; the library's CropMode also has fixed ratios such as
     * RATIO_4_3 and circle modes.
     */
    public enum CropMode {
        FREE, SQUARE
    }

    /**
     * Only a quarter turn exists here, unlike the library, which also offers 180 and 270 degree
     * turns.
     */
    public enum RotateDegrees {
        ROTATE_90D(90);

        private final int value;

        RotateDegrees(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private Bitmap source;
    private int degrees;
    private CropMode cropMode = CropMode.FREE;
    private float initialFrameScale = 1f;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(0xAA000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setInitialFrameScale(float scale) {
        initialFrameScale = Math.max(0.01f, Math.min(1f, scale));
        invalidate();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        source = bm;
        degrees = 0;
        super.setImageBitmap(bm);
    }

    public void rotateImage(RotateDegrees rotate) {
        degrees = (degrees + rotate.getValue()) % 360;
        invalidate();
    }

    private int rotatedWidth() {
        return degrees % 180 == 0 ? source.getWidth() : source.getHeight();
    }

    private int rotatedHeight() {
        return degrees % 180 == 0 ? source.getHeight() : source.getWidth();
    }

    // {width, height} of the frame in rotated image pixels
    private int[] frameSize() {
        int rw = rotatedWidth(), rh = rotatedHeight();
        int fw, fh;
        if (cropMode == CropMode.SQUARE) {
            fw = fh = Math.round(Math.min(rw, rh) * initialFrameScale);
        } else {
            fw = Math.round(rw * initialFrameScale);
            fh = Math.round(rh * initialFrameScale);
        }
        return new int[]{Math.max(1, fw), Math.max(1, fh)};
    }

    /**
     * No touch handling exists, so the frame stays centred at its initial size; the library lets
     * the user drag and resize the frame before cropping.
     */
    public Bitmap getCroppedBitmap() {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap rotated = source;
        if (degrees != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        }
        int[] f = frameSize();
        int x = (rotated.getWidth() - f[0]) / 2;
        int y = (rotated.getHeight() - f[1]) / 2;
        return Bitmap.createBitmap(rotated, x, y, f[0], f[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null || source.isRecycled()) {
            super.onDraw(canvas);
            return;
        }
        int vw = getWidth(), vh = getHeight();
        float scale = Math.min((float) vw / rotatedWidth(), (float) vh / rotatedHeight());
        Matrix m = new Matrix();
        m.postTranslate(-source.getWidth() / 2f, -source.getHeight() / 2f);
        m.postRotate(degrees);
        m.postScale(scale, scale);
        m.postTranslate(vw / 2f, vh / 2f);
        canvas.drawBitmap(source, m, bitmapPaint);

        int[] f = frameSize();
        float left = (vw - f[0] * scale) / 2f, top = (vh - f[1] * scale) / 2f;
        float right = vw - left, bottom = vh - top;
        canvas.drawRect(0, 0, vw, top, overlayPaint);
        canvas.drawRect(0, bottom, vw, vh, overlayPaint);
        canvas.drawRect(0, top, left, bottom, overlayPaint);
        canvas.drawRect(right, top, vw, bottom, overlayPaint);
        canvas.drawRect(left, top, right, bottom, framePaint);
    }
}
