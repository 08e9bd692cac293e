/*
 * Turns a group operation segment into a choice span whose fields carry the group type, operation
 * type, title, operator and member list read from JSON. It also appends a fixed resource string
 * that the span covers. Missing operator or member names are filled from the object manager's user
 * when a nonzero uid is present. Any exception while reading is swallowed, so the span and text
 * are still added with whatever fields were set before the failure.
 */
package com.norraVik.chatMsg.parser;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.ChoiceSpanData;
import com.norraVik.core.CoService;
import com.norraVik.net.ReadBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

class GroupOperationSegParser extends MsgHandlerBase {
    private static ReadBuffer reader = null;

    public static void parseGroupOperation(ByteSegment seg, MsgData _data, int length, ChatMsg msg) {
        _data.setQuoting(true);
        if (reader == null) {
            reader = new ReadBuffer(null);
        }

        reader.setData(seg.getPayload());
        String str = reader.readUtf8String();

        String text = "";
        ChoiceSpanData choiceSpanData = new ChoiceSpanData();
        CoService service = msg.getCoService();

        try {
            JSONObject json = new JSONObject(str);
            // groupType defaults to 2; opType is stored through setWidth and, below, the operator
            // uid through setHeight.
            choiceSpanData.setType(json.optInt("groupType", 2));
            choiceSpanData.setWidth(json.optInt("opType", 0));
            choiceSpanData.setHint(json.optString("title", ""));

            int uid = json.optInt("operatorUid", 0);
            String operatorName = json.optString("operatorName", "");
            if (TextUtils.isEmpty(operatorName) && uid != 0) {
                operatorName = service.getObjectManager().getUser(uid).getDraftText();
            }

            choiceSpanData.setHeight(uid);
            choiceSpanData.setTitle(operatorName);

            JSONArray mem = json.optJSONArray("members");
            if (mem != null) {
                JSONObject o;
                int _uid;
                String _name;
                int memberCount = mem.length();
                // uids and names are parallel arrays: index i holds member i, with 0 and an empty
                // name when fields are missing and no lookup applies.
                int[] uids = new int[memberCount];
                String[] names = new String[memberCount];
                for (int i = 0; i < memberCount; ++i) {
                    o = mem.getJSONObject(i);
                    _uid = o.optInt("uid", 0);
                    _name = o.optString("name", "");
                    if (TextUtils.isEmpty(_name) && _uid != 0) {
                        _name = service.getObjectManager().getUser(_uid).getDraftText();
                    }
                    uids[i] = _uid;
                    names[i] = _name;
                }
                choiceSpanData.setCodes(uids);
                choiceSpanData.setLabels(names);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The shown text does not depend on the payload, so even an unparsable segment yields the
        // same text with a span over it.
        text = service.getString(R.string.metion);
        choiceSpanData.setRange(length, length + text.length());
        _data.addSegment(choiceSpanData);
        appendText(text, _data);
        _data.setQuoting(false);
        _data.setOriginalText(_data.getOriginalText() + text);
    }
}
