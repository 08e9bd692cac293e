/*
 * Lists media folders (VideoGroup) sorted by name, with each row showing the folder name, its item
 * count and a cover thumbnail loaded asynchronously through a BitmapCache. The cover is the
 * earliest-modified item in the folder, found by sorting the folder's item list by modify date
 * each time the row binds. Taps on a row's cover layout report the row position to the listener
 * set with setFolderListener. Rows are read through getFolder, because getItem returns null.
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
import com.norraVik.viewData.VideoGroup;
import com.norraVik.viewData.VideoItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoFolderAdapter extends BaseAdapter {

    private List<VideoGroup> folders;
    private BaseActivity activity;
    private BitmapCache thumbnailLoader;

    public PhotoFolderAdapter(BaseActivity activity, List<VideoGroup> folders) {
        this.activity = activity;
        this.folders = folders;
        // Sorts the caller's list in place with String.compareTo, so the order is case-sensitive
        // and uppercase names come before lowercase ones.
        Collections.sort(folders, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByName((VideoGroup)lhs, (VideoGroup)rhs);
            }

            // sort by name
            public int compareByName(VideoGroup group1, VideoGroup group2) {
                return group1.getName().compareTo(group2.getName());
            }
        });
        thumbnailLoader = new BitmapCache();
        thumbnailLoader.clear();
    }

    public void setFolderListener(PhotoAdapter.FolderClickListener listener) {
        this.folderListener = listener;
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    public VideoGroup getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder holder = null;
        if (convertView == null) {
            holder = new FolderHolder();
            convertView = View.inflate(activity, R.layout.photo_folder_item, null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView_folder);
            holder.nameView = (TextView)convertView.findViewById(R.id.textView_folder_name);
            holder.countView = (TextView)convertView.findViewById(R.id.textView_folder_count);
            holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.cover);
            // The listener is created once per inflated row and reads the position from the
            // cover's tag at click time, so a recycled row reports its current position. Clicks do
            // nothing until setFolderListener has been called.
            holder.coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof  Integer) {
                        if (folderListener != null) {
                            int position = (Integer)tag;
                            folderListener.onFolderClick(position);
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (FolderHolder)convertView.getTag();
        }

        VideoGroup group = folders.get(position);

        holder.coverLayout.setTag(position);
        holder.countView.setText(group.getCount() + activity.getStringRes(R.string.ge));
        holder.nameView.setText(group.getName());

        if (group.getVideos() != null && group.getVideos().size() > 0) {
            List<VideoItem> videos = group.getVideos();
            // Sorts the folder's own item list in place, oldest first, so index 0 becomes the
            // cover.
            Collections.sort(videos, new Comparator<Object>() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByDate((VideoItem)lhs, (VideoItem)rhs);
                }

                public int compareByDate(VideoItem item1, VideoItem item2) {
                    long diff = item1.getModifyDate() - item2.getModifyDate();
                    // Maps the long difference to -1, 0 or 1 instead of casting it to int, so a
                    // large gap cannot wrap to the wrong sign. For example, dates 1000 and 3000
                    // give a diff of -2000 and a result of -1.
                    return diff == 0 ? 0 : (diff < 0 ? -1 : 1);
                }
            });
            VideoItem item = videos.get(0);
            String videoId = item.getVideoId();

            // The tag records which video the row is waiting for, and imageCallback checks it
            // before applying a bitmap.
            holder.imageView.setTag(videoId);
            thumbnailLoader.load(holder.imageView, activity.getMainApp(), videoId, imageCallback);
        } else {
            // Clearing the bitmap stops a recycled row from showing the previous folder's cover.
            holder.imageView.setImageBitmap(null);
            Logger2.error("no images in bucket " + group.getName());
        }
        return convertView;
    }

    private BitmapCache.LoadCallback imageCallback =  new BitmapCache.LoadCallback() {
        @Override
        public void onLoaded(ImageView imageView, Bitmap bitmap, Object... tag) {
            if (imageView != null && bitmap != null) {
                String id = (String) tag[0];
                // A recycled row may have been retagged to another video before the load finished,
                // so a bitmap is applied only if its id still matches the view's tag.
                if (id != null && id.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Logger2.error("callback, bmp not match");
                }
            } else {
                Logger2.error("callback, bmp null");
            }
        }
    };

    class FolderHolder {
        private ImageView imageView;
        private TextView nameView;
        private TextView countView;
        private RelativeLayout coverLayout = null;
    }

    private PhotoAdapter.FolderClickListener folderListener = null;
}
