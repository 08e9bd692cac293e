/*
 * Draws a speech bubble: a rounded rectangle holding one line of centred text, plus a triangular
 * arrow on one of four sides chosen by arrowDirection. Sizes, margins, colours and text come from
 * styled attributes, with dp-based fallbacks. measureContent sizes the rectangle from the text
 * width, and getWrapContentSize adds the arrow and padding for onMeasure. onDraw places the arrow
 * and rectangle from the same numbers. BubblePopup reads the arrow width, margins and direction so
 * that the tip lands on its target.
 */
package com.norraVik.widget.bubble;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zallarix.iminc.AppAttrs;

/**
 * 显示提示气泡的View
 */
public class BubbleView extends ImageView {

    private Paint paint;
    private Context context;
    /**
     * 箭头底边的长度
     */
    private float arrowWidth;
    /**
     * 箭头的高度(尖端到底边)
     */
    private float arrowHeight;
    /**
     * 提示文字
     */
    private String text;
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 文字大小
     */
    private float textSize;
    /**
     * 箭头的离顶部距离
     */
    private float arrowMarginTop;
    /**
     * 箭头的离左边距离
     */
    private float arrowMarginLeft;
    /**
     * 箭头的离底部距离
     */
    private float arrowMarginBottom;
    /**
     * 箭头的离右边距离
     */
    private float arrowMarginRight;
    /**
     * 箭头的朝向 0,1,2,3-上下左右
     */
    private int arrowDirection;
    /**
     * 控件背景色
     */
    private int backgroundColor;
    /**
     * 圆角弧度
     */
    private float cornerRadius;
    /**
     * 气泡内容是否横向排列(false时宽高互换)
     */
    private boolean vertical;

    public BubbleView(Context context) {
        this(context, null, 0);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.BubbleView);
        arrowWidth = a.getDimension(0, dpToPx(15, context));
        arrowHeight = a.getDimension(1, dpToPx(8, context));
        arrowDirection = a.getInt(12, 0);
        // An attribute value of 0, or no value, makes vertical true, which keeps the text width as
        // the bubble's width.
        vertical = a.getInt(11, 0) == 0;
        cornerRadius = a.getDimension(2, dpToPx(5, context));
        arrowMarginTop = a.getDimension(6, 0);
        arrowMarginLeft = a.getDimension(8, 0);
        arrowMarginBottom = a.getDimension(7, 0);
        arrowMarginRight = a.getDimension(9, 0);
        backgroundColor = a.getColor(10, 0xffff0000);
        textColor = a.getColor(4, 0xffffffff);
        // getDimension returns pixels, so this fallback of 14 is in pixels, while the other size
        // fallbacks are converted through dpToPx.
        textSize = a.getDimension(5, 14);
        text = a.getString(3);
        // A missing text attribute becomes the empty string, which gives a bubble just 20dp wide
        // from the text padding alone.
        text = text == null ? "" : text;
        a.recycle();

        paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setAntiAlias(true);
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline: at 480 dpi, 15dp becomes 45px.
     */
    private static float dpToPx(float dp, Context context) {
        Resources r = context.getResources();
        return dp * (r.getDisplayMetrics().densityDpi / 160f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView content is drawn first, so the arrow and bubble paint over it.
        super.onDraw(canvas);
        Path path = new Path();
        switch (arrowDirection) {
            // Arrow on top: its base lies arrowHeight below the top padding and its apex points up
            // to the padding line, with the rectangle drawn below. With width 200, right margin 20
            // and arrow width 30, the base runs from x 180 to 150 and the apex sits at 165.
            case 0:
                float x0, x1;
                // A positive right margin is measured from the full view width, without right
                // padding; otherwise the left margin is added to the left padding.
                if (arrowMarginRight > 0) {
                    x0 = getWidth() - arrowMarginRight;
                    x1 = getWidth() - arrowMarginRight - arrowWidth;
                } else {
                    x0 = getPaddingLeft() + arrowMarginLeft;
                    x1 = getPaddingLeft() + arrowWidth + arrowMarginLeft;
                }
                float y0 = getPaddingTop() + arrowHeight;
                float y1 = getPaddingTop();
                path.moveTo(x0, y0);
                path.lineTo(x1, y0);
                path.lineTo((x0 + x1) / 2f, y1);
                path.close();
                paint.setColor(backgroundColor);
                canvas.drawPath(path, paint);
                drawBubble(canvas, getPaddingLeft(), getPaddingTop() + arrowHeight);
                break;
            case 1:
                // Arrow at the bottom: its base lies on the rectangle's bottom edge and the apex
                // points arrowHeight further down.
                float[] rect = measureContent(vertical);
                if (arrowMarginRight > 0) {
                    x0 = getWidth() - arrowMarginRight;
                    x1 = getWidth() - arrowMarginRight - arrowWidth;
                } else {
                    x0 = getPaddingLeft() + arrowMarginLeft;
                    x1 = getPaddingLeft() + arrowWidth + arrowMarginLeft;
                }
                y0 = getPaddingTop() + rect[1];
                y1 = getPaddingTop() + rect[1] + arrowHeight;
                path.moveTo(x0, y0);
                path.lineTo(x1, y0);
                path.lineTo((x0 + x1) / 2f, y1);
                path.close();
                paint.setColor(backgroundColor);
                canvas.drawPath(path, paint);
                drawBubble(canvas, getPaddingLeft(), getPaddingTop());
                break;
            // Arrow on the left: the vertical base sits arrowHeight right of the left padding with
            // the apex pointing left, and the rectangle is shifted right by arrowHeight.
            case 2:
                if (arrowMarginBottom > 0) {
                    y0 = getHeight() - arrowMarginBottom;
                    y1 = getHeight() - arrowMarginBottom - arrowWidth;
                } else {
                    y0 = getPaddingTop() + arrowMarginTop;
                    y1 = getPaddingTop() + arrowMarginTop + arrowWidth;
                }
                x0 = getPaddingLeft() + arrowHeight;
                x1 = getPaddingLeft();
                path.moveTo(x0, y0);
                path.lineTo(x0, y1);
                path.lineTo(x1, (y1 + y0) / 2);
                path.close();
                paint.setColor(backgroundColor);
                canvas.drawPath(path, paint);
                drawBubble(canvas, getPaddingLeft() + arrowHeight, getPaddingTop());
                break;
            case 3:
                // Arrow on the right: the base lies on the rectangle's right edge and the apex
                // points arrowHeight further right.
                rect = measureContent(vertical);
                if (arrowMarginBottom > 0) {
                    y0 = getHeight() - arrowMarginBottom;
                    y1 = getHeight() - arrowMarginBottom - arrowWidth;
                } else {
                    y0 = getPaddingTop() + arrowMarginTop;
                    y1 = getPaddingTop() + arrowMarginTop + arrowWidth;
                }
                x0 = getPaddingLeft() + rect[0];
                x1 = getPaddingLeft() + rect[0] + arrowHeight;
                path.moveTo(x0, y0);
                path.lineTo(x0, y1);
                path.lineTo(x1, (y1 + y0) / 2);
                path.close();
                paint.setColor(backgroundColor);
                canvas.drawPath(path, paint);
                drawBubble(canvas, getPaddingLeft(), getPaddingTop());
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so that every spec mode ends with a measured size; only AT_MOST
        // dimensions are replaced afterwards. An AT_MOST width with an EXACTLY 100 height gives
        // the wrap width by 100, while two EXACTLY specs keep super's result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int[] r = getWrapContentSize();

        if (wSpecMode == MeasureSpec.AT_MOST && hSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(r[0], r[1]);
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(r[0], hSpecSize);
        } else if (hSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wSpecSize, r[1]);
        }
    }

    /**
     * 计算wrap_content情况下Bubble控件的宽高
     */
    private int[] getWrapContentSize() {
        // At 320 dpi, with text 100px wide, arrowHeight 16 and no padding, the content is 140 by
        // 88. Directions 0 and 1 then give 140 by 104, and directions 2 and 3 give 156 by 88. The
        // int casts drop any fractions.
        float[] size = measureContent(vertical);
        int[] r = new int[2];
        if (arrowDirection == 0 || arrowDirection == 1) {
            r[0] = (int) size[0];
            r[1] = (int) (size[1] + arrowHeight);
        } else {
            r[0] = (int) (size[0] + arrowHeight);
            r[1] = (int) size[1];
        }
        r[0] += getPaddingLeft() + getPaddingRight();
        r[1] += getPaddingTop() + getPaddingBottom();
        return r;
    }

    /**
     * 计算Bubble主要内容的大小 (不包括箭头即不包括padding的大小)
     */
    private float[] measureContent(boolean vertical) {
        float[] rect = new float[2];
        // Sets the text size on the shared paint; drawBubble depends on this call for the size
        // that drawText uses.
        paint.setTextSize(textSize);
        // The width is the text width plus 20dp of side padding in total; the height is a fixed
        // 44dp whatever the text size.
        float w = paint.measureText(text) + dpToPx(20, context);
        float h = dpToPx(44, context);
        // When vertical is false the two values swap, giving a tall, narrow box while the text is
        // still drawn horizontally.
        if (vertical) {
            rect[0] = w;
            rect[1] = h;
        } else {
            rect[0] = h;
            rect[1] = w;
        }
        return rect;
    }

    /**
     * 绘制气泡和文字
     */
    private void drawBubble(Canvas canvas, float x, float y) {
        float[] rect = measureContent(vertical);
        RectF rectF = new RectF(x, y, x + rect[0], y + rect[1]);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // top is negative and bottom positive, so this value is minus the glyph height and the
        // baseline works out to centerY - (top + bottom) / 2. With top -30, bottom 8 and centerY
        // 44: offY = 44 + 19 - 8 = 55.
        float fontTotalHeight = fontMetrics.top - fontMetrics.bottom;
        int offY = (int) (rectF.centerY() - fontTotalHeight / 2 - fontMetrics.bottom);
        canvas.drawText(text, rectF.centerX(), offY, paint);
    }

    /**
     * These getters feed BubblePopup.computeShowPoint, which repeats onDraw's arrow offsets to
     * align the tip.
     */
    public float getArrowMarginLeft() {
        return arrowMarginLeft;
    }

    public float getArrowMarginRight() {
        return arrowMarginRight;
    }

    public float getArrowMarginTop() {
        return arrowMarginTop;
    }

    public float getArrowMarginBottom() {
        return arrowMarginBottom;
    }

    public float getArrowWidth() {
        return arrowWidth;
    }

    public int getArrowDirection() {
        return arrowDirection;
    }

    /**
     * Only stores the value and invalidates nothing; it takes effect at the next measure and draw.
     */
    public void setArrowDirection(int arrowDirection) {
        this.arrowDirection = arrowDirection;
    }

    public void setArrowMarginLeft(float arrowMarginLeft) {
        // Both horizontal margins are cleared first, so at most one is non-zero; a leftover right
        // margin would otherwise take precedence in onDraw.
        resetArrowMargins();
        this.arrowMarginLeft = arrowMarginLeft;
    }

    private void resetArrowMargins() {
        this.arrowMarginLeft = arrowMarginRight = 0;
    }

    public void setArrowMarginRight(float arrowMarginRight) {
        resetArrowMargins();
        this.arrowMarginRight = arrowMarginRight;
    }

    /**
     * Like setArrowDirection, this neither remeasures nor redraws; the new text's width counts
     * from the next measure.
     */
    public void setText(String text) {
        this.text = text;
    }

}
