/*
 * Feeds a RecyclerView of company contacts held by a CompanyContactManager, grouping rows under
 * letter sections and redrawing single rows on request. Row data, row count and section offsets
 * come from the manager's letter data. postRefresh sends a sub-group ID to a main-looper handler,
 * which finds its row in getMembers() and redraws only that row's content through refreshItem.
 * Each row's holder is stored as the row view's tag, and refreshItem relies on that to reach it.
 * setRecyclerView must be called before any row refresh can reach a view; until then refreshItem
 * does nothing.
 */
package com.norraVik.adapter.netdisk;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.list.CompanyContactManager;
import com.norraVik.viewData.TextItem;

public class CompanyContactsAdapter extends RecyclerView.Adapter {
    private BaseActivity activity = null;
    private CompanyContactManager objMgr = null;
    private LayoutInflater inflater = null;
    private RecyclerView recyclerView = null;
    private Handler handler = null;// 异步更新
    private SelectListener selectListener = null;
    private ItemClickListener clickListener = null;
    private boolean withHeader;
    private boolean busy = false;

    public interface SelectListener {
    }

    public CompanyContactsAdapter(BaseActivity activity, CompanyContactManager objMgr) {
        this.activity = activity;
        this.objMgr = objMgr;
        this.inflater = this.activity.getLayoutInflater();

        // The handler is bound to the activity's main looper, so refreshes posted from any thread
        // run on the UI thread.
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj carries the boxed sub-group ID that postRefresh put there; a null obj
                // leaves the list untouched.
                Integer subGroupID = (Integer) msg.obj;
                if (subGroupID != null) {
                    HashList<Integer, TextItem> itemList = CompanyContactsAdapter.this.objMgr.getMembers();
                    if (itemList != null) {
                        // The position comes from getMembers(), but refreshItem reads
                        // getLetterData().getContacts(). Both lists must keep the same order for the
                        // right row to redraw.
                        int position = itemList.indexOfKeyValue(subGroupID);
                        // The range check drops IDs that map outside the member list, so an
                        // unknown ID redraws nothing.
                        if (position >= 0 && position < itemList.size()) {
                            CompanyContactsAdapter.this.refreshItem(position);
                        }
                    }
                }
            }
        };
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Reads from the letter data's contact list, the same list getItemCount sizes, so positions
     * handed in by RecyclerView line up with it.
     */
    private TextItem getContact(int position) {
        HashList<Integer, TextItem> itemList = this.objMgr.getLetterData().getContacts();
        return itemList.getAt(position);
    }

    public void setWithHeader(boolean withHeader) {
        this.withHeader = withHeader;
    }

    /**
     * Only a LinearLayoutManager can report its first visible row; for any other manager 0 is
     * used, and refreshItem then treats the adapter position as the child index.
     */
    private int findFirstVisible(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Redraws one on-screen row in place without notifying the adapter. The adapter position minus
     * the first visible position gives the child index, e.g. position 7 with row 5 first on screen
     * reads child 2. An off-screen row yields no child and is skipped. Only bindContent runs, so
     * the section header and the click listeners keep their last binding.
     */
    public void refreshItem(int position) {
        if (this.recyclerView != null) {
            int childIndex = position - this.findFirstVisible(this.recyclerView.getLayoutManager());
            View itemView = this.recyclerView.getChildAt(childIndex);
            if (itemView != null) {
                TextItem obj = this.getContact(position);
                ContactViewHolder itemHolder = (ContactViewHolder) itemView.getTag();
                if (obj != null && itemHolder != null) {
                    itemHolder.bindContent(obj);
                }
            }
        }
    }

    /**
     * The ID becomes the message object, and the row is redrawn later, when the main looper
     * handles the message, not during this call.
     */
    public void postRefresh(int subGroupID) {
        Message msg = Message.obtain(null, 0, 0, 0, subGroupID);

        if (this.handler != null) {
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Returns the first character of the row's text as the section code, or 35 ('#') when the
     * position holds no contact; the character is not upper-cased here.
     */
    public int getSectionForPosition(int position) {
        // 获取属于第几组
        TextItem item = this.getContact(position);
        return item == null ? 35 : item.getText().charAt(0);
    }

    /**
     * 得到组的位置
     *
     * @param section 大写A-Z 或者 #
     * @return 该组首次出现的位置, 找不到时为 -1
     */
    public int getPositionForSection(int section) {
        // 获取首次出现该组的首个位子
        int position = -1;
        // Lookup order: the precomputed offsets map first, then '#' falls back to row 0, then
        // letters A–Z fall back to a linear scan of the members for the first upper-cased initial
        // that matches. Any other code, such as a lowercase letter missing from the offsets,
        // returns -1. Example: 66 ('B') absent from the offsets scans the members and returns the
        // first index whose text starts with b or B.
        HashList<Integer, Integer> positions = this.objMgr.getLetterData().getOffsets();
        if (positions != null && positions.containsKey(section)) {
            position = positions.get(section);
        } else if (35 /* #简写 */ == section) {
            position = 0;
        } else if (65/*A简写*/ <= section && section <= 90/*Z简写*/) {
            Logger2.verbose("CompanyContactsAdapter, cycle to search:" + (char) section);
            // 遍历查找
            HashList<Integer, TextItem> members = this.objMgr.getMembers();
            if (members != null) {
                int size = members.size();
                for (int index = 0; index < size; ++index) {
                    if (members.getAt(index).getText().toUpperCase().charAt(0) == section) {
                        position = index;
                        Logger2.verbose("CompanyContactsAdapter, getPositionForSection, index:" + index);
                        break;
                    }
                }
            }
        }

        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        // Every row uses the same layout; newHolder does not look at the view type argument.
        return this.newHolder(arg0, arg1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder arg0, int arg1) {
        this.bindHolder((ContactViewHolder) arg0, arg1);
    }

    public ContactViewHolder newHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params while leaving the adding to RecyclerView.
        return new ContactViewHolder(this.inflater.inflate(R.layout.item_net_disk_permission, parent, false));
    }

    public void bindHolder(ContactViewHolder contactHolder, int position) {
        contactHolder.bind(this.getContact(position), position);
    }

    @Override
    public int getItemViewType(int arg0) {
        HashList<Integer, TextItem> itemList = this.objMgr.getLetterData().getContacts();
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public int getItemCount() {
        HashList<Integer, TextItem> itemList = this.objMgr.getLetterData().getContacts();
        return itemList == null ? 0 : itemList.size();
    }


    class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView = null;        // 名字
        private TextView catalogView = null;// 目录索引
        private ImageView headView = null;// 头像
        private ImageView downIcon = null;// 升级降级图标
        private TextView downView = null;// 升级降级文本

        ContactViewHolder(View itemView) {
            super(itemView);
            // Storing the holder as the view's tag lets refreshItem get it back from a raw child
            // view.
            itemView.setTag(this);

            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.catalogView = (TextView) itemView.findViewById(R.id.tv_catalog);
            this.headView = (ImageView) itemView.findViewById(R.id.iv_head);
            this.downIcon = (ImageView) itemView.findViewById(R.id.icon_down);
            this.downView = (TextView) itemView.findViewById(R.id.tv_down);
        }

        void bind(final TextItem itemData, final int position) {
            // A section header shows only on the row where its section starts: the row's section
            // code is mapped back to a first position and compared. E.g. if the offsets put 'A' at
            // 0 and rows 0 to 2 all start with A, row 0 shows the header and rows 1 and 2 hide it.
            // The header text is the row's full text.
            int section = getSectionForPosition(position);
            if (position == getPositionForSection(section)) {
                this.catalogView.setVisibility(View.VISIBLE);
                this.catalogView.setText(itemData.getText());
            } else {
                this.catalogView.setVisibility(View.GONE);
            }
            this.bindContent(itemData);
            // Both listeners are replaced on every bind, so a recycled holder reports the position
            // and item index of its current row, not of a row it showed earlier.
            downIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position, itemData.getIndex());
                    }
                }
            });
            downView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position, itemData.getIndex());
                    }
                }
            });
        }

        /**
         * Sets only the text and the avatar, which is why refreshItem can call it alone; the
         * displayed name depends on the manager's current group ID.
         */
        private void bindContent(TextItem itemData) {
            // 固定显示为管理员
            downView.setText("管理员");
            this.nameView.setText(itemData.getDisplayTextOrDay(objMgr.getCurrentGroupId()));
            itemData.loadInto(activity, headView);
        }
    }


    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /** While busy (scrolling) the rows are not redrawn; refreshData() redraws them all. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void refreshData() {
        // Rebinds every row, headers and listeners included, unlike refreshItem, which touches a
        // single row's content.
        this.notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        /**
         * itemIndex is the bound item's getIndex(), which is separate from the adapter position.
         */
        void onItemClick(View view, int position,int itemIndex);
    }
}
