package com.talratia.securebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.WindowManager;

/** A View to hold a scaled Bitmap for quick display. */
public final class ScaledBitmapView extends View {
    private Bitmap bitmap;
    private float scale = 1.0f;
    int offsetX, offsetY;
    private Paint paint;
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;

    public ScaledBitmapView(Context context, Bitmap baseBitmap, int x, int y, int w, int h) {
        super(context);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Copy the bitmap region, keeping the aspect ratio.
        Matrix matrix = new Matrix();
        // Both factors are w / w, so for any nonzero w the scale is 1 and the region is copied at
        // its full size.
        float scaleWidth = (0.0f + w) / w;
        float scaleHeight = (0.0f + w) / w;
        matrix.setScale(scaleWidth, scaleHeight);
        // The region always starts at the bitmap's top left. x and y only set the offsets.
        bitmap = Bitmap.createBitmap(baseBitmap, 0, 0, w, h, matrix, true);

        offsetX = x;
        offsetY = y;
    }

    /** Recycle the bitmap when we're detached, so we don't run out of memory. */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the bitmap cannot be drawn, so the view must not be attached again.
        bitmap.recycle();
    }

    /** Fill the background, then draw the bitmap top left adjusted and scaled to the current scale. */
    @Override
    protected final void onDraw(Canvas canvas) {
        // This paint only fills the background. The bitmap is drawn with the field set by
        // setPaint, which is null until then.
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88DD0011);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint); // Fill the background.

        float scale = this.scale;

        if (scale < 0.999f) {
            // Adjust drawing for our scaling.
            // We want scaling to keep the center at the center.
            // So we need a left and top translation of half of the amount it gets smaller.
            float translation = (bitmap.getWidth() - (bitmap.getWidth() * scale)) / 2f;
            float translationY = (bitmap.getHeight() - (bitmap.getHeight() * scale)) / 2f;

            canvas.translate(translation, translationY);

            // And scale the overall scene.
            canvas.scale(scale, scale);
        }

        canvas.drawBitmap(bitmap, 0, 0, this.paint);
    }

    /** Our size is our bitmap's size. */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        setMeasuredDimension(width, height);
    }

    public final void setPaint(Paint paint) {
        this.paint = paint;
        invalidate();
    }

    public final void setScale(float scale) {
        // Only values above 1 are clamped. Zero and negatives pass through unchanged.
        if (scale > 1.0f) {
            this.scale = 1.0f;
        } else {
            this.scale = scale;
        }
        invalidate();
    }
}
