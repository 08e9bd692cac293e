/*
 * Turns a call record segment into a call span and status text: a voice call when type is 0 and a
 * video call when type is 2, as dispatchSegment passes them. The payload's uid decides whether the
 * call is outgoing. The result byte together with that direction picks a status index into
 * CallMessage.statusTexts. The display text comes from CallMessage.buildKey, the original text
 * uses a plain prefix, and the duration is added to both only for the statuses that carry it.
 */
package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.CallMessage;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.net.ReadBuffer;

class VoiceCallSegParser extends MsgHandlerBase {
    private static ReadBuffer reader = null;

    public static void parseVoiceCall(ByteSegment segment, MsgData msgData, int length, ChatMsg msg, int type) {
        boolean noneed = true;
        msgData.setQuoting(true);
        if (reader == null) {
            reader = new ReadBuffer(null);
        }

        // Payload layout: int, uid int, int, result byte, duration int; the first and third ints
        // are read only to skip them.
        reader.setData(segment.getPayload());
        reader.readInt();
        int uid = reader.readInt();
        reader.readInt();
        byte result = reader.readByte();
        int time = reader.readInt();
        int call_type = -1;
        boolean is_out = msg.getCoService().getMsgKeyHolder().userId == uid;
        String text = "";
        String original = "";
        // Voice statuses by result, outgoing/incoming: 1 gives 4/2, 2 gives 3/1, 3 gives 7/6, 4
        // gives 5/0.
        if (type == 0) {
            text = text + "[语音通话]";
            switch (result) {
                case 1:
                    if (is_out) {
                        call_type = 4;
                        noneed = true;
                    } else {
                        // Only incoming results 1 and 4 clear noneed, which leaves the message
                        // unread.
                        noneed = false;
                        call_type = 2;
                    }
                    break;
                case 2:
                    if (is_out) {
                        call_type = 3;
                        noneed = true;
                    } else {
                        call_type = 1;
                        noneed = true;
                    }
                    break;
                case 3:
                    if (is_out) {
                        call_type = 7;
                        noneed = true;
                    } else {
                        call_type = 6;
                        noneed = true;
                    }
                    break;
                case 4:
                    if (is_out) {
                        call_type = 5;
                        noneed = true;
                    } else {
                        call_type = 0;
                        noneed = false;
                    }
                    break;
                // An unknown result adds nothing: quoting is reset and no text or span is
                // appended.
                default:
                    noneed = true;
                    msgData.setQuoting(false);
                    return;
            }
            original = text + CallMessage.statusTexts[call_type];
            text = CallMessage.buildKey(call_type, CallMessage.statusTexts[call_type]);
            if (call_type == 7 || call_type == 6) {
                String times = TimeUtil.formatDuration(time);
                text = text + times;
                original = original + times;
            }
        } else if (type == 2) {
            // Video statuses by result, outgoing/incoming: 1 gives 22/21, 2 gives 24/23, 3 gives
            // 20/19, 4 gives 26/25; as with voice, only incoming results 1 and 4 leave the message
            // unread.
            switch (result) {
                case 1:
                    if (is_out) {
                        call_type = 22;
                    } else {
                        call_type = 21;
                        noneed = false;
                    }
                    break;
                case 2:
                    if (is_out) {
                        call_type = 24;
                    } else {
                        call_type = 23;
                    }
                    break;
                case 3:
                    if (is_out) {
                        call_type = 20;
                    } else {
                        call_type = 19;
                    }
                    break;
                case 4:
                    if (is_out) {
                        call_type = 26;
                    } else {
                        call_type = 25;
                        noneed = false;
                    }
                    break;
                default:
                    msgData.setQuoting(false);
                    return;
            }

            original = "[视频通话]" + CallMessage.statusTexts[call_type];
            text = CallMessage.buildKey(call_type, CallMessage.statusTexts[call_type]);
            // Only 19 and 20, both from result 3, carry a duration.
            if (ValueUtil.contains(call_type, new int[]{20, 19})) {
                String durationText = TimeUtil.formatDuration(time);
                text = text + durationText;
                original = original + durationText;
            }
        }

        CallMessage callSeg = new CallMessage();
        callSeg.setStatus(call_type);
        callSeg.setOutgoing(is_out);
        msg.setIsRead(noneed);
        // The span covers the built key text, so from offset 10 with a 12-character text it spans
        // 10 to 22.
        callSeg.setRange(length, text.length() + length);
        msgData.addSegment(callSeg);
        msgData.setSubType(2);
        msgData.setDuration(time);
        msgData.setCallType(call_type);
        MsgHandlerBase.appendText(text, msgData);
        msgData.setQuoting(false);
        // This overwrites the original text with the call description, whereas the group parsers
        // append to it.
        msgData.setOriginalText(original);
    }
}
