/*
 * A name-card picker with a person tab and a group tab, both built on one CrmContactManager that
 * holds the selection. Calls must come in this order: constructor (manager, trees, callbacks),
 * then attachActivity (activity, adapter), then onCreateView (tabs and activity listeners). onShow
 * asks for groups and for CRM name cards. On confirm, CRM contacts go out through the contact
 * SDK's share call, and any other picks go out as one hidden chat message.
 */
package com.norraVik.view;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.zallarix.sdk.contact.ContactSDK;
import com.zallarix.sdk.contact.ContactSDKCallback2;
import com.zallarix.sdk.contact.model.ContactInfo;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.GetNameCardActivity;
import com.norraVik.activity.base.BaseActivityWithSearchToolbar;
import com.norraVik.activity.base.BaseActivityWithSelection;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.adapter.NameCardRecyclerAdapter;
import com.norraVik.adapter.ViewPagerAdapter;
import com.norraVik.chatMsg.ChatMsgCache;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objmgr.list.CrmContactManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.viewData.AvatarViewData;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.ContactItem;
import com.norraVik.viewData.GroupItem2;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.TabViewPager;
import com.norraVik.widget.list.JsEventListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNameCardView extends BaseView implements ViewPagerAdapter.ItemViewFactory {

    private GetNameCardActivity getNameCardActivity = null;
    private String contactId = null;
    private boolean isInSameCompany = true;
    private UserViewData selfInfo = null;
    private NameCardSelectTreeView personSelectTree = null;
    private NameCardGroupSelectTreeView groupSelectTree = null;
    private CrmContactManager selectionManager = null;
    private NameCardRecyclerAdapter selectionAdapter = null;

    private TabViewPager tabViewPager = null;
    private ViewPagerAdapter pagerAdapter = null;
    /**
     * Static, so the send throttle is shared by every instance. It holds seconds from
     * TimeUtil.getElapsedSeconds and is updated only when a chat packet actually goes out.
     */
    private static long lastTextTime = 0;

    public static GetNameCardView newInstance(BaseActivity activity) {
        GetNameCardView view = new GetNameCardView();
        view.attachActivity(activity);

        return view;
    }

    /**
     * The manager and both trees are built before any activity is attached. The callbacks below
     * reach getNameCardActivity and selectionAdapter only when fired, which must be after attachActivity.
     */
    public GetNameCardView() {
        setLayoutResId(R.layout.get_name_card);
        selectionManager = new CrmContactManager();
        personSelectTree = NameCardSelectTreeView.create(selectionManager);
        // The group tree reads the manager's group map directly, so groups loaded by
        // requestGroupList show up there.
        groupSelectTree = NameCardGroupSelectTreeView.create(this, selectionManager.getGroupMap());
        registerSelectionCallbacks();
    }

    /**
     * Registers three listeners on the manager under the keys "1/", "3/" and "2/". The "1/"
     * listener redraws the person tree, "3/" redraws the search results and scrolls to a changed
     * contact, and "2/" calls isSwitchingOutOfApp on the activity.
     */
    private void registerSelectionCallbacks() {
        selectionManager.putItem("1/", new JsEventListener() {
            @Override
            public void onToggle(boolean isChecked) {
                personSelectTree.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onEvent(int subCmd, int groupCount, String value) {
            }
        });

        selectionManager.putItem("3/", new JsEventListener() {
            @Override
            public void onToggle(boolean isChecked) {
                selectionAdapter.notifyDataSetChanged();
                getNameCardActivity.showSearchResults();
            }

            @Override
            public void onEvent(int subCmd, int groupCount, String value) {
                // value is the key of the changed contact (CrmContactManager.notifyContactChanged).
                selectionAdapter.scrollToName(value);
            }
        });

        selectionManager.putItem("2/", new JsEventListener() {
            @Override
            public void onToggle(boolean isChecked) {
                getNameCardActivity.isSwitchingOutOfApp();
            }

            @Override
            public void onEvent(int subCmd, int groupCount, String value) {
            }
        });
    }

    /**
     * Must run before onCreateView, because it sets getNameCardActivity and creates selectionAdapter, and
     * registerActivityListeners uses both. The activity must be a GetNameCardActivity.
     */
    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.getNameCardActivity = (GetNameCardActivity) activity;
        // selfInfo may be null. sendNameCard, shareNameCardCrm and the listener 11 callback check
        // for that before using it.
        this.selfInfo = this.getNameCardActivity.getMainApp().getEnterpriseData();
        this.personSelectTree.setActivity(getNameCardActivity);
        this.groupSelectTree.setActivity(getNameCardActivity);
        // A new adapter is created on each attach and handed to the activity as its search
        // adapter. Listeners set in registerActivityListeners bind to whichever adapter exists
        // when onCreateView runs.
        this.selectionAdapter = new NameCardRecyclerAdapter(getNameCardActivity, selectionManager);
        this.getNameCardActivity.setSearchAdapter(selectionAdapter);
        this.selectionManager.registerListeners(this.getNameCardActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle bundle) {
        super.onCreateView(inflater, viewgroup, bundle);

        // Both trees build their views before the pager exists, so createView can return views
        // that are ready to show.
        this.personSelectTree.createView(inflater);
        this.groupSelectTree.createView(inflater);

        this.tabViewPager = (TabViewPager) rootView.findViewById(R.id.tabViewPager);
        // The pager gets tab keys 0 and 1 only. createView's case 2 (the CRM tree) is not produced
        // by these titles.
        HashList<Integer, String> tabMap = this.createTabTitles();
        pagerAdapter = new ViewPagerAdapter();
        pagerAdapter.setData(tabMap.keys(), this);
        tabViewPager.setAdapter(pagerAdapter);
        tabViewPager.setTabTitles(tabMap.values());

        registerActivityListeners();
        // The selection strip and the manager share one map, so the cards picked are the ones sent.
        getNameCardActivity.setItems(selectionManager.getContactMap());

        return this.rootView;
    }

    private HashList<Integer, String> createTabTitles() {
        HashList<Integer, String> map = new HashList<>();
        map.append(Integer.valueOf(0), getNameCardActivity.getStringRes(R.string.name_card_person));

        map.append(Integer.valueOf(1), getNameCardActivity.getStringRes(R.string.name_card_group));
        return map;
    }

    @Override
    public void onViewStop() {
        super.onViewStop();
        getNameCardActivity.setItems(selectionManager.getContactMap());
    }

    /**
     * Runs only for the visible tab, and on each show it asks again for the group list and, when
     * the CRM app exists, for the name cards.
     */
    @Override
    public void onShow() {

        if (this.isVisibleState() == false) { // 不是当前TAB的页
            return;
        }

        selectionManager.requestGroupList(this.getNameCardActivity);
        if(isCrmEnabled()){
            int statusCode = this.getNameCardActivity.getMainApp().getNetworkState().getState();
            // For any network state other than 3, the cards are queried at once, with the own
            // digit id as token (empty when selfInfo is null). State 3 goes through the
            // access-token request instead.
            if(statusCode != 3){
                String token = this.selfInfo == null ? "" : this.selfInfo.getDigitId();
                selectionManager.queryNameCardList(this.getNameCardActivity, token);
            }else {
                // Asks for the contact SDK's access token; its reply (AppLinkRequest 9, app 20000)
                // makes CrmContactManager query the name cards.
                getNameCardActivity.getMainApp().getMemberMgr().requestAccessToken(this.getNameCardActivity);
            }
        }

        // parseHashKey gives {type, id}. For type 0 it sends ContactSortPM 35 with one entry
        // holding the id; for example, {0, 1234} sends phase 1 and entry 0 set to 1234. The reply
        // is handled by listener 11, sub-command 35.
        int[] hashKeyInfo = BaseChatObject.parseHashKey(this.contactId);
        if (hashKeyInfo[0] == 0) {
            ContactSortPM pushMessage = ContactSortPM.createType3(35);
            pushMessage.setPhase(1);
            pushMessage.setGroupCount(0, hashKeyInfo[1]);
            this.getNameCardActivity.sendMessage(pushMessage);
        }
    }

    /**
     * The CRM name cards (client cards) come from the contact SDK web app (type 4, id 20000); they
     * are offered only when that app is in the current enterprise's app list.
     */
    private boolean isCrmEnabled() {
        return getNameCardActivity.getMainApp().getMemberMgr().getViewData(BaseChatObject.makeHashKey(4, 20000)) != null;
    }

    private void registerActivityListeners() {
        // Sets the selection cap to 30, and the over-cap toast prints this same number.
        getNameCardActivity.setMaxCount(30);
        // A pick over the cap is always refused with a toast. Otherwise canSelect decides, and an
        // accepted pick redraws every view and reports the item through notifyContactChanged.
        getNameCardActivity.anchorPopupDialog(new BaseActivityWithSelection.SelectionFilter() {
            @Override
            public boolean allowSelect(ImageViewData item, boolean willAdd, boolean isOverCap) {
                if (isOverCap) {
                    String msg = String.format(getNameCardActivity.getStringRes(R.string.once_max_send_name_card), getNameCardActivity.getMaxCount());
                    getNameCardActivity.showToast(msg);
                    return false;
                } else if (canSelect(item)) {
                    selectionManager.refreshAllViews();
                    selectionManager.notifyContactChanged(item);

                    return true;
                }

                return false;
            }
        });

        getNameCardActivity.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cards are sent only when isBackSettingEnabled is true, but the page closes
                // either way.
                if (getNameCardActivity.isBackSettingEnabled()) {
                    sendNameCard();
                }

                getNameCardActivity.backAndRelease();
            }
        });

        getNameCardActivity.setSearchTextListener(new BaseActivityWithSearchToolbar.SearchTextListener() {
            @Override
            public void onSearchTextChanged(CharSequence keyword, int start, int before, int count) {
                // An empty keyword clears the caches and shows the results without running either
                // search.
                if (TextUtils.isEmpty(keyword.toString())) {
                    selectionManager.clearCaches();
                    getNameCardActivity.showSearchResults();
                    return;
                }

                // CRM cards are filtered only when the CRM app exists, while the ordinary contact
                // search runs for every non-empty keyword.
                if(isCrmEnabled()){
                    selectionManager.filterNameCards(keyword.toString());
                }

                GetNameCardView.this.searchContacts(keyword.toString());
            }

            @Override
            public void onSearchReset() {
                selectionManager.clearCaches();
                selectionAdapter.notifyDataSetChanged();
            }
        });

        selectionAdapter.setClickListener(new ClickableRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used as an index into the manager's member map, so the adapter's
                // rows must follow that map's order.
                ImageViewData item = (ImageViewData) selectionManager.getMemberMap().getAt(position);
                getNameCardActivity.toggleItem(item);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getNameCardActivity.backAndRelease();
                break;

            case R.id.item_first:
                // item_first clears the search caches before leaving search mode.
                selectionManager.clearCaches();
                getNameCardActivity.exitSearch();
                break;
        }

        return true;
    }

    /**
     * Groups must have status 3, and contacts are refused while snap chat mode is on; any other
     * item type passes. For example, a GroupItem2 with status 1 shows group_not_public and returns
     * false.
     */
    private boolean canSelect(ImageViewData item) {
        boolean verifyResult = true;

        if ((item instanceof GroupItem2) && (((GroupItem2) item).getStatus() != 3)) {
            verifyResult = false;
            getNameCardActivity.showToastRes(R.string.group_not_public);
        } else if ((item instanceof ContactItem) && getNameCardActivity.getMainApp().getChatMsgMgr().isSnapChatMode()) {
            verifyResult = false;
            getNameCardActivity.showToastRes(R.string.snap_chat_cannot_send_client_name_card);
        }
        return verifyResult;
    }

    private void sendNameCard() {
        // The CRM contacts are shared first. The chat packet below is sent only when the contact
        // map holds more entries than this list, for example 3 picks of which 2 are CRM, since 2
        // != 3.
        List<ContactInfo> list = this.selectionManager.getContactInfos();
        shareNameCardCrm(list);



        if (list.size() != this.selectionManager.getContactMap().size()) {
            ProcessMsgPacket packet = ProcessMsgPacket.ofHashkey30(this.contactId);

            int fid = -1;
            if (this.selfInfo != null) {
                fid = this.selfInfo.getIndex();
            }

            long currentLastTextTime = lastTextTime;
            // Throttle: if the last send was at second 100 and it is still second 100, the
            // difference is 0, which is below 1, so the send is refused. At second 101 it goes
            // through. The CRM share above has already been sent by then.
            if (TimeUtil.getElapsedSeconds() - currentLastTextTime < 1) {
                this.getNameCardActivity.showToast(this.getNameCardActivity.getStringRes(R.string.please_slow_send_speed));
                return;
            }
            lastTextTime = TimeUtil.getElapsedSeconds();

            ChatMsgViewData chatMsg = new ChatMsgViewData(getNameCardActivity.getMainApp());
            chatMsg.setChatId(fid);
            // A hidden chat message whose raw text is the manager's serialized picks. In snap chat
            // mode it is also marked as uploading and given the selected duration.
            chatMsg.setHidden(true);
            chatMsg.setRawText(this.selectionManager.serializeMembers());
            ChatMsgManager msgMgr = getNameCardActivity.getMainApp().getChatMsgMgr();
            if (msgMgr.isSnapChatMode()) {
                chatMsg.setUploading(true);
                chatMsg.setDuration(msgMgr.getSnapChatManager().getSelectedSeconds());
            }
            // Target slot 0 carries the digits of the message date formatted as yyyy.MM.dd.
            packet.setGroupTarget(0, ChatMsgCache.parseDigits(TimeUtil.formatTime(chatMsg.getTime(), "yyyy.MM.dd")));

            // One message is copied into slot 0, and the target count is reset before the packet
            // is sent.
            packet.setGpMsgNum(1);
            packet.copyFromChatViewData(0, chatMsg);
            packet.resetTargetNum();
            this.getNameCardActivity.sendMessage(packet);
        }


    }

    private void shareNameCardCrm(List<ContactInfo> contactInfoList) {
        // The contact's hash key type picks the array: 2 goes to dis, 3 to eg, 1 to ng, and 0 to
        // frd. Each array holds at most one id, and all four are always put. For example, type 3
        // with id 77 gives {"frd":[],"dis":[],"eg":[77],"ng":[]}.
        final int[] hashKey = BaseChatObject.parseHashKey(this.contactId);
        // An empty list or a missing selfInfo returns before any SDK call.
        if (contactInfoList.size() == 0) {
            return;
        }
        if (selfInfo == null) {
            return;
        }
        ContactSDK sdk = getNameCardActivity.getMainApp().getContactSdk();
        JSONObject hparam = new JSONObject();
        JSONArray frd = new JSONArray();
        JSONArray dis = new JSONArray();
        JSONArray eg = new JSONArray();
        JSONArray ng = new JSONArray();
        try {
            switch (hashKey[0]) {
                case 2: {
                    dis.put(hashKey[1]);
                }
                break;
                case 3: {
                    eg.put(hashKey[1]);
                }
                break;
                case 1: {
                    ng.put(hashKey[1]);
                }
                break;
                case 0: {
                    // For type 0, the chat's display name must parse as an integer; a missing or
                    // non-numeric name logs an error and cancels the share.
                    AvatarViewData viewData = getNameCardActivity.getMainApp().getChatMsgMgr().getChatData(hashKey[1], false);
                    if (viewData == null || TextUtils.isEmpty(viewData.getDisplayName())) {
                        Logger2.error("ysz get viewData error  viewdata=" + viewData);
                        return;
                    }
                    try {
                        frd.put(Integer.valueOf(viewData.getDisplayName()));
                    } catch (NumberFormatException e) {
                        Logger2.error("ysz get viewData error  displayName=" + viewData.getDisplayName());
                        return;
                    }
                }
                break;
            }
            hparam.put("frd", frd);
            hparam.put("dis", dis);
            hparam.put("eg", eg);
            hparam.put("ng", ng);
        } catch (JSONException e) {
            Logger2.verbose("ysz GetNameCardView(sendCRMNameCard) : jsonerror");
            return;
        }

        // Shares as the own digit id with the manager's token. The success result is handed to a
        // handler that does nothing, and errors are only logged.
        sdk.share(getNameCardActivity, this.selfInfo.getDigitId(), this.selectionManager.getToken(), contactInfoList, hparam.toString(), new ContactSDKCallback2() {
            @Override
            public void onSuccess(Object obj) {
                handleShareResult((Boolean) obj);
            }

            private void handleShareResult(Boolean flag) {

            }

            @Override
            public void onException(Throwable t) {
                Logger2.error("ysz GetNameCardView crm shareContactList error", t);
            }
        });
    }

    public CrmContactManager getSelectionManager() {
        return selectionManager;
    }

    private void searchContacts(String keyword) {
        // Runs a SearchRequest of type 5 for the keyword, with the own device left out.
        SearchRequest request = SearchRequest.create(5);
        request.setSearchString(keyword);
        request.setMyDeviceNeed(false);
        this.getNameCardActivity.sendMessage(request);
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @Override
    protected void registerMessageHandler() {
        super.registerMessageHandler();
        // Reply to the request from onShow (sub-command 35). It checks up to phase entries against
        // the contact's id and only writes a log line when one matches. It returns early when
        // selfInfo is null.
        registerListener(11, new ListenerDispatcher.ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                ContactSortPM receivedMessage = ContactSortPM.fromBundle(msg.getData());
                switch (receivedMessage.getSubCMD()) {
                    case 35: {
                        if (selfInfo == null) {
                            return;
                        }
                        int count = receivedMessage.getPhase();
                        int fid = BaseChatObject.parseHashId(GetNameCardView.this.contactId);
                        for (int i = 0; i < count; i++) {
                            if (fid == receivedMessage.getGroupCount(i)) {
                                Logger2.verbose("ysz GetNameCardView(onBackGroundMsg) : isInSameCompany=" + isInSameCompany);
                            }
                        }
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void onDestroyState() {
        super.onDestroyState();
        // Drops the cached head drawables (text avatars) when this page is torn down.
        activity.getMainApp().getImageEngine().clearCache();
    }

    @Override
    public BaseView createView(int position, Object data) {
        BaseView view;
        int type = ((Integer) data).intValue();
        switch (type) {
            case 0:
                view = this.personSelectTree;
                break;

            case 1:
                view = this.groupSelectTree;
                break;

            case 2:
                NameCardCRMSelectTreeView crmSelectTreeView = NameCardCRMSelectTreeView.create(this, selectionManager.getNameCardList());
                view = crmSelectTreeView;
                crmSelectTreeView.attachActivity(getNameCardActivity);
                crmSelectTreeView.createTreeView();
                break;

            default:
                view = BaseView.create(this.activity, R.layout.act_transparent);
                break;
        }

        return view;
    }
}
