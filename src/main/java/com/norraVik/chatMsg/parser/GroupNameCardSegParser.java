/*
 * Renders a group name card segment as a line of text backed by an action span that holds the
 * group name, id and egowner value. Quoting is switched on for the duration and off again on both
 * the success path and the JSON error path.
 */
package com.norraVik.chatMsg.parser;

import android.text.TextUtils;

import com.norraVik.chatMsg.content.ActionSpanData;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;

import org.json.JSONException;
import org.json.JSONObject;

class GroupNameCardSegParser extends MsgHandlerBase {
    private static ReadBuffer reader = null;

    public static void parseGroupNameCard(ByteSegment seg, MsgData _data, int length) {
        _data.setQuoting(true);
        if (reader == null) {
            reader = new ReadBuffer(null);
        }

        reader.setData(seg.getPayload());
        String str = reader.readUtf8String();

        try {
            // getString throws when the name key is absent, leaving no card. The separating
            // newline may already have been appended.
            JSONObject j = new JSONObject(str);

            String exData = _data.getText();
            // The card starts on its own line; the offset is bumped by one, so existing text of
            // length 10 places the card at 11.
            if (!TextUtils.isEmpty(exData) && !exData.endsWith("\n")) {
                appendText("\n", _data);
                length += "\n".length();
            }

            ActionSpanData span = new ActionSpanData();
            String gname = j.getString("name");
            int gid = j.optInt("gid");
            String eg = j.optString("egowner");
            span.setText(gname);
            span.setType(gid);
            span.setLink(eg);

            // The shown text is the marker, the name and getType2 in parentheses; both the main
            // range and the extra range cover exactly this string.
            str = "[群名片]" + span.getText() + "(" + span.getType2() + ")";
            span.setRange(length, length + str.length());
            _data.addSegment(span);
            appendText(str, _data);
            span.setExtraRange(length, length + str.length());

            _data.setQuoting(false);
            // Only the marker, not the group name, is added to the original text.
            _data.setOriginalText(_data.getOriginalText() + "[群名片]");

        } catch (JSONException e) {
            _data.setQuoting(false);
            Logger2.error("jdoe:  groupnamecardparser  jsonexception  jsonstr=" + str);
            e.printStackTrace();
        }
    }
}
