/*
 * Draws a contact card inline in chat text as a fixed 190dp by 100dp box: a blue title strip, a
 * white bordered body, the contact's round avatar, nickname and ID. The constructor looks up the
 * contact's view data by index and, if it is neither paused nor loading, marks it loading and
 * sends a request message through the top activity. getSize reports the box to the layout, and
 * draw paints the card on each redraw. The avatar, nickname and ID appear only when the image
 * engine returns a drawable. The nickname is resolved and shortened once, then cached in the span.
 */
package com.norraVik.chatMsg.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.imageEngine.HeadImageEngine;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AvatarViewData;

public class CardSpan extends ReplacementSpan {

    private String userId = "";
    private Rect bounds = null;
    private String nickname = "";
    private int contactIndex = 0;
    private MainApp app = null;
    private BaseActivity activity = null;
    private AvatarViewData contact = null;

    private RectF rect;

	public CardSpan(MainApp app, String userId, int contactIndex) {
        super();
        this.userId = userId;
        this.app = app;
        // The top activity is captured once here and reused later by draw for avatar loading and
        // name lookup; it may be null.
        this.activity = app.getActivityTracker().getTopActivity();
        this.contactIndex = contactIndex;

        int w = ScreenInfo.dipToPx(190, app);
        int h = ScreenInfo.dipToPx(100, app);
        this.bounds = new Rect(0, 0, w, h);
        this.rect = new RectF();

        contact = app.getChatMsgMgr().getChatData(contactIndex);
        // A load starts only when the contact is idle, so a second card for the same contact built
        // while loading sends no second request.
        if (!contact.isPaused() && !contact.isLoading()) {
            contact.startLoading();
            if (activity != null) {
                activity.sendMessage(ItemListMessage.createWithText(5, contact.getKey()));
            }
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // The whole 100dp height goes above the baseline and nothing below, so the line grows
            // to fit the card.
            fm.ascent = -this.bounds.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return this.bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        final int headerHeight = dpToPx(30);
        // The card is inset 2px at the left and top, and its right and bottom edges are pulled in
        // 4px; for a 570px-wide box at x=0 it spans 2 to 566.
        int contentLeft = (int) x + 2;
        int contentTop = top + 2;
        int contentRight = (int) x + this.bounds.right - 4;
        int contentBottom = top + this.bounds.bottom - 4;

        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // 去除锯齿
        paint.setColor(0xFF3B8EEE);// 填充颜色
        paint.setStyle(Paint.Style.FILL); // 画笔类型
        this.rect.set(contentLeft, contentTop, contentRight, contentBottom);
        // This blue rect fills the whole card, and the white body drawn next covers everything
        // below the 30dp header, so only the header stays blue.
        canvas.drawRoundRect(this.rect, 6, 6, paint);// 绘制圆角矩形

        // 绘制主体色块
        paint.setColor(0xFFFFFFFF);
        rect.set(contentLeft, contentTop + headerHeight, contentRight, contentBottom);
        canvas.drawRoundRect(this.rect, 6, 6, paint);

        // 绘制边框圆角矩形
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0xFFBBC0C8);
        rect.set(contentLeft + 1, contentTop + headerHeight, contentRight - 1, contentBottom);
        canvas.drawRoundRect(this.rect, 6, 6, paint);

        paint.setStyle(Paint.Style.FILL);//实心
        paint.setColor(0xFFFFFFFF);
        // This white rect, 20px tall, squares off the top corners of the rounded body under the
        // header; the stroked rect after it gives those corners straight side borders.
        canvas.drawRect(contentLeft, contentTop + headerHeight, contentRight, contentTop + headerHeight + 20, paint);

        paint.setStyle(Paint.Style.STROKE);//空心
        paint.setColor(0xFFBBC0C8);
        canvas.drawRect(contentLeft + 1, contentTop + headerHeight, contentRight - 1, contentTop + headerHeight + 20, paint);

        //绘制mid line
        paint.setStrokeWidth(5);
        paint.setColor(0xFFFFFFFF);
        // The thick white line covers the bottom edge of the 20px stroked rect, so only its side
        // edges remain and they run into the body's border.
        canvas.drawLine(contentLeft + 2, contentTop + headerHeight + 20, contentRight - 2, contentTop + headerHeight + 20, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(spToPx(12));
        paint.setColor(0xFFFFFFFF);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Half the font's total height minus its bottom, plus 6dp, gives a baseline offset; it is
        // taken at 12sp and reused for the nickname and ID rows.
        int textVerticalOffset = (int) ((fm.bottom - fm.top) / 2 - fm.bottom + dpToPx(6));
        int titleTextLeft = contentLeft + dpToPx(10);
        canvas.drawText("个人名片", titleTextLeft, contentTop + textVerticalOffset + dpToPx(9), paint);

        // 头像
        int avatarLeft = titleTextLeft;
        int avatarTop = contentTop + dpToPx(45);
        // When the engine returns null, draw stops after the header and body, so the nickname and
        // ID are not drawn either.
        RoundedBitmapDrawable drawable = app.getImageEngine().loadUserHead(activity, contact);
        if (drawable != null) {
            // The bitmap is wrapped as a new rounded drawable on every draw and drawn 40dp square.
            RoundedBitmapDrawable roundedDrawable = HeadImageEngine.bitmapToRoundedDrawable(app, drawable.getBitmap());
            roundedDrawable.setBounds(avatarLeft, avatarTop, avatarLeft + dpToPx(40), avatarTop + dpToPx(40));
            roundedDrawable.draw(canvas);

            // 绘制昵称
            paint.setColor(0xFF333333);
            paint.setTextSize(spToPx(14));
            // The name is fetched and shortened only while the cached nickname is empty; later
            // draws reuse it, so a later name change is not shown.
            if (TextUtils.isEmpty(nickname)) {
                nickname = app.getChatMsgMgr().getDisplayName(activity, contactIndex, true);
                // The width limit is the card width minus 66dp, so 124dp for the 190dp card.
                nickname = ellipsize(nickname, paint, this.bounds.width() - dpToPx(66));
            }
            int nickNameLeft = avatarLeft + dpToPx(50);
            int nickNameTop = avatarTop + textVerticalOffset + dpToPx(4);
            canvas.drawText(nickname, nickNameLeft, nickNameTop, paint);

            // 绘制id
            paint.setColor(0xFF999999);
            paint.setTextSize(spToPx(12));
            // The ID baseline sits 10dp plus one text offset below the nickname baseline.
            int idTop = nickNameTop + dpToPx(10) + textVerticalOffset;
            canvas.drawText("ID： " + this.userId, nickNameLeft, idTop, paint);
        }
    }

    /**
     * Returns the text unchanged if it measures narrower than the limit; otherwise it drops one
     * character at a time from the end and appends "...", stopping at the first result that fits.
     * If even one character plus "..." is too wide, that shortest form is returned anyway.
     */
    private String ellipsize(String text, Paint paint, int maxEmsTextWidth) {
        int textWidth = (int) paint.measureText(text);
        if (textWidth < maxEmsTextWidth) {
            return text;
        }
        // Taking a prefix of the already shortened string still yields the first i original
        // characters, because only the tail was replaced.
        for (int i = text.length() - 1; i > 0; --i) {
            text = text.substring(0, i) + "...";
            if ((int) paint.measureText(text) < maxEmsTextWidth) {
                break;
            }
        }
        return text;
    }

    private int spToPx(float sp) {
        float density = this.app.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel: 14sp at scaled density 2.625
        // is 36.75, giving 37.
        return (int) (sp * density + 0.5f);
    }

    private int dpToPx(int dp) {
        return ScreenInfo.dipToPx(dp, app);
    }

}
