/*
 * Backs a file-selection list with the current files of a FileSelectManager. The constructor
 * captures the manager's HashList of items, and init must then supply the activity and view before
 * any row is built, because the inflater and the list view come from them. getView recycles rows
 * by storing a FileSelectItemHolder as each row's tag, and bind loads the item on first use before
 * filling icons, texts and visibility. refreshItem redraws one on-screen row in place without
 * notifying the whole list. setSelectMode sets a flag that every holder reads on its next bind.
 */
package com.norraVik.adapter.webdisk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.webdisk.FileSelectActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.FileSelectManager;
import com.norraVik.view.webdisk.FileSelectView;

/**
 * 文件选择页面列表的适配器
 */
public class FileSelectAdapter extends BaseAdapter {
    // data
    private FileSelectActivity activity = null;
    private FileSelectView fileSelectView = null;
    private LayoutInflater inflater = null;
    private FileSelectManager dataSource = null;
    /**
     * Captured once in setDataSource. getCount, getItem, getView and refreshItem all read this
     * same reference, and nothing in this class reassigns it later.
     */
    private HashList<String, FileSelectManager.WebFileItem> items = null;
    /**
     * Read by FileSelectItemHolder.bind through the outer instance, so a new select mode only
     * shows on rows bound after the change.
     */
    private boolean selectable = false;

    /**
     * 构造函数
     *
     * @param dataSource     数据源
     */
    public FileSelectAdapter(FileSelectManager dataSource) {
        // A null manager throws here, because setDataSource calls getCurrentFiles on it straight
        // away.
        setDataSource(dataSource);
    }

    /**
     * 数据的初始化
     *
     * @param activity       Activity
     * @param fileSelectView FileSelectView
     */
    public void init(FileSelectActivity activity, FileSelectView fileSelectView) {
        this.activity = activity;
        this.fileSelectView = fileSelectView;
        // getView inflates through this field, so init must run before the list asks for its first
        // row.
        this.inflater = this.activity.getLayoutInflater();
    }

    /**
     * 设置数据源
     *
     * @param dataSource 数据源
     */
    private void setDataSource(FileSelectManager dataSource) {
        this.dataSource = dataSource;
        this.items = this.dataSource.getCurrentFiles();
    }

    /**
     * 设置选择模式
     *
     * @param selectMode 选择模式（0、2、3、4、5、6时可选择）
     */
    public void setSelectMode(int selectMode) {
        // Modes 0, 2, 3, 4, 5 and 6 enable the select column; any other value turns it off. For
        // example, setSelectMode(1) or setSelectMode(7) sets selectable to false.
        this.selectable = (2 == selectMode || 0 == selectMode || 3 == selectMode || 4 == selectMode || 5 == selectMode || 6 == selectMode);
    }

    /**
     * 刷新单个item
     *
     * @param item 更新item
     */
    public void refreshItem(FileSelectManager.WebFileItem item) {
        // These checks do not cover fileSelectView, which stays null until init has run.
        if (this.items == null || this.fileSelectView.getListView() == null) {
            return;
        }

        // Finds the row position from the item's position in the backing HashList; -1 means the
        // item is not listed.
        int index = this.items.indexOfValue(item);
        if (index == -1) {
            return;
        }

        int firstPosition = this.fileSelectView.getListView().getFirstVisiblePosition();
        // ListView children are numbered from the first visible row. For example, index 12 with
        // first visible position 10 gives child 2.
        int offset = index - firstPosition;
        Logger2.debug("FileSelectView页面刷新单个item" + ", index=" + index + ", firstVis=" + firstPosition + ", offset=" + offset);
        // 不在可见范围内的item没有对应的子View
        View child = this.fileSelectView.getListView().getChildAt(offset);
        if (child == null) {
            return;
        }
        // The tag is the holder that getView attached. A child without one is left unchanged.
        FileSelectItemHolder itemHolder = (FileSelectItemHolder) child.getTag();
        if (itemHolder == null) {
            return;
        }

        // Rebinding the existing holder updates only this row, without notifyDataSetChanged.
        itemHolder.bind(item);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the item if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileSelectItemHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.file_selectable_item, null);
            holder = new FileSelectItemHolder(convertView);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (FileSelectItemHolder) convertView.getTag();
        }

        FileSelectManager.WebFileItem item = this.items.getAt(position);
        holder.bind(item);
        return convertView;
    }


    /**
     * 选择文件列表项ItemHolder
     */
    class FileSelectItemHolder {
        // data
        private android.widget.ImageView selectIcon = null;
        private android.widget.ImageView typeIcon = null;
        private TextView fileNameView = null;
        private TextView fileSizeView = null;
        private TextView fileTimeView = null;
        private RelativeLayout selectLayout = null;
        private RelativeLayout contentLayout = null;
        private LinearLayout sizeTimeLayout = null;
        /**
         * The item bound most recently. It is replaced on every bind because ListView reuses rows.
         */
        private FileSelectManager.WebFileItem item = null;

        /**
         * 构造函数
         *
         * @param root 根View
         */
        FileSelectItemHolder(View root) {
            this.selectIcon = (android.widget.ImageView) root.findViewById(R.id.select);
            this.typeIcon = (android.widget.ImageView) root.findViewById(R.id.type);
            this.fileNameView = (TextView) root.findViewById(R.id.filename);
            this.fileSizeView = (TextView) root.findViewById(R.id.filesize);
            this.fileTimeView = (TextView) root.findViewById(R.id.filetime);

            this.selectLayout = (RelativeLayout) root.findViewById(R.id.relativelayout_select);
            this.contentLayout = (RelativeLayout) root.findViewById(R.id.relativelayout_content);
            this.sizeTimeLayout = (LinearLayout) root.findViewById(R.id.relativelayout_size_and_time);
        }

        /**
         * 绑定数据
         *
         * @param info 选择的文件信息
         */
        void bind(FileSelectManager.WebFileItem info) {
            this.item = info;
            // load runs only while isLoaded is false, so later binds of the same item reuse its
            // loaded data.
            if (!this.item.isLoaded()) {
                this.item.load();
            }

            this.selectIcon.setImageResource(this.item.isSelected()
                    ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

            this.typeIcon.setImageResource(this.item.getFileType());
            this.fileNameView.setText(this.item.getName());

            this.fileSizeView.setText(this.item.getSizeText());
            this.fileTimeView.setText(this.item.getTimeText());
            // Directories hide the size and time line; files show it.
            this.sizeTimeLayout.setVisibility(this.item.isDirectory() ? View.GONE : View.VISIBLE);

            // The select column shows only for a file while selectable is true. For example, a
            // directory in mode 0 gets GONE, and a file in mode 1 also gets GONE.
            this.selectLayout.setVisibility((!selectable || this.item.isDirectory()) ? View.GONE : View.VISIBLE);
        }
    }


}
