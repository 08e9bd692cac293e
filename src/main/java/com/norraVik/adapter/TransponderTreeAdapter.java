/*
 * Backs an expandable tree in which each group is a TransponderSpViewData from a keyed list and
 * each child is a member that the group returns by position. Group and child rows are inflated
 * through the activity given to setActivity, which must be called before the list asks for views.
 * Every bind also fills in lazy data: empty names show the loading text, and member heads load and
 * redraw the tree when ready. Any group or member not yet initialised is requested once from the
 * process side by its hash key.
 */
package com.norraVik.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.TransponderMemberViewData;
import com.norraVik.viewData.TransponderSpViewData;

//组织结构页Adapter
public class TransponderTreeAdapter extends BaseExpandableListAdapter{
    private BaseActivity m_act = null;
    private LayoutInflater m_inflater = null;
    private HashList<String, TransponderSpViewData> m_data = null;

    public TransponderTreeAdapter(HashList< String, TransponderSpViewData> _data) {
        m_data = _data;
    }
    public void setActivity(BaseActivity _act){
        m_act = _act;
        m_inflater = m_act.getLayoutInflater();
    }
    
    
    @Override
    public Object getChild(int _groupPosition, int _childPosition) {
        // Children are looked up through the group at _groupPosition, so _childPosition is an
        // index inside that group, not across the whole tree.
        return m_data.getAt(_groupPosition).getViewDataByPos(_childPosition);
    }

    @Override
    public long getChildId(int _groupPosition, int _childPosition) {
        return _childPosition;
    }

    @Override
    public View getChildView(int _groupPosition, int _childPosition, boolean _isLastChild, View _convertView, ViewGroup _parent) {
        TreeMemberHolder _holder = null;
        if(_convertView==null){
            _convertView = m_inflater.inflate(R.layout.transponder_member_item, null);
            _holder = new TreeMemberHolder(_convertView);
            _convertView.setTag(_holder);
        }else{
            _holder = (TreeMemberHolder)_convertView.getTag();
        }
        
        _holder.setViewData(m_data.getAt(_groupPosition).getViewDataByPos(_childPosition));
        
        return _convertView;
    }

    @Override
    public int getChildrenCount(int _groupPosition) {
        return m_data.getAt(_groupPosition).getViewDataSize();
    }

    @Override
    public Object getGroup(int _groupPosition) {
        return m_data.getAt(_groupPosition);
    }

    @Override
    public int getGroupCount() {
        return m_data.size();
    }

    @Override
    public long getGroupId(int _groupPosition) {
        return _groupPosition;
    }

    @Override
    public View getGroupView(int _groupPosition, boolean _isExpanded, View _convertView, ViewGroup _parent) {
        TreeGroupHolder _holder = null;
        if(_convertView==null){
            _convertView = m_inflater.inflate(R.layout.transponder_group_item, null);
            _holder = new TreeGroupHolder(_convertView);
            _convertView.setTag(_holder);
        }else{
            _holder = (TreeGroupHolder)_convertView.getTag();
        }
        TransponderSpViewData _viewData = m_data.getAt(_groupPosition);
        // The expanded state passed in by the list is written into the view data before binding,
        // because TreeGroupHolder reads it from there to choose the down or right arrow.
        _viewData.setIsExpanded(_isExpanded);
        _holder.setViewData(_viewData);
        
        return _convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Plain positions are used as IDs for both groups and children, so an ID follows the slot,
        // not the data, whenever the keyed list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int _groupPosition, int _childPosition) {
        return true;
    }

    /*
     * 组件优化 holder
     */
    public class TreeGroupHolder{
        private ImageView    m_ivExpanded = null;
        private TextView    m_tvName = null;
        
        public TreeGroupHolder(View _view){
            m_ivExpanded = (ImageView)_view.findViewById(R.id.expand);
            m_tvName = (TextView)_view.findViewById(R.id.name);
        }
        
        public void setViewData(TransponderSpViewData _data){
            m_ivExpanded.setImageResource(_data.isExpanded() ?
                    R.drawable.login_input_arrow_down : R.drawable.login_input_arrow_right);
            
            
            String _name = _data.getName();
            // A null or empty name means the group data has not arrived yet, so the loading string
            // is shown until a later bind after the data is filled in.
            if(_name==null || _name.length()==0){
                m_tvName.setText(m_act.getStringRes(R.string.loading));
            }else{
                m_tvName.setText(_name);
            }
            
            // 转回进程
            if ((!_data.isInit()) && (!_data.isSendRequest())) {
                // The flag is set before sending, so only the first bind of an uninitialised group
                // sends SUB_GET; later binds see isSendRequest and skip it.
                _data.setSendRequestTrue();
                m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _data.getHashKey()));
            }

            
        }
    }

    /**
     * 组件优化holder
     */
    public class TreeMemberHolder{
        private ImageView    m_ivSelect = null;
        private ImageView    m_ivHead = null;
        private TextView    m_tvName = null;
        
        public TreeMemberHolder(View _view){
            m_ivSelect = (ImageView)_view.findViewById(R.id.check);
            m_ivHead = (ImageView)_view.findViewById(R.id.head);
            m_tvName = (TextView)_view.findViewById(R.id.name);
        }
        
        public void setViewData(TransponderMemberViewData _viewData){
            // Selection is read from the member data on each bind, so a recycled row shows the
            // check image of the member it now holds.
            m_ivSelect.setImageResource(_viewData.isSelected() ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
            
            // Once the head image loads, the callback redraws the whole tree, not just this row.
            Drawable _dr = _viewData.postLoadHeadDrawable(m_act, new OnHeadLoadFinish() {
                
                @Override
                public void onHeadLoadFinish(CCViewData _viewData, Drawable _dr) {
                    TransponderTreeAdapter.this.notifyDataSetChanged();
                }
            });
            
            m_ivHead.setImageDrawable(_dr);
            
            String _name  = _viewData.getName();
            if(_name == null || _name.length() == 0){
                m_tvName.setText((CharSequence)m_act.getStringRes(R.string.loading));
            }  else  {
                m_tvName.setText(_viewData.getName());
            }
            
            // 转回进程
            if ((!_viewData.isInit()) && (!_viewData.isSendRequest())) {
                // This is the same once-only request as for groups: the flag goes up first, so
                // repeated binds of this member while it is uninitialised send SUB_GET a single
                // time.
                _viewData.setSendRequestTrue();
                m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
            }
        }
    }
 
}
