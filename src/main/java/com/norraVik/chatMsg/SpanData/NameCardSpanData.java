/*
 * Span data for a shared contact card: it holds a user id, a name, a send flag and a second
 * start/end pair, all written after the base header. Its span is a UserCardSpan for the id.
 * setSpan then styles the range with a background, a fixed text size, a grey leading part, an
 * underline and a blue remainder, and the point where the grey part ends depends on screen width.
 */
package com.norraVik.chatMsg.SpanData;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.WindowManager;

import com.norraVik.chatMsg.span.UserCardSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleBuffer;

public class NameCardSpanData extends BaseSpanData {

    public static final int NAME_CARD_LEN_LINE_SMALL = 13;
    public static final int NAME_CARD_LEN_LINE_BIG = 15;
    private static final int NAME_CARD_TEXT_SIZE = 14;

    private static final String borderColor = "#eff3f6";
    private static final String textColor1 = "#989b9d";
    private static final String textColor2 = "#1890f8";

    private int m_uid;
    private String m_name = null;

    /**
     * Shadows the base send flag: isSend and setIsSend below use this field, and unlike the base
     * one it is serialized.
     */
    private boolean m_isSend = false;
    private int realSt;
    /**
     * Extra range kept beside the base positions; it is only stored, serialized and returned here,
     * and setSpan does not use it.
     */
    private int realEd;

    public NameCardSpanData() {
        super(BaseSpanData.TYPE_NAME_CARD);
        realSt = 0;
        realEd = 0;
    }

    @Override
    public boolean isSend() {
        return m_isSend;
    }

    @Override
    public void setIsSend(boolean _isSend) {
        this.m_isSend = _isSend;
    }

    @Override
    protected void onSerialize(SimpleBuffer _buf) {
        _buf.setInt(this.m_uid);
        _buf.setString(this.m_name);
        _buf.setByte((byte) (this.m_isSend ? 1 : 0));
        _buf.setInt(realSt);
        _buf.setInt(realEd);
    }

    @Override
    protected void onUnSerialize(SimpleBuffer _buf) {
        this.m_uid = _buf.getInt();
        this.m_name = _buf.getString();
        // Any byte other than 1 reads as false.
        this.m_isSend = (_buf.getByte() == (byte) 1) ? true : false;
        realSt = _buf.getInt();
        realEd = _buf.getInt();
    }

    /**
     * 设置名片的人ID
     * @param _uid
     */
    public void setUid(int _uid) {
        m_uid = _uid;
    }

    public void setName(String _name) {
        m_name = _name;
    }

    public String getName() {
        return this.m_name;
    }

    /**
     * Sets only the extra pair; the base range is set separately through setPos.
     */
    public void setRealPos(int _stPos, int _edPos) {
        realSt = _stPos;
        realEd = _edPos;
    }

    public int getRealStPos() {
        return realSt;
    }

    public int getRealEdPos() {
        return realEd;
    }

    @Override
    protected Object onCreateSpan(MainApp _app) {
        return new UserCardSpan(_app, m_uid);
    }

    @Override
    public void setSpan(MainApp _app, SpannableString _spStr) {
        // Places the UserCardSpan over the whole range first. The style spans below are added on
        // top of it.
        super.setSpan(_app, _spStr);

        // The width is read from the default display, in pixels.
        WindowManager wm = (WindowManager) _app.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int _index;
        // Screens up to 480 pixels wide use an offset of 14, wider ones 16. With start 10, end 30
        // and offset 16, grey covers 10 to 26, the underline 10 to 24 and blue 26 to 30. The range
        // must be at least as long as the offset; otherwise the blue span would end before it
        // starts, and setting it throws.
        if (width <= 480)
            _index = NAME_CARD_TEXT_SIZE;
        else
            _index = NAME_CARD_TEXT_SIZE + 2;

        //名片边框颜色
        _spStr.setSpan(new BackgroundColorSpan(Color.parseColor(borderColor)), this.getStartPos(),
                this.getEndPos(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //名片字体大小
        _spStr.setSpan(new AbsoluteSizeSpan(NAME_CARD_TEXT_SIZE, true), this.getStartPos(),
                this.getEndPos(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //"名片"文字颜色
        _spStr.setSpan(new ForegroundColorSpan(Color.parseColor(textColor1)),
                this.getStartPos(), this.getStartPos() + _index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //“名片”下划线
        _spStr.setSpan(new UnderlineSpan(), this.getStartPos(), this.getStartPos() + _index - 2,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //用户名字颜色
        _spStr.setSpan(new ForegroundColorSpan(Color.parseColor(textColor2)),
                this.getStartPos() + _index, this.getEndPos(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
