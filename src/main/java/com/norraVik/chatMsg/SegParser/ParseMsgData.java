/*
 * Collects the result of parsing one chat message: the full text, styled spans positioned in that
 * text, image and audio names, @ uids, and a shorter recent string used as a preview. Segment
 * parsers append text through SegParser.addOriginalString and add spans directly. Nested segments
 * are parsed into a separate instance, which appendSubParseMsgData merges while shifting its span
 * positions. The stop flag lets a composite segment write its body into the full text but keep it
 * out of the recent string, which that segment then extends with its own marker.
 */
package com.norraVik.chatMsg.SegParser;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.SpanData.BaseSpanData;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.SimpleBuffer;

import java.util.ArrayList;

public class ParseMsgData
{
    /**
     * Message kinds in ascending order; setMsgType keeps the highest one seen, and isTranspondable
     * accepts 0 through 3.
     */
    public static final int TYPE_PURE_TEXT = 0;
    public static final int TYPE_SIMPLE_TEXT = 1;
    public static final int TYPE_QUOTE = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_WEB_FILE = 5;
    public static final int TYPE_VOTE = 6;
    public static final int TYPE_CALL = 7;

    private String m_orignalString;
    private ArrayList<BaseSpanData> m_spData;
    private ArrayList<String> m_imgFnList;
    private HashList<String, String> m_imgFnToPostfix;
    private String m_audioStr;
    private String m_webFileStr;
    private int m_webFileNsID;
    private boolean m_isCallMsg;
    private ArrayList<Integer> m_atUidList;
    private int m_msgType;
    private String m_recentOriString;
    private boolean m_isStopAddRecentOriString;

    public ParseMsgData()
    {
        m_orignalString = "";

        m_spData = null;
        m_imgFnList = null;
        m_imgFnToPostfix = null;
        m_audioStr = null;
        m_isCallMsg = false;
        m_webFileStr = null;
        m_webFileNsID = -1;
        m_atUidList = null;

        m_msgType = TYPE_PURE_TEXT;

        m_recentOriString = "";
        m_isStopAddRecentOriString = false;

        // Always allocated here, so adding spans needs no null check.
        m_spData = new ArrayList<BaseSpanData>();
    }

    public void setOrignalString(String _orignalString){
        m_orignalString = _orignalString;
    }

    public String getOrignalString(){
        return m_orignalString;
    }

    /**
     * Raise-only: after IMAGE (3), a later SIMPLE_TEXT (1) leaves the type at 3.
     */
    public void setMsgType(int _type){
        if(m_msgType < _type)
            m_msgType = _type;
    }

    public int getMsgType(){
        return m_msgType;
    }

    public void addSpanData(BaseSpanData _data){
        m_spData.add(_data);
    }

    public void addAllSpanData(ArrayList<BaseSpanData> _spDataArr){
        if(null != _spDataArr){
            m_spData.addAll(_spDataArr);
        }
    }

    public void appendSubParseMsgData(ParseMsgData _parseMsgData){
        // The offset is taken before concatenating, so a span at [0, 4) in the sub text lands at
        // [10, 14) when this text had 10 chars.
        int _offset = m_orignalString.length();
        m_orignalString += _parseMsgData.getOrignalString();

        // Replaces the recent string with the sub's rather than appending to it, unless a
        // composite parser has set the stop flag.
        if (!m_isStopAddRecentOriString)
            m_recentOriString = _parseMsgData.getRecentOriString();

        ArrayList<BaseSpanData> _tmpSpData = _parseMsgData.m_spData;


        if(_tmpSpData != null){
            int _len = _tmpSpData.size();
            for (int i = 0; i < _len; i++) {
                BaseSpanData _sp = _tmpSpData.get(i);
                int _st = _sp.getStartPos();
                int _ed = _sp.getEndPos();

                // Positions are changed on the sub's own span objects, which are then shared with
                // this list.
                _sp.setPos(_st + _offset, _ed + _offset);

                addSpanData(_sp);
            }
        }

        ArrayList<String> _tmpSpImg = _parseMsgData.m_imgFnList;
        if(_tmpSpImg != null){
            int _len = _tmpSpImg.size();
            for (int i = 0; i < _len; i++) {
                addImgFn(_tmpSpImg.get(i));
            }
        }

        // A sub audio name overwrites any existing one. Only spans, image names, audio and @ uids
        // are merged here; the sub's postfix map, web file data, call flag and type are not
        // copied.
        if(_parseMsgData.m_audioStr != null){
            addAudioFn(_parseMsgData.m_audioStr);
        }

        ArrayList<Integer> _tmpAtList =_parseMsgData.m_atUidList;
        if(_tmpAtList != null)
        {
            int _len = _tmpAtList.size();

            for(int i = 0; i < _len; ++i)
            {
                addAtUid(_tmpAtList.get(i));
            }
        }

    }

    public void addAudioFn(String _fn){
        // One slot: each call replaces the previous name.
        m_audioStr = _fn;
    }

    public void addImgFn(String _fn){
        if(null == m_imgFnList){
            m_imgFnList = new ArrayList<String>();
        }
        m_imgFnList.add(_fn);
    }

    public void addAtUid(int _uid){
        if(null == m_atUidList){
            m_atUidList = new ArrayList<Integer>();
        }

        m_atUidList.add(_uid);
    }

    /**
     * Null or empty names and postfixes are ignored.
     */
    public void addImagePostFix(String _fn, String _postfix){
        if(null == _fn || null == _postfix)
            return;
        if(_fn.equals("") || _postfix.equals("")){
            return;
        }
        if(null == m_imgFnToPostfix){
            m_imgFnToPostfix = new HashList<String, String>();
        }
        m_imgFnToPostfix.append(_fn, _postfix);
    }

    /**
     * Returns "" when the map was never created, _fn is null, or no postfix was stored for _fn.
     */
    public String getImgPostFix(String _fn){
        String _post = "";
        if(null != m_imgFnToPostfix 
                && null != _fn){
            _post = m_imgFnToPostfix.get(_fn);
            if(null == _post)
                _post = "";
        }
        return _post;
    }

    public void setWebFileData(int _nsID, String _str)
    {
        m_webFileNsID = _nsID;
        m_webFileStr = _str;
    }

    public String getWebFileStr()
    {
        return (null == m_webFileStr) ? "" : m_webFileStr;
    }

    public int getWebFileNsID()
    {
        return m_webFileNsID;
    }

    public String getAudioFn(){
        return m_audioStr;
    }

    public void setIsCallMsg(boolean _isCallMsg) {
        m_isCallMsg = _isCallMsg;
    }

    public ArrayList<String> getImgFnArray(){
        return m_imgFnList;
    }

    public ArrayList<Integer> getAtUidList()
    {
        return m_atUidList;
    }

    /**
     * Returns null when there are no spans. Otherwise it writes the span count, then each span's
     * byte length followed by its bytes, with counts written through setLowHalfInt.
     */
    public byte[] getSerializedSpands(){
        if(null == m_spData || m_spData.size() == 0)
            return null;

        SimpleBuffer _buf = new SimpleBuffer();
        _buf.setLowHalfInt(m_spData.size());
        for (BaseSpanData _span : m_spData){
            byte[] _tmp = _span.serialize();
            _buf.setLowHalfInt(_tmp.length);
            _buf.setBytes(_tmp);
        }
        return _buf.getBuffer();
    }

    /**
     * Audio takes precedence over the call flag; otherwise the recent string is shown with its
     * inline tokens replaced.
     */
    public String getOriginalStrDisplay(CoService _service)
    {
        if(m_audioStr != null)
            return "[" + _service.getResources().getString(R.string.voice_2) + "]";
        else if(m_isCallMsg)
            return "[" + _service.getResources().getString(R.string.tool_phone) + "]";

        String tmp = m_recentOriString;

        // Tokens of the form @!#2&...#!@ become the photo label, e.g. "hi@!#2&a1#!@" gives "hi[" +
        // photo + "]"; the face pattern below also allows '.' in the token body.
        tmp = tmp.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "[" + _service.getResources().getString(R.string.photo) + "]");
        return tmp.replaceAll("@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@", "[" + _service.getResources().getString(R.string.face) +"]");
    }

    public String getPureText()
    {
        // Removes face tokens from the full text; image tokens stay.
        return m_orignalString.replaceAll("@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@", "");
    }

    public static boolean isTranspondable(int _msgType)
    {
        // Types above TYPE_IMAGE (audio, web file, vote and call) return false.
        if(_msgType > TYPE_IMAGE)
            return false;
        return true;
    }

    public void setIsStopAddRecentOriString(boolean _is)
    {
        m_isStopAddRecentOriString = _is;
    }

    public boolean isStopAddRecentOriString(){
        return m_isStopAddRecentOriString;
    }

    public String getRecentOriString()
    {
        return m_recentOriString;
    }
    
    public void setRecentOriString(String _ori){
        m_recentOriString = _ori;
    }
}
