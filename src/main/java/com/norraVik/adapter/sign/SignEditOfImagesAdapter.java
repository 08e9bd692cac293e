/*
 * Drives a nine-cell grid for choosing and uploading photos, taking its image list,
 * finished-upload map and failed-upload list from the app's ImageSelectManager. The grid reports
 * one cell more than the base count, capped at maxCount, and the cell right after the last image
 * shows a camera icon for adding. Each image cell shows a thumbnail, or the original file when no
 * thumbnail exists, a delete button, and an upload state read from the two upload collections:
 * hidden when finished, a retry prompt when failed, otherwise a percentage. updateProgress pushes
 * a new percentage straight into a visible cell, and release drops references and empties both
 * upload collections.
 */
package com.norraVik.adapter.sign;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.nineGrid.NineGridAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class SignEditOfImagesAdapter extends NineGridAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;

    private static DisplayImageOptions displayOptions = null; // 显示图片的设置
    private static ImageLoaderConfiguration imageLoaderConfig = null;
    private ImageLoader imageLoader = null;

    private final int maxCount; // 用于返回 getCount时, 按照最大的个数能现实其中一个空的.这样可以代表空的照片加号
    /**
     * Paths found here count as uploaded; bind gives them 100, which hides the progress overlay.
     */
    private HashList<String, String> uploadStatusMap = null;
    /**
     * Paths whose upload failed; bind gives them -1 to show the retry prompt, and a retry removes
     * the path before resending.
     */
    private ConcurrentObjectList<String> pendingUploads = null;

    public SignEditOfImagesAdapter(BaseActivity activity, int maxCount) {
        super();
        this.maxCount = maxCount; // 用于返回 getCount时, 按照最大的个数能现实其中一个空的.这样可以代表空的照片加号
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();

        ImageSelectManager selectManager = this.activity.getMainApp().getImageSelectManager();
        // images is inherited from NineGridAdapter and set from the manager here; getView indexes
        // it by position and the holders remove from it by path.
        this.images = selectManager.getImages();
        this.uploadStatusMap = selectManager.getImageMap();
        this.pendingUploads = selectManager.getFailedUploads();

        // 以下为图片下载相关逻辑
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = this.activity.getMainApp().getDisplayImageOptions();

        // Built only while the static field is null, so later adapters reuse the same
        // configuration until release clears it; LIFO ordering loads the most recently requested
        // image first.
        if (this.imageLoaderConfig == null) {
            this.imageLoaderConfig = new ImageLoaderConfiguration.Builder(this.activity).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        }
        this.imageLoader.init(this.imageLoaderConfig);
    }


    @Override
    public int getCount() {
        // For example, a base count of 3 with maxCount 9 gives 4 cells, the last being the add
        // cell, while a base count of 9 stays at 9 and leaves no spare add cell.
        return Math.min(super.getCount() + 1, this.maxCount); // 多返回一个位置
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.upload_image_item, null);
            viewHolder = new ImageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder =  (ImageViewHolder) convertView.getTag();
        }

        // A recycled view may hold an old image, so the add cell goes through clear to drop the
        // image, delete button and progress left from earlier.
        if (position < this.images.size()) {
            viewHolder.bind(this.images.getAt(position), position);
        } else if (position == this.images.size()) { // 显示其中一个添加的按钮
            viewHolder.clear();
        }

        return convertView;
    }

    public void updateProgress(String imagePath, int percentage) {
        // Only paths still in the list are updated; a null view or tag is skipped, and the next
        // bind reads the state again from the upload collections.
        if (this.images.containsKey(imagePath)) {
            int position = this.images.indexOfKey(imagePath);
            View view = this.gridView.getItemView(position);
            if (view != null) {
                ImageViewHolder holder = (ImageViewHolder) view.getTag();
                if (holder != null) {
                    holder.setProgress(percentage);
                }
            }
        }
    }

    /**
     * Call this only when the grid is finished; after it, bind, clear and the constructor's loader
     * setup have no activity or loader to work with.
     */
    public void release() {
        this.activity = null;
        this.inflater = null;

        this.displayOptions = null;
        this.imageLoaderConfig = null;
        this.imageLoader = null;

        this.uploadStatusMap.clear();
        this.pendingUploads.clear();
    }

    class ImageViewHolder {

        private ImageView image = null;
        private ImageView deleteButton = null;
        private View progressView = null;
        private TextView progressText = null;

        /**
         * Path of the bound image, read by both click listeners at click time; clear sets it to
         * null on the add cell.
         */
        String imagePath = null;
        int position = 0;
        /**
         * Last value given to setProgress, capped at 100; -1 marks a failed upload and is the only
         * value that enables retry.
         */
        private int progress = 0;

        ImageViewHolder(View view) {
            this.image = (ImageView) view.findViewById(R.id.iv_image);
            this.deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
            this.progressView = view.findViewById(R.id.v_percentage);
            this.progressText = (TextView) view.findViewById(R.id.tv_percentage);

            this.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing by path and then calling the inherited refresh drops the cell from
                    // the grid; the ChatGroupCmd tagged with the same path goes to the activity.
                    images.remove(imagePath);
                    ChatGroupCmd cmd = ChatGroupCmd.createWithTag(imagePath);
                    activity.sendMessage(cmd);
                    refresh();
                }
            });

            this.progressText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progress == -1) { // 说明上传失败,就点击可以重新上传
                        // Sends command 6 with this single path, takes the path off the failed
                        // list so a rebind no longer shows the error, and shows 0% at once; while
                        // an upload is running or done, a click here does nothing.
                        ChatGroupCmd cmd = ChatGroupCmd.create(6);
                        cmd.setList(new String[] { imagePath });
                        activity.sendMessage(cmd);
                        pendingUploads.remove(imagePath);
                        setProgress(0);
                    }
                }
            });
        }

        void bind(ImageItem image, int position) {
            this.imagePath = image.getImagePath();
            this.position = position;
            // 进度条
            if (uploadStatusMap.containsKey(imagePath)) {
                setProgress(100);
            } else if (pendingUploads.contains(imagePath)) {
                setProgress(-1);
            } else {
                setProgress(0);
            }

            this.deleteButton.setVisibility(View.VISIBLE);

            // 先显示压缩过的图像, 如果有的话.
            String path = image.getThumbnailPath();
            // Falls back to the original file when the thumbnail path is empty or the file no
            // longer exists.
            if (TextUtils.isEmpty(path) || !FileUtil3.fileExists(path)) {
                path = this.imagePath;
            }

            // 路径未变时不重复加载
            Object tag = this.image.getTag();
            // The tag keeps the last displayed path, so a rebind with the same path, for example
            // after a progress refresh, does not reload the image; clear sets the tag to null so
            // the next bind always loads.
            if ((tag == null) || (!((String) tag).equals(path))) {
                this.image.setTag(path);
                // Photos use CENTER and clear switches to CENTER_CROP for the camera icon, so each
                // branch must set its own scale type on a recycled view.
                this.image.setScaleType(ImageView.ScaleType.CENTER);
                imageLoader.displayImage("file://" + path, this.image,
                        displayOptions, null); // 异步加载
                Logger2.verbose("SignEditOfImagesAdapter, path:" + path + ",position:" + this.position);
            }
        }

        void clear() {
            this.imagePath = null;
            // The add cell sits at index images.size(); the value is used only in the progress
            // log.
            this.position = images.size();
            this.deleteButton.setVisibility(View.INVISIBLE);
            this.progressView.setVisibility(View.INVISIBLE);
            this.progressText.setVisibility(View.INVISIBLE);

            this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.image.setTag(null);
            // Cancels any pending load so a late photo cannot overwrite the camera icon in this
            // recycled view.
            imageLoader.cancelDisplayTask(this.image);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.camera);
            this.image.setImageDrawable(drawable);
        }

        @SuppressLint("DefaultLocale")
        void setProgress(int per) {
            // Only the upper bound is clamped, so -1 can still mean failure; for example 130
            // becomes 100 and hides the overlay, while 45 shows "45%".
            this.progress = (per > 100) ? 100 : per; // 上传进度不能出现大于100%的情况

            Logger2.verbose("SignEditOfImagesAdapter, per:" + this.progress + ",index:" + this.position);
            if (this.progress == 100) {
                this.progressView.setVisibility(View.INVISIBLE);
                this.progressText.setVisibility(View.INVISIBLE);
            } else if (this.progress < 0) { // 说明上传失败了,任然重用这个变量
                this.progressText.setText(activity.getStringRes(
                        R.string.upload_fail_click_to_reupload));
                this.progressView.setVisibility(View.VISIBLE);
                this.progressText.setVisibility(View.VISIBLE);
            } else {
                this.progressText.setText(String.format("%d%%", this.progress));
                this.progressView.setVisibility(View.VISIBLE);
                this.progressText.setVisibility(View.VISIBLE);
            }
        }
    }
}
