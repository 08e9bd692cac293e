/*
 * Shares files received from another app with the selected members. The constructor copies the
 * path list into an array and initDialog describes it. share then sends one offline-upload request
 * per selected member, each with the same path array.
 */
package com.norraVik.serialization.selectMember.transponder.appShare;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.HashList;
import com.norraVik.viewData.ImageViewData;

import java.util.List;

public class AppShareFileItem extends AppShareItemBase
{
    private String[] mFilePaths;

    AppShareFileItem(@NonNull List<String> filePaths)
    {
        this.mFilePaths = filePaths.toArray(new String[0]);
    }

    @Override
    void share(final HashList<String, ImageViewData> hashList)
    {
        // 单次最多分享3个文件
        if (mFilePaths.length > 3)
        {
            String[] file3 = new String[3];
            System.arraycopy(mFilePaths, 0, file3, 0, 3);
            mFilePaths = file3;
            mAct.showToast(String.format(mAct.getStringRes(R.string.max_share_files), 3));
        }
        for (int i = 0; i < hashList.size(); i++)
        {
            ImageViewData imageViewData = hashList.getAt(i);
            mAct.getMainApp().getWebFileListFG().requestOfflineUpload(mAct, mFilePaths, imageViewData.getKey());
        }
    }

    @Override
    protected void initDialog()
    {
        super.initDialog();
        // One file shows its name; two or more show the count followed by a suffix string.
        if (mFilePaths.length == 1)
        {
            mDialogStr = mAct.getStringRes(R.string.transmit_file) + FileUtils.getFileName(mFilePaths[0]);
        } else
        {
            mDialogStr = mFilePaths.length + mAct.getStringRes(R.string.multi_share_file_suffix);
        }
    }
}
