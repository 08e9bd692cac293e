/*
 * Supplies rows for a list of image folders, each showing a cover image, the folder path as its
 * name and an image count. The constructor sorts the caller's folder list in place, then sets up
 * the shared image loader with options from the app and a loader configuration built once per
 * process. At each bind, getView sorts the folder's images newest first and loads the first one's
 * thumbnail. If the thumbnail fails it falls back to the original file, using the view tag and
 * thumbnailMap to check that the result still belongs to that row. Taps on a cover are passed to a
 * FolderClickListener with the row's position.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.BitmapCache;
import com.norraVik.misc.Logger2;
import com.norraVik.viewData.ImageFolder;
import com.norraVik.viewData.ImageItem;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class PhotoFolderAdapter2 extends BaseAdapter
{
    private List<ImageFolder> folders;
    private BaseActivity activity;
    private BitmapCache imageLoaderHelper;
    /**
     * Maps an original image path to the thumbnail path tried for it, so the failure handler can
     * tell whether a failed URI is the thumbnail of the image the view is now meant to show.
     */
    private Hashtable<String, String> thumbnailMap;

    /**
     * Static, so every instance shares the options taken by the most recently constructed adapter.
     */
    private static DisplayImageOptions thumbOptions = null;
    /**
     * Built at most once per process; later adapters reuse the same configuration.
     */
    private static ImageLoaderConfiguration loaderConfig = null;
    private ImageLoader imageLoader = null;

    public PhotoFolderAdapter2(BaseActivity baseActivity, List<ImageFolder> inFolders)
    {
        this.activity = baseActivity;
        this.folders = inFolders;
        this.thumbnailMap = new Hashtable<String, String>();
        // Sorts the caller's list itself, not a copy, so the list passed in is reordered too.
        // Example: a folder named "-1" weighs 0, one whose path is "Camera" weighs 1 and the rest
        // weigh 1000, giving the order "-1", then "Camera", then all others by path.
        Collections.sort(inFolders, new Comparator(){
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFolders((ImageFolder)lhs, (ImageFolder)rhs);
            }

            private int weight(String folderName, String folderPath)
            {
                // 1000 is the default weight, and a null name or path keeps it.
                int ret = 1000;
                if(folderPath == null || folderName == null) {
                }else if(folderName.equals("-1")){
                    ret = 0;
                }else if(folderPath.equals("Camera")){
                    ret = 1;
                }
                return ret;
            }

            public int compareFolders(ImageFolder folderLhs, ImageFolder folderRhs)
            {
                int weightLhs=weight(folderLhs.getFolderName(), folderLhs.getFolderPath());
                int weightRhs=weight(folderRhs.getFolderName(), folderRhs.getFolderPath());
                // Only when both folders are ordinary are they ordered by path, alphabetically.
                // A null path sorts after every non-null path.
                if(weightLhs==1000 && weightRhs==1000) {
                    String pathLhs = folderLhs.getFolderPath();
                    String pathRhs = folderRhs.getFolderPath();
                    if(pathLhs == null || pathRhs == null) return pathLhs == pathRhs ? 0 : (pathLhs == null ? 1 : -1);
                    return pathLhs.compareTo(pathRhs);
                }
                // A lower weight sorts first; two folders with the same special weight, such as
                // two "Camera" paths, compare as 0.
                return weightLhs-weightRhs;
            }
        });
        this.imageLoaderHelper = new BitmapCache();
        this.imageLoaderHelper.clear();
        this.imageLoader = ImageLoader.getInstance();
        // Reassigned on every construction, overwriting what earlier adapters set.
        PhotoFolderAdapter2.thumbOptions = this.activity.getMainApp().getDisplayImageOptions();

        if(PhotoFolderAdapter2.loaderConfig == null){
            PhotoFolderAdapter2.loaderConfig = new ImageLoaderConfiguration.Builder(baseActivity).threadPriority(3).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        }
        // Called on every construction with the shared configuration.
        imageLoader.init(loaderConfig);
    }

    /**
     * Drops a loaded bitmap when the view or bitmap is null, or when the path passed as the first
     * extra argument no longer equals the view's tag, so a recycled view does not show another
     * row's image.
     */
    BitmapCache.LoadCallback imageCallback = new BitmapCache.LoadCallback() {
        @Override
        public void onLoaded(ImageView arg0, Bitmap bmp, Object... arg2) {
            if (arg0 == null || bmp == null) {
                Logger2.error("callback, bmp null");
                return;
            }

            String path = (String) arg2[0];
            if(path == null || (!path.equals(arg0.getTag()))){
                    Logger2.error("callback, bmp not match");
                return;
            }

            arg0.setImageBitmap(bmp);
        }
    };

    private FolderClickListener folderClickListener = null;

    public void setFolderClickListener(FolderClickListener folderClickListener)
    {
        this.folderClickListener = folderClickListener;
    }

    public interface FolderClickListener
    {
        void onFolderClick(int position);
    }

    @Override
    public int getCount()
    {
        // A null folder list counts as empty.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Always null; getFolder returns the folder for a position instead.
        return null;
    }

    /**
     * No range check, so position must be below getCount.
     */
    public ImageFolder getFolder(int position)
    {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FolderHolder folderHolder;
        if (convertView == null) {
            folderHolder = new FolderHolder();
            // The click listener is attached only once, when a row is first inflated. It reads the
            // position from the cover's tag instead of capturing it, because the same view is
            // reused for other positions.
            convertView = View.inflate(activity, R.layout.photo_folder_item, null);
            folderHolder.coverImage = (ImageView) convertView.findViewById(R.id.imageView_folder);
            folderHolder.nameView = (TextView) convertView.findViewById(R.id.textView_folder_name);
            folderHolder.countView = (TextView) convertView.findViewById(R.id.textView_folder_count);
            folderHolder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.cover);
            folderHolder.coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0)
                {
                    Object object = arg0.getTag();
                    // Ignores taps that arrive before a position tag has been set.
                    if(object == null || !(object instanceof Integer)) return;
                    int position = (int) object;

                    if(null != folderClickListener) folderClickListener.onFolderClick(position);
                }
            });
            convertView.setTag(folderHolder);
        }else{
            folderHolder = (FolderHolder) convertView.getTag();
        }

        // Refreshed on every bind so a recycled row reports its current position when tapped.
        folderHolder.coverLayout.setTag(position);

        ImageFolder imageFolder = folders.get(position);
        // The count is followed directly by a string resource, with no space in between.
        folderHolder.countView.setText(imageFolder.getImageCount() + this.activity.getStringRes(R.string.zhang));
        folderHolder.nameView.setText(imageFolder.getFolderPath());

        // Folders with a null or empty image list clear the cover and log an error.
        if(imageFolder.getImages() == null || imageFolder.getImages().size() <= 0){
            folderHolder.coverImage.setImageBitmap(null);
            Logger2.error("no images in bucket " + imageFolder.getFolderPath());
        }else{
            List<ImageItem> images = imageFolder.getImages();
            // Sorts the folder's own image list in place on every bind, newest dateAdded first,
            // and equal dates compare as 0. Example: dates 5, 9, 7 become 9, 7, 5, so the cover is
            // the image with date 9.
            Collections.sort(images,new Comparator(){
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByDate((ImageItem)lhs, (ImageItem)rhs);
                }

                public int compareByDate(ImageItem lhs, ImageItem rhs)
                {
                    if(lhs.getDateAdded()==rhs.getDateAdded()){
                        return 0;
                    }else if(lhs.getDateAdded()>rhs.getDateAdded()){
                        return -1;
                    }else{
                        return 1;
                    }
                }
            });
            String path = images.get(0).getThumbnailPath();
            String orig = images.get(0).getImagePath();

            // The tag holds the original path, and the fallback handler reads it to learn which
            // image the view is meant to show.
            folderHolder.coverImage.setTag(orig);
            // With no thumbnail path the original file is loaded directly, and a failure does
            // nothing more.
            if(path == null || path.length() == 0){
                imageLoader.displayImage("file://" + orig, folderHolder.coverImage, thumbOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                    }
                });
            }else{
                // Recorded before loading so onLoadingFailed can look up the thumbnail for the
                // view's tag.
                this.thumbnailMap.put(orig, path);
                final FolderHolder holderRef = folderHolder;
                imageLoader.displayImage("file://" + path, folderHolder.coverImage, thumbOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason inFailReason) {
                        // on any failure of the thumbnail, fall back to the original image
                        switch(inFailReason.getType()){
                        default:
                            // arg1 is the cover view; its tag may have changed if the row was
                            // rebound while this load ran.
                            String origImagePath = (String) arg1.getTag();
                            if(origImagePath == null || origImagePath.length() == 0) return;
                            String thumbImagePath = "file://" + PhotoFolderAdapter2.this.thumbnailMap.get(origImagePath);
                            // Retries only when the failed URI is the thumbnail recorded for the
                            // view's current original path; otherwise the view now belongs to
                            // another folder and is left alone.
                            if(thumbImagePath == null || (!thumbImagePath.equals(arg0))) return;
                            imageLoader.displayImage("file://" + origImagePath, holderRef.coverImage, thumbOptions);
                            return;
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    class FolderHolder
    {
        private ImageView coverImage;
        private TextView nameView;
        private TextView countView;

        private RelativeLayout coverLayout = null;
    }
}
