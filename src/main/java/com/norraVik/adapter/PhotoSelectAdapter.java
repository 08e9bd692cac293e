/*
 * Backs a photo picker grid in which each cell shows a square image, a GIF badge when needed and,
 * in most modes, a checkbox. Checkbox changes go to the app's shared image selection manager. Its
 * selection mode decides which limits apply: a count and file size from the web browser manager,
 * the static maxSelectCount, a memo cap of 50, a GIF check, or single selection. Images load
 * through the Universal Image Loader singleton. When a thumbnail fails to load, the full image is
 * loaded instead.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.FileUtils;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objmgr.list.ImageSelectManager;
import com.norraVik.view.PhotoSelectView;
import com.norraVik.viewData.ImageItem;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.checkbox.PhotoSelectImageCheckBox;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;

public class PhotoSelectAdapter extends BaseAdapter {

    /**
     * Target cell edge in dp; getView derives the column count from it.
     */
    private static final float LENGTH_PIC = 150.0F;
    /**
     * Static, so the loader configuration is built on the first construction and reused by later
     * adapters.
     */
    private static ImageLoaderConfiguration imageLoaderConfig = null;
    /**
     * Static but reassigned by every constructor, so all instances share the options of the one
     * built last.
     */
    private static DisplayImageOptions displayOptions = null;
    private LinkedList<ImageItem> imageItems = null;
    private BaseActivity activity = null;
    private ConcurrentObjectList<View> viewRecycler = null;

    /**
     * Maps a full image path to its thumbnail path; the failure listener uses it to check that a
     * failed load belongs to the image a view currently shows.
     */
    private Hashtable<String, String> thumbnailPathMap = null;
    private ImageLoader imageLoader = null;
    private ImageSelectManager photoSelectManager = null;
    private PhotoSelectView photoSelectView = null;
    private OnPhotoClickListener previewListener = null;

    public PhotoSelectAdapter(BaseActivity baseActivity, LinkedList<ImageItem> itemList) {
        imageItems = itemList;
        viewRecycler = new ConcurrentObjectList<View>();
        thumbnailPathMap = new Hashtable<String, String>();
        activity = baseActivity;
        photoSelectManager = activity.getMainApp().getImageSelectManager();

        imageLoader = ImageLoader.getInstance();
        displayOptions = baseActivity.getMainApp().getDisplayImageOptions();
        if (imageLoaderConfig == null) {
            imageLoaderConfig = new ImageLoaderConfiguration.Builder(baseActivity).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                    .build();
        }

        imageLoader.init(imageLoaderConfig);
    }

    public void setPhotoSelectView(PhotoSelectView selectView) {
        photoSelectView = selectView;
    }

    public void setPreviewListener(OnPhotoClickListener listener) {
        previewListener = listener;
    }

    @Override
    public int getCount() {
        return (imageItems == null) ? 0 : imageItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data; callers work from the item list or the tags set in
        // bind.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        PhotoViewHolder holder = null;

        if (convertView == null) {
            view = View.inflate(activity, R.layout.photo_item, null);
            holder = new PhotoViewHolder(view);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (PhotoViewHolder) view.getTag();
        }

        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        final ViewGroup.LayoutParams layoutParams = holder.photoView.getLayoutParams();
        GridView gridView = (GridView) parent;
        // The +1 keeps each cell narrower than LENGTH_PIC. For example, a 1080 px screen with 150
        // dp equal to 450 px gives 1080/450 = 2, plus 1 is 3 columns of 360 px.
        int numColumns = (screenWidth / ScreenInfo.dipToPx(LENGTH_PIC, activity)) + 1;
        int width = screenWidth / numColumns;

        // The column count is set again on each getView, so it follows the current screen width.
        gridView.setNumColumns(numColumns);
        // Width and height are both the column width, so photo and cover are square and cover each
        // other exactly.
        layoutParams.height = width;
        layoutParams.width = width;
        holder.photoView.setLayoutParams(layoutParams);
        holder.coverView.setLayoutParams(layoutParams);

        // 每次绑定数据的时候都重新加载像素
        ImageItem imageItem = imageItems.get(position);
        // Binding runs for recycled views too, so the check state and image always match this
        // position.
        holder.bind(imageItem);

        viewRecycler.add(view);

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        if (photoSelectView != null) {
            // The footer is refreshed before the grid redraws.
            photoSelectView.refreshFootbar();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Refreshes only the footer; cells keep their current check state until they are bound again.
     */
    public void refreshSelection() {
        if (photoSelectView != null) {
            photoSelectView.refreshFootbar();
        }
    }

    /**
     * The index passed on is the item's index in the selection manager, not its grid position.
     */
    public interface OnPhotoClickListener {
        void onPhotoClick(ImageItem imageItem, int pos);
    }

    private class PhotoViewHolder {
        private ImageView photoView = null;
        private ImageView coverView = null;
        private PhotoSelectImageCheckBox checkBox = null;
        private RelativeLayout checkBoxLayout = null;
        private ImageView gifMarkView;
        private ImageItem item = null;

        PhotoViewHolder(View view) {
            photoView = (ImageView) view.findViewById(R.id.imageView_photo);
            coverView = (ImageView) view.findViewById(R.id.cover);
            checkBox = (PhotoSelectImageCheckBox) view.findViewById(R.id.checkbox_select_item);
            checkBoxLayout = (RelativeLayout) view.findViewById(R.id.check_box_rl);
            gifMarkView = (ImageView) view.findViewById(R.id.gifMarkIv);
            // In modes 2 and 1 the checkbox is hidden. This is decided once when the holder is
            // created, so a later mode change does not reach holders that already exist.
            if (ValueUtil.contains(photoSelectManager.getMode(), new int[] {2, 1})) {
                // 这些模式下不显示勾选框
                checkBox.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBoxLayout.setVisibility(View.VISIBLE);
            }

            checkBox.setOnCheckChangeListener(new OnCheckChangeListener() {

                @Override
                public void onCheckChanged(BaseImageCheckBox box, boolean isChecked) {
                    // The item comes from the box tag set in bind, so the change is applied to the
                    // image the cell currently shows.
                    ImageItem item = (ImageItem) box.getTag();
                    int mode = photoSelectManager.getMode();

                    // Every mode in this list deselects freely; the branches below only limit
                    // checking.
                    if (mode == 0 || mode == 3 || mode == 4 || mode == 5 || mode == 15 || mode == 12
                            || mode == 11 || mode == 10 || mode == 7 || mode == 14 || mode == 8) {

                        if (isChecked) {
                            // For modes 7, 8 and 14 the limits come from the web browser manager.
                            // Because the test is >=, with a remaining count of 3 and 3 selected,
                            // the fourth image is refused.
                            if ((mode == 7) || (mode == 8) || (mode == 14)) {
                                if (photoSelectManager.getSelectedCount() >= activity.getMainApp().getWebBrowserManager().getRemainingCount()) {
                                    activity.showToast(activity.getStringRes(R.string.file_count_over_limit));
                                    checkBox.setChecked(false);
                                    return;
                                }
                                File file = new File(PhotoViewHolder.this.item.getImagePath());
                                // The file length is read from disk at check time and compared
                                // with the maximum size in bytes.
                                if (file.length() > activity.getMainApp().getWebBrowserManager().getMaxFileSize()) {
                                    activity.showToast(activity.getStringRes(R.string.file_size_over_limit));
                                    checkBox.setChecked(false);
                                    return;
                                }
                            } else if (mode != 10) {
                                if (photoSelectManager.getSelectedCount() >= ImageSelectManager.maxSelectCount) {
                                    checkBox.setChecked(false);
                                    activity.showFormattedToast(R.string.max_upload_n_pic, new Object[] {ImageSelectManager.maxSelectCount});
                                    return;
                                }
                            }
                            photoSelectManager.select(item);
                        } else {
                            photoSelectManager.deselect(item);
                        }
                    } else if (mode == 13) {
                        // 不支持上传gif
                            if (isChecked) {
                                // Passing false to isImageFile rejects the file here, and the
                                // toast reports this as an unsupported GIF.
                                if (!FileUtils.isImageFile(PhotoViewHolder.this.item.getImagePath(), false)) {
                                    activity.showToastRes(R.string.can_not_upload_gif);
                                    checkBox.setChecked(false);
                                } else {
                                    if (photoSelectManager.getSelectedCount() >= ImageSelectManager.maxSelectCount) {
                                        checkBox.setChecked(false);
                                        activity.showFormattedToast(R.string.max_upload_n_pic, new Object[] {ImageSelectManager.maxSelectCount});
                                        return;
                                    } else {
                                        photoSelectManager.select(item);
                                    }
                                }
                            } else {
                                photoSelectManager.deselect(item);
                            }
                    } else if (mode == 6) {
                        // 指定备忘已经添加的图片和这次选中的,最多可以选50张

                        // 添加到备忘录已经添加的图片
                        int canSize = 50 - photoSelectManager.getMemoAddedCount();

                        if (isChecked) {
                            if (photoSelectManager.getSelectedCount() >= canSize) {
                                checkBox.setChecked(false);
                                activity.showToast(String.format(activity.getStringRes(R.string.metion_memo_max_add_pic_size), 50));
                                return;
                            } else {
                                photoSelectManager.select(item);
                            }
                        } else {
                            photoSelectManager.deselect(item);
                        }
                        // Only this mode informs the manager of each check change and refreshes
                        // the footer directly.
                        photoSelectManager.onItemChecked(item, isChecked);
                        photoSelectView.refreshFootbar();
                    } else {
                        // Any mode not listed above allows one selection at a time through
                        // selectExclusive.
                        if (isChecked) {
                            photoSelectManager.selectExclusive(item);
                        } else {
                            photoSelectManager.deselect(item);
                        }
                    }
                }
            });

            checkBoxLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // callOnClick exists only from API 15, so on older devices a tap on the
                    // surrounding layout does nothing.
                    if (Build.VERSION.SDK_INT >= 15) {
                        checkBox.callOnClick();
                    }
                }
            });

            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageItem imageItem = (ImageItem) coverView.getTag();
                    // An index of -1 means the manager does not know the item, and no preview is
                    // opened.
                    int imageIndex = photoSelectManager.indexOf(imageItem);
                    if ((imageIndex != -1) && (previewListener != null)) {
                        previewListener.onPhotoClick(imageItem, imageIndex);
                    }
                }
            });
        }

        void bind(ImageItem imageItem) {
            item = imageItem;
            checkBox.setTag(imageItem);
            coverView.setTag(imageItem);
            // The photo view's tag holds the full image path, which the thumbnail failure listener
            // reads to learn what the view now shows.
            photoView.setTag(imageItem.getImagePath());

            if (imageItem.isSelected()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            loadImage(imageItem);
        }

        /**
         * 加载图片，缩略图加载失败时改为加载原图
         */
        void loadImage(ImageItem imageItem) {
            String imagePath = imageItem.getImagePath();
            String thumbnailPath = imageItem.getThumbnailPath();
            boolean isGifFile = false;
            // GIF detection uses only the file extension, checking the image path first and the
            // thumbnail path only when the image path is null.
            if (imagePath != null) {
                isGifFile = imagePath.toLowerCase().endsWith(".gif");
            } else if (thumbnailPath != null) {
                isGifFile = thumbnailPath.toLowerCase().endsWith(".gif");
            }
            gifMarkView.setVisibility(isGifFile ? View.VISIBLE : View.GONE);
            // With no thumbnail, the full image is loaded directly, and a failure is left as it
            // is.
            if ((thumbnailPath == null) || (thumbnailPath.length() == 0)) {
                imageLoader.displayImage("file://" + imagePath, photoView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // do nothing
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }
                });
            } else {
                // The mapping is recorded before loading so that the failure callback can find the
                // thumbnail for this image.
                thumbnailPathMap.put(imagePath, thumbnailPath);
                imageLoader.displayImage("file://" + thumbnailPath, photoView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // do nothing

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        String tag = (String) view.getTag();

                        if ((tag != null) && (tag.length() != 0)) {
                            String path = "file://" + thumbnailPathMap.get(tag);

                            if (path.equals(s)) {
                                // The fallback has no listener, so a failure of the full image is
                                // not retried.
                                imageLoader.displayImage("file://" + tag, photoView, displayOptions);
                            }
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // do nothing
                    }
                });
            }
        }
    }
}
