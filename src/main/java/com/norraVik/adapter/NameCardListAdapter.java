/*
 * Flat ListView adapter over the GroupItem2 entries in the CrmContactManager's group map. Rows use
 * the member-item layout and are recycled through a CardHolder kept in each view's tag. Each bind
 * sets the check mark, avatar and name, and asks for missing data once per loading cycle with a
 * ContactSortPM that carries the item's index. setActivity has to run before the first getView.
 */
package com.norraVik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.list.CrmContactManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.viewData.GroupItem2;

public class NameCardListAdapter extends BaseAdapter {

    // ********************** 成员变量 ************************

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    /**
     * Read only by position through getAt; getCount reports its size.
     */
    private HashList<String, GroupItem2> items = null;
    private CrmContactManager manager = null;


    // ********************** 构造函数 ************************

    public NameCardListAdapter(CrmContactManager mgr) {
        manager = mgr;
        items = mgr.getGroupMap();
    }


    // ********************** 公有函数 ************************

    public void setActivity(BaseActivity targetActivity) {
        activity = targetActivity;
        inflater = activity.getLayoutInflater();
    }


    // ********************** 覆写函数 ************************

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow its item when the map is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.get_name_card_member_item, null);
            holder = new CardHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }
        GroupItem2 item = items.getAt(position);
        holder.bind(item);
        return convertView;
    }


    // ********************** 内部类 ************************

    class CardHolder {
        private ImageView checkView = null;
        private ImageView headView = null;
        private TextView nameView = null;

        CardHolder(View convertView) {
            checkView = (ImageView) convertView.findViewById(R.id.check);
            headView = (ImageView) convertView.findViewById(R.id.head);
            nameView = (TextView) convertView.findViewById(R.id.name);
        }

        void bind(GroupItem2 item) {
            // The selected drawable is shown when manager.onMemberDelete is true for the item's
            // key.
            checkView.setImageResource(manager.onMemberDelete(item.getKey()) ?
                    R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

            item.loadInto(activity, headView);

            String title = item.getTitle();
            // A null or empty title falls back to the loading string until a later bind finds a
            // real title.
            if (title == null || title.length() == 0) {
                title = activity.getStringRes(R.string.loading);
                nameView.setText(title);
            } else {
                nameView.setText(title);
            }

            // Marking the item as loading first stops rebinding from sending the request again.
            // The request goes out as a type-19 ContactSortPM whose option is the item's index,
            // not its key.
            if (!item.isPaused() && !item.isLoading()) {
                item.startLoading();
                ContactSortPM pm = ContactSortPM.createType1(19);
                pm.setOption(item.getIndex());
                activity.sendMessage(pm);
            }
        }
    }

}
