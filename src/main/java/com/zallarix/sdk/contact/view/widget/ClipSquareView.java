/*
 * Draws a translucent dark overlay around a crop rectangle and outlines the rectangle in white.
 * The rectangle keeps a 50-pixel margin on the view's shorter side and follows aspectRatio for the
 * other side. setScale changes the ratio and redraws.
 */
package com.zallarix.sdk.contact.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipSquareView extends View {

    /**
     * Width divided by height of the crop rectangle.
     */
    public double aspectRatio = 1.0;
    private final float strokeWidth = 2;
    private final int frameColor = 0xffffffff;

    private final Paint paint;

    public ClipSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    public void setScale(double scale) {
        this.aspectRatio = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // Translucent black for the overlay; it is reset at the start of each draw because the
        // frame colour below replaces it.
        paint.setColor(Color.parseColor("#76000000"));

        int newWidth, newHeight, cTop, cBottom, cLeft, cRight;
        final int margin = 50;
        boolean isLand = width > height;
        // Example: a 1080x1920 portrait view with ratio 1 gives newWidth = newHeight = 980, cLeft
        // = 50 and cTop = (1920-980)/2 = 470.
        if (isLand) {
            newWidth = height - margin * 2;
            newHeight = (int) (newWidth / aspectRatio);
            cTop = margin;
            cBottom = cTop + newHeight;
            cLeft = (width - newWidth) / 2;
            cRight = cLeft + newWidth;
        } else {
            newWidth = width - margin * 2;
            newHeight = (int) (newWidth / aspectRatio);
            cTop = (height - newHeight) / 2;
            cBottom = cTop + newHeight;
            cLeft = margin;
            cRight = cLeft + newWidth;
        }
        // Full-width bands above and below, then side bands limited to the rectangle's height, so
        // the four pieces cover the outside without overlapping.
        canvas.drawRect(0, 0, width, cTop, paint);
        canvas.drawRect(0, cBottom, width, height, paint);

        canvas.drawRect(0, cTop, cLeft, cBottom, paint);
        canvas.drawRect(cRight, cTop, width, cBottom, paint);

        //绘制框线
        paint.setColor(frameColor);
        paint.setStrokeWidth(strokeWidth);

        canvas.drawLine(cLeft, cTop, cLeft, cBottom, paint);
        canvas.drawLine(cRight, cTop, cRight, cBottom, paint);
        canvas.drawLine(cLeft, cTop, cRight, cTop, paint);
        canvas.drawLine(cLeft, cBottom, cRight, cBottom, paint);
    }
}
