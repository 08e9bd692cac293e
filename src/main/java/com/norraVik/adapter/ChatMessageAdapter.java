/*
 * Presents a grouped message list in an expandable list view for the chat screen. Each group
 * renders as a header row that can show a time label and a spinning icon, and each child is a
 * message drawn by a ChatItemBinder. The adapter also runs the pull-to-refresh cycle for history:
 * startRefresh inserts the indicator group and arms a 6-second timeout, loadMoreMessages asks the
 * session manager for history, restoreScrollPosition records where to land, and finishRefresh
 * removes the indicator and restores the scroll. Scrolling to the bottom retries through a
 * weak-referenced Handler in 50 ms steps until the last rows are visible or a 1000 ms budget runs
 * out.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.ChatMsgManagerBg;
import com.norraVik.chatMsg.GroupedMsgList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.MessageCopyText;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.MsgReadStateUpdater;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.view.ChatView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.PriorityRanking;
import com.norraVik.widget.PhotoProgressView;
import com.norraVik.widget.msgitem.ChatItemBinder;
import com.norraVik.widget.msgitem.MsgTextHolder;
import com.handmark.pulltorefresh.library.CCExpListView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Every data change re-expands all groups, so the list always appears as a flat run of group
 * headers, each followed by its messages.
 */
public class ChatMessageAdapter extends BaseExpandableListAdapter {
    /**
     * This is the only message code MsgAdapterHandler acts on, and each one re-enters jumpToLast
     * with a 50 ms delay.
     */
    private static final int MSG_JUMP_TO_LAST = 0x01;
    private CCExpListView listView = null;
    private BaseActivity activity;
    private ChatMsgManager session;
    /**
     * Holds the text views registered through addTimeView. invalidateTimeViews redraws them, and
     * clearTimeViews blanks them and forgets them.
     */
    private LinkedList<View> timeViews;
    /**
     * Holds progress views whose tag is expected to hold a ChatMsgViewData. updatePhotoProgress
     * advances them.
     */
    private LinkedList<PhotoProgressView> photoViews;
    private LayoutInflater inflater;
    private GroupedMsgList msgCollection;
    /**
     * This is copied from ChatMsgManagerBg.INIT_MSG_NUM at construction and again in
     * reloadInitialCount, so later changes to that field show up only after a reload.
     */
    private int initialCount;
    private MsgReadStateUpdater scrollHelper;
    private MsgAdapterHandler handler;
    private DoubleClickHelper doubleClickHelper;
    /**
     * A value of -1 means no saved position. finishRefresh treats -1 as nothing to restore and
     * resets both fields to -1 once a refresh ends.
     */
    private int savedPosition = -1, savedTop = -1;
    // 0 = idle, 1 = loading history, 2 = history requested
    private int refreshState = 0;
    /**
     * Holds the id of the newest ScrollRefreshTask. A timeout task whose id differs does nothing,
     * so an older timer cannot end a newer refresh.
     */
    private int refreshToken = -1;
    /**
     * Counts the milliseconds spent retrying in jumpToLast. It grows by 50 per retry and resets
     * when the bottom is reached or the budget is spent, and scrollToLastMessage adds to it as
     * well.
     */
    private int intermissionCount = 0;
    /**
     * These hold the scroll target set by restoreScrollPosition. Only a finishRefresh that did not
     * time out applies it and then resets both fields to -1.
     */
    private int pendingPosition = -1, pendingTop = -1;
    private SelectionCallback refreshListener = null;

    public ChatMessageAdapter(BaseActivity _act) {
        this.activity = _act;
        inflater = activity.getLayoutInflater();
        msgCollection = new GroupedMsgList();
        session = activity.getMainApp().getChatMsgMgr();
        scrollHelper = session.getObjectManager();
        timeViews = new LinkedList<>();
        photoViews = new LinkedList<>();
        initialCount = ChatMsgManagerBg.INIT_MSG_NUM;
        handler = new MsgAdapterHandler(this);
        doubleClickHelper = new DoubleClickHelper();
        // A double click opens an excerpt view with the message's copy text. Null messages,
        // messages with special status, content type 12 and messages still uploading are ignored.
        doubleClickHelper.setDoubleClickListener(new DoubleClickHelper.DoubleClickListener() {

            @Override
            public void onDoubleClick(ChatMsgViewData msg) {
                if (msg == null) {
                    return;
                }
                if (msg.isSpecialStatus()) {
                    return;
                }
                if (msg.getContentType() == 12) {
                    return;
                }
                if (msg.isUploading()) {
                    return;
                }
                String copyText = MessageCopyText.buildCopyText(activity, msg, 1);
                ActivitySwitcher.openMsgExcerpt(activity, copyText, msg.getProgress());
            }
        });
    }

    /**
     * Every registered view must be a TextView, or the cast throws. The photo views are forgotten
     * here as well.
     */
    public void clearTimeViews() {
        for (int i = 0; i < timeViews.size(); i++) {
            TextView v = (TextView) timeViews.get(i);
            v.setText("");
        }
        timeViews.clear();
        photoViews.clear();
    }

    public void setListView(CCExpListView lv) {
        listView = lv;
    }

    /**
     * Returns null rather than an empty list when there is no list view or it has no children.
     * Rows whose tag is not a ChildViewHolder, such as group headers, are skipped.
     */
    public List<ChatItemBinder> getVisibleItems() {
        List<ChatItemBinder> binders = null;
        if ((listView != null) && (listView.getChildCount() != 0)) {
            binders = new LinkedList<>();
            View childView;
            Object tag;
            for (int i = 0; i < listView.getChildCount(); i++) {
                childView = listView.getChildAt(i);
                tag = childView.getTag();
                if ((tag != null) && (tag instanceof ChildViewHolder)) {
                    binders.add(((ChildViewHolder) tag).binder);
                }
            }
        }
        return binders;
    }

    /**
     * Replaces the collection with the manager's current chat data. It then strips the refresh
     * indicator group so a reload never carries a stale spinner, and notifyDataSetChanged
     * re-expands the groups.
     */
    public void reloadCollection() {
        if (activity != null) {
            msgCollection = activity.getMainApp().getChatMsgMgr().getCurrentChatData();
        } else {
            Logger2.error("CCMsgAdapter m_act is null !!!!");
        }
        if (msgCollection != null) {
            // drop the refresh indicator group
            msgCollection.removeGroup(19690101);
            notifyDataSetChanged();
        } else {
            Logger2.error("CCMsgAdapter MsgCollection is null !!!!");
        }
    }

    // region-Alive-Scroll-Refresh

    public void setRefreshListener(SelectionCallback refreshListener) {
        // onConfirm fires when startRefresh begins a refresh. onCancel fires only on the finishing
        // branch of finishRefresh.
        this.refreshListener = refreshListener;
    }

    // endregion

    void setMsgCollection(GroupedMsgList gml) {
        msgCollection = gml;
    }

    public GroupedMsgList getMsgCollection() {
        return msgCollection;
    }

    public int getRefreshState() {
        return refreshState;
    }

    public ChatActivity getChatActivity() {
        // Throws ClassCastException if the activity given to the constructor is not a
        // ChatActivity.
        return (ChatActivity)activity;
    }

    public int getInitialCount() {
        return initialCount;
    }

    // region 聊天内容项

    public void addTimeView(final MsgTextHolder holder) {
        // Registers the holder's text view for later redraws and sends its clicks to the
        // double-click detector. A null holder is ignored.
        if (holder != null) {
            TextView tv = holder.getTextView();
            if (timeViews != null) {
                timeViews.add(tv);
            }
            holder.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doubleClickHelper.handleClick(holder.getMsgData());
                }
            });
        }
    }

    public void addPhotoView(@NonNull PhotoProgressView view) {
        photoViews.add(view);
    }

    // endregion

    private void expandAllGroups() {
        // Called after every notify, so groups added since the last change are expanded too.
        if ((listView == null) || (msgCollection == null)) {
            return;
        }
        for (int i = 0; i < msgCollection.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    public boolean startRefresh() {
        // A missing or single-group collection never enters the refresh state.
        if ((msgCollection == null) || (msgCollection.isSingleGroup())) {
            return false;
        }

        // A refresh can start only from state 0. A second pull while loading or waiting for
        // history returns false with no side effects.
        if ((listView != null) && (refreshState == 0)) {
            if (refreshListener != null) {
                refreshListener.onConfirm();
            }
            // add the refresh indicator group
            msgCollection.getOrCreateGroup(19690101);

            refreshToken = TimeUtil.getElapsedSeconds();
            ScrollRefreshTask task = new ScrollRefreshTask();
            // The token becomes this task's id, so only this timer can end the refresh as a
            // timeout. A later startRefresh replaces the token.
            refreshToken = task.getTaskId();
            // time out the refresh after 6 seconds
            listView.postDelayed(task, 6000L);

            // The notify runs before the state changes so that the newly added indicator group is
            // drawn.
            notifyDataSetChanged();
            refreshState = 1;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only moves state 1 to state 2. Calling it twice, or before startRefresh, does nothing.
     */
    public void loadMoreMessages() {
        if ((listView != null) && (session != null) && (refreshState == 1)) {
            session.pullDownHistory(activity);
            refreshState = 2;
        }
    }

    /**
     * Ignored while no list view is attached, so the saved position keeps its old value.
     */
    public void saveScrollPosition(int pos, int top) {
        if (listView != null) {
            savedPosition = pos;
            savedTop = top;
        }
    }

    private void setPendingScroll(int pos, int top) {
        this.pendingPosition = pos;
        this.pendingTop = top;
    }

    public void finishRefresh(boolean isTimeOut) {
        if ((listView == null) || (refreshState == 0) || (msgCollection == null)) {
            return;
        }
        // When history arrived and the list still sits at row 0 with a saved position, the list is
        // first moved back to that position. This method then runs again 80 ms later, and it
        // repeats until the first visible row moves off 0, when it falls to the finishing branch.
        // With no saved position it finishes at once through the timeout path, which skips the
        // pending scroll.
        if ((isTimeOut == false) && (listView.getFirstVisiblePosition() == 0)) {
            if (savedPosition == -1) {
                finishRefresh(true);
            } else {
                listView.post(new Runnable() {
                    public void run() {
                        if (listView != null)
                            listView.setSelectionFromTop(savedPosition, savedTop);
                    }
                });
                listView.postDelayed(new Runnable() {
                    public void run() {
                        finishRefresh(false);
                    }
                }, 80);
            }
        } else {
            // The finishing branch clears the saved position, removes the indicator group and
            // returns to state 0, so a new refresh can start.
            savedPosition = -1;
            savedTop = -1;
            msgCollection.removeGroup(19690101);
            refreshState = 0;
            notifyDataSetChanged();
            Logger2.debug("chatRefresh", "onRefreshFinish: _pos=" + pendingPosition + ", _top=" + pendingTop + ", _isTimeOut=" + isTimeOut + ", FirstVisiblePosition:" + listView.getFirstVisiblePosition());
            // The pending target from restoreScrollPosition is applied only when history actually
            // arrived. On a timeout the pending values are left as they were.
            if (!isTimeOut) {
                listView.setSelectionFromTop(pendingPosition, pendingTop);
                setPendingScroll(-1, -1);
            }
            // Re-enables drawing that restoreScrollPosition may have disabled in state 2.
            listView.setEnableDraw();

            if (refreshListener != null) {
                refreshListener.onCancel();
            }
        }
        // Runs on every path past the early return, including the intermediate restore pass, so
        // the ChatView refreshes on each 80 ms retry.
        ChatView.scrollState = 0;
        if (activity.getCurrentView() instanceof ChatView) {
            ((ChatView) activity.getCurrentView()).onRefresh();
        }
    }

    /**
     * fireListener is posted so that it runs after the list has laid out the new selection.
     */
    private void updateScrollHelper() {
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollHelper != null) {
                        scrollHelper.fireListener();
                    }
                }
            });
        }
    }

    /**
     * Returns null without a list view. Otherwise it returns the first visible position plus one,
     * and the top of the child at index headerCount + 2 (0 if there is none). For example, with
     * first visible row 10 and one header, the result is {11, top of child 3}.
     */
    public int[] getFirstVisibleOffset() {
        int[] offsetInfo = null;
        if (listView != null) {
            int lastFirstVisPos = listView.getFirstVisiblePosition();
            int headerCount = listView.getHeaderViewsCount();
            View firstChangeView = listView.getChildAt(headerCount + 2);
            offsetInfo = new int[]{lastFirstVisPos + 1, firstChangeView == null ? 0 : firstChangeView.getTop()};
        }
        return offsetInfo;
    }

    /**
     * In state 2 drawing is turned off until finishRefresh turns it back on, and exceptions from
     * that call are swallowed. The position is only recorded here and applied later by
     * finishRefresh.
     */
    public void restoreScrollPosition(int pos, int topDiff) {
        if (listView != null) {
            if (refreshState == 2) {
                try {
                    listView.setDisableDraw();
                } catch (Exception e) {
                }
            }

            // 设置滑动位置 + 刷新
            setPendingScroll(pos, topDiff);
            notifyDataSetChanged();
        }
    }

    /**
     * Counts one row per group plus that group's children. For example, 3 groups holding 4, 2 and
     * 5 messages give 3 + 11 = 14.
     */
    public int getTotalItemCount() {
        int totalCount = 0, groupCount = 0;
        if (msgCollection != null) {
            groupCount = msgCollection.getGroupCount();
        }
        totalCount += groupCount;
        for (int i = 0; i < groupCount; i++) {
            totalCount += msgCollection.getGroup(i).getCount();
        }
        return totalCount;
    }

    /**
     * The delayed path waits 200 ms and checks listView again, because release may have cleared it
     * in the meantime.
     */
    public void scrollToTop(boolean delayed) {
        if (listView != null) {
            if (delayed) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.setSelection(0);
                        }
                    }
                }, 200L);
            } else {
                listView.setSelection(0);
            }
        }
    }

    /**
     * Each delayed attempt selects the last row, then checks isAtBottom. On a miss it adds 50 ms
     * and queues a retry, which the handler turns into jumpToLast(true, 50). The counter reaches
     * 1000 after 20 misses, so the 21st attempt stops either way. Stopping marks the manager as
     * scrolled to the bottom and resets the counter.
     */
    public void jumpToLast(boolean delayed, final int intermissionMs) {
        if (listView != null) {
            if (delayed) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.setSelection(listView.getCount() - 1);
                            // retry until the bottom is visible, giving up after 1000 ms in total
                            if (isAtBottom() || intermissionCount >= 1000) {
                                activity.getMainApp().getChatMsgMgr().setHasScrolledToBottom(true);
                                intermissionCount = 0;
                                Logger2.trace("debugTest", "CCMsgNewAdapter, jumpToLast, 1, m_intermission2=" + intermissionCount
                                        + ", curItem=" + listView.getSelectedItemPosition()
                                        + ", lastVisPos=" + listView.getLastVisiblePosition()
                                        + ", firstVisPos=" + listView.getFirstVisiblePosition()
                                        + ", childCount=" + listView.getChildCount()
                                        + ", isInTouchMode=" + listView.isInTouchMode()
                                );
                            } else {
                                intermissionCount += 50;

                                Message msg = new Message();
                                msg.what = MSG_JUMP_TO_LAST;
                                handler.sendMessage(msg);

                                Logger2.trace("debugTest", "CCMsgNewAdapter, jumpToLast, 1, m_intermission1=" + intermissionCount);
                            }

                            // The read-state helper fires on every attempt, whether or not the
                            // bottom has been reached.
                            updateScrollHelper();
                        }
                    }
                }, intermissionMs);
            } else {
                // The immediate path selects the row count from getTotalItemCount and marks the
                // bottom as reached without checking isAtBottom.
                Logger2.trace("debugTest", "CCMsgNewAdapter, jumpToLast, 2");
                listView.setSelection(getTotalItemCount());
                activity.getMainApp().getChatMsgMgr().setHasScrolledToBottom(true);
                updateScrollHelper();
            }
        }
        // Runs on every call, even with no list view and before the delayed attempt has run.
        setChatViewLoading(false);
    }

    /**
     * The delayed path selects the row at getTotalItemCount() - 1 once, then hands over to
     * jumpToLast's retry loop through the handler, adding 50 to the shared counter first.
     */
    public void scrollToLastMessage(boolean delayed, final int intermissionMs) {
        if (listView != null) {
            if (delayed) {
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.setSelection(getTotalItemCount() - 1);
                            intermissionCount += 50;

                            Message msg = new Message();
                            msg.what = MSG_JUMP_TO_LAST;
                            handler.sendMessage(msg);
                        }
                    }
                }, intermissionMs);
            } else {
                listView.setSelection(getTotalItemCount());
                activity.getMainApp().getChatMsgMgr().setHasScrolledToBottom(true);
            }
        }
        setChatViewLoading(false);
    }

    public void jumpToLastDefault(boolean delayed) {
        // Uses a 200 ms delay before the first attempt.
        jumpToLast(delayed, 200);
    }

    /**
     * Posted to the list view so that the data refresh and the scroll happen in a later pass. The
     * smooth scroll runs only when pos is below the collection's getTotalWithHeaders count.
     */
    public void scrollToPosition(final int pos) {
        if (listView != null) {
            listView.post(new Runnable() {
                public void run() {
                    if (listView != null) {
                        notifyDataSetChanged();
                        if ((msgCollection != null) && (msgCollection.getTotalWithHeaders() > pos)) {
                            listView.smoothScrollToPosition(pos);
                        }
                        updateScrollHelper();
                    }
                }
            });
        }
    }

    // region-Chat-View

    public void setChatViewLoading(boolean isLoading) {
        // Casts the current view to ChatView and passes the flag straight to
        // setBottomPanelEnabled.
        if (activity != null) {
            ChatView rootView = (ChatView) activity.getCurrentView();
            if (rootView != null) {
                rootView.setBottomPanelEnabled(isLoading);
            }
        }
    }

    public void refreshChatView() {
        if (activity != null && activity.getCurrentView() != null && activity.getCurrentView() instanceof ChatView) {
            ((ChatView) activity.getCurrentView()).onRefresh();
        }
    }

    // endregion

    // region-Adapter

    @Override
    public void notifyDataSetChanged() {
        // Does nothing until both the collection and the list view exist. Transcript mode is
        // turned off so the list does not scroll by itself when data changes; scrolling is left to
        // the jump and restore methods.
        if ((msgCollection != null) && (listView != null)) {
            listView.setTranscriptMode(CCExpListView.TRANSCRIPT_MODE_DISABLED);
            super.notifyDataSetChanged();
            expandAllGroups();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        // This override has no null guard of its own; expandAllGroups does its own checks.
        super.notifyDataSetInvalidated();

        expandAllGroups();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so the list cannot match rows across data changes by id.
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (msgCollection == null) {
            return null;
        }
        return msgCollection.getGroup(groupPosition).getItemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // Reuses a recycled row when one is given and takes its holder from the tag. Otherwise it
        // inflates msg_new and attaches a new holder.
        ChildViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.msg_new, null);
            holder = new ChildViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        if ((holder != null) && (msgCollection != null)) {
            ChatMsgViewData msgData = msgCollection.getGroup(groupPosition).getItemAt(childPosition);
            if (msgData != null) {
                holder.bind(msgData);
            } else {
                Logger2.verbose("debugTest", "CCMsgNewAdapter(getChildView) : " + groupPosition + " , " + childPosition);
            }
        }

        // When the last child of the next-to-last group is bound, the bottom panel flag is set. It
        // is true only for session type 6 when the session is not in filter mode, and false
        // otherwise.
        if ((groupPosition == getGroupCount() - 2) && (childPosition == getChildrenCount(groupPosition) - 1)) {
            boolean isHistoryCutPointState = session.isInFilterType();
            int sessionType = BaseChatObject.parseHashId(session.getSessionKey());
            if (sessionType == 6 && !isHistoryCutPointState) {
                setChatViewLoading(true);
            } else {
                setChatViewLoading(false);
            }
        }

        return view;
    }

    /**
     * Null entries are skipped, so a view that was registered but later cleared does no harm.
     */
    public void invalidateTimeViews() {
        if (timeViews != null) {
            for (int i = 0; i < timeViews.size(); i++) {
                View v = timeViews.get(i);
                if (v != null) {
                    v.invalidate();
                }
            }
        }
    }

    /**
     * Each view with a ChatMsgViewData tag gets that message's duration ratio as its progress.
     * Once the message has a start time above 0 and its ratio reaches 1, a packet is sent for that
     * message id and the tag is cleared, so the packet goes out only once per view.
     */
    public void updatePhotoProgress() {
        if (photoViews != null) {
            for (PhotoProgressView view : photoViews) {
                if (view.getTag() instanceof ChatMsgViewData) {
                    ChatMsgViewData msgData = (ChatMsgViewData) view.getTag();
                    double durationRatio = msgData.getDurationRatio();
                    view.setProgress(durationRatio);
                    if (msgData.getStartTime() > 0 && durationRatio >= 1) {
                        activity.sendMessage(ProcessMsgPacket.ofHashkeyList(session.getSessionKey(), msgData.getMsgId()));
                        view.setTag(null);
                    }
                }
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (msgCollection == null) {
            return 0;
        }
        return msgCollection.getGroup(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (msgCollection == null) {
            return null;
        }
        return msgCollection.getGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (msgCollection == null) {
            return 0;
        }
        return msgCollection.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is its position, in line with hasStableIds returning false.
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Reuses a recycled header row when one is given and takes its holder from the tag.
        // Otherwise it inflates msg_time and attaches a new holder.
        GroupViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.msg_time, null);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        if (msgCollection != null) {
            holder.bind(msgCollection.getGroup(groupPosition));
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are never selectable; taps are handled through the binders and addTimeView
        // listeners.
        return false;
    }

    // endregion

    // region-ViewHolder

    class ScrollRefreshTask implements Runnable {
        /**
         * The id is taken from the task's own hashCode when the task is created.
         */
        private int taskId = hashCode();

        int getTaskId() {
            return taskId;
        }

        @Override
        public void run() {
            // If the refresh already ended, finishRefresh returns at once because refreshState is
            // 0, so a timer that fires late has no effect.
            if (taskId == refreshToken) {
                finishRefresh(true);
            }
        }
    }

    /**
     * Each inflated row keeps one binder for its whole life and rebinds it on reuse.
     * getVisibleItems reads that binder.
     */
    class ChildViewHolder {
        private View itemView = null;
        private ChatItemBinder binder = null;
        private ChatMsgViewData msgData = null;

        ChildViewHolder(View item) {

            itemView = item;

            binder = new ChatItemBinder(activity, ChatMessageAdapter.this, itemView);
        }

        void bind(ChatMsgViewData msg) {
            msgData = msg;

            binder.bind(msg);
        }

    }

    class GroupViewHolder {
        private TextView timeView;
        private ImageView refreshIcon;
        private Animation animation = null;
        private Matrix matrix = null;

        GroupViewHolder(View view) {
            timeView = (TextView) view.findViewById(R.id.time);
            refreshIcon = (ImageView) view.findViewById(R.id.refresh);
        }

        /**
         * The time label shows only for a valid group key, and not when the session key parses to
         * a hash key whose first two values are both 0. A null or empty session key leaves hashKey
         * null, so only the group key decides.
         */
        void bind(PriorityRanking group) {
            if (group != null) {
                int grpType = group.getType();

                String sessionKey = session.getSessionKey();
                int[] hashKey = null;
                if (sessionKey != null && sessionKey.length() != 0) {
                    hashKey = BaseChatObject.parseHashKey(sessionKey);
                }
                boolean showTime = GroupedMsgList.isValidGroupKey(grpType) && !(hashKey != null && hashKey[0] == 0 && hashKey[1] == 0);
                timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
                if (showTime) {
                    timeView.setText(group.getTypeName());
                }

                // refresh indicator groups show a spinning icon
                boolean showRefresh = (grpType == 19690101 || grpType == 99999998);
                // The icon shows for group types 19690101 and 99999998. The animation is built
                // once per holder and restarted on every bind.
                refreshIcon.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
                if (showRefresh) {
                    ensureAnimation();
                    startAnimation();
                } else {
                    stopAnimation();
                }
            }
        }

        /**
         * The icon is given the MATRIX scale type with a fresh matrix. The animation turns it 720
         * degrees around its centre every 1000 ms at a steady rate, repeating forever.
         */
        private void ensureAnimation() {
            if (animation == null) {
                refreshIcon.setScaleType(ImageView.ScaleType.MATRIX);
                matrix = new Matrix();
                refreshIcon.setImageMatrix(matrix);
                animation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(1000);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);
            }
        }

        private void startAnimation() {
            if (animation != null) {
                refreshIcon.startAnimation(animation);
            }
        }

        /**
         * Clearing runs only once an animation has been built, so headers that never showed the
         * icon skip it.
         */
        private void stopAnimation() {
            if (animation != null) {
                refreshIcon.clearAnimation();
            }
        }
    }

    // endregion

    // region-其他操作

    public boolean isAtBottom() {
        // Reloads the collection if it is null. Returns true when the last visible position is at
        // least getTotalWithHeaders() - 2; for example, with 30 the positions 28 and 29 both
        // count.
        if (msgCollection == null) {
            reloadCollection();
        }
        if (msgCollection != null) {
            if (listView.getLastVisiblePosition() >= msgCollection.getTotalWithHeaders() - 2) {
                return true;
            }
        }
        return false;
    }

    public void reloadInitialCount() {
        initialCount = ChatMsgManagerBg.INIT_MSG_NUM;
    }

    /**
     * Pending handler messages are removed so queued jump retries stop. The runnables posted on
     * the list view check listView for null first, so after release they return without effect.
     */
    public void release() {
        if (timeViews != null) {
            clearTimeViews();
        }
        if (timeViews != null) {
            timeViews.clear();
        }
        if (listView != null) {
            listView.releaseAllResource();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        timeViews = null;
        photoViews = null;
        listView = null;
        handler = null;
        inflater = null;
        msgCollection = null;
        session = null;
        doubleClickHelper = null;
        activity = null;
    }

    // endregion

    // region-Handler/Listener/Interface

    private static class DoubleClickHelper {

        /**
         * lastClickTime and firstData hold the last click's time and message; a timestamp of 0
         * with no firstData means no click is pending.
         */
        private long lastClickTime = 0;
        private ChatMsgViewData firstData = null;
        private DoubleClickListener listener = null;

        private interface DoubleClickListener {

            void onDoubleClick(ChatMsgViewData msg);
        }

        DoubleClickHelper() {}

        void setDoubleClickListener(DoubleClickListener listener) {
            this.listener = listener;
        }

        /**
         * A null or different message restarts detection with it as the first click. Content types
         * 4, 7 and 5 reset detection. When a message is already pending, a click on it within 500
         * ms fires the listener. The click time then moves forward but firstData stays, so clicks
         * at 0, 300 and 700 ms on one message fire twice (gaps of 300 and 400).
         */
        void handleClick(ChatMsgViewData msgData) {
            if ((msgData == null) || ((firstData != null) && (!firstData.getMsgId().equals(msgData.getMsgId())))) {
                firstData = msgData;
                lastClickTime = System.currentTimeMillis();
                Logger2.error("MsgDoubleClickMgr, reset, oldData=" + (firstData == null ? "null" : firstData.getMsgId())
                        + ", newData=" + (msgData == null ? "null" : msgData.getMsgId()));
            } else if (msgData.getContentType() == 4 || msgData.getContentType() == 7
                    || msgData.getContentType() == 5) {
                firstData = null;
                lastClickTime = 0;
                Logger2.error("MsgDoubleClickMgr, reset, unsupportedType, " + msgData.getMsgId()
                        + ", type=" + msgData.getContentType());
            } else if (firstData == null) {
                firstData = msgData;
                lastClickTime = System.currentTimeMillis();

                Logger2.error("MsgDoubleClickMgr, firstClick, data=" + firstData.getMsgId() + ", time=" + lastClickTime);
            } else {
                // The gap must also be above 0, so two clicks with the same millisecond timestamp
                // do not fire.
                long diffTime = System.currentTimeMillis() - lastClickTime;

                // a second click within 500 ms counts as a double click
                if ((diffTime > 0) && (diffTime <= 500L)) {
                    if (listener != null) {
                        listener.onDoubleClick(firstData);
                    }
                }

                lastClickTime = System.currentTimeMillis();
                Logger2.error("MsgDoubleClickMgr, activateDoubleClick, timeOffset=" + diffTime + "ms.");
            }
        }
    }


    /**
     * Holds the adapter only weakly, so queued messages do not keep it alive. Once the adapter has
     * been collected, the handler clears its own queue on the next message.
     */
    static class MsgAdapterHandler extends Handler {
        private WeakReference<ChatMessageAdapter> adapterRef;

        MsgAdapterHandler(ChatMessageAdapter _adapter) {
            adapterRef = new WeakReference<ChatMessageAdapter>(_adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler is built with the no-argument constructor, so it runs on the Looper of
            // the thread that creates the adapter.
            super.handleMessage(msg);

            ChatMessageAdapter adapter = adapterRef.get();
            if (adapter != null) {
                switch (msg.what) {
                    case MSG_JUMP_TO_LAST:
                        adapter.jumpToLast(true, 50);
                        break;
                    default:
                        break;
                }
            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }

    // endregion

}
