/*
 * Turns a message string into one binary buffer by splitting it into plain text and @!#...#!@
 * tagged segments. packAll scans the string with a pattern compiled on first use. Untagged
 * stretches go to dispatch as type 0, and each tag goes with the number read from its content.
 * packSegment handles the two special inputs its Javadoc names. dispatch maps a type number to the
 * packer that appends that segment's bytes, so segments land in the buffer in source order.
 */
package com.norraVik.chatMsg.pack;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.tag.TagManager;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将字串封包为二进制数据
 */

public class ChatDataPacker {

	// 标签格式: @!#...#!@
	private static Pattern segmentPattern = null;

	public static byte [] packAll(String ori, ChatMsg cmd) {

		// Compiled on the first call and kept in the static field for all later calls.
		if(segmentPattern == null) {
			segmentPattern = Pattern.compile("@!#([\\s\\S]+?)#!@");
		}
		SimpleByteBuffer buf = new SimpleByteBuffer(16 * 1024);

		int posForUnprocessed = 0;

		Matcher match = segmentPattern.matcher(ori);
		// Each find yields the shortest @!#...#!@ from the next opener: for "hi @!#x#!@ bye" the
		// loop runs once with start 3 and end 10, and " bye" is left for the tail.
		while(match.find()) {

			int start = match.start();
			int end = match.end();
			String segmentRaw = match.group(1);

			// 打包标签前的普通文本
			if(posForUnprocessed != start) {
				String channelUnprocess = ori.substring(posForUnprocessed, start);
				dispatch(0, channelUnprocess, buf, cmd);
			}

			// 找出标签内容中最后一个"@!#"的位置
			int lastPos = segmentRaw.indexOf("@!#");
			int segFirstPos = -1;
			int nextPos;
			// Steps through every later "@!#" in the captured text, leaving segFirstPos at the
			// last one, or -1 if none; captured text of three characters or fewer skips the loop.
			for(; lastPos >= 0 && segmentRaw.length() > "@!#".length(); lastPos = nextPos) {
				nextPos = segmentRaw.indexOf("@!#", "@!#".length() + lastPos);
				segFirstPos = lastPos;
			}
			// An inner opener means the text before it was not a real tag: group "a@!#b" gives
			// segFirstPos 1, "@!#a" goes out as plain text, and only "b" is parsed as the tag.
			if(segFirstPos >= 0) {
				String preUnprocess = "@!#" + segmentRaw.substring(0, segFirstPos);
				dispatch(0, preUnprocess, buf, cmd);
				segmentRaw = segmentRaw.substring(segFirstPos + "@!#".length());
			}
			String [] ret = BasePacker.splitTaggedMsg(segmentRaw);

			// If splitTaggedMsg returns null or a first field that is not an integer, service
			// stays null and the whole tag, markers restored, is packed literally as plain text.
			Integer service = null;
			if(ret != null){
				try {
					service = Integer.valueOf(ret[0]);
				} catch(NumberFormatException e) {
					service = null;
				}
			}
			if(service != null){
				dispatch(service, ret[1], buf, cmd);
			}else{
				String channelUnprocess = "@!#" + segmentRaw + "#!@";
				dispatch(0, channelUnprocess, buf, cmd);
			}
			// Moves past the closing #!@ so the next plain stretch starts after this tag.
			posForUnprocessed = end;
		}

		// 末尾剩余文本原样封包
		if(posForUnprocessed != ori.length()) {
			String tail = ori.substring(posForUnprocessed);
			dispatch(0, tail, buf, cmd);
		}

		return buf.toByteArray();
	}

	/**
	 * 打包含链接(类型5)或设置密码提示(类型8)的字串
	 */
	public static byte [] packSegment(int tagType, String segmentRaw, ChatMsg cmd) {
		SimpleByteBuffer buf = new SimpleByteBuffer(16 * 1024);
		// Any tagType other than 5 or 8 writes nothing and returns an empty array.
		switch(tagType) {
			case 5:
				// Splits on the first '[' and first ']': "see [docs] now" packs "see " as plain
				// text, "docs" via packTagged(1, ...), then " now"; missing brackets or ']' before
				// '[' pack the whole string as plain text.
				int index0 = segmentRaw.indexOf("[");
				int index1 = segmentRaw.indexOf("]");
				if(index0 == -1 || index1 == -1 || index0 > index1) {
					dispatch(0, segmentRaw, buf, cmd);
				} else {
					dispatch(0, segmentRaw.substring(0, index0), buf, cmd);
					TagPacker.packTagged(1, segmentRaw.substring(index0 + 1, index1), buf);
					dispatch(0, segmentRaw.substring(index1 + 1), buf, cmd);
				}
				break;

			case 8:
				// split treats the resource string as a regular expression; only the text before
				// its first match is packed, then the resource string tagged with 2, and text
				// after that match is not packed.
				String [] parts = segmentRaw.split(cmd.getCoService().getResources().getString(R.string.go_to_set_pasword));
				Logger2.info("messageLogin, ChatDataPacker, oriStr= "+segmentRaw);
				// split drops trailing empty strings, so input made only of separators yields an
				// empty array and is packed whole.
				if(parts.length < 1) {
					dispatch(0, segmentRaw, buf, cmd);

				} else {
					dispatch(0, parts[0], buf, cmd);
					TagPacker.packTagged(2, cmd.getCoService().getResources().getString(R.string.go_to_set_pasword), buf);
				}
				break;
		}
		return buf.toByteArray();
	}

	// 根据标签类型分派到对应的打包器
	private static void dispatch(int tagType, String strForDispAfterTagsBeRemoved, SimpleByteBuffer buf, ChatMsg cmd) {
		// Numbers with no case, such as 3 or 19, append nothing, so that segment's content is
		// absent from the output.
		switch(tagType) {
			case 0: BlobWriter.write(strForDispAfterTagsBeRemoved, buf); break;
			case 1: FaceSegPacker.packFace(strForDispAfterTagsBeRemoved, buf, cmd); break;
			case 2: ExImageSegPacker.packImage(strForDispAfterTagsBeRemoved, buf); break;
			case 4: GbkTextPacker.pack(strForDispAfterTagsBeRemoved, buf); break;
			case 5: Utf8TextPacker.pack(strForDispAfterTagsBeRemoved, buf); break;
			case 6: GbkTagPacker.pack(strForDispAfterTagsBeRemoved, buf); break;
			case 7: ImagePacker.packImage(strForDispAfterTagsBeRemoved, buf); break;
			case 8: Utf8SegPacker.packUtf8Text(strForDispAfterTagsBeRemoved, buf); break;
			case 9: QuotePacker.packQuoteRecords(strForDispAfterTagsBeRemoved, buf, cmd); break;
			case 10: NameCardSegPacker.packNameCard(strForDispAfterTagsBeRemoved, buf); break;
			case 11: TagManager.dispatchTag(strForDispAfterTagsBeRemoved, buf, cmd); break;
			case 12: ForwardSegPacker.packForward(strForDispAfterTagsBeRemoved, buf); break;
			case 13: LocationSegPacker.packLocation(strForDispAfterTagsBeRemoved, buf); break;
			case 14: SendInfoPacker.packJsonString(strForDispAfterTagsBeRemoved, buf); break;
			case 15: OfficeAssistantSegPacker.packOfficeAssistant(strForDispAfterTagsBeRemoved, buf); break;
			case 16: GidPacker.packJsonArray(strForDispAfterTagsBeRemoved, buf); break;
			case 17: GroupNoticePacker.packTextSeg(strForDispAfterTagsBeRemoved, buf); break;
			case 18: JsonPacker.packJsonArray(strForDispAfterTagsBeRemoved, buf); break;
			case 20: ChatMsgParser.packFileRecord(strForDispAfterTagsBeRemoved, buf); break;
			default: break;
		}
	}
}
