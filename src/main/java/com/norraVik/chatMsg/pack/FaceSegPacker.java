/*
 * Packs an emoticon as the same 0x48 JSON image segment ExImageSegPacker writes. Names starting
 * with "image-emotion-" keep their name and add an entry to the message's '|'-separated image URL
 * list. That entry's value is the current server address, "/image/EMOTION/" and the name after
 * EmojiUtil.stripPrefix. Any other name becomes a backslash path under the default emotion folder.
 */
package com.norraVik.chatMsg.pack;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.misc.EmojiUtil;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class FaceSegPacker {
	public static void packFace(String strForDispAfterTagsBeRemoved, SimpleByteBuffer pack, ChatMsg cmd) {

		String imageName = strForDispAfterTagsBeRemoved;
		if(strForDispAfterTagsBeRemoved.startsWith("image-emotion-")) {
			String _defaultString = EmojiUtil.stripPrefix(strForDispAfterTagsBeRemoved);

			String _alreadyImageUrl = cmd.getImageUrl();
			if(_alreadyImageUrl == null){
				_alreadyImageUrl = "";
			}
			String delimter = (_alreadyImageUrl.length() == 0) ?"":"|";
			String tmp =
					_alreadyImageUrl + delimter + strForDispAfterTagsBeRemoved + "," + cmd.getCoService().getUrlList().current() + "/image/EMOTION/" + _defaultString;

			Logger2.verbose("tmr FaceSegPacker(packFace) : _alreadyImageUrl="+tmp);
			cmd.setImageUrl(tmp);

		}else {
			imageName = "image\\EMOTION\\默认\\"+strForDispAfterTagsBeRemoved;
		}

		// The marker byte is written only after toJsonString succeeds, so a JSONException is
		// logged and leaves pack unchanged.
		try {
			String json = ExImageSegPacker.toJsonString(imageName, 0);
			pack.writeByte((byte) 0x48);
			int jsonLen = 2 + json.getBytes("UTF-8").length;
			BasePacker.writeLengthHeader(pack, jsonLen);
			pack.writeString(json);
		} catch (JSONException e1) {
			Logger2.error("FaceSegPacker packImage JSONException");
		} catch (UnsupportedEncodingException e2) {
			Logger2.error("FaceSegPacker packImage UnsupportedEncodingException");
		}
	}
}
