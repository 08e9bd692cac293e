/*
 * Backs a list of members in which each row shows a head image, a display name and a checkbox. The
 * checkbox starts checked when the member's key is in the selected-id list. Checkbox changes are
 * passed on by row position to the registered OnMemberCheckListener, so the caller keeps the
 * selection list up to date. Binding a row also starts a per-member load: unless the item is
 * paused or already loading, it is marked with startLoading and a text request carrying its key is
 * sent through the activity.
 */
package com.norraVik.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.SelectConfRecordMemberActivity;
import com.norraVik.misc.HashList;
import com.norraVik.objects.ViewCountItem;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.widget.checkbox.BaseImageCheckBox;
import com.norraVik.widget.checkbox.OnCheckChangeListener;

import java.util.List;

public class ConfRecordMemberAdapter extends BaseAdapter {
    private SelectConfRecordMemberActivity activity = null;
    private OnMemberCheckListener listener = null;
    /**
     * Held by reference, not copied, and read by index through getAt, so the order of this list
     * defines row positions.
     */
    private HashList<Integer , ViewCountItem> members = null;
    private List<String> selectedIds = null;

    public interface OnMemberCheckListener {
        void onCheckChanged(int position, boolean isChecked);
    }

    public ConfRecordMemberAdapter(SelectConfRecordMemberActivity activity, HashList<Integer ,
            ViewCountItem> members, List<String> selectedIds) {
        this.activity = activity;
        this.members = members;
        this.selectedIds = selectedIds;
    }

    @Override
    public int getCount() {
         return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.getAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MemberViewHolder holder;
        // Rows are recycled: a holder is created once per inflated view and kept in its tag, so
        // bind must reset every widget it touches.
        if(view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.at_cogroup_member_item, null);
            holder = new MemberViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MemberViewHolder) view.getTag();
        }
        holder.bind(i);
        return view;
    }

    private class MemberViewHolder {
        private BaseImageCheckBox checkBox = null;
        private ImageView headView = null;
        private TextView nameView = null;

        MemberViewHolder(View view) {
            checkBox = (BaseImageCheckBox) view.findViewById(R.id.imageCheckBox);
            headView = (ImageView) view.findViewById(R.id.head);
            nameView = (TextView) view.findViewById(R.id.name);
        }

        private void bind(final int position) {
            ViewCountItem viewCountItem = members.getAt(position);
            viewCountItem.loadInto(activity, headView);
            String name = viewCountItem.getDisplayName();
            // An empty display name clears the paused flag, which lets the load check below send a
            // request for this member.
            if (TextUtils.isEmpty(name)) {
                viewCountItem.setPaused(false);
            }
            nameView.setText(name);
            String itemId = viewCountItem.getKey();
            checkBox.setChecked( selectedIds.contains(itemId) );
            // The listener is replaced on every bind so that a recycled row reports the position
            // it now shows, not the one it was first bound to.
            checkBox.setOnCheckChangeListener(new OnCheckChangeListener() {
                @Override
                public void onCheckChanged(BaseImageCheckBox v, boolean isChecked) {
                    if(listener != null) {
                        listener.onCheckChanged(position, isChecked);
                    }
                }
            });

            // Items that are paused or loading get no request; otherwise the item is marked with
            // startLoading before the request goes out.
            if (viewCountItem.isPaused() ||  viewCountItem.isLoading()) {
                return;
            }

            viewCountItem.startLoading();
            String uid = viewCountItem.getKey();
            activity.sendMessage(ItemListMessage.createWithText(0, uid));
        }

    }
    public void setOnMemberCheckListener(OnMemberCheckListener listener) {
        this.listener = listener;
    }
}
