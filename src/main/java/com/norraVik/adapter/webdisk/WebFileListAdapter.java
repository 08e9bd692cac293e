/*
 * Lists web-disk files for one tab. The tab index type is mapped through WebFileListView.tabTypes
 * to a list type, and getCount, getItem and getView pass that list type to WebFileListFG on every
 * call. Rows are recycled through a WebFileItemHolder stored as each row's tag. bind reads edit
 * mode and selection from the data source and sizes the icon by screen density. It also starts two
 * lazy fetches: file info, requested once per item through its checked flag, and sender view data,
 * whose load is announced to the activity by a message.
 */
package com.norraVik.adapter.webdisk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.parser.WebFileParser;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.WebFileListFG;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.view.webdisk.WebFileListView;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UserViewData;

/**
 * 网盘文件列表的适配器
 */
public class WebFileListAdapter extends BaseAdapter {
    // data
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private WebFileListFG dataSource = null;
    /**
     * Index into WebFileListView.tabTypes, not a list type itself.
     */
    private int type = 0;

    public WebFileListAdapter(BaseActivity activity, int type, WebFileListFG dataSource) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.type = type;
        this.dataSource = dataSource;
    }

    /**
     * 获取当前根据分类显示的文件列表类型
     */
    private int getCurrentListType() {
        // An out-of-range index maps to -1. For example, type 4 with four tab types gives -1,
        // which is passed on to the data source as the list type.
        return (this.type < 0 || this.type >= WebFileListView.tabTypes.length) ? -1 : WebFileListView.tabTypes[this.type];
    }

    @Override
    public int getCount() {
        // Asks the data source on every call, so the count follows its current contents.
        return this.dataSource.getCountByNsId(getCurrentListType());
    }

    @Override
    public Object getItem(int position) {
        return this.dataSource.getFileItem(getCurrentListType(), position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WebFileItemHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.webfile_list_item, null);
            holder = new WebFileItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WebFileItemHolder) convertView.getTag();
        }

        // getFileItem may return null, and bind then returns at once, leaving the row's views as
        // they were last bound.
        holder.bind(this.dataSource.getFileItem(getCurrentListType(), position));
        return convertView;
    }

    /**
     * 网盘文件列表项Holder
     */
    class WebFileItemHolder {
        // data
        private ImageView selectIcon = null;
        private ImageView logoIcon = null;
        private TextView nameView = null;
        private TextView sizeView = null;
        private TextView senderView = null;
        private TextView timeView = null;

        /**
         * 构造函数
         *
         * @param root 容器View
         */
        WebFileItemHolder(View root) {
            this.selectIcon = (ImageView) root.findViewById(R.id.iv_select);
            this.logoIcon = (ImageView) root.findViewById(R.id.iv_logo);
            this.nameView = (TextView) root.findViewById(R.id.tv_name);
            this.sizeView = (TextView) root.findViewById(R.id.tv_file_size);
            this.senderView = (TextView) root.findViewById(R.id.tv_sender);
            this.timeView = (TextView) root.findViewById(R.id.tv_file_time);
        }

        /**
         * 绑定ListView的数据源(item)
         *
         * @param item 数据源
         */
        void bind(WebFileListFG.WebFileItem item) {
            if (item == null) {
                return;
            }

            // In edit mode the select icon is shown and reflects whether the data source has this
            // item's nsId selected.
            if (dataSource.isEditMode()) {
                this.selectIcon.setVisibility(View.VISIBLE);
                this.selectIcon.setImageResource(dataSource.isSelected(item.getNsId()) ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            } else {
                this.selectIcon.setVisibility(View.GONE);
            }

            this.logoIcon.setImageResource(WebFileParser.getFileIcon(item.getDirPath()));

            // 自适应缩放
            ViewGroup.LayoutParams params = this.logoIcon.getLayoutParams();
            // Converts 35 density-independent units to pixels. For example, density 2.0 gives 70
            // px, and density 1.5 gives 52.5, which the int cast truncates to 52.
            float density = activity.getResources().getDisplayMetrics().density;
            params.width = (int) (35 * density);
            params.height = (int) (35 * density);
            this.logoIcon.setLayoutParams(params);

            this.nameView.setText(item.getDirPath());
            String fileName = item.getFileName();
            // A null file name counts as empty. Its text is still set just below, but the view is
            // hidden.
            boolean isFileNameEmpty = (fileName == null ? "" : fileName).length() == 0;
            this.sizeView.setVisibility(isFileNameEmpty ? View.GONE : View.VISIBLE);
            this.sizeView.setText(item.getFileName());

            UserViewData user = activity.getMainApp().getEnterpriseData();
            // sender becomes 99 when the enterprise user's index equals the item's status,
            // otherwise 0. It is used below as the hash type passed to makeHashKey.
            int sender = (user != null) && (user.getIndex() == item.getStatus()) ? 99 : 0;
            // A negative getFileType value shows no time. Otherwise it is formatted as "yyyy-MM-dd
            // HH:mm".
            String time = item.getFileType() < 0 ? "" : TimeUtil.formatTime(item.getFileType(), "yyyy-MM-dd HH:mm");
            this.timeView.setText(time);

            // The checked flag is set before the request, so later binds of the same item do not
            // request its file info again.
            if (!item.isChecked()) {
                item.setChecked(true);
                dataSource.requestFileInfo(activity, item.getNsId(), false);
            }

            // Clears the sender text first, so a recycled row does not keep the previous item's
            // sender when no lookup follows.
            this.senderView.setText("");
            // A sender is looked up only when status is not -1. The lookup is also skipped when
            // the share key parses as hash type 3 with an id equal to the status.
            if (item.getStatus() != -1 && (BaseChatObject.parseHashType(item.getShareKey()) != 3 || BaseChatObject.parseHashId(item.getShareKey()) != item.getStatus())) {
                ImageViewData viewData = dataSource.getViewData(BaseChatObject.makeHashKey(sender, item.getStatus()));
                this.senderView.setText(viewData.getTitle());
                // Loading starts only when the view data is neither paused nor already loading.
                // The activity is then sent a message carrying its key.
                if (!viewData.isPaused() && !viewData.isLoading()) {
                    viewData.startLoading();
                    activity.sendMessage(ItemListMessage.createWithText(0, viewData.getKey()));
                }
            }
        }
    }


}
