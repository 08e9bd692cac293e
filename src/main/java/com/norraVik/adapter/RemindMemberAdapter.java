/*
 * Shows reminder members as a list whose first row is the current enterprise user, followed by one
 * row per key in the RemindItemData hotkeys and a final add button. Member rows get their view
 * data from ItemManager by key. They show a delete icon except on the row whose index matches the
 * current user's, and request a refresh when the item is neither loading nor paused. Tapping
 * delete removes that member's key from the hotkeys and redraws, so the data object passed in is
 * changed in place.
 */
package com.norraVik.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objmgr.list.ItemManager;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.RemindItemData;

public class RemindMemberAdapter extends BaseAdapter
{

    private BaseActivity activity;
    private RemindItemData data;
    private ItemManager objMgr;

    public RemindMemberAdapter(BaseActivity activity, @NonNull RemindItemData data)
    {
        this.activity = activity;
        this.data = data;

        objMgr = activity.getMainApp().getItemManager();
    }

    @Override
    public int getCount() {
        // Two fixed rows surround the hotkeys: with 3 hotkeys the count is 5, row 0 is the current
        // user, rows 1 to 3 are hotkeys 0 to 2, and row 4 is the add button.
        return data.getHotkeys().size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Only hotkey rows return an item; the user row and the add row return null.
        if (position > 0 && position < getCount() - 1) {
            return data.getHotkeys().get(position - 1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void setData(@NonNull RemindItemData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RemindMemberViewHolder holder = null;
        
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_remind_member, parent, false);
            holder = new RemindMemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RemindMemberViewHolder) convertView.getTag();
        }
        
        int lastIdx = getCount() - 1;
        if (position == 0) {
            // Row 0 uses the enterprise data key rather than a hotkey.
            holder.bindMember(objMgr.onMemberDelete(activity.getMainApp().getEnterpriseData().getKey()));
        } else if (position == lastIdx) {
            holder.bindAddButton();
        } else {
            holder.bindMember(objMgr.onMemberDelete(data.getHotkeys().get(position - 1)));
        }
        
        return convertView;
    }

    public void release()
    {
        // After release the bind methods see a null activity and leave rows untouched.
        activity = null;
        data = null;
        objMgr = null;
    }

    private class RemindMemberViewHolder
    {
        private ImageView headView;
        private TextView nameView;
        private ImageView deleteView;

        RemindMemberViewHolder(View view)
        {
            headView = (ImageView) view.findViewById(R.id.headIv);
            nameView = (TextView) view.findViewById(R.id.nameTv);
            deleteView = (ImageView) view.findViewById(R.id.deleteIv);
            // The listener is set once per holder and reads the member from the delete view's tag,
            // which bindMember updates on every bind, so a recycled row deletes the member it now
            // shows.
            deleteView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The instanceof check skips a tag that is null or not member data.
                    if (deleteView.getTag() instanceof ImageViewData)
                    {
                        ImageViewData member = (ImageViewData) deleteView.getTag();
                        data.getHotkeys().remove(member.getKey());
                        notifyDataSetChanged();
                    }
                }
            });
        }

        void bindAddButton()
        {
            if (activity != null)
            {
                // The delete icon is hidden because the add row has no member to remove.
                deleteView.setVisibility(View.GONE);
                nameView.setText(activity.getStringRes(R.string.add));
                headView.setImageDrawable(activity.getDrawableRes(R.drawable.add_memeber));
            }
        }

        void bindMember(ImageViewData member)
        {
            if (activity != null)
            {
                deleteView.setTag(member);
                nameView.setText(member.getTitle());
                // Compares indexes rather than keys to hide delete on the current user's row.
                deleteView.setVisibility(member.getIndex() == activity.getMainApp().getEnterpriseData().getIndex() ? View.GONE : View.VISIBLE);
                member.loadInto(activity, headView);

                // 是否需要异步更新
                if (member.isLoading() || member.isPaused()) {
                    return;
                }
                // Marked loading before the request, so later binds of the same item skip the
                // request while it stays marked.
                member.startLoading();
                activity.sendMessage(ItemListMessage.createWithText(0, member.getKey()));
            }
        }
    }
}
