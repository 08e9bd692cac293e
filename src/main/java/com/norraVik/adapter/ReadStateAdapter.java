/*
 * RecyclerView adapter listing the members that the chat message loader's onMemberDelete returns
 * for one server message id, each shown with an avatar and a name. The name is the chat manager's
 * display name for the item's index, or the item's title when that is empty. A row whose data is
 * neither paused nor loading is marked as loading and requests it once with a flagged
 * ItemListMessage.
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
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.SettingItem;

public class ReadStateAdapter extends ClickableRecyclerAdapter {

    // ******************************** 属性区 ********************************

    //成员变量
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    /**
     * Keyed by Integer, but read only by position through getAt.
     */
    private HashList<Integer, SettingItem> items = null;


    // ******************************** 构造区 ********************************

    //构造函数
    public ReadStateAdapter(BaseActivity targetActivity, String serverMsgID) {
        activity = targetActivity;
        inflater = activity.getLayoutInflater();
        items = targetActivity.getMainApp().getChatMsgMgr().getMessageLoader().onMemberDelete(serverMsgID);
    }


    // ******************************** 方法区 ********************************

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((MemberHolder) holder).bind(items.getAt(position));
    }

    // * 覆写的方法
    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it keeps the row XML's layout params and
        // leaves attachment to the RecyclerView.
        return inflater.inflate(R.layout.msg_read_state_obj_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
        return new MemberHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays with the row position, not with the member.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    // ******************************** 内部类区 ********************************

    public class MemberHolder extends RecyclerView.ViewHolder {

        //成员变量
        ImageView headView = null;
        TextView nameView = null;

        //构造函数
        MemberHolder(View itemView) {
            super(itemView);
            headView = (ImageView) itemView.findViewById(R.id.head);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }

        void bind(SettingItem item) {
            item.loadInto(activity, headView);

            String remarkName = activity.getMainApp().getChatMsgMgr().getDisplayName(activity, item.getIndex(), false, false);
            nameView.setText(TextUtils.isEmpty(remarkName) ? item.getTitle() : remarkName);

            // Calling startLoading before sending stops a re-bind from requesting the same member
            // twice while it stays loading. The message carries the key with its flag set to true.
            if (!item.isPaused() && !item.isLoading()) {
                item.startLoading();
                activity.sendMessage(ItemListMessage.createWithTextFlag(0, item.getKey(), true));
            }
        }
    }

}
