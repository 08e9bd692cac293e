/*
 * Binds one row of the chat record screen using the same holder typing and caching as the chat
 * list. It also highlights the background of the message whose id matches the search manager's
 * keyword. Selection goes through the ChatMsgSearchManager passed in, and the cover and tick are
 * shown while that manager reports searching.
 */
package com.norraVik.widget.msgitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatMsgRecordActivity;
import com.norraVik.adapter.ChatMsgRecordAdapter;
import com.norraVik.chatMsg.ChatMsgSearchManager;
import com.norraVik.misc.HashList;
import com.norraVik.view.ChatMsgRecordView;
import com.norraVik.viewData.ChatMsgViewData;

/**
 * item的视图与控件的绑定。
 * 本类用于聊天记录界面
 */

public class RecordItemBinder {
    private BaseActivity activity = null;
    private View itemView = null;
    /**
     * Supplied by the caller; bind reads its keyword, and refreshSelect reads its searching state
     * and selected ids.
     */
    private ChatMsgSearchManager selectionManager = null;
    private ChatMsgRecordAdapter adapter = null;

    private ChatMsgViewData msg = null;
    private HashList<Integer, MsgItemHolder> holders = null;

    //  视图
    private RelativeLayout msgLayout = null;
    private RelativeLayout coverLayout = null;
    private ImageView selectIcon = null;

    public RecordItemBinder(BaseActivity activity, ChatMsgRecordAdapter adapter, ChatMsgSearchManager selectionManager, View itemView) {
        this.activity = activity;

        this.selectionManager = selectionManager;
        this.adapter = adapter;
        this.itemView = itemView;
        this.holders = new HashList<>();
        findViews();
        setupClick();
    }

    private void findViews() {
        msgLayout = (RelativeLayout) itemView.findViewById(R.id.msg);
        coverLayout = (RelativeLayout) itemView.findViewById(R.id.rl_msg_cover);
        selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
    }

    private void setupClick() {
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msg == null) {
                    return;
                }
                boolean success = true;

                // Toggles the selection; unlike the chat list, there is no mode or attachable
                // check before the add.
                if (selectionManager.containsMsg(msg.getMsgId())) {
                    selectionManager.removeMsg(msg);
                } else {
                    if (!selectionManager.addMsg(msg)) {// 若无法添加
                        // A refused add shows a toast with 9 between two strings only for
                        // attachable messages; for unattachable ones success stays true and the
                        // row still refreshes.
                        if (msg.isAttachable()) {
                            activity.showToast(activity.getString(R.string.max_message) + "9" //
                                    + activity.getString(R.string.max_message_per));
                            success = false;
                        }
                    }
                }
                if (success) {
                    // The menu update and icon refresh run only when the activity is a
                    // ChatMsgRecordActivity, whose current view is cast to ChatMsgRecordView.
                    if (RecordItemBinder.this.activity instanceof ChatMsgRecordActivity) {
                        ((ChatMsgRecordView) RecordItemBinder.this.activity.getCurrentView()).updateMenuEnabled();
                        refreshSelect();
                    }
                }
            }
        });
    }

    private MsgItemHolder getHolder(int type) {
        MsgItemHolder holder;
        // Lazily builds one holder per type 0 to 3 and caches it in holders; other types return
        // null.
        holder = holders.get(type);
        if (holder == null) {
            switch (type) {
                case 0:// 假item
                    holder = new FakeHintHolder(activity, adapter, itemView);
                    break;
                case 1:
                    holder = new SendMessageHolder(activity, adapter, itemView);
                    break;
                case 2:
                    holder = new ReceiveMessageHolder(activity, adapter, itemView);
                    break;
                case 3:
                    holder = new MsgGroupHolder(activity, adapter, itemView);
                    break;
            }
            if (holder != null) {
                holders.append(type, holder);
            }
        }
        return holder;
    }

    public void bind(ChatMsgViewData msg) {
        if (msg == null) {
            return;
        }
        this.msg = msg;
        // getMsgId must be non-null here. The row whose id equals the keyword gets the selected
        // background and every other row the unselected one, so recycled rows are reset.
        boolean isDirectView = msg.getMsgId().equals(selectionManager.getKeyword());// 判断为跳转后的消息
        msgLayout.setBackgroundColor(activity.getColorRes(isDirectView ? R.color.search_select_msg_bg_color //
                : R.color.search_unselect_msg_bg_color));
        int type;// msg's temp holder type;
        // Same type rules as ChatItemBinder: 0 for edit state 1, 3 for the listed statuses or
        // content types, then 1 for hidden and 2 otherwise.
        if (msg.getEditState() == 1) {// 假消息
            type = 0;
        } else {
            if (msg.getStatus() == 2 //
                    || msg.getStatus() == 4 //
                    || msg.getStatus() == 5 //
                    || msg.getStatus() == 6 //
                    || msg.getContentType() == 8 //
                    || msg.getContentType() == 10 //
                    || msg.getContentType() == 11 //
                    || msg.getContentType() == 13) {
                type = 3;
            } else {
                if (msg.isHidden()) {
                    type = 1;
                } else {
                    type = 2;
                }
            }
        }
        MsgItemHolder holder = getHolder(type);
        if (holder != null) {
            // Hides every cached holder except the one for this type.
            for (int i = 0; i < holders.size(); i++) {
                holders.getAt(i).setVisible(type == holders.keyAt(i));
            }
            holder.setMessage(msg);
            refreshSelect();
        }
    }

    private void refreshSelect() {
        // There is no null check on msg here; this is reached only after bind sets msg or after
        // the click's null check.
        if (selectionManager.isSearching()) {
            coverLayout.setVisibility(View.VISIBLE);
            if (!msg.isAttachable()) {// 对于某些不能选择的消息，隐藏选择框
                selectIcon.setVisibility(View.INVISIBLE);
                return;
            } else {
                selectIcon.setVisibility(View.VISIBLE);
            }

            boolean isSelected = selectionManager.containsMsg(msg.getMsgId());
            selectIcon.setImageResource(isSelected ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
        } else {
            coverLayout.setVisibility(View.GONE);
            selectIcon.setVisibility(View.GONE);
        }
    }
}
