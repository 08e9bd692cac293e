/*
 * Maintains the background copy of the recent-conversation list as PairCode items keyed by hash
 * key, and keeps the foreground list in step with it. itemMap holds every item made by
 * getOrCreateItem, while recentList holds the ordered list: topping flags come first, then
 * max(count, index), then minor. initList and mergeList rebuild the list from a supplied list and
 * then pull each chat's latest stored message. insertItem places single items, trims the list and
 * posts RecentlyPM add or remove messages to the UI. The handler registered for 1 turns foreground
 * sub-commands into list updates, server requests or snapshots of the first refreshNum items.
 */
package com.norraVik.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.database.CCDatabaseManager;
import com.norraVik.database.ChatMsgDb;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.ChatObject;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.PairCode;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.processPM.FriendSpData;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.RecentlyPM;
import com.norraVik.protocol.ChatSessionProtocol;
import com.norraVik.protocol.GetSpecialAccount;
import com.norraVik.protocol.RecentChatProtocol;
import com.norraVik.protocol.TopRecentTalkerProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 在后台运行的“最近联系人”流通对象管理器
 *
 */
public class RecentListBgManager extends BaseBackground {


    /**
     * Set by the constructor; initList falls back to the service's object manager when this is
     * still null.
     */
    private CCObjectManager objectManager = null; // 对象表的临时引用，便于访问

    /**
     * hashkey到列表对象的哈希表
     */
    private Hashtable<String, PairCode> itemMap = null;

    /**
     * 最近联系人列表
     */
    private HashList<String, PairCode> recentList = null;

    /**
     * 已经完成加载工作的hashkey集合
     */
    private Set<String> loadedKeys = null;

    /**
     * 标志，该列表是否加载完成过
     */
    private boolean loaded = false;

    private String pendingKey = null;

    /**
     * Created lazily by getChangeNotifier, so it stays null until that method is first called.
     */
    private ConcurrentObjectList<String> changeNotifier = null;

    private int loadLimit = 20;

    /**
     * 用于刷新的列表项数目
     */
    private int refreshNum = 20;

    /**
     * 构造器
     */
    public RecentListBgManager(CoService service, CCObjectManager objMgr) {

        super(service);

        objectManager = objMgr;

        // Entries are never removed when an item leaves recentList, so a later getOrCreateItem
        // returns the same PairCode with its old flags and index; only clean() empties it.
        itemMap = new Hashtable<String, PairCode>();
        recentList = new HashList<String, PairCode>();

        // resetAll leaves this set untouched; only removeItem takes keys out of it.
        loadedKeys = new HashSet<String>();

    }

    /**
     * 批量初始化最近联系人列表
     */
    public void initList(HashList<String, PairCode> list) {

        // Lets the list be initialised even when the manager was built with a null object manager.
        if (objectManager == null) {
            objectManager = m_service.getObjectManager();
        } // if

        // Passing true discards the current list and resets refreshNum to 20 before the rebuild.
        resetWithFlag(true);

        int count = list.size();
        for (int i = 0; i < count; ++i) {
            PairCode it = list.getAt(i);
            // Every code in the incoming list must resolve to a chat object here, because the
            // result is used without a null check.
            ChatObject obj = objectManager.getChatByKey(it.getCode());
            obj.setMaxMsgId(it.getIndex());
            // Reads the id back from the chat object after setting it, so the item's index matches
            // whatever value the chat object keeps.
            it.setIndex(obj.getMaxMsgId());
            // No per-item UI messages are posted; the 50-item trim and the refreshNum widening
            // still run on each insert.
            insertItem(it, false);
        } // for

        // Runs after all inserts, so the latest messages are loaded only for items that survived
        // trimming.
        refreshItems();

        loaded = true;
    }

    /**
     * 最近联系人列表同步更新<br>
     * 有flag的必须拥有更高的顺序
     */
    public void mergeList(HashList<String, PairCode> list, boolean restore) {
        // A null list leaves the current list, the loaded flag and loadedKeys unchanged.
        if (list == null) {
            return;
        } // if

        // Every incoming key counts as loaded, so tapping it later does not trigger ensureLoaded.
        int count = list.size();
        for (int i = 0; i < count; ++i) {
            loadedKeys.add(list.getAt(i).getCode());
        } // for

        // Topped items sort first, so the scan ends at the first unflagged local item. For
        // example, with local flags 3, 2, 0 it visits only the first two.
        int localCount = recentList.size();
        for (int i = 0; i < localCount; ++i) {
            PairCode local = recentList.getAt(i);
            if (!local.hasFlags()) {
                break; // 有置顶标志的必定在最上方：每个都是最上方则说明全都有标志
            } // if

            // 更新列表
            PairCode it = list.get(local.getCode());
            if (it == null) {
                // A local topped item that the incoming list lacks is appended to that list, so it
                // survives the reset below.
                list.append(local.getCode(), local); // 本地置顶对象补上
            } else {
                // 沿用本地的置顶标志
                it.setFlags(local.getFlags());
            } // if... else
        } // for

        // 按需重置列表
        resetWithFlag(restore);

        // 更新内部列表
        count = list.size();
        PairCode refIt;
        for (int i = 0; i < count; ++i) {
            refIt = list.getAt(i);
            // Unlike initList, the index is not read back from the chat object after the set.
            objectManager.getChatByKey(refIt.getCode()).setMaxMsgId(refIt.getIndex());
            insertItem(refIt, false);
        } // for

        // Runs after the whole list is rebuilt, so the latest messages are read once per remaining
        // item.
        refreshItems(); // 还原最新消息

        loaded = true; // 设置已加载
    }

    /**
     * 获取内部存储的列表，一般用于初始化
     */
    public HashList<String, PairCode> getRecentList() {
        return recentList;
    }

    /**
     * 更新列表中的最新消息
     */
    private void refreshItems() {
        // For each listed key, reads the newest stored message and pushes it into the chat object;
        // keys with no message table or no message are skipped.
        String key;
        ChatMsg lastMsg;

        for (int i = 0; i < recentList.size(); ++i) {
            key = recentList.getAt(i).getCode();
            ChatMsgDb msgTable = m_service.getDatabaseManager().getMsgTable(key);
            lastMsg = null;
            if (msgTable != null) {
                lastMsg = msgTable.getLatestMsg(m_service);
            } // if
            if (lastMsg != null) {
                // The message is parsed before being handed to the chat object as its last
                // message.
                lastMsg.parseData();
                (objectManager.getChatByKey(key)).updateLastMsg(lastMsg, true);
            } // if
        } // for
    }

    /**
     * 设置最新至
     *
     * @param hashKey      设置对象的hashkey
     * @param latestTime   设置为的时间值
     * @param needDelay    是否发送到服务器
     * @param needEncode   是否通知UI
     */
    public void setItemIndex(String hashKey, int latestTime, boolean needDelay, boolean needEncode) {
        // May create the item, so a key that was never listed enters itemMap here.
        PairCode item = getOrCreateItem(hashKey);
        item.setIndex(latestTime);

        // With needEncode true, an unflagged item that lands at or beyond refreshNum is removed
        // again inside insertItem and a removal message is posted.
        insertItem(item, needEncode);

        if (needEncode) {
            BaseChatObject obj = m_service.getObjectManager().getObjectByKey(hashKey);
            m_service.sendObjectUpdate(obj);
        } // if

        // 发送到服务器
        if (needDelay) {
            // The request uses the item as updated above, so the server receives the new index.
            ChatSessionProtocol.sendRequest(m_service, (byte) 0, item);
        } // if
    }

    /**
     * 标注某对象为已加载状态
     */
    public void addLoadedKey(String key) {
        loadedKeys.add(key);
    }

    /**
     * 添加新的列表对象
     */
    public void addItem(PairCode it) {
        // Uses the same position search as insertItem, but does not trim, widen refreshNum or post
        // UI messages.
        recentList.remove(it.getCode()); // 如果已经存在的则移除掉
        int index = 0;
        int count = recentList.size();
        // Stops at the first item that the new one ranks at or above, so a new item goes before
        // existing items it ties with.
        while (index < count && !compareItemOrder(it, recentList.getAt(index))) {
            ++index;
        } // while
        recentList.insert(it.getCode(), index, it); // 插入
    }

    /**
     * 设置对象的置顶序号，0为取消置顶，负数为置于最顶
     */
    public void putForTopping(String hashKey, int flag, boolean encode) {
        // flag 0 clears the topping, a negative flag puts the item above the current top, and a
        // positive flag is stored as given.
        Logger2.verbose("RecentlyListBG, putRecentlyObjectForTopping,hashkey:" + hashKey + " , toppingIndex:" + flag + " , " + encode);
        PairCode item = null;
        // When clearing, an item that exists only in itemMap gets its flag reset but is not
        // re-inserted, because the method returns early.
        if (flag == 0) {
            // 先取消置顶标志
            item = findItemByKey(hashKey);
            if (item != null) {
                item.setFlags(flag);
            } // if
            if (!recentList.containsKey(hashKey)) {
                Logger2.verbose("RecentlyListBG, putRecentlyObjectForTopping, 不包含");
                return;
            } // if
        } else if (flag < 0) {
            // 取列表顶部对象的置顶序号加一
            flag = 1;
            // The first item carries the highest flag, so adding one places this item above it.
            // For example, a top flag of 3 gives 4, and an empty list gives 1.
            PairCode first = recentList.first();
            if (first != null) {
                flag = first.getFlags() + 1;
            } // if
        } // if...else if
        // Reached with a null item when flag is nonzero, or when the flag is 0 and the key is in
        // recentList but not in itemMap. In both cases the itemMap instance replaces the list
        // entry through insertItem.
        if (item == null) {
            item = getOrCreateItem(hashKey);
            item.setFlags(flag);
        } // if
        insertItem(item, encode);

        if (encode) {
            BaseChatObject obj = m_service.getObjectManager().getObjectByKey(hashKey);
            m_service.sendObjectUpdate(obj);
        } // if
    }

    /**
     * 重置所有置顶标志
     */
    public void resetToppings() {
        // Each pass clears the flag of the current top item and re-sorts it among the unflagged
        // items by time. The loop ends once the first item has no flag or the list is empty.
        PairCode item = recentList.first();
        while (item != null && item.hasFlags()) {
            item.setFlags(0);

            insertItem(item, false);

            item = recentList.first();
        } // while
    }

    /**
     * 获取或者创建列表对象
     */
    public PairCode getOrCreateItem(String hashKey) {
        // Items created here are only registered in itemMap; they reach recentList only through an
        // insert.
        PairCode item = itemMap.get(hashKey);
        if (item == null) {
            item = new PairCode(hashKey);
            itemMap.put(hashKey, item);
        } // if
        return item;
    }

    /**
     * 直接获取列表对象，内部更新
     */
    private PairCode findItemByKey(String hashKey) {
        // Looks in itemMap, so it can return items that are no longer in recentList.
        return itemMap.get(hashKey);
    }

    /**
     * 获取列表对象，对外接口，用于返回
     */
    public PairCode findListItem(String hashK) {
        // Returns null for keys outside recentList, even when itemMap still holds an item for
        // them.
        return recentList.get(hashK);
    }

    /**
     * 比较列表对象，返回true则说明it1 >= it2
     */
    private boolean compareItemOrder(PairCode it1, PairCode it2) {
        // Flags decide first, then the later of count and index, then minor. For example, with
        // equal flags, index 100 against count 120 gives t1=100 and t2=120, so the method returns
        // false.
        int result = it1.getFlags() - it2.getFlags();
        int t1 = Math.max(it1.getCount(), it1.getIndex());
        int t2 = Math.max(it2.getCount(), it2.getIndex());
        if (result == 0) {
            result = t1 - t2;
        } // if
        if (result == 0) {
            result = it1.getMinor() - it2.getMinor();
        } // if
        return result >= 0;
    }

    /**
     * 插入对象到列表中，按需通知UI
     */
    private void insertItem(PairCode it, boolean needRefresh) {
        // Removing first keeps at most one list entry per key and lets the new ranking decide the
        // position.
        recentList.remove(it.getCode());
        int idx = 0;
        int c = recentList.size();
        while (idx < c && !compareItemOrder(it, recentList.getAt(idx))) {
            ++idx;
        } // while
        recentList.insert(it.getCode(), idx, it);

        // 列表最多保留50条，过长时移除末尾对象，遇到有未读消息的对象则停止
        while (recentList.size() > 50) {
            PairCode lastItem = recentList.last();
            if (m_service.getObjectManager().getChatByKey(lastItem.getCode()).getUnreadCount() <= 0) {
                recentList.removeLast();
                // Removal messages for trimmed items are sent only when the caller asked for UI
                // updates.
                if (needRefresh) {
                    RecentlyPM rpm = RecentlyPM.createForSubCmd(1);
                    rpm.setSize(1);
                    rpm.setHashKey(0, lastItem.getCode());
                    m_service.postProcessMessage(rpm);
                } // if
            } else {
                break;
            }// if
        } // while

        // 有未读消息的对象必须在可见范围内
        for (int i = recentList.size() - 1; i >= refreshNum; --i) {
            PairCode item = recentList.getAt(i);
            if (m_service.getObjectManager().getChatByKey(item.getCode()).getUnreadCount() > 0) {
                refreshNum = i + 1;
            } // if
        } // for

        // 刷新UI
        boolean needRefreshUI = needRefresh && idx < refreshNum;
        if (needRefreshUI) {
            RecentlyPM pm = RecentlyPM.createForSubCmd(0);
            pm.setSize(1);
            pm.setHashKey(0, it.getCode());
            pm.setLastTime(0, it.getIndex());
            pm.setToppingIndex(0, it.getFlags());
            m_service.postProcessMessage(pm);
        } // if

        // 删除元素
        boolean needRemove = needRefresh && (idx >= refreshNum) && (it.getFlags() == 0);
        if (needRemove) {
            String hk = it.getCode();
            recentList.remove(hk);
            RecentlyPM pm = RecentlyPM.createForSubCmd(1);
            pm.setSize(1);
            pm.setHashKey(0, hk);
            m_service.postProcessMessage(pm);
        } // if
    }

    /**
     * 从列表中移除一个元素
     */
    public void removeItem(String hk, boolean removeConversation) {
        PairCode item;
        // Does nothing for keys that are not in recentList, including the database deletes.
        if (recentList.containsKey(hk)) {
            item = recentList.get(hk);
            m_service.getDatabaseManager().getMsgStatusTable().deleteByKey(hk, removeConversation);
            m_service.getDatabaseManager().getExpressionTable().deleteDraft(hk, removeConversation);

            recentList.remove(hk); // 从列表中移除
            // The key counts as not loaded again, so a later merge or addLoadedKey is needed to
            // mark it.
            loadedKeys.remove(hk); // 从加载记录中移除
            RecentlyPM pm = RecentlyPM.createForSubCmd(1);
            pm.setSize(1);
            pm.setHashKey(0, item.getCode());
            m_service.postProcessMessage(pm);
        }
    }

    /**
     * 从列表中移除对象及其相关记录
     */
    public void ensureLoaded(String hashKey) {
        // Delegates to removeItem with removeConversation true, so status rows and the draft are
        // deleted and a removal message is posted.
        removeItem(hashKey, true);
    }

    /**
     * 清空所有“最近联系人”，包括数据库
     */
    public void clearAll(@NonNull ArrayList<String> arr) {
        CCDatabaseManager db = m_service.getDatabaseManager();
        PairCode listItem;
        // One removal message carries every key, filled in list order as the list is drained.
        RecentlyPM pm = RecentlyPM.createForSubCmd(1);

        int index = 0;

        while (recentList.size() > 0) {
            // Flags are cleared on the removed items; those items stay in itemMap, so
            // getOrCreateItem later returns them without their topping.
            listItem = recentList.removeFirst();
            String hashKey = listItem.getCode();
            listItem.setFlags(0);

            pm.setHashKey(index, hashKey);
            // Each removed key is also appended to the caller's list.
            arr.add(hashKey);

            index++;
        }
        m_service.getBackgroundDataMgr().getOfflineDataMgr("1/").delete();
        pm.setSize(index);

        // Both table clears run inside one transaction; the UI message is posted only after it
        // ends.
        db.beginTransaction(true);

        db.getMsgStatusTable().clearTable();
        db.getExpressionTable().clearTable();

        db.endTransaction();

        m_service.postProcessMessage(pm);//同步至UI
    }

    /**
     * 进行一次可视列表增长，并返回其范围
     */
    private int calcRefreshNum() {

        // When the visible range already covers the whole list, it does not grow.
        if (refreshNum > recentList.size()) {
            return refreshNum;
        }// if

        // Otherwise it grows by 10, capped at 50. For example, 20 becomes 30 and 45 becomes 50.
        int num = refreshNum + 10;
        if (num > 50) {
            num = 50;
        }// if

        return num;
    }

    @Override
    public void registerActivityMsgHandlers() {
        // Foreground requests for the recent list arrive here and are dispatched by sub-command;
        // unknown sub-commands are ignored.
        m_service.registerMsgHandler(1, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message msg) {
                RecentlyPM pm = RecentlyPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 1:
                        String hashKey = pm.getHashKey(0);
                        onItemTapped(hashKey);
                        break;
                    case 2:
                        notifyFgUpdateAll();
                        break;
                    case 3:
                        sendFilteredObjects();
                        break;
                    case 4:
                        // 新用过的对象（如打开的网页应用）置为最新，并告知服务器
                        setItemIndex(pm.getHashKey(0), TimeUtil.getElapsedSeconds(), true, true);
                        break;
                    case 5:
                        sendVisibleKeys();
                        break;
                    case 6:
                        // The old size is kept so that only the newly visible items, from oldNum
                        // up, are requested from the server.
                        int oldNum = refreshNum;
                        refreshNum = calcRefreshNum();
                        sendItemsFrom(oldNum);
                        notifyFgUpdateAll();
                        notifyAutoLoadFinished();
                        break;
                    case 8:
                        sendUnfilteredKeys();
                        break;
                    case 9:
                        String key = pm.getHashKey(0);
                        // -1 places the key above the current top item before the server is told
                        // of the topping.
                        putForTopping(key, -1, true);
                        TopRecentTalkerProtocol.sendTopTalker(m_service, key, true);
                        break;
                    case 10:
                        key = pm.getHashKey(0);
                        // 0 clears the local topping before the server is told it was removed.
                        putForTopping(key, 0, true);
                        TopRecentTalkerProtocol.sendTopTalker(m_service, key, false);
                        break;

                    default:
                        break;
                } // switch
            } // onMessage()
        }); // Callback
    }

    /**
     * 通知前台，更新所有列表对象
     */
    public void notifyFgUpdateAll() {

        // 按照查看更多规定的数量来，而不是全量。
        Logger2.debug("notify FG update all recently, size:" + recentList.size());

        // Only the first min(size, refreshNum) items are sent, not the whole list.
        RecentlyPM pm = buildRefreshMessage();
        m_service.postProcessMessage(pm);
        m_service.getChatMsgManager().refreshMessages();
    }

    /**
     * 通知前台，自动加载工作完成
     */
    public void notifyAutoLoadFinished() {
        // true when the list holds more items than the visible range, which tells the foreground
        // it can load more.
        boolean flag = refreshNum < recentList.size();
        Logger2.verbose("Recently, bg->fg, finish auto load more, flag=" + flag);
        RecentlyPM pm = RecentlyPM.createForSubCmd(7);
        pm.setNeedLoadMore(flag);
        m_service.postProcessMessage(pm);
    }

    /**
     * 创建刷新消息
     */
    public RecentlyPM buildRefreshMessage() {
        RecentlyPM pm = RecentlyPM.createForSubCmd(2);
        int len = recentList.size();
        // len ends up as the smaller of the list size and refreshNum. For example, 35 items with
        // refreshNum 20 gives 20.
        if (len < refreshNum) {
            len = recentList.size();
        } else {
            len = refreshNum;
        }// if
        pm.setSize(len);
        Logger2.verbose("Recently, size=" + len + " refreshNum=" + refreshNum + " allSize=" + recentList.size());

        // 将列表数据拷贝到消息中
        int count = len;
        PairCode item;

        for (int i = 0; i < count; ++i) {
            item = recentList.getAt(i);
            pm.setHashKey(i, item.getCode());
            pm.setLastTime(i, item.getIndex());
            pm.setToppingIndex(i, item.getFlags());
        }

        return pm;
    }

    /**
     * 界面上的列表对象被点击了，发送点击事件
     */
    private void onItemTapped(String hashKey) {
        PairCode item = findListItem(hashKey);
        if (item != null) {
            // The load step runs only for keys not yet marked loaded, and only while the login
            // state id is not 0.
            if (!loadedKeys.contains(hashKey) && m_service.getLoginStateManager().getCurrentStateId() != 0) {
                ensureLoaded(hashKey);
            }

            // Sends the item that was looked up before any removal in ensureLoaded.
            ChatSessionProtocol.sendRequest(m_service, (byte) 1, item);
        } // if
    }

    /**
     * 发送列表中非服务账号的好友对象
     */
    private void sendFilteredObjects() {
        int count = recentList.size();
        PairCode item;
        FriendEntry frd;
        ArrayList<FriendEntry> arr = new ArrayList<FriendEntry>();

        for (int i = 0; i < count; ++i) {
            item = recentList.getAt(i);
            // Only major 0 items are looked up as users; users missing from the object table are
            // skipped.
            if (item.getMajor() != 0) {
                continue; // 只处理好友
            }
            frd = objectManager.getUser(item.getMinor());
            if (frd != null && !frd.isServiceAccount()) { // 剔除服务账号
                arr.add(frd);
            }
        } // for

        FriendSpData spd = FriendSpData.create(6);
        spd.setHashKey(BaseChatObject.makeHashKey(100, -1991));
        spd.setMemberIdsInOneSp(arr);

        m_service.postProcessMessage(spd);
    }

    /**
     * 发送列表中除服务账号及103分组好友外的项目key
     */
    private void sendVisibleKeys() {
        // Items with a nonzero major are always sent. User items are sent when the user is
        // unknown, or when it is neither a service account nor in group 103. Output indexes are
        // packed, so skipped items leave no gaps.
        int count = recentList.size();
        RecentlyPM pm = RecentlyPM.createForSubCmd(5);
        PairCode item;
        FriendEntry frd;
        int outIndex = 0;

        for (int i = 0; i < count; ++i) {
            item = recentList.getAt(i);
            if (item.getMajor() != 0) {
                pm.setHashKey(outIndex, item.getCode());
                ++outIndex;
                continue;
            }
            frd = objectManager.getUser(item.getMinor());
            if (frd == null || (!frd.isServiceAccount() && frd.getGroupId() != 103)) {
                pm.setHashKey(outIndex, item.getCode());
                ++outIndex;
            }
        } // for
        pm.setSize(outIndex);

        m_service.postProcessMessage(pm);
    }

    /**
     * 发送列表中非服务账号的好友项目key
     */
    private void sendUnfilteredKeys() {
        // Only major 0 items are considered; users missing from the object table are still
        // included, and service accounts are left out.
        RecentlyPM pm = RecentlyPM.createForSubCmd(8);
        PairCode item;
        FriendEntry frd;
        int outIndex = 0;

        for (int i = 0; i < recentList.size(); ++i) {
            item = recentList.getAt(i);
            if (item.getMajor() == 0) {
                frd = objectManager.getUser(item.getMinor());
                if (frd == null || !frd.isServiceAccount()) {
                    pm.setHashKey(outIndex, item.getCode());
                    ++outIndex;
                }
            }
        } // for
        pm.setSize(outIndex);

        m_service.postProcessMessage(pm);
    }

    @Override
    public void clean() {
        // Unlike resetAll, this also forgets every item in itemMap, including their topping flags.
        itemMap.clear();
        resetAll();
    }

    /**
     * 重置管理器，恢复到第一次加载前的状态
     */
    private void resetWithFlag(boolean afterTransfer) {
        // With false, the list, refreshNum and the loaded flag are kept; only loadLimit is reset.
        if (afterTransfer) { // 丢弃整个数据
            resetAll();
        } // if
        loadLimit = 20; // 共有部分
    }

    /**
     * 重置管理器到启动状态，全部数据丢弃
     */
    private void resetAll() {
        // loadedKeys and itemMap are left as they are.
        loaded = false;
        recentList.clear();

        loadLimit = 20;
        refreshNum = 20;
    }

    /**
     * 判断是否已加载列表
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * 快照发送数据
     */
    public void sendSnapshot() {
        ItemListMessage pmSnap = buildSnapshot();
        m_service.postProcessMessage(pmSnap);
    }

    /**
     * 创建快照消息
     */
    public ItemListMessage buildSnapshot() {
        // Each listed key's object writes itself into slot i, so every key must resolve to an
        // object in objectManager.
        ItemListMessage pmSnap = ItemListMessage.ofSubCmd(3);
        int count = recentList.size();
        pmSnap.setCount(count);
        BaseChatObject obj;
        for (int i = 0; i < count; ++i) {
            obj = objectManager.getObjectByKey(recentList.keyAt(i));
            obj.writeToPacket(pmSnap, i);
        } // for
        return pmSnap;
    }

    /**
     * 从数据库加载草稿信息，同步到最近列表并发送给前台
     */
    public void syncFromDb() {
        // Each row holds the hash key, pure text, original text and an Integer edit time, in that
        // order.
        ArrayList<Object[]> resultSet = m_service.getDatabaseManager().getExpressionTable().getAllDrafts();
        RecentlyPM resultPM = RecentlyPM.createForSubCmd(11);
        resultPM.setSize(resultSet.size());
        for (int i = 0; i < resultSet.size(); i++) {
            String hashKey = (String) resultSet.get(i)[0];
            resultPM.setHashKey(i, hashKey);
            resultPM.setPureText(i, (String) resultSet.get(i)[1]);
            resultPM.setOriginalText(i, (String) resultSet.get(i)[2]);
            int editTime = (Integer) resultSet.get(i)[3];
            resultPM.setEditTime(i, editTime);

            // 把草稿信息同步到recentList里，使其按照草稿时间排序，且把草稿时间作为count使用
            PairCode item = recentList.get(hashKey);
            if (item != null) {
                item.setCount(editTime);
            } else {
                // Items for keys not in the list are created here without entering itemMap, and
                // are appended unsorted until sortItems runs.
                item = new PairCode(hashKey);
                item.setCount(editTime);
                int maxId = m_service.getObjectManager().getChatByKey(hashKey).getMaxMsgId();
                item.setIndex(maxId);
                recentList.append(hashKey, item);
            }
        }

        // Re-sorts the whole list once after all draft times are applied, instead of inserting
        // each item.
        sortItems();

        // Sent immediately rather than posted, after the list has been re-sorted.
        m_service.sendProcessMessageImmediate(resultPM);
    }

    /**
     * 请求从beginIndex到可见数目之间的项目数据，特殊通知项单独请求
     */
    public void sendItemsFrom(int beginIndex) {
        String hashK;
        List<String> arrKeys = new LinkedList<String>();
        // Covers indexes from beginIndex up to, but not including, the smaller of the list size
        // and refreshNum; nothing is requested when beginIndex is already past that end.
        int max = Math.min(recentList.size(), refreshNum);
        for (int i = beginIndex; i < max; ++i) {
            hashK = recentList.keyAt(i);
            // This one key is requested through GetSpecialAccount and kept out of the batched
            // request.
            if (hashK.equals(BaseChatObject.makeHashKey(0, 23))) {
                GetSpecialAccount.requestSpecialAccount(m_service);
            } else {
                arrKeys.add(hashK);
            } // else
        } // for
        RecentChatProtocol.sendRequests(m_service, arrKeys);
    }

    /**
     * 获取变更通知器
     */
    public ConcurrentObjectList<String> getChangeNotifier() {
        // The first call creates the list, and later calls return that same instance.
        if (changeNotifier == null) { // 延迟初始化
            changeNotifier = new ConcurrentObjectList<String>();
        } // if
        return changeNotifier;
    }

    /**
     * Sorts in descending order: flagged items go first by higher flag, and unflagged items go by
     * the later of count and index. Remaining ties are broken by the larger minor. Items with
     * equal flags go straight to the minor comparison without looking at time.
     */
    private void sortItems() {
        recentList.sortByValue(new ObjectComparator<PairCode>() {
            @Override
            public int compare(PairCode o1, PairCode o2) {

                boolean o1HasFlag = o1.hasFlags();
                boolean o2HasFlag = o2.hasFlags();
                int o1Index = Math.max(o1.getCount(), o1.getIndex());
                int o2Index = Math.max(o2.getCount(), o2.getIndex());

                int result;
                if ((o1HasFlag && o2HasFlag)) {
                    result = o2.getFlags() - o1.getFlags();
                } else if (!o1HasFlag && !o2HasFlag) {
                    //应该按照index倒序
                    result = o2Index - o1Index;
                } else {
                    result = o2.getFlags() - o1.getFlags();
                }

                if (result == 0) {
                    result = o2.getMinor() - o1.getMinor();
                }

                return result;
            }
        });
    }

}
