/*
 * Tracks progress of a folder task across a flat, ordered list of rows, one per contained item,
 * each sized as its payload plus 10. loadEntries orders the tasks and builds the rows, or
 * setEntries installs prepared rows; either must run before isFinished, getCurrentItem or
 * moveNext. offsetIndex marks the current row and offsetSize the bytes done inside it; moveNext
 * and seekTo update them, write the payload bytes done into the task's elapsedTime and ask the
 * list manager to refresh that task.
 */
package com.norraVik.objects.other;

import android.text.TextUtils;

import com.norraVik.core.FileManager;
import com.norraVik.misc.HashList;
import com.norraVik.objmgr.background.NetdiskFileListBG;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class TransferTracker
{
	private NetdiskFileListBG taskManager = null;
	private TransferTask task = null;
	private HashList<String, TransferItem> entries = null;
	
	private int offsetIndex = 0; 			// 当前正在传的一行
	private long offsetSize = 0; 			// 当前行已传的量
	private long doneSize = 0;   			// 已完成的量 未包括 10
	private long doneBytes = 0;              // 已完成的量 包括10
	private long totalSize = 0;  			// 总量 包括10
	private long totalPayloadSize = 0;     // 总量 不包括10
	
	public TransferTracker(NetdiskFileListBG ftList, TransferTask task)
	{
		this.taskManager = ftList;
		this.task = task;
	}
	
	public void setOffset(int offsetIndex, long offsetSize)
	{
		this.offsetIndex = offsetIndex;
		this.offsetSize = offsetSize;
	}

	public int getOffsetIndex()
	{
		return this.offsetIndex;
	}
	
	public long getOffsetSize()
	{
		return this.offsetSize;
	}
	
	public void loadEntries(HashList<String, TransferTask> items)
	{
		if(items == null) return;
		
		HashList<String, TransferTask> list = orderEntries(items);
		
		this.entries = new HashList<String, TransferItem>();
		for(int i=0; i<list.size(); i++)
		{
			TransferTask t = list.getAt(i);
			// Every row adds 10 to its payload and only kind 0 adds its file size: a 500-byte file
			// becomes 510, a folder 10.
			long size = 10+(t.getKind() == 0?t.getFileSize():0);
			TransferItem item = new TransferItem(t.getKey(), t.getStatusKey(), size, "");
			this.entries.append(t.getKey(), item);
			
			// Runs once per row, so with an empty list the previous offsets remain.
			setOffset(0, 0);
		}
		updateSizes();
	}
	
	/**
	 * 有序化项目列表
	 * @param items
	 * @return
	 */
	private HashList<String, TransferTask> orderEntries(HashList<String, TransferTask> items)
	{
		HashList<String, TransferTask> ordered = new HashList<String, TransferTask>();
		
		HashList<String, List<String>> bundleEntries = new HashList<String, List<String>>();
		for(int i=0; i<items.size(); i++)
		{
			TransferTask t = items.getAt(i);
			t.setAutoStart(this.task.isAutoStart());
			// Re-applying the status gives statuses -1 and 0 their fixed status keys before
			// grouping.
			t.setStatus(t.getStatus());
			// Items are grouped by status key, but the lookups below use task keys, so an item
			// lands under the task whose key equals its status key.
			List<String> list = bundleEntries.get(t.getStatusKey());
			if(list == null)
			{
				list = new LinkedList<String>();
				bundleEntries.append(t.getStatusKey(), list);
			}
			list.add(t.getKey());
		}
		// 塞入根文件夹 的直属 项目
		List<String> list = bundleEntries.get(this.task.getKey());
		if(list != null)
		{
			for(String key : list)
			{
				ordered.append(key, items.get(key));
			}
		}
		
		// 塞 其 子目录
		for(int i=0; i<ordered.size(); i++)
		{
			// ordered grows while this loop runs, so appended items are visited too, giving
			// breadth-first order: root children, then their subfolders' children, and so on; only
			// kind 1 expands.
			TransferTask t = ordered.getAt(i);
			if(t.getKind() == 0)
			{
				// 文件
			}
			else if(t.getKind() == 1)
			{
				// 子文件夹
				List<String> list2 = bundleEntries.get(t.getKey());
				if(list2 != null)
				{
					for(String key2 : list2)
					{
						if(! ordered.containsKey(key2)) ordered.append(key2, items.get(key2));
					}
				}
			}
		}
		
		// Items whose status key chain never reaches the root key are not in the result.
		return ordered;
	}

	public void setEntries(HashList<String, TransferItem> entries)
	{
		this.entries = entries;
		updateSizes();
	}
	
	public HashList<String, TransferItem> getEntries()
	{
		return this.entries;
	}
	
	/**
	 * 计算
	 */
	private void updateSizes()
	{
		if(this.entries == null) return;
		
		resetSizes();
		for(int i=0; i<this.entries.size(); i++)
		{
			TransferItem item = this.entries.getAt(i);
			this.totalSize += item.size;
			this.totalPayloadSize += item.size - 10;
			
			//计算已下载的量(根据文件列表、当前文件下载起始点)
			if(i < this.offsetIndex)
			{
				// Rows before offsetIndex count as fully done. Example rows 510, 10, 210 with
				// offsetIndex 2: doneBytes 520, doneSize 500, totalSize 730, totalPayloadSize 700.
				this.doneSize += item.size - 10;
				this.doneBytes += item.size;
			}
		}
		
		//修正 根目录
		if(this.task.getFileSize() == 0 && this.task.getFileSize() != getTotalPayloadSize())
		{
			// Only a root whose size is still 0 adopts a nonzero payload total; a root with a
			// known size is left alone.
			this.task.setFileSize(getTotalPayloadSize());
			this.task.setElapsedTime(getDoneOffset());
			this.task.saveToStore();
			
			this.taskManager.scheduleRefresh(this.task.getKey());     
		}
	}

	/**
	 * 是否已经全部传输完毕
	 * @return
	 */
	public boolean isFinished()
	{
		// An empty row list counts as finished at once.
		return this.offsetIndex >= this.entries.size() ? true : false;
	}
	
	public TransferTask getTask()
	{
		return  this.task;
	}
	
	/**
	 * 取 当前 成员
	 * @return
	 */
	public TransferItem getCurrentItem()
	{
		return isFinished() ? null : this.entries.getAt(this.offsetIndex);
	}
	
	/**
	 * 根据 key 取成员
	 * @param key
	 * @return
	 */
	public TransferItem getItemByKey(String key)
	{
		return this.entries.get(key);
	}
	
	/**
	 * 获取 已完成量
	 * @return
	 */
	private long getDoneOffset()
	{
		// Continuing the example with offsetSize 50: 500 + 50 = 550 payload bytes done.
		return this.doneSize + this.offsetSize;
	}
	
	/**
	 * 获取 负载总量
	 * @return
	 */
	private long getTotalPayloadSize()
	{
		return this.totalPayloadSize;
	}
	
	/**
	 * 获取 当前整个table的进度
	 * @return 包含10 字节
	 */
	public long getCurrentTotalSize()
	{
		return this.doneBytes + this.offsetSize;
	}
	
	/**
	 * 总量
	 * @return
	 */
	private long getTotalSize()
	{
		return this.totalSize;
	}
	
	/**
	 * 进入下一个 文件
	 * @param removeFile
	 */
	public void moveNext(boolean removeFile)
	{
		if(isFinished()) return;
		TransferItem item = getCurrentItem();
		// The current row counts as fully done whatever offsetSize was, and the next row starts at
		// 0.
		this.offsetIndex ++;
		this.offsetSize = 0;
		this.doneSize += item.size-10;
		this.doneBytes += item.size;
		
		// 已完成的 进行文件删除工作
		if(removeFile )
		{
			String path = this.task.getCachePath();
			if(! TextUtils.isEmpty(path))
			{
			    // item.path is taken relative to the task's cachePath.
			    FileManager.deleteFile(path+File.separator+item.path);	
			}
		}
		
		this.task.setElapsedTime(getDoneOffset());
		this.task.saveToStore();

		this.taskManager.scheduleRefresh(this.task.getKey());
	}

	
	/**
	 * 
	 * @param totalSize 未使用
	 */
	public void seekTo(long offsetSize, long totalSize)
	{
		long totalCurrentSize = getCurrentTotalSize();
		// offsetSize is an absolute position within the current row; the percent uses the totals
		// that include 10 per row, e.g. 570 of 730 gives 78.
		this.offsetSize = offsetSize;
				
		totalCurrentSize = getCurrentTotalSize();
		this.task.setElapsedTime(getDoneOffset());
		this.task.updateProgressPercent(totalCurrentSize, getTotalSize());
		
		this.taskManager.scheduleRefresh(this.task.getKey());
	}
	
	private void resetSizes()
	{
		this.doneSize = 0; 
		this.doneBytes = 0; 
		this.totalSize = 0; 
		this.totalPayloadSize = 0;
	}
	
	
	public String describe()
	{
		return "[childCount="+this.entries.size()+", offsetIndex="+this.offsetIndex
				+ ", offsetSize="+this.offsetSize+", allOKSize="+this.doneSize+"]";
	}
	
	/**
	 * parentKey receives the task's status key in loadEntries.
	 */
	public static class TransferItem
	{
		public final String keyId;
		public final String parentKey; 
		public final long size; // 包括10
		public String path = ""; // 相对路径
		public String remark = "";
		public String extra = "";
		
		public TransferItem(String keyID, String pKey, long size, String path)
		{
			this.keyId = keyID;
			this.parentKey = pKey;
			this.size = size;
			this.path = path;
		}
		
		@Override
		public String toString() {
			return "[ keyID="+this.keyId + ", pKey="+this.parentKey
					+ ", size=" + this.size + ", path="+this.path+"]";
		}
	}
}
