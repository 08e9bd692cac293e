/*
 * Uploads an image picked for a chat and, on success, sends the chat message that points to it.
 * The constructor takes paths and flags from LocalAttachInfo, splits the hash key into a chat type
 * and an id, and maps the type to an upload mode. It also records the pending message in the
 * recent chat table. reset uploads either the original alone, or the upload file and then, when
 * compress is set, the original too. Each upload goes through uploadWithRetry, which cycles the
 * service's URL list and writes progress into the pending message. onFinish turns a "0,url" result
 * into thumbnails, URL rows and a new outgoing ChatMsg. On any outcome it confirms the upload and
 * posts a finish signal.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.pack.ExImageSegPacker;
import com.norraVik.core.CoService;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.download.UrlList;
import com.norraVik.net.CcHttp;
import com.norraVik.net.DownloadCallback;
import com.norraVik.net.DownloadInfo;
import com.norraVik.net.NetConfig;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.objects.other.LocalAttachInfo;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.protocol.SendChatProtocol;
import com.norraVik.task.taskMgr.BaseTask;

import java.io.File;

import org.json.JSONException;

/**
 * 上传图片任务
 */
public class UploadPhotoTask extends BaseTask{
	private CoService coService = null;
	private int myUin = 0;
	private String sessionId = null;
	private String thumbKey = null;
	private String originalPath = null;
	/**
	 * Filled from getThumbPath(), while thumbPath below comes from getCachePath(). The file
	 * uploaded first is this one.
	 */
	private String uploadPath = null;
	private String thumbPath = null;
	private String uploadDir = null;
	private ChatMsg chatMessage = null;
	private String uploadResult = null;
	private int msgType = 0;
	/**
	 * Second number parsed from the hash key; it becomes the receiver id of the sent message.
	 */
	private int sizeInfo = 0;
	private int uploadMode = 0;
	private boolean compress = false;
	private boolean sendOriginal = false;
	/**
	 * Set by the progress callback to the total byte count of the latest upload, not a percent.
	 * onFinish passes it to the image JSON only when compress is set.
	 */
	private int uploadProgress = 0;


	public UploadPhotoTask(CoService coService, ChatMsg chatMessage, LocalAttachInfo attachInfo){
		// The task name is the hash key joined to the file path, so the same file in the same chat
		// always gets the same name.
		super(keyOf(attachInfo));
		this.coService = coService;
		myUin = coService.getMsgKeyHolder().userId;
		sessionId = attachInfo.getHashKey();
		thumbKey = attachInfo.getOriName();
		originalPath = attachInfo.getPath();
		uploadPath = attachInfo.getThumbPath();
		thumbPath = attachInfo.getCachePath();
		compress = attachInfo.isOri();
		sendOriginal = attachInfo.isFlagged();

		int[] id = BaseChatObject.parseHashKey(sessionId);
		msgType = id[0];
		sizeInfo = id[1];
		// Type 0 maps to mode 0, type 99 to mode 2, and every other type to mode 1.
		switch(msgType) {
			case 0: {
				uploadMode = 0;
				break;
			}
			case 99: {
				uploadMode = 2;
				break;
			}
			default: {
				uploadMode = 1;
				break;
			}
		}
		uploadDir = coService.getFileManager().getPath("U_IMG");

		// The pending message is stored before any upload. onFinish deletes it by fingerprint once
		// the upload succeeds.
		coService.getDatabaseManager().getRecentChatTable().save(chatMessage, originalPath,
				thumbKey, uploadPath, (compress ? 1 : 0), sessionId);

		this.chatMessage = chatMessage;
	}

	public static String keyOf(LocalAttachInfo localAttachInfo) {
		String sessionId = localAttachInfo.getHashKey();
		String filePath = localAttachInfo.getPath();
		return sessionId + filePath;
	}

	@Override
	public void reset() {
		// The flagged case uploads only the original file, with progress spread over the full 0 to
		// 100 range.
		if(sendOriginal) {
			DownloadInfo downloadInfo = new DownloadInfo(myUin, sizeInfo, uploadMode,
					true, originalPath, uploadDir);
			this.uploadResult =  uploadWithRetry(downloadInfo, 0, 100);
		}

		else {
			int max = 100;
			// max is the share of the bar given to the first upload, taken from the ratio of the
			// two file sizes. For example, 200 KB against 1000 KB gives 20: the first upload shows
			// 0 to 20% and the original 20 to 100%. An empty original gives 50.
			if(compress) {
				int uploadSize = (int) (new File(uploadPath).length());
				int originalSize = (int) (new File(originalPath).length());
				if (originalSize != 0) {
					max = (int)((uploadSize / (float)originalSize) * 100.0f);
				} else {
					max = 50;
				}

				Logger2.info("debugTest", "CCMuiltUploadPhotoTask," + "size percent: " + uploadSize + " , "
						+ originalSize + " , " + max);
			}

			DownloadInfo info = new DownloadInfo(myUin, sizeInfo, uploadMode,
					true, uploadPath, uploadDir);
			// Without compress, max stays 100, so this single upload fills the whole bar.
			String result = uploadWithRetry(info, 0, max);		//先上传缩略图

			// Clears the byte total after the first upload, so only the original's upload, when
			// there is one, sets the value onFinish uses.
			uploadProgress = 0;

			String imageUrl = null;
			String[] url = null;
			boolean success = false;
			// The result is read as "state,url"; the upload counts as a success only when state is
			// "0" and the url is non-empty.
			if(result != null && (url = result.split(",")).length > 1){
			    String state = url[0];
			    imageUrl = url[1];
			    success = ("0".equals(state) && !TextUtils.isEmpty(imageUrl));
			}
			Logger2.info("debugTest","CCMuiltUploadPhotoTask,onHandle result, " + success + " , " + compress);
			if(success){
				String hashKey = DownloadThumImageTask.getImageFileNameFromUrl(imageUrl);
				hashKey = DownloadThumImageTask.stripExtension(hashKey);
				if(compress) {
					//再上传原图
					DownloadInfo originalInfo = new DownloadInfo(myUin, sizeInfo, uploadMode,
							true, originalPath, uploadDir);
					// The original's request carries the first upload's file name without
					// extension as medium_name.
					originalInfo.setExtra("&medium_name=" + hashKey);
					uploadResult = uploadWithRetry(originalInfo, max, 100);
				} else {
					// Without compress, the first upload's result is final. If it failed,
					// uploadResult stays null.
					uploadResult = result;
				}
			}
		}
	}

	/**
	 * Makes up to three attempts per URL in the service list, stopping early on cancel or on a
	 * result whose first comma field is "0". It moves to the next URL after each failure and
	 * returns the last result, which may be a failure string. It returns null if the list is
	 * empty.
	 */
	private String uploadWithRetry(DownloadInfo info, final int start, final int end) {
		String uploadResult = null;

		UrlList list = coService.getUrlList();
		if (list.size() != 0) {
			String url = list.current();

			for (int i = 0; !isCancelled() && i < list.size() * 3; i++) {

				// Maps bytes sent to the start..end range. For example, start 20, end 100 and half
				// sent gives 20 + 0.5 * 80 = 60, shown as "60%".
				DownloadCallback callback = new DownloadCallback() {
					@Override
					public boolean shouldContinue(long current, long budgetTotal) {
						Logger2.info("file size :" + current + "/" + budgetTotal);
						uploadProgress = (int) budgetTotal;
						float percent  = current / (float)budgetTotal;
						// Ratios above 1, including the infinity from a zero total, are capped. A
						// 0/0 NaN casts to 0, so progress stays at start.
						percent = percent > 1.0f ? 1.0f : percent;
						int progress = start + (int)(percent * (end - start));
						progress = Math.max(0, Math.min(progress, 100));
						chatMessage.setSendPercent("" + progress + "%");
						coService.getChatMsgManager().updateMsgLocal(sessionId, chatMessage);
						return true;
					}
				};
				uploadResult = CcHttp.uploadFile(url, true, info,
						NetConfig.Builder.create().setBufferSize(4).setCallback(callback).setTaskController(cancelFlag).build());

				Logger2.info("CCMuiltUploadPhotoTask, upload image ret :" + uploadResult);

				if (uploadResult != null && "0".equals(uploadResult.split(",")[0])) {
					break;
				}

				// Every failure advances the shared list, so the next attempt uses another server.
				list.advance();
				url = list.current();
			}
		}
		return uploadResult;
	}

	@Override
	public void onFinish(Context ctx){
		ChatObject targetChat = coService.getObjectManager().getChatByKey(sessionId);

		String imageUrl = null;
		String[] url = null;
		boolean success = false;
		// A result counts only while the holder's userId is not -1, as well as having status "0"
		// and a non-empty url.
		if (uploadResult != null && coService.getMsgKeyHolder().userId != -1 && (url = uploadResult.split(",")).length > 1) {
			String status = url[0];
			imageUrl = url[1];
			success = ("0".equals(status) && !TextUtils.isEmpty(imageUrl));
		}

		if (success) {
			// The file name comes from the returned URL; its stem without extension is the hash
			// key that names the thumbnail and the URL table rows.
			String imageFileName = DownloadThumImageTask.getImageFileNameFromUrl(imageUrl);
			String fileHashKey = DownloadThumImageTask.stripExtension(imageFileName);
			String thumbFileName = DownloadThumImageTask.getThumbFileName(fileHashKey);

			// 缓存缩略图
			if (TextUtils.isEmpty(thumbPath) || !FileUtil3.fileExists(thumbPath)) {
				try {
					FileUtil3.compressImageToFile(coService.getContentResolver(), originalPath, uploadDir + thumbFileName);
				} catch(RuntimeException e) {

				}
			} else {
				FileUtil3.renameFile(thumbPath, uploadDir + thumbFileName);
			}

			coService.getDatabaseManager().getRecentChatTable().deleteByFingerprint(chatMessage.getFingerprint());

			coService.getDatabaseManager().getUrlTable(sessionId).insert(fileHashKey, sessionId, imageUrl, originalPath);
			String origin = DownloadThumImageTask.stripExtension(thumbKey);
			// A second row maps the stem of the original name to the same URL, so lookups by
			// either name find it.
			coService.getDatabaseManager().getUrlTable(sessionId).insert(origin, sessionId, imageUrl, originalPath);


			// Renames the compressed copy kept under the original's stem to the server's hash key
			// name.
			FileUtil3.renameFile(uploadDir + DownloadThumImageTask.getCompressFileName(origin),
					uploadDir + DownloadThumImageTask.getCompressFileName(fileHashKey));


			ChatMsg msg = new ChatMsg(coService);
			msg.setSendID(coService.getMsgKeyHolder().userId);
			msg.setRecType(msgType);
			msg.setRecID(sizeInfo);

			// One generated time fills both client and server time until the server replies.
			int currentTime = ChatMsgManagerBg.generateMsgTime();
			msg.setClientTime(currentTime);
			msg.setServerTime(currentTime);

			String imageStr = imageFileName;
			try {
				// If the JSON fails, imageStr stays the bare file name.
				imageStr = ExImageSegPacker.toJsonString(imageFileName, (compress ? uploadProgress : 0));
			} catch (JSONException e) {
				Logger2.error("debugTest","CCMuiltUploadPhotoTask,onTaskFinishNotify, json error");
			}

			msg.computeDataFromOriginalString(BasePacker.buildTaggedMsg(2, imageStr));
			msg.setSent(false);
			msg.setIsRead(false);
			msg.setDeleted(false);
			msg.setOldMsg(chatMessage);
			msg.setSendState(ChatMsg.MSG_SEND_STATE_SENDING);
			msg.setUploaded(chatMessage.isUploaded());
			msg.setStoreFlag(chatMessage.getStoreFlag());
			msg.parseData();
			// 构造 imageUrls
			String imageUrls = new StringBuilder().append(imageFileName).append(",").append(imageUrl).toString();
			msg.setImageUrl(imageUrls);
			
			// 该目标需改为发送转发消息
			if(msg.getRecID() == 694038984) {
				ChatMsg forwardMsg = coService.getChatMsgManager().createForwardMsg(msg, BasePacker.buildTaggedMsg(2, imageStr), imageUrls);
				SendChatProtocol.sendChat(coService, sessionId, forwardMsg);			
			}else {
				SendChatProtocol.sendChat(coService, sessionId, msg);		
			}
			coService.getSendingMsgManager().addSendMsg(sessionId, msg);
			targetChat.updateLastMsg(msg, true);
			Logger2.info("上传图片成功，发送图片消息" + ", oldFp=" + chatMessage.getFingerprint() + " newFp=" + msg.getFingerprint() + " url=" + imageUrl);
		}
		// Runs on failure too, then with success false and imageUrl null, so the pending entry is
		// always settled.
		coService.getFakeSendingMsgManager().confirmImageUploading(success, chatMessage.getFingerprint(), imageUrl);

		// The finish signal is posted with true whatever the outcome; the outcome itself goes
		// through confirmImageUploading above.
		notifyResult(chatMessage, true);
	}

	/**
	 * Does nothing for a null message; otherwise it posts a type 4 chat signal carrying the
	 * image's fingerprint and finish flag.
	 */
	private void notifyResult(ChatMsg pendingSend, boolean success){
	    if(pendingSend != null) {
            ProcessMsgPacket packet = ProcessMsgPacket.ofChatSignal(4);
            packet.setUploadingImageFp(pendingSend.getFingerprint());
            packet.setUploadingImageFinish(success);
            coService.postProcessMessage(packet);
        }
	}
}
