/*
 * Decodes a short-video payload into a video segment, shown as a bracketed video tag on its own
 * line. handleVideo reads the payload fields in a fixed order and records server and path details
 * on the VideoMsg kept by the object manager for this record. It stores all fields, joined, as the
 * message extra with subtype 3, and queues a cover download when the cover file is missing.
 * handleTestVideo builds the same layout from fixed sample values instead of a payload.
 */
package com.norraVik.chatMsg.parser;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.VideoMsg;
import com.norraVik.chatMsg.pack.ChatMsgParser;
import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.net.ReadBuffer;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.task.DownloadFileTask;
import com.norraVik.task.callback.ShareCallback;

class VideoMsgHandler extends MsgHandlerBase {

	/**
	 * Reused by every handleVideo call and reset by setData, so two calls must not overlap.
	 */
	private static ReadBuffer msgParser = null;

	public static void handleVideo(ByteSegment seg, MsgData msgData, int pos, ChatMsg msg) {
		if (msgParser == null) {
			msgParser = new ReadBuffer(null);
		}

		// [...]\n[...]
		String text = msgData.getText();
		// Starts the video on a fresh line: non-empty text not ending in a newline gains one and
		// pos moves by 1, so "hi" becomes "hi\n" and the segment starts one char later.
		if (!TextUtils.isEmpty(text) && !text.endsWith("\n")) {
			String newLine = "\n";
			appendText(newLine, msgData);
			pos += newLine.length();
		}

		// Field order: cover name, video name, source type (int LE), md5, dir, 8-byte size, cover
		// width and height (int LE), 8-byte duration, server extra, version, flag. Reading out of
		// this order misaligns every later field.
		msgParser.setData(seg.getPayload());
		String previewName = msgParser.readUtf8StringWithWidth(false);
		String videoName = msgParser.readUtf8StringWithWidth(false);
		int sourceType = msgParser.readIntLE();
		String md5 = msgParser.readUtf8StringWithWidth(false);
		String dir = msgParser.readUtf8StringWithWidth(false);
		long fileSize = ByteSizeUtils.bytesToLong(msgParser.readBytes(8));
		int previewWidth = msgParser.readIntLE();
		int previewHeight = msgParser.readIntLE();
		long duration = ByteSizeUtils.bytesToLong(msgParser.readBytes(8));
		if (duration == 0L) {
			duration = 1;
		}
		String extServer = msgParser.readUtf8StringWithWidth(false);
		int version = msgParser.readIntLE();
		int flag = msgParser.readIntLE();

		CoService nowService = CoService.getInstance();
		CCObjectManager objMgr = nowService.getObjectManager();
		// Keyed by version, source type and the chat record id; its dir path and msg id feed the
		// segment below.
		VideoMsg vMsgRef = objMgr.getBgH().findOrCreateMsg(version, sourceType, msg.getRecID());
		// What DownloadShortVideoTask reads: file id, file name, creation time, size and sender.
		vMsgRef.setContent(extServer);
		vMsgRef.setFilePath(dir);
		vMsgRef.setProgress(flag);
		vMsgRef.setCreateTime(fileSize);
		vMsgRef.setSourceType(sourceType);

		com.norraVik.chatMsg.content.VideoMsg content = new com.norraVik.chatMsg.content.VideoMsg();
		content.setDir(dir);
		content.setThumbName(previewName);
		content.setFileName(videoName);
		content.setDir(vMsgRef.getDirPath());
		content.setKeyId(vMsgRef.getMsgId());
		content.setExtra(extServer);
		content.setFileName(videoName);
		content.setSize(fileSize);
		content.setWidth(previewWidth);
		content.setHeight(previewHeight);
		content.setDuration(duration);
		String contentText = "[" + msg.getCoService().getString(R.string.netdisk_tag_video) + "]";
		
		// The range covers only the bracketed tag; appendText also adds it to the original text
		// unless a caller has quoting on.
		content.setRange(pos, pos + contentText.length());

		appendText(contentText, msgData);
		String jsonAtt = ChatMsgParser.joinFields(version, previewName, videoName, sourceType, md5, dir, fileSize, previewWidth, previewHeight, duration, flag, extServer);
		
		msgData.addSegment(content);
		msgData.addExtra(jsonAtt);
		msgData.setSubType(3);

		// The sender writes the cover's url in the name slot. A cover this phone lacks is fetched
		// into U_VIDEO under the cover name, and the message is shown again once it is there.
		if (!FileManager.isFileNonEmpty(nowService.getFileManager().getPath("U_VIDEO") + previewName) && !TextUtils.isEmpty(videoName)) {
			final ChatMsg coverMsg = msg;
			// The callback casts its context to CoService and, on result 1, refreshes the captured
			// message under the returned hash key.
			nowService.getThumbDownloadTaskMgr().addTask(new DownloadFileTask(nowService, msg.getHashKey(), previewName, videoName, new ShareCallback() {
				@Override
				public void onShare(Context context, int result, String resultMsg, String url, String hashKey, String fileName) {
					if (result == 1) {
						((CoService) context).getChatMsgManager().updateMsgLocal(hashKey, coverMsg);
					}
				}
			}));
		}
	}

	/**
	 * Builds the same segment and extra as handleVideo from the given dir, source type, md5,
	 * server extra, version and flag. It uses a fixed 560x480 test.jpg cover, size 10 and duration
	 * 20, and reads no payload and downloads no cover.
	 */
	public static void handleTestVideo(MsgData msgData, int pos, ChatMsg msg, String ydisk, int sourceType, String md5, String extServer, int version, int flag) {
		// [...]\n[...]
		String text = msgData.getText();
		if (!TextUtils.isEmpty(text) && !text.endsWith("\n")) {
			String newLine = "\n";
			appendText(newLine, msgData);
			pos += newLine.length();
		}

		CoService nowService = CoService.getInstance();
		CCObjectManager objMgr = nowService.getObjectManager();
		VideoMsg vMsgRef = objMgr.getBgH().findOrCreateMsg(version, sourceType, msg.getRecID());

		com.norraVik.chatMsg.content.VideoMsg content = new com.norraVik.chatMsg.content.VideoMsg();
		content.setDir(ydisk);
		content.setThumbName("test.jpg");
		content.setFileName("");
		content.setDir(vMsgRef.getDirPath());
		content.setKeyId(vMsgRef.getMsgId());
		content.setExtra(extServer);
		content.setFileName("");
		content.setSize(10L);
		content.setWidth(560);
		content.setHeight(480);
		content.setDuration(20L);
		String contentText = "[" + msg.getCoService().getString(R.string.netdisk_tag_video) + "]";
		
		content.setRange(pos, pos + contentText.length());

		appendText(contentText, msgData);
		String jsonAtt = ChatMsgParser.joinFields(version, "test.jpg", "", sourceType, md5, ydisk, 10L, 560, 480, 20, flag, extServer);
		
		msgData.addSegment(content);
		msgData.addExtra(jsonAtt);
		msgData.setSubType(3);
	}
}
