/*
 * Holds a URL and a sent flag for a link span, stores them as a string followed by one byte, and
 * builds a WebUrlSpan from both.
 */
package com.norraVik.chatMsg.SpanData;

import com.norraVik.chatMsg.span.WebUrlSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleBuffer;

public class URLSpanData extends BaseSpanData {
    
    private String m_URL = "";
    private boolean m_isSend = false;

    
    public URLSpanData() {
        super(3);
    }

    
    public String getURL() {
        return this.m_URL;
    }
    
    public void setURL(String _url) {
        this.m_URL = _url;
    }
    
    @Override
    public boolean isSend() {
        return this.m_isSend;
    }
    
    @Override
    public void setIsSend(boolean _isSend) {
        this.m_isSend = _isSend;
    }

    
    @Override
    protected void onSerialize(SimpleBuffer _buf) {
        _buf.setString(this.m_URL);
        // The flag is written as byte 1 or 0. On reading, only 1 counts as true, so any other byte
        // reads as not sent.
        _buf.setByte( (byte)(this.m_isSend?1:0) );
    }
    
    @Override
    protected void onUnSerialize(SimpleBuffer _buf) {
        this.m_URL = _buf.getString();
        this.m_isSend = (_buf.getByte() == 1 ? true : false);
    }
    
    @Override
    protected Object onCreateSpan(MainApp _app) {
        // The span gets both the URL and the sent state, so both must be set before the span is
        // created.
        return new WebUrlSpan(_app, this.m_URL, this.m_isSend);
    }
}
