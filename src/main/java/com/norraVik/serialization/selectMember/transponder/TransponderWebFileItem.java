/*
 * Forwards an existing web file, identified by an integer key, to the members picked in a
 * selection list. initDialog builds the confirmation text from that file's directory path.
 * transmit hands the picked members' keys to the web file list component.
 */
package com.norraVik.serialization.selectMember.transponder;

import com.zallarix.iminc.R;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.viewData.ImageViewData;

import java.util.LinkedList;

/**
 * 转发web文件
 */

public class TransponderWebFileItem extends TransponderItemBase
{
    private int mKeyId;

    public TransponderWebFileItem(int keyId)
    {
        mKeyId = keyId;
    }


    @Override
    protected boolean transmit(HashList<String, ImageViewData> viewDataHashList)
    {
        // Keys are copied in list order, and an empty list still makes the request, with no ids.
        LinkedList<String> jIds = new LinkedList<>();
        for (int i = 0; i < viewDataHashList.size(); i++)
        {
            jIds.add(viewDataHashList.keyAt(i));
        }
        mAct.getMainApp().getWebFileListFG().requestAddFiles(mAct, mKeyId, jIds);
        return true;
    }

    @Override
    protected void initDialog()
    {
        super.initDialog();
        WebFileListFG.WebFileItem item = mAct.getMainApp().getWebFileListFG().findFileItem(mKeyId);
        if (item != null)
        {
            String shortPath = item.getDirPath();
            mDialogStr = mAct.getStringRes(R.string.transmit_file) + shortPath;
        }
    }
}
