/*
 * Turns an extended-image segment, a UTF-8 JSON array of image entries, into display text and span
 * segments on the shared MsgData. Each entry is classed by its name prefix. A built-in emotion
 * becomes a GIF span. An image-emotion becomes either a GIF span or an emoji span with its
 * extension stored by key. Any other name becomes an emoji span for an ordinary picture. The
 * caller's offset is advanced by each appended piece, so every span range lines up with the text
 * appended for it.
 */
package com.norraVik.chatMsg.parser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.EmojiSpanData;
import com.norraVik.chatMsg.content.GifMessage;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.misc.EmojiUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExImageSegParser extends MsgHandlerBase {
    /**
     * Created on first use and reused by every call of this class; each call replaces its data
     * with the current payload.
     */
    private static ReadBuffer reader = null;

    public static void parseImageSegs(ByteSegment seg, MsgData _data, int length, ChatMsg msg, boolean isLast) {
        if (reader == null) {
            reader = new ReadBuffer(null);
        }
        reader.setData(seg.getPayload());
        String segstr = reader.readUtf8String();

        try {
            String text = "";
            JSONArray array = new JSONArray(segstr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                text = "";
                // The switch has only a default branch, so every version value, including a
                // missing one read as 0, is parsed the same way.
                switch (obj.optInt("version")) {
                    default:
                        // imageSize defaults to 0 and is only used as the size type of an ordinary
                        // picture span.
                        int type = obj.optInt("imageSize", 0);
                        String name = obj.optString("name");
                        if (name.startsWith("image\\EMOTION\\")) {
                            // Keeps only the part after the last backslash, so
                            // image\EMOTION\smile.gif yields smile.gif as both the tagged text and
                            // the GIF path.
                            int index = name.lastIndexOf('\\') + 1;
                            if (index != 0) {
                                name = name.substring(index);
                            }
                            text = BasePacker.buildTaggedMsg(1, name);

                            GifMessage gif = new GifMessage(false);
                            gif.setRange(length, length + text.length());
                            gif.setPath(name);
                            _data.addSegment(gif);
                        } else if (name.startsWith("image-emotion-")) { //emoji
                            if (EmojiUtil.isBqEmoji(name)) {
                                text = BasePacker.buildTaggedMsg(1, name);

                                GifMessage gif = new GifMessage(false);
                                gif.setRange(length, length + text.length());
                                gif.setPath(name);
                                _data.addSegment(gif);
                            } else {
                                Logger2.verbose("ExImageSegParser", "face not exist fn=" + name);
                                // When the name has no dot, text stays empty, no span is added and
                                // the full name is used as the tag.
                                int index = name.lastIndexOf(".");
                                if (index != -1) {

                                    String key = name.substring(0, index);
                                    text = BasePacker.buildTaggedMsg(2, key);
                                    EmojiSpanData data = new EmojiSpanData();
                                    data.setUrl(name);
                                    data.setAlignment(msg.getErrorCode());
                                    data.setCachePath(msg.getHashKey());
                                    data.setRange(length, length + text.length());
                                    _data.addSegment(data);
                                    // Stores the extension with its dot under the key, so
                                    // image-emotion-x.png maps image-emotion-x to .png; the tag
                                    // then becomes the key.
                                    _data.putKeyValue(key, name.substring(index));
                                    name = key;
                                }
                            }
                            _data.addTag(name);
                        } else { //普通图片
                            String fn = name;
                            // The _impic suffix is removed before splitting, so a.jpg_impic gives
                            // key a, extension .jpg and span URL a.jpg.
                            if (name.endsWith("_impic")) {
                                fn = fn.substring(0, fn.length() - "_impic".length());
                            }
                            int index = fn.lastIndexOf(".");
                            if (index != -1) {
                                String key = fn.substring(0, index);

                                text = BasePacker.buildTaggedMsg(2, key);

                                EmojiSpanData data = new EmojiSpanData();
                                data.setUrl(fn);
                                data.setAlignment(msg.getErrorCode());
                                data.setCachePath(msg.getHashKey());
                                data.setSizeType(type);
                                data.setRange(length, length + text.length());
                                _data.addSegment(data);

                                _data.addTag(key);
                                _data.putKeyValue(key, fn.substring(index));
                            } else {
                                // A name without a dot gets a plain placeholder text and no span,
                                // tag or stored extension.
                                text = "[图片]";
                            }
                        }
                        // length must grow in step with every appended character, including the
                        // separator below, or the ranges of later spans would be shifted.
                        length += text.length();
                        appendText(text, _data);
                        // A single space follows each entry except the final entry of the last
                        // segment; two entries of 5 characters each, starting at 0, get ranges 0
                        // to 5 and 6 to 11.
                        if (i != array.length() - 1 || !isLast) {
                            ++length;
                            appendText(" ", _data);
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            Logger2.error("ExImageSegParser parse json error json = " + segstr);
        }
    }
}
