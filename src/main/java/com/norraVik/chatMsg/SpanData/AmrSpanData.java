/*
 * Audio message span data: stores a voice reference string, writes it as the only payload after
 * the base header, and builds a ForwardSpan from it. When attached to text it also works out a
 * duration label for getAudioLen and lays a send-style or receive-style voice icon over the same
 * range.
 */
package com.norraVik.chatMsg.SpanData;

import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.span.ForwardSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.CCAudioEncryptUtil;
import com.norraVik.misc.CCAudioRecorder;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.ImageProcess;
import com.norraVik.misc.SimpleBuffer;
import com.norraVik.misc.voice.VoicePlayManager;

import java.io.File;

public class AmrSpanData extends BaseSpanData
{
    private String m_amr;

    public AmrSpanData()
    {
        // Type code 2 is TYPE_AUDIO, the value unSerializeBaseSpanData maps back to this class.
        super(2);
    }

    public String getAmr()
    {
        return this.m_amr;
    }

    public void setAmr(String amr)
    {
        m_amr = amr;
    }

    @Override
    protected void onSerialize(SimpleBuffer _buf)
    {
        _buf.setString(this.m_amr);
    }

    @Override
    protected void onUnSerialize(SimpleBuffer _buf)
    {
        this.m_amr = _buf.getString();
    }

    @Override
    protected Object onCreateSpan(MainApp _app)
    {
        return new ForwardSpan(_app, this.m_amr, 0);
    }

    /**
     * Created on the first setSpan call and reused afterwards, so the icon follows isSend as it
     * stood at that first call.
     */
    private ImageSpan m_amrSp = null;

    @Override
    public void setSpan(MainApp _app, SpannableString _spStr)
    {
        super.setSpan(_app, _spStr);

        String result = null;
        // The label is the loading text when the file is missing, when its extension is neither
        // .amr nor .dya, or when the measured duration is 0; otherwise it is the duration followed
        // by two apostrophes, e.g. 7 gives 7''.
        String amrFilePath = VoicePlayManager.resolveVoicePath(m_amr);

        File f = new File(amrFilePath);
        if(!f.exists()){
            result = _app.getResources().getString(R.string.loading);
        }else{
            int duration = 0;
            if(amrFilePath.endsWith(".amr")){
            	  duration = CCAudioRecorder.getDuration(amrFilePath);
            }else if(amrFilePath.endsWith(".dya")){
                duration = CCAudioEncryptUtil.getEncryptedAudioDuration(amrFilePath);
            }

            if(duration == 0){
                result = _app.getResources().getString(R.string.loading);
            }else{
                CCLog.i("录音 setDuration " + duration);
                result = duration+"''";
            }
        }

        CCLog.e(" setSpan result :" + result);
        // Stored on the base class so callers can read it back through getAudioLen after this
        // call.
        this.setAudioLenStr(result);

        if(m_amrSp == null)
        {
            if(this.isSend()) {

                Bitmap _bm = ImageProcess.decodeBitmapResource(_app, R.drawable.voice_send_default_3);
                 m_amrSp = new ImageSpan(_app, _bm, ImageSpan.ALIGN_BOTTOM);
            }
            else
            {
                Bitmap _bm = ImageProcess.decodeBitmapResource(_app, R.drawable.voice_receive_default_3);
                m_amrSp = new ImageSpan(_app, _bm,ImageSpan.ALIGN_BOTTOM);
            }

        }

        if(m_amrSp !=null)
        {
            // Covers the same range as the ForwardSpan that super.setSpan already placed.
            _spStr.setSpan(m_amrSp, this.getStartPos(), this.getEndPos(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
