/*
 * Forwards up to three local files to each selected chat by sending one ChatMessageRequest per
 * target that carries all the paths. initDialog runs before transmit and so still sees the full
 * path list. It puts the over-limit warning into the success toast and titles the dialog with the
 * file name or the file count.
 */
package com.norraVik.serialization.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.processPM.ChatMessageRequest;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.HashList;
import com.norraVik.viewData.ImageViewData;

public class TransponderLocalFileItem extends TransponderItemBase {
    public static final int MAX_FILE_COUNT = 3;

    private String[] mFilePaths;

    public TransponderLocalFileItem(String[] data) {
        this.mFilePaths = data;
    }

    @Override
    protected boolean transmit(HashList<String, ImageViewData> members) {

        // Extra paths are dropped. For example, 5 paths become the first 3. mFilePaths itself is
        // replaced, so later reads see only 3.
        if (this.mFilePaths.length > MAX_FILE_COUNT) {
            String[] data = new String[MAX_FILE_COUNT];
            System.arraycopy(mFilePaths, 0, data, 0, MAX_FILE_COUNT);
            mFilePaths = data;
        }

        for (int i = 0, size = members.size(); i < size; i++) {
            ImageViewData member = members.getAt(i);
            // WebFileListBG handles ChatMessageRequest sub 4: each path becomes a file message
            // (draft + upload task) in the chat whose hash key is carried as the name.
            ChatMessageRequest request = ChatMessageRequest.fromSubCmd((byte) 4);
            request.setImages(this.mFilePaths);
            request.setName(member.getKey());
            this.mAct.sendMessage(request);
        }
        return true;
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        if (this.mFilePaths.length > MAX_FILE_COUNT) {
            // The limit warning replaces the success text and appears after sending, because
            // transmit returns true.
            this.mSuccessToastStr = String.format(this.mAct.getStringRes(R.string.max_share_files), MAX_FILE_COUNT);
        }
        if (this.mFilePaths.length == 1) {
            this.mDialogStr = this.mAct.getStringRes(R.string.transmit_file) + FileUtils.getFileName(this.mFilePaths[0]);
        } else {
            // The count is taken before truncation, so 5 chosen files show 5 here even though 3
            // are sent.
            this.mDialogStr = mFilePaths.length + this.mAct.getStringRes(R.string.multi_share_file_suffix);
        }
    }
}
