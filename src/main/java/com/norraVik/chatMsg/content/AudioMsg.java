/*
 * Carries an audio chat message as text plus a one-byte voice value, serialized in that order.
 * applySpan resolves the text to a voice file path and caches AudioPlayer's duration text for it,
 * and getAudioData returns that text, or null before applySpan has run.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;

import com.norraVik.chatMsg.span.TextStyleSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.voice.AudioPlayer;
import com.norraVik.misc.voice.VoicePlayManager;

public class AudioMsg extends MessageContent
{
    private String text;
    private String audioData = null;
    private int voice = 0;

    public AudioMsg()
    {
        super(25);
    }

    public String getText()
    {
        return this.text;
    }

    public String getAudioData()
    {
        return this.audioData;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setVoice(int gender)
    {
        this.voice = gender;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buf)
    {
        buf.writeString(this.text);
        // Written as a single byte, so only voice values that fit in a byte come back unchanged
        // from readFrom.
        buf.writeByte((byte) this.voice);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buf)
    {
        this.text = buf.readString();
        this.voice = ((int) buf.readByte());
    }

    @Override
    protected Object createSpan(MainApp app)
    {
        return new TextStyleSpan(app, 0, 15);
    }

    @Override
    public void applySpan(MainApp app, SpannableString text)
    {
        super.applySpan(app, text);

        app.getMiscCache();
        // The stored text acts as a voice identifier, and the duration label for the resolved path
        // is cached here.
        this.audioData = AudioPlayer.getDurationText(VoicePlayManager.resolveVoicePath(this.text));

        Logger2.trace("audio_dev", "TextAudioSpanData:setSpan:80:,mAudioLen=" + this.audioData);
    }
}
