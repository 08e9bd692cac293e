/*
 * Draws the ImageView's image, then dims everything outside centerRect, outlines the rectangle,
 * and can write a tip line below it. Nothing beyond the image is drawn until setCenterRect is
 * given a rectangle. The paints are built once in the constructor from colour resources, and
 * toPixels turns dp and sp sizes into pixels using cached display metrics.
 */
package com.zallarix.sdk.contact.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zallarix.sdk.contact.ContactResources;

public class MaskView extends ImageView {

    private Rect centerRect;
    private Paint maskPaint, borderPaint, textPaint;
    private String tips;
    private Context context;
    /**
     * Reused on each draw to measure the tip text.
     */
    private Rect textBounds = new Rect();
    private DisplayMetrics displayMetrics;

    public MaskView(Context context) {
        this(context, null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        Resources resource = context.getResources();
        int color;

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        color = resource.getColor(ContactResources.color.sdk_contact_colorPrimary);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(toPixels(TypedValue.COMPLEX_UNIT_DIP, 2));
        // Applied after setColor, so the border is opaque whatever alpha the colour resource
        // carries.
        borderPaint.setAlpha(0xff);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        color = resource.getColor(ContactResources.color.sdk_contact_black);
        maskPaint.setColor(color);
        maskPaint.setStyle(Paint.Style.FILL);
        // 180 of 255, so the image stays partly visible through the mask.
        maskPaint.setAlpha(180);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        color = resource.getColor(ContactResources.color.sdk_contact_camera_high_light_text_color);
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_SP, 15));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Does not invalidate; the new text shows on the next redraw.
     */
    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * Also does not redraw; a null rectangle turns off the mask, border and tip.
     */
    public void setCenterRect(Rect rect) {
        this.centerRect = rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (centerRect != null) {

            // Four bands around centerRect: a full-width band above, a full-width band below, and
            // left and right bands spanning the rectangle's height. One-pixel offsets are used at
            // its bottom, left and right edges.
            canvas.drawRect(0, 0, getWidth(), centerRect.top, maskPaint);
            canvas.drawRect(0, centerRect.bottom + 1, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, centerRect.top, centerRect.left - 1, centerRect.bottom + 1, maskPaint);
            canvas.drawRect(centerRect.right + 1, centerRect.top, getWidth(), centerRect.bottom + 1, maskPaint);
            canvas.drawRect(centerRect, borderPaint);

            if (!TextUtils.isEmpty(tips)) {
                // Only the height of the measured bounds is used, to place the baseline.
                textPaint.getTextBounds(tips, 0, tips.length(), textBounds);

                int x = getWidth() / 2;
                // The baseline sits 10 dp plus the text height below the rectangle, so the glyphs
                // start about 10 dp under the border; x is the view centre because the paint is
                // centre-aligned.
                float y = centerRect.bottom + toPixels(TypedValue.COMPLEX_UNIT_DIP, 10) + textBounds.height();
                canvas.drawText(tips, x, y, textPaint);
            }
        }
    }

    /**
     * Display metrics are looked up once and cached for later conversions.
     */
    private float toPixels(int type, float value) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return TypedValue.applyDimension(type, value, displayMetrics);
    }
}
