package com.norraVik.adapter.cogroup;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UnreadGroupList;

/**
 * Expandable list with exactly one group. Its children are the unread rows of UnreadGroupList, and
 * those rows may expand into further levels through GroupItem.expandChildren.
 */
public class CoGroupAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private ExpandableListView listView = null;
    private Handler handler = null;
    private UnreadGroupList data = null;

    public CoGroupAdapter(BaseActivity activity, UnreadGroupList data) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.data = data;

        // Runs on the main looper. msg.obj must be an Integer id: null is ignored, and any other
        // type fails at the cast. The row is rebound only if that id still resolves to an item.
        this.handler = new Handler(this.activity.getMainLooper()) {
            public void handleMessage(Message msg) {
                Integer tId = (Integer) msg.obj;
                if (tId != null) {
                    GroupItem tItem = CoGroupAdapter.this.data.getItem(tId);
                    if (tItem != null) {
                        CoGroupAdapter.this.refreshChild(tItem, tId);
                    }
                }
            }
        };
    }

    public void setListView(ExpandableListView lv) {
        this.listView = lv;
    }

    /**
     * getChildAt counts only the views currently attached to the list, so nothing is rebound when
     * that index has no view.
     */
    private void refreshChild(GroupItem iItem, int iPosition) {
        if (this.listView != null) {
            View tView = this.listView.getChildAt(iPosition);
            if (tView != null) {
                CoGroupChildHolder tHolder = (CoGroupChildHolder) tView.getTag();
                if (iItem != null && tHolder != null) {
                    tHolder.bind(iPosition, iItem);
                }
            }
        }
    }

    /**
     * Pending messages are removed before the fields are cleared, so a queued refresh cannot run
     * after release. After this call, any method that touches data or listView throws.
     */
    public void release() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        this.activity = null;
        this.inflater = null;
        this.listView = null;
        this.data = null;
    }

    public int getGroupCount() {
        // Always one group; notifyDataSetChanged keeps it expanded.
        return 1;
    }

    public int getChildrenCount(int groupPosition) {
        // The child count follows the unread count of the data, not its full size.
        return this.data.getUnreadCount();
    }

    public Object getGroup(int groupPosition) {
        return this.data;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return this.data.getItemAt(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when rows are added or removed.
        return false;
    }

    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder tHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sp, null);
            tHolder = new GroupViewHolder(convertView);
        } else {
            tHolder = (GroupViewHolder) convertView.getTag();
        }

        convertView.setTag(tHolder);

        // The header is bound from the expanded state and the whole list.
        tHolder.bind(isExpanded, this.data);

        return convertView;
    }

    @SuppressLint("InflateParams")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        CoGroupChildHolder tHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cogroup_item, null);
            tHolder = new CoGroupChildHolder(convertView);
            convertView.setTag(tHolder);
        } else {
            tHolder = (CoGroupChildHolder) convertView.getTag();
        }

        // Child positions are mapped with toAdapterPosition before lookup. The mapped value is the
        // one handed to bind, and later used by the expand toggle and the handler.
        int tId = this.data.toAdapterPosition(childPosition);
        GroupItem tItem = this.data.getItemAt(tId);

        // A row whose id equals DEFAULT_LEVEL is drawn compact, with only its title.
        if (tItem.getIndex() == GroupItem.DEFAULT_LEVEL) {
            tHolder.bindNoChild(tItem);
        } else {
            tHolder.bind(tId, tItem);
        }

        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stored as the tag of each child view. It keeps the item id and the mapped position, so the
     * expand click can look its item up again.
     */
    class CoGroupChildHolder {
        RelativeLayout rootLayout = null;
        ImageView underMarkView = null;
        ImageView expandIcon = null;
        RelativeLayout headLayout = null;
        RelativeLayout expandLayout = null;
        ImageView headImage = null;
        TextView nameView = null;
        ImageView selectIcon = null;

        private int level = 0;
        private int position = 0;

        CoGroupChildHolder(View iView) {
            this.rootLayout = (RelativeLayout) iView.findViewById(R.id.rl_group);

            this.expandLayout = (RelativeLayout) iView.findViewById(R.id.rl_under_mark_expand);
            this.underMarkView = (ImageView) iView.findViewById(R.id.iv_under_mark);

            this.headLayout = (RelativeLayout) iView.findViewById(R.id.rl_head);

            this.expandIcon = (ImageView) iView.findViewById(R.id.iv_expand);
            this.headImage = (ImageView) iView.findViewById(R.id.iv_head);
            this.nameView = (TextView) iView.findViewById(R.id.tv_name);
            this.selectIcon = (ImageView) iView.findViewById(R.id.iv_is_select);

            this.expandLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleExpand();
                }
            });

        }

        void toggleExpand() {
            // The item is looked up again by the stored id, so the toggle acts on what the list
            // holds now. Level-1 rows never toggle.
            GroupItem tItem = data.getItem(this.level);
            if (tItem != null && tItem.getLevel() != 1) {

                // The cache is reset before expandChildren changes which rows exist.
                data.resetCache();

                boolean tIsExpanded = tItem.isExpanded();
                tItem.expandChildren(!tIsExpanded, data, this.position);

                ItemListMessage tMessage;
                tMessage = ItemListMessage.createWithText(6, tItem.getKey());
                // The total count carries the state after the toggle: 1 if expanded, 0 if
                // collapsed.
                tMessage.setTotalCount(tItem.isExpanded() ? 1 : 0);
                activity.sendMessage(tMessage);

                // The overridden refresh also re-expands group 0.
                notifyDataSetChanged();
            }
        }

        void bind(int iPosition, GroupItem iItem) {
            // The normal layout is restored first, because a recycled view may come from a compact
            // bindNoChild row.
            this.setCompact(false);
            this.level = iItem.getIndex();
            this.position = iPosition;

            boolean tIsHeader = (iItem.getLevel() == 1);

            // 多级目录
            if (data.getIndex() == 1 && data.getUnreadCount() > 1) {

                this.expandLayout.setVisibility(View.VISIBLE);

                // 目录第一级，默认展开 本身不能展开
                if (tIsHeader && !iItem.isExpanded()) {
                    // A header is expanded the first time it is bound. The rebind that follows
                    // sees isExpanded true and does not repeat this.
                    iItem.expandChildren(true, data, iPosition);
                    data.resetCache();
                    notifyDataSetChanged();

                    ItemListMessage tMessage;
                    tMessage = ItemListMessage.createWithText(6, iItem.getKey());
                    tMessage.setTotalCount(iItem.isExpanded() ? 1 : 0);
                    activity.sendMessage(tMessage);
                }

                // ----- 根据界面来看，下划线的偏移量和右侧图标缩进的一致，於是，特意做了下处理 -----
                int tItemLevel = iItem.getLevel() - 2;
                if (tItemLevel < 0) {
                    tItemLevel = 0;
                }
                // The indent grows 28 dip per level past 2, from a base of 20. Levels 1 and 2 give
                // 20 dip, level 3 gives 48, level 4 gives 76.
                int tStart = 20 + tItemLevel * 28;
                RelativeLayout.LayoutParams tULLP;
                tULLP = (RelativeLayout.LayoutParams) this.underMarkView.getLayoutParams();
                tULLP.setMargins(ScreenInfo.dipToPx(tStart, activity), 0, 0, 0);
                this.underMarkView.setLayoutParams(tULLP);

                // 目录第一级，无展开图标，不一定
                this.expandIcon.setVisibility(tIsHeader || iItem.hasNoChildren() ? View.GONE : View.VISIBLE);

            } else {

                // 单级目录
                this.expandLayout.setVisibility(View.GONE);
            }

            // 标题行不显示展开区域
            this.expandLayout.setVisibility(tIsHeader ? View.GONE : View.VISIBLE);
            this.expandIcon.setImageResource(iItem.isExpanded() ? R.drawable.cogroup_expand_click : R.drawable.cogroup_unexpand_click);

            // 标题栏的图标
            this.headLayout.setVisibility(tIsHeader ? View.VISIBLE : View.GONE);
            activity.getMainApp().getImageEngine().showGroupHead(iItem.getType(), this.headImage);

            // 名称
            String tName = iItem.getTitle();
            if (TextUtils.isEmpty(tName)) {
                tName = activity.getStringRes(R.string.loading);
                // An empty title marks the item as not loaded, so the check below requests it
                // again.
                iItem.setPaused(false);
            }
            this.nameView.setText(tName);

            // 勾
            this.selectIcon.setVisibility(iItem.isPinned() ? View.VISIBLE : View.GONE);

            // 未加载时拉取数据
            if (!iItem.isPaused() && !iItem.isLoading()) {
                // startLoading is called before the request is queued, so binds made while it is
                // pending do not queue it again.
                iItem.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(0, iItem.getKey()));
            }
        }

        void bindNoChild(GroupItem iItem) {
            // Only the layout and title change. The other views keep what the recycled view last
            // showed.
            this.setCompact(true);

            this.nameView.setText(iItem.getTitle());

        }

        void setCompact(boolean iIsCompact) {
            this.expandLayout.setVisibility(iIsCompact ? View.GONE : View.VISIBLE);

            RelativeLayout.LayoutParams tRload = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
            // The height 50 and the margins 10 or 20 are raw pixels, not dip. setTextSize with one
            // argument uses sp.
            tRload.height = iIsCompact ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;

            RelativeLayout.LayoutParams tNP = (RelativeLayout.LayoutParams) this.nameView.getLayoutParams();
            tNP.leftMargin = iIsCompact ? 10 : 20;
            this.nameView.setTextSize(iIsCompact ? 12 : 16);
            this.nameView.setTextColor(activity.getColorRes(iIsCompact ? R.color.gray : R.color.black));
        }
    }

    /**
     * Every refresh re-expands the single group. setListView must be called before the first
     * change, or this throws.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        listView.expandGroup(0);
    }
}
