/*
 * Clickable-span subclass used only for styling: it paints its text in the given color and size,
 * and its click does nothing.
 */
package com.norraVik.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.norraVik.core.MainApp;

public class TextStyleSpan extends BaseClickSpan {

    private int color = 0;
    private float textSize = 0f;

    public TextStyleSpan(MainApp app, int color,int textSize){
        super(app);
        this.color=color;
        this.textSize=textSize;
    }

    /**
     * Does not call super, so only color and size are set; setTextSize takes pixels.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);//设置部分文字的颜色
        ds.setTextSize(textSize);
    }

    @Override
    public void onClick(View widget) {

    }

}
