/*
 * Keeps a message being composed: the styled Editable text, its plain source string and a
 * selection range in which equal start and end mean a bare cursor with nothing selected.
 */
package com.norraVik.chatMsg;

import android.text.Editable;

public class ChatMsgDraft 
{
    private Editable m_specString = null;        // 富文本格式数据
    private String m_oriString = null;           // 源文本字符串
    private int m_cursorLocationStart = 0;          // 光标位置
    private int m_cursorLocationEnd = 0;
    
    public ChatMsgDraft(){}
    
    /**
     * A single cursor position sets both ends, so isCursorNoSelection is true after this
     * constructor.
     */
    public ChatMsgDraft( Editable _specText, String _oriText, int _cursorLocation )
    {
        m_specString = _specText;
        m_oriString = _oriText;
        m_cursorLocationStart = _cursorLocation;
        m_cursorLocationEnd = _cursorLocation;
    }
    
    public ChatMsgDraft( Editable _specText, String _oriText, int _cursorLocationStart, int _cursorLocationEnd )
    {
        m_specString = _specText;
        m_oriString = _oriText;
        m_cursorLocationStart = _cursorLocationStart;
        m_cursorLocationEnd = _cursorLocationEnd;
    }
    
    public void setContent( Editable _specText, String _oriText )
    {
        // Replaces both texts together; the cursor range is kept unchanged.
        m_specString = _specText;
        m_oriString = _oriText;
    }
    
    public void setCursorLocation( int _cursorLocation )
    {
        m_cursorLocationStart = _cursorLocation;
        m_cursorLocationEnd = _cursorLocation;
    }
    
    /**
     * Start and end are stored as given, without ordering or range checks.
     */
    public void setCursorLocation( int _start, int _end )
    {
        m_cursorLocationStart = _start;
        m_cursorLocationEnd = _end;
    }
    
    public boolean isCursorNoSelection()
    {
        // True for a bare cursor, including a new draft where both ends are 0.
        return m_cursorLocationStart == m_cursorLocationEnd;
    }
    
    public int getCursorLocationStart()
    {
        return m_cursorLocationStart;
    }
    
    public int getCursorLocationEnd()
    {
    	return m_cursorLocationEnd;
    }
    
    public String getContentOriString()
    {
        return m_oriString;
    }
    
    public Editable getContentSpecString()
    {
        return m_specString;
    }
}
