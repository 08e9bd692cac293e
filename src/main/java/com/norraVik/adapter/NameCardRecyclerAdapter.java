/*
 * RecyclerView adapter over the CrmContactManager's member map, which mixes contact entries with
 * other image items. Rows are bound by position. ContactItem rows show name and company from their
 * ContactInfo; other rows show their title and request their data once per loading cycle, with the
 * message type chosen by the item's type. scrollToName hands a key to a main-looper Handler, which
 * finds the key's position in the member map and rebinds that row if it is on screen. The
 * RecyclerView and its LinearLayoutManager are captured on the first createItemView call, so that
 * rebind does nothing before any row exists.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.norraVik.objmgr.list.CrmContactManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.ContactItem;
import com.norraVik.viewData.ImageViewData;

public class NameCardRecyclerAdapter extends ClickableRecyclerAdapter {

    // ******************************** 属性区 ********************************

    //成员变量
    private BaseActivity activity = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private Handler handler = null;
    private CrmContactManager manager = null;


    // ******************************** 构造区 ********************************

    public NameCardRecyclerAdapter(BaseActivity activity, CrmContactManager mng) {
        this.activity = activity;
        manager = mng;
        // The handler is bound to the activity's main looper, so scrollToName can be called from
        // any thread while the view work still runs on the UI thread.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String key = (String) msg.obj;
                if (!TextUtils.isEmpty(key)) {
                    int position = manager.getMemberMap().indexOfKey(key);
                    // The key must exist (indexOfKey is not negative) and still fall inside the
                    // current count; otherwise the message is dropped.
                    if (position >= 0 && position < getItemCount()) {
                        scrollToPosition(position);
                    }
                }
            }
        };
    }


    // ******************************** 方法区 ********************************

    @SuppressLint("InflateParams")
    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        if (recyclerView == null) {
            // The parent here is the RecyclerView itself. Its layout manager is cast to
            // LinearLayoutManager because scrollToPosition needs findFirstVisibleItemPosition.
            recyclerView = (RecyclerView) parent;
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        return inflater.inflate(R.layout.get_name_card_member_item, null);
    }

    @Override
    public int getItemCount() {
        return manager.getMemberMap().size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new ContactHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Every member is treated as ImageViewData, so ContactItem rows and other entries share
        // one holder type.
        ImageViewData item = (ImageViewData) manager.getMemberMap().getAt(position);
        ((ContactHolder) holder).bind(item);
    }

    public void scrollToName(String name) {
        if (handler != null) {
            // The key travels in msg.obj; the handler ignores what and both args.
            Message msg = Message.obtain(null, 0, 0, 0, name);
            handler.sendMessage(msg);
        }
    }

    /**
     * Despite its name, this does not move the list; it only rebinds an on-screen row so its
     * content is redrawn.
     */
    private void scrollToPosition(int position) {
        if (recyclerView != null) {
            // Converts the adapter position into an index among the attached child views: for
            // example, first visible 10 and position 13 give child 3. A row above the first
            // visible one gives a negative offset and is skipped. A row past the last attached
            // child gives a null view and is also skipped.
            int offset = position - layoutManager.findFirstVisibleItemPosition();
            if (offset >= 0) {
                View view = recyclerView.getChildAt(offset);
                if (view != null) {
                    ContactHolder holder = (ContactHolder) recyclerView.getChildViewHolder(view);
                    ImageViewData item = (ImageViewData) manager.getMemberMap().getAt(position);
                    if (holder != null && item != null) {
                        holder.bind(item);
                    }
                }
            }
        }
    }


    // ******************************** 内部类区 ********************************

    class ContactHolder extends RecyclerView.ViewHolder {

        //成员变量
        private ImageView checkView = null;
        private ImageView headView = null;
        private TextView nameView = null;
        private TextView companyView = null; // 公司名

        //构造函数
        ContactHolder(View itemView) {
            super(itemView);
            checkView = (ImageView) itemView.findViewById(R.id.check);
            headView = (ImageView) itemView.findViewById(R.id.head);
            nameView = (TextView) itemView.findViewById(R.id.name);
            companyView = (TextView) itemView.findViewById(R.id.tv_company_name);
        }

        void bind(ImageViewData item) {
            // With no activity, nothing is bound and the row keeps its previous content.
            if (activity != null) {
                checkView.setImageResource(manager.onMemberDelete(item.getKey()) ?
                        R.drawable.photo_item_selected : R.drawable.photo_item_unselected);

                item.loadInto(activity, headView);

                if (item instanceof ContactItem) { // 显示名片详情
                    ContactInfo contact = ((ContactItem) item).getContact();
                    if (contact.getOrganizationInfo() != null &&
                            !TextUtils.isEmpty(contact.getOrganizationInfo().getCompany())) {
                        companyView.setVisibility(View.VISIBLE);
                        companyView.setText(contact.getOrganizationInfo().getCompany());
                    } else {
                        companyView.setVisibility(View.GONE);
                    }
                    nameView.setText(contact.getDisplayName());
                } else {
                    companyView.setVisibility(View.GONE);
                    nameView.setText(item.getTitle());

                    if (!item.isPaused() && !item.isLoading()) {
                        item.startLoading();
                        // Type-1 items request data with a type-19 ContactSortPM carrying their
                        // index; every other type sends a type-0 ItemListMessage with the key.
                        if (item.getType() == 1) {
                            ContactSortPM pm = ContactSortPM.createType1(19);
                            pm.setOption(item.getIndex());
                            activity.sendMessage(pm);
                        } else {
                            activity.sendMessage(ItemListMessage.createWithText(0, item.getKey()));
                        }
                    }
                }
            }
        }
    }

}
