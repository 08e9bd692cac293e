/*
 * Lists groups of one type for picking discussion-group members. The type is set by m_groupType: 1
 * for normal groups, 2 for discussion groups and 3 for extended groups. getCount, getItem and the
 * holder's setviewData all branch on the same field, so the item class always matches the cast
 * used to draw it. Any other type value gives zero rows. Each row shows the default head drawable
 * and the group name. A group whose data is not initialised sends one SUB_GET request through the
 * activity.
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
import com.norraVik.objmgr.foreground.CoGroupListFG;
import com.norraVik.objmgr.foreground.DisGroupListFG;
import com.norraVik.objmgr.foreground.NorGroupListFG;
import com.norraVik.processPM.ObjectDataPM;
import com.norraVik.task.OnHeadLoadFinish;
import com.norraVik.viewData.CCViewData;
import com.norraVik.viewData.CoGroupSpViewData;
import com.norraVik.viewData.CoGroupViewData;
import com.norraVik.viewData.DisGroupViewData;
import com.norraVik.viewData.NormalGroupViewData;

public class CreateDisgroupGroupSpAdapter extends BaseAdapter{


    private BaseActivity m_act;
    private LayoutInflater m_inflater;
    private CoGroupListFG m_coGroupListFG;
    private DisGroupListFG m_disGroupListFG;
    private NorGroupListFG m_norGroupListFG;
    /**
     * Read on every getCount, getItem and row bind, so changing it changes the data source for all
     * three at once.
     */
    private int m_groupType = -1;//群类型：1 普通群 2 讨论组 3 扩展群

    public CreateDisgroupGroupSpAdapter(BaseActivity _act,int _groupType) {
        m_act = _act;
        m_inflater = m_act.getLayoutInflater();
        m_coGroupListFG = m_act.getMainApp().getCoGroupListFG();
        m_disGroupListFG = m_act.getMainApp().getDisGroupListFG();
        m_norGroupListFG = m_act.getMainApp().getNorGroupListFG();
        // The list managers are fetched once here from the app. The adapter therefore keeps using
        // those same objects for its whole life.
        setGroupType(_groupType);
    }
    /**
     * Does not refresh the list. The caller must call notifyDataSetChanged after changing the type
     * for the shown rows to switch source.
     */
    public void setGroupType(int _groupType){
        m_groupType = _groupType;
    }
    @Override
    public int getCount() {
        int _num = 0;
        switch (m_groupType){
            case 1:
               _num = m_norGroupListFG.getViewDataSize();
               break;
            case 2:
               _num = m_disGroupListFG.getViewDataSize();
                break;
            case 3:
               // Extended groups come from the sub-list at index 1 of the extended-group manager.
               // getItem reads the same index, so the count and the positions refer to one list.
               _num = m_coGroupListFG.getSpViewData(1).getViewDataSize();
                break;
            // An unknown type leaves the count at 0, so the list never calls getView and never
            // reaches the null item from getItem.
            default:
                break;
        }
        return _num;
    }

    @Override
    public Object getItem(int position) {
        Object _Object = null;
        switch (m_groupType) {
            case 1:
                _Object = m_norGroupListFG.getViewDataByPos(position);
                break;
            case 2:
               _Object =  m_disGroupListFG.getViewDataByPos(position);
                break;
            case 3:
                // The cast is needed to reach getViewDataByPos. The object at index 1 must be a
                // CoGroupSpViewData or this throws ClassCastException.
                CoGroupSpViewData _coGroupSpViewData =(CoGroupSpViewData) m_coGroupListFG.getSpViewData(1);
                _Object = _coGroupSpViewData.getViewDataByPos(position);
                break;
            default:
                break;
        }
        return _Object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder _item;
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.group_item, null);
            _item = new ViewHolder(convertView);
            convertView.setTag(_item);
        } else {
            _item = (ViewHolder) convertView.getTag();
        }
         // The item is passed untyped. setviewData casts it by m_groupType, which agrees with the
         // branch getItem just used.
         _item.setviewData(getItem(position));
        return convertView;
    }
     class ViewHolder implements OnHeadLoadFinish{
        private ImageView head;
        private TextView name;

        public ViewHolder(View _view) {
            head = (ImageView) _view.findViewById(R.id.head);
            name = (TextView) _view.findViewById(R.id.name);
        }

        /**
         * All three branches draw the same way and differ only in the view-data class they cast
         * to. A type outside 1 to 3 leaves the row's views unchanged.
         */
        public void setviewData(Object item){
            switch (m_groupType) {
                case 1: {
                    NormalGroupViewData _viewData = (NormalGroupViewData) item;
                    // The default head drawable is set at once; this holder is not registered for
                    // an avatar load here.
                    Drawable _dr = _viewData.getDefaultHeadDrawable(m_act);
                    head.setImageDrawable(_dr);
                    name.setText(_viewData.getName());

                    //未初始化时向后台请求数据
                    if (!_viewData.isInit() && !_viewData.isSendRequest()) {
                        // The request flag is set before sending, so rebinding the same group
                        // while scrolling sends no second request until the data is initialised.
                        _viewData.setSendRequestTrue();
                        m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
                    }
                }
                    break;
                case 2:{
                    DisGroupViewData _viewData = (DisGroupViewData) item;
                    Drawable _dr = _viewData.getDefaultHeadDrawable(m_act);
                    head.setImageDrawable(_dr);
                    name.setText(_viewData.getName());

                    //未初始化时向后台请求数据
                    if (!_viewData.isInit() && !_viewData.isSendRequest()) {
                        _viewData.setSendRequestTrue();
                        m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
                    }
                }
                    break;
                case 3: {
                    CoGroupViewData _viewData = (CoGroupViewData)item;
                    Drawable _dr = _viewData.getDefaultHeadDrawable(m_act);
                    head.setImageDrawable(_dr);
                    name.setText(_viewData.getName());

                    //未初始化时向后台请求数据
                    if (!_viewData.isInit() && !_viewData.isSendRequest()) {
                        _viewData.setSendRequestTrue();
                        m_act.sendMessage(ObjectDataPM.genProcessMsg(ObjectDataPM.SUB_GET, _viewData.getHashKey()));
                    }
                }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onHeadLoadFinish(CCViewData _viewData, Drawable _drawable) {
            // Redraws all rows; setviewData never passes this holder to a loader.
            notifyDataSetChanged();
        }
    }
}
