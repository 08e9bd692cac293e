/*
 * Backs an ExpandableListView of group sections, each with a tree of child groups. Both the
 * adapter methods and the two inner view holders read section and row data from the shared
 * CoGroupListFG by position. A child's list position is first turned into a real index with
 * getRealPosition, which lets collapsed tree nodes stay out of the visible count. Row binding asks
 * the activity to load missing rows, and expand clicks send an expand-change message.
 * refreshCoGroupSpOpenState needs setExpandableListView to have been called first, or it does
 * nothing.
 */
package com.norraVik.adapter;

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
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.misc.CCScreenInfo;
import com.norraVik.objmgr.foreground.CoGroupListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.viewData.CoGroupMsgHintFlag;
import com.norraVik.viewData.CoGroupSpViewData;
import com.norraVik.viewData.CoGroupViewData;

public class CCCoGroupAdapter extends BaseExpandableListAdapter {
    private BaseActivity m_act = null;
    private LayoutInflater m_inflater = null;
    private CoGroupListFG m_list = null;
    private ExpandableListView m_listView = null;

    public CCCoGroupAdapter(BaseActivity _act, CoGroupListFG _list) {
        this.m_act = _act;
        this.m_inflater = _act.getLayoutInflater();
        this.m_list = _list;
    }

    public void setExpandableListView(ExpandableListView _listview) {
        this.m_listView = _listview;
    }

    /**
     * Makes the list view's expanded or collapsed groups match each section's own isExpanded flag.
     * Sections that come back null are left unchanged.
     */
    public void refreshCoGroupSpOpenState() {
        if (this.m_listView != null && this.m_list != null) {
            for (int _i = 0; _i < getGroupCount(); _i++) {
                CoGroupSpViewData _sp = (CoGroupSpViewData) this.m_list.getSpViewDataByPos(_i);
                CCLog.d("CCCoGroupAdapter refreshCoGroupSpOpenState currType=" + this.m_list.getCurrentGroupType() + " num=" + getGroupCount() + " i=" + _i + " sp=" + (_sp == null ? "null" : _sp.getName()));
                if (_sp != null) {
                    if (_sp.isExpanded()) {
                        this.m_listView.expandGroup(_i);
                    } else {
                        this.m_listView.collapseGroup(_i);
                    }
                }
            }
            // Posted with a 10 ms delay, so the jump back to the first row runs after the expand
            // and collapse calls above have been handled.
            this.m_act.postDelay(new Runnable() {
                public void run() {
                    CCCoGroupAdapter.this.m_listView.setSelection(0);
                }
            }, 10);
            // Runs after the loop, so for group type 0 with the app flag set, group 1 is expanded
            // even if its section says collapsed. Group 1 must exist at that point.
            if (this.m_list.getCurrentGroupType() == 0) {
                if (this.m_act.getMainApp().isCoGroupSpOpen()) {
                    this.m_listView.expandGroup(1);
                }
            }
        }
    }

    public Object getChild(int groupPosition, int childPosition) {
        CoGroupSpViewData _sp = (CoGroupSpViewData) this.m_list.getSpViewDataByPos(groupPosition);
        // childPosition counts only visible rows; getRealPosition turns it into the index inside
        // the section's full data.
        return _sp.getViewDataByPos(_sp.getRealPosition(childPosition));
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids are not kept across data
        // changes.
        return (long) childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        CoGroupViewHolder _item;
        if (convertView == null) {
            convertView = this.m_inflater.inflate(R.layout.cogroup_item, null);
            _item = new CoGroupViewHolder(convertView);
            convertView.setTag(_item);
        } else {
            _item = (CoGroupViewHolder) convertView.getTag();
        }
        CoGroupSpViewData _sp = (CoGroupSpViewData) this.m_list.getSpViewDataByPos(groupPosition);
        int realPosition = _sp.getRealPosition(childPosition);
        CoGroupViewData _child = _sp.getViewDataByPos(realPosition);
        // The placeholder row, marked by EMPTY_COGROUP_ID, gets the compact gray layout and no
        // click state. Every other row gets the full tree binding with its real index.
        if (_child.getID() == CoGroupViewData.EMPTY_COGROUP_ID) {
            _item.setEmptyCoGroupViewHolder(_child);
        } else {
            _item.setCoGroupViewHolder(_sp, realPosition, _child);
        }
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        CoGroupSpViewData _sp = (CoGroupSpViewData) this.m_list.getSpViewDataByPos(groupPosition);
        // Uses the visible count, not the full size, so it agrees with the getRealPosition mapping
        // used in getChild and getChildView. A null section counts as empty.
        return _sp == null ? 0 : _sp.getVisibleViewCount();
    }

    public Object getGroup(int groupPosition) {
        return this.m_list.getSpViewDataByPos(groupPosition);
    }

    public int getGroupCount() {
        return this.m_list.getViewSpSize();
    }

    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupSpViewHolder _item;
        if (convertView == null) {
            convertView = this.m_inflater.inflate(R.layout.sp, null);
            _item = new GroupSpViewHolder(convertView);
        } else {
            _item = (GroupSpViewHolder) convertView.getTag();
        }
        // The tag is set on both new and reused views, so the cast above holds as long as only
        // this layout reaches this method.
        convertView.setTag(_item);
        _item.setCoGroupSpViewData(isExpanded, (CoGroupSpViewData) this.m_list.getSpViewDataByPos(groupPosition));
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        CoGroupSpViewData _spView = (CoGroupSpViewData) this.m_list.getSpViewDataByPos(groupPosition);
        CoGroupViewData _data = _spView.getViewDataByPos(_spView.getRealPosition(childPosition));
        // A missing data item is still selectable; only the placeholder row is not.
        if (_data == null || _data.getID() != CoGroupViewData.EMPTY_COGROUP_ID) {
            return true;
        }
        return false;
    }

    public class GroupSpViewHolder {
        public ImageView m_arrow = null;
        public TextView m_name = null;
        public TextView m_onlineNum = null;

        public GroupSpViewHolder(View _view) {
            this.m_arrow = (ImageView) _view.findViewById(R.id.arrow);
            this.m_name = (TextView) _view.findViewById(R.id.name);
            this.m_onlineNum = (TextView) _view.findViewById(R.id.online_num);
        }

        public void setCoGroupSpViewData(boolean _isExpanded, CoGroupSpViewData _data) {
            int i;
            ImageView imageView = this.m_arrow;
            if (_isExpanded) {
                i = R.drawable.login_input_arrow_down;
            } else {
                i = R.drawable.login_input_arrow_right;
            }
            imageView.setImageResource(i);
            this.m_name.setText(_data.getName());
            // 4 is View.INVISIBLE, so the online count never shows but still takes up its space in
            // the header.
            this.m_onlineNum.setVisibility(4);
        }
    }

    public class CoGroupViewHolder {
        /**
         * These equal the literals used for the indent in setCoGroupViewHolder, where the
         * constants are not referenced.
         */
        private static final int TREE_FIRST_MARGIN_DIP = 15;
        private static final int TREE_MARGIN_DIP_PER_LEVEL = 10;
        public RelativeLayout m_rlExpand = null;
        public RelativeLayout m_rlHeadContainer = null;
        public RelativeLayout m_rlGroupShow = null;
        public ImageView m_expand = null;
        public ImageView m_head = null;
        public TextView m_name = null;
        public ImageView m_msgHintFlag = null;
        /**
         * m_pos, m_spViewData and m_viewData record the last row bound by setCoGroupViewHolder and
         * are what onExpand acts on.
         */
        private int m_pos = 0;
        private CoGroupSpViewData m_spViewData = null;
        private CoGroupViewData m_viewData = null;

        public CoGroupViewHolder(View _view) {
            this.m_rlExpand = (RelativeLayout) _view.findViewById(R.id.relativeLayout_expand);
            this.m_rlHeadContainer = (RelativeLayout) _view.findViewById(R.id.head_container);
            this.m_rlGroupShow = (RelativeLayout) _view.findViewById(R.id.group_show);
            this.m_expand = (ImageView) _view.findViewById(R.id.expand);
            this.m_head = (ImageView) _view.findViewById(R.id.head);
            this.m_name = (TextView) _view.findViewById(R.id.name);
            this.m_msgHintFlag = (ImageView) _view.findViewById(R.id.msg_hint_flag);
            this.m_rlExpand.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CoGroupViewHolder.this.onExpand();
                }
            });
            this.m_expand.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CoGroupViewHolder.this.onExpand();
                }
            });
        }

        /**
         * m_viewData stays null until setCoGroupViewHolder first binds this holder, so clicks
         * before that do nothing. The section is fetched with getSpViewData(1), not m_spViewData,
         * and setNeedUpdateVisibleViewCount runs on it before the toggle and the redraw.
         */
        public void onExpand() {
            if (this.m_viewData != null) {
                ((CoGroupSpViewData) CCCoGroupAdapter.this.m_list.getSpViewData(1)).setNeedUpdateVisibleViewCount();
                this.m_viewData.setIsExpanded(!this.m_viewData.isExpanded(), this.m_spViewData, this.m_pos);
                ObjectDataPM _pm = ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_CHANGE_EXPAND, this.m_viewData.getHashKey());
                // Reads the state after the toggle, so the message carries the new state: 1 for
                // expanded, 0 for collapsed.
                _pm.setIsExpand(!this.m_viewData.isExpanded() ? 0 : 1);
                CCCoGroupAdapter.this.m_act.sendMessage(_pm);
                CCCoGroupAdapter.this.notifyDataSetChanged();
            }
        }

        public void setCoGroupViewHolder(CoGroupSpViewData _sp, int _childPos, CoGroupViewData _cogroupViewData) {
            // Resets the full-row layout first, because a recycled holder may last have shown the
            // placeholder row.
            setParamsToEmptyCoGroup(false);
            this.m_pos = _childPos;
            this.m_viewData = _cogroupViewData;
            this.m_spViewData = _sp;
            // The expand area shows only in the section whose ID is 1; in any other section it is
            // GONE (8).
            if (_sp.getID() != 1) {
                this.m_rlExpand.setVisibility(8);
            } else {
                this.m_rlExpand.setVisibility(0);
                // indent the expand icon according to the tree level
                int _marginDip = ((_cogroupViewData.getLevel() - 1) * 10) + 15;
                // Worked example: level 1 gives (0*10)+15 = 15 dip and level 3 gives (2*10)+15 =
                // 35 dip, then dipToPixel converts that to pixels for the left margin.
                RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams) this.m_expand.getLayoutParams();
                _lp.setMargins(CCScreenInfo.dipToPixel(_marginDip, CCCoGroupAdapter.this.m_act), 0, 0, 0);
                this.m_expand.setLayoutParams(_lp);
                // Leaf nodes get INVISIBLE (4) rather than GONE, so the icon keeps its space and
                // names stay lined up across levels.
                this.m_expand.setVisibility(_cogroupViewData.isLeafGroup() ? 4 : 0);
            }
            this.m_expand.setImageResource(_cogroupViewData.isExpanded() ? R.drawable.minus : R.drawable.add);
            this.m_head.setImageDrawable(_cogroupViewData.getHeadDrawable(CCCoGroupAdapter.this.m_act));
            String _name = _cogroupViewData.getName();
            if (_name.length() == 0) {
                _name = CCCoGroupAdapter.this.m_act.getStringRes(R.string.loading);
                // An empty name marks the data as not initialised, so the load request below can
                // fire for it.
                _cogroupViewData.setIsInit(false);
            }
            this.m_name.setText(_name);
            boolean _isFreeze = _cogroupViewData.isFreeze();
            if (_isFreeze) {
                this.m_msgHintFlag.setImageResource(R.drawable.error2);
            } else {
                this.m_msgHintFlag.setImageResource(CoGroupMsgHintFlag.getMsgHintResourceId(_cogroupViewData.isUserInMemberList(), _cogroupViewData.getMsgHintFlag()));
            }
            // setSendRequestTrue runs before the message is sent, and the check reads
            // isSendRequest, so each view data sends SUB_GET at most once, however often it is
            // rebound.
            if (!_cogroupViewData.isInit() && !_cogroupViewData.isSendRequest()) {
                _cogroupViewData.setSendRequestTrue();
                CCCoGroupAdapter.this.m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _cogroupViewData.getHashKey()));
            }
        }

        public void setEmptyCoGroupViewHolder(CoGroupViewData _coGroupViewData) {
            setParamsToEmptyCoGroup(true);
            this.m_name.setText(_coGroupViewData.getName());
        }

        /**
         * true gives the placeholder look: expand area and head GONE, a fixed height of 50 raw
         * pixels (no dip conversion), name indent 10, 12 sp gray text. false gives the normal
         * look: both visible, WRAP_CONTENT (-2) height, no indent, 16 sp black text.
         */
        public void setParamsToEmptyCoGroup(boolean _flag) {
            int i;
            int i2 = 0;
            this.m_rlExpand.setVisibility(_flag ? 8 : 0);
            RelativeLayout relativeLayout = this.m_rlHeadContainer;
            if (_flag) {
                i = 8;
            } else {
                i = 0;
            }
            relativeLayout.setVisibility(i);
            RelativeLayout.LayoutParams _lp = (RelativeLayout.LayoutParams) this.m_rlGroupShow.getLayoutParams();
            _lp.height = _flag ? 50 : -2;
            RelativeLayout.LayoutParams _lp1 = (RelativeLayout.LayoutParams) this.m_name.getLayoutParams();
            if (_flag) {
                i2 = 10;
            }
            // i2 is still 0 or 10 at this point; below it is reused for the color resource.
            _lp1.leftMargin = i2;
            this.m_name.setTextSize(_flag ? 12.0f : 16.0f);
            TextView textView = this.m_name;
            BaseActivity baseActivity = CCCoGroupAdapter.this.m_act;
            if (_flag) {
                i2 = R.color.gray;
            } else {
                i2 = R.color.black;
            }
            textView.setTextColor(baseActivity.getColorRes(i2));
        }
    }
}
