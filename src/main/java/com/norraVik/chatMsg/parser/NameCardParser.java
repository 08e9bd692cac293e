/*
 * Reads a UTF-8 JSON string from a segment and renders each entry of its "namecard" array as a
 * "[客户名片]" placeholder in the message text. Each placeholder is paired with a CardMessage that
 * holds the card's fields, its placeholder range and a size range. Cards start on a fresh line and
 * are separated by newlines, with none after the last. msgData is marked as quoting during the
 * parse and unmarked at the end or on a JSON error. The ReadBuffer is a static field shared by all
 * calls.
 */
package com.norraVik.chatMsg.parser;

import android.annotation.TargetApi;
import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.CardMessage;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.net.ReadBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NameCardParser extends MsgHandlerBase {

    /**
     * 解析名片消息
     * JSON: {namecard: [{cid, name, coname, post, cellphone}]}
     */
    @TargetApi(19)
    public static void parseNameCard(ByteSegment currSeg, MsgData msgData, int startPos, ChatMsg chatMsg) {
        // Quoting is reset to false after all cards parse, and also on JSONException.
        msgData.setQuoting(true);
        if (readBuffer == null) {
            readBuffer = new ReadBuffer(null);
        }
        readBuffer.setData(currSeg.getPayload());

        String jsonStr = readBuffer.readUtf8String();
        try {
            JSONObject jo = new JSONObject(jsonStr);

            // 最后判断是否已经换行
            String result = msgData.getText();
            // If existing text does not end in a newline, one is appended first and startPos moves
            // by one, so the first card begins on its own line. Empty text gets no leading
            // newline.
            if (!TextUtils.isEmpty(result) && !result.endsWith("\n")) {
                startPos += "\n".length();

                appendText("\n", msgData);
            }

            // _startPos marks where the current card's block begins; setSize later covers the
            // placeholder plus its trailing newline.
            int _startPos = startPos;

            // The "namecard" value is read as a string and parsed again as an array. A missing key
            // or bad array throws JSONException, handled below; anything appended before the throw
            // stays in msgData.
            JSONArray nameCardJsonArray = new JSONArray(jo.getString("namecard"));

            int nameCardJsonArrayLength = nameCardJsonArray.length();
            for (int i = 0; i < nameCardJsonArray.length(); i++) {
                CardMessage cardMessage = new CardMessage();
                JSONObject card = nameCardJsonArray.getJSONObject(i);

                cardMessage.setCid(StringUtils.optString(card, "cid", ""));
                cardMessage.setName(StringUtils.optString(card, "name", ""));
                cardMessage.setCompany(StringUtils.optString(card, "coname", ""));
                cardMessage.setPost(StringUtils.optString(card, "post", ""));
                cardMessage.setPhone(StringUtils.optString(card, "cellphone", ""));

                cardMessage.setHeadHint("");

                // Example with startPos 0 and two cards: the first gets range 0-6 and size 0-7
                // (its newline included), and the second gets range 7-13 and size 7-13.
                cardMessage.setRange(startPos, startPos + "[客户名片]".length());
                startPos += "[客户名片]".length();

                appendText("[客户名片]", msgData);

                msgData.addSegment(cardMessage);

                String newLineStr = "";
                if (i != nameCardJsonArrayLength - 1) {
                    // 如果不是最后一个，则添加回车
                    newLineStr = "\n";
                }

                startPos += newLineStr.length();
                appendText(newLineStr, msgData);

                cardMessage.setSize(_startPos, startPos);
                _startPos = startPos;
            }
            msgData.setQuoting(false);
            // The original text gains one placeholder per card, appended to what it already held,
            // with no separators between them.
            for (int i = 0; i < nameCardJsonArrayLength; i++) {
                msgData.setOriginalText(msgData.getOriginalText() + "[客户名片]");
            }

        } catch (JSONException e) {
            msgData.setQuoting(false);
            Logger2.error("Zw:  groupNameCardParser jsonException  jsonStr= " + jsonStr);
            e.printStackTrace();
        }
    }
    private static ReadBuffer readBuffer = null;
}
