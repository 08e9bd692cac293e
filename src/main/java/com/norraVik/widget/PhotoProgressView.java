/*
 * Draws a base bitmap and, over it, the bottom fraction of a second bitmap given by progress, so
 * the overlay fills upward as progress goes from 0 to 1. Both bitmaps and the starting progress
 * come from styled attributes in the constructor. onMeasure sizes wrap-content dimensions to the
 * base bitmap plus padding. onDraw recomputes every rectangle on each draw from the current size
 * and progress, and setProgress clamps the value and requests a redraw.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.FloatRange;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.iminc.AppAttrs;
import com.zallarix.iminc.R;

public class PhotoProgressView extends View
{

    private Paint paint = new Paint();

    private Bitmap baseBitmap; //底图
    private Bitmap progressBitmap; //进度条

    private Rect baseRect;
    private Rect progressSrcRect;
    private Rect progressDestRect;

    private double progress;

    public PhotoProgressView(Context context)
    {
        this(context, null);
    }

    public PhotoProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);


        // Indices 0, 1 and 2 are the base image, the overlay image and the initial progress; a
        // missing image falls back to the launcher icon, and the initial progress is not clamped.
        TypedArray ta = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.PhotoProgressView);

        int baseNormalId = ta.getResourceId(0, R.drawable.ic_launcher);
        int progressNormalId = ta.getResourceId(1, R.drawable.ic_launcher);
		this.progress = ta.getFloat(2,0f); //进度
        ta.recycle();

        this.baseBitmap = BitmapFactory.decodeResource(context.getResources(), baseNormalId); //获取底图的Bitmap对象
        this.progressBitmap = BitmapFactory.decodeResource(context.getResources(), progressNormalId); //获取进度条

        this.baseRect = new Rect();
        this.progressDestRect = new Rect();
        this.progressSrcRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode= MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = baseBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int height= baseBitmap.getHeight() + getPaddingTop() + getPaddingBottom();

        // Only AT_MOST dimensions get the bitmap size; when both dimensions are exact, the size
        // measured by super stays.
        if (widthSpecMode == MeasureSpec.AT_MOST
                && heightSpecMode== MeasureSpec.AT_MOST)
        {
            setMeasuredDimension(width, height);
        }
        else if (widthSpecMode== MeasureSpec.AT_MOST)
        {
            setMeasuredDimension(width, heightSpecSize);
        }
        else if (heightSpecMode== MeasureSpec.AT_MOST)
        {
            setMeasuredDimension(widthSpecSize, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int usefulWidth = getWidth() - getPaddingLeft()- getPaddingRight();
        int usefulHeight= getHeight() - getPaddingTop() - getPaddingBottom();

        // Centers the bitmap in the padded area; the offset goes negative when the bitmap is
        // larger than that area.
        int baseLeft = getPaddingLeft()+ (usefulWidth - baseBitmap.getWidth()) / 2;
        int baseTop = getPaddingTop() + (usefulHeight- baseBitmap.getHeight()) / 2;

        this.baseRect.set(baseLeft, baseTop, baseLeft + baseBitmap.getWidth(), baseTop + baseBitmap.getHeight());

        // Example: overlay height 100 and progress 0.3 give top = (int)(100 × 0.7) = 70, so only
        // rows 70 to 100, the bottom 30 px, are taken.
        this.progressSrcRect.set(0, 
        		(int)(this.progressBitmap.getHeight() * (1 - this.progress)), 
        		this.progressBitmap.getWidth(), 
        		this.progressBitmap.getHeight()
        		); // 待画出的bitmap区域
        int countLeft = getPaddingLeft()+ (usefulWidth - progressBitmap.getWidth()) / 2;
        // Adding the source top keeps the cropped rows at the height they would have in the
        // uncropped, centered overlay.
        int countTop = getPaddingTop() + (usefulHeight- progressBitmap.getHeight()) / 2 + this.progressSrcRect.top;

        this.progressDestRect.set(countLeft, 
        		countTop, 
        		countLeft + this.progressBitmap.getWidth(), 
        		countTop + this.progressSrcRect.height()
        		); // 待画到的区域

        canvas.save();
        // Scales about the base bitmap's center so it fills the padded area; the overlay is drawn
        // under the same scale, so it stays positioned relative to the base.
        canvas.scale((float) usefulWidth / baseRect.width(), (float) usefulHeight / baseRect.height(), baseRect.centerX(), baseRect.centerY());
        canvas.drawBitmap(baseBitmap, null, baseRect, paint);// 底图
        canvas.drawBitmap(progressBitmap, this.progressSrcRect, this.progressDestRect, paint);//通过 srcRect和destRect 就能实现 进度条的效果
        canvas.restore();
    }

    public void setProgress(@FloatRange(from = 0.0, to = 1.0) double progress)
    {
        // The value is compared before clamping, so 1.5 while already at 1.0 still triggers a
        // redraw.
        if(this.progress != progress)
        {
            if(progress < 0.0)
            {
                progress = 0.0;
            }
            else if(progress> 1.0)
            {
                progress= 1.0;
            }
            this.progress = progress;

            // postInvalidate also works when called off the UI thread.
            postInvalidate();
        }
    }
}
