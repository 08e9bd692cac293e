/*
 * RecyclerView adapter that lists the manager's name-card ContactItems for picking. Each row shows
 * a check mark driven by manager.onMemberDelete for the item's key, the contact's display name, a
 * company line when one exists, and a text avatar. No load requests are sent; everything shown
 * comes from the ContactInfo each item already holds. setActivity must be called before the first
 * item view is created.
 */
package com.norraVik.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.objmgr.list.CrmContactManager;
import com.norraVik.viewData.ContactItem;

public class NameCardPickerAdapter extends ClickableRecyclerAdapter {

    // ******************************** 属性区 ********************************

    //成员变量
    private BaseActivity activity = null;
    private CrmContactManager manager = null;
    /**
     * Both the item count and each row's content come from this list, which is fetched once in the
     * constructor.
     */
    private ConcurrentObjectList<ContactItem> list = null;


    // ******************************** 构造区 ********************************

    public NameCardPickerAdapter(CrmContactManager mgr) {
        manager = mgr;
        list = manager.getNameCardList();
    }


    // ******************************** 方法区 ********************************

    public void setActivity(BaseActivity act) {
        activity = act;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the root's XML layout params are not applied.
        LayoutInflater inflater = activity.getLayoutInflater();
        return inflater.inflate(R.layout.get_name_card_member_item, null);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new CardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        ((CardViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class CardViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView companyView;
        ImageView headView;
        private ImageView checkView = null;

        CardViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            companyView = (TextView) itemView.findViewById(R.id.tv_company_name);
            headView = (ImageView) itemView.findViewById(R.id.head);
            checkView = (ImageView) itemView.findViewById(R.id.check);
        }

        void bind(int position) {
            // The item is looked up at bind time, so position must be below list.size(), the value
            // getItemCount reports.
            ContactItem item = list.get(position);
            checkView.setImageResource(manager.onMemberDelete(item.getKey()) ?
                    R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

            // 显示名片详情
            ContactInfo contact = item.getContact();
            // The company line appears only when organization info exists and its company is
            // non-empty. Otherwise it is set to GONE, so a recycled row never shows the previous
            // contact's company.
            if (contact.getOrganizationInfo() != null &&
                    !TextUtils.isEmpty(contact.getOrganizationInfo().getCompany())) {
                companyView.setVisibility(View.VISIBLE);
                companyView.setText(contact.getOrganizationInfo().getCompany());
            } else {
                companyView.setVisibility(View.GONE);
            }
            nameView.setText(contact.getDisplayName());
            // The avatar is built from the item's initial and sort group, not from a loaded
            // picture.
            // sortGroup already holds the palette colour (ContactItem).
            headView.setImageDrawable(activity.getMainApp().getImageEngine()
                    .createTextAvatar(activity, item.getInitial(), item.getSortGroup()));
        }
    }

}
