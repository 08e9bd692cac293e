/*
 * Feeds a ListView of mention candidates taken from an AtFunctionFG, showing a letter header above
 * the first member of each initial, a role badge, an optional selection mark, and the avatar and
 * name. Binding a row can ask the activity to fetch that member's data. postNameLookup later
 * passes a member key to a main-thread Handler, which finds the member's index and rebinds only
 * that visible row through refreshItem. Section lookups try the model's getLetterPosition first
 * and fall back to a linear scan. After release, the adapter can no longer serve getCount or
 * getView, since both read members.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.AtActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.imageEngine.HeadImageEngine;
import com.norraVik.objmgr.list.AtFunctionFG;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.MentionViewData;

public class AtMemberAdapter extends BaseAdapter implements SectionIndexer {
    private ListView listView = null;
    private AtActivity activity = null;
    private LayoutInflater inflater = null;
    private AtFunctionFG members = null;

    private boolean fetchDisabled = false;        // 是否禁止请求成员信息


    private Handler handler = null;
    /**
     * Only the value 2 is tested, in bind, where it allows the already-selected mark for the
     * member whose index equals the enterprise data index.
     */
    private int mode = 0;

    public AtMemberAdapter(AtActivity activity, AtFunctionFG members) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.members = members;

        // The Handler is built on the activity's main looper, so refreshItem touches views on the
        // UI thread whichever thread calls postNameLookup.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String did = (String)msg.obj;
                if (!TextUtils.isEmpty(did)) {
                    // A key that is no longer in the list gives a negative index, and the message
                    // is dropped without touching any row.
                    int index = AtMemberAdapter.this.members.indexOfAtMemberKey(did);
                    if (index >= 0) {
                        refreshItem(index);
                    }
                }
            }
        };
    }

    /**
     * Nulls the handler first so later postNameLookup calls are ignored, then drops the view,
     * activity and model references.
     */
    public void release() {
        if (handler != null) {
            // A null token removes every pending lookup, so none runs after the fields below are
            // nulled.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        listView = null;

        activity = null;
        inflater = null;
        members = null;
        fetchDisabled = false;

    }

    /**
     * Must be called before lookups can update anything; refreshItem does nothing while listView
     * is null.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }


    public void setFetchDisabled(boolean fetchDisabled) {
        this.fetchDisabled = fetchDisabled;
    }


    @Override
    public int getCount() {
        return this.members.getAtMemberCount();
    }

    @Override
    public Object getItem(int position) {
        return this.members.getAtMemberAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberHolder holder = null;
        MentionViewData member = this.members.getAtMemberAt(position);

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_at, null);
            holder = new MemberHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MemberHolder) convertView.getTag();
        }

        // A header shows only on the first row of its section. For example, with rows "Anna",
        // "Alex", "Bob", row 1 has section 'A' whose first position is 0, so its header is hidden;
        // row 2 is the first 'B', so it gets one. The '@' section never gets a header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section) && section != '@') {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.catalogView.setText(member.getName());
        } else {
            holder.titleLayout.setVisibility(View.GONE);
        }

        holder.bind(member);

        return convertView;
    }

    private void refreshItem(int pos) {
        if (listView != null) {
            // ListView children cover only the visible rows. For example, pos 12 with first
            // visible position 10 maps to child 2.
            int offset = pos - listView.getFirstVisiblePosition();
            // Rows scrolled out of view give a null child and are skipped; getView binds them
            // fresh when they reappear.
            View itemView = listView.getChildAt(offset);
            if (itemView != null) {
                MentionViewData mention = this.members.getAtMemberAt(pos);
                MemberHolder holder = (MemberHolder) itemView.getTag();
                if (mention != null && holder != null) {
                    holder.bind(mention);
                }

            }
        }
    }


    public void postNameLookup(String did) {
        // Message.obtain takes a pooled message with what, arg1 and arg2 all 0 and the member key
        // as obj, which is the only field handleMessage reads.
        Message msg = Message.obtain(null, 0, 0, 0, did);
        if (this.handler != null) {
            this.handler.sendMessage(msg);
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // 获取列表中指定位置的成员
        MentionViewData member = this.members.getAtMemberAt(position);
        // A position with no member falls into the '#' section.
        if (member == null) {
            return '#';
        }
        // 返回该成员名称的首字母
        return member.getName().charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // 获取首字母为sectionIndex的成员的位置
        int position = this.members.getLetterPosition(sectionIndex);
        // 如果该首字母的成员不存在,则遍历成员查找
        if (position < 0) {
            // The '@' section always starts at row 0.
            if ('@' == sectionIndex) {
                position = 0;
                return position;
            }

            // Codes 65 to 90 are 'A' to 'Z'. For example, for 'B' (66) the scan upper-cases each
            // name's first character and returns the first row whose initial is 'B', or -1 if none
            // matches.
            if ((sectionIndex >= 65 && sectionIndex <= 90) || '#' == sectionIndex) {
                Logger2.info("AtAdapter, cycle to search:" + (char)sectionIndex);
                int number = this.members.getAtMemberCount();
                for (int i = 0; i < number; i++) {
                    // 获取成员
                    MentionViewData member = this.members.getAtMemberAt(i);
                    // 获取首字母
                    char portrait = member.getName().toUpperCase().charAt(0);
                    // 如果该成员的首字母是sectionIndex, 则返回其位置
                    if (portrait == sectionIndex) {
                        position = i;
                        Logger2.info("AtAdapter, getPositionForSection, index:" + position);
                        return position;
                    }
                }
                return -1;
            }
            // Any other code, including lowercase letters, has no position.
            position = -1;
        }
        return position;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Caches a row's child views as the row's tag. bind sets visibility on every badge and mark
     * each time, so a recycled row keeps no state from the member it showed before.
     */
    class MemberHolder {
        private TextView catalogView = null;
        private TextView adminView = null;
        private RelativeLayout titleLayout = null;
        private TextView nameView = null;
        private ImageView checkView = null;
        private ImageView avatarView = null;


        MemberHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.tv_name);
            this.adminView = (TextView) view.findViewById(R.id.tv_admin);
            this.checkView = (ImageView) view.findViewById(R.id.checkbox_select_item);
            this.catalogView = (TextView) view.findViewById(R.id.tv_catalog);
            this.titleLayout = (RelativeLayout) view.findViewById(R.id.title_letter);
            this.avatarView = (ImageView) view.findViewById(R.id.iv_head);
        }

        void bind(MentionViewData member) {
            if (member != null) {
                // Members with index 5 get the at_all drawable, shown as a rounded avatar, instead
                // of a loaded avatar.
                if (member.getIndex() == 5) {
                    HeadImageEngine engine = activity.getMainApp().getImageEngine();
                    RoundedBitmapDrawable drawable = engine.toRoundedDrawable(activity,
                            ContextCompat.getDrawable(activity, R.drawable.at_all), -1);
                    engine.setHeadDrawable(avatarView, ImageView.ScaleType.FIT_CENTER, drawable);
                    // Excludes one entry from the count. For example, 11 members formats the key
                    // with 10; with a single member, memberCount is 0 and only the key is shown.
                    int memberCount = members.getAtMemberCount() - 1;
                    nameView.setText(memberCount > 0 ? String.format(activity.getStringRes(R.string.at_all_n_member), members.getKey(), memberCount) : members.getKey());
                } else {
                    member.loadInto(activity, this.avatarView);
                    nameView.setText(members.getDisplayName(member));
                }

                // A member whose index equals the model's getVersion gets the yellow group_host
                // badge. Other highlighted members get a blue badge whose text depends on
                // getHashType, and it is hidden for hash types other than 1 and 3.
                if (member.getIndex() == members.getVersion()) {
                    adminView.setVisibility(View.VISIBLE);
                    adminView.setText(activity.getStringRes(R.string.group_host));
                    adminView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
                } else if (member.isHighlighted()) {
                    adminView.setVisibility(View.VISIBLE);
                    adminView.setBackgroundResource(R.drawable.cc_member_identify_blue);
                    switch (members.getHashType()) {
                        case 1:
                            adminView.setText(activity.getStringRes(R.string.admin));
                            break;
                        case 3:
                            adminView.setText(activity.getStringRes(R.string.charge_man));
                            break;
                        default:
                            adminView.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    adminView.setVisibility(View.GONE);
                }

                // The check mark is hidden unless the model is expanded. When shown, mode 2 with a
                // matching enterprise index overrides the selected or unselected state that
                // isAll() gives.
                if (!members.isExpanded()) {
                    checkView.setVisibility(View.GONE);
                } else {
                    checkView.setVisibility(View.VISIBLE);
                    if (mode == 2 && member.getIndex() == activity.getMainApp().getEnterpriseData().getIndex()) {
                        checkView.setImageResource(R.drawable.item_already_select);
                    } else {
                        if (member.isAll()) {
                            checkView.setImageResource(R.drawable.photo_item_selected);
                        } else {
                            checkView.setImageResource(R.drawable.photo_item_unselected);
                        }
                    }
                }

                // startLoading is called before the request is sent, so later binds of the same
                // member skip this block while isLoading() reports true. setFetchDisabled(true)
                // stops all such requests.
                if (!fetchDisabled && !member.isPaused() && !member.isLoading()) {
                    member.startLoading();
                    activity.sendMessage(ItemListMessage.createWithTextFlag(0, member.getKey(), true));
                }
            }
        }
    }
}
