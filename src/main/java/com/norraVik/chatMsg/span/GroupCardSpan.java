/*
 * Draws a fixed-size group card in place of the covered text. The card is 190 by 100 dp, with a
 * blue header holding a label and a white bordered body with the group head image, the group name
 * and an owner line. getSize reserves the card's width and stretches the font metrics so the line
 * is as tall as the card. draw paints each layer in order, and text that is too wide is shortened
 * with "..." by ellipsize.
 */
package com.norraVik.chatMsg.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.norraVik.core.MainApp;
import com.norraVik.misc.ScreenInfo;

public class GroupCardSpan  extends ReplacementSpan {

    private String groupName = "";
    private String ownerName = "";
    /**
     * Computed once from dp in the constructor; both getSize and draw read it.
     */
    private  Rect bounds = null;
    private MainApp app = null;

    public GroupCardSpan(MainApp app, String groupName, String ownerName) {
        super();
        this.groupName = groupName;
        this.ownerName = ownerName;
        this.app = app;
        int width = ScreenInfo.dipToPx(190, app);
        int height = ScreenInfo.dipToPx(100, app);
        bounds = new Rect(0, 0, width, height);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {

        if (fm != null) {
            // With ascent at minus the height and descent 0, the card sits wholly above the
            // baseline; at density 2, 100 dp gives ascent -200.
            fm.ascent = -bounds.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        // Equals the width, since left is 0.
        return bounds.right;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        // The card is inset 2 px on the left and top and 4 px on the right and bottom; spacing is
        // the 30 dp header height.
        int spacing = dpToPx(30);
        int left = (int)x + 2;
        int _top = top + 2;
        int right = (int)x + bounds.right - 4;
        int _bottom = bounds.bottom + top - 4;

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF5979E8);
        paint.setStyle(Paint.Style.FILL);
        // The whole card is filled blue; the white rect below starts at spacing, so only a 30 dp
        // blue header stays visible.
        canvas.drawRoundRect(new RectF(left,_top,right,_bottom), 6.0f, 6.f, paint);

        paint.setColor(0xFFFFFFFF);
        canvas.drawRoundRect(new RectF(left,_top+spacing,right,_bottom), 6.0f, 6.f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.0f);
        paint.setColor(0xFFBBC0C8);
        canvas.drawRoundRect(new RectF(left+1, _top+spacing, right - 1, _bottom), 6.0f, 6.f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        // A square white band hides the body's rounded top corners, so the header meets the body
        // with straight edges.
        canvas.drawRect(left, _top+spacing, right, _top+spacing+20, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFBBC0C8);
        canvas.drawRect(left+1, _top+spacing, right-1, _top+spacing+20, paint);

        paint.setStrokeWidth(5.0f);
        paint.setColor(0xFFFFFFFF);
        // The 5 px white line runs along the band's bottom edge and hides that stroke, so no
        // border line crosses the body.
        canvas.drawLine(left+2, _top+spacing+20, right-2, _top+spacing+20, paint);


        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(spToPx(12.0f));
        paint.setColor(0xFFFFFFFF);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Baseline shift of half the text height minus the descent, plus 6 dp.
        int offset = (int)((fontMetrics.bottom-fontMetrics.top)/2 - fontMetrics.bottom + dpToPx(6));
        int firstLineHeight = offset;
        int x_pos = dpToPx(10) + left;
        canvas.drawText("群名片", x_pos, dpToPx(9) +_top+ firstLineHeight, paint);

        Drawable draw = app.getImageEngine().getHeadDrawable("head_norgroup");
        // The drawable's previous bounds are saved and put back after drawing, so this card's
        // layout does not stay on that Drawable object.
        Rect tmpRect = draw.copyBounds();
        int headTop = _top + dpToPx(45);
        draw.setBounds(x_pos, headTop, x_pos+ dpToPx(40), headTop + dpToPx(40));
        draw.draw(canvas);
        draw.setBounds(tmpRect);

        paint.setColor(0xFF333333);
        paint.setTextSize(spToPx(14.0f));
        // The field is overwritten with the shortened name; the width left is the card width minus
        // 66 dp for the padding and the head column.
        groupName = ellipsize(groupName, paint, bounds.width() - dpToPx(66));
        x_pos = x_pos + dpToPx(50);

        int secondLineHeight = offset + headTop + dpToPx(4);
        canvas.drawText(groupName, x_pos, secondLineHeight, paint);

        paint.setColor(0xFF999999);
        paint.setTextSize(spToPx(12.0f));
        secondLineHeight = secondLineHeight + dpToPx(10);

        canvas.drawText(ellipsize("群主： "+ownerName, paint, bounds.width() - dpToPx(66)), x_pos, offset + secondLineHeight, paint);

    }

    private String ellipsize(String text, Paint paint, int maxWidth){
        // Drops one char at a time and appends "..." until the text is narrower than maxWidth;
        // "ABCDEFG" tries "ABCDEF...", then "ABCDE...", and so on.
        if(!(paint.measureText(text) < maxWidth)){
            // The loop stops at pos 1, so the shortest result is the first char plus "..." even if
            // that is still too wide.
            for(int pos = text.length() - 1; pos > 0 ; --pos){
                String tmp = text.substring(0, pos);
                tmp += "...";
                text = tmp;
                if(paint.measureText(text) < maxWidth){
                    break;
                }
            }
        }
        return text;
    }

    private int spToPx(float sp)
    {
        // 将sp值转换为像素
        return (int)(app.getResources().getDisplayMetrics().scaledDensity * sp + 0.5f);
    }

    private int dpToPx(int dp){
        return ScreenInfo.dipToPx(dp, app);
    }
}
