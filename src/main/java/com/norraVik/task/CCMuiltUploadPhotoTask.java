/*
 * Uploads one chat image to the image server, then sends the chat message that points at the
 * uploaded URL. The constructor records the pending send. onHandle runs on a task-loop thread and
 * tries the image polling pool's URLs in turn, pushing progress to the foreground.
 * onTaskFinishNotify then reads m_ret, the only state passed between the two. It either builds and
 * sends the new image message or marks the placeholder message as failed.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgMgrBG;
import com.norraVik.chatMsg.SegPacker.SegPacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtil3;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCPollingPool;
import com.norraVik.net.CCHttp;
import com.norraVik.net.HttpUpLoadInfo;
import com.norraVik.net.OnHttpProcess;
import com.norraVik.objects.CCobject;
import com.norraVik.processPM.ChatMsgPM;
import com.norraVik.protocol.NsSendChat;

public class CCMuiltUploadPhotoTask extends CCTask {
	private CoService m_service = null;
	private String m_hashKey = "";
	private String m_fileFullPathAndName = "";
	private ChatMsg m_msg = null;
	private String m_tmpPath = "";
	private String m_oldThumFullPath = "";
	private boolean isUploadOriginalPhoto = false;

	private int m_id = 0;
	private int m_type = 0;
	private int m_uid = 0;
	private int m_mode = 0;
	private String m_orignalFileName = "";
	private String m_ret;

	public CCMuiltUploadPhotoTask(CoService _service, int _uid, String _hashKey, String _fileFullPathAndName, ChatMsg _msg,
			String _oriFileName, String _oldThumFullPath, boolean _isUploadOriginalPhoto) {
		super(_fileFullPathAndName);

		m_service = _service;
		m_uid = _uid;
		m_hashKey = _hashKey;
		m_orignalFileName = _oriFileName;

		// Index 0 of the parsed key is the receiver type and index 1 the receiver id. The type
		// sets the upload mode: 0 gives 0, 99 gives 2, and any other type gives 1.
		int[] _ids = CCobject.parseHashKey(_hashKey);
		m_type = _ids[0];
		m_id = _ids[1];

		switch (m_type) {
		case 0:
			m_mode = 0;
			break;

		case 99:
			m_mode = 2;
			break;

		default:
			m_mode = 1;
		}

		m_fileFullPathAndName = _fileFullPathAndName; // "D:/aa/aa/aa/test.png"

		// The image-sending row written next is deleted only after a successful upload, so a
		// failed upload leaves it in place.
		m_tmpPath = _service.getFileManager().getPath("U_IMG");

		// 先插入发消息标记表
		_service.getDatabaseManager().getImageSendingMsgDB().replace(_msg, _fileFullPathAndName, _oriFileName,
				_oldThumFullPath, _isUploadOriginalPhoto ? 1 : 0, m_hashKey);

		m_msg = _msg;
		m_oldThumFullPath = _oldThumFullPath;

		isUploadOriginalPhoto = _isUploadOriginalPhoto;
	}

	@Override
	public void onHandle() {
		HttpUpLoadInfo _info = null;
		if (isUploadOriginalPhoto) {
			_info = new HttpUpLoadInfo(m_uid, m_id, m_mode, m_fileFullPathAndName, m_tmpPath);
		} else {
			_info = new HttpUpLoadInfo(m_uid, m_id, m_mode, m_oldThumFullPath, m_tmpPath);
		}

		CCPollingPool imagePool = m_service.getImageUrlPollingPool();
		String poolingUrl = imagePool.getUrl();
		// Each pool URL gets up to three attempts. The loop starts at the pool's current URL and
		// moves to the next after every failure, so a pool of 2 URLs gives at most 6 tries
		// alternating between them. An empty pool makes no attempt and leaves m_ret null.
		for (int i = 0; i < imagePool.getSize() * 3; i++) { // 失败重传3遍
			m_ret = CCHttp.upLoadImage(poolingUrl, _info, new OnHttpProcess() {
				@Override
				public boolean onProcess(long _currentsize, long _totalsize) {
					// Each progress tick computes a percentage, for example 3 for 30 of 1000
					// bytes, which the floor below raises to 10. It then pushes the updated
					// message to the foreground from this upload thread.
					CCLog.i("file size :" + _currentsize + "/" + _totalsize);
					// 修改消息体，发送进度
					int percent = (int) (_currentsize * 100.0 / _totalsize);
					// 显示的进度不低于10%
					if (percent <= 10) {
						percent = 10;
					}
					m_msg.setSendPercent(percent + "%");
					notifyFGUpdateMsg(m_hashKey, m_msg);
					return true;
				}
			});

			CCLog.i("upload image ret :" + m_ret);

			if (m_ret != null) {
				// A response whose first comma-separated field is "0" ends the loop with m_ret
				// kept. Otherwise m_ret ends up holding the last attempt's response.
				String ret = m_ret.split(",")[0];
				if ("0".equals(ret)) {
					return;
				}
			}

			imagePool.moveIndexToNext();
			poolingUrl = imagePool.getUrl();
		}
	}

	@Override
	public void onTaskFinishNotify(Context _service) {
		CCobject _obj = m_service.getObjectManager().getObject(m_hashKey);
		if (m_ret != null) {
			String[] rets = m_ret.split(",");
			String ret = rets[0];
			if ("0".equals(ret)) {
				// 上传图片成功
				String url = rets[1];
				String urlFileName = url.substring(url.lastIndexOf("/") + 1); // 1_1415949139275_7970.png

				// The key keeps the file name's part before the first underscore plus its
				// extension, so a URL ending in "/7_ab_3.jpg" gives "7==.jpg". The name must
				// contain an underscore and a dot, or substring throws.
				String _oriStr = urlFileName.substring(0, urlFileName.indexOf("_"))
						+ "=="
						+ urlFileName.substring(urlFileName.lastIndexOf(".")); // 1==.png

				String oriName = CCDownloadThumImageTask.makeOriginalFile(_oriStr);
				String thumFileName = CCDownloadThumImageTask.makeThumFileName(_oriStr);

				// The thumbnail is compressed from the full-size file even when the older
				// thumbnail was the one uploaded.
				FileUtil3.compressImageToFile(m_service.getContentResolver(), m_fileFullPathAndName, m_tmpPath + thumFileName); // 生成缩略图

				m_service.getDatabaseManager().getImageSendingMsgDB().delete(m_msg.getFingerprint()); // 成功之后删除图片消息发送标志表

				// Two resource rows point to the same URL: one under the name derived from the
				// key, one under the name derived from the caller's original file name.
				m_service.getDatabaseManager().getURLResourceDB(m_hashKey).insert(oriName, m_hashKey, url);
				String oldOriName = CCDownloadThumImageTask.makeOriginalFile(m_orignalFileName); // 针对老的url样式
				m_service.getDatabaseManager().getURLResourceDB(m_hashKey).insert(oldOriName, m_hashKey, url);

				ChatMsg newMsg = new ChatMsg(m_service);
				newMsg.setSendID(m_service.getLSParser().m_userID);
				newMsg.setRecType(m_type);
				newMsg.setRecID(m_id);
				newMsg.setMsgID(0);
				int _time = ChatMsgMgrBG.getLocalChatMsgTime();
				newMsg.setClientTime(_time);
				newMsg.setServerTime(_time);
				// The body is a type-2 span whose text is the key followed by a NUL character.
				newMsg.computeDataFromOriginalString(SegPacker.makeOriginalSpanStr(2, _oriStr + "\0"));
				newMsg.parseData();
				newMsg.setIsOffLine(false);
				newMsg.setIsRead(false);
				newMsg.setIsRoam(false);
				newMsg.setOldMsg(m_msg);

				newMsg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);

				// 原始字符串,url
				String urlResult = new StringBuilder().append(_oriStr).append(",").append(url).toString();
				newMsg.setImageUrl(urlResult);

				// 构建NsSendChat 消息
				if (newMsg.getRecID() == 694038984) {
					// 发给反馈账号时转成反馈消息
					ChatMsg _copyMsg = m_service.getChatMsgManager().fromNormalMsgToFeedbackMsg(newMsg,
							SegPacker.makeOriginalSpanStr(2, _oriStr + "\0"), urlResult);

					// For this one receiver id, the converted copy is what gets sent, while newMsg
					// is still the message tracked and set as last below.
					NsSendChat.sendNsSendChat(m_service, m_hashKey, _copyMsg);
				} else {
					NsSendChat.sendNsSendChat(m_service, m_hashKey, newMsg);
				}

				m_service.getSendingMsgManager().addSendMsg(m_hashKey, newMsg);
				_obj.setLastMsg(newMsg, true);

				CCLog.d("上传图片成功，发送图片消息, oldFp=" + m_msg.getFingerprint() + " newFp=" + newMsg.getFingerprint() + " url=" + url);
			} else {
				// 上传图片失败
				m_msg.setSendState(ChatMsg.MSG_SEND_STATE_FAIL);
				// A response other than "0" marks the placeholder failed and stores it in both the
				// message table and the send-fail table.
				m_service.getDatabaseManager().getMsgDB(m_hashKey).replace(m_msg);
				m_service.getDatabaseManager().getSendFailMsgInfoDB().replace(m_hashKey, m_msg);
				notifyFGUpdateMsg(m_hashKey, m_msg);

				// 重设lastMsg
				boolean _isSetSuccess = _obj.setLastMsg(m_msg, false);
				if (_isSetSuccess) {
					m_service.sendMsgToActivityUpdateCCObjectData(_obj);
				}
			}
		} else {
			// 上传没有返回结果
			m_msg.setSendState(ChatMsg.MSG_SEND_STATE_FAIL);
			// With no response at all, the failed message is stored in the message table only; no
			// send-fail row is written here.
			m_service.getDatabaseManager().getMsgDB(m_hashKey).replace(m_msg);
			notifyFGUpdateMsg(m_hashKey, m_msg); // 通知前台失败

			boolean _isSetSuccess = _obj.setLastMsg(m_msg, false);
			if (_isSetSuccess) {
				m_service.sendMsgToActivityUpdateCCObjectData(_obj);
			} else {
				CCLog.d("uploadImage msg is not lastMsg");
			}

			CCLog.d("上传图片失败，通知前台刷新标识");
		}

	}

	private void notifyFGUpdateMsg(String _hashKey, ChatMsg _msg) {
		// Wraps the message as one group holding one message at index 0. It is called both from
		// the progress callback and from onTaskFinishNotify.
		ChatMsgPM _pm = ChatMsgPM.genProcessMsg(ChatMsgPM.SUB_UPDATE_CHAT);
		_pm.setChatObjectHashKey(_hashKey);
		_pm.startSetGroup(0, _msg.getGroupKey());
		_pm.setCurrentGroupMsgNum(1);
		_pm.setChatMsg(0, _msg);
		_pm.endGroup();

		m_service.sendMessageToActivityProcess(_pm);
	}
}
