/*
 * Renders a binary name-card segment as fixed-width text in the parsed message. parse loads the
 * segment into a shared ReadBuffer and reads a card count. For each card it decodes the fields
 * with parseDataToNameCardData and lays out name, department and job through NameCardToSBC, whose
 * line length depends on screen width. Each card becomes a NameCardSpanData positioned over its
 * text. While cards are written, the stop flag on ParseMsgData is set, so the recent string gets
 * one NAME_CARD_STR marker per card instead of the card text.
 */
package com.norraVik.chatMsg.SegParser;

import android.content.Context;
import android.view.WindowManager;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.SpanData.NameCardSpanData;
import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.net.ReadBuffer;

public class NameCardSegParser extends SegParser {

    /**
     * Shared by all calls; each parse reloads it with setData before the first read.
     */
    private static ReadBuffer s_rb = null;

    /**
     * Holds one decoded card; parseDataToNameCardData fills the fields in wire order.
     */
    private static class NameCardData
    {
        public  int m_version           = 0;
        public  boolean m_isComplete  = false;
        public  int m_uid               = 0;
        public  String m_name           = "";
        public  String m_digitID        = "";
        public  String m_department     = "";
        public  String m_job            = "";
        public  String m_email          = "";
        public  String m_phone          = "";
        public  int m_incID             = 0;
    }

    private static final char WASTE_SPACE = (char)65279;
    private static final char SBC_SPACE = (char)12288;
    private static final int CONVERT_STEP = 65248;
    private static final String NEW_LINE = "\n";
    private static final String NAME_CARD_STR = "[名片]";

    public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg, boolean _isEnd)
    {
        // Keeps addOriginalString from copying card text into the recent string; the flag is
        // cleared and markers are added at the end.
        _msgData.setIsStopAddRecentOriString(true);

        if (s_rb == null){
            s_rb = new ReadBuffer(null);
        }
        s_rb.setData(_seg.getData());

        // Number of cards that follow back to back in the buffer.
        int num = s_rb.readShortLE();
        boolean _isSmall = false;
        Context mContext = _msg.getCoService().getApplicationContext();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int wm_width = wm.getDefaultDisplay().getWidth();

        // Widths up to 480 select the small layout, which uses the shorter line length below.
        if (wm_width <= 480) {
            _isSmall = true;
        }

        CoService service = _msg.getCoService();

        CCLog.i("开始解析名片消息");

        // Taken before the separating newline, so the first card's real range includes that
        // newline.
        int _realPosSt = _posOffset;
        String tmp = "";
        // A card that does not start the message is pushed onto its own line.
        if (_posOffset != 0)
        {
            tmp += NEW_LINE;
            _posOffset += tmp.length();
            addOriginalString(tmp, _msgData);
        }

        int j;
        for (j = 0; j < num; ++j)
        {
            NameCardData _card = parseDataToNameCardData(s_rb);
            NameCardSpanData data = new NameCardSpanData();
            tmp = "";
            // Line length for field values: -3 + 13 = 10 chars on small screens, -3 + 15 = 12 on
            // larger ones.
            int _nameCardLenLine = -3;
            if (_isSmall) {
                tmp += service.getResources().getString(R.string.name_card_first_line_small);
                _nameCardLenLine += 13;
            } else {
                tmp += service.getResources().getString(R.string.name_card_first_line_big);
                _nameCardLenLine += 15;
            }

            tmp += NameCardToSBC(service.getResources().getString(R.string.name_card_nick_name), _card.m_name, _nameCardLenLine);
            // An empty or null department or job is shown as "-"; the name is passed as it is.
            if (_card.m_department != null
                    && !_card.m_department.equals("")) {
                tmp += NameCardToSBC(service.getResources().getString(R.string.name_card_department), _card.m_department, _nameCardLenLine);
            } else {
                tmp +=  NameCardToSBC(service.getResources().getString(R.string.name_card_department), "-", _nameCardLenLine);
            }
            if (_card.m_job != null && !_card.m_job.equals("")) {
                tmp += NameCardToSBC(service.getResources().getString(R.string.name_card_job), _card.m_job, _nameCardLenLine);
            } else {
                tmp += NameCardToSBC(service.getResources().getString(R.string.name_card_job), "-", _nameCardLenLine);
            }
            data.setIsSend(_msg.isSend());
            data.setUid(_card.m_uid);
            data.setName(_card.m_name);
            // The span covers only the card text, not the separators added after it.
            data.setPos(_posOffset, _posOffset + tmp.length());
            _msgData.addSpanData(data);

            _posOffset += tmp.length();
            addOriginalString(tmp, _msgData);

            tmp = "";
            // Cards are separated by a blank line; after the last card a single newline is added
            // only when more segments follow.
            if (j < num - 1) {
                tmp += "\n\n";
            } else {
                if (!_isEnd)
                    tmp += NEW_LINE;
            }
            _posOffset += tmp.length();
            addOriginalString(tmp, _msgData);

            int _realPosEd = _posOffset;
            // Each real range runs from the end of the previous card's separators to the end of
            // this card's, so consecutive ranges touch. E.g. offset 5, a 30-char card and "\n\n"
            // give [5, 38), including the leading newline.
            data.setRealPos(_realPosSt, _realPosEd);
            _realPosSt = _realPosEd;
        }

        _msgData.setIsStopAddRecentOriString(false);
        String _rori = _msgData.getRecentOriString();
        String _s = NAME_CARD_STR;
        // After the loop j equals num; stepping back once and adding one marker per remaining step
        // gives num markers, so 3 cards give three. With 0 cards one marker is still appended.
        j--;

        while(j > 0)
        {
            _s += NAME_CARD_STR;
            --j;
        }

        _msgData.setRecentOriString(_rori + _s);
    }

    /**
     * Reads one card from the buffer's current position; the read order is the wire layout, so
     * reordering these reads would misread this card and every following one.
     */
    private static NameCardData parseDataToNameCardData(ReadBuffer _rb)
    {
        NameCardData _card = new NameCardData();
        // Version byte, then a completeness byte where only 1 means true, then the uid as a
        // little-endian int.
        _card.m_version = _rb.readByte();
        _card.m_isComplete = _rb.readByte() == 1;
        _card.m_uid = _rb.readIntLE();
        _card.m_name = _rb.readUtf16LeString();
        _card.m_digitID = _rb.readUtf16LeString();
        _card.m_department = _rb.readUtf16LeString();
        _card.m_job = _rb.readUtf16LeString();
        _card.m_email = _rb.readUtf16LeString();
        _card.m_phone = _rb.readUtf16LeString();

        // Version 0 cards carry no trailing id; reading one anyway would shift the start of the
        // next card.
        if(_card.m_version >= 1)
            _card.m_incID = _rb.readInt();

        return _card;
    }

    /**
     * Builds one field block: a newline and the label, then the value wrapped every
     * _nameCardLenLine visible chars with an indent on each continuation line, then padding so the
     * last line is full.
     */
    public static String NameCardToSBC(String what, String _name,
                                       int _nameCardLenLine) {
        // Labels longer than 3 chars are cut to their first 2; a label of 3 or fewer chars stays
        // whole.
        String reStr = NEW_LINE + (what.length() > 3 ? what.substring(0, 2) : what);

        String _str = _name;
        char[] c = _str.toCharArray();
        int i;

        int _isNewLine = 0;
        int _waste = 0, _wasteAll = 0;

        for (i = 0; i < c.length; i++) {
            // Counts the visible chars before c[i], with WASTE_SPACE chars subtracted; a wrap
            // happens when this reaches a nonzero multiple of the line length, e.g. before the
            // 11th visible char when the length is 10.
            _isNewLine = i - _wasteAll - _waste;
            if (_isNewLine != 0 && c[i] != WASTE_SPACE) {
                if (_isNewLine % _nameCardLenLine == 0) {
                    _wasteAll += _waste;
                    _waste = 0;
                    reStr += NEW_LINE + "　　　";
                }
            }

            // WASTE_SPACE is dropped and not counted toward the line; spaces and carriage returns
            // become SBC_SPACE and are counted.
            if (c[i] == WASTE_SPACE) {
                _waste++;
                continue;
            } else if (c[i] == ' ' || c[i] == '\r') {
                reStr += SBC_SPACE;
                continue;
            }
            // Chars below 127 are shifted up by CONVERT_STEP; all others are copied unchanged.
            if (c[i] < 127)
                reStr += (char) (c[i] + CONVERT_STEP);
            else
                reStr += c[i];
        }

        _wasteAll += _waste;
        // i now counts visible chars only.
        i -= _wasteAll;

        // pad the last line with full-width spaces up to the line length
        if (i % _nameCardLenLine != 0) {
            // With length 10 and 23 visible chars, j starts at 3 and the loop adds 7 spaces, so
            // the last line has 10. An empty value gets no padding; "-" gets 9.
            int j = i % _nameCardLenLine;
            while (j++ < _nameCardLenLine)
                reStr += SBC_SPACE;
        }

        return reStr;
    }
}
