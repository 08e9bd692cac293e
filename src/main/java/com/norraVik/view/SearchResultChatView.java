/*
 * Shows a chat conversation opened from a search hit, centered on one message. Attaching reads the
 * hit's time and fingerprint from the intent, builds the message list and adapter, and sends a
 * query for messages around that point. The list loads more when pulled from either end, or when a
 * scroll reaches the bottom. A multi-select bar offers forwarding, copying, quoting and a popup
 * menu for the selected messages. Message handling for the list is delegated to MessageListData.
 */
package com.norraVik.view;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SearchResultChatActivity;
import com.norraVik.adapter.MessageAdapter;
import com.norraVik.chatMsg.MessageListData;
import com.norraVik.misc.CCTransmit;
import com.norraVik.misc.TextExtractor;
import com.norraVik.serialization.selectMember.transponder.TransponderMsgItem;
import com.norraVik.processPM.ProcessMessage;
import com.norraVik.viewData.ChatMessageItem;
import com.norraVik.widget.menu.MenuPopup;
import com.handmark.pulltorefresh.library.CCExpListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;

public class SearchResultChatView extends BaseView
{
    private SearchResultChatActivity activity;
    private PullToRefreshExpandableListView pullToRefreshList;
    private CCExpListView expListView;
    private MessageAdapter adapter;
    private MessageListData messageList;
    private int messageTime;
    /**
     * Fingerprint of the searched-for message, taken from the intent; it may be null if the extra
     * is absent.
     */
    private String messageFingerprint;

    private TextView transmitButton = null;
    private TextView copyButton = null;
    private TextView quoteButton = null;
    private TextView moreButton = null;

    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public SearchResultChatView()
    {
        super();
        this.setContentLayout(R.layout.search_result_chat_view);
    }

    public static SearchResultChatView newInstance(BaseActivity activity)
    {
        SearchResultChatView chatView = new SearchResultChatView();
        chatView.attachActivity(activity);
        return chatView;
    }

    @Override
    public void attachActivity(BaseActivity activity)
    {
        // Unlike the other views, there is no same-activity guard, so every call rebuilds the list
        // and adapter and sends a new query.
        this.activity = (SearchResultChatActivity) activity;
        // The list is built before the base attach, so it exists whenever registerMessageHandler,
        // which uses it directly, is invoked.
        this.messageList = new MessageListData(this.activity.getMainApp());
        super.attachActivity(activity);
        // A missing "message_time" extra yields 0.
        this.messageTime = this.activity.getIntent().getIntExtra("message_time", 0);
        this.messageFingerprint = this.activity.getIntent().getStringExtra("message_fingerprint");
        this.adapter = new MessageAdapter(this.activity, this.messageList);
        // The query is sent before the adapter is attached to the list.
        this.refreshData();
        this.messageList.setAdapter(this.adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);

        this.pullToRefreshList = (PullToRefreshExpandableListView) rootView.findViewById(R.id.rec_pull_list);
        this.pullToRefreshList.setShowIndicator(false);
        // BOTH lets the user pull at the top or the bottom to load older or newer messages.
        this.pullToRefreshList.setMode(Mode.BOTH);
        this.expListView = (CCExpListView) this.pullToRefreshList.getRefreshableView();
        this.expListView.setGroupIndicator(null);
        // The adapter needs the list view, and the list view needs the adapter, so both links are
        // made here.
        this.adapter.setListView(this.expListView);
        this.expListView.setAdapter(this.adapter);
        this.transmitButton = (TextView) this.rootView.findViewById(R.id.multiple_transmit);
        this.copyButton = (TextView) this.rootView.findViewById(R.id.multiple_copy);
        this.quoteButton = (TextView) this.rootView.findViewById(R.id.multiple_quote);
        this.moreButton = (TextView) this.rootView.findViewById(R.id.multiple_more);
        this.bindListeners();

        return this.rootView;
    }

    private void bindListeners()
    {
        this.pullToRefreshList.setOnPullEventListener(new OnPullEventListener<ExpandableListView>()
        {
            @Override
            public void onPullEvent(PullToRefreshBase<ExpandableListView> refreshView, State state, Mode direction)
            {
                // A load starts both while overscrolling and during a normal pull; the pull
                // direction decides which end is loaded.
                if (state == State.OVERSCROLLING || state == State.PULL_TO_REFRESH)
                {
                    adapter.beginLoad();
                    adapter.loadMore(direction);
                }
            }

        });
        this.pullToRefreshList.setOnScrollListener(new OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                SearchResultChatView.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Scroll callbacks that fire while the list is idle (for example after a data
                // change) do not trigger loading.
                if (SearchResultChatView.this.scrollState == SCROLL_STATE_IDLE)
                {
                    return;
                }

                // The bottom is reached when the visible range ends at the last item; for example
                // first 10, visible 5 and total 15 triggers a load from the end.
                if (firstVisibleItem + visibleItemCount == totalItemCount)
                {
                    adapter.beginLoad();
                    adapter.loadMore(Mode.PULL_FROM_END);
                }
            }
        });
        this.expListView.setOnGroupClickListener(new OnGroupClickListener()
        {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true consumes group clicks, so tapping a group never expands or
                // collapses it.
                return true;
            }
        });
        // bind listeners
        this.transmitButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ArrayList<String> msgFPList = new ArrayList<>();

                // Fingerprints are collected in selection order; every selected item is assumed to
                // be a ChatMessageItem.
                for (int n = 0; n < messageList.getSelectedList().getSize(); ++n)
                {
                    msgFPList.add(((ChatMessageItem)messageList.getSelectedList().getItem(n)).getFingerprint());
                }

                // The current chat hash key identifies the source conversation of the forwarded
                // messages.
                CCTransmit transmit = TransponderMsgItem.getMsgTransmit(activity.getMainApp().getChatMsgMgr().getChatHashKey(),
                        msgFPList, null, 0);

                TransponderMsgItem msgItem = TransponderMsgItem.getTransponderMsgItem(activity,
                        transmit);

                ActivityNavigator.openTransponder(activity, msgItem);

                updateButtonState();
            }
        });

        this.copyButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String text = TextExtractor.getCopyText(activity, messageList.getSelectedList(), 0);

                // If the selection yields no text, a toast explains that pure image messages
                // cannot be copied, and multi-select stays on.
                if (text.length() == 0)
                {
                    activity.showToast(activity.getString(R.string.pure_image_msg_cannot_be_copied));

                } else
                {
                    ClipboardManager cmb = (ClipboardManager)activity.getSystemService(Context
                            .CLIPBOARD_SERVICE);

                    cmb.setText(text);

                    activity.showToast(activity.getString(R.string.the_msg_content_has_been_copied_to_board));

                    updateButtonState();

                    activity.exitMultiSelect();
                }
            }
        });

        this.quoteButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String quoteMsg = activity.getMainApp().getChatMsgMgr().getMessageHelper().getQuoter()
                        .buildQuote(activity, messageList.getSelectedList(), 0);
                ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context
                        .CLIPBOARD_SERVICE);
                // A trailing newline is added after the quote before it goes to the clipboard.
                clip.setText(quoteMsg + "\n");
                activity.showToast(activity.getStringRes(R.string.the_quoted_msg_has_been_copied_to_clipboard));
                updateButtonState();
                activity.exitMultiSelect();
            }
        });

        this.moreButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                popupMenu = MenuPopup.show(activity);
            }
        });
    }

    public void refreshData()
    {
        // The list is re-keyed to the current chat and the adapter reset before the new query, so
        // older results are not mixed in.
        this.messageList.setHashKey(activity.getMainApp().getChatMsgMgr().getChatHashKey());
        this.adapter.reset();
        ProcessMessage pm = ProcessMessage.create(activity.getMainApp().getChatMsgMgr().getChatHashKey());

        pm.setTime(messageTime);
        // The search parameter carries the hit's fingerprint with 0 as its first argument.
        pm.setSearchParam(0, this.getFingerprint());

        activity.sendMessage(pm);
    }

    public void updateButtonState()
    {
        // If there is no selected list, the button states are left as they are.
        if (this.messageList.getSelectedList() != null)
        {
            if (this.messageList.getSelectedList().getSize() > 0)
            {
                this.setButtonsEnabled(true);

            } else
            {
                this.setButtonsEnabled(false);
            }
        }
    }

    private void setButtonsEnabled(boolean enabled)
    {
        this.transmitButton.setEnabled(enabled);
        this.copyButton.setEnabled(enabled);
        this.quoteButton.setEnabled(enabled);
        this.moreButton.setEnabled(enabled);
    }

    @Override
    protected void registerMessageHandler()
    {
        this.messageList.registerHandlers(this.activity);
    }

    public String getFingerprint()
    {
        return messageFingerprint;
    }

    public MessageListData getMessageList()
    {
        // Creates the list lazily if it has not been built yet, using the attached activity's app.
        if(this.messageList == null) {
            this.messageList = new MessageListData(this.activity.getMainApp());
        }
        return this.messageList;
    }
}
