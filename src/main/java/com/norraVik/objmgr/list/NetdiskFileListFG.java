/*
 * Keeps a cache of netdisk file and folder entries for the UI, turns user actions into
 * MemberListPM packets sent through a BaseActivity, and applies packets that arrive as message 39
 * back onto that cache. Entries live in dirInfoMap by key id and are created on demand by
 * onMemberDelete, which several request and handler paths use to fetch a folder. curKeyId is the
 * folder currently shown: switchCurKeyId changes it and tells every registered KeyChangeListener.
 * Handlers compare incoming ids against curKeyId to decide whether to signal the
 * "notify_netdiskfile_list" item through checkItem or setItemText. bindBackgroundMsgHandler must
 * be called on an activity before incoming packets touch the cache, and reset empties the cache
 * together with the three helper objects. Throughout, "-1" stands for no id.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.netdisk.NetdiskActivity;
import com.norraVik.core.MainApp;
import com.norraVik.core.ListenerDispatcher.ListenerCallback;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StatisticsHelper;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.processPM.MemberListPM;
import com.norraVik.viewData.FileItemData;
import com.norraVik.viewData.UserViewData;
import com.norraVik.widget.ccenum.BooleanExtended;
import com.norraVik.widget.list.JsEventListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Relies on putItem, setItemText, checkItem and reset from BaseViewManager to hold the list
 * listener under the name "notify_netdiskfile_list" and to signal it.
 */
public class NetdiskFileListFG extends BaseViewManager {
    private MainApp mainApp = null;

    /**
     * These three helpers are built around this instance in the constructor, returned by the
     * getters below, and cleared by reset.
     */
    private FolderNavigator uploadState = null;
    private SearchResultManager downloadState = null;
    private NetdiskFileListManager taskState = null;
    /**
     * Cache of entries by key id. onMemberDelete fills it lazily, reset empties it, and
     * removeFileData drops single ids from it.
     */
    private HashList<String, FileItemData> dirInfoMap = null;
    /**
     * Only an incoming sub-command 28 fills this map, and that replaces its whole content.
     * getKeyIdByEid reads it.
     */
    private HashList<Long, String> eidToKeyIdMap = null;
    /**
     * "-1" means no folder is open, and handlers then skip their open-folder checks.
     */
    private String curKeyId = "-1";

    /**
     * Listeners that are told when curKeyId changes. Each is stored under a key chosen by the
     * caller so that unregisterListener can find it again.
     */
    private HashList<String, KeyChangeListener> listenersByKey = null;
    private int sourceType = -1;

    private boolean isListLoaded = false;
    private boolean isListDirty = false;
    /**
     * Ids the UI marked as selected. setListLoaded and reset clear it, and removeFileData drops
     * the id it discards.
     */
    private ConcurrentObjectList<String> selectedIds = null;
    /**
     * Sub-command 29 replaces this set wholesale. isAbleEid and getAbleEidCount read it.
     */
    private Set<Integer> ableEids = null;

    private String pageKeyId = "-1";
    private String fallbackKeyId = "-1";
    private int pendingType = -1;
    /**
     * addChecked fills this list, requestChildList removes its folder id before sending, and reset
     * clears it.
     */
    private ConcurrentObjectList<String> checkedIds;
    /**
     * Called after the able-eid set is replaced, but only when the handling activity is
     * NetdiskActivity itself.
     */
    private RefreshListener refreshListener;
    /** 任务中心有新任务的提示，进入任务中心后消失 */
    private boolean hintVisible = false;

    public NetdiskFileListFG(MainApp mainApp) {
        this.mainApp = mainApp;
        this.dirInfoMap = new HashList<>();
        this.listenersByKey = new HashList<>();
        this.selectedIds = new ConcurrentObjectList<>();
        this.uploadState = new FolderNavigator(this);
        this.downloadState = new SearchResultManager(this);
        this.taskState = new NetdiskFileListManager(this);
        this.eidToKeyIdMap = new HashList<>();
        this.ableEids = new HashSet<>();
        this.checkedIds = new ConcurrentObjectList<>();
    }

    public FolderNavigator getUploadManager() {
        return this.uploadState;
    }

    public SearchResultManager getDownloadManager() {
        return this.downloadState;
    }

    public NetdiskFileListManager getTaskManager() {
        return this.taskState;
    }

    /**
     * Returns the cached entry for key, or creates and appends an empty FileItemData when there is
     * none, so the result is never null. Callers that must not create an entry use getDirInfo
     * instead.
     */
    public FileItemData onMemberDelete(String key) {
        FileItemData pvd = this.dirInfoMap.get(key);
        if (pvd == null) {
            pvd = new FileItemData(this.mainApp, key);
            this.dirInfoMap.append(key, pvd);
        }
        return pvd;
    }

    /**
     * Plain lookup that returns null for a key that is not cached, and creates nothing.
     */
    public FileItemData getDirInfo(String key) {
        return this.dirInfoMap.get(key);
    }

    /**
     * The list listener is stored on every call, even when keyId is unchanged. Key listeners are
     * called only on a real change. Example: going from "-1" to "42" calls each listener with
     * ("-1", "42"), while a second call with "42" only replaces the stored listener.
     */
    public void switchCurKeyId(String keyId, JsEventListener listener) {
        putItem("notify_netdiskfile_list", listener);
        if (!this.curKeyId.equals(keyId)) {
            String oldKeyId = this.curKeyId;
            this.curKeyId = keyId;
            for (int i = 0; i < this.listenersByKey.size(); i++) {
                this.listenersByKey.getAt(i).onKeyChanged(oldKeyId, this.curKeyId);
            }
        }
    }

    public String getCurKeyId() {
        return this.curKeyId;
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    /**
     * An empty or null key and a null listener are ignored without notice.
     */
    public void registerListener(String key, KeyChangeListener listener) {
        if (!TextUtils.isEmpty(key) && listener != null) {
            this.listenersByKey.append(key, listener);
        }
    }

    /**
     * Removes the listener registered under the key, unless another listener has taken the key
     * since.
     */
    public void unregisterListener(String key, KeyChangeListener listener) {
        // Compared by reference, so an equal but distinct listener object leaves the entry in
        // place.
        if (this.listenersByKey.get(key) == listener) {
            this.listenersByKey.remove(key);
        }
    }

    /**
     * Returns false while no enterprise data is loaded. Otherwise it is true only when the group
     * limit for the current sourceType is exactly BooleanExtended.TRUE, so any other extended
     * value counts as disabled.
     */
    public boolean isSourceEnabled() {
        UserViewData user = this.mainApp.getEnterpriseData();
        if (user == null) {
            return false;
        }
        return user.getGroupLimit(this.sourceType) == BooleanExtended.TRUE;
    }

    public void addChecked(String checkedId) {
        checkedIds.add(checkedId);
    }

    public boolean isChecked(String checkedId) {
        return checkedIds.contains(checkedId);
    }

    /**
     * Returns curKeyId to "-1" and clears the cache, the ids, the selection, the listeners and the
     * eid data before delegating to the base reset. sourceType, pageKeyId, hintVisible and
     * refreshListener keep their values.
     */
    @Override
    public void reset() {
        this.dirInfoMap.clear();
        this.curKeyId = "-1";
        this.isListLoaded = false;
        this.isListDirty = false;
        this.selectedIds.clear();
        this.checkedIds.clear();
        this.listenersByKey.clear();
        this.uploadState.reset();
        this.downloadState.clear();
        this.taskState.reset();
        this.eidToKeyIdMap.clear();
        this.ableEids.clear();
        super.reset();
    }

    /**
     * Passes keyId to setTag on the entry for each TransferTask.STATUS_KEYS key and on the open
     * folder's entry, then drops keyId from the cache and the selection. Those entries are created
     * if missing because onMemberDelete is used. An id of "-1" is ignored.
     */
    private void removeFileData(String keyId) {
        if (!"-1".equals(keyId)) {
            for (int i = 0; i < TransferTask.STATUS_KEYS.length; i++) {
                FileItemData taskHead = onMemberDelete(TransferTask.STATUS_KEYS[i]);
                taskHead.setTag(keyId);
            }
            if (!"-1".equals(this.curKeyId)) {
                FileItemData dir = onMemberDelete(this.curKeyId);
                dir.setTag(keyId);
            }
            this.dirInfoMap.remove(keyId);
            this.selectedIds.remove(keyId);
        }
    }

    public boolean isListLoaded() {
        return this.isListLoaded;
    }

    public boolean isListDirty() {
        return this.isListDirty;
    }

    public boolean isSelected(String keyId) {
        return this.selectedIds.contains(keyId);
    }

    public void addSelected(String keyId) {
        this.selectedIds.add(keyId);
    }

    public void removeSelected(String keyId) {
        this.selectedIds.remove(keyId);
    }

    public ConcurrentObjectList<String> getSelectedIds() {
        return this.selectedIds;
    }

    /**
     * Any change of the loaded state also clears the dirty flag and the selection.
     */
    public void setListLoaded(boolean isLoaded) {
        this.isListLoaded = isLoaded;
        this.isListDirty = false;
        this.selectedIds.clear();
    }

    /**
     * Sends sub-command 1 for folder keyId with a break point in the source name. The break point
     * is "-1" when refresh is set or nothing is cached; otherwise it is the key of the last cached
     * child, so the next page follows it. Example: with 20 cached children the break point is the
     * key of child 19.
     */
    public void requestChildList(BaseActivity activity, String keyId, boolean refresh) {
        MemberListPM pm = MemberListPM.ofSubCmd(1);
        pm.setTitle(keyId);

        if (refresh) {
            pm.setSourceName("-1");
        } else {
            FileItemData dInf = onMemberDelete(keyId);
            if (dInf.getChildCount() == 0) {
                pm.setSourceName("-1");
            } else {
                pm.setSourceName(dInf.getDayItem(dInf.getChildCount() - 1).getKey());
            }
        }
        // The folder's checked mark is dropped whenever its children are requested.
        checkedIds.remove(keyId);
        // The all-loaded flag carries whether the network state is exactly 3.
        pm.setAllLoaded(activity.getMainApp().getNetworkState().getState() == 3);
        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyGetChildList, keyID=" + keyId + "  breakId=" + pm.getSourceName());
    }

    /**
     * Asks for one entry's data with sub-command 0. The count is set to 1 before index 0 is
     * written.
     */
    public void requestChildListRefresh(BaseActivity activity, String keyId, boolean defaultOnly) {
        MemberListPM pm = MemberListPM.ofSubCmd(0);
        pm.setCount(1);
        pm.setStringAt(0, keyId);
        pm.setAllLoaded(defaultOnly);
        activity.sendMessage(pm);
    }


    /**
     * The incoming sub-command 28 handler below is what stores an eid map.
     */
    public void requestEidMap(BaseActivity activity) {
        activity.sendMessage(MemberListPM.ofSubCmd(28));
    }

    /**
     * Returns "-1" for any eid absent from the map, including before a sub-command 28 packet has
     * filled it.
     */
    public String getKeyIdByEid(long eid) {
        if (this.eidToKeyIdMap.containsKey(eid)) {
            return this.eidToKeyIdMap.get(eid);
        }
        return "-1";
    }

    /**
     * Same sub-command as requestChildListRefresh, but with many ids set in one call through
     * setStrings.
     */
    public void requestFilesByIds(BaseActivity activity, String[] keyIdList, boolean defaultOnly) {
        MemberListPM pm = MemberListPM.ofSubCmd(0);
        pm.setStrings(keyIdList);
        pm.setAllLoaded(defaultOnly);
        activity.sendMessage(pm);
    }


    public void notifyWpLogin(BaseActivity activity) {
        activity.sendMessage(MemberListPM.ofSubCmd(2));
        Logger2.info("netDiskInfo", "FG_notifyWPLogin.");
    }

    /**
     * The statistics event is recorded before the null or empty check, so it counts even when
     * nothing is sent.
     */
    public void requestDownload(BaseActivity activity, String[] keyIdList) {
        StatisticsHelper.recordEvent(10206, 0);
        if (keyIdList == null || keyIdList.length == 0) {
            return;
        }
        MemberListPM pm = MemberListPM.ofSubCmd(3);
        pm.setStrings(keyIdList);

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyDownload, ids=" + Arrays.toString(keyIdList));
    }

    /**
     * Sends nothing unless both arrays are non-null, non-empty and equal in length. Each id is
     * paired with the path at the same index.
     */
    public void requestDownloadWithPaths(BaseActivity activity, String[] keyIdList, String[] paths) {
        if (keyIdList == null || paths == null || keyIdList.length == 0 || keyIdList.length != paths.length) {
            return;
        }

        MemberListPM pm = MemberListPM.ofSubCmd(3);
        pm.setCount(keyIdList.length);
        // Every id is prefixed with a comma, so ids a and b log as "[,a,b]".
        String idListStr = "[";
        for (int i = 0; i < keyIdList.length; i++) {
            pm.setStringAt(i, keyIdList[i]);
            pm.setRemarkAt(i, paths[i]);
            idListStr += ("," + keyIdList[i]);
        }

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyDownload_[paths], ids=" + idListStr + "]");
    }

    public void requestStopDownload(BaseActivity activity, String[] keyIdList) {
        if (keyIdList == null || keyIdList.length == 0) {
            return;
        }
        MemberListPM pm = MemberListPM.ofSubCmd(4);
        pm.setStrings(keyIdList);

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyStopDownload, ids=" + Arrays.toString(keyIdList));
    }

    /**
     * Sends nothing for a null or empty array. Incoming sub-command 7 removes the ids flagged as
     * checked from the cache.
     */
    public void requestDeleteFiles(BaseActivity activity, String[] keyIdList) {
        if (keyIdList == null || keyIdList.length == 0) {
            return;
        }

        MemberListPM pm = MemberListPM.ofSubCmd(7);
        pm.setStrings(keyIdList);

        activity.sendMessage(pm);

        Logger2.info("netDiskInfo", "FG_notifyDeleteFile, ids=" + Arrays.toString(keyIdList));
    }

    /**
     * operateWebFile travels in the packet's keyword field next to the ids.
     */
    public void requestWebFile(BaseActivity activity, String[] keyIdList, String operateWebFile) {
        if (keyIdList == null || keyIdList.length == 0) {
            return;
        }

        MemberListPM pm = MemberListPM.ofSubCmd(25);
        pm.setStrings(keyIdList);
        pm.setKeyword(operateWebFile);

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyNetdiskToWebFile, ids=" + Arrays.toString(keyIdList));
    }

    public void requestCancelCollect(BaseActivity activity, String[] keyIdList) {
        if (keyIdList == null || keyIdList.length == 0) {
            return;
        }

        MemberListPM pm = MemberListPM.ofSubCmd(24);
        pm.setStrings(keyIdList);

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyCancelCollectFile, ids=" + Arrays.toString(keyIdList));
    }

    /**
     * Single id at index 0 after the count is set to 1. requestPreviewUrl below uses the same
     * layout with a different sub-command.
     */
    public void requestFileUrl(BaseActivity activity, String selectedKeyId) {
        MemberListPM pm = MemberListPM.ofSubCmd(8);
        pm.setCount(1);
        pm.setStringAt(0, selectedKeyId);
        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyGetFileUrl, id=" + selectedKeyId);
    }

    public void requestPreviewUrl(BaseActivity activity, String selectedKeyId) {
        MemberListPM pm = MemberListPM.ofSubCmd(27);
        pm.setCount(1);
        pm.setStringAt(0, selectedKeyId);
        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyGetPreviewUrl, id=" + selectedKeyId);
    }

    public void notifyLeaveNetdisk(BaseActivity activity) {
        activity.sendMessage(MemberListPM.ofSubCmd(11));
        Logger2.info("netDiskInfo", "FG_notifyLeaveNetdisk");
    }

    /**
     * The target folder goes in the title and each local path in the remark at its index; no ids
     * are set. paths must not be null, since its length is read without a check.
     */
    public void requestUploadFiles(BaseActivity activity, String keyId, String[] paths) {
        MemberListPM pm = MemberListPM.ofSubCmd(12);

        pm.setTitle(keyId);
        pm.setCount(paths.length);
        for (int i = 0; i < paths.length; i++) {
            pm.setRemarkAt(i, paths[i]);
        }

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyUploadFile, paths=" + StringUtils.arrayToString(paths));
    }

    /**
     * Unlike the download calls, this and requestStopUpload send even for a null or empty array.
     */
    public void requestContinueUpload(BaseActivity activity, String[] keyIdList) {
        MemberListPM pm = MemberListPM.ofSubCmd(13);

        pm.setStrings(keyIdList);

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyContinueUploadFile, ids=" + Arrays.toString(keyIdList));
    }

    public void requestStopUpload(BaseActivity activity, String[] keyIdList) {
        MemberListPM pm = MemberListPM.ofSubCmd(14);

        pm.setStrings(keyIdList);

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyStopUploadFile, ids=" + Arrays.toString(keyIdList));
    }

    /**
     * Collects the names of children whose folder flag is 1.
     * It creates the folder entry if missing and returns an empty list when the folder has no
     * cached children.
     */
    public ConcurrentObjectList<String> getChildFolderNames(String folderKeyId) {
        ConcurrentObjectList<String> folderNames = new ConcurrentObjectList<>();
        FileItemData folder = onMemberDelete(folderKeyId);

        for (int i = 0; i < folder.getChildCount(); i++) {
            FileItemData item = folder.getDayItem(i);
            if (item.getFolderFlag() == 1) {
                folderNames.add(item.getFileName());
            }
        }

        return folderNames;
    }

    /**
     * The old name and the entry's key are both written at index 0 of their arrays.
     */
    public void requestSetFileInfo(BaseActivity activity, String oldFileName, FileItemData pvd) {
        MemberListPM pm = MemberListPM.ofSubCmd(30);
        pm.setNameAt(0, oldFileName);
        pm.setStringAt(0, pvd.getKey());
        activity.sendMessage(pm);
    }

    /**
     * The parent folder id goes in the title and the new folder name at name index 0.
     */
    public void requestCreateDir(BaseActivity activity, String keyId, String name) {
        MemberListPM pm = MemberListPM.ofSubCmd(16);

        pm.setTitle(keyId);
        pm.setNameAt(0, name);

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyCreateDir, pKeyID=" + keyId + ", name=" + name);
    }

    public void requestTaskFileList(BaseActivity activity) {
        activity.sendMessage(MemberListPM.ofSubCmd(17));
        Logger2.info("netDiskInfo", "FG_notifyGetTaskFileList.");
    }

    /**
     * downloadTask travels in the packet's flag field.
     */
    public void requestResetFileState(BaseActivity activity, String[] keyIdList, boolean downloadTask) {
        MemberListPM pm = MemberListPM.ofSubCmd(19);

        pm.setStrings(keyIdList);
        pm.setFlagEnabled(downloadTask);

        activity.sendMessage(pm);
        Logger2.info("netDiskInfo", "FG_notifyResetFileState, flag=" + downloadTask + ", ids=" + Arrays.toString(keyIdList));
    }

    /**
     * eid is boxed to Integer to match the set that sub-command 29 fills.
     */
    public boolean isAbleEid(int eid) {
        return this.ableEids.contains(eid);
    }

    public int getAbleEidCount() {
        return this.ableEids.size();
    }

    public boolean isHintVisible() {
        return this.hintVisible;
    }

    public void setHintVisible(boolean visible) {
        this.hintVisible = visible;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setPageKeyId(String version) {
        this.pageKeyId = version;
    }

    public String getPageKeyId() {
        return this.pageKeyId;
    }

    /**
     * Registers a callback for message id 39 that rebuilds the packet from the message bundle and
     * dispatches on its sub-command. Each branch edits the shared cache and signals the list
     * listener when the open folder is affected.
     */
    public void bindBackgroundMsgHandler(BaseActivity activity) {
        activity.addMessageHandler(39, new ListenerCallback() {
            @Override
            public void onMessage(Message msg) {
                // Accepts NetdiskActivity and its subclasses. Only logging depends on it; the
                // cache updates happen for any activity.
                boolean isNetdiskAty = activity instanceof NetdiskActivity;

                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    // Entry updates. With the finished flag set, missing ids get new entries;
                    // without it, only ids already cached are loaded and the rest are skipped.
                    case 0:
                        String lastChangedKeyId = "-1";
                        // Starts true only for a one-entry packet, and is cleared when a checked
                        // entry lies in the open folder.
                        boolean needListAll = pm.getCount() == 1;
                        boolean isFolderSelected = false;
                        boolean isListChanged = pm.isFinished();
                        for (int i = 0; i < pm.getCount(); i++) {
                            lastChangedKeyId = pm.getStringAt(i);

                            FileItemData pvd;
                            if (isListChanged) {
                                pvd = onMemberDelete(lastChangedKeyId);
                            } else {
                                pvd = getDirInfo(lastChangedKeyId);
                            }

                            if (pvd != null) {
                                pvd.loadFromPacket(i, pm);

                                // The flag latches: once one id is found in the open folder, later
                                // checked ids also clear needListAll without being tested.
                                if (!isFolderSelected) {
                                    isFolderSelected = !"-1".equals(curKeyId) &&
                                            onMemberDelete(curKeyId).hasChild(lastChangedKeyId);
                                }
                                // A checked flag makes the id leave the cache through
                                // removeFileData. This runs after loadFromPacket, so the entry
                                // just loaded is discarded.
                                if (pm.getCheckedAt(i)) {
                                    removeFileData(lastChangedKeyId);
                                    if (isFolderSelected) {
                                        needListAll = false;
                                    }
                                }
                            }
                        }
                        // Example: a one-entry packet for an unchecked child of the open folder
                        // passes that id to setItemText; if the entry were checked, checkItem
                        // would be called instead. With several ids, lastChangedKeyId is the last
                        // one in the packet.
                        if (isFolderSelected) {
                            if (needListAll) {
                                setItemText("notify_netdiskfile_list", String.valueOf(lastChangedKeyId));
                            } else {
                                checkItem("notify_netdiskfile_list");
                            }
                        }
                        break;
                    // Child list page for the folder named in the title. Only mode 0 is applied,
                    // and other modes fall through to the break.
                    case 1:
                        String pmPKeyID = pm.getTitle();
                        int opt = pm.getMode();
                        long num = pm.getUpdateTime();
                        if (opt == 0) {
                            // If the open id equals the key TransferTask.buildSizeKey builds from
                            // the update time, the open folder becomes the packet's folder. The
                            // key listeners are not called, because curKeyId is assigned directly.
                            if (NetdiskFileListFG.this.curKeyId.equals(TransferTask.buildSizeKey(num))) {
                                NetdiskFileListFG.this.curKeyId = pmPKeyID;
                            }

                            FileItemData pvd;
                            // A negative update time only updates a folder that is already cached;
                            // zero or more creates it when missing.
                            if (num >= 0) {
                                pvd = onMemberDelete(pmPKeyID);
                            } else {
                                pvd = getDirInfo(pmPKeyID);
                            }
                            if (pvd != null) {
                                String chList = "oldChildCount=" + pvd.getChildCount() + "[";
                                // The folder reads the packet first. Then each child id at index i
                                // is created if needed and loaded from the same packet at i.
                                pvd.updateFromPacket(pm);

                                for (int i = 0; i < pm.getCount(); i++) {
                                    String childKeyId = pm.getStringAt(i);
                                    FileItemData subPvd = onMemberDelete(childKeyId);
                                    subPvd.loadFromPacket(i, pm);

                                    chList += ("," + childKeyId);
                                }

                                if (NetdiskFileListFG.this.curKeyId.equals(pmPKeyID)) {
                                    checkItem("notify_netdiskfile_list");
                                }

                                if (isNetdiskAty) {
                                    Logger2.info("netDiskInfo", "FG_handle_GET_CHILD_LIST, curKeyID=" + NetdiskFileListFG.this.curKeyId + ", pmPKeyID=" + pmPKeyID + ", " +
                                            "opt=" + opt + ", breakPoint=" + pm.getSourceName() + ", [" + pm.getPageIndex() + "/" + pm.getPageCount() + "]" +
                                            ", objNum=" + pm.getCount() + ", noDataLoadFlag=" + pvd.hasMore() + ", childs=" + chList + "], " +
                                            "newChildCount=" + pvd.getChildCount());
                                }
                            }
                        }
                        break;
                    // Child removals, applied only when the folder is cached and reports
                    // isChanged. Each id in the packet is passed to the folder's setTag.
                    case 9:
                        pmPKeyID = pm.getTitle();
                        FileItemData pvd = getDirInfo(pmPKeyID);
                        if (pvd != null && pvd.isChanged()) {
                            String delKeyList = "";
                            for (int i = 0; i < pm.getCount(); i++) {
                                String childKeyId = pm.getStringAt(i);
                                pvd.setTag(childKeyId);
                                delKeyList += "," + childKeyId;
                            }

                            if (NetdiskFileListFG.this.curKeyId.equals(pmPKeyID)) {
                                checkItem("notify_netdiskfile_list");
                            }
                            if (isNetdiskAty) {
                                Logger2.info("netDiskInfo", "FG_handle_MOD_CHILD_LIST_DEL, curKeyID=" + NetdiskFileListFG.this.curKeyId + ", "
                                        + "pmPKeyID=" + pmPKeyID + ", delKeyIDs=[" + delKeyList + "]");
                            }
                        }
                        break;
                    // Child additions, behind the same guard as removals. mergeChildren takes the
                    // whole packet, and the loop below only builds the log text.
                    case 10:
                        pmPKeyID = pm.getTitle();
                        pvd = getDirInfo(pmPKeyID);
                        Logger2.verbose("ysz NetdiskFileListFG(onBackGroundMsg) : add curKeyId=" + pmPKeyID);
                        if (pvd == null || !pvd.isChanged()) {
                            Logger2.verbose("ysz NetdiskFileListFG(onBackGroundMsg) return : pvd=" + pvd);
                            // This break leaves the switch, so nothing is merged or signalled.
                            break;
                        }
                        pvd.mergeChildren(pm);
                        String addKeyList = "";
                        for (int i = 0; i < pm.getCount(); i++) {
                            addKeyList += ("," + pm.getStringAt(i));
                        }
                        if (NetdiskFileListFG.this.curKeyId.equals(pmPKeyID)) {
                            checkItem("notify_netdiskfile_list");
                        }
                        if (isNetdiskAty) {
                            Logger2.info("netDiskInfo", "FG_handle_MOD_CHILD_LIST_ADD, curKeyID=" + NetdiskFileListFG.this.curKeyId + ", "
                                    + "pmPKeyID=" + pmPKeyID + ", addKeyIDs=[" + addKeyList + "]");
                        }
                        break;
                    // Each id that is cached goes through removeFileData. Ids not cached are
                    // skipped entirely, so setTag is not called for them.
                    case 18:
                        String[] idList = pm.getStrings();
                        boolean shouldRefreshAdp = false;
                        for (int i = 0; i < idList.length; i++) {
                            String selfKeyId = idList[i];
                            FileItemData selfPvd = getDirInfo(selfKeyId);
                            if (selfPvd != null) {
                                if (!shouldRefreshAdp) {
                                    // Latches like case 0: after one id is found in the open
                                    // folder, no further lookups are made.
                                    shouldRefreshAdp = !"-1".equals(NetdiskFileListFG.this.curKeyId) &&
                                            onMemberDelete(NetdiskFileListFG.this.curKeyId).hasChild(selfKeyId);
                                }
                                removeFileData(selfKeyId);
                            }
                        }
                        if (shouldRefreshAdp) {
                            checkItem("notify_netdiskfile_list");
                        }
                        break;
                    // Deletion results. Only ids with the checked flag are removed, and the
                    // open-folder test runs before removeFileData passes the id to setTag on that
                    // folder.
                    case 7:
                        boolean needRefreshAdapter = false;
                        String deletedFileString = "";
                        for (int i = 0; i < pm.getCount(); i++) {
                            String deleletFileKey = pm.getStringAt(i);
                            if (pm.getCheckedAt(i)) {
                                boolean folderConsistency = !"-1".equals(NetdiskFileListFG.this.curKeyId) &&
                                        onMemberDelete(NetdiskFileListFG.this.curKeyId).hasChild(deleletFileKey);
                                needRefreshAdapter = needRefreshAdapter || folderConsistency;
                                deletedFileString += ",{" + deleletFileKey + ", cons=" + folderConsistency + "}";
                                removeFileData(deleletFileKey);
                            }
                        }
                        if (needRefreshAdapter) {
                            checkItem("notify_netdiskfile_list");
                        }
                        if (isNetdiskAty) {
                            Logger2.info("netDiskInfo", "FG_handle_DELETE_FILE, data=[" + deletedFileString + "]" +
                                    ", curKeyID=" + curKeyId + ", needRefreshAdapter=" + needRefreshAdapter);
                        }
                        break;
                    // Uncollect results. Unlike case 7, entries stay in the cache and the
                    // selection; only the open folder's setTag receives each checked id.
                    case 24:
                        boolean needRefreshAdapterCollect = false;
                        for (int i = 0; i < pm.getCount(); i++) {
                            String deleletFileKey = pm.getStringAt(i);
                            if (pm.getCheckedAt(i)) {
                                boolean folderConsistency = !"-1".equals(NetdiskFileListFG.this.curKeyId) && onMemberDelete(NetdiskFileListFG.this.curKeyId).hasChild(deleletFileKey);
                                needRefreshAdapterCollect = needRefreshAdapterCollect || folderConsistency;
                                if (!"-1".equals(NetdiskFileListFG.this.curKeyId)) {
                                    onMemberDelete(NetdiskFileListFG.this.curKeyId).setTag(deleletFileKey);
                                }
                            }
                        }
                        if (needRefreshAdapterCollect) {
                            checkItem("notify_netdiskfile_list");
                        }
                        break;
                    // Replaces the set with the packet's sort keys. refreshListener runs only when
                    // the activity class name equals NetdiskActivity exactly, so a subclass does
                    // not trigger it, unlike the isNetdiskAty test.
                    case 29:
                        NetdiskFileListFG.this.ableEids.clear();
                        for (int i = 0, max = pm.getCount(); i < max; i++) {
                            NetdiskFileListFG.this.ableEids.add(Integer.valueOf(pm.getSortKeyAt(i)));
                        }
                        Logger2.wtf("netDiskInfo", "NetDiskFileListFG onBackGroundMsg  mAbleNetDiskEid=" + String.valueOf(NetdiskFileListFG.this.ableEids));
                        if (activity.getActivityClassName().equals(NetdiskActivity.class.getName()) && NetdiskFileListFG.this.refreshListener != null) {
                            NetdiskFileListFG.this.refreshListener.onRefresh();
                        }
                        break;
                    // Replaces the map: the long at index i becomes the eid key, and the string at
                    // i becomes its key id.
                    case 28:
                        eidToKeyIdMap.clear();
                        for (int i = 0; i < pm.getCount(); i++) {
                            eidToKeyIdMap.append(pm.getLongAt(i), pm.getStringAt(i));
                        }
                        Logger2.verbose("ysz NetdiskFileListFG(onBackGroundMsg) : eidmap=" + String.valueOf(eidToKeyIdMap.keys()));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Receives the previous and the new curKeyId from switchCurKeyId, once per real change.
     */
    public interface KeyChangeListener {
        void onKeyChanged(String oldKeyId, String newKeyId);
    }

    /**
     * Called after a sub-command 29 packet has replaced the able-eid set.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
