/*
 * ImageView that, once a shape mask drawable is set, draws its image only where that mask has
 * coverage and then draws a stroke drawable on top. onDraw stacks two layers: the mask goes into
 * the first, the image into the second, and restoring the second composites it with the shared
 * SRC_IN paint. Without a shape mask it draws as a plain ImageView; with one, a stroke mask must
 * also be set because it is drawn unconditionally.
 */
package com.norraVik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShapeMaskView extends ImageView
{

    /**
     * Static, so it is shared by every instance and is only read while drawing.
     */
    private static final Paint maskPaint = createMaskPaint();
    private Drawable shapeMask;
    private Drawable strokeMask;


    public ShapeMaskView(Context context)
    {
        super(context);
    }

    public ShapeMaskView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShapeMaskView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private static Paint createMaskPaint()
    {
        Paint paint = new Paint();
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);// 使图像抗锯齿
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(xfermode);
        return paint;
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        if (shapeMask == null)
        {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Draw from the mask first, so the xfermode described below only
        // applies to the content bitmap and not the mask
        canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        shapeMask.setBounds(0, 0, width, height);
        shapeMask.draw(canvas);
        // Triggers the xfermode to apply the following content to the shape
        // drawn above only (not to the whole canvas)
        canvas.saveLayer(0, 0, width, height, maskPaint, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);

        // The first restore composites the image layer onto the mask through SRC_IN, and the
        // second merges the result onto the canvas.
        canvas.restore();//卸载

        canvas.restore();//卸载

        // Drawn after both restores, so the stroke is not clipped by the mask; a null strokeMask
        // throws NullPointerException here.
        strokeMask.setBounds(0, 0, width, height);
        strokeMask.draw(canvas);
    }

    @Override
    public boolean isOpaque()
    {
        // Returns false because pixels outside the mask are left transparent.
        return false;
    }


    /** 设置自定义形状遮罩 */
    public void setShapeMask(Drawable shapeMask)
    {
        // Does not invalidate, so the mask takes effect on the next draw.
        this.shapeMask = shapeMask;
    }

    /** 设置描边遮罩 */
    public void setStrokeMask(Drawable strokeMask)
    {
        this.strokeMask = strokeMask;
    }
}
