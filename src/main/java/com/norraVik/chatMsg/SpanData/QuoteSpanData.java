/*
 * Models a quoted-message span with display text, a color, and the quoted message's hashkey and
 * fingerprint, and draws it as a ColorSpan. Serialization writes only the string, color, hashkey
 * and fingerprint, in that order, so the four quote counts filled by setQuoteMsgData are zero
 * after unserializing. The static packSpanStr and parseSpanStr pair turns a hashkey plus
 * fingerprint into a "#SEP#"-joined string and back, and getOriginalSpanStr wraps that packed form
 * with SegPacker.
 */
package com.norraVik.chatMsg.SpanData;

import android.graphics.Color;

import com.norraVik.chatMsg.SegPacker.SegPacker;
import com.norraVik.chatMsg.Span.ColorSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleBuffer;
import com.norraVik.objects.CCobject;
import com.norraVik.viewData.CCMsgViewData;

public class QuoteSpanData extends BaseSpanData {
    
    private String m_str = "";
    private int m_color = Color.BLACK;
    private String m_quoteHashkey = null;
    private String m_quoteFingerprint = null;
    private int m_quoteTextCount = 0;
    private int m_quoteImageCount = 0;
    private int m_quoteFaceCount = 0;
    private int m_quoteAtCount = 0;

    
    public QuoteSpanData(String _hashkey, String _fingerprint) {
        super(6);
        this.m_quoteHashkey = _hashkey;
        this.m_quoteFingerprint = _fingerprint;
    }

    public void setDisplayString(String _str) {
        // Null becomes an empty string, so text set here is never null.
        this.m_str = _str == null ? "" : _str;
    }

    public void setQuoteMsgData(CCMsgViewData _data) {
        if(_data != null) {
            // The array must have at least four entries, read as text, image, face and at counts.
            // A null argument leaves the previous counts in place.
            int[] _info = _data.parseCountInfo();
            this.m_quoteTextCount = _info[0];
            this.m_quoteImageCount = _info[1];
            this.m_quoteFaceCount = _info[2];
            this.m_quoteAtCount = _info[3];
        }
    }

    public int getQuoteTextCount() {
        return this.m_quoteTextCount;
    }

    public int getQuoteImageCount() {
        return this.m_quoteImageCount;
    }

    public int getQuoteFaceCount() {
        return this.m_quoteFaceCount;
    }

    public int getQuoteAtCount() {
        return this.m_quoteAtCount;
    }
    
    public String getDisplayString() {
        return this.m_str;
    }
    
    public void setColor(int _color) {
        this.m_color = _color;
    }

    public String getHashkey() {
        return this.m_quoteHashkey;
    }

    public String getFingerprint() {
        return this.m_quoteFingerprint;
    }
    
    @Override
    protected void onSerialize(SimpleBuffer _buf) {
        // The write order must match the read order in onUnSerialize exactly, because the buffer
        // carries no field tags.
        _buf.setString(this.m_str);
        _buf.setInt(this.m_color);
        _buf.setString(this.m_quoteHashkey);
        _buf.setString(this.m_quoteFingerprint);
    }
    
    @Override
    protected void onUnSerialize(SimpleBuffer _buf) {
        this.m_str = _buf.getString();
        this.m_color = _buf.getInt();
        this.m_quoteHashkey = _buf.getString();
        this.m_quoteFingerprint = _buf.getString();
    }


    public String getOriginalSpanStr() {
        // If either the hashkey or the fingerprint is null, the packed part is an empty string.
        return SegPacker.makeOriginalSpanStr(9, QuoteSpanData.packSpanStr(this.m_quoteHashkey, this.m_quoteFingerprint));
    }
    
    private static final String DIVIDE = "#SEP#";
    public static String packSpanStr(String _hashkey, String _fingerprint) {
        String s = "";
        
        if(_hashkey != null && _fingerprint != null) {
            // The hashkey is split into a type and an id. For example, type 2, id 57 and
            // fingerprint "abc" give "2#SEP#57#SEP#abc".
            int[] _data = CCobject.parseHashKey(_hashkey);
            s = _data[0] + DIVIDE + _data[1] + DIVIDE + _fingerprint;
        }
                
        return s;
    }
    
    public static String[] parseSpanStr(String _spanStr) {
        String[] ss = null;
        
        if(_spanStr != null && _spanStr.equals("") == false) {
            // split takes a regex, and "#SEP#" has no special characters, so it matches literally.
            // A fingerprint that itself contains "#SEP#" yields more than three parts, and the
            // method returns null.
            String[] _arr = _spanStr.split(DIVIDE);
            if(_arr != null && _arr.length == 3) {
                String _hashkey;
                try {
                    // A non-numeric type or id prints the stack trace and returns null.
                    int _type = Integer.parseInt(_arr[0]);
                    int _id = Integer.parseInt(_arr[1]);
                    _hashkey = CCobject.makeHashKey(_type, _id);
                } catch (Exception e) {
                    e.printStackTrace();
                    
                    return ss;
                }
                // The result is {hashkey, fingerprint}. It is null for null, empty or wrongly
                // shaped input.
                ss = new String[] {_hashkey, _arr[2]};
            }
        }
        
        return ss;
    }

    
    @Override
    protected Object onCreateSpan(MainApp _app) {
        // The span takes m_color, which is black unless setColor was called.
        return new ColorSpan(_app, this.m_color);
    }

}
