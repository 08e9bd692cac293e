/*
 * Keeps the in-memory set of netdisk items for a background service. Each item is a TransferTask
 * held under a string key. The service answers sub-commands that arrive as message 39 and posts
 * MemberListPM results back through m_service.postProcessMessage. Each sub-command is handled in
 * one of three ways: it queues a transfer task on the transfer task manager, queues an operation
 * task on the operation task manager, or answers straight from the item map and the folder index.
 * NetdiskCache records which keys sit under which parent key and posts add or remove notices when
 * a folder changes. RefreshScheduler and SaveQueue collect keys and flush them from a Handler
 * after 500 ms, so a burst of changes becomes one refresh message or one batch save. Every helper
 * looks items up in netdiskItemMap, so a key whose item has been removed is silently dropped when
 * it is flushed.
 */
package com.norraVik.objmgr.background;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher;
import com.norraVik.database.CCDatabaseManager;
import com.norraVik.database.WebAppDb;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.TimeUtil;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.NotificationMgr;
import com.norraVik.offlinefile.OfflineFileConfig;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.protocol.QueryNickNamesProtocol;
import com.norraVik.task.netdisk.CancelShareTask;
import com.norraVik.task.netdisk.CollectTask;
import com.norraVik.task.netdisk.CopyTask;
import com.norraVik.task.netdisk.CreateDirTask;
import com.norraVik.task.netdisk.DeleteTask;
import com.norraVik.task.netdisk.DirFileListTask;
import com.norraVik.task.netdisk.DownloadTask;
import com.norraVik.task.netdisk.FileDownloadTask;
import com.norraVik.task.netdisk.FileShareTask;
import com.norraVik.task.netdisk.FileUrlTask;
import com.norraVik.task.netdisk.FolderDownloadTask;
import com.norraVik.task.netdisk.GetSearchFileListTask;
import com.norraVik.task.netdisk.LoginTask;
import com.norraVik.task.netdisk.MoveFileTask;
import com.norraVik.task.netdisk.NetdiskToWebFileTask;
import com.norraVik.task.netdisk.ObjectUpdateTask;
import com.norraVik.task.netdisk.PermissionListTask;
import com.norraVik.task.netdisk.PreviewUrlTask;
import com.norraVik.task.netdisk.RenameFileTask;
import com.norraVik.task.netdisk.UploadTask;
import com.norraVik.task.taskMgr.TaskManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 网盘文件列表的background
 */
public class NetdiskFileListBG extends BaseBackground {
    private OfflineFileMgr offlineFileMgr = null;
    /**
     * All known items by key. The only writes into this map are the appends in the two
     * getOrCreateItem overloads and the removes in deleteItem and removeItems. The cache, the
     * refresh scheduler and the save queue all resolve keys against it.
     */
    private HashList<String, TransferTask> netdiskItemMap = null;
    //uid -> keyID
    private HashList<Long, String> keyIdMap = null;
    /**
     * Parent-to-children key index. It is rebuilt by NetdiskCache.initCache and patched by
     * updateCache, moveKey, moveKeys and removeKey.
     */
    private NetdiskCache cache = null;
    private SaveQueue saveQueue = null;
    private RefreshScheduler refreshScheduler = null;
    /**
     * Ids for the company-name query and the letter grouping. Sub-command 34 resets the list and
     * seeds it with one fixed id, sub-command 35 appends the members of a reply, and
     * sendSyncRequest reads the list.
     */
    private ConcurrentObjectList<Integer> pendingIds;

    /**
     * The helpers built here create their Handlers with the one-argument constructor. That
     * constructor binds to the current thread's Looper, so this object must be constructed on a
     * thread that has a Looper, and every flush runs on that thread.
     */
    public NetdiskFileListBG(CoService _service) {
        super(_service);
        this.netdiskItemMap = new HashList<>();
        this.offlineFileMgr = m_service.getOfflineFileMgr();
        this.cache = new NetdiskCache(this);
        this.saveQueue = new SaveQueue(m_service, this);
        this.refreshScheduler = new RefreshScheduler(this);
        this.keyIdMap = new HashList<>();
        this.pendingIds = new ConcurrentObjectList<Integer>();
        // When the offline file config finishes loading, its two directory ids become the
        // priorities of the two items that putDefaultItems places first. Each item is written to
        // the store only when its value actually changed, so reloading an unchanged config causes
        // no writes.
        offlineFileMgr.getConfig().addListener("netdisk", new OfflineFileConfig.ConfigListener() {
            @Override
            public void onConfigLoaded(OfflineFileConfig config) {

                int pcOrder = config.getPcDirId();
                TransferTask pcItem = getOrCreateItem("-2&-201&0");
                if (pcItem.getPriority() != pcOrder) {
                    pcItem.setPriority(pcOrder);
                    pcItem.saveToStore();
                }

                int offLineOrder = config.getOffDirId();
                TransferTask other = getOrCreateItem("-2&-202&0");
                if (other.getPriority() != offLineOrder) {
                    other.setPriority(offLineOrder);
                    other.saveToStore();
                }

            }
        });
    }

    /**
     * Returns the cached item, or builds one from the three parts parsed out of the key: size goes
     * into lastBytes, type into order, and the flag sets hidden when it equals 1. The new item is
     * appended to the map before it is returned, so a second call with the same key gets the same
     * object. Callers that must not create an item for an unknown key use getItem instead.
     */
    public TransferTask getOrCreateItem(String _keyID) {
        TransferTask item = this.netdiskItemMap.get(_keyID);
        if (item == null) {
            item = new TransferTask(m_service, _keyID);
            item.setLastBytes(TransferTask.parseKeySize(_keyID));
            item.setOrder(TransferTask.parseKeyType(_keyID));
            item.setHidden(TransferTask.parseKeyFlag(_keyID) == 1);
            this.netdiskItemMap.append(_keyID, item);
        }
        return item;
    }

    /**
     * Builds the key with the hidden flag encoded as 1 or 0 and looks it up. Calling
     * getOrCreateItem(2, 7, false) therefore finds the same object as calling it with buildKey(2,
     * 7, 0). A new item takes its fields straight from the arguments instead of parsing them back
     * out of the key.
     */
    public TransferTask getOrCreateItem(int type, long size, boolean hid) {
        //插入数据
        String _keyID = TransferTask.buildKey(type, size, hid ? 1 : 0);
        TransferTask item = netdiskItemMap.get(_keyID);
        if (item == null) {
            item = new TransferTask(m_service, _keyID);
            item.setLastBytes(size);
            item.setOrder(type);
            item.setHidden(hid);
            netdiskItemMap.append(_keyID, item);
        }
        return item;
    }

    /**
     * Plain lookup that returns null for an unknown key. Never creates an item.
     */
    public TransferTask getItem(String _keyID) {
        return this.netdiskItemMap.get(_keyID);
    }

    /**
     * Records each item's lastBytes value as a uid that maps to the item key, both in keyIdMap and
     * through the object manager's saveKeyId. Once every item has been recorded, it posts the
     * whole map once with sub-command 28. An empty input still posts a map message with whatever
     * keyIdMap already held.
     */
    public void loadItems(@NonNull HashList<String, TransferTask> _items) {
        for (int i = 0; i < _items.size(); i++) {
            TransferTask item = _items.getAt(i);
            keyIdMap.append(item.getLastBytes(), item.getKey());
            m_service.getObjectManager().saveKeyId(item.getLastBytes(), item.getKey());
        }
        sendKeyIdMap();
    }

    public void putKeyId(long uid, String _keyID) {
        keyIdMap.append(uid, _keyID);
    }

    /**
     * A key of "-1" marks "no item" throughout this class and is ignored. Removal order: take the
     * key out of every folder list, drop the item from the map, let the item remove itself from
     * the service, then post sub-command 18 for the single key. The getOrCreateItem call means an
     * unknown key is first built and then removed within this same call.
     */
    public void deleteItem(String fileKey) {
        if ("-1".equals(fileKey)) {
            return;
        }
        cache.removeKey(fileKey);
        TransferTask item = getOrCreateItem(fileKey);
        netdiskItemMap.remove(fileKey);
        item.removeFromService();
        this.sendRemoveKey(fileKey);
    }

    /**
     * Bulk variant used by folder sync. It clears the folder index and the map for each key,
     * deletes all rows through one deleteFiles call on the message cache table, and posts a single
     * sub-command 18 message carrying every key. Unlike deleteItem, it does not call
     * removeFromService on the items.
     */
    private void removeItems(List<String> keys) {
        for (String fileKey : keys) {
            cache.removeKey(fileKey);
            netdiskItemMap.remove(fileKey);
        }
        m_service.getDatabaseManager().getMsgCacheTable().deleteFiles(keys);
        sendRemoveKeys(keys.toArray(new String[keys.size()]));
    }

    /**
     * Empties only the item map and the uid map. The folder index, the pending save keys and the
     * pending refresh keys are left as they are, and any later flush drops keys it cannot find.
     */
    @Override
    public void clean() {
        netdiskItemMap.clear();
        keyIdMap.clear();
    }

    public NetdiskCache getCache() {
        return this.cache;
    }

    public SaveQueue getSaveQueue() {
        return this.saveQueue;
    }

    /**
     * Creates each entry of TransferTask.STATUS_KEYS that is not already present. Each new entry
     * gets kind -1, a localized name and, for most entries, a parent key, and is saved. Entries
     * that already exist are not touched, so renames or priority changes persist across calls.
     */
    public void initDefaultData() {
        String newItem = "[";
        for (int i = 0; i < TransferTask.STATUS_KEYS.length; i++) {
            String keyId = TransferTask.STATUS_KEYS[i];
            if (getItem(keyId) == null) {
                newItem += "," + keyId;
                TransferTask item = getOrCreateItem(keyId);
                item.setKind(-1);

                // The homepage entry gets no parent key. Several top-level entries name it as
                // their parent, and initCache uses that to list them under it.
                if ("-1&-100&0".equals(keyId)) {
                    item.setFileName(m_service.getResources().getString(R.string.netdisk_tag_homepage));
                } else if ("-2&-200&0".equals(keyId)) {
                    item.setStatusKey("-1&-100&0");
                    item.setFileName(m_service.getResources().getString(R.string.my_netdisk));
                    item.setPriority(0);
                    item.setOrder(-2);
                } else if ("-3&-205&0".equals(keyId)) {
                    //企业网盘
                    item.setStatusKey("-1&-100&0");
                    item.setFileName(m_service.getResources().getString(R.string.company_file_netdisk));
                    item.setPriority(0);
                    item.setAutoStart(true);
                } else if ("-2&-201&0".equals(keyId)) {
                    item.setStatusKey("-2&-200&0");
                    item.setFileName(m_service.getResources().getString(R.string.transfer_file));
                } else if ("-2&-202&0".equals(keyId)) {
                    item.setStatusKey("-2&-200&0");
                    item.setFileName(m_service.getResources().getString(R.string.webfile_download_list));
                } else if ("-2&-203&0".equals(keyId)) {
                    item.setStatusKey("-1&-100&0");
                    item.setFileName(m_service.getResources().getString(R.string.share_list));
                } else if ("-2&-204&0".equals(keyId)) {
                    item.setStatusKey("-1&-100&0");
                    item.setFileName(m_service.getResources().getString(R.string.favorite_list));
                } else if ("-2&-101&0".equals(keyId)) {
                    item.setFileName(m_service.getResources().getString(R.string.netdisk_tag_doc));
                } else if ("-2&-102&0".equals(keyId)) {
                    item.setFileName(m_service.getResources().getString(R.string.netdisk_tag_img));
                } else if ("-2&-103&0".equals(keyId)) {
                    item.setFileName(m_service.getResources().getString(R.string.netdisk_tag_video));
                } else if ("-2&-104&0".equals(keyId)) {
                    item.setFileName(m_service.getResources().getString(R.string.netdisk_tag_music));
                } else if ("-2&-105&0".equals(keyId)) {
                    item.setFileName(m_service.getResources().getString(R.string.netdisk_tag_other));
                }
                item.saveToStore();
            }
        }
        // Fills in an enterprise name for each uid-mapped item that has none yet. The uid is
        // narrowed to int for the enterprise lookups, and a null name is stored as an empty string
        // so the item is not picked up again on the next call.
        CCObjectManager objManager = m_service.getObjectManager();
        for (int i = 0; i < keyIdMap.size(); i++) {
            final long otherUid = keyIdMap.keyAt(i);
            TransferTask item = getItem(keyIdMap.getAt(i));
            if (item != null && objManager.hasEnterprise((int) otherUid)
                    && TextUtils.isEmpty(item.getFileName())) {
                String name = objManager.getEnterpriseInfo((int) otherUid).getName();
                item.setFileName(name != null ? name : "");
                item.saveToStore();
            }
        }
        // newItem starts as "[" and every created key adds a leading comma. Creating two entries a
        // and b logs "[,a,b]", and creating none logs "[]".
        Logger2.info("netDiskInfo", "initDefaultData, newItem, " + newItem + "]");
    }

    /**
     * Inserts the two default items at positions 0 and 1 of the caller's map, not into this
     * object's map, creating them here when needed.
     */
    public void putDefaultItems(HashList<String, TransferTask> netdiskItemMap) {
        final String[] keys = new String[]{"-2&-201&0",//PC传输列表
                "-2&-202&0", //离线下载
        };
        for (int i = 0; i < keys.length; i++) {
            netdiskItemMap.insert(keys[i], i, getOrCreateItem(keys[i]));
        }
    }

    /**
     * A null argument checks every item in the map; otherwise only the given keys are checked, and
     * unknown ones are skipped. Only items in state 2 or 8 are touched. Their pendingAction flag
     * becomes true when the local path is empty or the file no longer exists. Sub-command 3 relies
     * on this flag to decide between re-downloading and only reordering.
     */
    public void refreshLocalFileStatus(String[] _fileIDs) {
        boolean refresh = _fileIDs == null;
        int max = refresh ? netdiskItemMap.size() : _fileIDs.length;
        for (int i = 0; i < max; i++) {
            TransferTask item = null;
            if (refresh) {
                item = netdiskItemMap.getAt(i);
            } else {
                item = getItem(_fileIDs[i]);
            }
            if (item == null) {
                continue;
            }
            if (item.getTransferState() == 2 || item.getTransferState() == 8) {
                String localFilePath = item.getFullPath();
                boolean needDownload = TextUtils.isEmpty(localFilePath) || !new File(localFilePath).exists();
                item.setPendingAction(needDownload);
            }
        }
    }

    /**
     * Restarts unfinished transfers after the service starts, by transfer state. Any
     * pending-action flags are refreshed first. When onlyWifi is off, every restartable item
     * starts at once. When it is on, items start only while the network state is 0. In network
     * state 1 the item is moved to deferred state 10 for downloads or 11 for uploads, a refresh is
     * scheduled and the error notification is shown. Any other network state leaves the item
     * untouched.
     */
    public void resumeTasks() {
        TaskManager taskMgr = m_service.getWpTransferTaskMgr();
        refreshLocalFileStatus(null);
        boolean onlyWifi = m_service.getBackgroundDataMgr().getDataMgr().netdiskFileTransfer;
        List<String> pendingSendCancel = new LinkedList<>();
        for (int i = 0; i < netdiskItemMap.size(); i++) {
            TransferTask item = netdiskItemMap.getAt(i);

            // Read inside the loop, so items later in the map see a network change that happens
            // during the pass.
            int netState = m_service.getNetWorkStateMgr().getState();
            switch (item.getTransferState()) {
                case 1:
                    Logger2.debug("netDiskInfo", "NetdiskFileList STATE_DOWNLOADING " + item.getFileName() + ", getTaskResult = " + item.getPhase() +
                            " result =" + item.getTransferState());
                    if (onlyWifi) {
                        if (netState == 0) {
                            startTask(taskMgr, item);
                        } else if (netState == 1) {
                            // For an interrupted active download, the live transfer entry is also
                            // marked waiting under its download cache key before the item moves to
                            // state 10. The failed-state branch below only sets the state.
                            String cacheKey = DownloadTask.buildCacheKey(item.getKey(), true);
                            int optRet = m_service.getWpTransferTaskMgr().setWaitingState(cacheKey);
                            Logger2.debug("netDiskInfo", "NetdiskFileList STATE_DOWNLOAD_FAIL " + item.getFileName() + ", optRet = " + optRet);
                            item.setTransferState(10);
                            scheduleRefresh(item.getKey());
                            NotificationMgr.showNetdiskErrorNotify(m_service);
                            pendingSendCancel.add(item.getKey());
                        }
                    } else {
                        startTask(taskMgr, item);
                    }
                    break;
                case 3:
                    // diffTime is used only in the log line.
                    int diffTime = TimeUtil.getElapsedSeconds() - item.getSubProgress();
                    Logger2.debug("netDiskInfo", "NetdiskFileList STATE_DOWNLOAD_FAIL " + item.getFileName() + ", getTaskResult = " + item.getPhase() +
                            " result =" + item.getTransferState() + ",tmpTime=" + diffTime);
                    // A failed download is restarted only when its phase is 4 or 1. Failures in
                    // any other phase stay in state 3.
                    int getTaskResult = item.getPhase();
                    if (getTaskResult == 4 || getTaskResult == 1) {
                        if (onlyWifi) {
                            if (netState == 0) {
                                startTask(taskMgr, item);
                            } else if (netState == 1) {
                                item.setTransferState(10);
                                scheduleRefresh(item.getKey());
                                NotificationMgr.showNetdiskErrorNotify(m_service);
                                pendingSendCancel.add(item.getKey());
                            }
                        } else {
                            startTask(taskMgr, item);
                        }
                    }
                    break;
                // State 5 is an upload. Restart builds a fresh UploadTask for the item's key, and
                // deferral marks the upload cache key as waiting before moving the item to state
                // 11.
                case 5:
                    if (onlyWifi) {
                        if (netState == 0) {
                            taskMgr.addTask(new UploadTask(m_service, this, offlineFileMgr, item.getKey()));
                        } else if (netState == 1) {
                            String cacheKey = UploadTask.buildUploadKey(item.getKey(), true);
                            int _optRet = m_service.getWpTransferTaskMgr().setWaitingState(cacheKey);
                            Logger2.debug("netDiskInfo", "NetdiskFileList STATE_UPLOAD " + item.getFileName() + ", _optRet = " + _optRet);
                            item.setTransferState(11);
                            scheduleRefresh(item.getKey());
                            NotificationMgr.showNetdiskErrorNotify(m_service);
                            pendingSendCancel.add(item.getKey());
                        }
                    } else {
                        taskMgr.addTask(new UploadTask(m_service, this, offlineFileMgr, item.getKey()));
                    }
                    break;
                // Failed uploads follow the same phase rule as failed downloads: only phase 4 or 1
                // restarts.
                case 7:
                    int getTaskResultU = item.getPhase();
                    if ((getTaskResultU == 4 || getTaskResultU == 1)) {
                        if (onlyWifi) {
                            if (netState == 0) {
                                taskMgr.addTask(new UploadTask(m_service, this, offlineFileMgr, item.getKey()));
                            } else if (netState == 1) {
                                item.setTransferState(11);
                                scheduleRefresh(item.getKey());
                                NotificationMgr.showNetdiskErrorNotify(m_service);
                                pendingSendCancel.add(item.getKey());
                            }
                        } else {
                            taskMgr.addTask(new UploadTask(m_service, this, offlineFileMgr, item.getKey()));
                        }
                    }
                    break;
                // Items already deferred (10 and 11) always show the error notification again. In
                // network state 1 they stay deferred without being re-reported in
                // pendingSendCancel.
                case 10:
                    NotificationMgr.showNetdiskErrorNotify(m_service);
                    if (onlyWifi) {
                        if (netState == 0) {
                            startTask(taskMgr, item);
                        }
                    } else {
                        startTask(taskMgr, item);
                    }
                    break;
                case 11:
                    NotificationMgr.showNetdiskErrorNotify(m_service);
                    if (onlyWifi) {
                        if (netState == 0) {
                            taskMgr.addTask(new UploadTask(m_service, this, offlineFileMgr, item.getKey()));
                        }
                    } else {
                        taskMgr.addTask(new UploadTask(m_service, this, offlineFileMgr, item.getKey()));
                    }
                    break;
                default:
                    break;
            }
        }
        // Every item deferred during this pass is reported in one sub-command 26 message after the
        // loop, and only when at least one was deferred.
        if (pendingSendCancel.size() > 0) {
            sendCancelIds(pendingSendCancel.toArray(new String[pendingSendCancel.size()]));
        }
    }

    /**
     * Kind 0 items are single files. Every other kind, including the -1 of the default entries, is
     * queued as a folder download.
     */
    private void startTask(TaskManager _mgr, TransferTask item) {
        if (item.getKind() == 0) {
            _mgr.addTask(new FileDownloadTask(m_service, this, offlineFileMgr, item.getKey()));
        } else {
            _mgr.addTask(new FolderDownloadTask(m_service, this, offlineFileMgr, item.getKey()));
        }
    }

    /**
     * Posts each page message built by MemberListPM.splitMemberPages in order. A parent key of
     * "-1" posts nothing.
     */
    public void sendSearchRequest(String pKeyId, String key, int sum, int pages, ConcurrentObjectList<TransferTask> _list, long key2) {
        if ("-1".equals(pKeyId)) {
            return;
        }
        for (MemberListPM searchPM : MemberListPM.splitMemberPages(pKeyId, key, sum, pages,
                _list, key2)) {
            m_service.postProcessMessage(searchPM);
        }
    }

    /**
     * Sub-command 9 names a parent key and the keys to drop from it. NetdiskCache uses it to
     * report removals from a folder. Nothing is posted for parent "-1" or for an empty or null key
     * array.
     */
    public void sendKeyIds(String pKeyId, String[] _keyIDs) {
        if ("-1".equals(pKeyId) || _keyIDs == null || _keyIDs.length == 0) {
            return;
        }
        MemberListPM pm = MemberListPM.ofSubCmd(9);
        pm.setTitle(pKeyId);
        pm.setCount(_keyIDs.length);
        for (int i = 0; i < _keyIDs.length; i++) {
            pm.setStringAt(i, _keyIDs[i]);
        }
        m_service.postProcessMessage(pm);
    }

    /**
     * Sub-command 28 carries uid i in the long slot and key i in the string slot at each index, in
     * the map's own order.
     */
    private void sendKeyIdMap() {
        MemberListPM pm = MemberListPM.ofSubCmd(28);
        pm.setCount(keyIdMap.size());
        for (int i = 0; i < keyIdMap.size(); i++) {
            pm.setLongAt(i, keyIdMap.keyAt(i));
            pm.setStringAt(i, keyIdMap.getAt(i));
        }
        m_service.postProcessMessage(pm);
    }

    /**
     * Collects the account's entry ids whose chat table exists and reports visible web app 16,
     * packed densely. With entries [5, 7, 9] where only 7 and 9 qualify, sort key 0 is 7, sort key
     * 1 is 9 and the count is 2. The message is posted even when the count is zero.
     */
    public void sendFilteredIds() {
        MemberListPM pm = MemberListPM.ofSubCmd(29);
        List<Integer> gidList = m_service.getObjectManager().getAccount(m_service.getMsgKeyHolder().userId).getEntryIds();
        CCDatabaseManager cdbMgr = m_service.getDatabaseManager();
        int count = 0;
        for (int i = 0; i < gidList.size(); i++) {
            final int gid = gidList.get(i);
            WebAppDb webTable = cdbMgr.getChatTable(gid);
            if (webTable != null && webTable.hasVisibleWebApp(16)) {
                pm.setSortKeyAt(count, gid);
                count++;
            }
        }
        pm.setCount(count);
        m_service.postProcessMessage(pm);
    }

    /**
     * Sub-command 10 is the addition counterpart of sendKeyIds. It carries full member info for
     * each added key under the parent, which creates items for keys not yet in the map.
     */
    private void sendDirectoryFiles(String pKeyId, String[] _keyIDs) {
        if ("-1".equals(pKeyId) || _keyIDs == null || _keyIDs.length == 0) {
            return;
        }
        MemberListPM pm = MemberListPM.ofSubCmd(10);
        pm.setTitle(pKeyId);
        pm.setCount(_keyIDs.length);
        for (int i = 0; i < _keyIDs.length; i++) {
            TransferTask mb = getOrCreateItem(_keyIDs[i]);
            MemberListPM.fillMemberInfo(i, mb, pm);
        }
        m_service.postProcessMessage(pm);
    }

    /**
     * Refreshes are batched by RefreshScheduler, so several calls within 500 ms reach the UI as
     * one message.
     */
    public void scheduleRefresh(String _keyID) {
        this.refreshScheduler.schedule(_keyID);
    }

    public void scheduleRefreshAll(String[] _keyIDs) {
        this.refreshScheduler.scheduleAll(_keyIDs);
    }

    /**
     * Posts one item's member info with finished set to inPender. The refresh flush uses this path
     * with false when exactly one key is pending.
     */
    public void sendSelectState(String _keyID, boolean inPender) {
        if ("-1".equals(_keyID)) {
            return;
        }
        TransferTask item = getOrCreateItem(_keyID);
        MemberListPM pm = MemberListPM.ofMember(item);
        pm.setFinished(inPender);
        m_service.postProcessMessage(pm);
    }

    /**
     * Multi-key refresh as sub-command 0, one member info entry per key, in the order of the given
     * array.
     */
    private void sendItemsRefresh(String[] _keyIDs) {
        MemberListPM pm = MemberListPM.ofSubCmd(0);
        pm.setCount(_keyIDs.length);
        for (int i = 0; i < _keyIDs.length; i++) {
            TransferTask mb = getOrCreateItem(_keyIDs[i]);
            MemberListPM.fillMemberInfo(i, mb, pm);
        }
        m_service.postProcessMessage(pm);
    }

    /**
     * Depth-first walk of the folder index. Each key is added before its children, so the
     * resulting list holds every parent ahead of its descendants. getFolder adds an empty entry to
     * the index for each leaf key it visits.
     */
    private void collectChildren(List<String> dels, String key) {
        dels.add(key);
        ConcurrentObjectList<String> folder = getCache().getFolder(key);
        for (int i = 0; i < folder.size(); i++) {
            String fkey = folder.get(i);
            collectChildren(dels, fkey);
        }
    }

    /**
     * Booleans are sent as mode 0 for true and 1 for false, the same encoding used by the other
     * send helpers below that take a boolean.
     */
    public void sendSetMode(boolean hasMode) {
        MemberListPM pm = MemberListPM.ofSubCmd(2);
        pm.setMode(hasMode ? 0 : 1);
        m_service.postProcessMessage(pm);
    }

    public void sendSetOrder(String _keyID, int order) {
        MemberListPM pm = MemberListPM.ofSubCmd(3);
        pm.setStringAt(0, _keyID);
        pm.setMode(order);
        m_service.postProcessMessage(pm);
    }

    /**
     * The label slot carries the item's source id. Sub-command 6 in the handler calls this only
     * when that id is non-empty.
     */
    public void sendSetFlag(String _keyID, boolean marked) {
        MemberListPM pm = MemberListPM.ofSubCmd(6);
        pm.setStringAt(0, _keyID);
        pm.setLabelAt(0, getOrCreateItem(_keyID).getSourceId());
        pm.setMode(marked ? 0 : 1);
        m_service.postProcessMessage(pm);
    }

    /**
     * pIds must be at least as long as _keyIDs, because each key i is paired with checked flag
     * pIds[i]. sendBatchFlagB and sendBatchFlagC have the same layout and differ only in the
     * sub-command.
     */
    public void sendBatchFlagA(String[] _keyIDs, boolean[] pIds, int mode) {
        MemberListPM pm = MemberListPM.ofSubCmd(21);
        pm.setCount(_keyIDs.length);
        pm.setMode(mode);
        for (int i = 0; i < _keyIDs.length; i++) {
            pm.setStringAt(i, _keyIDs[i]);
            pm.setCheckedAt(i, pIds[i]);
        }
        m_service.postProcessMessage(pm);
    }

    /**
     * Same key and flag pairing as the batch helpers, but sent as sub-command 7, with the batch
     * outcome encoded 0 or 1 in the mode.
     */
    public void sendBatchStatePair(String[] _keyIDs, boolean[] pIds, boolean batchState) {
        MemberListPM pm = MemberListPM.ofSubCmd(7);
        pm.setCount(_keyIDs.length);
        pm.setMode(batchState ? 0 : 1);
        for (int i = 0; i < _keyIDs.length; i++) {
            pm.setStringAt(i, _keyIDs[i]);
            pm.setCheckedAt(i, pIds[i]);
        }
        m_service.postProcessMessage(pm);
    }

    /**
     * The alias slot returns the name from before the edit, presumably so the receiver can restore
     * it when success is false.
     */
    public void sendSetName(String _keyID, boolean success, String beforeEditName) {
        MemberListPM pm = MemberListPM.ofSubCmd(8);
        pm.setStringAt(0, _keyID);
        pm.setAliasAt(0, beforeEditName);
        pm.setMode(success ? 0 : 1);
        m_service.postProcessMessage(pm);
    }

    /**
     * Same layout as sendSetName but sent as sub-command 27.
     */
    public void sendSetNameOther(String _keyID, boolean success, String beforeEditName) {
        MemberListPM pm = MemberListPM.ofSubCmd(27);
        pm.setStringAt(0, _keyID);
        pm.setAliasAt(0, beforeEditName);
        pm.setMode(success ? 0 : 1);
        m_service.postProcessMessage(pm);
    }

    /**
     * The size travels in the mode field as an int.
     */
    public void sendSetSize(String _keyID, int lastBytes) {
        MemberListPM pm = MemberListPM.ofSubCmd(12);
        pm.setStringAt(0, _keyID);
        pm.setMode(lastBytes);
        m_service.postProcessMessage(pm);
    }

    /**
     * Source path goes in the string slot and destination path in the name slot at index 0. The
     * share mode is passed through unchanged.
     */
    public void sendAddFile(String pKeyID, String destPath, String srcPath, int offlineFileShare) {
        MemberListPM pm = MemberListPM.ofSubCmd(16);
        pm.setTitle(pKeyID);
        pm.setMode(offlineFileShare);
        pm.setStringAt(0, srcPath);
        pm.setNameAt(0, destPath);
        m_service.postProcessMessage(pm);
    }

    /**
     * Reports items that have an order stamp (partIndex not 0) and a tickCount of 0, packed from
     * index 0. Sub-command 3 and sub-command 12 set those stamps, and sub-command 19 clears them.
     */
    private void sendWaitingItems() {
        int count = 0;
        MemberListPM pm = MemberListPM.ofSubCmd(17);
        for (int i = 0; i < netdiskItemMap.size(); i++) {
            TransferTask mItem = netdiskItemMap.getAt(i);
            if (mItem.getTickCount() != 0 || mItem.getPartIndex() == 0) {
                continue;
            }
            MemberListPM.fillMemberInfo(count, mItem, pm);
            count++;
        }
        pm.setCount(count);
        m_service.postProcessMessage(pm);
    }

    /**
     * Single-key form of the sub-command 18 removal notice.
     */
    private void sendRemoveKey(String _keyID) {
        MemberListPM pm = MemberListPM.ofSubCmd(18);
        pm.setCount(1);
        pm.setStringAt(0, _keyID);
        m_service.postProcessMessage(pm);
    }

    /**
     * Multi-key form of sub-command 18, passing the whole array in one call.
     */
    private void sendRemoveKeys(String[] _keyIDs) {
        MemberListPM pm = MemberListPM.ofSubCmd(18);
        pm.setCount(_keyIDs.length);
        pm.setStrings(_keyIDs);
        m_service.postProcessMessage(pm);
    }

    public void sendBatchFlagB(String[] _keyIDs, boolean[] pIds, int mode) {
        MemberListPM pm = MemberListPM.ofSubCmd(20);
        pm.setMode(mode);
        pm.setCount(_keyIDs.length);
        for (int i = 0; i < _keyIDs.length; i++) {
            pm.setStringAt(i, _keyIDs[i]);
            pm.setCheckedAt(i, pIds[i]);
        }
        m_service.postProcessMessage(pm);
    }

    public void sendBatchFlagC(String[] _keyIDs, boolean[] pIds, int mode) {
        MemberListPM pm = MemberListPM.ofSubCmd(24);
        pm.setMode(mode);
        pm.setCount(_keyIDs.length);
        for (int i = 0; i < _keyIDs.length; i++) {
            pm.setStringAt(i, _keyIDs[i]);
            pm.setCheckedAt(i, pIds[i]);
        }
        m_service.postProcessMessage(pm);
    }

    /**
     * The key travels in the keyword field, not in a string slot.
     */
    public void sendCheck(String _keyID, boolean mark) {
        MemberListPM pm = MemberListPM.ofSubCmd(25);
        pm.setMode(mark ? 0 : 1);
        pm.setKeyword(_keyID);
        m_service.postProcessMessage(pm);
    }

    /**
     * Posts every search result at indexes 0 to size-1, so count always equals searchFiles.size().
     * pages is passed through in the mode field.
     */
    public void notifySearchResult(final String pKeyID, final int pages, final ConcurrentObjectList<TransferTask> searchFiles) {
        Logger2.info("netDiskInfo", "NetdiskFileListBG_notifyFGResultSearchFile, parentKeyID=" + pKeyID + ", optResult=" + pages + ", searchFiles=" + searchFiles);
        MemberListPM pm = MemberListPM.ofSubCmd(23);
        pm.setTitle(pKeyID);
        pm.setMode(pages);
        int count = 0;
        for (int i = 0; i < searchFiles.size(); i++) {
            MemberListPM.fillMemberInfo(i, searchFiles.get(i), pm);
            count++;
        }
        pm.setCount(count);
        m_service.postProcessMessage(pm);
    }

    /**
     * Unlike most helpers, no count is set here; only the string array is filled.
     */
    private void sendCancelIds(String[] _keyIDs) {
        MemberListPM pm = MemberListPM.ofSubCmd(26);
        pm.setStrings(_keyIDs);
        m_service.postProcessMessage(pm);
    }


    /**
     * Single entry point for UI requests. The MemberListPM is rebuilt from the message data and
     * dispatched on its sub-command. Long work goes to the transfer or operation task managers.
     * Cases that return instead of breaking simply end the callback.
     */
    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerMsgHandler(39, new NotifyDispatcher.NotifyCallback() {
            @Override
            public void onMessage(Message _msg) {
                MemberListPM pm = MemberListPM.fromBundle(_msg.getData());
                switch (pm.getSubCMD()) {
                    // Refresh request for a list of keys. A single key of type -4 is resolved
                    // through keyIdMap, using the size part of the key as the uid, and answered
                    // with that mapped item's state. For a uid that is not mapped it is answered
                    // with nothing at all.
                    case 0: {
                        int count = pm.getCount();
                        boolean end = pm.isAllLoaded();
                        if (count == 0) {
                            break;
                        }
                        if (count == 1) {
                            String _keyID = pm.getStringAt(0);
                            if (TransferTask.parseKeyType(_keyID) == -4) {
                                long otherUid = TransferTask.parseKeySize(_keyID);
                                if (keyIdMap.containsKey(otherUid)) {
                                    sendSelectState(keyIdMap.get(otherUid), true);
                                }
                                break;
                            }
                        }
                        // For every other request, local file state is re-checked before the
                        // refresh is queued, so the refreshed member info reflects missing local
                        // files.
                        String[] _keyIDs = new String[pm.getCount()];
                        for (int i = 0; i < pm.getCount(); i++) {
                            _keyIDs[i] = pm.getStringAt(i);
                        }
                        refreshLocalFileStatus(_keyIDs);
                        scheduleRefreshAll(_keyIDs);
                        // On the final batch, an ObjectUpdateTask is queued for each key that is
                        // not marked valid, has a usable size and does not have flag 1.
                        if (end) {
                            for (int i = 0; i < _keyIDs.length; i++) {
                                if (TransferTask.isValidKey(_keyIDs[i]) ||
                                        TransferTask.isInvalidSize(TransferTask.parseKeySize(_keyIDs[i])) ||
                                        TransferTask.parseKeyFlag(_keyIDs[i]) == 1) {
                                    continue;
                                }
                                m_service.getWpOptTaskMgr().addTask(new ObjectUpdateTask(m_service, NetdiskFileListBG.this, offlineFileMgr, _keyIDs[i]));
                            }
                        }
                    }
                    break;
                    // Folder listing request. When the request says everything is loaded and the
                    // parent is a real folder (not "-1" and not the homepage key), a
                    // DirFileListTask fetches the page. Otherwise the answer is built locally
                    // through sendSearchRequest with a page sum of 50.
                    case 1: {
                        String pKeyID = pm.getTitle();
                        String sKeyText = pm.getSourceName();
                        long otherUid = 0;
                        int pages = pm.isAllLoaded() && !"-1".equals(pKeyID) && !"-1&-100&0".equals(pKeyID)
                                ? 0 : 1;
                        // A flag-1 parent key that is not in the map is treated as a per-uid
                        // folder. Its size part becomes otherUid for both paths below.
                        boolean uidNet = TransferTask.parseKeyFlag(pKeyID) == 1 && !netdiskItemMap.containsKey(pKeyID);
                        if (uidNet) {
                            otherUid = TransferTask.parseKeySize(pKeyID);
                        }
                        // Mode selection for the local answer. A "-1" parent or a non-"-1" search
                        // text gives mode 5, a plain listing gives mode 0, and a uid folder always
                        // gives mode 4. Mode 0 answers from the parent's child tasks and falls
                        // back to mode 5 when there are none.
                        if (pages != 0) {
                            int searchPages;
                            if ("-1".equals(pKeyID) || !"-1".equals(sKeyText)) {
                                searchPages = 5;
                            } else {
                                searchPages = 0;
                            }
                            if (uidNet) {
                                searchPages = 4;
                            }
                            ConcurrentObjectList<TransferTask> searchFiles = null;
                            if (searchPages == 0) {
                                TransferTask curTask = getOrCreateItem(pKeyID);
                                searchFiles = curTask.getChildTasks();
                                if (searchFiles.size() == 0) {
                                    searchPages = 5;
                                } else {
                                    String[] searchItems = new String[searchFiles.size()];
                                    for (int i = 0; i < searchFiles.size(); i++) {
                                        searchItems[i] = searchFiles.get(i).getKey();
                                    }
                                    refreshLocalFileStatus(searchItems);
                                }
                            }
                            sendSearchRequest(pKeyID, sKeyText, 50, searchPages, searchFiles, otherUid);
                        } else {
                            if (otherUid > 0) {
                                pKeyID = "-3&-205&0";
                            }
                            m_service.getWpOptTaskMgr().addTask(new DirFileListTask(m_service, NetdiskFileListBG.this,
                                    offlineFileMgr, pKeyID, sKeyText, 50, otherUid));
                        }
                    }
                    break;
                    // Queues a LoginTask only when the login info does not already hold message 0,
                    // so repeated requests while logged in do nothing.
                    case 2: {
                        boolean online = offlineFileMgr.getLoginInfo().hasMessage(0);
                        if (!online) {
                            m_service.getWpOptTaskMgr().addTask(new LoginTask(m_service, NetdiskFileListBG.this, offlineFileMgr));
                        }
                    }
                    break;
                    // Download request. Under network state 1 a sub-command 22 notice is posted
                    // first, but the downloads are still queued.
                    case 3: {
                        int sysTime = TimeUtil.getElapsedSeconds();
                        if (m_service.getNetWorkStateMgr().getState() == 1) {
                            MemberListPM pmn8 = MemberListPM.ofSubCmd(22);
                            m_service.postProcessMessage(pmn8);
                        }
                        ConcurrentObjectList<TransferTask> tasks = new ConcurrentObjectList<>();
                        for (int i = 0; i < pm.getCount(); i++) {
                            String _keyID = pm.getStringAt(i);
                            String pathUp = pm.getRemarkAt(i);
                            TransferTask item = getItem(_keyID);
                            // Skips keys that have no item, have an invalid size or are already
                            // downloading (state 1).
                            if (item == null || TransferTask.isInvalidSize(item.getLastBytes()) ||
                                    item.getTransferState() == 1) {
                                continue;
                            }
                            // Done items (state 2 or 8) whose local file still exists are only
                            // re-stamped and reordered, with no new download.
                            // refreshLocalFileStatus must have run for this check to see a missing
                            // file.
                            if ((item.getTransferState() == 2 ||
                                    item.getTransferState() == 8) && !item.isPendingAction()) {
                                item.setPartIndex(sysTime + i);
                                scheduleRefresh(_keyID);
                                sendSetOrder(_keyID, 0);
                                continue;
                            }
                            // Stamps use sysTime + i, so with sysTime 1000 three keys get 1000,
                            // 1001 and 1002 and keep their request order. Only items in state 0 or
                            // 2 are stamped here.
                            tasks.add(item);
                            if (item.getTransferState() == 0 ||
                                    item.getTransferState() == 2) {
                                item.setPartIndex(sysTime + i);//设置下载顺序
                            }
                            item.setDisplayName(item.getFileName());
                            // Folders go to FolderDownloadTask. A file with a remark path is
                            // copied to that path through CopyTask. Any other file is downloaded.
                            if (item.getKind() != 0) {
                                m_service.getWpTransferTaskMgr().addTask(new FolderDownloadTask(
                                        m_service, NetdiskFileListBG.this, offlineFileMgr, _keyID));
                            } else if (!TextUtils.isEmpty(pathUp)) {
                                m_service.getWpTransferTaskMgr().addTask(new CopyTask(
                                        m_service, NetdiskFileListBG.this, offlineFileMgr, _keyID, pathUp));
                            } else {
                                m_service.getWpTransferTaskMgr().addTask(new FileDownloadTask(
                                        m_service, NetdiskFileListBG.this, offlineFileMgr, _keyID));
                            }
                        }
                        m_service.getObjectManager().updateNetdiskTasks(tasks);
                    }
                    break;
                    // Pause downloads. Items not in state 1 are reported unchanged. An active item
                    // has its live transfer stopped under the download cache key and moves to
                    // state 4 only when that call returns -3 or 0, but it is reported either way.
                    // Unlike the upload pause, nothing is saved here.
                    case 4: {
                        ConcurrentObjectList<TransferTask> tasks = new ConcurrentObjectList<>();
                        for (int i = 0; i < pm.getCount(); i++) {
                            String _keyID = pm.getStringAt(i);
                            TransferTask item = getItem(_keyID);
                            if (item == null) {
                                continue;
                            }
                            if (item.getTransferState() != 1) {
                                tasks.add(item);
                            } else {
                                String cacheKey = DownloadTask.buildCacheKey(_keyID, true);
                                int optRet = m_service.getWpTransferTaskMgr().setUploadState(cacheKey);
                                if (optRet == -3 || optRet == 0) {
                                    item.setTransferState(4);
                                }
                                tasks.add(item);
                            }
                        }
                        if (tasks.size() > 0) {
                            m_service.getObjectManager().updateNetdiskTasks(tasks);
                            String[] refreshKeys = new String[tasks.size()];
                            // forEach passes each element's index, which fills refreshKeys in list
                            // order.
                            tasks.forEach(new ConcurrentObjectList.IndexedConsumer<TransferTask>() {
                                @Override
                                public void accept(int _idx, TransferTask _item) {
                                    refreshKeys[_idx] = _item.getKey();
                                }
                            });
                            scheduleRefreshAll(refreshKeys);
                        }
                    }
                    break;
                    // Share request, honoured for exactly one key only. An item that already has a
                    // source id just re-sends its flag. Otherwise a FileShareTask is queued.
                    case 6:
                        if (pm.getCount() == 1) {
                            String _keyID = pm.getStringAt(0);
                            TransferTask item = getItem(_keyID);
                            if (item == null) {
                                return;
                            }
                            if (!TextUtils.isEmpty(item.getSourceId())) {
                                sendSetFlag(_keyID, true);
                            } else {
                                m_service.getWpOptTaskMgr().addTask(new FileShareTask(m_service, NetdiskFileListBG.this, offlineFileMgr, _keyID));
                            }
                        }
                        break;
                    // Delete request. All keys go to one DeleteTask, and an empty list is ignored.
                    case 7: {
                        String[] keys = new String[pm.getCount()];
                        if (keys.length == 0) {
                            return;
                        }
                        for (int i = 0; i < pm.getCount(); i++) {
                            keys[i] = pm.getStringAt(i);
                        }
                        m_service.getWpOptTaskMgr().addTask(
                                new DeleteTask(m_service, NetdiskFileListBG.this, offlineFileMgr, keys));
                    }
                    break;
                    // Queues one FileUrlTask per key, skipping "-1".
                    case 8:
                        for (int i = 0; i < pm.getCount(); i++) {
                            String _keyID = pm.getStringAt(i);
                            if ("-1".equals(_keyID)) {
                                continue;
                            }
                            m_service.getWpOptTaskMgr().addTask(new FileUrlTask(m_service, NetdiskFileListBG.this, offlineFileMgr, _keyID));
                        }
                        break;
                    // Restarts the operation task manager.
                    case 11:
                        m_service.getWpOptTaskMgr().start();
                        break;
                    // Upload request for local files into parent pKeyID. Each new item copies the
                    // parent's priority, autoStart flag and order, and is parented to it. Items
                    // are stamped sysTime + i so uploads run in insertion order.
                    case 12: {
                        String pKeyID = pm.getTitle();
                        TransferTask parentTask = getOrCreateItem(pKeyID);
                        int order = parentTask.getPriority();
                        boolean autoStart = parentTask.isAutoStart();
                        long pKeyId2 = m_service.getDatabaseManager().getMsgCacheTable().queryFirstId();
                        int sysTime = TimeUtil.getElapsedSeconds();
                        int type = parentTask.getOrder();
                        ConcurrentObjectList<TransferTask> tasks = new ConcurrentObjectList<>();
                        for (int i = 0; i < pm.getCount(); i++) {
                            String dstPath = pm.getRemarkAt(i);
                            File srcFile = new File(dstPath);
                            // The size part of each new key is derived from the first stored id:
                            // with queryFirstId returning 100, three files get 99, 98 and 97.
                            // Every file in a batch therefore gets a distinct value, all below
                            // that first id.
                            TransferTask copyTask = getOrCreateItem(type, pKeyId2 - i - 1, false);
                            copyTask.loadFromFile(srcFile);
                            copyTask.setStatus(order);
                            copyTask.setStatusKey(pKeyID);
                            copyTask.setAutoStart(autoStart);
                            tasks.add(copyTask);
                            copyTask.setPartIndex(sysTime + i);//顺序下载 以插入顺序为准
                            Logger2.debug("NetdiskFileListBG, onActivityMsg, id=" + copyTask.getKey() + ", optTime" + copyTask.getPartIndex() + " pKeyId=" + pKeyID);
                            m_service.getWpTransferTaskMgr().addTask(new UploadTask(
                                    m_service, NetdiskFileListBG.this, offlineFileMgr, copyTask.getKey()));
                        }
                        m_service.getObjectManager().updateNetdiskTasks(tasks);
                    }
                    break;
                    // Resume uploads. Keys with no item or in state 5 or 8 are skipped; each other
                    // key gets a fresh UploadTask.
                    case 13:
                        for (int i = 0; i < pm.getCount(); i++) {
                            String _keyID = pm.getStringAt(i);
                            TransferTask item = getItem(_keyID);
                            if (item == null || item.getTransferState() == 5 || item.getTransferState() == 8) {
                                continue;
                            }
                            m_service.getWpTransferTaskMgr().addTask(new UploadTask(m_service, NetdiskFileListBG.this, offlineFileMgr, _keyID));
                        }
                        break;
                    // Pauses uploads. A state 5 item becomes state 6 and is stored only when
                    // setUploadState returns -3 or 0. If it returns anything else, the item is not
                    // reported. Items in other states are reported unchanged.
                    case 14: {
                        ConcurrentObjectList<TransferTask> tasks = new ConcurrentObjectList<>();
                        for (int i = 0; i < pm.getCount(); i++) {
                            String _keyID = pm.getStringAt(i);
                            TransferTask item = getItem(_keyID);
                            if (item == null) {
                                continue;
                            }
                            if (item.getTransferState() != 5) {
                                tasks.add(item);
                            } else {
                                String cacheKey = UploadTask.buildUploadKey(_keyID, true);
                                int optRet = m_service.getWpTransferTaskMgr().setUploadState(cacheKey);
                                if (optRet == -3 || optRet == 0) {
                                    item.setTransferState(6);
                                    item.saveToStore();
                                    tasks.add(item);
                                }
                            }
                        }
                        if (tasks.size() > 0) {
                            m_service.getObjectManager().updateNetdiskTasks(tasks);
                            String[] refreshKeys = new String[tasks.size()];
                            for (int i = 0; i < tasks.size(); i++) {
                                refreshKeys[i] = tasks.get(i).getKey();
                            }
                            scheduleRefreshAll(refreshKeys);
                        }
                    }
                    break;
                    // Cancel uploads. Only items in states 5, 6 and 7 are handled: the upload
                    // cache key's transfer state is changed first, then the item is deleted and
                    // its removal is broadcast.
                    case 15:
                        for (int i = 0; i < pm.getCount(); i++) {
                            String _keyID = pm.getStringAt(i);
                            TransferTask item = getItem(_keyID);
                            if (item == null || (item.getTransferState() != 5 &&
                                    item.getTransferState() != 7 && item.getTransferState() != 6)) {
                                continue;
                            }
                            m_service.getWpTransferTaskMgr().setDownloadState(UploadTask.buildUploadKey(_keyID, true));
                            deleteItem(_keyID);
                        }
                        break;
                    // Queues CreateDirTask with the parent key from the title and the new folder
                    // name from name slot 0.
                    case 16: {
                        String title = pm.getTitle();
                        String fileName = pm.getNameAt(0);
                        m_service.getWpOptTaskMgr().addTask(new CreateDirTask(m_service, NetdiskFileListBG.this, offlineFileMgr, title, fileName));
                    }
                    break;
                    // Local file state is refreshed first so the waiting list reflects files
                    // deleted outside the app.
                    case 17:
                        refreshLocalFileStatus(null);
                        sendWaitingItems();
                        break;
                    // Cancel or reset by state. Downloads in state 1 are stopped and returned to
                    // 0. Done files in state 2 are reset only when onlyFile is set; otherwise only
                    // their order stamp is cleared. States 3, 4, 10 and unlisted states are reset.
                    // States 5, 6, 7 and 11 are deleted.
                    case 19: {
                        boolean onlyFile = pm.isFlagEnabled();
                        ConcurrentObjectList<String> refreshKeys = new ConcurrentObjectList<>();
                        for (int i = 0; i < pm.getCount(); i++) {
                            String _keyID = pm.getStringAt(i);
                            TransferTask item = getItem(_keyID);
                            if (item == null || item.getTransferState() == 0) {
                                continue;
                            }
                            int oldTransferState = item.getTransferState();
                            switch (item.getTransferState()) {
                                case 1:
                                    String cacheKey = DownloadTask.buildCacheKey(_keyID, true);
                                    m_service.getWpTransferTaskMgr().setDownloadState(cacheKey);
                                    item.setTransferState(0);
                                    break;
                                case 2:
                                    if (onlyFile) {
                                        item.reset(onlyFile);
                                    } else {
                                        item.setPartIndex(0);
                                    }
                                    break;
                                case 3:
                                case 4:
                                case 10:
                                    item.reset(true);
                                    break;
                                case 5:
                                    m_service.getWpTransferTaskMgr().setDownloadState(UploadTask.buildUploadKey(_keyID, true));
                                    deleteItem(_keyID);
                                    break;
                                case 6:
                                case 7:
                                case 11:
                                    deleteItem(_keyID);
                                    break;
                                case 8:
                                    item.setPartIndex(0);
                                    break;
                                default:
                                    item.reset(true);
                                    break;
                            }
                            // Items that were in state 6 or 7 are neither saved nor refreshed.
                            // Deleted items in state 5 or 11 are still saved and queued for
                            // refresh, but the refresh flush drops them because getItem no longer
                            // finds them.
                            if (oldTransferState != 7 && oldTransferState != 6) {
                                refreshKeys.add(_keyID);
                                item.saveToStore();
                            }
                        }
                        String[] refreshIds = new String[refreshKeys.size()];
                        for (int i = 0; i < refreshKeys.size(); i++) {
                            refreshIds[i] = refreshKeys.get(i);
                        }
                        scheduleRefreshAll(refreshIds);
                    }
                    break;
                    // Sub-commands 20 and 24 both queue CollectTask for the given ids, with a last
                    // argument of 1 and 0 respectively.
                    case 20: {
                        String[] fileIds = pm.getStrings();
                        m_service.getWpOptTaskMgr().addTask(new CollectTask(m_service, NetdiskFileListBG.this, offlineFileMgr, fileIds, 1));
                    }
                    break;
                    case 21: {
                        String[] fileIds = pm.getStrings();
                        m_service.getWpOptTaskMgr().addTask(new CancelShareTask(m_service, NetdiskFileListBG.this, offlineFileMgr, fileIds));
                    }
                    break;
                    // Search request. The key comes from the title, the search text from the
                    // header, and the favorite flag from header visibility, with a page size of
                    // 50.
                    case 23: {
                        String _keyID = pm.getTitle();
                        String sKeyText = pm.getHeader();
                        boolean isFavorite = pm.isHeaderVisible();
                        m_service.getWpOptTaskMgr().addTask(new GetSearchFileListTask(m_service, NetdiskFileListBG.this, offlineFileMgr, _keyID, 50, sKeyText, isFavorite));
                    }
                    break;
                    case 24: {
                        String[] fileIds = pm.getStrings();
                        m_service.getWpOptTaskMgr().addTask(new CollectTask(m_service, NetdiskFileListBG.this, offlineFileMgr, fileIds, 0));
                    }
                    break;
                    case 25: {
                        String[] fileIds = pm.getStrings();
                        String extSrt = pm.getKeyword();
                        Logger2.info("netDiskInfo", "NetdiskFileListBG_netdiskToWebFile, hk=" + extSrt);
                        m_service.getWpOptTaskMgr().addTask(new NetdiskToWebFileTask(m_service
                                , NetdiskFileListBG.this, offlineFileMgr, fileIds, extSrt));
                    }
                    break;
                    // Queues one PreviewUrlTask per key, skipping "-1".
                    case 27:
                        for (int i = 0; i < pm.getCount(); i++) {
                            String _keyID = pm.getStringAt(i);
                            if ("-1".equals(_keyID)) {
                                continue;
                            }
                            m_service.getWpOptTaskMgr().addTask(new PreviewUrlTask(m_service, NetdiskFileListBG.this, offlineFileMgr, _keyID));
                        }
                        break;
                    case 28:
                        sendKeyIdMap();
                        break;
                    case 29:
                        sendFilteredIds();
                        break;
                    // Rename request. A key with no item is only logged; otherwise a
                    // RenameFileTask gets the item and the new name from name slot 0.
                    case 30: {
                        String newKeyId = pm.getStringAt(0);
                        String fileRemark = pm.getNameAt(0);
                        TransferTask modifyTask = getItem(newKeyId);
                        if (modifyTask == null) {
                            Logger2.error("netDiskInfo", "NetdiskFileListBG,SUB_RENAME_NET_DISK_FILE,not find netDiskFile");
                            break;
                        }
                        m_service.getWpOptTaskMgr().addTask(new RenameFileTask(NetdiskFileListBG.this, offlineFileMgr, modifyTask, fileRemark));
                    }
                    break;
                    // Move request. String slot 0 is the item and slot 1 the new parent. Both must
                    // already exist, or nothing is queued.
                    case 32: {
                        String currentKeyId = pm.getStringAt(0);
                        TransferTask currentTask = getItem(currentKeyId);
                        if (currentTask == null) {
                            Logger2.error("netDiskInfo", "NetdiskFileListBG,SUB_MOVE_FILE,not find netDiskFile");
                            break;
                        }
                        String parentKeyId = pm.getStringAt(1);
                        TransferTask parentTask = getItem(parentKeyId);
                        if (parentTask == null) {
                            Logger2.error("netDiskInfo", "NetdiskFileListBG,SUB_MOVE_FILE,not find netDiskFile");
                            break;
                        }
                        m_service.getWpOptTaskMgr().addTask(new MoveFileTask(NetdiskFileListBG.this, offlineFileMgr, parentTask, currentTask));
                    }
                    break;
                    // Starts a permission list fetch with pendingIds reset to the single seeded
                    // id. Sub-command 35 replies then add to that list.
                    case 34:
                        if (pendingIds == null) {
                            pendingIds = new ConcurrentObjectList<Integer>();
                        } else {
                            pendingIds.clear();
                        }
                        pendingIds.add(2001546);
                        m_service.getWpOptTaskMgr().addTask(new PermissionListTask(m_service, NetdiskFileListBG.this, offlineFileMgr));
                        break;
                    // Appends every member key of the reply to pendingIds, sends the company-name
                    // query for the accumulated list, and re-posts the same message.
                    case 35: {
                        int memberCount = pm.getMemberNum();
                        for (int i = 0; i < memberCount; i++) {
                            pendingIds.add(pm.getMemberKeyAt(i));
                        }
                        QueryNickNamesProtocol.sendQueryCompanyNames(pendingIds, pm.getCompanyKey(), 12);
                        m_service.postProcessMessage(pm);
                    }
                    break;
                    // Re-posts the message only when the permission string is non-empty and
                    // contains "#".
                    case 36: {
                        pm.getCurrentMemberKey();
                        String result = pm.getMemberPermission();
                        if (TextUtils.isEmpty(result)) {
                            break;
                        }
                        int pos = result.lastIndexOf("#");
                        if (pos != -1) {
                            result.substring(0, pos);
                            result.substring(pos);
                            m_service.postProcessMessage(pm);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sub-command 37 carries pendingIds grouped by letter for the message's company key. It reads
     * whatever sub-commands 34 and 35 have accumulated.
     */
    public void sendSyncRequest() {
        MemberListPM pm = MemberListPM.ofSubCmd(37);
        pm.groupMembersByLetter(CoService.getInstance(), pm.getCompanyKey(), pendingIds, true);
        m_service.postProcessMessage(pm);
    }

    /**
     * 保存队列 防止磁盘写入过频繁
     */
    public static class SaveQueue {
        private Handler handler = null;
        /**
         * A sorted set, so a key enqueued several times before a flush is saved only once.
         */
        private ConcurrentSkipListSet<String> pendingKeys = null;
        private CoService service = null;
        private NetdiskFileListBG owner = null;

        SaveQueue(CoService _service, NetdiskFileListBG _owner) {
            this.pendingKeys = new ConcurrentSkipListSet<String>();
            this.service = _service;
            this.owner = _owner;
            // Uses message what 0. Enqueue schedules it only when none is pending, so at most one
            // flush is queued at a time.
            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message _msg) {
                    flushSave();
                    return true;
                }
            });
        }

        /**
         * Drains the pending keys in sorted order and resolves each against the owner's map,
         * dropping keys whose item is gone. One item is saved with saveTransferTask, several with
         * one saveNetdiskFiles batch. Timing is logged only for batches above 100 items.
         */
        private void flushSave() {
            ConcurrentObjectList<TransferTask> objs = new ConcurrentObjectList<TransferTask>();
            while (!pendingKeys.isEmpty()) {
                String firstKey = pendingKeys.pollFirst();
                TransferTask item = owner.getItem(firstKey);
                if (item != null) {
                    objs.add(item);
                }
            }
            if (objs.size() == 0) {
                return;
            } else if (objs.size() == 1) {
                service.getObjectManager().saveTransferTask(objs.getLast());
            } else {
                long mTime = System.currentTimeMillis();
                service.getObjectManager().saveNetdiskFiles(objs);
                if (objs.size() > 100) {
                    mTime = System.currentTimeMillis() - mTime;
                    Logger2.info("netDiskInfo", "NetdiskFileListBG, saveMgr, realSave"
                            + ", size=" + objs.size()
                            + ", timeCost=" + mTime
                            + "ms.");
                }
            }
        }

        /**
         * The first enqueue starts a 500 ms window. Later enqueues inside that window only add
         * keys, so every change in the window is written by the same flush.
         */
        public void enqueue(TransferTask _object) {
            pendingKeys.add(_object.getKey());
            if (!handler.hasMessages(0x00)) {
                handler.sendEmptyMessageDelayed(0x00, 500);
            }
        }

        /**
         * Batch form of enqueue that adds all keys first and then arms the same single delayed
         * flush.
         */
        public void enqueueAll(ConcurrentObjectList<TransferTask> _objects) {
            for (int i = 0; i < _objects.size(); i++) {
                pendingKeys.add(_objects.get(i).getKey());
            }
            if (!handler.hasMessages(0x00)) {
                handler.sendEmptyMessageDelayed(0x00, 500);
            }
        }
    }

    /**
     * 优化刷新 防止刷新过于频繁
     */
    private static class RefreshScheduler {
        /**
         * 上次刷新的时间
         */
        private long lastRunTime = 0;
        /**
         * Delivers flush on the thread whose Looper was current when this scheduler was built.
         */
        private Handler handler = null;
        /**
         * 待刷新任务列表
         */
        private ConcurrentSkipListSet<String> pendingKeys = null;
        /**
         * Keys are resolved through this owner at flush time. The owner's package-private send
         * helpers are called directly.
         */
        private NetdiskFileListBG owner = null;

        RefreshScheduler(NetdiskFileListBG _owner) {
            super();
            this.owner = _owner;
            this.lastRunTime = 0;
            this.pendingKeys = new ConcurrentSkipListSet<String>();
            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message _msg) {
                    flush();
                    return true;
                }
            });
        }

        /**
         * Drains the pending keys in sorted order, keeping only keys that still have an item. One
         * surviving key goes out through sendSelectState with false, several through one
         * sub-command 0 message, none sends nothing.
         */
        private void flush() {
            // Set before draining, so from now on schedule and scheduleAll wait for the delayed
            // path.
            lastRunTime = System.currentTimeMillis();
            List<String> ids = new LinkedList<String>();
            while (!pendingKeys.isEmpty()) {
                String firstKey = pendingKeys.pollFirst();
                TransferTask item = owner.getItem(firstKey);
                if (item != null) {
                    ids.add(firstKey);
                }
            }
            if (ids.size() == 0) {
                return;
            } else if (ids.size() == 1) {
                owner.sendSelectState(ids.get(0), false);
            } else {
                owner.sendItemsRefresh(ids.toArray(new String[ids.size()]));
            }
        }

        /**
         * 加入刷新队列
         */
        void schedule(String _keyID) {
            // The very first refresh, and any refresh after the clock has moved back past
            // lastRunTime, is flushed at once. Otherwise a 500 ms delayed flush is armed unless
            // one is already pending, so later calls only add keys to the next batch.
            pendingKeys.add(_keyID);
            if (!handler.hasMessages(0x00)) {
                if (lastRunTime == 0x00 || lastRunTime > System.currentTimeMillis()) {
                    flush();
                } else {
                    handler.sendEmptyMessageDelayed(0x00, 500);
                }
            }
        }

        /**
         * Same rules as schedule: all keys are added first, so an immediate flush sends them
         * together in one message.
         */
        void scheduleAll(String[] _keyIDs) {
            for (int i = 0; i < _keyIDs.length; i++) {
                pendingKeys.add(_keyIDs[i]);
            }
            if (!handler.hasMessages(0x00)) {
                if (lastRunTime == 0x00 || lastRunTime > System.currentTimeMillis()) {
                    flush();
                } else {
                    handler.sendEmptyMessageDelayed(0x00, 500);
                }
            }

        }
    }

    /**
     * Folder index for netdisk items. Folder membership is stored on the items themselves: paused
     * means the shared list, completed means the favorite list, subState means a category,
     * resultCode means a search-result directory, and statusKey means a plain parent. updateCache
     * writes those fields and initCache rebuilds the index from them, so the two must stay in
     * step.
     */
    public static class NetdiskCache {
        private NetdiskFileListBG owner = null;
        /**
         * Parent key to child keys. A key may appear in several folders at once.
         */
        private HashList<String, ConcurrentObjectList<String>> folderIndex = null;

        NetdiskCache(NetdiskFileListBG _owner) {
            this.owner = _owner;
            this.folderIndex = new HashList<String, ConcurrentObjectList<String>>();
        }

        /**
         * Copies the list into an array in index order for the send helpers.
         */
        private String[] toArray(ConcurrentObjectList<String> _objList) {
            String[] keyIDs = new String[_objList.size()];
            for (int i = 0; i < _objList.size(); i++) {
                keyIDs[i] = _objList.get(i);
            }
            return keyIDs;
        }

        /**
         * Never returns null. An unknown folder gets an empty list that is also stored in the
         * index, so later adds go to the same list.
         */
        public ConcurrentObjectList<String> getFolder(String _folderID) {
            ConcurrentObjectList<String> folder = folderIndex.get(_folderID);
            if (folder == null) {
                folder = new ConcurrentObjectList<String>();
                folderIndex.append(_folderID, folder);
            }
            return folder;
        }

        /**
         * Clears the index and rebuilds it from every item in the owner's map. The shared and
         * favorite folders are created first so they exist even when empty. Items with a non-zero
         * tickCount or an invalid size are not indexed.
         */
        public void initCache() {
            long mTime = System.currentTimeMillis();
            folderIndex.clear();
            ConcurrentObjectList<String> sharedPlayList = getFolder("-2&-203&0");
            ConcurrentObjectList<String> favPlayList = getFolder("-2&-204&0");

            for (int i = 0; i < owner.netdiskItemMap.size(); i++) {
                TransferTask item = owner.netdiskItemMap.getAt(i);
                String _keyID = item.getKey();
                if (item.getTickCount() != 0x00 || TransferTask.isInvalidSize(item.getLastBytes())) {
                    continue;
                }
                if (item.isPaused()) {
                    sharedPlayList.add(_keyID);
                }
                if (item.isCompleted()) {
                    favPlayList.add(_keyID);
                }
                // A category folder is chosen from the item's subState. The conversion yields "-1"
                // for none, in which case the item is not filed by category.
                String folderID = TransferTask.typeToKey(item.getSubState());
                if (!"-1".equals(folderID)) {
                    ConcurrentObjectList<String> parent = getFolder(folderID);
                    parent.add(_keyID);
                }
                // A resultCode other than -1 names a search-result directory, which is looked up
                // or created with type 2 and the result code as its size part.
                if (item.getResultCode() != -1) {
                    TransferTask upDirecotry = owner.getOrCreateItem(2, item.getResultCode(), false);
                    if (upDirecotry != null) {
                        ConcurrentObjectList<String> parent = getFolder(upDirecotry.getKey());
                        parent.add(item.getKey());
                    }
                }
                // Finally the item is filed under its direct parent key, unless that key is "-1".
                String folderID2 = item.getStatusKey();
                if (!"-1".equals(folderID2)) {
                    ConcurrentObjectList<String> parent = getFolder(folderID2);
                    parent.add(item.getKey());
                }
            }
            mTime = System.currentTimeMillis() - mTime;
            Logger2.info("netDiskInfo", "NetdiskCache, initCache"
                    + ", folderSize=" + folderIndex.size()
                    + ", timeCost=" + mTime + "ms.");
        }

        /**
         * Removes the key's own folder entry and deletes the key from every other folder list. Its
         * children stay indexed only through their own parent fields until the next initCache.
         */
        void removeKey(String _keyID) {
            if ("-1".equals(_keyID)) {
                return;
            }
            folderIndex.remove(_keyID);
            for (int i = 0; i < folderIndex.size(); i++) {
                ConcurrentObjectList<String> fileList = folderIndex.getAt(i);
                fileList.remove(_keyID);
            }
        }

        /**
         * Moves one key between folders and posts a notice only for a change that actually
         * happened: sub-command 9 for the old parent, sub-command 10 for the new one. A "-1"
         * parent on either side skips that side.
         */
        public void moveKey(String oldParentKeyID, String newParentKeyID, String _keyID) {
            if ("-1".equals(_keyID)) {
                return;
            }
            if (!"-1".equals(oldParentKeyID)) {
                ConcurrentObjectList<String> oldParent = folderIndex.get(oldParentKeyID);
                if (oldParent != null && oldParent.contains(_keyID)) {
                    oldParent.remove(_keyID);
                    owner.sendKeyIds(oldParentKeyID, new String[]{_keyID});
                }
            }
            if (!"-1".equals(newParentKeyID)) {
                ConcurrentObjectList<String> newParent = getFolder(newParentKeyID);
                if (!newParent.contains(_keyID)) {
                    newParent.add(_keyID);
                    owner.sendDirectoryFiles(newParentKeyID, new String[]{_keyID});
                }
            }
        }

        /**
         * Batch version of moveKey that sends at most one removal message and one addition
         * message. A missing old folder only skips removals, while the new folder is created if
         * needed. No "-1" check is made here, but the send helpers ignore a "-1" parent.
         */
        public void moveKeys(String oldParentKeyID, String newParentKeyID, String[] _keys) {
            if (_keys == null || _keys.length == 0) {
                return;
            }
            ConcurrentObjectList<String> oldParent = folderIndex.get(oldParentKeyID);
            ConcurrentObjectList<String> newParent = getFolder(newParentKeyID);
            ConcurrentObjectList<String> delIDs = new ConcurrentObjectList<String>();
            ConcurrentObjectList<String> addIDs = new ConcurrentObjectList<String>();
            for (String _keyID : _keys) {
                if (oldParent != null && oldParent.contains(_keyID)) {
                    oldParent.remove(_keyID);
                    delIDs.add(_keyID);
                }
                if (!newParent.contains(_keyID)) {
                    newParent.add(_keyID);
                    addIDs.add(_keyID);
                }
            }
            if (delIDs.size() > 0) {
                owner.sendKeyIds(oldParentKeyID, toArray(delIDs));
            }
            if (addIDs.size() > 0) {
                owner.sendDirectoryFiles(newParentKeyID, toArray(addIDs));
            }
        }

        /**
         * 根据企业网盘列表同步企业网盘目录，删除目录中已不在列表里的项及其子项
         *
         * @param sharedItems
         */
        public void syncFolderMembership(HashList<String, TransferTask> sharedItems) {
            // A null list leaves everything unchanged. An empty list removes every entry of the
            // enterprise folder and all their descendants.
            if (sharedItems == null) {
                return;
            }
            ConcurrentObjectList<String> oldList = getFolder("-3&-205&0");
            List<String> dels = new LinkedList<String>();
            //1.新出现的项归入企业网盘目录
            for (int i = 0; i < sharedItems.size(); i++) {
                // New entries only get their parent key set and saved here; the enterprise folder
                // list itself is not extended in this method.
                if (!oldList.contains(sharedItems.keyAt(i))) {
                    TransferTask mTask = sharedItems.getAt(i);
                    mTask.setStatusKey("-3&-205&0");
                    mTask.saveToStore();
                }
            }
            //2.删除旧列表中多余的项
            for (int i = 0; i < oldList.size(); i++) {
                // Each stale entry is collected together with its whole subtree, so removeItems
                // clears nested folders too.
                String key = oldList.get(i);
                if (sharedItems.containsKey(key)) {
                    continue;
                }
                //移除目录编号下所有子目录项
                owner.collectChildren(dels, key);
            }
            if (dels.size() > 0) {
                owner.removeItems(dels);
            }
        }

        /**
         * Merges one fetched page of parentKey's children into the folder index. fMtime is the key
         * of the item the page starts after, or "-1" for the first page. changed is the page size
         * limit. A "-1" parent, a null page or a limit of 0 or less is ignored.
         */
        public void updateCache(String parentKey, String fMtime, int changed, HashList<String, TransferTask> _objList) {
            if ("-1".equals(parentKey) || _objList == null || changed <= 0) {
                return;
            }
            long mTime = System.currentTimeMillis();
            ConcurrentObjectList<String> playList = getFolder(parentKey);

            // Appends below leave the list unsorted, so it is sorted again by compareWith on every
            // call before the page range is located.
            playList.sort(new ObjectComparator<String>() {
                @Override
                public int compare(String _a, String _b) {
                    TransferTask left = owner.getOrCreateItem(_a);
                    TransferTask right = owner.getOrCreateItem(_b);
                    return left.compareWith(right);
                }
            });
            // start is the first cached key that sorts after the break-point item. For a sorted
            // folder [a,b,c,d,e] with break point b, start is 2.
            int start = 0;
            if (!"-1".equals(fMtime)) {
                TransferTask item = owner.getOrCreateItem(fMtime);
                for (start = 0; start < playList.size(); start++) {
                    TransferTask cached = owner.getOrCreateItem(playList.get(start));
                    if (cached.compareWith(item) > 0) {
                        break;
                    }
                }
            }
            // A full page (size at least changed) ends at the first cached key from start that
            // sorts after the page's last item. A short page is the final one and extends to the
            // folder's end. For page {c,x} with limit 2 and x between d and e, end is 4, so the
            // range is c and d and e is left alone.
            int end = playList.size();
            if (_objList.size() >= changed) {
                TransferTask item = _objList.last();
                for (end = start; end < playList.size(); end++) {
                    TransferTask cached = owner.getOrCreateItem(playList.get(end));
                    if (cached.compareWith(item) > 0) {
                        break;
                    }
                }
            }

            ConcurrentObjectList<TransferTask> delItems = new ConcurrentObjectList<TransferTask>();
            ConcurrentObjectList<TransferTask> addItems = new ConcurrentObjectList<TransferTask>();
            // Keys inside the page range that are missing from the page are stale, unless they are
            // marked valid. In the example above, d is deleted.
            for (int i = start; i < end; i++) {
                String _keyID = playList.get(i);
                if (_objList.containsKey(_keyID) || TransferTask.isValidKey(_keyID)) {
                    continue;
                }
                delItems.add(owner.getOrCreateItem(_keyID));
                Logger2.trace("测试", "NetdiskRelationCache, updateCache"
                        + ", delID=" + _keyID);
            }

            // Page keys not yet in the folder become additions. Any item whose parent key changed
            // since it was last remembered has its old parent told to drop it.
            for (int i = 0; i < _objList.size(); i++) {
                String _keyID = _objList.keyAt(i);
                TransferTask item = _objList.getAt(i);
                if (!playList.contains(_keyID)) {
                    addItems.add(owner.getOrCreateItem(_keyID));
                }
                if (!"-1".equals(item.getPrevStatusKey()) &&
                        !item.getPrevStatusKey().equals(item.getStatusKey())) {
                    owner.sendKeyIds(item.getPrevStatusKey(), new String[]{_keyID});
                    item.rememberStatusKey();
                }
            }
            // Each deleted item has its membership field for this folder cleared and is saved. One
            // removal message then goes out, and the object manager is updated with the deleted
            // items.
            if (delItems.size() > 0) {
                String[] delIDs = new String[delItems.size()];
                for (int i = 0; i < delItems.size(); i++) {
                    TransferTask item = delItems.get(i);
                    delIDs[i] = item.getKey();
                    playList.remove(delIDs[i]);
                    // The cleared field depends on the folder kind: the shared and favorite lists,
                    // a category folder (non-zero type), a search-result parent (kind 2), or a
                    // plain parent.
                    if ("-2&-203&0".equals(parentKey)) {
                        item.setPaused(false);
                    } else if ("-2&-204&0".equals(parentKey)) {
                        item.setCompleted(false);
                    } else if (TransferTask.keyToType(parentKey) != 0) {
                        item.setSubState(0);
                    } else {
                        if (owner.getOrCreateItem(parentKey).getKind() == 2) {
                            item.setResultCode(-1);
                        } else {
                            item.resetStatus();
                        }
                    }
                    item.saveToStore();
                }
                owner.sendKeyIds(parentKey, delIDs);
                owner.m_service.getObjectManager().updateNetdiskTasks(delItems);
            }
            // Additions set the matching membership field, the mirror of the deletion above. They
            // are passed to updateNetdiskTasks but are not saved to the store here.
            if (addItems.size() > 0) {
                String[] addIDs = new String[addItems.size()];
                for (int i = 0; i < addItems.size(); i++) {
                    TransferTask item = addItems.get(i);
                    addIDs[i] = item.getKey();
                    playList.add(addIDs[i]);
                    if ("-2&-203&0".equals(parentKey)) {
                        item.setPaused(true);
                    } else if ("-2&-204&0".equals(parentKey)) {
                        item.setCompleted(true);
                    } else if (TransferTask.keyToType(parentKey) != 0) {
                        item.setSubState(TransferTask.keyToType(parentKey));
                    } else {
                        if (owner.getOrCreateItem(parentKey).getKind() == 2) {
                            //搜索结果目录 要标明文件所属目录
                            item.setResultCode(owner.getOrCreateItem(parentKey).getPriority());
                        } else {
                            item.setStatusKey(parentKey);
                        }
                    }
                }
                owner.m_service.getObjectManager().updateNetdiskTasks(addItems);
            }
            mTime = System.currentTimeMillis() - mTime;
            Logger2.info("netDiskInfo", "NetdiskCache, updateCache"
                    + ", pKeyID=" + parentKey
                    + ", breakPoint=" + fMtime
                    + ", pageNum=" + changed
                    + ", files=" + _objList.size()
                    + ", dels=" + delItems.size()
                    + ", adds=" + addItems.size()
                    + ", " +
                    ", timeCost=" + mTime + "ms.");
        }
    }

}
