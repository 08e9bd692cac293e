/*
 * Loads one page of a netdisk listing for keyId and reports the result to the background manager.
 * The constructor builds the page query from breakpoint and pageCount. executeTask then picks a
 * fetch path by testing keyId against fixed key strings and key properties. Each path turns the
 * server reply into a HashList of TransferTask in fileMap, plus sharedMap for "-3&-205&0".
 * onFinish reads success, fileMap, sharedMap and the possibly replaced keyId left by executeTask,
 * so calling it first reports failure with no items.
 */
package com.norraVik.task.netdisk;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.TransferTask;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.model.DirInfo;
import com.norraVik.offlinefile.model.FileItem;
import com.norraVik.offlinefile.model.TypeGroup;
import com.norraVik.offlinefile.netdisk.AlbumPicListCmd;
import com.norraVik.offlinefile.netdisk.GetFileInfoOpt;
import com.norraVik.offlinefile.netdisk.GetInfoByFidOpt;
import com.norraVik.offlinefile.netdisk.GetPdlListOpt;
import com.norraVik.offlinefile.netdisk.GetShareInfoOpt;
import com.norraVik.offlinefile.netdisk.ReadUserFavoriteRequest;
import com.norraVik.offlinefile.netdisk.SelectDirRequest;
import com.norraVik.offlinefile.netdisk.SelectTypeGroupRequest;
import com.norraVik.offlinefile.netdisk.NetDiskCmd.FileInfo;
import com.norraVik.offlinefile.netdisk.NetDiskCmd.FileRecord;

import java.util.LinkedList;
import java.util.List;

public class DirFileListTask extends OfflineTask
{
    /**
     * Key of the listing to fetch; the "-3&-205&0" path overwrites it with the matched shared
     * item's key, and onFinish then reports under that new key.
     */
    private String keyId;
    /**
     * "-1" means the first page; any other value is the key of an item whose stored values give
     * the page cursor in createPageParam.
     */
    private String breakpoint;
    /**
     * Requested page size; getDirInfo lowers it by one when it drops a root entry, and the lowered
     * value is what goes to the cache and the result.
     */
    private int pageCount;
    /**
     * Compared with each shared item's getLastBytes() to pick the shared folder to open, and
     * passed back with the result.
     */
    private long eid;

    /**
     * Built once in the constructor and read only by getRecordFileMap; the other fetch paths build
     * a fresh query of their own.
     */
    private FileRecord queryParam;
    private HashList<String, TransferTask> fileMap = null;
    private HashList<String, TransferTask> sharedMap = null;


    public DirFileListTask(CoService service, NetdiskFileListBG backgroundMgr, OfflineFileMgr offlineMgr, String keyId, String breakpoint, int pageCount, long eid)
    {
        super("getDirFileList_" + keyId, service, backgroundMgr, offlineMgr);

        this.keyId = keyId;
        this.breakpoint = breakpoint;
        this.pageCount = pageCount;
        // createPageParam reads breakpoint and pageCount, so both must be assigned before this
        // call.
        this.queryParam = createPageParam();
        this.eid = eid;
        Logger2.info("netDiskInfo", "TASK_getDirFileList, onCreate, keyID=" + this.keyId + ", breakpoint=" + this.breakpoint + ", pageCount=" + this.pageCount + ", eid=" + eid);

    }

    @Override
    public void executeTask()
    {
        Logger2.info("netDiskInfo", "TASK_getDirFileList, run start.");
        long t1 = System.currentTimeMillis();

        // A key of "-1" fetches nothing and leaves success as it was, so fileMap stays null.
        if("-1".equals(this.keyId))
            {
                Logger2.error("errorPoint", "WPGetDirFileListTask, cannot get file list, keyID is invalid.");
            }
        else {
            // Fetched up front but read only by the kind-2 test and the final else branch.
            TransferTask tfTask = this.backgroundMgr.getOrCreateItem(this.keyId);
            this.success = false;

            // On a later page of these two keys success is already true, so it stays true even if
            // a branch below sets fileMap to null; the empty map stands if no branch assigns
            // fileMap.
            if(!"-1".equals(this.breakpoint) && ("-2&-203&0".equals(this.keyId) || "-2&-102&0".equals(this.keyId)))
                {
                    this.fileMap = new HashList<String, TransferTask>();
                    this.success = true;
                }

            // This key succeeds with fileMap null, so onFinish sends an empty list. Branch order
            // matters below: a key reaches a test only if every earlier test failed, so any key
            // with parseKeyFlag 1 is listed here before the fixed keys further down are checked.
            if("-1&-100&0".equals(this.keyId))
                {
                    this.success = true;
                }
            else if("-2&-200&0".equals(this.keyId) || TransferTask.parseKeyFlag(this.keyId) == 1)
                {
                    this.fileMap = getDirInfo(this.keyId, false);
                }
            else if("-3&-205&0".equals(this.keyId))
            {

                // Only the first shared item whose getLastBytes() equals eid is opened. If none
                // matches, fileMap stays null and the task fails, but sharedMap is still loaded in
                // onFinish.
                this.sharedMap = getSharedFileMap();
                if(this.sharedMap != null)
                {
                    for(int i = 0; i < this.sharedMap.size(); i ++)
                    {
                        TransferTask task = this.sharedMap.getAt(i);
                        if(task.getLastBytes() == this.eid)
                        {
                            this.keyId = task.getKey();
                            this.backgroundMgr.sendSelectState(this.keyId, true);
                            this.fileMap = getDirInfo(this.keyId, false);
                            break;
                        }
                    }
                }
            }
            else if("-2&-203&0".equals(this.keyId))
                {
                    this.fileMap =  getOfflineFileMap();
                }
            else if("-2&-204&0".equals(this.keyId))
                {
                    this.fileMap =  getRecentFileMap();
                }
            else if("-2&-201&0".equals(this.keyId) || "-2&-202&0".equals(this.keyId))
                {
                    // Passing true lists these keys only when checkOfflineReady() holds; otherwise
                    // getDirInfo returns null.
                    this.fileMap =  getDirInfo(this.keyId, true);
                }
            else if(TransferTask.keyToType(this.keyId) != 0)
                {
                    this.fileMap = getFileMapByType(TransferTask.keyToType(this.keyId));
                } else if(TransferTask.isValidKey(this.keyId) || TransferTask.isInvalidSize(TransferTask.parseKeySize(this.keyId)))
                {
                    // Keys that pass isValidKey or have an invalid size are never listed; fileMap
                    // stays null, so the task fails.
                    Logger2.error("errorPoint", "WPGetDirFIleListTask, should not get file list, keyID=" + this.keyId);
                } else if(tfTask.getKind() == 2)
                {
                    this.fileMap =  getRecordFileMap();
                }
            else {
                    // oldKey is read before buildFileInfo runs, so the test below can see whether
                    // the status key changed.
                    String oldKey = tfTask.getStatusKey();
                    FileInfo fInfo = new FileInfo(tfTask);
                    if(buildFileInfo(GetFileInfoOpt.getFileInfo(this.service, this.offlineMgr, fInfo), tfTask.getStatusKey()) != null)
                        {
                            tfTask.saveToStore();
                        }
                    // Precedence makes this (oldKey not "-1" and changed) or tickCount nonzero; in
                    // either case the manager is told the new key.
                    if (!"-1".equals(oldKey) && !(oldKey.equals(tfTask.getStatusKey())) || tfTask.getTickCount() != 0)
                        {
                            this.backgroundMgr.sendKeyIds(oldKey, new String[] { this.keyId });
                        }

                    // Only an item with tickCount 0 gets its directory listed; otherwise fileMap
                    // stays null and the task fails.
                    if(tfTask.getTickCount() == 0)
                        {
                            this.fileMap = getDirInfo(this.keyId, false);
                        }
                }

            // A non-null fileMap makes the task a success, and so does a success already set
            // above, even when fileMap is null.
            this.success = this.success || (this.fileMap != null);
            long t2 = System.currentTimeMillis();
            Logger2.info("netDiskInfo", "TASK_getDirFileList, run end. keyID=" + this.keyId + ", timeCost=" + (t2 - t1) + "ms.");
        }
    }

    private HashList<String, TransferTask> getSharedFileMap()
    {
        return convertWpList(GetPdlListOpt.getPdlList(this.service, this.offlineMgr), true, "-3&-205&0");
    }

    private HashList<String, TransferTask> getOfflineFileMap()
    {
        HashList<String, TransferTask> taskMap = null;
        // A null reply makes this method return null; a reply with no entries gives an empty map
        // that counts as success.
        List<DirInfo> dirs = GetShareInfoOpt.getShareInfo(this.service, this.offlineMgr, null);
        if(dirs != null)
            {
                if(dirs.size() == 0)
                    {
                        taskMap = new HashList<String, TransferTask>();
                    }
                else {
                    List<Long> shareFileIds = new LinkedList<Long>();
                    for(DirInfo dir : dirs)
                        {
                            // Each directory's timestamp is used as the file id for the lookup by
                            // fid.
                            shareFileIds.add(dir.getTimestamp());
                        }
                    taskMap = convertWpList(GetInfoByFidOpt.getInfoByFid(this.service, this.offlineMgr, shareFileIds), "-2&-203&0");
                    for(int i = 0; taskMap != null && i < dirs.size(); i ++)
                        {
                            DirInfo dir = dirs.get(i);
                            // Results are found again under key (-2, timestamp, 0), and each found
                            // item gets its directory's path as target id.
                            TransferTask tfTask = taskMap.get(TransferTask.buildKey(-2, dir.getTimestamp(), 0));
                            if(tfTask != null)
                                {
                                    tfTask.setTargetId(dir.getPath());
                                }
                        }
                }

        }
            return taskMap;
    }

    private HashList<String, TransferTask> getRecentFileMap()
    {
        // This local query shadows the field, so each call starts from breakpoint and pageCount.
        FileRecord queryParam = createPageParam();
        return convertWpList(ReadUserFavoriteRequest.readFavorites(this.service, this.offlineMgr, queryParam, null), "-2&-204&0");
    }

    private HashList<String, TransferTask> getFileMapByType(int fileType)
    {
        FileRecord queryParam = createPageParam();
        List<TypeGroup> fileGroup = SelectTypeGroupRequest.selectTypeGroups(this.service, this.offlineMgr, fileType, queryParam, null);
        if(fileGroup != null)
            {
                for(TypeGroup group : fileGroup)
                    {
                        // Every group gets order flag -1 before conversion; a null reply is passed
                        // to convertGroupList unchanged.
                        group.setOrderFlag(-1);
                    }
            }

        return convertGroupList(fileGroup);
    }

    private HashList<String, TransferTask> getRecordFileMap()
    {
        TransferTask tfTask = this.backgroundMgr.getOrCreateItem(this.keyId);
        // Kind is checked again so the album request goes out only for kind-2 items.
        if(tfTask.getKind() != 2)
            {
                return null;
            }

        return convertGroupList(AlbumPicListCmd.fetchAlbumPics(this.service, this.offlineMgr, tfTask.getPriority(),  this.queryParam));
    }

    private HashList<String, TransferTask> getDirInfo(String keyId, boolean onlyLogon)
    {
        HashList<String, TransferTask> taskMap = null;

        // A "-1" key always gives null, which counts as failure unless success was set earlier.
        if("-1".equals(keyId))
            {
                taskMap = null;
            }
        else if(!onlyLogon || checkOfflineReady())
            {
                TransferTask tfTask = this.backgroundMgr.getOrCreateItem(keyId);
                FileRecord queryParam = createPageParam();

                Logger2.trace("测试", "WPGetDirFileListTask, getDirInfo, " + keyId + ", " + tfTask.isAutoStart());

                List<FileItem> files = SelectDirRequest.selectDirs(this.service, this.offlineMgr, tfTask.getPriority(), queryParam, null, tfTask.isAutoStart(), tfTask.getOrder());
                // the root listing drops the first entry lying in one of the configured reserved directories
                if( ("-2&-200&0".equals(this.keyId))&& files != null  )
                    {
                        for(int i = 0; i < files.size(); i ++)
                            {
                                if(files.get(i).getParentId() == this.offlineMgr.getConfig().getOffDirId() || files.get(i).getParentId() == this.offlineMgr.getConfig().getPcDirId())
                                {
                                    files.remove(i);
                                    // The fill loop below then aims for one fewer item, because
                                    // the dropped entry is not made up for.
                                    this.pageCount --;
                                    break;
                                }
                            }
                    }
                // load further pages to make up for the hidden entries removed from the result
                if(files != null && !files.isEmpty())
                    {
                        // Taken before hidden items are removed, so the next-page cursor starts
                        // after the real last record even when that record is hidden.
                        FileItem lastFile = files.get(files.size() - 1);
                        // radix starts as the number of hidden items removed from the first page,
                        // then becomes the shortfall. Example: pageCount 20 with 3 hidden gives 17
                        // kept and radix 3; a next page with 5 visible items adds 3, making 20,
                        // and radix becomes 0. A first page with no hidden items never fetches
                        // more, even if it is short.
                        for(int radix = removeHiddenFiles(files); radix > 0; radix = this.pageCount - files.size())
                            {
                                queryParam = new FileRecord(lastFile.getCreateTime(), lastFile.getDuration(), this.pageCount, lastFile.getOwnerId());

                                List<FileItem> nextFiles = SelectDirRequest.selectDirs(this.service, this.offlineMgr, tfTask.getPriority(), queryParam, null, tfTask.isAutoStart(), tfTask.getOrder());
                                // An empty or null page ends the fill, and the result may stay
                                // below pageCount.
                                if(nextFiles == null || nextFiles.size() == 0)
                                    {
                                        break;
                                    }

                                lastFile = nextFiles.get(nextFiles.size() - 1);
                                removeHiddenFiles(nextFiles);
                                if(!nextFiles.isEmpty())
                                    {
                                        for(int i = 0; i < nextFiles.size(); i ++)
                                            {
                                                // Only the first radix visible items are kept; the
                                                // rest of the page is discarded.
                                                if(i < radix)
                                                    {
                                                        files.add(nextFiles.get(i));
                                                    }
                                            }
                                    }
                            }
                    }

                // files may still be null here and is passed on unchanged.
                taskMap = convertWpList(files, tfTask.isAutoStart(), tfTask.getKey());
                // Only a first-page listing of this key installs default items.
                if("-2&-200&0".equals(keyId) && "-1".equals(this.breakpoint) && taskMap != null)
                    {
                        this.backgroundMgr.putDefaultItems(taskMap);
                    }
            }

        return taskMap;
    }

    private int removeHiddenFiles(List<FileItem> files)
    {
        int count = 0;
        // Walking backwards keeps the indexes not yet visited valid after each removal.
        for(int i = files.size() - 1; i >= 0; i --)
            {
                FileItem file = files.get(i);
                // Precedence makes this (width 0 and ownerId not 1) or parent equal to the offline
                // directory id.
                if((file.getWidth() == 0) && (file.getOwnerId() != 1) || file.getParentId() == this.offlineMgr.getConfig().getOffDirId())
                    {
                        files.remove(i);
                        count ++;
                    }
            }

        return count;
    }

    private FileRecord createPageParam()
    {
        FileRecord queryParam = null;

        // The first page sends an empty record with only freqNum set. Later pages build the cursor
        // from the breakpoint item's lastBytes, retryCount and kind.
        if("-1".equals(this.breakpoint))
            {
                queryParam = new FileRecord();
                queryParam.freqNum = this.pageCount;
            }
        else {
                TransferTask tfTask = this.backgroundMgr.getOrCreateItem(this.breakpoint);
                queryParam = new FileRecord(tfTask.getLastBytes(), tfTask.getRetryCount(), this.pageCount, tfTask.getKind());
            }

        return queryParam;
    }

    @Override
    public void onFinish(Context context)
    {
        Logger2.info("netDiskInfo", "TASK_getDirFileList, onNotify, keyID=" + this.keyId + ", result=" + this.success + ", size=" + (this.fileMap == null ? -1 : this.fileMap.size()));
        // The shared list is synced and loaded even when no shared item matched eid.
        if(this.sharedMap != null)
        {
            this.backgroundMgr.getCache().syncFolderMembership(this.sharedMap);
            this.backgroundMgr.loadItems(this.sharedMap);
        }
        // The shared-list key itself is never cached. After a match, keyId already holds the
        // matched key, so the cache is updated under that key.
        if(this.success && !"-3&-205&0".equals(this.keyId))
        {
                this.backgroundMgr.getCache().updateCache(this.keyId, this.breakpoint, this.pageCount, this.fileMap);
        }

        ConcurrentObjectList<TransferTask> tList = new ConcurrentObjectList<TransferTask>();
        // tList and fileKeys are filled in the same order as fileMap.
        String[] fileKeys = new String[this.fileMap == null ? 0 : this.fileMap.size()];
        if(this.fileMap != null && this.fileMap.size() != 0)
            {
                for(int i = 0; i < this.fileMap.size(); i ++)
                    {
                        tList.add(this.fileMap.getAt(i));
                        fileKeys[i] = this.fileMap.getAt(i).getKey();
                    }
            }

        TransferTask tfTask;
        int flag = this.success ? 0 : 1;
        // On a failed first page, the item's existing children are sent instead, and flag becomes
        // 0 if there are any; fileKeys stays empty in that case.
        if(!this.success && ("-1".equals(this.breakpoint)))
            {
                tfTask = this.backgroundMgr.getOrCreateItem(this.keyId);
                tList = tfTask.getChildTasks();
                if(tList.size() != 0)
                    {
                        flag = 0;
                    }
            }

        this.backgroundMgr.refreshLocalFileStatus(fileKeys);

        Logger2.info("netDiskInfo", "TASK_getDirFileList, onNotify, keyID=" + this.keyId + ", result=" + this.success + ", size=" + (this.fileMap != null ? this.fileMap.size() : -1) + " eid=" + this.eid);

            this.backgroundMgr.sendSearchRequest(this.keyId, this.breakpoint, this.pageCount, flag, tList, this.eid);
    }
}
