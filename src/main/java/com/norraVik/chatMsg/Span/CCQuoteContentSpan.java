/*
 * Draws a quote block's leading margin: a hard-coded blue stripe of 2 dp at the left edge, then a
 * fill in the span's color from the stripe to the canvas's right edge, with the text indented 10
 * dp. The paint's style and color are saved first and restored afterward, so later drawing with
 * the same Paint is unaffected.
 */
package com.norraVik.chatMsg.Span;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.Layout;
import android.text.style.QuoteSpan;

import com.norraVik.misc.DisplayUtil;

@SuppressLint("Recycle")
public class CCQuoteContentSpan extends QuoteSpan {
    /**
     * These defaults are replaced in the constructor by the dp values converted to pixels.
     */
    private int margin = 5;
    private int stripeWidth = 2;

    public CCQuoteContentSpan(Context context, int color) {
        super(color);
        float defaultMargin = 10;
        margin = DisplayUtil.dipToPixels(defaultMargin, context);
        float defaultStripeWidth = 2;
        stripeWidth = DisplayUtil.dipToPixels(defaultStripeWidth, context);

    }

    @Override
    public int getLeadingMargin(boolean first) {
        return margin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {

        Style style = p.getStyle();
        int initialColor = p.getColor();

        p.setStyle(Style.FILL);

        // Stripe color is fixed and does not depend on the color passed to the constructor.
        int CC_BLUE = 0xFF1890F8;
        p.setColor(CC_BLUE);
        c.drawRect(x, top, x + stripeWidth, bottom, p);

        p.setColor(getColor());
        // Fills 2 px past the line bottom, so adjacent lines overlap rather than meet exactly.
        c.drawRect(x + stripeWidth, top, c.getWidth(), bottom + 2, p);
        p.setStyle(style);
        p.setColor(initialColor);
    }
}
