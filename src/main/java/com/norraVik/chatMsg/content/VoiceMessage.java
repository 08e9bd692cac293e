/*
 * Message content of type 2 for a voice clip, with its path and duration serialized. The base
 * class attaches a ForwardSpan made from both. applySpan then works out a duration text from the
 * resolved audio file and places a send or receive icon over the same range.
 */
package com.norraVik.chatMsg.content;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.span.ForwardSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.BitmapUtils;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.voice.AudioPlayer;
import com.norraVik.misc.voice.VoicePlayManager;

public class VoiceMessage extends MessageContent {

    private String path;
    /**
     * Built once, on the first applySpan, with the direction current at that time; a later
     * setOutgoing does not change it.
     */
    private ImageSpan icon = null;
    private int duration = 0;
    /**
     * Null until applySpan runs.
     */
    private String text = null;

    public VoiceMessage() {
        super(2);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buffer) {
        buffer.writeString(path);
        // The duration goes out as a single byte after the path; readFrom reads it back in the
        // same place.
        buffer.writeByte((byte) duration);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buffer) {
        path = buffer.readString();
        duration = buffer.readByte();
    }

    @Override
    protected Object createSpan(MainApp app) {
        return new ForwardSpan(app, path, duration);
    }

    @Override
    public void applySpan(MainApp app, SpannableString span) {
        // The ForwardSpan goes on first, then the icon ImageSpan over the same start..end.
        super.applySpan(app, span);

        app.getMiscCache();
        String fullPath = VoicePlayManager.resolveVoicePath(path);
        // The text comes from the resolved audio file, not from the duration field.
        text = AudioPlayer.getDurationText(fullPath);

        if (this.icon == null) {
            // Sent clips get the send icon, received ones the receive icon.
            if (this.isOutgoing()) {
                Bitmap b = BitmapUtils.decodeResource(app, R.drawable.voice_send_default_3);
                icon = new ImageSpan(app, b, DynamicDrawableSpan.ALIGN_BOTTOM);
            } else {
                Bitmap b = BitmapUtils.decodeResource(app, R.drawable.voice_receive_default_3);
                icon = new ImageSpan(app, b, DynamicDrawableSpan.ALIGN_BOTTOM);
            }
        }

        if (this.icon != null) {
            span.setSpan(this.icon, this.getStart(), this.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
