/*
 * Forwards the images currently picked in the app-wide ImageSelectManager. initDialog reads that
 * selection to show a preview path for one image or a count for several. transmit points the
 * manager at each target in turn and sends the packet it builds. It then resets the original-photo
 * flag and clears the selection.
 */
package com.norraVik.serialization.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.ImageItem;
import com.norraVik.viewData.ImageViewData;

public class TransponderLocalImageItem extends TransponderItemBase {

    @Override
    protected boolean transmit(HashList<String, ImageViewData> members) {
        ImageSelectManager spm = this.mAct.getMainApp().getImageSelectManager();

        for (int i = 0, size = members.size(); i < size; i++) {
            ImageViewData member = members.getAt(i);
            // The target must be set before buildPacket so that each packet is addressed to this
            // member.
            spm.setTarget(member.getKey(), member.getTitle());
            ProcessMsgPacket pm = spm.buildPacket(false);
            this.mAct.sendMessage(pm);
        }
        // The flag is reset and the selection cleared only after every target has been sent to.
        spm.setOriginalPhoto(false);

        //销毁数据
        spm.clearSelection();

        return true;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        HashList<String, ImageItem> msgForward = this.mAct.getMainApp().getImageSelectManager().getSelectedImages();

        // Exactly one image gives a preview that the base class decodes from its path. Any other
        // count, including 0, gives count text such as 4 followed by the suffix.
        if (msgForward.size() == 1) {//单张图片
            ImageItem item = msgForward.getAt(0);
            this.mDialogImagePath = item.getImagePath();
        } else {
            this.mDialogStr = msgForward.size() + this.mAct.getStringRes(R.string.multi_share_image_suffix);
        }
    }
}
