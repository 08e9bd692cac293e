/*
 * Binds one chat list row. Each message is sorted into a holder type, the holder for that type is
 * created once per row and kept, and only that holder is shown. A cover layout over the row
 * toggles the message in the ChatMsgManager's recent-message selection, and refreshSelect keeps
 * the cover and tick icon in step with that selection. isContentVisible measures how much of the
 * content is on screen.
 */
package com.norraVik.widget.msgitem;

import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.ChatMsgViewData;

/**
 * 聊天界面中消息item的视图与控件的绑定。
 */

public class ChatItemBinder {
    private BaseActivity activity = null;
    private View itemView = null;
    private ChatMsgManager selectionManager = null;
    private ChatMessageAdapter adapter = null;

    private ChatMsgViewData msg = null;
    /**
     * Holders keyed by type and created lazily by getHolder; all of them share this row's itemView
     * and stay cached for the row's life.
     */
    private HashList<Integer, MsgItemHolder> holders = null;

    //  视图
    private RelativeLayout msgLayout = null;
    private View contentLayout = null;
    private RelativeLayout coverLayout = null;
    private ImageView selectIcon = null;

    public ChatItemBinder(BaseActivity activity, ChatMessageAdapter adapter, View itemView) {
        this.activity = activity;

        // Taken from the activity's MainApp rather than passed in by the adapter.
        this.selectionManager = this.activity.getMainApp().getChatMsgMgr();
        this.adapter = adapter;
        this.itemView = itemView;
        this.holders = new HashList<>();
        findViews();
        setupClick();
    }

    private void findViews() {
        msgLayout = (RelativeLayout) itemView.findViewById(R.id.msg);
        contentLayout = itemView.findViewById(R.id.rl_msg_content);
        coverLayout = (RelativeLayout) itemView.findViewById(R.id.rl_msg_cover);
        selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
    }

    private void setupClick() {
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing unless the manager reports paused, a message is bound, and
                // that message is attachable.
                if (!selectionManager.isPaused()) {
                    return;
                }
                if (msg == null) {
                    return;
                }
                if (!msg.isAttachable()) {
                    return;
                }
                boolean success = true;

                // Toggle: a message already in the selection is removed; otherwise it is added,
                // and a refused add shows the max_message toast and skips the refresh.
                if (selectionManager.containsRecentMsg(msg.getMsgId())) {
                    selectionManager.removeRecentMsg(msg);
                } else {
                    if (!selectionManager.addRecentMsg(msg)) {
                        activity.showToast(activity.getString(R.string.max_message));
                        success = false;
                    }
                }
                if (success) {
                    ((ChatView) ChatItemBinder.this.activity.getCurrentView()).refreshBottomBar();
                    refreshSelect();
                }
            }
        });
    }

    private MsgItemHolder getHolder(int type) {
        MsgItemHolder holder;
        holder = holders.get(type);
        // Types outside 0 to 3 return null and nothing is cached.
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
        int type;// msg's temp holder type;
        // Edit state 1 gives 0; the listed statuses or content types give 3; otherwise hidden
        // messages give 1 and the rest 2. Example: status 4 with isHidden true still maps to 3.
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
            // Only the holder whose key equals type is made visible; holders created for earlier
            // messages in this recycled row are hidden.
            for (int i = 0; i < holders.size(); i++) {
                holders.getAt(i).setVisible(type == holders.keyAt(i));
            }
            holder.setMessage(msg);
            refreshSelect();
        }
    }

    public ChatMsgViewData getMsg() {
        return msg;
    }

    /**
     * 检查消息是否(在屏幕上)全部完整显示
     * @return 布尔值,若是消息item完整显示则返回true,反之false
     */
    public boolean isContentVisible() {

        // The visible height is compared with a fraction of the item or screen height using
        // integer division. With a 2000 px screen, a 600 px item needs more than 400 px visible, a
        // 1500 px item more than 750, and a 2400 px item more than 1333.
        Rect rect = new Rect();
        contentLayout.getGlobalVisibleRect(rect);
        int iHeight = contentLayout.getHeight();
        int iPortraitheight = ScreenInfo.getScreenHeight();
        if (iHeight < iPortraitheight / 2) {// 如果msg item高度 小于 半屏大小
            if (rect.height() <= iHeight * 2 / 3) {
                return false;
            }
        } else if (iHeight < iPortraitheight) {
            if (rect.height() <= iHeight / 2) {
                return false;
            }
        } else {
            if (rect.height() <= iPortraitheight * 2 / 3) {
                return false;
            }
        }
        return true;
    }

    private void refreshSelect() {
        // The cover shows only in paused mode with a bound message. Unattachable messages keep the
        // cover but set the icon INVISIBLE, so it keeps its space; outside that mode both are
        // GONE.
        if (selectionManager.isPaused() && msg != null) {
            coverLayout.setVisibility(View.VISIBLE);
            if (!msg.isAttachable()) {// 对于某些不能选择的消息，隐藏选择框
                selectIcon.setVisibility(View.INVISIBLE);
                return;
            } else {
                selectIcon.setVisibility(View.VISIBLE);
            }

            boolean isSelected = selectionManager.containsRecentMsg(msg.getMsgId());
            selectIcon.setImageResource(isSelected ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
        } else {
            selectIcon.setVisibility(View.GONE);
            coverLayout.setVisibility(View.GONE);
        }
    }
}
