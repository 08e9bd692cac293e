/*
 * Draws a diagonal band across the upper-right half of the view, with a short text laid along it,
 * once setLabel has supplied a color and a text. setText sizes the text from the view width and
 * records its bounds, and setColor updates the fill paint. onDraw hands the canvas size to
 * updatePaths, which rebuilds the band and text paths only when the size changes. The cached size,
 * text bounds and paths are shared state: a size change resizes the text, and that forces the text
 * path to be rebuilt.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class OAStateLabel extends View
{
    /* State */
    private int mismatchCount = 0;

    /**
     * Stays false until setLabel is called, so onDraw draws nothing before then.
     */
    private boolean labelReady = false;
    private int color = Color.BLUE;
    private Paint fillPaint = null;
    private String text = "";
    private Paint textPaint = null;
    private Path textPath = null;
    private int textWidth = 0;
    private int textHeight = 0;
    private Path backgroundPath = null;

    /**
     * The size the paths were last built for; it is 0 until the first draw, which makes setText
     * use the fallback size of 20.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;


    public OAStateLabel(Context context)
    {
        super(context);
        this.init();
    }

    public OAStateLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.init();
    }

    public OAStateLabel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.init();
    }


    private void init()
    {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
        	// Android 4.3 及以下版本，使用软件绘制
        	this.setLayerType(LAYER_TYPE_SOFTWARE, new Paint());
        }

        int rgbColor = Color.parseColor("#881890f8");

        this.setColor(rgbColor);
        // With viewWidth still 0, this sets the fallback text size and measures the empty string.
        this.setText("");
    }

    private void setText(String text)
    {
        if (this.textPaint == null)
        {
            this.textPaint = new Paint();
            this.textPaint.setColor(Color.WHITE);
        }

        // Example for a width of 200: 200 × 0.5 / √2 × 0.75 ≈ 53.
        float textSize = (this.viewWidth <= 0) ? 20.0f : (float)(this.viewWidth * 0.5f / Math.sqrt(2.0f) * 0.75);
        this.textPaint.setTextSize(textSize);

        this.text = text;

        Rect bounds = new Rect();
        this.textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);

        // Only a change in the measured bounds drops textPath, so text of the same size reuses the
        // existing path.
        if (bounds.width() != this.textWidth || bounds.height() != this.textHeight)
        {
            this.textWidth = bounds.width();
            this.textHeight = bounds.height();
            this.textPath = null; // 路径需要重新生成
        }
    }

    private void setColor(int color)
    {
        if (this.fillPaint == null)
        {
            this.fillPaint = new Paint();
            this.fillPaint.setAntiAlias(true);
            this.fillPaint.setStyle(Paint.Style.FILL);
        }

        this.color = color;
        this.fillPaint.setColor(this.color);
    }

    public void setLabel(int color, String text)
    {
        this.setText(text);
        this.setColor(color);

        this.labelReady = true;
        this.invalidate();
    }

    private void updatePaths(int width, int height)
    {
        // Size changes are debounced. Example: paths built for 100×100 and canvas reports 120×100;
        // the first four draws in a row keep 100×100 and the fifth adopts 120×100. A matching size
        // in between resets the count.
        if (this.viewWidth != 0 && this.viewHeight != 0)
        {
            if (this.viewWidth == width && this.viewHeight == height)
            {
                this.mismatchCount = 0;
            }
            else
            {
                ++ this.mismatchCount;

                if (this.mismatchCount < 5)
                {
                    // 尺寸连续变化未满 5 次时，沿用之前的尺寸
                    width = this.viewWidth;
                    height = this.viewHeight;
                }
            }
        }

        if (this.textPath != null && this.backgroundPath != null
                && this.viewWidth == width && this.viewHeight == height)
        {
            // 无需更新
            return;
        }

        int oldWidth = this.viewWidth;
        int oldHeight = this.viewHeight;

        this.viewWidth = width;
        this.viewHeight = height;

        // 背景 path
        if ((this.backgroundPath == null) || (oldWidth != width || oldHeight != height))
        {
            // The band lies between the main diagonal from (0,0) to (w,h) and the parallel line
            // from (w/2,0) to (w,h/2).
            this.backgroundPath = new Path();
            this.backgroundPath.moveTo(0, 0);
            this.backgroundPath.lineTo(0.5f * width, 0);
            this.backgroundPath.lineTo(width, 0.5f * height);
            this.backgroundPath.lineTo(width, height);
            this.backgroundPath.close();
        }

        // 文本 path
        if (oldWidth != width || oldHeight != height)
        {
            // viewWidth is already updated, so setText picks the size for the new width; this must
            // run before the text path is built because it refreshes textWidth and textHeight.
            this.setText(this.text); // 需要重新调整字体大小
        }

        // side is chosen so the segment from (baseX, baseY) to (curveX, curveY), with run w·side/h
        // and rise side, has length side·√(w²/h²+1) = textWidth.
        if (this.textPath == null || (oldWidth != width || oldHeight != height))
        {
            // 正方形边长
            float side = (float)this.textWidth / (float)Math.sqrt((float)(width * width) / (height * height) + 1.0f);

            // geometry calculation
            float h = width * side / height;
            // These center the segment on (w/2, h/2). Example: a 100×100 view with textWidth 70.7
            // gives side 50, start (25,25) and end (75,75).
            int baseX = (int)((width - h) / 2.0f);
            int baseY = (int)((height - side) / 2.0f);
            int curveX = (int)(h + baseX);
            int curveY = (int)(side + baseY);

            // On these versions the end point moves 10 px right and down, lengthening the path.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// Android 4.3 及以下版本，使用软件绘制
				curveX += 10.0f;
				curveY += 10.0f;
            }
            
            // The start point is shifted by xGap and the end point by yGap toward the upper right,
            // off the diagonal and into the band; for a square view the two gaps are equal.
            int xGap = (int)(((0.5f * width) - (this.textHeight * Math.sqrt(2.0f))) / 3.0);
            int yGap = (int)(((0.5f * height) - (this.textHeight * Math.sqrt(2.0f))) / 3.0);

            this.textPath = new Path();
            this.textPath.moveTo(baseX + xGap, baseY - xGap);
            this.textPath.lineTo(curveX + yGap, curveY - yGap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Uses the canvas size, not the view's own width and height.
        this.updatePaths(canvas.getWidth(), canvas.getHeight());

        if (this.labelReady)
        {
            canvas.drawPath(this.backgroundPath, this.fillPaint);
            canvas.drawTextOnPath(this.text, this.textPath, 0.0f, 0.0f, this.textPaint);
        }
    }

}
