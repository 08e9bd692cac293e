/*
 * Forwards an existing CCTransmit to the selected members in one packet and picks what the confirm
 * dialog shows. Static helpers build CCTransmit values of kinds 1, 3 and 4. The factory
 * getTransponderMsgItem reads the kind to choose a text, a count or an image preview, and looks up
 * the original chat message when a single one is forwarded.
 */
package com.norraVik.objects.selectMember.transponder;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatSession;
import com.norraVik.chatMsg.element.ImageElement;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.PacketBuilder;
import com.norraVik.task.MediaKeyUtils;
import com.norraVik.viewData.ChatMsgItem;
import com.norraVik.viewData.MemberItem;

import java.util.ArrayList;
import java.util.List;

public class TransponderMsgItem extends TransponderItemBase {

	private CCTransmit mMsgTransmit;
	
	public TransponderMsgItem(@NonNull CCTransmit mTransmit) {
		this.mMsgTransmit = mTransmit;
    }
	
	@Override
	protected boolean transmit(HashList<String, MemberItem> members) {
		// One packet carries the transmit and one key per member: slot i holds member i's id, and
		// the message count equals the member count.
		PacketBuilder pm = PacketBuilder.create(18);
		pm.addTransmit(mMsgTransmit);
		pm.setMsgCount(members.size());

		for(int i = 0; i < members.size(); i++) {
			MemberItem memberItem = members.getAt(i);
			String msgKey = memberItem.getMemberId();
			pm.setMsgKey(i, msgKey);
		}
		mAct.sendPacket(pm);
		return true;
	}
	
	public static CCTransmit getMsgTransmit(String sHashKey, ArrayList<String> alFingerPrint, ArrayList<String> imageUrls, int iComFrom){
		CCTransmit transmit = new CCTransmit(1);
		transmit.setHashKey(sHashKey);
		transmit.setFingerPrint(alFingerPrint);
		transmit.setImageUrls(imageUrls);
		transmit.setComFrom(iComFrom);
		return transmit;
	}
	
	public static CCTransmit getImageTransmit(String sHashKey, ArrayList<String> imageUrls){
		CCTransmit transmit = new CCTransmit(3);
		transmit.setHashKey(sHashKey);
		transmit.setImageUrls(imageUrls);
		return transmit;
	}

	public static CCTransmit getVideoTransmit(int iVideoKeyID){
		CCTransmit transmit = new CCTransmit(4);
		transmit.setVideoKeyId(iVideoKeyID);
		return transmit;
	}



	/**
	 * Kind 4 and any other kind skip the switch, so the dialog fields stay as the base class sets
	 * them.
	 */
	public static TransponderMsgItem getTransponderMsgItem(BaseActivity baseActivity, @NonNull CCTransmit ccTransmit){
		TransponderMsgItem transponderMsgItem = new TransponderMsgItem(ccTransmit);

		switch (ccTransmit.getType()){
			case 1: {
				List<String> fingerPrints = ccTransmit.getFingerPrint();
				int size = fingerPrints.size();
				// Any count but one, zero included, shows the formatted count; three fingerprints
				// format the tip with 3.
				if (size != 1){
					String tip = baseActivity.getStringRes(R.string.multi_msg_transmit);
					transponderMsgItem.setDialogStr(String.format(tip, size));
				} else {
					int comFrom = ccTransmit.getComFrom();
					// Only a comFrom of 0 resolves the message from a local chat session. Any
					// other origin, or a missing session or message, keeps the plain item without
					// preview text.
					if (comFrom == 0){
						ChatSession chatSession = baseActivity.getObjectManager().getChatManager().getChatSession(ccTransmit.getHashKey());
						if (chatSession == null) {
							break;
						}
						ChatMsgItem chatMsgItem = chatSession.getMsgItem(fingerPrints.get(0));
						if (chatMsgItem == null) {
							break;
						}

						// Replaces the item built above with one whose dialog previews that
						// message.
						transponderMsgItem = TransponderMsgItem.getTransponderMsgItem(baseActivity, ccTransmit, chatMsgItem);
					}
				}
				break;
			}

			case 3:{
				int size = ccTransmit.getImageUrls().size();
				// One URL previews the image itself; more than one shows the count before the
				// suffix.
				if (size == 1){
					transponderMsgItem.setDialogImageUrl(ccTransmit.getImageUrls().get(0));
					Logger2.debug("qlx TransponderMsgItem getTransponderMsgItem  imageUrl=" +ccTransmit.getImageUrls().get(0));
				} else {
					String tip = baseActivity.getStringRes(R.string.multi_transmit_image_suffix);
					transponderMsgItem.setDialogStr(size + tip);
				}
				break;
			}
		}
		return transponderMsgItem;
	}

	/**
	 * Builds a new item for the same transmit. For an image message the first element must be an
	 * ImageElement, whose key maps through MediaKeyUtils to a stored image path; any other message
	 * shows its display text.
	 */
	public static TransponderMsgItem getTransponderMsgItem(BaseActivity baseActivity, CCTransmit ccTransmit, @NonNull ChatMsgItem chatMsgItem){
		TransponderMsgItem transponderMsgItem = new TransponderMsgItem(ccTransmit);
		if (chatMsgItem.isImageMsg()) {
			ImageElement imageElement = (ImageElement) chatMsgItem.getElements().get(0);
			String imageKey = MediaKeyUtils.buildMediaKey(imageElement.getKey());
			String imagePath = baseActivity.getObjectManager().getImagePath(imageKey);
			transponderMsgItem.setDialogImagePath(imagePath);
		} else {
			String displayText = chatMsgItem.getDisplayText(baseActivity);
			transponderMsgItem.setDialogStr(displayText);
		}
		return transponderMsgItem;
	}
}
