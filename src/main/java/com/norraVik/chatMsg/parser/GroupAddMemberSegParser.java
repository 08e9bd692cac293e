/*
 * Builds the notice shown when members join a group, from a JSON object whose infos map holds user
 * ids as keys and display names as values. The message is marked read and given display type 4
 * before parsing, so both hold even when the JSON is bad. If the current user is among the
 * joiners, a fixed notice is used; otherwise the names are joined into a welcome string. Chat type
 * 3 picks the corp variant of either text.
 */
package com.norraVik.chatMsg.parser;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class GroupAddMemberSegParser extends MsgHandlerBase {
    private static ReadBuffer reader = null;

    public static void parseGroupAddMember(ByteSegment seg, MsgData _data,
            ChatMsg msg) {
        boolean isCurrent = false;
        if (reader == null) {
            reader = new ReadBuffer(null);
        }
        reader.setData(seg.getPayload());
        String str = reader.readUtf8String();
        msg.setIsRead(true);
        msg.setDisplayType(4);
        String text = "";
        try {
            CoService service = CoService.getInstance();
            int currentUid = service.getMsgKeyHolder().userId;
            List<String> names = new LinkedList<String>();

            JSONObject json = new JSONObject(str);
            json = json.optJSONObject("infos");
            if (json != null) {
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String uid = iterator.next();
                    // A key that is not a number throws NumberFormatException, which this catch
                    // does not handle, so it propagates to the caller.
                    if (Integer.parseInt(uid) == currentUid) {
                        isCurrent = true;
                    }
                    names.add(json.getString(uid));
                }
            }

            int chatType = msg.getRecType();
            if (isCurrent) {
                text = service.getStringResource(chatType == 3 ? R.string.you_already_join_corp_group : R.string.you_already_join_normal_group);
            } else {
                // Names are joined with commas and no spaces, and inserted into the format string
                // as its argument.
                String nameString = TextUtils.join(",", names);
                text = String.format(service.getStringResource(chatType == 3 ? R.string.welcome_to_join_corp_group : R.string.welcome_to_join_normal_group), nameString);
            }
        } catch (JSONException e) {
            Logger2.error("GroupAddMemberSegParser JSONException json=" + str);
        }
        // After a JSON error text is still empty, so an empty string is appended.
        appendText(text, _data);
    }
}
