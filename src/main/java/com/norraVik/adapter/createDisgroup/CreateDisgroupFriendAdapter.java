/*
 * Lists the candidate members of one board for building a discussion group, where m_hashKey picks
 * which member list is shown. All member data comes from the member-list object held by the
 * discussion-group manager that the app returns. getCount and getItem look that list up again on
 * every call, so the rows follow later changes to it once notifyDataSetChanged runs. Each row
 * shows an avatar, a name, a selection icon with three states and an "already in group" label. A
 * row whose data is not yet initialised sends one SUB_GET request through the activity, and a
 * finished avatar load redraws the whole list.
 */
package com.norraVik.adapter.createDisgroup;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.foreground.CoGroupMemberSpListFG;
import com.norraVik.objmgr.foreground.CreateDiscroupOrAddMemberMgrFG;
import com.norraVik.objmgr.foreground.DisGroupMemberListFG;
import com.norraVik.objmgr.foreground.FriendListFG;
import com.norraVik.objmgr.foreground.NorGroupListFG;
import com.norraVik.objmgr.foreground.RecentlyListFG;
import com.norraVik.objmgr.foreground.createDisgroup.CreateDisgroupMemberListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.DisgroupMemberViewData;

/**
 * 创建讨论组的成员看板，此看板分为讨论组，好友，普通群，扩展群四个看板
 * 加载的成员均来自于，上述四个看板中加载的的成员
 */
public class CreateDisgroupFriendAdapter extends BaseAdapter{
    private BaseActivity m_act = null;
    private LayoutInflater m_inflater = null;
    private int m_type = -1;
    private String m_hashKey = null;//当前成员索引 扩展看板key值
    private int m_index = -1;
    private CreateDisgroupMemberListFG m_memberListFG;//成员管理类
    private RecentlyListFG m_recentlyListFG;
    private FriendListFG m_friendListFG;
    private NorGroupListFG m_norGroupMemberListFG;
    private CreateDiscroupOrAddMemberMgrFG m_AddMemberMgrFG;//讨论组管理对象
    private CoGroupMemberSpListFG m_coGroupMemberSpListFG;//扩展群管理对象
    private DisGroupMemberListFG m_disGroupMemberListFG;//讨论组成员看板

    /**
     * 构造方法
     * @param _act      activity
     * @param _spHashKey 标识当前是那个扩展看板
     */
    public CreateDisgroupFriendAdapter(BaseActivity _act,String _spHashKey) {
        // m_coGroupMemberSpListFG and m_disGroupMemberListFG stay null with this constructor, so
        // their getters return null.
        conStruction(_act,_spHashKey);

    }

    /**
     * 构造方法
     * @param _act                      activity
     * @param _spHashKey                标识当前是那个扩展看板
     * @param _coGroupMemberSpListFG    扩展群看板不为空时
     */
    public CreateDisgroupFriendAdapter(BaseActivity _act, String _spHashKey, CoGroupMemberSpListFG _coGroupMemberSpListFG){
        conStruction(_act,_spHashKey);
        // Only stored here and handed back by getCoGroupMemberSpListFG; the adapter itself never
        // reads it.
        m_coGroupMemberSpListFG = _coGroupMemberSpListFG;
    }
    /**
     *
     * 构造方法
     * @param _act                      activity
     * @param _spHashKey                标识当前是那个扩展看板
     * @param _disGroupMemberListFG     讨论组成员看板不为空时
     */
    public CreateDisgroupFriendAdapter(BaseActivity _act, String _spHashKey, DisGroupMemberListFG _disGroupMemberListFG) {
        conStruction(_act,_spHashKey);
        // Only stored here and handed back by getDisGroupMemberListFG; the adapter does not use it
        // to build rows.
        m_disGroupMemberListFG = _disGroupMemberListFG;
    }

    /**
     * 构造方法 初始化成员变量
     * @param _act      activity
     * @param _spHashKey 标识当前是那个扩展看板
     */
    public void conStruction(BaseActivity _act,String _spHashKey){
        // Every constructor runs this first. m_act must be non-null, and m_memberListFG must be
        // set here before the list first calls getCount.
        m_act = _act;
        m_inflater = m_act.getLayoutInflater();
        m_hashKey = _spHashKey;
        m_recentlyListFG = m_act.getMainApp().getRecentlyListFG();
        m_friendListFG = m_act.getMainApp().getFriendListFG();
        m_norGroupMemberListFG = m_act.getMainApp().getNorGroupListFG();
        m_AddMemberMgrFG = m_act.getMainApp().getDisGroupMgrFG();
        m_memberListFG = m_AddMemberMgrFG.getMemberListFG();
    }

    @Override
    public int getCount() {
        // The list is fetched again on each call rather than cached, so the size matches the
        // current contents of the keyed list.
        HashList<String, DisgroupMemberViewData> _list = m_memberListFG.getViewDataList(m_hashKey);
        return _list.size();
    }


    @Override
    public Object getItem(int position) {
        // A position maps to a member key by the order of the keyed HashList. The key is then
        // resolved through the shared member lookup, so the row order comes from the board while
        // the data object comes from the member list.
        String _memberHashKey = (String)m_memberListFG.getViewDataList(m_hashKey).keyAt(position);
        return m_memberListFG.getMemberViewDataByHashKey(_memberHashKey);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder _item;
        if (convertView == null) {
            // Rows are inflated once and reused through the tag. Because no parent is passed, the
            // root layout params in the row XML are not applied.
            convertView = m_inflater.inflate(R.layout.disgroup_friend_in_sp_item, null);
            _item = new ViewHolder(convertView);
            convertView.setTag(_item);
        } else {
            _item = (ViewHolder) convertView.getTag();
        }
        _item.setViewData((DisgroupMemberViewData)getItem(position));
        return convertView;
    }

    public CoGroupMemberSpListFG getCoGroupMemberSpListFG() {
        return m_coGroupMemberSpListFG;
    }

    public DisGroupMemberListFG getDisGroupMemberListFG() {
        return m_disGroupMemberListFG;
    }

    class ViewHolder implements OnHeadLoadFinish {

        private  TextView m_name = null;
        private ImageView m_chooseBox = null;
        private TextView m_isIntv = null;
        private ImageView m_headiv = null;

        public ViewHolder(View _view ) {
            m_name = (TextView) _view.findViewById(R.id.name);
            m_chooseBox = (ImageView)_view.findViewById(R.id.checkbox_select_item);
            m_isIntv = (TextView)_view.findViewById(R.id.is_add);
            m_headiv = (ImageView)_view.findViewById(R.id.head);

        }
        /**
         * The online flag is read before the avatar load and put back right after it. Only
         * postLoadHeadDrawable sees the forced true value, and later readers of isOnline see the
         * member's real state. This holder is passed as the load callback.
         */
        public void setViewData(DisgroupMemberViewData _viewData){
            //此处临时解决离线头像显示
            boolean _tmpIsOnline = _viewData.isOnline();
            _viewData.setIsOnline(true);//按在线状态加载头像
            Drawable _dr = _viewData.postLoadHeadDrawable(m_act,this);
            m_headiv.setImageDrawable(_dr);
            _viewData.setIsOnline(_tmpIsOnline);//恢复原在线状态

            m_name.setText(_viewData.getName());

            //item的状态
             boolean _isInGroup = _viewData.getIsInDisgroup();
             boolean _isAddToGroup = _viewData.getIsAddToDisgroup();

            //切换图标
            if(_isInGroup){//已经存在的
                m_chooseBox.setImageResource(R.drawable.item_already_select);
            }else if(_isAddToGroup){//需要添加的
                m_chooseBox.setImageResource(R.drawable.photo_item_selected);
            }else{//不需要添加入群
                m_chooseBox.setImageResource(R.drawable.photo_item_unselected);
            }

            //未初始化时向后台请求数据
            if (!_viewData.isInit() && !_viewData.isSendRequest()) {
                // The flag is set before the message is sent. Later getView calls for the same
                // data, for example while scrolling, then skip the request until isInit becomes
                // true.
                _viewData.setSendRequestTrue();
                m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
            }

            // INVISIBLE, rather than GONE, keeps the label's space, so row layout stays the same
            // for members inside and outside the group.
            m_isIntv.setVisibility(_isInGroup ? View.VISIBLE:View.INVISIBLE);

            //未初始化时向后台请求数据
            if (!_viewData.isInit() && !_viewData.isSendRequest()) {
                _viewData.setSendRequestTrue();
                m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
            }
        }

        @Override
        public void onHeadLoadFinish(CCViewData _viewData, Drawable _drawable) {
            // Refreshes every row, not just this one. The drawable argument is ignored, so the
            // next getView pass calls postLoadHeadDrawable again to fill the image.
            notifyDataSetChanged();
        }
    }
}
