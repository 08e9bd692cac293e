/*
 * Draws centered text on a rounded rectangle with fixed 10px corners. The builder collects the
 * size, the colors, the text and the text size, and build() copies them into a new drawable, so
 * later builder changes do not reach a drawable already built. draw fills the shape with the
 * background color, then centers the text in the bounds or, when the bounds are all zero, in the
 * builder's width and height, which are also the intrinsic size.
 */
package com.norraVik.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class RoundTextDrawable extends ShapeDrawable {

    private int width;
    private int height;
    private int backgroundColor;
    private String text;
    private float textSize;

    private Paint textPaint;

    private RoundTextDrawable(RoundTextDrawableBuilder arg_builder) {
        // The eight values are x/y radius pairs for the four corners. Null inset and inner radii
        // give a solid filled shape.
        super(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null, null));
        this.width = arg_builder.width;
        this.height = arg_builder.height;
        this.backgroundColor = arg_builder.backgroundColor;
        // Null text becomes empty, so drawText never receives null.
        this.text = arg_builder.text == null ? "" : arg_builder.text;
        this.textSize = arg_builder.textSize;

        this.textPaint = new Paint();
        this.textPaint.setColor(arg_builder.textColor);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(this.textSize);
        // CENTER alignment puts the text's horizontal middle at the given x, so textX is simply
        // the center.
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        // The ShapeDrawable's own paint fills the shape during super.draw.
        Paint paintBackground = this.getPaint();
        paintBackground.setColor(this.backgroundColor);
    }

    @Override
    public void draw(Canvas arg_canvas) {
        super.draw(arg_canvas);
        Rect bounds = this.getBounds();

        float textX;
        float textY;
        // All-zero bounds mean none were set, so the center comes from width and height. Example:
        // height 40 with ascent -30 and descent 8 gives a baseline of (40 + 22) / 2 = 31, so the
        // glyphs span 1 to 39 around 20.
        if (bounds.left != 0 || bounds.top != 0 || bounds.right != 0 || bounds.bottom != 0) {
            textX = (bounds.left + bounds.right) / 2f;
            // Ascent is negative, so subtracting descent plus ascent moves the baseline down until
            // the middle of the glyph box sits at the vertical center.
            textY = (bounds.top + bounds.bottom - (this.textPaint.descent() + this.textPaint.ascent())) / 2f;
        } else {
            textX = (float)this.width / 2f;
            textY = ((float)this.height - (this.textPaint.descent() + this.textPaint.ascent())) / 2f;
        }

        arg_canvas.drawText(this.text, textX, textY, this.textPaint);
    }

    /**
     * Intrinsic size comes from the builder and is 0 when width or height was never set.
     */
    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.width;
    }

    public static class RoundTextDrawableBuilder {
        private int width;
        private int height;
        /**
         * Defaults are an opaque red background, white text, 40px text size and empty text; width
         * and height start at 0.
         */
        private int backgroundColor = 0xffff0000;
        private String text = "";
        private float textSize = 40.0f;
        private int textColor = 0xffffffff;

        public RoundTextDrawableBuilder() {
        }

        public RoundTextDrawableBuilder setWidth(int arg_width) {
            this.width = arg_width;
            return this;
        }

        public RoundTextDrawableBuilder setHeight(int arg_height) {
            this.height = arg_height;
            return this;
        }

        public RoundTextDrawableBuilder setBackgroundColor(int arg_backgroundColor) {
            this.backgroundColor = arg_backgroundColor;
            return this;
        }

        public RoundTextDrawableBuilder setText(String arg_text) {
            this.text = arg_text;
            return this;
        }

        public RoundTextDrawableBuilder setTextSize(float arg_textSize) {
            this.textSize = arg_textSize;
            return this;
        }

        public RoundTextDrawable build() {
            return new RoundTextDrawable(this);
        }

    }
}
