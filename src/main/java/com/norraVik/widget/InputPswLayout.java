/*
 * Draws a four-slot PIN indicator: a filled dot for each entered character and a short line for
 * each empty slot. setData stores the count, capped at four, and invalidates. onMeasure makes the
 * height a quarter of the width, and onDraw splits the width into eight equal units.
 */
package com.norraVik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.iminc.R;
import com.zallarix.iminc.AppAttrs;
import com.norraVik.misc.ScreenInfo;

/**
 * 输入密码框
 */
public class InputPswLayout extends View {
    private Paint paint;
    private int color;//四个圆点的颜色
    private int filledCount = 0;//要填充圆点的个数
    private int measuredWidth;//控件的宽
    private int measuredHeight;//控件的高
    private Context context;

    public InputPswLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleable.InputPswLayout);
        color = typedArray.getColor(0, getResources().getColor(R.color.black));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY uses the given width, AT_MOST uses 200 capped by the limit, and UNSPECIFIED uses
        // 200. The height spec is ignored: height is width/4, e.g. 200 gives 50.
        if(widthMode == MeasureSpec.EXACTLY){
            measuredWidth = widthSize;
        }else{
            if(widthMode == MeasureSpec.AT_MOST){
                measuredWidth = Math.min(200, widthSize);
            }else{
                measuredWidth = 200;
            }
        }
        measuredHeight = measuredWidth/4;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example with a width of 200: offsetX is 25, and slot centres fall at (2i+1)*25, i.e. 25,
        // 75, 125, 175. The circle centre y of 25 equals height/2, because the height is
        // 2*offsetX.
        int offsetX = measuredWidth/8;//4个圆点，4个下划线，8个单位
        int radius = offsetX;//圆点圆心的纵坐标
        paint.setColor(color);
        for(int i=0;i<4;i++){
            if(i<filledCount){
                canvas.drawCircle((2*i+1)*offsetX,radius,ScreenInfo.pxToDip(30.0F,context),paint);
            }else{
                // The stroke width only matters for lines. Each line spans 0.5 to 1.5 units of its
                // slot, e.g. slot 0 runs from 12.5 to 37.5 at a width of 200.
                paint.setStrokeWidth(ScreenInfo.pxToDip(5.0F,context));
                canvas.drawLine((float)(offsetX * (2*i+0.5)), measuredHeight / 2, (float)( offsetX * (2*i+1.5)), measuredHeight / 2, paint);
            }
        }
    }

    public void setData(String psw){
        // psw must not be null. Longer input still shows four dots, e.g. "123456" gives 4, and ""
        // gives 0.
        int count = psw.length();
        filledCount = count < 0 ? 0 : count;
        filledCount = filledCount > 4 ? 4 : filledCount;
        invalidate();
    }
}
