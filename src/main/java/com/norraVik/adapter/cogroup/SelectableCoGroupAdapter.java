/*
 * Shows the entries of an UnreadGroupList as a one-group expandable list whose children form a
 * tree of GroupItems. Children are picked through toAdapterPosition and then getItemAt. Each child
 * is drawn either as a full row, with indent, expand toggle and selection mark, or as a compact
 * title-only row. Expanding or collapsing calls expandChildren and data.resetCache, sends an
 * ItemListMessage with code 6 carrying the new state, and then calls notifyDataSetChanged, which
 * expands group 0 again. Row clicks go only to the selection listener; selectedIds is only read
 * here, and its contents show up on the next bind. setListView must come before
 * notifyDataSetChanged. release drops every reference and any queued handler messages.
 */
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
import com.norraVik.adapter.group.ExpandableGroupAdapter;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.GroupItem;
import com.norraVik.viewData.UnreadGroupList;

import java.util.LinkedList;

public class SelectableCoGroupAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private ExpandableListView listView = null;
    private Handler handler = null;
    private UnreadGroupList data = null;

    /**
     * Caller-owned list of item indexes; bind checks an item's getIndex() against it to draw the
     * selection mark.
     */
    private LinkedList<Integer> selectedIds = null;

    private ExpandableGroupAdapter.OnHeadClickListener selectionListener = null;

    private final boolean multiSelect; // 是否多选

    public SelectableCoGroupAdapter(BaseActivity iActivity, UnreadGroupList iData, LinkedList<Integer> iSelectedIds, boolean iIsMultiSelect) {
        this.activity = iActivity;
        this.inflater = this.activity.getLayoutInflater();
        this.selectedIds = iSelectedIds;
        this.data = iData;
        this.multiSelect = iIsMultiSelect;

        // Runs on the main looper. A message's obj is an Integer id, which is used both to look up
        // the item with getItem and as the row position passed to refreshChild. A null id or an
        // unknown item is ignored.
        this.handler = new Handler(activity.getMainLooper()) {
            public void handleMessage(Message msg) {
                Integer tId = (Integer) msg.obj;
                if (tId != null) {
                    GroupItem tItem = SelectableCoGroupAdapter.this.data.getItem(tId);
                    if (tItem != null) {
                        refreshChild(tItem, tId);
                    }
                }
            }
        };
    }

    public void setListView(ExpandableListView iLv) {
        this.listView = iLv;
    }

    public void setSelectionListener(ExpandableGroupAdapter.OnHeadClickListener iListener) {
        this.selectionListener = iListener;
    }

    private void refreshChild(GroupItem iItem, int iPosition) {
        if (this.listView != null) {
            // getChildAt indexes the list's currently attached child views, not adapter positions.
            // When there is no view at that index, nothing is refreshed.
            View tView = this.listView.getChildAt(iPosition);
            if (tView != null) {
                SelectableChildHolder tHolder = (SelectableChildHolder) tView.getTag();
                if (iItem != null && tHolder != null) {
                    tHolder.bind(iPosition, iItem);
                }
            }
        }
    }

    public int getGroupCount() {
        // There is always a single group, so every child belongs to group 0, and that is the group
        // notifyDataSetChanged expands.
        return 1;
    }

    public int getChildrenCount(int groupPosition) {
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
        // Ids are plain positions, and expanding or collapsing shifts rows, so the ids are not
        // stable.
        return false;
    }

    @SuppressLint("InflateParams")
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder tHolder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.sp, null);
            tHolder = new GroupViewHolder(convertView);
        } else {
            tHolder = (GroupViewHolder) convertView.getTag();
        }

        convertView.setTag(tHolder);

        tHolder.bind(isExpanded, this.data);

        return convertView;
    }

    @SuppressLint("InflateParams")
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        SelectableChildHolder tHolder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.cogroup_item, null);
            tHolder = new SelectableChildHolder(convertView);
            convertView.setTag(tHolder);
        } else {
            tHolder = (SelectableChildHolder) convertView.getTag();
        }

        // The child position is mapped through toAdapterPosition. The mapped value is what bind
        // stores and later passes to expandChildren.
        int tId = this.data.toAdapterPosition(childPosition);
        GroupItem tItem = this.data.getItemAt(tId);

        // Items whose index equals DEFAULT_LEVEL get the compact title-only row; every other item
        // gets the full bind.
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

    public void notifyDataSetChanged() {
        // 一发生变化，默认全部展开
        super.notifyDataSetChanged();
        // listView is used without a null check, so setListView must run before the first data
        // change. toggleExpand and bind both call this method.
        this.listView.expandGroup(0);
    }

    public void release() {
        this.activity = null;
        this.inflater = null;
        this.listView = null;
        if (this.handler != null) {
            // Dropping queued messages keeps handleMessage from running after data has been
            // cleared.
            this.handler.removeCallbacksAndMessages(null);
        }
        this.handler = null;
        this.data = null;
        this.selectedIds = null;
    }

    /**
     * Acts as the click listener for both the expand area and the whole row. item is set by bind
     * and bindNoChild, and is null on a holder not yet bound.
     */
    class SelectableChildHolder implements View.OnClickListener {
        RelativeLayout rootLayout = null;

        private View headLineView = null;
        ImageView underMarkView = null;
        ImageView expandIcon = null;
        RelativeLayout expandLayout = null;

        RelativeLayout headLayout = null;

        ImageView headImage = null;
        TextView nameView = null;
        ImageView selectIcon = null;

        private GroupItem item = null;
        /**
         * Set only by bind, from the mapped adapter position; bindNoChild leaves the value from
         * the holder's previous bind.
         */
        private int position = 0;

        SelectableChildHolder(View iView) {

            this.rootLayout = (RelativeLayout) iView.findViewById(R.id.rl_group);

            this.headLineView = iView.findViewById(R.id.v_head_line);

            this.underMarkView = (ImageView) iView.findViewById(R.id.iv_under_mark);

            this.expandIcon = (ImageView) iView.findViewById(R.id.iv_expand);
            this.expandLayout = (RelativeLayout) iView.findViewById(R.id.rl_under_mark_expand);

            this.headLayout = (RelativeLayout) iView.findViewById(R.id.rl_head);

            this.headImage = (ImageView) iView.findViewById(R.id.iv_head);
            this.nameView = (TextView) iView.findViewById(R.id.tv_name);
            this.selectIcon = (ImageView) iView.findViewById(R.id.iv_is_select);

            // This holder handles both clicks, and onClick tells them apart by comparing the view
            // references.
            this.expandLayout.setOnClickListener(this);
            this.rootLayout.setOnClickListener(this);
        }

        /**
         * 视图的点击
         */
        public void onClick(View iV) {
            if (iV == expandLayout) {
                this.toggleExpand();
            } else if (iV == this.rootLayout) {

                if (selectionListener != null) {
                    // The current item is passed as is, and it is null on a holder that has never
                    // been bound; any change to selectedIds is up to the listener.
                    selectionListener.onHeadClick(this.item);
                }
            }
        }

        void toggleExpand() {

            // Level 1 items are headers and cannot be toggled; an unbound holder has no item to
            // toggle.
            if (this.item == null || this.item.getLevel() == 1) {
                return;
            }

            // resetCache goes together with each expandChildren call: here it runs before the
            // call, and in bind it runs after.
            data.resetCache();

            boolean tIsExpanded = this.item.isExpanded();
            this.item.expandChildren(!tIsExpanded, data, this.position);

            ItemListMessage tMessage;
            tMessage = ItemListMessage.createWithText(6, this.item.getKey());
            // isExpanded is read after expandChildren, so the count sent is 1 when the item is now
            // expanded and 0 when it is now collapsed.
            tMessage.setTotalCount(this.item.isExpanded() ? 1 : 0);
            activity.sendMessage(tMessage);

            notifyDataSetChanged();
        }

        void bind(int iPosition, GroupItem iItem) {
            // Restores the full layout, because a recycled view may still be in the compact state
            // left by bindNoChild.
            this.setCompact(false);

            this.item = iItem;
            this.position = iPosition;

            boolean tIsHeader = (iItem.getLevel() == 1);

            // 多级目录
            if (SelectableCoGroupAdapter.this.data.getIndex() == 1 && SelectableCoGroupAdapter.this.data.getUnreadCount() > 1) {

                this.expandLayout.setVisibility(View.VISIBLE);

                // 目录第一级，默认展开 本身不能展开
                if (tIsHeader && !iItem.isExpanded()) {
                    // A header found collapsed is expanded during its own bind. The
                    // notifyDataSetChanged call that follows rebinds the rows, and the header then
                    // reads as expanded and skips this block.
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
                int tStart = (20 + tItemLevel * 28);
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

            if (tIsHeader) {
                this.headLayout.setVisibility(View.VISIBLE);
                // On a header, the top line shows only when its group id is positive.
                this.headLineView.setVisibility(this.item.getGroupId() > 0 ? View.VISIBLE : View.GONE);
                activity.getMainApp().getImageEngine().showGroupHead(this.item.getType(), this.headImage);
            } else {
                this.headLayout.setVisibility(View.GONE);
                this.headLineView.setVisibility(View.GONE);

            }

            // 标题行不显示展开区域
            if (tIsHeader) {
                // Overrides the VISIBLE set in the tree branch above, so headers never show the
                // expand area.
                this.expandLayout.setVisibility(View.GONE);
            }
            // The icon image is set even when the icon is hidden, so it is already right whenever
            // it becomes visible.
            this.expandIcon.setImageResource(iItem.isExpanded() ? R.drawable.cogroup_expand_click : R.drawable.cogroup_unexpand_click);

            // 名称
            String tName = iItem.getTitle();
            // An empty title shows the loading text and clears the paused flag, which lets the
            // load check at the end of bind send a request.
            if (TextUtils.isEmpty(tName)) {
                tName = activity.getStringRes(R.string.loading);
                iItem.setPaused(false);
            }
            this.nameView.setText(tName);

            // 勾
            if (multiSelect) {
                // In multi-select mode only selected rows show the mark; INVISIBLE keeps the space
                // so names stay aligned.
                if (selectedIds.contains(iItem.getIndex())) {
                    this.selectIcon.setVisibility(View.VISIBLE);
                    this.selectIcon.setImageResource(R.drawable.selected);
                } else {
                    this.selectIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                // In single-select mode the mark is always shown and switches between the selected
                // and unselected drawables.
                this.selectIcon.setVisibility(View.VISIBLE);
                this.selectIcon.setImageResource(selectedIds.contains(iItem.getIndex()) ? R.drawable.bg_selected :
                        R.drawable.bg_unselect);
            }

            // 未加载时拉取数据
            if (!iItem.isPaused() && !iItem.isLoading()) {
                iItem.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(0, iItem.getKey()));
            }
        }

        void bindNoChild(GroupItem iItem) {
            this.setCompact(true);

            this.item = iItem;

            // Only the name is set here; the select icon and head views keep whatever the previous
            // bind on this view left in them.
            this.nameView.setText(iItem.getTitle());

        }

        void setCompact(boolean iIsCompact) {
            this.expandLayout.setVisibility(iIsCompact ? View.GONE : View.VISIBLE);

            RelativeLayout.LayoutParams tRload = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
            // The height and left margin are raw pixel values, while setTextSize(float) is in
            // scaled sp.
            tRload.height = iIsCompact ? 50 : RelativeLayout.LayoutParams.WRAP_CONTENT;

            RelativeLayout.LayoutParams tNP = (RelativeLayout.LayoutParams) this.nameView.getLayoutParams();
            tNP.leftMargin = iIsCompact ? 10 : 20;
            this.nameView.setTextSize(iIsCompact ? 12 : 16);
            this.nameView.setTextColor(activity.getColorRes(iIsCompact ? R.color.gray : R.color.black));
        }
    }
}
