/*
 * Sends images received from another app to each selected member, one batch image packet per
 * member, capped at MAX_SHARE_IMAGE_COUNT. The dialog shows a single preview, a name and size
 * line, or a count.
 */
package com.norraVik.objects.selectMember.transponder.appShare;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatTimeUtils;
import com.norraVik.chatMsg.media.MsgKeyFactory;
import com.norraVik.misc.FileNameUtils;
import com.norraVik.misc.FileSizeUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtils;
import com.norraVik.processPM.PacketBuilder;
import com.norraVik.viewData.MemberItem;

import java.util.List;

class AppShareImageItem extends AppShareItemBase {

	private List<String> mImagePaths;
	private static final int MAX_SHARE_IMAGE_COUNT = 9;
	private static final int DISPLAY_IMAGE_MAX_SIZE = 5;

	AppShareImageItem(@NonNull List<String> imagePaths) {
		this.mImagePaths = imagePaths;
	}

	@Override
	void share(HashList<String, MemberItem> members) {
		notifyBGTransmitImageMsg(members);
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		int imageCount = mImagePaths.size();
		// A single image larger than DISPLAY_IMAGE_MAX_SIZE, as FileSizeUtils measures it, is
		// shown by name and size instead of a preview.
		if(imageCount == 1) {
			String path = mImagePaths.get(0);
			int imageSize = (int) FileSizeUtils.getFileSize(path);
			if(imageSize > DISPLAY_IMAGE_MAX_SIZE){
				String fileName = FileNameUtils.getFileName(path);
				mDialogStr = String.format(mAct.getStringRes(R.string.share_file_size), fileName, imageSize);
			}else{
				mDialogImagePath = path;
			}
		}
		else {
			mDialogStr = String.format(mAct.getStringRes(R.string.multi_share_images), imageCount);
		}
	}

	private void notifyBGTransmitImageMsg(HashList<String, MemberItem> linkedItemMap) {
		for(int i = 0; i < linkedItemMap.size(); i++) {
			MemberItem member = linkedItemMap.getAt(i);

			PacketBuilder packet = PacketBuilder.createImageSend(member.getMemberId());
			packet.setTimeText(0, ChatTimeUtils.formatChatTime(TimeUtils.formatTime(0, "yyyy.MM.dd")));
			// The cap is checked inside the loop but only trims on the first member. After that
			// the list holds at most nine paths, so the toast appears once.
			if(mImagePaths.size() > MAX_SHARE_IMAGE_COUNT) {
				mAct.showToast(String.format(mAct.getStringRes(R.string.max_share_images), MAX_SHARE_IMAGE_COUNT));
				mImagePaths = mImagePaths.subList(0, MAX_SHARE_IMAGE_COUNT);
			}
			packet.setImageCount(mImagePaths.size());
			packet.setBatch(true);
			long currentTime = TimeUtils.currentMillis();
			for(int j = 0; j < mImagePaths.size(); j++) {
				String imagePath = mImagePaths.get(j);

				packet.setImagePath(j, imagePath);
				packet.setImageDesc(j, "");

				// Each key joins a timestamp and the file extension. With currentTime 1000 and
				// paths a.jpg then b.png, the keys are p1000==.jpg and p1001==.png, so keys within
				// one packet differ.
				String prefix = "p";
				int dotIndex = imagePath.lastIndexOf(".");
				String key = prefix + currentTime + "==" + (dotIndex >= 0 ? imagePath.substring(dotIndex) : "");
				packet.setImageKey(j, MsgKeyFactory.createKey(2, key));
				currentTime++;
			}

			packet.finish();
			mAct.sendPacket(packet);
		}
	}
}
