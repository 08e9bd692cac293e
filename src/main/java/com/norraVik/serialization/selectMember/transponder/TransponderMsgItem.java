/*
 * Forwards existing chat content described by a CCTransmit. The static helpers build the
 * CCTransmit as type 1 for messages, 3 for images or 4 for a video. getTransponderMsgItem wraps it
 * in an item and fills the dialog preview. On confirm, transmit sends a single packet with
 * sub-command 18 that carries the CCTransmit and every target's hash key. The constructor is
 * private, so items are made only by the factories.
 */
package com.norraVik.serialization.selectMember.transponder;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.GroupedMsgList;
import com.norraVik.chatMsg.content.EmojiSpanData;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.ImageViewData;

import java.util.ArrayList;
import java.util.List;

public class TransponderMsgItem extends TransponderItemBase {
    private CCTransmit mMsgTransmit;


    private TransponderMsgItem(@NonNull CCTransmit transmitData) {
        this.mMsgTransmit = transmitData;
    }

    @Override
    protected boolean transmit(HashList<String, ImageViewData> members) {
        // Unlike the share items, all targets go into one packet, indexed in the selection's
        // order.
        ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(18);
        pm.setTransmit(this.mMsgTransmit);
        pm.setTransponderSize(members.size());
        for (int i = 0, size = members.size(); i < size; i++) {
            pm.setTransponderHashkey(i, members.getAt(i).getKey());
        }
        this.mAct.sendMessage(pm);
        return true;
    }

    public static CCTransmit getMsgTransmit(String hashKey, ArrayList<String> fingerPrint, ArrayList<String> imageUrls, int comFrom) {
        CCTransmit transmitData = new CCTransmit(1);
        transmitData.setHashKey(hashKey);
        transmitData.setFingerPrint(fingerPrint);
        transmitData.setImageUrls(imageUrls);
        transmitData.setComFrom(comFrom);
        return transmitData;
    }

    public static CCTransmit getImageTransmit(String hashKey, ArrayList<String> imageUrls) {
        CCTransmit transmitData = new CCTransmit(3);
        transmitData.setHashKey(hashKey);
        transmitData.setImageUrls(imageUrls);
        return transmitData;
    }

    public static CCTransmit getVideoTransmit(int videoKeyId) {
        CCTransmit transmitData = new CCTransmit(4);
        transmitData.setVideoKeyId(videoKeyId);
        return transmitData;
    }


    /**
     * Picks the preview from the type. Type 1 with other than one fingerprint gets count text, for
     * example multi_msg_transmit formatted with 3. Type 1 with one fingerprint and comFrom 0 looks
     * the message up in the cache and defers to the overload below. Type 3 gets either the one
     * image URL or count text. Other types, or a message not found, leave mDialogStr empty.
     */
    public static TransponderMsgItem getTransponderMsgItem(BaseActivity act, @NonNull CCTransmit transmitData) {
        TransponderMsgItem item = new TransponderMsgItem(transmitData);

        switch (transmitData.getType()) {
            case 1:
                List<String> fingerPrints = transmitData.getFingerPrint();
                int size = fingerPrints.size();

                // A size of 0 also takes this branch and shows 0 as the count.
                if (size != 1) {
                    item.setDialogStr(String.format(act.getStringRes(R.string.multi_msg_transmit), size));
                    break;
                } else if (transmitData.getComFrom() == 0) {

                    GroupedMsgList msgList = act.getMainApp().getChatMsgMgr().getChatDataByKey(transmitData.getHashKey());
                    //显示单条内容
                    if (msgList != null) {
                        ChatMsgViewData msgForward = msgList.findMsgAcrossGroups(fingerPrints.get(0));
                        if (msgForward != null) {
                            // The item built here is replaced by one from the overload, which
                            // wraps the same transmitData.
                            item = getTransponderMsgItem(act, transmitData, msgForward);
                        }
                    }
                }
                break;

            case 3:
                // size is the local declared in case 1, reused for the image count.
                size = transmitData.getImageUrls().size();
                if (size == 1) {
                    item.setDialogImageUrl(transmitData.getImageUrls().get(0));
                    Logger2.verbose("dev TransponderMsgItem getTransponderMsgItem  imageUrl=" +transmitData.getImageUrls().get(0));
                } else {        //多张
                    item.setDialogStr(size + act.getStringRes(R.string.multi_transmit_image_suffix));
                }
                break;
        }
        return item;
    }

    /**
     * A single-emoji message previews its downloaded thumbnail, taken from the U_IMG path plus the
     * thumbnail file name for the emoji URL. Any other message previews the text from
     * buildForwardText.
     */
    public static TransponderMsgItem getTransponderMsgItem(BaseActivity act, CCTransmit transmitData, @NonNull ChatMsgViewData msg) {
        TransponderMsgItem item = new TransponderMsgItem(transmitData);
        if (msg.isSingleEmoji()) { // 表情消息
            // The cast relies on isSingleEmoji meaning the first element is an EmojiSpanData.
            EmojiSpanData emojiSpan = (EmojiSpanData) msg.getElements().get(0);
            String imagePath = act.getMainApp().getPathManager().getPath("U_IMG") + DownloadThumImageTask.getThumbFileName(emojiSpan.getUrl());
            item.setDialogImagePath(imagePath);
        } else {

            item.setDialogStr(msg.buildForwardText(act));
        }
        return item;
    }


}
