/*
 * Shows the avatars of the members chosen so far for a discussion group, in the order kept by the
 * discussion-group manager that the app returns. Both the count and the per-position data come
 * straight from that manager. Each row loads the avatar as if the member were online, then puts
 * the member's real online state back. Uninitialised members send one SUB_GET request, and a
 * finished avatar load refreshes the list.
 */
package com.norraVik.adapter.createDisgroup;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.foreground.CreateDiscroupOrAddMemberMgrFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;

/**
 * 对讨论组成员编辑后显示讨论组成员成员
 */
public class DisGroupAddMemberAdapter extends BaseAdapter {
    private BaseActivity m_act = null;
    private LayoutInflater m_inflater = null;
    private CreateDiscroupOrAddMemberMgrFG m_addMemeberListFG = null;

    public DisGroupAddMemberAdapter(BaseActivity _act) {
        m_act = _act;
        m_inflater = m_act.getLayoutInflater();
        m_addMemeberListFG = m_act.getMainApp().getDisGroupMgrFG();
    }


    @Override
    public int getCount() {
        // Asked on every layout pass, so adding or removing members in the manager shows up after
        // notifyDataSetChanged.
        return m_addMemeberListFG.getMemberNum();
    }

    @Override
    public Object getItem(int position) {
        return m_addMemeberListFG.getViewDataByPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder _item;
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.disgroup_add_memeber_selected_item, null);
            _item = new ViewHolder(convertView);
            convertView.setTag(_item);
        } else {
            _item = (ViewHolder) convertView.getTag();
        }
        // Fetches the same object as getItem, typed as CCViewData so that setViewData can take it
        // without a cast.
        _item.setViewData(m_addMemeberListFG.getViewDataByPosition(position));
        return convertView;
    }
     class ViewHolder implements OnHeadLoadFinish {

        private ImageView m_head;

        public ViewHolder(View view) {
            m_head = (ImageView) view.findViewById(R.id.add_member_head);
        }

        public void setViewData(CCViewData _viewData) {
            // The original state is saved first so that only the avatar load sees the forced
            // online value. This holder is passed as the callback for that load.
            boolean _tmpIsOnline = _viewData.isOnline();
            _viewData.setIsOnline(true);//按在线状态加载头像
            Drawable _dr = _viewData.postLoadHeadDrawable(m_act, this);
            m_head.setImageDrawable(_dr);
            _viewData.setIsOnline(_tmpIsOnline);//恢复原在线状态

            //未初始化时向后台请求数据
            if (!_viewData.isInit() && !_viewData.isSendRequest()) {
                // The request flag is set before sending. Repeat binds of an uninitialised member
                // therefore send only one request.
                _viewData.setSendRequestTrue();
                m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
            }

        }

        @Override
        public void onHeadLoadFinish(CCViewData _viewData, Drawable _drawable) {
            // Redraws every avatar; the loaded drawable is obtained again through
            // postLoadHeadDrawable on the next bind.
            notifyDataSetChanged();
        }
    }
}
