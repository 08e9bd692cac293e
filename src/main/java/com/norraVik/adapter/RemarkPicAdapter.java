/*
 * Grid adapter for the picture slots of a friend's remark. Local images come first, then the
 * upload manager's images, then one add cell, and the count is capped at maxCount. Each cell is
 * bound through a PicViewHolder kept in the view's tag. The holder loads the picture with
 * Universal Image Loader and shows a retry prompt when the file path is in the upload manager's
 * failed list. Deleting a cell removes its key from localPaths or images, depending on a local/
 * prefix, and refreshes the grid; tapping the retry prompt can send the file for upload again.
 * release drops the activity and loader.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.FileManager;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.nineGrid.NineGridAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 编辑好友资料备注图片适配器
 */
public class RemarkPicAdapter extends NineGridAdapter {
    private int maxCount = 0; // 能显示的和可以添加的最大图片数
    private BaseActivity activity; // 需要用此activity bindview
    private ImageSelectManager uploadManager; // 没有上传到服务器图片管理
    private ImageLoader imageLoader;
    private DisplayImageOptions imageCache;
    private HashList<String, String> localPaths; // key:key,value:原路径

    public RemarkPicAdapter(BaseActivity activity, HashList<String, String> localPaths, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
        this.localPaths = localPaths;
        uploadManager = activity.getMainApp().getImageSelectManager();
        // images is taken from the upload manager and supplies every cell after the local ones.
        images = uploadManager.getImages();

        imageLoader = ImageLoader.getInstance();
        imageCache = activity.getMainApp().getDisplayImageOptions();
        // Configures the ImageLoader singleton with thread priority 3, one cached size per image
        // in memory, MD5-named disc cache files, and LIFO order so the most recently requested
        // cells load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        imageLoader.init(config);
    }

    @Override
    public int getCount() {
        // The extra 1 is the add cell. For example, a super.getCount() of 3 and 2 local paths give
        // 6, which a maxCount of 5 caps to 5.
        int count = super.getCount() + 1 + localPaths.size(); // 第一个图片需要定制为+号,已经存在的图片也要显示
        Logger2.wtf("realTimeVoice ", "测试 ModifyRemarkNamePicAdapter(getCount) :count= " + count);
        return count >= maxCount ? maxCount : count;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        PicViewHolder holder = null;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.layout_friend_remark_info_item, null);
            holder = new PicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PicViewHolder) convertView.getTag();
        }

        Logger2.wtf("realTimeVoice ", "测试 ModifyRemarkNamePicAdapter(createView) : post=" + position
                + ",size=" + images);
        // Positions 0 to localPaths.size()-1 are local images, the next images.size() positions
        // are uploaded images, and position totalSize is the add cell. For example, 2 local and 3
        // uploaded images put the add cell at 5.
        int totalSize = localPaths.size() + images.size();
        if (position < totalSize) { // 加载图片
            if (position < localPaths.size()) {
                holder.bind(localPaths.keyAt(position), localPaths.getAt(position));
            } else { // 本地上传到服务器的图片
                int index = position - localPaths.size();
                holder.bind(images.keyAt(index), images.keyAt(index));
            }
        } else if (position == totalSize) { // 加载+号
            holder.showAddPlaceholder();
        }

        return convertView;
    }

    /**
     * 更新正在上传的那个图片的状态
     */
    public void updateUploadingImage(String key, String filePath) {
        if (images.containsKey(key)) {
            // Follows the same order as getView: the key's index in images is offset by the local
            // count. For example, 2 local paths and images index 1 give cell 3.
            int position = localPaths.size() + images.indexOfKey(key);
            Logger2.wtf("realTimeVoice ", "测试 ModifyRemarkNamePicAdapter(updateUploadingImageView) :position= " + position);
            // When no view comes back for that position, nothing is rebound.
            View view = gridView.getItemView(position);
            if (view != null) {
                PicViewHolder holder = (PicViewHolder) view.getTag();
                if (holder != null) {
                    holder.bind(key, filePath);
                }
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    public void release() {
        // After this, getView and the holders would dereference these null fields, so the grid
        // must not bind again.
        activity = null;
        imageLoader = null;
        imageCache = null;
    }


    /**
     * 提升ViewHolder的效率
     */
    private class PicViewHolder {
        // 查看的view
        private ImageView detailView = null; // 显示的图片
        private ImageView deleteView = null; // 图片删除按钮
        private View resultLayout = null;
        private TextView resultText = null; // 图片上传成功或失败提示
        /**
         * Key of the bound cell, set in bind; the delete and retry listeners read it to know which
         * entry they act on.
         */
        private String path = null;

        private PicViewHolder(View convertView) {
            deleteView = (ImageView) convertView.findViewById(R.id.deleteIv);
            detailView = (ImageView) convertView.findViewById(R.id.detailIv);
            resultText = (TextView) convertView.findViewById(R.id.resultTv);
            resultLayout = convertView.findViewById(R.id.resultView);

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //图片本地图片删除
                    if (path.startsWith("local/")) {
                        // Keys that start with local/ belong to localPaths and all other keys to
                        // images; refresh then redraws the grid without that entry.
                        localPaths.remove(path);
                    } else {//本地图片上传到服务器图片删除
                        images.remove(path);
                    }
                    refresh();
                }
            });

            resultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageItem imageItem = images.get(path);
                    String imagePath = imageItem.getImagePath();
                    File file = new File(imagePath);
                    // The upload is refused with a toast when the file is missing or is a GIF,
                    // before any command is sent.
                    if (!file.isFile() || !file.exists()) {
                        activity.showToastRes(R.string.file_is_inexist);
                        return;
                    }

                    if (FileUtil3.isGif(file)) {
                        activity.showToastRes(R.string.not_support_gif_upload_remark);
                        return;
                    }

                    // The command, the uploading mark and the waiting text are applied only while
                    // isBackSettingEnabled is true; otherwise the tap does nothing.
                    if (activity.isBackSettingEnabled()) {
                        ChatGroupCmd pm = ChatGroupCmd.create(6);
                        pm.setList(new String[]{imagePath});
                        activity.sendMessage(pm);
                        uploadManager.markUploading(imagePath);
                        resultText.setText(R.string.image_is_uploading_please_wait);
                    }
                }
            });

        }

        void bind(String key, String filePath) {
            this.path = key;
            String loadPath = filePath;
            if (FileManager.isFileNonEmpty(filePath)) {
                loadPath = "file://" + filePath;
            }

            // The failed-upload check uses the file path, not the key. When the path is not
            // listed, the prompt is hidden so a recycled cell does not keep it.
            if (uploadManager.getFailedUploads().contains(filePath)) {
                resultLayout.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(R.string.upload_fail_click_to_reupload);// 上传失败，点击重上传
            } else {
                resultLayout.setVisibility(View.INVISIBLE);
                resultText.setVisibility(View.INVISIBLE);
            }

            imageLoader.displayImage(loadPath, detailView, imageCache);
            deleteView.setVisibility(View.VISIBLE);
        }

        void showAddPlaceholder() {
            // 显示+加号
            detailView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.friend_remark_pic_add));
            // The add cell hides the delete and retry views so a recycled picture cell does not
            // carry them over.
            deleteView.setVisibility(View.INVISIBLE);
            resultLayout.setVisibility(View.INVISIBLE);
            resultText.setVisibility(View.INVISIBLE);
        }
    }
}
