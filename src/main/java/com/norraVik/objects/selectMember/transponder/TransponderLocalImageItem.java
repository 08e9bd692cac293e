/*
 * Sends the images queued in the shared ImageTransmitManager to each selected member, building and
 * sending one packet per member. The dialog previews a single image or counts several.
 */
package com.norraVik.objects.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.manager.ImageTransmitManager;
import com.norraVik.processPM.PacketBuilder;
import com.norraVik.viewData.ImageItem;
import com.norraVik.viewData.MemberItem;

public class TransponderLocalImageItem extends TransponderItemBase{

	@Override
	protected boolean transmit(HashList<String, MemberItem> members) {
		ImageTransmitManager imgMgr = mAct.getObjectManager().getImageTransmitManager();
		for(int i = 0; i < members.size(); i++) {
			MemberItem member = members.getAt(i);
			imgMgr.addImage(member.getMemberId(), member.getMemberName());
			PacketBuilder packet = imgMgr.createPacket(false);
			mAct.sendPacket(packet);
		}

		// Runs once after the loop, so every member's packet is built before the manager is reset.
		imgMgr.setSingle(false);
		imgMgr.clear();
		return true;
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		HashList images = mAct.getObjectManager().getImageTransmitManager().getImages();
		// A single image shows its path as a preview; any other count, zero included, shows the
		// count followed by a suffix.
		if(images.size() == 1) {
			ImageItem imgItem = (ImageItem) images.get(0);
			mDialogImagePath = imgItem.getImagePath();
		}
		else {
			mDialogStr = images.size() + mAct.getStringRes(R.string.multi_share_image_suffix);
		}
	}
}
