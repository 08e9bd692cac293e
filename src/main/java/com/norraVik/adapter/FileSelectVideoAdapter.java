/*
 * List adapter that shows video items as thumbnail, file name and a selection check box, and feeds
 * check changes into the app's VideoSelectManager. Thumbnails come from the manager's BitmapCache;
 * each ImageView is tagged with its video id so that a late bitmap is shown only if the view still
 * belongs to that video. The selectMode given at construction controls both whether the check box
 * is visible and which selection limits apply when the user checks an item. When a
 * FileSelectVideoSelectView has been set, notifyDataSetChanged also refreshes the hosting
 * activity's header buttons.
 */
package com.norraVik.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.webdisk.FileSelectVideoSelectActivity;
import com.norraVik.misc.BitmapCache;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.VideoSelectManager;
import com.norraVik.view.webdisk.FileSelectVideoSelectView;
import com.norraVik.viewData.VideoItem;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;
import com.norraVik.widget.checkbox.PhotoSelectImageCheckBox;

import java.io.File;
import java.util.ArrayList;

public class FileSelectVideoAdapter extends BaseAdapter
{
    private BaseActivity activity = null;
    
    private ArrayList<VideoItem> videoItems = null;
    
    private FileSelectVideoSelectView fileSelectView = null;
    
    private BitmapCache imageLoader = null;
    
    private VideoSelectManager selectManager = null;
    
    private int selectMode = 0;
    
    /**
     * Shared by every row; the loader may answer after the row has been recycled for another
     * video, which is why the id in extras[0] is compared with the tag getView set on the
     * ImageView.
     */
    private BitmapCache.LoadCallback imageLoadCallback = new BitmapCache.LoadCallback()
    {
        
        @Override
        public void onLoaded(ImageView view, Bitmap bmp, Object... extras)
        {
            if (view == null || bmp == null)
            {
                Logger2.error("callback, bmp null");
                return;
            }
            
            String id = (String) extras[0];
            if ((id == null) || (!id.equals(view.getTag())))
            {
                Logger2.error("callback, bmp not match");
                return;
            }
            
            view.setImageBitmap(bmp);
        }
    };
    
    public void setFileSelectView(FileSelectVideoSelectView view)
    {
        this.fileSelectView = view;
    }
    
    /**
     * The image loader is obtained through the select manager, so both come from the same
     * app-level VideoSelectManager.
     */
    public FileSelectVideoAdapter(BaseActivity activity, ArrayList<VideoItem> videoItems, int selectMode)
    {
        this.videoItems = videoItems;
        this.activity = activity;
        this.selectManager = this.activity.getMainApp().getVideoSelectManager();
        this.imageLoader = this.selectManager.getSelection();
        this.selectMode = selectMode;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty; getView, however, reads the list directly.
        return this.videoItems == null ? 0 : this.videoItems.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns nothing useful; rows reach their VideoItem through the holder and the check box
        // tag instead.
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        VideoItemHolder holder = null;
        if (convertView == null)
        {
            holder = new VideoItemHolder();
            convertView = View.inflate(this.activity, R.layout.video_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_video);
            holder.titleView = (TextView) convertView.findViewById(R.id.textView_video);
            holder.bindCheckBox((PhotoSelectImageCheckBox) convertView.findViewById(R.id.checkbox_select_item));
            convertView.setTag(holder);
        }
        else
        {
            holder = (VideoItemHolder) convertView.getTag();
        }
        
        // The holder keeps a reference to the item because the check listener reads its image path
        // for the size check, while the item itself is read back from the check box tag.
        VideoItem item = this.videoItems.get(position);
        holder.videoItem = item;
        
        // The checked state is rewritten on every bind because recycled rows keep the state of the
        // item they showed before.
        if (item.isSelected())
        {
            holder.checkBox.setChecked(true);
        }
        else
        {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setTag(item);
        int selectmode = this.selectMode;
        int visibility = View.VISIBLE;
        
        // 模式1下不显示选择框
        if (selectmode == 1)
        {
            visibility = View.GONE;
        }
        holder.checkBox.setVisibility(visibility);
        
        holder.titleView.setText(item.getFileName());
        
        // The tag must be set before load is called so the callback's comparison sees the current
        // video id.
        holder.imageView.setTag(item.getVideoId());
        this.imageLoader.load(holder.imageView, this.activity.getMainApp(), item.getVideoId(), this.imageLoadCallback);
        
        return convertView;
    }
    
    /**
     * The cast assumes the activity is a FileSelectVideoSelectActivity whenever a select view has
     * been attached through setFileSelectView.
     */
    @Override
    public void notifyDataSetChanged()
    {
        if (this.fileSelectView != null)
        {
            ((FileSelectVideoSelectActivity) this.activity).setupHeadMenuButtons();
        }
        super.notifyDataSetChanged();
    }
    
    /**
     * Per-row view cache stored as the convertView tag; the check listener is attached once, when
     * the row is inflated, and serves every item later bound to it.
     */
    class VideoItemHolder
    {
        private ImageView imageView = null;
        private TextView titleView = null;
        private PhotoSelectImageCheckBox checkBox = null;
        
        private VideoItem videoItem = null;
        
        // 绑定选择按钮，处理按钮事件
        void bindCheckBox(PhotoSelectImageCheckBox checkBox)
        {
            this.checkBox = checkBox;
            this.checkBox.setOnCheckChangeListener(new OnCheckChangeListener()
            {
                
                @Override
                public void onCheckChanged(BaseImageCheckBox button, boolean checked)
                {
                    VideoItem item = (VideoItem) button.getTag();
                    // A rejected check unchecks the box and returns before select, so the manager
                    // never holds more than the limit. Modes 3, 4 and 6 use the web browser
                    // manager's remaining count and maximum file size; mode 5 has no limit; any
                    // other mode allows 9, e.g. with 9 already selected a tenth check is undone
                    // and a toast names 9.
                    if (checked)
                    {
                        if (FileSelectVideoAdapter.this.selectMode != 3
                                && FileSelectVideoAdapter.this.selectMode != 4
                                && FileSelectVideoAdapter.this.selectMode != 6)
                        {
                            if (FileSelectVideoAdapter.this.selectMode != 5)
                            {
                                if (FileSelectVideoAdapter.this.selectManager.getSelectedCount() >= 9)
                                {
                                    VideoItemHolder.this.checkBox.setChecked(false);
                                    FileSelectVideoAdapter.this.activity.showToast(FileSelectVideoAdapter.this.activity.getString(R.string.one_time_max_n_video, 9));
                                    return;
                                }
                            }
                        }
                        else
                        {
                            if (FileSelectVideoAdapter.this.selectManager.getSelectedCount() >= FileSelectVideoAdapter.this.activity
                                    .getMainApp().getWebBrowserManager().getRemainingCount())
                            {
                                FileSelectVideoAdapter.this.activity.showToast(FileSelectVideoAdapter.this.activity.getStringRes(R.string.file_count_over_limit));
                                VideoItemHolder.this.checkBox.setChecked(false);
                                return;
                            }
                            // The size is that of the file at the item's image path, compared with
                            // getMaxFileSize.
                            if (new File(VideoItemHolder.this.videoItem.getImagePath())
                                    .length() > FileSelectVideoAdapter.this.activity
                                            .getMainApp().getWebBrowserManager().getMaxFileSize())
                            {
                                FileSelectVideoAdapter.this.activity.showToast(FileSelectVideoAdapter.this.activity.getStringRes(R.string.file_size_over_limit));
                                VideoItemHolder.this.checkBox.setChecked(false);
                                return;
                            }
                        }
                        FileSelectVideoAdapter.this.selectManager.select(item);
                    }
                    else
                    {
                        // Unchecking always deselects, with no limit checks.
                        FileSelectVideoAdapter.this.selectManager.deselect(item);
                    }
                }
            });
        }
    }
}
