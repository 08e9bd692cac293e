/*
 * Shares images received from another app. initDialog previews a single image, or describes it by
 * name and size, or gives the image count. share builds one message packet per selected member,
 * carrying every image path as an original-size upload. The path list is cut to nine the first
 * time a packet is built, so later members and later calls see the shortened list.
 */
package com.norraVik.serialization.selectMember.transponder.appShare;

import android.support.annotation.NonNull;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.HashList;
import com.norraVik.misc.TimeUtil;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.ImageViewData;

import java.util.List;

class AppShareImageItem extends AppShareItemBase
{
    private static final int MAX_SHARE_IMAGE_COUNT = 9;//单次最多分享9张图片
    private static final int DISPLAY_IMAGE_MAX_SIZE = 5;//图片大于5M，则以弹窗的形式提示，而不是显示图片小图

    /**
     * 图片地址
     */
    private List<String> mImagePaths;


    AppShareImageItem(@NonNull List<String> imagePaths)
    {
        mImagePaths = imagePaths;
    }


    @Override
    void share(final HashList<String, ImageViewData> hashList)
    {
        notifyBGTransmitImageMsg(hashList);
    }

    @Override
    protected void initDialog()
    {
        super.initDialog();
        int count = mImagePaths.size();
        if (count == 1)
        {
            String imagePath = mImagePaths.get(0);
            // The size in megabytes is truncated to an int, so a 5.9 MB file counts as 5 and still
            // gets the image preview. Only 6 MB and up switch to the name-and-size text.
            int imageSize = (int) FileUtil3.getFileSizeMb(imagePath);
            if (imageSize > DISPLAY_IMAGE_MAX_SIZE)
            {
                String name = FileUtils.getFileName(imagePath);
                mDialogStr = String.format(mAct.getStringRes(R.string.share_file_size), name, imageSize);
            } else
            {
                mDialogImagePath = imagePath;
            }
        } else
        {
            mDialogStr = String.format(mAct.getStringRes(R.string.multi_share_images), count);
        }
    }

    private void notifyBGTransmitImageMsg(HashList<String, ImageViewData> hashList)
    {
        for (int i = 0; i < hashList.size(); i++)
        {//对每一个对象，都弄
            ImageViewData imageViewData = hashList.getAt(i);
            ProcessMsgPacket packet = ProcessMsgPacket.ofHashkey10(imageViewData.getKey());
            packet.setGroupTarget(0, ChatMsgCache.parseDigits(TimeUtil.formatTime(0, "yyyy.MM.dd")));
            // This is checked inside the member loop but fires only once. After the first subList
            // the size is 9, so for example 12 paths give one toast and packets of 9.
            if (mImagePaths.size() > MAX_SHARE_IMAGE_COUNT)
            {
                mAct.showToast(String.format(mAct.getStringRes(R.string.max_share_images), MAX_SHARE_IMAGE_COUNT));
                mImagePaths = mImagePaths.subList(0, MAX_SHARE_IMAGE_COUNT);
            }
            packet.setGpMsgNum(mImagePaths.size());
            packet.setUploadOriginal(true);//原图
            // Each image gets its own seconds value, one higher than the last. With now = 1000 and
            // paths a.jpg and b.png, the tags wrap p1000==.jpg and p1001==.png.
            long now = TimeUtil.getElapsedSeconds();
            for (int k = 0; k < mImagePaths.size(); k++)
            {
                String imagePath = mImagePaths.get(k);
                packet.setImagePath(k, imagePath);
                packet.setThumbPath(k, "");

                String timeAndExt = "p" + now + "==";
                // The extension is taken from the last dot. Image items are built only after
                // checkIsImageFromFilePath found a dot in every path.
                String ext = imagePath.substring(imagePath.lastIndexOf("."));
                timeAndExt += ext;
                String tagMsg = BasePacker.buildTaggedMsg(2, timeAndExt);
                packet.setOriginal(k, tagMsg);
                now += 1;
            }
            packet.resetTargetNum();
            mAct.sendMessage(packet);
        }
    }
}
