/*
 * Feeds a ListView of company contacts kept in an ordered keyed list. It draws a section header
 * above the first row of each section and asks the activity to load a contact's data when its row
 * is bound. Section codes come from the first character of each row's headline, and getView
 * compares the row's position with getPositionForSection for that code. Background results arrive
 * through sendRefreshMessage, which posts the contact id to a main-looper handler; the handler
 * maps the id back to a row and rebinds just that row. Refreshes reach the screen only after
 * setListView has been called, and after clear the adapter must not be used again.
 */
package com.norraVik.adapter.cogroup;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.MultiValueViewData;

public class CompanyContactsAdapter extends BaseAdapter {
    private HashList<Integer, MultiValueViewData> items = null;
    private HashList<Integer, Integer> positions = null;//保存每个分类的首条记录在items中的位置，通过它可以实现相关功能

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private ListView listView = null;
    /**
     * When true, bind still shows the row's current image and summary but neither starts loading
     * nor sends a load request; set through setSkipAvatarLoad.
     */
    private boolean skipAvatarLoad = false;
    private Handler uiHandler = null;


    public CompanyContactsAdapter(BaseActivity activity, HashList<Integer, MultiValueViewData> items, HashList<Integer, Integer> positions) {
        this.activity = activity;
        this.items = items;
        this.positions = positions;
        this.inflater = this.activity.getLayoutInflater();

        // The handler runs on the activity's main looper, so refreshItemView touches views on the
        // UI thread whichever thread called sendRefreshMessage.
        this.uiHandler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Integer contactId = (Integer) msg.obj;
                if (contactId != null) {
                    // The message carries a contact id rather than a row, so the id is mapped back
                    // to its current index; any index outside 0..size-1 is ignored.
                    int index = CompanyContactsAdapter.this.items.indexOfKeyValue(contactId);
                    if (0 <= index && index < CompanyContactsAdapter.this.items.size()) {
                        refreshItemView(index);
                    }
                }
            }
        };
    }

    public void clear() {
        this.items = null;
        this.positions = null;
        this.activity = null;
        this.inflater = null;
        this.listView = null;
        this.skipAvatarLoad = false;

        if (this.uiHandler != null) {
            // Passing null removes every pending refresh message, so none is handled once the
            // fields are gone.
            this.uiHandler.removeCallbacksAndMessages(null);
            this.uiHandler = null;
        }
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * This lookup returns null when items has been cleared or position is out of range, and
     * getSectionCode relies on that.
     */
    private MultiValueViewData getContactAt(int position) {
        if (this.items != null && position >= 0 && position < this.items.size()) {
            return this.items.getAt(position);
        } else {
            return null;
        }
    }

    public void setSkipAvatarLoad(boolean skip) {
        this.skipAvatarLoad = skip;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getContactAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ContactViewHolder viewHolder = null;
        MultiValueViewData item = this.items.getAt(position);

        // A new view gets a holder stored as its tag, and a recycled view hands its holder back,
        // so findViewById runs once per view.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_staff_mgr, null);
            viewHolder = new ContactViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) view.getTag();
        }


        // The header shows only on the row the section lookup reports as first. For example,
        // headlines "Anna", "Ben", "Bob" give codes 'A', 'B', 'B'; if 'B' maps to 1, row 1 shows
        // "Ben" as its header and row 2 hides it. Both branches set visibility because a recycled
        // view may have shown a header before.
        int sectionCode = this.getSectionCode(position);
        int firstPosition = this.getPositionForSection(sectionCode);
        if (position == firstPosition) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            viewHolder.lineLayout.setVisibility(View.VISIBLE);
            viewHolder.catalogText.setText(item.getHeadline());
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
            viewHolder.lineLayout.setVisibility(View.GONE);
        }

        viewHolder.bind(this.items.getAt(position));
        return view;
    }

    /**
     * Rebinds one row in place instead of notifying the whole adapter. ListView children exist
     * only for visible rows, so the child index is the row minus the first visible position: row
     * 12 with first visible 10 is child 2, and a row scrolled off gives null and is skipped.
     */
    private void refreshItemView(int position) {
        if (this.listView != null) {
            int firstPos = this.listView.getFirstVisiblePosition();
            int index = position - firstPos;
            View view = this.listView.getChildAt(index);
            if (view != null) {
                MultiValueViewData contact = items.getAt(position);
                ContactViewHolder holder = (ContactViewHolder) view.getTag();
                if (contact != null && holder != null) {
                    holder.bind(contact);
                }
            }
        }
    }

    public void sendRefreshMessage(int contactId) {
        if (uiHandler != null) {
            // what is 0 and the contact id goes in obj, which handleMessage reads back.
            Message msg = Message.obtain(null, 0, 0, 0, Integer.valueOf(contactId));
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Returns the char code of the headline's first character, or '#' for a position with no item.
     * The headline is taken as is, so a lower-case initial gives a lower-case code.
     */
    public int getSectionCode(int position) {
        if (getContactAt(position) == null) {
            return '#';
        } else {
            char ch = getContactAt(position).getHeadline().charAt(0);
            return (int) ch;
        }
    }

    /**
     * Lookup order: the positions map first, then '#' goes to row 0, then 'A'..'Z' scan for the
     * first headline whose upper-cased initial matches. Any other code, or no match, returns -1.
     */
    public int getPositionForSection(int sectionCode) {
        if (this.positions != null && this.positions.containsKey(sectionCode)) {
            return this.positions.get(sectionCode);
        } else if ('#' == sectionCode) {
            return 0;
        } else if ('A' <= sectionCode && sectionCode <= 'Z') {//如果A-Z没有对应的联系人，则再次循环
            Logger2.verbose("CompanyContactsAdapter, cycle to search:" + (char) sectionCode);
            for (int i = 0, size = getCount(); i < size; i++) {
                if (items.getAt(i).getHeadline().toUpperCase().charAt(0) == sectionCode) {
                    Logger2.verbose("CompanyContactsAdapter, getPositionForSection, index:" + i);
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public class ContactViewHolder {
        TextView catalogText = null;
        RelativeLayout lineLayout = null;

        TextView nameText = null;
        ImageView avatarView = null;
        TextView departText = null;
        TextView jobText = null;

        String lastContactId = "";

        ContactViewHolder(View parent) {
            this.nameText = parent.findViewById(R.id.tv_name);
            this.catalogText = parent.findViewById(R.id.tv_catalog);
            this.lineLayout = parent.findViewById(R.id.company_member_line1);
            this.avatarView = (ImageView) parent.findViewById(R.id.iv_head);
            this.departText = parent.findViewById(R.id.tv_depart);
            this.jobText = parent.findViewById(R.id.tv_job);
        }

        /**
         * Shows the item's current image and summary, then requests its data unless loading is
         * skipped. startLoading marks the item, so a later bind sends no second request while
         * isLoading holds. A sendRefreshMessage with the item's id later rebinds the row through
         * this method.
         */
        void bind(MultiValueViewData item) {
            this.lastContactId = item.getKey();

            item.loadInto(activity, this.avatarView);

            this.nameText.setText(item.getSummaryOrDefault());

            if (!CompanyContactsAdapter.this.skipAvatarLoad) {
                if (!item.isPaused() && !item.isLoading()) {
                    item.startLoading();
                    activity.sendMessage(ItemListMessage.createWithTextFlag(0, item.getKey(), true));
                }
            }
        }
    }
}
