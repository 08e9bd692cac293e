/*
 * Message content of type 5 that carries one call status int. The status is serialized as a
 * big-endian int and drives the ModeSpan that the base class attaches. applySpan then puts a phone
 * or video icon over the leading "status_" part of the text, which is the format buildKey
 * produces.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;
import android.text.Spanned;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.span.CenteredImageSpan;
import com.norraVik.chatMsg.span.ModeSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class CallMessage extends MessageContent {

    public static final String statusTexts[] = {
            "未接听，点击回拨",
            "已拒绝，点击回拨",
            "未接听，点击回拨",
            "对方正忙，点击重拨",
            "已取消，点击重拨",
            "对方未接听，点击重拨",
            "通话时长 ",
            "通话时长 ",
            "未接听，点击回拨",
            "已拒绝，点击回拨",
            "未接听，点击回拨",
            "对方正忙，点击重拨",
            "已取消，点击重拨",
            "对方未接听，点击重拨",
            "通话时长 ",
            "通话时长 ",
            "无法连接，请稍后再拨",
            "占线中，请稍后重试",
            "对方正在通话",
            "通话时长 ",
            "通话时长 ",
            "未接听，点击回拨",
            "已取消，点击重拨",
            "已拒绝，点击回拨",
            "对方拒绝接听，点击重拨",
            "未接听，点击回拨",
            "对方未接听，点击重拨",
            "无法连接，请稍后再拨",
            "占线中，请稍后重试",
            "对方正在通话",
    };

    /**
     * Stays -1 until setStatus or readFrom runs; -1 is outside 19..29, so it gets the phone icon.
     */
    private int status = -1;

    public CallMessage() {
        super(5);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buffer) {
        // readFrom reads this int back at the same position, so the two must stay in step.
        buffer.writeIntBigEndian(status);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buffer) {
        status = buffer.readInt();
    }

    @Override
    protected Object createSpan(MainApp app) {
        return new ModeSpan(app, status);
    }

    @Override
    public void applySpan(MainApp app, SpannableString span) {
        super.applySpan(app, span);

        // 19~29 为视频通话状态
        int imgId = (status >= 19 && status <= 29) ? R.drawable.ic_video_chat : R.drawable.ic_phone_chat;

        CenteredImageSpan imageSpan = new CenteredImageSpan(app, imgId);
        int imgSpanStart = 0;
        int itemPos;

        // The icon covers the text up to the first "_" plus one char; for buildKey(20, "x") =
        // "20_x", items[0] is "20" and itemPos is 3, covering "20_".
        String statusText = span.toString();
        String[] items = statusText.split("_");
        itemPos = (items != null) ? items[0].length() : 0;
        itemPos++;

        // Text with no "_" makes items[0] the whole text, so itemPos is one past the end; setSpan
        // then throws and the exception is caught and printed, leaving no icon.
        try {
            span.setSpan(imageSpan, imgSpanStart, itemPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the "status_tip" text whose prefix before "_" applySpan covers with the icon.
     */
    public static String buildKey(int status, String tip) {
        return "" + status + "_" + tip;
    }
}
