/*
 * Keeps the message lists and display data for the chat screen, and applies the updates that
 * arrive as posted messages. setChatObject picks the current chat by hash key. registerListeners
 * installs handlers for message types 7, 2, 35, 25 and 11. These handlers insert, update, clear or
 * delete messages in the GroupedMsgList kept for each key in chatDataMap, refresh the
 * ChatMessageAdapter, and update names, the group host, member remarks and admin ids. Outgoing
 * text, images, files and share cards are built here and passed to the activity's sendMessage. All
 * handlers share currentHashKey, the caches and the adapter, and resetChat, clearChatHistory and
 * releaseResources each clear a different part of that state.
 */
package com.norraVik.chatMsg;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatActivity;
import com.norraVik.activity.ShortVideoPlayActivity;
import com.norraVik.adapter.ChatMessageAdapter;
import com.norraVik.chatMsg.content.LinkMessage;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.burn.BurnTimeOptions;
import com.norraVik.chatMsg.tag.TagManager;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.exceptiondata.SubmissionExceptionData;
import com.norraVik.misc.ChatTextUtils;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.other.MsgReadStateUpdater;
import com.norraVik.objmgr.list.ReadStateManager;
import com.norraVik.processPM.ContactSortPM;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.PullRoamMessage;
import com.norraVik.viewData.AttendanceDayItem;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.ImageItem;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.viewData.MentionViewData;
import com.norraVik.viewData.PriorityRanking;
import com.norraVik.viewData.UserViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMsgManager extends ViewDataHost {
    /**
     * Passed as the LruCache maximum. sizeOf falls back to the LruCache default of 1 per entry, so
     * this is a count: at most 100 drawables are kept before the least recently used one is
     * evicted.
     */
    private static int DRAWABLE_CACHE_SIZE = 100;
    /**
     * The view data cache likewise holds at most 10 entries, because each entry counts as 1.
     */
    private static int VIEW_DATA_CACHE_SIZE = 10;
    private MainApp app = null;
    /**
     * Key of the chat shown now; the empty string means no chat. parseHashKey splits a key into
     * [type, id], and most methods check it with TextUtils.isEmpty before parsing.
     */
    private String currentHashKey = "";
    private String currentName = "";
    /**
     * -1 until setPosition stores a list position. resolveDisplayName also reads it as a day index
     * for type 3 chats.
     */
    private int lastPosition = -1;
    private int lastOffset = 0;
    /**
     * The list stored in chatDataMap under currentHashKey, set by setChatObject. resetChat and
     * releaseResources null it; clearChatHistory keeps it.
     */
    private GroupedMsgList currentChatData = null;

    /**
     * One message list per chat hash key. getOrCreateChatData creates entries lazily, and case 5
     * of the type 7 handler drops entries of chats that are not current.
     */
    private HashList<String, GroupedMsgList> chatDataMap = null;
    /**
     * Display data per key built by makeHashKey(type, id). A Hashtable, so a null key throws
     * instead of returning null.
     */
    private Hashtable<String, ImageViewData> viewDataMap = null;
    /**
     * Replacement content keyed by the exact text that replaceFaces matches with
     * MentionViewData.MENTION_PATTERN.
     */
    private HashMap<String, LinkMessage> contentFilterMap = null;

    /**
     * Hashtable keyed by message fingerprint; putCallback with a null fingerprint or callback
     * throws a NullPointerException.
     */
    private Hashtable<String, EditSnapshot> callbackMap = null;
    /**
     * Fingerprints added while sub-command 35, signal 4, reports an upload as unfinished, and
     * removed when it reports the upload finished.
     */
    private ConcurrentObjectList<String> recallFpSet = null;
    private ChatMessageAdapter adapter = null;
    private LruCache<String, ChatMsgViewData> viewDataCache;
    private LruCache<String, Drawable> drawableCache;

    /**
     * Copies of the current key and name taken in setChatObject. resetChat, clearChatHistory and
     * releaseResources leave them as they are, so they outlive those resets.
     */
    private String chatHashKey = "";
    private String chatName = "";
    private boolean loadingHistory = false;
    private boolean holdingOA = false;
    private int groupHostId;
    private boolean forwardMode = false;
    private boolean selectMode = false;

    private TagManager messageParser = null;
    private QuoteManager textFormatter = null;

    private ImageItem pendingImage = null;

    /**
     * -1 until setPendingIndex stores a value.
     */
    private int pendingIndex = -1;
    private boolean paused = false;
    /**
     * Holds at most 9 messages, kept sorted by compareOrder (see addRecentMsg). getDataList
     * exposes it to ViewDataHost.
     */
    private HashList<String, ChatMsgViewData> recentMsgMap = null;
    /**
     * Fingerprints of inserted messages whose time tip flag is set. They are sent with sub-command
     * 45 after sub-command 44 arrives.
     */
    private ArrayList<String> pendingSnapFps = null;
    private boolean hasScrolledToBottom = false;
    /**
     * Starts true. resetFilterType restores it and pull-roam sub-command 9 overwrites it.
     */
    private boolean inFilterType = true;
    private HashKeyListener hashKeyListener;
    private HashList<String, Integer> hashKeyIndexMap = null;
    /**
     * Hash code of the chat activity that owns this state; -1 means none. releaseResources acts
     * only when given this value.
     */
    private int chatActHashCode = -1;
    /**
     * The only collection the constructor leaves null. Sub-command 59 creates it, so isOAMsgHeld
     * is false before then.
     */
    private ConcurrentObjectList<Integer> holdOAIds = null;
    /**
     * Filled with fingerprints by batch delete sub-command 46 and drained by deleteHoldOAMsg.
     */
    private ConcurrentObjectList<String> holdOAFps = null;

    private ReadStateManager messageLoader = null;
    private MsgReadStateUpdater objectManager = null;
    private GroupedMsgList defaultChatData = null;
    private ConcurrentObjectList<ChatMsgViewData> pendingViewDataSet = null;
    private UpdateListener updateListener = null;

    /**
     * Ids taken from parseHashId of a chat key whose snap chat mode is on; toggleSnapChatMode
     * flips membership.
     */
    private Set<Integer> snapChatModeSet = null;
    private BurnTimeOptions snapChatManager = null;
    private ResourceListener resourceListener = null;

    /**
     * View data kept under a replacement fingerprint after a delete (sub-commands 19 and 46).
     * Entries older than 300 seconds are dropped by getRecentViewData and evictExpiredViewData.
     */
    private HashMap<String, ChatMsgViewData> recentViewDataMap;

    /**
     * Member id to remark name for the current type 1 chat. It is filled by the type 11 handler
     * and cleared whenever the current chat changes.
     */
    private HashList<Integer, String> remarkMap;
    /**
     * Admin ids of the current type 1 chat, replaced as a whole by type 11 sub-command 47.
     */
    private ConcurrentObjectList<Integer> adminIds;

    /**
     * Creates every collection up front so the rest of the class can use them without null checks;
     * holdOAIds is the one collection created later. The caches come from initCaches.
     */
    public ChatMsgManager(MainApp app) {
        this.app = app;
        chatDataMap = new HashList<>();
        viewDataMap = new Hashtable<>();
        callbackMap = new Hashtable<>();
        contentFilterMap = new HashMap<>();
        messageParser = new TagManager(app);
        textFormatter = new QuoteManager(app);
        recallFpSet = new ConcurrentObjectList<>();
        recentMsgMap = new HashList<>();
        recentViewDataMap = new HashMap<>();
        pendingSnapFps = new ArrayList<>();
        hashKeyIndexMap = new HashList<>();
        messageLoader = new ReadStateManager();
        objectManager = new MsgReadStateUpdater(this.app);
        holdOAFps = new ConcurrentObjectList<>();
        defaultChatData = new GroupedMsgList();
        pendingViewDataSet = new ConcurrentObjectList<>();
        snapChatModeSet = new HashSet<>();
        snapChatManager = new BurnTimeOptions();
        remarkMap = new HashList<>();
        adminIds = new ConcurrentObjectList<>();
        initCaches();
    }

    /**
     * Full reset: drops all chats' lists, display data, tags, callbacks, filters and caches, then
     * redraws the adapter empty. chatHashKey, chatName, recentViewDataMap, hashKeyIndexMap and the
     * adapter reference are kept.
     */
    public void resetChat() {
        currentHashKey = "";
        currentName = "";
        currentChatData = null;
        chatDataMap.clear();
        viewDataMap.clear();
        messageParser.clearAll();
        callbackMap.clear();
        contentFilterMap.clear();
        recallFpSet.clear();
        pendingSnapFps.clear();
        recentMsgMap.clear();
        remarkMap.clear();
        adminIds.clear();
        // The adapter still points at the old lists, so it must redraw after they are emptied or
        // it would show stale rows.
        if (adapter != null) {
            adapter.clearTimeViews();
            adapter.notifyDataSetChanged();
        }
        objectManager.clear();
        if (viewDataCache != null) {
            viewDataCache.evictAll();
        }
        if (drawableCache != null) {
            drawableCache.evictAll();
        }
        // After this, setHashKeyListener has to be called again for a listener to be known.
        if (hashKeyListener != null) {
            hashKeyListener = null;
        }
        holdOAFps.clear();
        snapChatModeSet.clear();
    }

    /**
     * Both caches evict by entry count. The view data cache also resets face state on every
     * removal.
     */
    private void initCaches() {
        final int cacheSize = VIEW_DATA_CACHE_SIZE;
        viewDataCache =
                new LruCache<String, ChatMsgViewData>(cacheSize) {
                    protected ChatMsgViewData create(final String key) {
                        return super.create(key);
                    }

                    protected void entryRemoved(
                            boolean evicted, String key, ChatMsgViewData oldValue, ChatMsgViewData newValue) {
                        super.entryRemoved(evicted, key, oldValue, newValue);
                        // LruCache calls entryRemoved on size eviction, on remove, on evictAll and
                        // when put replaces a key, so every view data that leaves the cache has
                        // resetFaceState called. evicted is true only for size evictions.
                        oldValue.resetFaceState();
                        Logger2.wtf("memoryInfo", "ChatMsgMgrFG(entryRemoved): " + evicted + ',' + key);
                    }

                    protected int sizeOf(String key, ChatMsgViewData value) {
                        return super.sizeOf(key, value);
                    }

                    public void trimToSize(int maxSize) {
                        super.trimToSize(maxSize);
                    }
                };
        drawableCache =
                new LruCache<String, Drawable>(DRAWABLE_CACHE_SIZE) {
                    protected Drawable create(final String key) {
                        return super.create(key);
                    }

                    protected void entryRemoved(
                            boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                        super.entryRemoved(evicted, key, oldValue, newValue);
                        Logger2.verbose("memoryInfo", "ChatMsgMgrFG(entryRemoved): " + key);
                    }

                    protected int sizeOf(String key, Drawable value) {
                        return super.sizeOf(key, value);
                    }
                };
    }


    public ReadStateManager getMessageLoader() {
        return messageLoader;
    }

    public MsgReadStateUpdater getObjectManager() {
        return objectManager;
    }

    /**
     * Leaves the current chat. Its list is emptied in place, not removed, so currentChatData and
     * the adapter still point at a valid, empty list. The per-chat scroll, history, remark, admin
     * and hold state is reset as well.
     */
    public void clearChatHistory() {

        if (!TextUtils.isEmpty(currentHashKey)) {
            // getOrCreateChatData never returns null, and it creates an empty list if the chat had
            // none.
            GroupedMsgList chatData = getOrCreateChatData(currentHashKey);
            if (chatData != null) {
                chatData.clearAll();

                // Only redraws when the adapter is showing this very list; another chat's view is
                // left alone.
                if (adapter != null && adapter.getMsgCollection() == chatData) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        evictExpiredViewData();

        currentHashKey = "";
        currentName = "";
        loadingHistory = false;
        holdingOA = false;
        lastPosition = -1;
        lastOffset = 0;
        remarkMap.clear();
        adminIds.clear();
        // Every known display data, not only the current chat's, has its loading stopped.
        for (Map.Entry<String, ImageViewData> entry : viewDataMap.entrySet()) {
            entry.getValue().stopLoading();
        }

        if (holdOAIds != null) {
            holdOAIds.clear();
        }
        if (viewDataCache != null) {
            viewDataCache.evictAll();
        }
        if (holdOAFps != null) {
            holdOAFps.clear();
        }
    }

    // Drops view data kept for more than 300 seconds.
    private void evictExpiredViewData() {
        Iterator<Map.Entry<String, ChatMsgViewData>> iter = recentViewDataMap.entrySet().iterator();
        // Times are elapsed seconds. Example: stored at 1000 and checked at 1301 gives 301, which
        // is removed; at 1300 the difference is exactly 300, so the entry stays.
        int nowTime = TimeUtil.getElapsedSeconds();
        while (iter.hasNext()) {
            int delTime = nowTime - iter.next().getValue().getTime();
            if ((delTime > 300)) {
                iter.remove();
            }
        }
    }

    /**
     * False until sub-command 59 has created holdOAIds and added the task id.
     */
    public boolean isOAMsgHeld(final int taskId) {
        return holdOAIds != null && holdOAIds.contains(taskId);
    }

    /**
     * Acts only when the given key's type (first element of parseHashKey) is 4. Each held
     * fingerprint is looked up in the current chat's list, holdOAFps is emptied, and the adapter
     * redraws whenever the type check passed. isNeedRefresh is only logged.
     */
    public void deleteHoldOAMsg(final String hashKey) {
        boolean isNeedRefresh = false;

        String logStr = "testOADelete, ChatMsgMgrFG, deleteHoldOAMsgFp, " + hashKey;
        boolean isNeedDel = !TextUtils.isEmpty(hashKey) && BaseChatObject.parseHashKey(hashKey)[0] == 4;

        if (isNeedDel) {
            GroupedMsgList chatData = getOrCreateChatData(currentHashKey);
            logStr +=  ", col= " + chatData + ", hold= " + holdOAFps;
            if (chatData != null && holdOAFps != null) {
                logStr += ", size= " + holdOAFps.size();
                isNeedRefresh = false;
                for (int i = 0; i < holdOAFps.size(); ++i) {
                    final String holdFp = holdOAFps.get(i);

                    if (chatData.findMsgAcrossGroups(holdFp) != null) {
                        isNeedRefresh = true;
                        chatData.findMsg(holdFp);
                    }
                }

                holdOAFps.clear();
            }

            logStr += ", isNeedRefresh= " + isNeedRefresh + ", adapter= " + adapter;
            Logger2.verbose(logStr);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Handlers compare chat lists with adapter.getMsgCollection() to decide whether a change is
     * visible, so this adapter decides which list gets refreshed.
     */
    public void setAdapter(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * hashKey must not be null, since equals is called on it. Choosing the key that is already
     * current does nothing, not even a name change. The logging call also creates the chat's
     * display data through getViewDataByHashKey.
     */
    public void setChatObject(final String hashKey, final String name) {
        evictExpiredViewData();
        if (!hashKey.equals(currentHashKey)) {
            currentHashKey = hashKey;
            Logger2.wtf("msgInfo", "ChatMsgMgrFG(setChatObjectHashKeyAndName) : " + getViewDataByHashKey(hashKey).getKey());
            currentChatData = getOrCreateChatData(currentHashKey);
            currentName = name;
            chatHashKey = currentHashKey;
            chatName = currentName;
            // Remarks belong to one type 1 chat, so they are dropped when another chat becomes
            // current.
            remarkMap.clear();
        }
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public int getLastOffset() {
        return lastOffset;
    }

    /**
     * Because offset is a byte, lastOffset is always within -128..127.
     */
    public void setPosition(final int lastPosition, final byte offset) {
        this.lastPosition = lastPosition;
        this.lastOffset = offset;
    }

    public void setLoadingHistory(final boolean loadingHistory) {
        this.loadingHistory = loadingHistory;
    }

    public boolean isLoadingHistory() {
        return loadingHistory;
    }

    public boolean isHoldingOA() {
        return holdingOA;
    }

    public void setHoldingOA(final boolean holdingOA) {
        this.holdingOA = holdingOA;
    }

    public void setChatActHashCode(final int hashCode) {
        Logger2.wtf("loginInfo", "ChatMsgMgrFG(setChatActHashCode) : hashCode=" + hashCode);
        chatActHashCode = hashCode;
    }

    public GroupedMsgList getCurrentChatData() {
        return currentChatData;
    }

    /**
     * Types 1, 2 and 3 count; with no current chat the result is false.
     */
    public boolean isGroupChat() {
        if (TextUtils.isEmpty(currentHashKey)) {
            return false;
        }
        int[] ids = BaseChatObject.parseHashKey(currentHashKey);
        return ids[0] == 3 || ids[0] == 2 || ids[0] == 1;
    }

    public int getGroupHostId() {
        return groupHostId;
    }

    public boolean isAdminOrHost(final int userId) {
        return userId == groupHostId || adminIds.contains(userId);
    }

    /**
     * Shows a label only in type 1 chats. The host check comes first, so a host who is also in
     * adminIds gets the host label. Every other case hides the view, so recycled rows never keep
     * an old label.
     */
    public void bindIdentityLabel(final int userId, final TextView identityLabel) {
        if (TextUtils.isEmpty(currentHashKey)) {
            identityLabel.setVisibility(View.GONE);
        } else {
            int type = BaseChatObject.parseHashKey(currentHashKey)[0];
            if (type != 1) {
                identityLabel.setVisibility(View.GONE);
            } else if (userId == groupHostId) {
                identityLabel.setVisibility(View.VISIBLE);
                identityLabel.setText(R.string.group_host);
                identityLabel.setBackgroundResource(R.drawable.cc_member_identify_yellow);
            } else if (adminIds.contains(userId)) {
                identityLabel.setVisibility(View.VISIBLE);
                identityLabel.setText(R.string.admin);
                identityLabel.setBackgroundResource(R.drawable.cc_member_identify_blue);
            } else {
                identityLabel.setVisibility(View.GONE);
            }
        }
    }

    public TagManager getMessageParser() {
        return messageParser;
    }

    public String getChatHashKey() {
        return chatHashKey;
    }

    public String getChatName() {
        return chatName;
    }

    /**
     * Reads chatHashKey, not currentHashKey. Because resets leave chatHashKey alone, this stays
     * true after them.
     */
    public boolean hasChatObject() {
        return !chatHashKey.equals("");
    }

    public void setPendingIndex(final int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }

    public int getPendingIndex() {
        return pendingIndex;
    }

    @Override
    public String getSessionKey() {
        return currentHashKey;
    }

    /**
     * currentName can be null only if setChatObject received a null name; callers get "" instead.
     */
    public String getCurrentName() {
        return currentName == null ? "" : currentName;
    }

    // VIEW DATA

    @NonNull
    private ImageViewData getViewDataByHashKey(final String hashKey) {
        int[] arr = BaseChatObject.parseHashKey(hashKey);
        return getOrCreateViewData(arr[0], arr[1]);
    }

    @NonNull
    public ImageViewData getOrCreateViewData(final int type, final int id) {
        String hashKey = BaseChatObject.makeHashKey(type, id);
        ImageViewData viewData = viewDataMap.get(hashKey);
        if (viewData == null) {
            switch (type) {
                case 0:
                case 99:
                    viewData = new AttendanceDayMapViewData(type, id);
                    break;
                default:
                    viewData = new ImageViewData(type, id);
                    break;
            }

            viewDataMap.put(hashKey, viewData);

        }
        return viewData;
    }

    @Nullable
    private ImageViewData getViewDataOrNull(final String hashKey) {
        return viewDataMap.get(hashKey);
    }


    public AttendanceDayMapViewData getChatData(final int id) {
        return getChatData(id, true);
    }

    /**
     * The type is 99 when id equals the index of app.getEnterpriseData(), the value
     * buildSendMsgData uses as the sender id, and 0 otherwise. Example: with index 42,
     * getChatData(42) uses makeHashKey(99, 42) and getChatData(7) uses makeHashKey(0, 7). With
     * createIfNone false the result is null when nothing was created yet.
     */
    public AttendanceDayMapViewData getChatData(final int id, final boolean createIfNone) {
        int type = 0;
        if (app.getEnterpriseData() != null) {
            if (app.getEnterpriseData().getIndex() == id) {
                type = 99;
            }
        }

        String hashKey = BaseChatObject.makeHashKey(type, id);
        return createIfNone ?
                (AttendanceDayMapViewData) getOrCreateViewData(type, id) :
                (AttendanceDayMapViewData) getViewDataOrNull(hashKey);
    }

    /**
     * preferVcardName true skips the custom text and remark lookups, so this overload returns the
     * title.
     */
    public String getDisplayName(final BaseActivity act, final int id, final boolean requestInfo) {
        return resolveDisplayName(act, id, true, true, requestInfo);
    }

    /**
     * Allows the lookups of resolveDisplayName. skipLookup only skips the custom text; remarks and
     * day text are still tried.
     */
    public String getDisplayName(final BaseActivity act, final int id, final boolean skipLookup, final boolean requestInfo) {
        return resolveDisplayName(act, id, false, skipLookup, requestInfo);
    }

    /**
     * Chooses the name in order: custom text (unless skipLookup), then the remark for type 1 chats
     * or the day text at lastPosition for type 3 chats, then the title. The first three steps
     * apply only when a chat is current. Example: in a type 1 chat with no custom text and
     * remarkMap holding 7 → R, id 7 gives R; without that entry it gives the title.
     */
    private String resolveDisplayName(final BaseActivity act, final int id, final boolean preferVcardName, final boolean skipLookup, final boolean requestInfo) {
        AttendanceDayMapViewData chatData = getChatData(id);
        String vcard = null;
        if (!preferVcardName && !TextUtils.isEmpty(currentHashKey)) {
            if (!skipLookup) {
                vcard = chatData.getCustomText();
            }
            if (TextUtils.isEmpty(vcard)) {
                final int type = BaseChatObject.parseHashType(currentHashKey);
                switch (type) {
                    case 1:
                        vcard = remarkMap.get(id);
                        break;
                    case 3:
                        vcard = chatData.getDayTextOrDefault(lastPosition);
                        break;
                    default:
                        break;
                }
            }
        }
        vcard = !TextUtils.isEmpty(vcard) ? vcard : chatData.getTitle();
        // Requests data at most once. startLoading marks it as loading, and updateViewData later
        // sets paused, which stops further requests with sub-command 5.
        if (requestInfo && !chatData.isPaused() && !chatData.isLoading()) {
            chatData.startLoading();
            act.sendMessage(ItemListMessage.createWithTextFlag(5, chatData.getKey(), true));
        }
        return vcard;
    }

    /**
     * Returns the day text at the given index for the object, requesting its info if not yet loaded.
     */
    public String getDisplayNameAt(final BaseActivity act, final int objectId, final int index) {
        // Same single-request rule as resolveDisplayName: nothing is sent once the data is paused
        // or loading.
        AttendanceDayMapViewData chatData = getChatData(objectId);
        if (!chatData.isPaused() && !chatData.isLoading()) {
            chatData.startLoading();
            act.sendMessage(ItemListMessage.createWithTextFlag(5, chatData.getKey(), true));
        }
        return chatData.getDayTextOrDefault(index);
    }

    // MSG DATA

    private boolean containsChatData(final String hashKey) {
        return chatDataMap.containsKey(hashKey);
    }

    public GroupedMsgList getChatDataByKey(final String hashKey) {
        return chatDataMap.get(hashKey);
    }

    /**
     * Never returns null; a chat without a list gets a new empty one appended to chatDataMap.
     */
    private GroupedMsgList getOrCreateChatData(final String hashKey) {
        GroupedMsgList chatData;
        if (containsChatData(hashKey)) {
            chatData = chatDataMap.get(hashKey);
        } else {
            chatData = new GroupedMsgList();
            chatDataMap.append(hashKey, chatData);
        }
        return chatData;
    }

    /**
     * Does nothing with no current chat. Otherwise it asks for history with
     * ProcessMsgPacket.ofHashkeyTag, except when parseHashId of the key is 6; then it sends a roam
     * request with no filters instead.
     */
    public void pullDownHistory(final BaseActivity activity) {
        if (!TextUtils.isEmpty(currentHashKey)) {
            Logger2.verbose("officeAssistant, ChatMsgMgrFG, onPullDownGetHistoryMsg" + ", " + " hashKey= " + currentHashKey + ", isInFilterType= " + isInFilterType());
            if (BaseChatObject.parseHashId(currentHashKey) != 6) {
                activity.sendMessage(ProcessMsgPacket.ofHashkeyTag(currentHashKey));
            } else {
                notifyFilterRoam(activity, null, true, false);
            }
        }
    }

    /**
     * Builds a PullRoamMessage with sub-command 7 for the current chat. A null map sends filter
     * count 0. Otherwise filter i gets key i as its type and a new ArrayList of that key's items.
     * Example: a map {2: [5, 6]} gives count 1, type 2 at slot 0 and items [5, 6].
     */
    public void notifyFilterRoam(final BaseActivity activity, HashList<Integer, LinkedList<Integer>> itemMap, final boolean pullToRoam, final boolean isGetNotReadMsg) {
        Logger2.verbose("officeAssistant, ChatMsgMgrFG, notifyBGFilterRoam,hashKey= " + currentHashKey + ", isPullToRoam= " + pullToRoam);
        PullRoamMessage msg = PullRoamMessage.createWithSubCmd(7);
        msg.setChatObjectHashKey(currentHashKey);
        if (itemMap == null) {
            msg.setFilterNum(0);
        } else {
            int filterNum = itemMap.size();
            msg.setFilterNum(filterNum);
            for (int i = 0; i < itemMap.size(); ++i) {
                msg.setFilterType(i, itemMap.keyAt(i));
                msg.setFilterItems(i, new ArrayList<>(itemMap.getAt(i)));
            }
        }
        msg.setGetNotReadMsg(isGetNotReadMsg);
        msg.setPullToRoam(pullToRoam);
        activity.sendMessage(msg);
    }

    public void putCallback(final String fprint, final EditSnapshot callback) {
        callbackMap.put(fprint, callback);
    }

    public EditSnapshot getCallback(final String fprint) {
        return callbackMap.get(fprint);
    }

    public void clearCallbacks() {
        callbackMap.clear();
    }

    /**
     * Null keys and contents are silently ignored, so a later lookup of that key still returns
     * null.
     */
    public void putContentFilter(final String key, final LinkMessage content) {
        if (key == null || content == null) {
            return;
        }
        contentFilterMap.put(key, content);
    }

    public LinkMessage getContentFilter(final String key) {
        return key == null || !contentFilterMap.containsKey(key) ? null : contentFilterMap.get(key);
    }

    public QuoteManager getTextFormatter() {
        return textFormatter;
    }

    public void setPendingImage(final ImageItem pendingImage) {
        this.pendingImage = pendingImage;
    }

    public ImageItem getPendingImage() {
        return pendingImage;
    }

    /**
     * True while an upload reported by sub-command 35, signal 4, is unfinished.
     */
    public boolean containsRecallFp(final String fprint) {
        return recallFpSet.contains(fprint);
    }

    public void setForwardMode(final boolean forwardMode) {
        this.forwardMode = forwardMode;
    }

    public boolean isForwardMode() {
        return forwardMode;
    }

    public void setSelectMode(final boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setInFilterType(final boolean inTypeFilter) {
        this.inFilterType = inTypeFilter;
    }

    public boolean isInFilterType() {
        return inFilterType;
    }

    /**
     * Applies the same 300-second limit as evictExpiredViewData, but lazily: an expired entry is
     * removed when it is read and null is returned.
     */
    public ChatMsgViewData getRecentViewData(final String fp) {
        ChatMsgViewData viewData = recentViewDataMap.get(fp);
        if (viewData == null) {
            return null;
        }
        int delTime = TimeUtil.getElapsedSeconds() - viewData.getTime();

        if (delTime > 300) {
            recentViewDataMap.remove(fp);
            return null;
        }
        return viewData;
    }

    /**
     * Applies entry index of an ItemListMessage. The key is msg.getText(index), and
     * msg.getMeasuredWidth(index) picks the branch. With createIfNone false, unknown keys return
     * null so only data already in use is updated.
     */
    public ImageViewData updateViewData(final ItemListMessage msg, final int index, final boolean createIfNone) {
        String hashKey = msg.getText(index);
        ImageViewData viewData = null;
        if (createIfNone) {
            viewData = getViewDataByHashKey(hashKey);
        } else {
            viewData = getViewDataOrNull(hashKey);
            if (viewData == null) {
                return null;
            }
        }

        switch (msg.getMeasuredWidth(index)) {
            case 0:
            case 99:
                // The cast holds when the entry's branch value matches the key's type, since
                // getOrCreateViewData builds AttendanceDayMapViewData for types 0 and 99.
                AttendanceDayMapViewData chatData = (AttendanceDayMapViewData) viewData;
                chatData.setTitle(msg.getTitle(index));
                chatData.setNickname(msg.getNickname(index));
                chatData.setTag(msg.getTag(index));
                chatData.setFilePath(msg.getThumbnail(index));
                chatData.setThumbPath(msg.getAuthor(index));
                chatData.setFileName(msg.getDescription(index));
                chatData.setClickable(msg.isPinned(index));
                chatData.setImageType(msg.getLimit(index));

                HashList<Integer, AttendanceDayItem> dayMap = chatData.getDayItemMap();
                // Each listed day is removed and then recreated through getOrCreateDayItem, so it
                // gets a fresh item holding only the new note.
                if (msg.isEnabled()) {
                    final int attendanceDayCount = msg.getRowCount(index);
                    for (int i = 0; i < attendanceDayCount; i++) {
                        final int day = msg.getCellValue(index, i);
                        dayMap.remove(day);
                        chatData.getOrCreateDayItem(day).setTitle(msg.getCellNote(index, i));
                    }
                    for (Integer key : dayMap.keys()) {
                        chatData.hasDayItem(key);
                    }
                }
                break;
            // Only for the current chat: a positive sort key that differs from groupHostId becomes
            // the new host id. There is no break, so the default branch also sets the title.
            case 1:
                if (hashKey.equals(currentHashKey)) {
                    int groupHostID = msg.getSortKey(index);
                    if (groupHostID > 0 && groupHostId != groupHostID) {
                        groupHostId = groupHostID;
                    }
                }
            default:
                viewData.setTitle(msg.getTitle(index));
                break;
        }

        // Marking the data as paused stops resolveDisplayName and getDisplayNameAt from requesting
        // it again.
        viewData.setPaused(true);
        return viewData;
    }

    /**
     * Installs one callback per message type on the given activity, and the read state manager
     * adds its own. Every callback reads and writes this manager's shared state.
     */
    public void registerListeners(final BaseActivity activity) {
        messageLoader.registerListeners(activity);
        activity.addMessageHandler(7,
                new ListenerDispatcher.ListenerCallback() {
                    public void onMessage(final Message msg) {
                        final ProcessMsgPacket pm = ProcessMsgPacket.fromBundle(msg.getData());

                        // With no current chat every sub-command is only logged, so updates that
                        // arrive while no chat is open are not stored.
                        if ("".equals(currentHashKey)) {
                            Logger2.info("msgInfo", "ChatFG, hashKey is null, PM=" + pm.getSubCMD());
                        } else {
                            Logger2.info("msgInfo", "ChatMsgMgrFG,ChatMsgPM, " + pm.getSubCMD());
                            switch (pm.getSubCMD()) {
                                case 3:
                                    Logger2.wtf("debug", "ChatMsgMgrFG(onBackGroundMsg) : SUB_JUMP_LAST");
                                    if (adapter != null) {
                                        adapter.jumpToLastDefault(false);
                                        adapter.jumpToLastDefault(true);
                                    }
                                    break;
                                case 4: {
                                    // The list comes from the packet's key, which need not be the
                                    // current chat. needClear empties it before inserting.
                                    final String hashKey = pm.getMsgHashkey();
                                    final boolean needClear = pm.isNeedClear();

                                    final GroupedMsgList chatData = getOrCreateChatData(hashKey);
                                    if (needClear) {
                                        chatData.clearAll();
                                    }

                                    final int targetNum = pm.getTargetNum();
                                    boolean isHistoryData = pm.isHistory();
                                    boolean isInsert = false;
                                    boolean hasRead = false;
                                    int oldTotal = 0;
                                    int[] firstItemInfo = null;
                                    boolean isAtBottom = false;
                                    boolean isFromSelfObject = false;

                                    // For history loads, the item count and first visible offset
                                    // are captured before inserting so the same row can stay on
                                    // screen afterwards.
                                    if (adapter != null && isHistoryData) {
                                        oldTotal = adapter.getTotalItemCount();
                                        firstItemInfo = adapter.getFirstVisibleOffset();
                                    }

                                    if (adapter != null) {
                                        isAtBottom = adapter.isAtBottom();
                                    }

                                    // In select mode the list is treated as not at bottom, so new
                                    // messages never scroll it.
                                    if (isAtBottom && selectMode) {
                                        isAtBottom = false;
                                    }

                                    for (int i = 0; i < targetNum; i++) {
                                        final PriorityRanking group = chatData.getOrCreateGroup(pm.getGroupTarget(i));

                                        final int msgNum = pm.getGpMsgNum();
                                        for (int n = 0; n < msgNum; n++) {
                                            final String fp = pm.getMsgFingerprintAt(n);
                                            final String checkFp = pm.getOldFingerprint(n);
                                            // A message is inserted only if neither its
                                            // fingerprint nor its old fingerprint is already in
                                            // the group, so a resent or renamed message is not
                                            // inserted twice.
                                            if (group.getItemByKey(fp) == null && group.getItemByKey(checkFp) == null) {
                                                ChatMsgViewData newViewData = new ChatMsgViewData(app);
                                                newViewData.fillFrom(n, pm);
                                                hasRead |= newViewData.isRead();
                                                group.insertItem(newViewData);

                                                // Only messages that have faces enter the view data
                                                // cache, whose removal hook resets their face state.
                                                if (newViewData.hasFaces()) {
                                                    addViewDataToCache(fp, newViewData);
                                                }
                                                isInsert = true;

                                                // Time tip messages are remembered for the
                                                // sub-command 45 request sent after sub-command 44.
                                                if (newViewData.isTimeTipFlag()) {
                                                    addSnapFp(fp);
                                                }

                                                // Marks a batch that contains a message whose chat
                                                // id equals the enterprise data index, the same
                                                // value used as sender id for outgoing messages.
                                                if (app.getEnterpriseData() != null && newViewData.getChatId() == app.getEnterpriseData().getIndex()) {
                                                    isFromSelfObject = true;
                                                }

                                            }
                                        }
                                        // Each group's loop ends with pm.resetTargetNum(), the
                                        // same pattern as sub-commands 6 and 20.
                                        pm.resetTargetNum();
                                    }

                                    Logger2.verbose("ChatMsgMgrFG, SUB_INSERT_CHAT, isInsert: " + isInsert + " , "
                                            + isAtBottom + " , " + isFromSelfObject + " , " + hasRead);

                                    if (isInsert) {
                                        if (adapter != null && chatData == adapter.getMsgCollection()) {
                                            // the list holds the chat's messages: it shows, with its hints
                                            adapter.getChatActivity().getChatView().setListVisible(true);
                                            if (firstItemInfo != null) {
                                                // Shifts the saved first visible index by the number
                                                // of rows added above it. Example: oldTotal 20,
                                                // saved index 0 and offset 15, new total 50 gives
                                                // index 30 = 50 - 20 + 0, so the same message stays
                                                // at the top.
                                                firstItemInfo[0] = adapter.getTotalItemCount() - oldTotal + firstItemInfo[0];
                                                adapter.restoreScrollPosition(firstItemInfo[0], firstItemInfo[1]);

                                                if (isAtBottom) {
                                                    // On a first history load (oldTotal at most 1) where
                                                    // the list has not reached the bottom, the flag is
                                                    // set and the bottom panel disabled, and then the
                                                    // list jumps to the last item.
                                                    if (!adapter.isAtBottom() && !hasScrolledToBottom && oldTotal <= 1) {
                                                        hasScrolledToBottom = true;
                                                        adapter.getChatActivity().getChatView().setBottomPanelEnabled(false);
                                                    }
                                                    adapter.notifyDataSetChanged();

                                                    adapter.jumpToLast(true, 100);
                                                } else {
                                                    // When the user was not at the bottom, the shifted
                                                    // position is saved and the bottom panel stays
                                                    // enabled.
                                                    adapter.saveScrollPosition(firstItemInfo[0], firstItemInfo[1]);
                                                    hasScrolledToBottom = true;
                                                    adapter.getChatActivity().getChatView().setBottomPanelEnabled(true);
                                                }
                                            } else {
                                                adapter.notifyDataSetChanged();
                                                // When any inserted message reports isRead, the view
                                                // shows loading if the user is away from the bottom
                                                // and none of the messages came from the enterprise
                                                // data index; otherwise it jumps to the last item.
                                                if (hasRead) {
                                                    if (!isAtBottom && !isFromSelfObject) {
                                                        adapter.setChatViewLoading(true);
                                                    } else {
                                                        adapter.jumpToLastDefault(false);
                                                        adapter.jumpToLastDefault(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;
                                }
                                case 5: {
                                    // For the current chat the list is emptied in place, because
                                    // currentChatData and the adapter still point at it. For any
                                    // other key the list is removed and will be recreated empty on
                                    // next use.
                                    final int count = pm.getNewMsgFingerprintCount();
                                    for (int i = 0; i < count; i++) {
                                        final String hashKey = pm.getDhkAt(i);
                                        if (currentHashKey != null && currentHashKey.equals(hashKey)) {
                                            final GroupedMsgList chatData = chatDataMap.get(hashKey);
                                            if (chatData != null) {
                                                chatData.clearAll();
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        } else {
                                            chatDataMap.remove(hashKey);
                                        }
                                    }
                                    break;
                                }
                                case 6: {
                                    final String hashKey = pm.getMsgHashkey();
                                    // Updates only messages already present, and only when the
                                    // chat has a list. The update listener is told about every
                                    // group, including groups this list does not hold.
                                    if (containsChatData(hashKey)) {
                                        final GroupedMsgList chatData = getOrCreateChatData(hashKey);
                                        final int targetNum = pm.getTargetNum();
                                        boolean isUpdate = false;
                                        for (int i = 0; i < targetNum; i++) {
                                            final int groupId = pm.getGroupTarget(i);

                                            if (updateListener != null) {
                                                updateListener.onUpdate(groupId, pm);
                                            }

                                            if (!chatData.containsGroup(groupId)) {
                                                pm.resetTargetNum();
                                                continue;
                                            }
                                            final PriorityRanking group = chatData.getOrCreateGroup(groupId);
                                            final int count = pm.getGpMsgNum();
                                            for (int j = 0; j < count; j++) {
                                                final String fp = pm.getMsgFingerprintAt(j);
                                                final ChatMsgViewData viewData = group.getItemByKey(fp);
                                                Logger2.debug("ChatMsgMgrFG, sub_update, fp=" + fp + " tmp="
                                                        + (viewData == null ? "null" : viewData.getMsgId()));
                                                if (viewData != null) {
                                                    // The refilled view data is inserted again into its
                                                    // group, and handleShortVideo may close a player
                                                    // showing this message.
                                                    viewData.fillFrom(j, pm);
                                                    group.insertItem(viewData);
                                                    isUpdate = true;
                                                    handleShortVideo(viewData);
                                                }
                                            }
                                            pm.resetTargetNum();
                                        }
                                        if (isUpdate) {
                                            if (adapter != null && chatData == adapter.getMsgCollection()) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                    break;
                                }
                                case 8:
                                    if (adapter != null) {
                                        adapter.finishRefresh(false);
                                    }
                                    break;
                                // Updates one message, group target 0 and fingerprint 0, setting
                                // its enabled state from the read flag; the adapter redraws only
                                // if it shows this chat.
                                case 13: {
                                    final String hashKey = pm.getMsgHashkey();
                                    if (containsChatData(hashKey)) {
                                        final GroupedMsgList chatData = getOrCreateChatData(hashKey);
                                        final int groupId = pm.getGroupTarget(0);
                                        if (!chatData.containsGroup(groupId)) {
                                            pm.resetTargetNum();
                                            break;
                                        }
                                        final PriorityRanking group = chatData.getOrCreateGroup(groupId);
                                        final ChatMsgViewData viewData = group.getItemByKey(pm.getMsgFingerprintAt(0));
                                        if (viewData != null) {
                                            viewData.setEnabled(pm.isMsgRead(0));
                                            group.insertItem(viewData);
                                            pm.resetTargetNum();
                                            if (adapter != null && chatData == adapter.getMsgCollection()) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                    break;
                                }
                                // Drops the fingerprint from recentMsgMap and the misc cache
                                // queue. When a replacement fingerprint is given and the old
                                // message canTransmit, its view data is kept under the new
                                // fingerprint for up to 300 seconds (see getRecentViewData).
                                case 19: {
                                    final GroupedMsgList chatData = chatDataMap.get(pm.getDeletingHashkey());
                                    if (chatData != null) {
                                        final String fp = pm.getDeletingFingerprint();
                                        recentMsgMap.remove(fp);
                                        MainApp.getInstance().getMiscCache().removeFromQueue(fp);
                                        ChatMsgViewData oldViewData = chatData.findMsgInGroup(pm.getDeletingGroupkey(), fp);
                                        final String newFp = pm.getNewMsgFingerprint();
                                        if (!TextUtils.isEmpty(newFp) && oldViewData != null && oldViewData.canTransmit()) {
                                            recentViewDataMap.put(newFp, oldViewData);
                                        }

                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                }
                                // Inserts like sub-command 4 but checks only the new fingerprint
                                // and never clears. If the list was at the bottom before
                                // inserting, it jumps to the last item afterwards; shouldRefresh
                                // is true only when adapter is not null.
                                case 20: {
                                    final String hashKey = pm.getMsgHashkey();
                                    final GroupedMsgList chatData = getOrCreateChatData(hashKey);
                                    boolean shouldRefresh = false;

                                    if (adapter != null && adapter.isAtBottom()) {
                                        shouldRefresh = true;
                                    }
                                    final int targetNum = pm.getTargetNum();
                                    for (int i = 0; i < targetNum; i++) {
                                        final PriorityRanking group = chatData.getOrCreateGroup(pm.getGroupTarget(i));

                                        final int msgNum = pm.getGpMsgNum();
                                        for (int n = 0; n < msgNum; n++) {
                                            if (group.getItemByKey(pm.getMsgFingerprintAt(n)) == null) {
                                                ChatMsgViewData newViewData = new ChatMsgViewData(app);
                                                newViewData.fillFrom(n, pm);
                                                group.insertItem(newViewData);
                                            }
                                        }
                                        pm.resetTargetNum();
                                    }

                                    if (shouldRefresh) {
                                        adapter.jumpToLastDefault(false);
                                        adapter.jumpToLastDefault(true);
                                    }

                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                                case 35:
                                    // Only signal 4 is handled; it tracks in recallFpSet which
                                    // uploads are still running.
                                    switch (pm.getChatSignal()) {
                                        case 4: {
                                            final String fp = pm.getUploadingImageFp();
                                            if (pm.isUploadingImageFinish()) {
                                                recallFpSet.remove(fp);
                                            } else {
                                                recallFpSet.add(fp);
                                            }
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    break;
                                case 44:
                                    if (adapter != null) {
                                        // After 133 ms the runnable checks the current chat again,
                                        // because the chat may have changed in the meantime. It
                                        // then sends sub-command 45 with pendingSnapFps for the
                                        // chat current at that time.
                                        adapter.getChatActivity().getChatView().getView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!TextUtils.isEmpty(currentHashKey) && pendingSnapFps != null) {
                                                    ProcessMsgPacket pm = ProcessMsgPacket.ofSubCmd(45);
                                                    pm.setMsgHashkey(currentHashKey);
                                                    pm.setShareFileMsgFp(pendingSnapFps);
                                                    adapter.getChatActivity().sendMessage(pm);
                                                }
                                            }
                                        }, 133L);
                                    }
                                    break;
                                case 46: {
                                    boolean isNeedRefresh = false;

                                    String logStr = "testOADelete, ChatMsgMgrFG, delNum= " + pm.getBatchDelChatNum();
                                    final String newFp = pm.getNewMsgFingerprint();

                                    // For each deleted entry whose chat has a list, the
                                    // fingerprint is recorded in holdOAFps for deleteHoldOAMsg.
                                    // The removal steps are skipped only when the chat type is 4
                                    // and ChatActivity is the top activity.
                                    for (int i = 0; i < pm.getBatchDelChatNum(); ++i) {
                                        final String batchTarHK = pm.getBatchDelChatHk(i);
                                        final String batchFp = pm.getBatchDelChatFp(i);
                                        logStr += ", i" + i + ", hashKey= " + batchTarHK + ", fp= " + batchFp + ", isContainHk= " + containsChatData(batchTarHK);
                                        final int groupId = pm.getBatchDelChatGroupKey(i);

                                        if (containsChatData(batchTarHK)) {
                                            if (holdOAFps == null) {
                                                holdOAFps = new ConcurrentObjectList<>();
                                            }
                                            holdOAFps.add(batchFp);

                                            final GroupedMsgList colData = getOrCreateChatData(batchTarHK);
                                            int msgHkType = BaseChatObject.parseHashType(batchTarHK);
                                            if (msgHkType != 4 || !ChatActivity.class.getName().equals(app.getActivityTracker().getTopName())) {
                                                final ChatMsgViewData deletedMsg = colData.findMsgInGroup(groupId, batchFp);
                                                // getOrCreateGroup creates the group if it is
                                                // missing, and a group with no messages is removed
                                                // again.
                                                if (colData.getOrCreateGroup(groupId).getCount() == 0) {
                                                    colData.removeGroup(groupId);
                                                }
                                                if (deletedMsg != null) {
                                                    if (!TextUtils.isEmpty(newFp)) {
                                                        recentViewDataMap.put(newFp, deletedMsg);
                                                    }

                                                    // A redraw is needed only when a found message
                                                    // belongs to the current chat.
                                                    if (adapter != null && currentChatData != null
                                                            && currentHashKey != null
                                                            && currentHashKey.equals(batchTarHK)) {
                                                        isNeedRefresh = true;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    Logger2.verbose(logStr + ", needRefreshAdapter= " + isNeedRefresh + ", adapter= " + adapter);
                                    if (isNeedRefresh && adapter != null) {
                                        adapter.notifyDataSetChanged();
                                        adapter.getChatActivity().getChatView().getView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // After 133 ms, if the current list holds one row
                                                // with headers but no messages, history is requested
                                                // again and the list jumps to the last item.
                                                if (adapter != null &&
                                                        app.getChatMsgMgr().getCurrentChatData().getTotalWithHeaders() == 1 &&
                                                        app.getChatMsgMgr().getCurrentChatData().getTotalCount() == 0) {
                                                    adapter.getChatActivity().sendMessage(ProcessMsgPacket.ofHashkeyTag(currentHashKey));
                                                    adapter.jumpToLastDefault(false);
                                                    adapter.jumpToLastDefault(true);
                                                }
                                            }
                                        }, 133L);
                                    }

                                    break;
                                }
                                case 51:
                                    if (adapter != null) {
                                        adapter.finishRefresh(true);
                                    }
                                    // The end-of-history hint is shown only when the current chat
                                    // already has messages and the packet carries a non-empty
                                    // hint.
                                    if (adapter != null && currentChatData != null && currentChatData.getTotalCount() > 0
                                            && !TextUtils.isEmpty(pm.getHistoryEndHint())) {
                                        adapter.getChatActivity().showToast(pm.getHistoryEndHint());
                                    }
                                    break;
                                case 59:
                                    // Applies only while the current key equals makeHashKey(0, 6).
                                    // pm.getTaskId() is used as the count of ids to read with
                                    // getTaskIdAt.
                                    if (BaseChatObject.makeHashKey(0, 6).equals(currentHashKey)) {
                                        final int taskCount = pm.getTaskId();
                                        if (holdOAIds == null) {
                                            holdOAIds = new ConcurrentObjectList<>();
                                        }

                                        for (int i = 0; i < taskCount; ++i) {
                                            holdOAIds.add(pm.getTaskIdAt(i));
                                        }
                                    }
                                    break;
                                case 73: {
                                    // hashKey must not be null, since equals is called on it. The
                                    // current chat also has its loading indicator cleared and its
                                    // view refreshed.
                                    final String hashKey = pm.getMsgHashkey();
                                    final GroupedMsgList chatData = chatDataMap.get(hashKey);
                                    if (chatData != null) {
                                        chatData.clearAll();
                                    }

                                    if (hashKey.equals(currentHashKey) && adapter != null) {
                                        adapter.notifyDataSetChanged();
                                        adapter.setChatViewLoading(false);
                                        adapter.refreshChatView();
                                    }
                                    break;
                                }
                                case 74: {
                                    // Clears the list of every key that ChatMsg.isSpecialText
                                    // accepts and redraws only when that key is the current chat.
                                    final Iterator<String> hkSetIter = chatDataMap.keys().iterator();
                                    while (hkSetIter.hasNext()) {
                                        final String hk = hkSetIter.next();
                                        if (ChatMsg.isSpecialText(hk)) {
                                            final GroupedMsgList chatData = chatDataMap.get(hk);
                                            if (chatData != null) {
                                                chatData.clearAll();
                                            }

                                            if (hk.equals(currentHashKey) && adapter != null) {
                                                adapter.notifyDataSetChanged();
                                                adapter.refreshChatView();
                                            }
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                });
        activity.addMessageHandler(2,
                new ListenerDispatcher.ListenerCallback() {
                    public void onMessage(final Message msg) {

                        // Sub-command 3 refreshes display data only for keys already known
                        // (createIfNone false). It keeps currentName and chatName in step with
                        // their keys, then redraws once.
                        final ItemListMessage itemListCC2PM = ItemListMessage.fromBundle(msg.getData());

                        final int subCmd = itemListCC2PM.getSubCMD();
                        switch (subCmd) {
                            case 3:
                                final int count = itemListCC2PM.getCount();
                                boolean update = false;
                                for (int i = 0; i < count; ++i) {
                                    ImageViewData data = updateViewData(itemListCC2PM, i, false);
                                    if (data != null) {
                                        update = true;
                                        if (data.getKey().equals(currentHashKey)) {
                                            currentName = data.getDisplayTitle();
                                        }

                                        if (data.getKey().equals(chatHashKey)) {
                                            chatName = data.getDisplayTitle();
                                        }
                                    }
                                }
                                if (update && adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
        activity.addMessageHandler(35,
                new ListenerDispatcher.ListenerCallback() {
                    @Override
                    public void onMessage(final Message msg) {
                        final PullRoamMessage pullRoamMessage = PullRoamMessage.fromBundle(msg.getData());
                        int subCmd = pullRoamMessage.getSubCMD();
                        switch (subCmd) {
                            case 9:
                                // The new filter state is always stored; a list away from the
                                // bottom is also redrawn with the loading view shown.
                                boolean inType = pullRoamMessage.isInFilterType();
                                setInFilterType(inType);
                                Logger2.verbose("officeAssistant, ChatMsgMgrFG, isInFilterType= " + inType + ", adapter= " + adapter + ", isShowLastItem= " + (adapter == null ? "null" : adapter.isAtBottom()));
                                if (adapter != null && !adapter.isAtBottom()) {
                                    adapter.notifyDataSetChanged();
                                    adapter.setChatViewLoading(true);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

        activity.addMessageHandler(25,
                new ListenerDispatcher.ListenerCallback() {
                    @Override
                    public void onMessage(final Message msg) {
                        final LoginSettingsMessage settingsMessage = LoginSettingsMessage.fromBundle(msg.getData());
                        int subCmd = settingsMessage.getSubCMD();
                        switch (subCmd) {
                            // Sub-command 3 stores the period returned by getSdmsgPeriod as the
                            // selected seconds before notifying the listener, so onResourceReady
                            // sees the new value.
                            case 3:
                                setSnapChatState(settingsMessage.getSdmsgPeriod());
                                if (resourceListener != null) {
                                    resourceListener.onResourceReady();
                                }
                                break;
                            case 4:
                                if (resourceListener != null) {
                                    resourceListener.onResourceReleased();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

        activity.addMessageHandler(11,
                new ListenerDispatcher.ListenerCallback() {
                    @Override
                    public void onMessage(final Message msg) {
                        final ContactSortPM contactSortPM = ContactSortPM.fromBundle(msg.getData());
                        int subCmd = contactSortPM.getSubCMD();
                        switch (subCmd) {
                            case 44:
                                Logger2.wtf("debugTest", "ChatMsgMgrFG(SUB_UPDATE_NORMAL_GROUP_REMARK) : " + currentHashKey + " , " + contactSortPM.getOption());

                                // Applies only to the current type 1 chat whose id equals the
                                // option; parseHashKeyInto fills info with [type, id].
                                if (!TextUtils.isEmpty(currentHashKey)) {
                                    int[] info = new int[2];
                                    BaseChatObject.parseHashKeyInto(currentHashKey, info);

                                    int objectId = contactSortPM.getOption();
                                    if (info[0] != 1 || info[1] != objectId) {
                                        break;
                                    }

                                    int total = contactSortPM.getIdCount();

                                    // A locked packet replaces all remarks; otherwise the entries
                                    // are appended to the ones already held.
                                    if (contactSortPM.getLocked()) {
                                        remarkMap.clear();
                                    }

                                    for (int i = 0; i < total; ++i) {
                                        int memberId = contactSortPM.getItemWeight(i);
                                        String name = contactSortPM.getColumnTitle(i);
                                        remarkMap.append(memberId, name);
                                    }

                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case 47:
                                if (!TextUtils.isEmpty(currentHashKey)) {
                                    int[] info = new int[2];
                                    BaseChatObject.parseHashKeyInto(currentHashKey, info);

                                    int objectId = contactSortPM.getOption();
                                    if (info[0] != 1 || info[1] != objectId) {
                                        break;
                                    }

                                    // Replaces the whole admin set. A null array leaves the
                                    // current admins and the adapter untouched.
                                    int[] admins = contactSortPM.getSectionIds(0);

                                    if (admins != null) {
                                        adminIds.clear();
                                        for (final int admin : admins) {
                                            adminIds.add(admin);
                                        }

                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    private void addSnapFp(final String fp) {
        pendingSnapFps.add(fp);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Needs a top activity for which checkFlag(false) is true; otherwise it only shows a toast.
     * Then it sends the current key with the fingerprint.
     */
    public void notifyBGSnapChat(final String fp) {
        BaseActivity activity = app.getActivityTracker().getTopActivity();
        if (activity == null) {
            Logger2.error("snapChat", "notifyBGSnapChat activity null");
            return;
        }
        if (!activity.checkFlag(false)) {
            activity.showToastRes(R.string.snap_chat_msg_please_read_online);
            return;
        }
        activity.sendMessage(ProcessMsgPacket.ofHashkeyFingerprint(currentHashKey, fp));
    }

    /**
     * Sends the reply only when the top activity's back setting is enabled and the message is
     * found in any group with isUploading set. buildSendMsgData sets that flag on messages sent in
     * snap chat mode.
     */
    public void notifyBGSnapChatDestruct(final String fp) {
        if (fp == null) {
            return;
        }
        BaseActivity activity = app.getActivityTracker().getTopActivity();
        if (activity == null || currentChatData == null) {
            Logger2.error("snapChat", "notifyBGSnapChatDestruct activity null");
            return;
        }
        if (activity.isBackSettingEnabled()) {
            final ChatMsgViewData destructMsg = currentChatData.findMsgAcrossGroups(fp);
            if (destructMsg != null && destructMsg.isUploading()) {
                activity.sendMessage(ProcessMsgPacket.ofHashkeyFingerprintReply(currentHashKey, fp));
            }
        }
    }

    @Override
    protected HashList<String, ChatMsgViewData> getDataList() {
        return recentMsgMap;
    }

    public HashList<String, ChatMsgViewData> ensureRecentMsgMap() {
        if (recentMsgMap == null) {
            recentMsgMap = new HashList<>();
        }
        return recentMsgMap;
    }

    /**
     * Unpausing clears recentMsgMap through resumeSnapCache; pausing keeps its entries.
     */
    public void setPaused(final boolean paused) {
        this.paused = paused;
        resumeSnapCache();
    }

    public void resumeSnapCache() {
        if (!paused) {
            clearRecentMsgMap();
        }
    }

    /**
     * The size check runs before the append, so the map never goes past 9 entries. Once it is full
     * the call returns false, even for a message id already present. Each successful add re-sorts
     * with compareOrder.
     */
    public boolean addRecentMsg(final ChatMsgViewData msg) {
        boolean isAdd = false;
        if (recentMsgMap != null && recentMsgMap.size() < 9) {
            recentMsgMap.append(msg.getMsgId(), msg);
            sortRecentMsgs();
            isAdd = true;
        }
        return isAdd;
    }

    private void sortRecentMsgs() {
        recentMsgMap.sortByValue(new ObjectComparator<ChatMsgViewData>() {
            @Override
            public int compare(ChatMsgViewData n1, ChatMsgViewData n2) {
                return n1.compareOrder(n2);
            }
        });
    }

    public void removeRecentMsg(final ChatMsgViewData msg) {
        if (recentMsgMap.containsKey(msg.getMsgId())) {
            recentMsgMap.remove(msg.getMsgId());
        }
    }

    public boolean containsRecentMsg(final String msgId) {
        return recentMsgMap != null && recentMsgMap.containsKey(msgId);
    }

    private void clearRecentMsgMap() {
        recentMsgMap.clear();
    }

    // Leaves the short video player when the message it shows was updated.
    private void handleShortVideo(final ChatMsgViewData viewData) {
        // Uses the second activity from the tracker. The player is closed only if it is a
        // ShortVideoPlayActivity whose key id is in the updated message's video ids.
        if (viewData.isSystemContent() && viewData.hasVideoIds()) {
            BaseActivity act = MainApp.getInstance().getActivityTracker().getSecondActivity();
            if (act != null && act instanceof ShortVideoPlayActivity) {
                ShortVideoPlayActivity sAct = (ShortVideoPlayActivity) act;
                if (viewData.getVideoIds().contains(sAct.getKeyId())) {
                    act.switchToLastActivity();
                }
            }
        }
    }

    public void setHasScrolledToBottom(final boolean hasScrolledToBottom) {
        this.hasScrolledToBottom = hasScrolledToBottom;
    }

    public void resetFilterType() {
        setInFilterType(true);
    }

    public void putHashKeyIndex(final String hashKey, final int index) {
        hashKeyIndexMap.append(hashKey, index);
    }

    /**
     * Returns -1 for keys never stored.
     */
    public int getHashKeyIndex(final String hashKey) {
        return hashKeyIndexMap.containsKey(hashKey) ? hashKeyIndexMap.get(hashKey) : -1;
    }

    /**
     * Putting a fingerprint that is already cached replaces the entry, so resetFaceState runs on
     * the old view data.
     */
    public void addViewDataToCache(final String fp, final ChatMsgViewData viewData) {
        if (fp != null && viewData != null && viewDataCache != null) {
            viewDataCache.put(fp, viewData);
            Logger2.trace("memoryInfo", "ChatMsgMgrFG(addViewDataToMemoryCaches): " + fp);
        }
    }

    /**
     * drawableCache is created in the constructor, so only the arguments need null checks.
     */
    public void addDrawableToCache(final String path, final Drawable drawable) {
        if (path != null && drawable != null) {
            drawableCache.put(path, drawable);
            Logger2.trace("memoryInfo", "ChatMsgMgrFG(addDrawableToMemoryCaches): " + path);
        }
    }

    public Drawable getDrawableFromCache(final String path) {
        return path != null ? drawableCache.get(path) : null;
    }

    public void setDefaultChatData(final GroupedMsgList defaultChatData) {
        this.defaultChatData = defaultChatData;
    }

    public GroupedMsgList getDefaultChatData() {
        return defaultChatData;
    }

    public void setPendingViewDataSet(final ConcurrentObjectList<ChatMsgViewData> pendingViewDataSet) {
        this.pendingViewDataSet = pendingViewDataSet;
    }

    public ConcurrentObjectList<ChatMsgViewData> getPendingViewDataSet() {
        return pendingViewDataSet;
    }

    public void setUpdateListener(final UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setResourceListener(final ResourceListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    private void addSnapModeId(final Integer id) {
        if (snapChatModeSet != null) {
            snapChatModeSet.add(id);
        }
    }

    private void removeSnapModeId(final Integer id) {
        if (snapChatModeSet != null) {
            snapChatModeSet.remove(id);
        }
    }

    public boolean isSnapModeId(final Integer id) {
        return snapChatModeSet != null && snapChatModeSet.contains(id);
    }

    /**
     * The constructor already creates the manager; the lazy branch only guards against it being
     * null.
     */
    @NonNull
    public BurnTimeOptions getSnapChatManager() {
        if (snapChatManager == null) {
            snapChatManager = new BurnTimeOptions();
        }
        return snapChatManager;
    }

    public void setSnapChatState(final int value) {
        getSnapChatManager().setSelectedSeconds(value);
    }

    private void toggleSnapModeId(final Integer id) {
        if (isSnapModeId(id)) {
            removeSnapModeId(id);
        } else {
            addSnapModeId(id);
        }
    }

    /**
     * Snap mode is stored by the value parseHashId returns, and with no current chat only an error
     * is logged.
     */
    public void toggleSnapChatMode() {
        if (TextUtils.isEmpty(currentHashKey)) {
            Logger2.error("snapChat", "switchCurrentSnapchatMode error m_currentObjectHashKey=" + currentHashKey);
        } else {
            int snapId = BaseChatObject.parseHashId(currentHashKey);
            toggleSnapModeId(snapId);
        }

    }

    public boolean isSnapChatMode() {
        if (TextUtils.isEmpty(currentHashKey)) {
            Logger2.error("snapChat", "isCurrentSnapchatMode error m_currentObjectHashKey=" + currentHashKey);
            return false;
        }
        int snapId = BaseChatObject.parseHashId(currentHashKey);

        return isSnapModeId(snapId);
    }

    /**
     * A hash code other than the one set by setChatActHashCode does nothing. Setting
     * chatActHashCode back to -1 makes a second call with the same hash code a no-op. adminIds,
     * viewDataCache, chatHashKey and recentViewDataMap are kept.
     */
    public void releaseResources(final int hashCode) {
        Logger2.wtf("loginInfo", "ChatMsgMgrFG(releaseAllResource) : hashcode=" + hashCode + ",m_chatActHashCode=" + chatActHashCode);

        if (chatActHashCode == hashCode) {
            currentHashKey = "";
            currentName = "";
            remarkMap.clear();
            currentChatData = null;
            if (chatDataMap != null) {
                chatDataMap.clear();
            }
            if (viewDataMap != null) {
                viewDataMap.clear();
            }
            if (recallFpSet != null) {
                recallFpSet.clear();
            }
            if (pendingSnapFps != null) {
                pendingSnapFps.clear();
            }
            if (recentMsgMap != null) {
                recentMsgMap.clear();
            }
            if (holdOAFps != null) {
                holdOAFps.clear();
            }
            if (drawableCache != null) {
                drawableCache.evictAll();
            }
            if (hashKeyListener != null) {
                hashKeyListener = null;
            }
            adapter = null;
            chatActHashCode = -1;
        }
    }

    /**
     * Replaces matches that have a content filter with the filter's text. offLength maps positions
     * in the original text onto the growing output. Example: a 4-character match at 2..6 replaced
     * by 8 characters gives offset +4, so a later match at 10..14 is cut at 14..18. Matches
     * without a filter stay unchanged.
     */
    private String replaceFaces(final String msg) {
        Pattern pattern = Pattern.compile(MentionViewData.MENTION_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(msg);
        String output = msg;
        int offLength = 0;
        while (matcher.find()) {
            String key = matcher.group();
            int start = matcher.start();
            int end = matcher.end();
            LinkMessage filter = getContentFilter(key);
            if (filter != null) {
                String replaceStr = filter.toText();
                output = output.substring(0, start + offLength) + replaceStr + output.substring(end + offLength);
                offLength += (replaceStr.length() - key.length());
            }
        }
        return output;
    }

    /**
     * 构建发送数据模型
     */
    private ChatMsgViewData buildSendMsgData(final BaseActivity act, String msg, final boolean isPic) {
        // Formats the text in order: unwrap links, expand quotes, replace tags for the session
        // key, replace faces. If unwrapping throws, the error and the text are reported and the
        // text goes on unchanged. An empty result returns null.
        ChatMsgViewData viewData = null;

        ChatMsgManager mgr = act.getMainApp().getChatMsgMgr();
        String hashKey = mgr.getSessionKey();

        try {
            msg = ChatTextUtils.unwrapLinks(msg);
        } catch (Exception e) {
            e.printStackTrace();
            String exceptionInfo = "msg exception\n";
            exceptionInfo = exceptionInfo + "crash info:" + e.getMessage() + "\n";
            exceptionInfo = exceptionInfo + "original msg :" + msg;
            SubmissionExceptionData exception = new SubmissionExceptionData();
            exception.setExtraData(exceptionInfo);
            exception.sendBGExceptionData(act);
        }

        String displayText = textFormatter.expandQuotes(msg);

        String parsedMsg = messageParser.replaceTags(displayText, hashKey);
        String faceFormatedText = replaceFaces(parsedMsg);
        if (!TextUtils.isEmpty(faceFormatedText)) {
            // Without enterprise data the sender id stays -1.
            int userId = -1;
            UserViewData myUser = act.getMainApp().getEnterpriseData();
            if (myUser == null) {
                Logger2.error("ChatMsgMgrFG, getSendMsgData, FG no uid, and will set at BG");
            } else {
                userId = myUser.getIndex();
            }

            viewData = new ChatMsgViewData(act.getMainApp());
            Logger2.debug("ChatMsgMgrFG, getSendMsgData, FG sender id " + userId);
            viewData.setChatId(userId);
            viewData.setHidden(true);

            // Pictures get media tags replaced; text gets links wrapped. The status becomes 3 for
            // pictures and 0 for text.
            if (isPic) {
                faceFormatedText = ChatMsgViewData.replaceMediaTags(act, faceFormatedText);
            } else {
                faceFormatedText = ChatTextUtils.wrapLinks(faceFormatedText);
            }

            viewData.setRawText(faceFormatedText);
            viewData.setStatus(isPic ? 3 : 0);
            // In snap chat mode the message is flagged and carries the selected burn seconds.
            if (mgr.isSnapChatMode()) {
                viewData.setUploading(true);
                viewData.setDuration(mgr.getSnapChatManager().getSelectedSeconds());
            }
        }

        return viewData;
    }

    public void sendText(final BaseActivity act, final String msg) {
        ProcessMsgPacket pm = ChatTextUtils.createSendChatPM(act, buildSendMsgData(act, msg, false));

        // Nothing is sent when no packet was built.
        if (pm != null) {
            act.sendMessage(pm);
        }
    }

    /**
     * Builds a one-message packet for the session, grouped by the digits that
     * ChatMsgCache.parseDigits extracts from formatTime(0, "yyyy.MM.dd"). An empty path sends
     * nothing, and the duration is set only when recordSecond is positive.
     */
    public void sendFile(final BaseActivity act, final String filePath, final int recordSecond, final String msg) {
        if (!TextUtils.isEmpty(filePath)) {
            ProcessMsgPacket pm = ProcessMsgPacket.ofHashkey11(getSessionKey());
            final String sendTime = TimeUtil.formatTime(0, "yyyy.MM.dd");
            pm.setGroupTarget(0, ChatMsgCache.parseDigits(sendTime));
            if (recordSecond > 0) {
                pm.setAudioDuration(0, recordSecond);
            }
            pm.setGpMsgNum(1);
            pm.setAudioPath(filePath);
            // The name is the text after the last slash, with a NUL character appended. Example:
            // "/a/b/v.amr" gives "v.amr\0", which is tagged with type 4 and followed by the
            // optional caption.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1) + "\0";
            String format = BasePacker.buildTaggedMsg(4, fileName);

            if (!TextUtils.isEmpty(msg)) {
                format += msg;
            }
            pm.setOriginal(0, format);

            if (isSnapChatMode()) {
                pm.setCode15(0, getSnapChatManager().getSelectedSeconds());
            }
            pm.resetTargetNum();

            act.sendMessage(pm);
        }
    }


    /**
     * Same path as sendText but with picture formatting; length is set on message 0 before
     * sending.
     */
    public void sendImage(final BaseActivity act, final int length, final String msg) {
        ProcessMsgPacket pm = ChatTextUtils.createSendChatPM(act, buildSendMsgData(act, msg, true));
        if (pm != null) {
            pm.setMsgLenIfSms(0, length);
            act.sendMessage(pm);
        }
    }

    public void sendShareCard(final BaseActivity act, final int shareId) {

        if (shareId == 694038984) {
            return;
        }

        final ChatMsgManager mgr = act.getMainApp().getChatMsgMgr();
        final String sessionHashKey = mgr.getSessionKey();

        if (TextUtils.isEmpty(sessionHashKey)) {
            return;
        }

        // Share cards go only to sessions of type 1, 2 or 3. The card targets makeHashKey(0,
        // shareId) and is labelled with its display name, skipping custom text but still using
        // remarks or day text.
        final int sessionHashType = BaseChatObject.parseHashType(sessionHashKey);

        if (!ValueUtil.contains(sessionHashType, 3, 2, 1)) {
            return;
        }

        final ArrayList<String> hkList = new ArrayList<>();
        final ArrayList<String> textList = new ArrayList<>();

        final String targetHK = BaseChatObject.makeHashKey(0, shareId);
        hkList.add(targetHK);

        final String text = mgr.getDisplayName(act, shareId, true, true);
        textList.add(text);

        StatisticsHelper.recordEvent(10209, 0);
        ProcessMsgPacket.sendBatchToActivity(act, hkList, false, false, textList);
    }

    public HashKeyListener getHashKeyListener() {
        return hashKeyListener;
    }

    public void setHashKeyListener(final HashKeyListener hashKeyListener) {
        this.hashKeyListener = hashKeyListener;
    }

    /**
     * Only stored and returned by this class. resetChat and releaseResources drop it.
     */
    public interface HashKeyListener {
        void onHashKeyChanged(String hashKey);
    }

    /**
     * Called by sub-command 6 for every group target before the check whether the chat list holds
     * that group.
     */
    public interface UpdateListener {
        void onUpdate(int groupId, ProcessMsgPacket pm);
    }

    /**
     * Notified by the type 25 handler: ready after sub-command 3 has stored the snap chat period,
     * released on sub-command 4.
     */
    public interface ResourceListener {
        void onResourceReady();
        void onResourceReleased();
    }
}
