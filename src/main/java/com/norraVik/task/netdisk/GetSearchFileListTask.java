/*
 * Runs one netdisk search under a parent key and hands the matching entries to the background
 * manager. The constructor only stores the parameters. executeTask picks a loader from the form of
 * the parent key and stores its HashList in searchFiles. onFinish, which reads that field, runs
 * after executeTask. A null list is reported as failure, and an empty list is reported as success
 * with no files.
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
import com.norraVik.offlinefile.netdisk.AlbumListRequest;
import com.norraVik.offlinefile.netdisk.GetFileInfoOpt;
import com.norraVik.offlinefile.netdisk.GetInfoByFidOpt;
import com.norraVik.offlinefile.netdisk.GetShareInfoOpt;
import com.norraVik.offlinefile.netdisk.NetDiskCmd;
import com.norraVik.offlinefile.netdisk.NetDiskCmd.FileRecord;
import com.norraVik.offlinefile.netdisk.ReadUserFavoriteRequest;
import com.norraVik.offlinefile.netdisk.ReadUserRequest;
import com.norraVik.offlinefile.netdisk.SelectDirRequest;
import com.norraVik.offlinefile.netdisk.SelectTypeGroupRequest;

import java.util.LinkedList;
import java.util.List;

public class GetSearchFileListTask extends OfflineTask
{
	/**
	 * Stays "-1" only if the caller passes "-1"; executeTask treats that value as invalid and
	 * returns before any search.
	 */
	private String parentKeyID = "-1"; // 起始ID
	/**
	 * Page size for every request, read through createSearchParam. The "-2&-200&0" path in
	 * loadFilesByKeyPaged can lower it by one.
	 */
	private int pageCount = 50;
	private String searchKey = null;
	private boolean isComprehensiveSearch = false; //是否是综合搜索
	
	/**
	 * Result of executeTask, read by onFinish; null marks failure.
	 */
	private HashList<String, TransferTask> searchFiles = null;
	
	public GetSearchFileListTask(
		CoService _service, NetdiskFileListBG netDiskBS, OfflineFileMgr _fileMgr,
		String _keyID, int _pageCount, String _searchKey, boolean _isComprehensiveSearch)
	{
		super("getSearchFileList_", _service, netDiskBS, _fileMgr);
		this.parentKeyID = _keyID;
		this.pageCount = _pageCount;
		this.searchKey = _searchKey;
		this.isComprehensiveSearch = _isComprehensiveSearch;
		
		Logger2.debug("netDiskInfo", "TASK_getSearchFileList, onCreate, parentKeyID=" + parentKeyID
				+ ", pageCount=" + pageCount + ", searchKey=" + this.searchKey + ", isComprehensiveSearch=" + isComprehensiveSearch);
	}
	
	/**
	 * Builds a new record on each call with freqNum set to the current pageCount, so a page-size
	 * change shows up in later requests.
	 */
	private NetDiskCmd.FileRecord createSearchParam()
	{
		NetDiskCmd.FileRecord record = new NetDiskCmd.FileRecord();
		record.freqNum = pageCount;
		return record;
	}
	
	@Override
	public void executeTask()
	{
		Logger2.debug("netDiskInfo", "TASK_getSearchFileList, run start"
				+ ", searchKey="+searchKey
				+ ", parentKeyID="+parentKeyID
				+ ", isComprehensiveSearch="+isComprehensiveSearch);
		
		long timeStart = System.currentTimeMillis();
		
		// Returning here leaves searchFiles null, so onFinish reports result 1.
		if ("-1".equals(parentKeyID))
		{
			Logger2.error("errorPoint", "WPGetSearchFileListTask, cannot get file list, keyID is invalid.");
			return;
		}
		
		// Fetched before the branches because the kind check and the final folder branch both use
		// this entry.
		TransferTask task = backgroundMgr.getOrCreateItem(parentKeyID);
		if("-1&-100&0".equals(parentKeyID) || "-2&-200&0".equals(parentKeyID) || TransferTask.parseKeyFlag(parentKeyID) == 1 
				|| "-2&-102&0".equals(parentKeyID) || isComprehensiveSearch){
			searchFiles = loadFilesByKey(parentKeyID, false, searchKey);
		}else if ("-2&-201&0".equals(parentKeyID) || "-2&-202&0".equals(parentKeyID)){
			// 不分页
			searchFiles = loadFilesByParent(parentKeyID, true, searchKey);
		}else if ("-2&-203&0".equals(parentKeyID)){
			// ids
			searchFiles = loadFilesByIds(searchKey);
		}else if ("-2&-204&0".equals(parentKeyID)){
			searchFiles = loadFilesByShareKey(searchKey);
		}else if(TransferTask.keyToType(parentKeyID) != 0){
			// 分类文件夹
			int type = TransferTask.keyToType(parentKeyID) ;
			if(type != 1){
				searchFiles = loadFilesByType(type, searchKey);
			}else{
				searchFiles = loadFilesByRootKey(searchKey);
			}
		}else if(task.getKind() == 2)
		{
		    searchFiles = loadFilesByKey(parentKeyID, false, searchKey);
		}
		else
		{
			// 更新一次文件夹信息
			int oldStatus = task.getStatus();
			NetDiskCmd.FileInfo item = new NetDiskCmd.FileInfo(task);
			FileItem fileItem = GetFileInfoOpt.getFileInfo(service, offlineMgr, item);
			TransferTask folderTask = buildFileInfo(fileItem, task.getStatusKey());
			
			if (folderTask != null)
			{
				task.saveToStore(); // 如果有更新，则保存
			}
			
			// && binds tighter than ||, so the ids are sent either when the status key is set and
			// the status changed, or when the tick count is non-zero.
			if (!"-1".equals(task.getStatusKey()) && task.getStatus() != oldStatus || task.getTickCount() != 0)
			{
				backgroundMgr.sendKeyIds(task.getStatusKey(), new String[] {parentKeyID});
			}
			
			// With a non-zero tick count no search runs, so searchFiles stays null and the search
			// is reported as failed.
			if(task.getTickCount() == 0){
				// 分页
				searchFiles = loadFilesByKeyPaged(parentKeyID, false, searchKey);
			}
		}
		
		Logger2.debug("netDiskInfo", "TASK_getSearchFileList, run end. parentKeyID=" + parentKeyID 
				+ ", searchKey=" + searchKey + ", timeCost=" + (System.currentTimeMillis() - timeStart) + "ms."
				+",searchFiles="+searchFiles);
	}
	
	/** 获取目录下的文件 */
	private HashList<String, TransferTask> loadFilesByKey(String _keyID, boolean _isWaitChecked, String _searchKey)
	{
		if ("-1".equals(parentKeyID) || _isWaitChecked && !checkOfflineReady() || _searchKey == null)
		{
			return null;
		}
		
		TransferTask task = backgroundMgr.getOrCreateItem(_keyID);
		FileRecord searchParam = createSearchParam();
		List<FileItem> fileList = ReadUserRequest.readUsers(service, offlineMgr, searchParam, task.isAutoStart(), task.getOrder(), _searchKey); 
		
		// Unlike the paged loader, one request is made and nothing is filtered out.
		return convertWpList(fileList, task.isAutoStart(), _keyID);
	}
	
	/** 获取目录下的文件 */
	private HashList<String, TransferTask> loadFilesByKeyPaged(String _keyID, boolean _isWaitChecked, String _searchKey)
	{
		if ("-1".equals(_keyID) || _searchKey == null || _isWaitChecked && !checkOfflineReady())
		{
			return null;
		}
		
		TransferTask task = backgroundMgr.getOrCreateItem(_keyID);
		FileRecord searchParam = createSearchParam();
		List<FileItem> fileList = SelectDirRequest.selectDirs(service, offlineMgr, task.getPriority(), searchParam, _searchKey, false, task.getOrder());
		int count = 0;
		// For this key, the first item whose parent is the root directory is dropped. pageCount is
		// lowered by one so the refill target shrinks to match.
		if("-2&-200&0".equals(_keyID) && fileList != null) {
			for(int i = 0; i < fileList.size(); i++) {
				if(fileList.get(i).getParentId() == offlineMgr.getConfig().getRootDirId()) {
					fileList.remove(i);
					--pageCount;
					break;
				}
			}
		}
		if(fileList != null && !fileList.isEmpty()) {
			// count is the number of items the filter removed. While it is positive, more items
			// are fetched after lastFile to fill the page.
			// The cursor for the next fetch is the last item fetched, taken before filtering.
			FileItem lastFile = fileList.get(fileList.size() - 1);
			count += this.removeFilteredItems(fileList);
			// Example: pageCount 50, first fetch returns 50 and the filter removes 3, so count is
			// 3 and 47 remain. The next round copies up to 3 kept items, and count becomes 50 - 50
			// = 0.
			while (count > 0)
			{
				// 则需要检测是否够数量
				FileRecord tmpParam = new FileRecord(lastFile.getCreateTime(), lastFile.getDuration(), pageCount, lastFile.getOwnerId());
				List<FileItem> szFilesTmp = SelectDirRequest.selectDirs(service, offlineMgr, task.getPriority(), tmpParam, null, false, -2);
				if (szFilesTmp == null || szFilesTmp.isEmpty())
				{
					// 不够，则已经取完最后一页了。
					break;
				}
				
				// 更新 lastFile
				lastFile = szFilesTmp.get(szFilesTmp.size() - 1);
				// 去掉需过滤的数据
				this.removeFilteredItems(szFilesTmp);
				if (szFilesTmp.size() > 0)
				{
					for (int i = 0; i < szFilesTmp.size(); ++i)
					{
						// Indices below count are copied, so one round adds at most
						// count items. For example, count = 2 adds up to two.
						if (i >= count)
						{
							break;
						}
						fileList.add(szFilesTmp.get(i));
					}
				}
				// Recomputed against the full page size, so a round that kept fewer than needed
				// runs the loop again with the remainder.
				count = pageCount - fileList.size();
			}
		}
		
		return convertWpList(fileList, task.isAutoStart(), task.getKey());
	}
	/**
	 * Walks backwards so that removing an entry does not shift the entries still to be checked. It
	 * drops entries with zero width and owner id other than 1, and entries whose parent is the
	 * root directory. Returns how many it removed.
	 */
	private int removeFilteredItems(List<FileItem> fileList){
		int count = 0;
		for (int i = fileList.size() - 1; i >= 0; i--) {
			if ((fileList.get(i).getWidth() == 0 && fileList.get(i).getOwnerId() != 1) || (fileList.get(i).getParentId() == offlineMgr.getConfig().getRootDirId())){
				fileList.remove(i);
				count++;
			}
		}
		return count;
	}
	
	/** 获取相册 */
	private HashList<String, TransferTask> loadFilesByRootKey(String _searchKey)
	{
		if (_searchKey == null){
			return null;
		}
		
		// The search key is only checked for null; it is not passed to the album request.
		List<FileItem> szList = AlbumListRequest.fetch(service, offlineMgr);
		return convertWpList(szList,"-2&-102&0");
	}
	
	/** 获取类型文件夹 */
	private HashList<String, TransferTask> loadFilesByType(int type, String _searchKey)
	{
		if (_searchKey == null){
			return null;
		}
		
		FileRecord searchParam = createSearchParam();
		List<TypeGroup> szList = SelectTypeGroupRequest.selectTypeGroups(service, offlineMgr, type, searchParam, _searchKey);
		
		if (szList != null)
		{
			for (TypeGroup typeGroup : szList)
			{
				// Every group gets order flag -1 before conversion.
				typeGroup.setOrderFlag(-1);
			}
		}
		
		return convertGroupList(szList);
	}
	
	/** 获取好友共享文件夹 */
	private HashList<String, TransferTask> loadFilesByShareKey(String _searchKey)
	{
		if (_searchKey == null){
			return null;
		}
		
		FileRecord searchParam = createSearchParam();
		List<FileItem> szList = ReadUserFavoriteRequest.readFavorites(service, offlineMgr, searchParam, _searchKey);
		return convertWpList(szList,"-2&-204&0");
	}
	
	/** 获取ID列表文件夹 */
	private HashList<String, TransferTask> loadFilesByIds(String _searchKey)
	{
		if (_searchKey == null){
			return null;
		}
		
		List<DirInfo> dirList = GetShareInfoOpt.getShareInfo(service, offlineMgr, _searchKey);
		if (dirList == null)
		{
			return null;
		}
		
		// 没有文件夹时返回空列表，而不是 null
		if(dirList.size() == 0){
			// An empty list, not null, so onFinish reports success with no files.
			return new HashList<String, TransferTask>();
		}
		
		LinkedList<Long> waitForIDList = new LinkedList<Long>();
		for (DirInfo dir : dirList)
		{
			// Each dir's timestamp is used as the id to look up.
			waitForIDList.add(dir.getTimestamp());
		}
		
		List<FileItem> fileList = GetInfoByFidOpt.getInfoByFid(service, offlineMgr, waitForIDList);
		HashList<String, TransferTask> outList = convertWpList(fileList, "-2&-203&0");
		if (outList == null)
		{
			return null;
		}
		for (DirInfo dir : dirList)
		{
			// Builds the same key form the conversion produced for each fetched id, so that each
			// dir can be matched to its entry.
			String waitForKey = TransferTask.buildKey(-2, dir.getTimestamp(), 0);
			// A requested id that appears in outList has its entry's target id set to
			// the dir path.
			TransferTask outTask = outList.get(waitForKey);
			if (outTask != null)
			{
				outTask.setTargetId(dir.getPath());
			}
		}
		
		return outList;
	}
	
	/** 获取文件夹内的记录 */
	private HashList<String, TransferTask> loadFilesByParent(String _keyID, boolean _isWaitChecked, String _searchKey)
	{
		if ("-1".equals(parentKeyID) || _isWaitChecked && !checkOfflineReady() || _searchKey == null)
		{
			return null;
		}
		
		TransferTask task = backgroundMgr.getOrCreateItem(_keyID);
		FileRecord searchParam = createSearchParam();
		List<FileItem> fileList = SelectDirRequest.selectDirs(service, offlineMgr, task.getPriority(), searchParam, _searchKey, false, task.getOrder());
		
		// Converted under the field parentKeyID, not under the _keyID argument.
		return convertWpList(fileList, parentKeyID);
	}
	
	@Override
	public void onFinish(Context context)
	{
		ConcurrentObjectList<TransferTask> szfile = new ConcurrentObjectList<TransferTask>();
		if (searchFiles != null && searchFiles.size() != 0)
		{
			for (int i = 0; i < searchFiles.size(); i++)
			{
				szfile.add(searchFiles.getAt(i));
			}
		}
		
		// 0 for any non-null list, including an empty one; 1 only when searchFiles is null.
		int result = searchFiles == null ? 1 : 0;
		
		Logger2.debug("netDiskInfo", "TASK_getSearchFileList, onTaskFinishNotify, parentKeyID=" + parentKeyID + "," +
			" searchKey=" + searchKey + ", result=" + success+ ", searchfilesnum="+szfile.size());
		backgroundMgr.notifySearchResult(parentKeyID, result, szfile);
	}
}
