/*
 * Lays out up to three dialog buttons in fixed slots (positive, neutral, negative), found by id
 * when the layout is inflated. Measuring uses the orientation setting to decide whether they stack
 * vertically or sit in one row. Layout reads that decision from the shared isVertical field, so
 * onLayout depends on onMeasure having run first. A button counts only when it exists, is visible
 * and has non-blank text, and buttons that do not count take no space.
 */
package com.norraVik.widget.newDialog;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;

public class CommonDialogButton extends LinearLayout {
    /**
     * Slot 0 is positive, 1 is neutral and 2 is negative; a slot whose child is missing stays
     * null.
     */
    private TextView[] buttons=new TextView[3];
    /**
     * Pixel gap taken from default_spacing_normal, set by every constructor.
     */
    private int buttonSpacing;
    private ButtonOrientation orientation=ButtonOrientation.HORIZONTAL;
    private boolean isVertical=false;

    public CommonDialogButton(Context context){
        super(context);
        initSpacing();
    }

    public CommonDialogButton(Context context,AttributeSet attrs){
        super(context,attrs);
        initSpacing();
    }

    public CommonDialogButton(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initSpacing();
    }

    private void initSpacing(){
        buttonSpacing=getContext().getResources().getDimensionPixelSize(R.dimen.default_spacing_normal);
    }

    /**
     * Takes effect at the next measure pass; this setter does not request one.
     */
    public void setButtonOrientation(ButtonOrientation orientation){
        this.orientation=orientation;
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        int childCount=getChildCount();
        // Children with any other id are ignored.
        for(int i=0;i<childCount;i++){
            View child=getChildAt(i);
            int index=-1;
            switch(child.getId()){
                case R.id.tvPositive:
                    index=0;
                    break;
                case R.id.tvNeutral:
                    index=1;
                    break;
                case R.id.tvNegative:
                    index=2;
                    break;
            }
            if(index>=0){
                buttons[index]=(TextView)child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        isVertical=false;
        switch(orientation){
            case VERTICAL:
                isVertical=true;
                break;
            case HORIZONTAL:
                isVertical=false;
                break;
            // AUTO measures each shown button and adds up their widths. With widths 120, 100 and
            // 150 against 320 px available, the total of 370 is larger, so the row switches to a
            // column.
            case AUTO:
                int totalWidth=0;
                for(TextView button:buttons){
                    if(isButtonShown(button)){
                        measureChild(button,widthMeasureSpec,heightMeasureSpec);
                        totalWidth+=button.getMeasuredWidth();
                    }
                }
                if(totalWidth>widthSize){
                    isVertical=true;
                }
                break;
        }

        // Vertical height adds one spacing per shown button; horizontal height is the tallest
        // button plus one spacing. Three 48 px buttons with 16 px spacing give 192 px stacked or
        // 64 px in a row, and no shown buttons give 0.
        int totalHeight=0,tempSpacing=0;
        for(TextView button:buttons){
            if(isButtonShown(button)){
                measureChild(button,widthMeasureSpec,heightMeasureSpec);
                if(isVertical){
                    totalHeight+=button.getMeasuredHeight();
                    tempSpacing+=buttonSpacing;
                }else{
                    totalHeight=Math.max(totalHeight,button.getMeasuredHeight());
                    tempSpacing=buttonSpacing;
                }
            }
        }
        totalHeight+=tempSpacing;
        // The width always takes the full size from the spec, whatever its mode.
        setMeasuredDimension(widthSize,totalHeight);
    }

    @Override
    protected void onLayout(boolean changed,int l,int t,int r,int b){
        int size=getContext().getResources().getDimensionPixelSize(R.dimen.dialog_padding);
        // Turns r into the view's own width, since children are placed in local coordinates.
        r-=l;
        // Stacked buttons are right-aligned inside the dialog padding, from top to bottom in slot
        // order.
        if(isVertical){
            int top=0,left,right;
            for(TextView button:buttons){
                if(isButtonShown(button)){
                    left=r-button.getMeasuredWidth()-size;
                    right=r-size;
                    button.layout(left, top, right, top + button.getMeasuredHeight());
                    top+=button.getMeasuredHeight()+buttonSpacing;
                }
            }
        }else{
            // In a row, the neutral button sits at the left padding, the positive button against
            // the right padding and the negative button just left of it. With width 600, padding
            // 24, a 100 px positive and an 80 px negative, positive spans 476 to 576 and negative
            // spans 396 to 476.
            int left=size;

            if(isButtonShown(buttons[1])) {
                buttons[1].layout(left, 0, left + buttons[1].getMeasuredWidth(), buttons[1].getMeasuredHeight());
            }
            if(isButtonShown(buttons[2])) {
                buttons[2].layout(r - buttons[0].getMeasuredWidth() - buttons[2].getMeasuredWidth() - size, 0, r - buttons[0].getMeasuredWidth() - size, buttons[2].getMeasuredHeight());
            }
            if(isButtonShown(buttons[0])) {
                buttons[0].layout(r - buttons[0].getMeasuredWidth() - size, 0, r - size, buttons[0].getMeasuredHeight());
            }

            Logger2.wtf("atMsg","XYZ CommonDialogButton(onLayout) : l = " +
                    (r - buttons[0].getMeasuredWidth()) +
                    " t =0 r = " + r +
                    " b = " +  buttons[0].getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
    }

    /**
     * Blank text counts as hidden even when the view is visible, so a button holding only spaces
     * takes no room.
     */
    private boolean isButtonShown(TextView button){
        boolean isShown=button!=null&&button.getVisibility()==VISIBLE;
        if(isShown){
            isShown=!TextUtils.isEmpty(button.getText().toString().trim());
        }
        return isShown;
    }
}
