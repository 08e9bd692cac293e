/*
 * Backs an expandable friend list: the groups are sections from FriendListFG and the children are
 * friend rows. It can also refresh one row in place, without rebuilding the whole list.
 * notifyDataSetChangedForOneItem posts a hash key to a Handler on the main looper. That handler
 * finds the key's positions with indexOfKey and calls the matching updateView overload, which
 * rebinds only an on-screen row through its view holder. Rows whose data is not loaded yet ask the
 * activity for it, and finished head images trigger a full redraw.
 */
package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.CCobject;
import com.norraVik.objmgr.foreground.FriendListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCFriendSpViewData;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.FriendViewData;

public class CCFriendAdapter extends BaseExpandableListAdapter {
    private BaseActivity m_act = null;
    private LayoutInflater m_inflater = null;
    private FriendListFG m_list = null;
    private ExpandableListView m_listView = null;
    /**
     * Header rows in the list view, added to the offset when updateView locates an on-screen row.
     * Only the two-argument setListView sets it; otherwise it stays 0.
     */
    private int m_listViewHeadCount = 0;
    private Handler m_handler = null;

    public CCFriendAdapter(BaseActivity _act, FriendListFG _list) {
        this.m_act = _act;
        this.m_inflater = _act.getLayoutInflater();
        this.m_list = _list;
        // Bound to the main looper, so handleMessage touches views on the UI thread even when the
        // key was posted from another thread.
        this.m_handler = new Handler(this.m_act.getMainLooper()) {
            public void handleMessage(Message _msg) {
                String _hk = (String) _msg.obj;
                if (_hk != null) {
                    int _objType = CCobject.parseHashKeyType(_hk);
                    // As used here, index 0 is the section position, index 1 the child position
                    // within it, and index 2 the flat row index in the list.
                    int[] _data = CCFriendAdapter.this.m_list.indexOfKey(_hk);
                    if (_data != null) {
                        // Type 100 refreshes a section header. Type 0 refreshes a friend row, but
                        // only when its section is expanded, since a collapsed section has no
                        // child rows on screen.
                        if (_objType == 100) {
                            CCFriendAdapter.this.updateView(_data[0], _data[2], 0);
                        } else if (_objType == 0 && ((CCFriendSpViewData) CCFriendAdapter.this.m_list.getSpViewDataByPos(_data[0])).isExpanded()) {
                            CCFriendAdapter.this.updateView(_data[0], _data[1], _data[2], 0);
                        }
                    }
                }
            }
        };
    }

    public void setListView(ExpandableListView _listview) {
        this.m_listView = _listview;
    }

    public void setListView(ExpandableListView _listview, int _headCount) {
        this.m_listView = _listview;
        this.m_listViewHeadCount = _headCount;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return ((CCFriendSpViewData) this.m_list.getSpViewDataByPos(groupPosition)).getViewDataByPos(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FriendViewHolder _item;
        if (convertView == null) {
            convertView = this.m_inflater.inflate(R.layout.friend_item, null);
            _item = new FriendViewHolder(convertView);
            convertView.setTag(_item);
        } else {
            _item = (FriendViewHolder) convertView.getTag();
        }
        _item.setFriendViewData((FriendViewData) this.m_list.getSpViewDataByPos(groupPosition).getViewDataByPos(childPosition));
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return this.m_list.getSpViewDataByPos(groupPosition).getViewDataSize();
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
        FriendSpViewHolder _item;
        if (convertView == null) {
            convertView = this.m_inflater.inflate(R.layout.sp, null);
            _item = new FriendSpViewHolder(convertView);
        } else {
            _item = (FriendSpViewHolder) convertView.getTag();
        }
        convertView.setTag(_item);
        CCFriendSpViewData _sp = (CCFriendSpViewData) this.m_list.getSpViewDataByPos(groupPosition);
        if (_sp != null) {
            // Stores the list's current expand state on the section, which is what the handler's
            // isExpanded check reads later.
            _sp.setIsExpanded(isExpanded);
        }
        _item.setCCFriendSpViewData(isExpanded, _sp);
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void notifyDataSetChangedForOneItem(String _key) {
        // Message.obtain with a null target; sendMessage on m_handler sets the target, with what,
        // arg1 and arg2 all 0 and the key in obj.
        this.m_handler.sendMessage(Message.obtain(null, 0, 0, 0, _key));
    }

    /**
     * Finds the row by its offset from the first visible position, then skips the header count.
     * Example: _index 7, first visible 5 and one header gives getChildAt(3). A negative offset
     * means the row is scrolled above the view. An offset past the visible rows gives null from
     * getChildAt, and either case is skipped.
     */
    public void updateView(int _parentPos, int _index, int _type) {
        if (this.m_listView != null) {
            int _visiblePos = this.m_listView.getFirstVisiblePosition();
            int _offset = _index - _visiblePos;
            if (_offset >= 0) {
                View _view = this.m_listView.getChildAt(this.m_listViewHeadCount + _offset);
                if (_view != null) {
                    try {
                        // The row at that spot may hold the other holder type, and the failed cast
                        // is caught below.
                        FriendSpViewHolder _holder = (FriendSpViewHolder) _view.getTag();
                        CCFriendSpViewData _data = (CCFriendSpViewData) this.m_list.getSpViewDataByPos(_parentPos);
                        if (!(_holder == null || _data == null)) {
                            _holder.setCCFriendSpViewData(_data.isExpanded(), _data);
                        }
                    } catch (Exception e) {
                        Log.e("hmh", "刷新单个分组出错, error=" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same row lookup as the header overload, but it rebinds a friend row from the section at
     * _parentPos and the child at _childPos.
     */
    public void updateView(int _parentPos, int _childPos, int _index, int _type) {
        if (this.m_listView != null) {
            int _visiblePos = this.m_listView.getFirstVisiblePosition();
            int _offset = _index - _visiblePos;
            if (_offset >= 0) {
                View _view = this.m_listView.getChildAt(this.m_listViewHeadCount + _offset);
                if (_view != null) {
                    try {
                        FriendViewHolder _holder = (FriendViewHolder) _view.getTag();
                        FriendViewData _data = (FriendViewData) this.m_list.getSpViewDataByPos(_parentPos).getViewDataByPos(_childPos);
                        if (!(_holder == null || _data == null)) {
                            _holder.setFriendViewData(_data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class FriendSpViewHolder {
        public ImageView m_arrow = null;
        private RelativeLayout m_item_div = null;
        private RelativeLayout m_item_view = null;
        public TextView m_name = null;
        public TextView m_onlineNum = null;
        private LinearLayout m_rlRoot = null;

        public FriendSpViewHolder(View _view) {
            this.m_rlRoot = (LinearLayout) _view.findViewById(R.id.sp);
            this.m_item_view = (RelativeLayout) _view.findViewById(R.id.sp_show);
            this.m_item_div = (RelativeLayout) _view.findViewById(R.id.sp_div);
            this.m_arrow = (ImageView) _view.findViewById(R.id.arrow);
            this.m_name = (TextView) _view.findViewById(R.id.name);
            this.m_onlineNum = (TextView) _view.findViewById(R.id.online_num);
        }

        public void setCCFriendSpViewData(boolean _isExpanded, CCFriendSpViewData _data) {
            int i;
            // Sections with ID -1990 hide both the row body and its divider (GONE); every other
            // section shows them.
            if (_data.getID() == -1990) {
                this.m_item_view.setVisibility(8);
                this.m_item_div.setVisibility(8);
            } else {
                this.m_item_view.setVisibility(0);
                this.m_item_div.setVisibility(0);
            }
            ImageView imageView = this.m_arrow;
            if (_isExpanded) {
                i = R.drawable.login_input_arrow_down;
            } else {
                i = R.drawable.login_input_arrow_right;
            }
            imageView.setImageResource(i);
            String _name = _data.getName();
            if (_name.length() == 0) {
                _name = CCFriendAdapter.this.m_act.getStringRes(R.string.loading);
            }
            this.m_name.setText(_name);
            // As with friend rows, marking the request as sent before sending means SUB_GET goes
            // out at most once per section data.
            if (!_data.isInit() && !_data.isSendRequest()) {
                _data.setSendRequestTrue();
                CCFriendAdapter.this.m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _data.getHashKey()));
            }
        }
    }

    public class FriendViewHolder implements OnHeadLoadFinish {
        public ImageView m_head = null;
        public ImageView m_msgHintFlag = null;
        public TextView m_name = null;
        public TextView m_signature = null;

        public FriendViewHolder(View _view) {
            this.m_head = (ImageView) _view.findViewById(R.id.head);
            this.m_msgHintFlag = (ImageView) _view.findViewById(R.id.msg_hint_flag);
            this.m_name = (TextView) _view.findViewById(R.id.name);
            this.m_signature = (TextView) _view.findViewById(R.id.signature);
            // The signature is GONE from the start, though setFriendViewData still writes its
            // text.
            this.m_signature.setVisibility(8);
        }

        public void setFriendViewData(FriendViewData _data) {
            // Passes this holder as the OnHeadLoadFinish callback, so a head that finishes loading
            // later calls onHeadLoadFinish.
            Drawable _dr = _data.postLoadHeadDrawable(CCFriendAdapter.this.m_act, this);
            // Head type 2 is drawn unscaled and centered; every other type is scaled to fit.
            if (_data.getDisplayHeadType() != 2) {
                this.m_head.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                this.m_head.setScaleType(ImageView.ScaleType.CENTER);
            }
            this.m_head.setImageDrawable(_dr);
            // The hint flag shows only when isPush is true and the friend is not a service
            // account.
            if (!_data.isPush() || _data.isServiceAccount()) {
                this.m_msgHintFlag.setVisibility(8);
            } else {
                this.m_msgHintFlag.setVisibility(0);
            }
            String _name = _data.getName();
            if (_name.length() == 0) {
                _name = CCFriendAdapter.this.m_act.getStringRes(R.string.loading);
            }
            this.m_name.setText(_name);
            this.m_signature.setText(_data.getSignature());
            if (!_data.isInit() && !_data.isSendRequest()) {
                _data.setSendRequestTrue();
                CCFriendAdapter.this.m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _data.getHashKey()));
            }
        }

        public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
            // Rebuilds the whole list instead of just this row, so any visible row whose head has
            // loaded rebinds and shows the new drawable.
            CCFriendAdapter.this.notifyDataSetChanged();
        }
    }
}
