/*
 * Mutable record of one transfer item (kind 0, 1, 2 or -1) identified by a string key, holding its
 * file details, status keys, progress, speed text and a set of counters. setStatus, setMode,
 * setPendingAction and reset change several fields at once, and saveToStore only queues the task
 * on the background list from getBgF for saving. Static helpers build and parse three-field
 * "&"-separated keys and map small type numbers to entries of STATUS_KEYS. The nested comparator
 * orders tasks first by a rank of their kind, then by higher retry count, then by smaller
 * lastBytes.
 */
package com.norraVik.objects.other;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.objmgr.background.NetdiskFileListBG;
import com.norraVik.viewData.FileItemData;

import java.io.File;

public class TransferTask
{
	private CoService coService = null;
	private String key = "-1";
	private String saveDir = "";
	private String fileName = "";
	private long fileSize = 0;
	private int kind = 0;
	private int sourceType = -1;
	private int subState = 0;
	private int retryCount = 0;
	private int speedLevel = 0;
	private long lastBytes = 0;
	private int priority = 0;
	private int resultCode = -1;
	private int status = 0;
	/**
	 * setStatusKey copies the current value here before replacing it, so prevStatusKey trails
	 * statusKey by one change.
	 */
	private String statusKey = "-1";
	private String prevStatusKey = "-1";
	private boolean autoStart = false;
	private boolean paused = false;
	private boolean completed = false;
	private int tickCount = 0;

	private int transferState = 0;
	private int mode = -1;
	private boolean pendingAction = false;
	/**
	 * TransferTracker writes its completed payload byte count here (done rows plus the offset in
	 * the current row).
	 */
	private long elapsedTime = 0;    // 已完成量

	private String fullPath = null;
	private String cachePath = null;
	private String speedText = "";
	private int progressPercent = 0;

	/**
	 * Keys that isValidKey accepts besides "-1"; each has the three-field shape that parseKeyType,
	 * parseKeySize and parseKeyFlag read, and setStatus and typeToKey only ever pick keys from
	 * this set.
	 */
	public static final String[] STATUS_KEYS = {
		"-1&-100&0",
		"-2&-101&0",
		"-2&-102&0",
		"-2&-103&0",
		"-2&-104&0",
		"-2&-105&0",
		"-2&-200&0",
		"-2&-201&0",
		"-2&-202&0",
		"-2&-203&0",
		"-2&-204&0",
		"-3&-205&0",
	};
	
	private int partIndex = 0;
	private int phase = 0;
	private int subProgress = 0;
		
	private String displayName = "";
	private String sourceId = null;
	private String targetId = null;
	private int order = -1;
	private boolean hidden = false;
	
	public TransferTask(CoService coService, String key)
	{
		this.coService = coService;
		this.key = key;
	}
	
	@Override
	public String toString()
	{
		return "["+this.key+","+this.fileName+": "+this.kind+","+this.subState+" / "
				+ this.paused+","+this.completed+","+this.speedLevel+" / "
				+ this.statusKey+","+this.status+","+this.priority+","+this.resultCode +" / "
				+ this.transferState + "," + this.fullPath+"]";
	}
	
	/**
	 * 构造 key 字串，格式为 "type&size&extra"
	 * @param type
	 * @param size
	 * @param extra
	 * @return
	 */
	public static String buildKey(int type, long size, int extra)
	{
		// Example: buildKey(-2, -101, 0) gives "-2&-101&0", the second entry of STATUS_KEYS.
		return type + "&" + size + "&" + extra;
	}
	
	public static String buildSizeKey(long size)
	{
		// buildSizeKey(500) gives "-4&500&1"; its first field -4 matches no STATUS_KEYS entry, so
		// isValidKey rejects such keys.
		return "-4&" + size + "&1";
	}
	
	public static int parseKeyType(String key)
	{
		// A non-numeric field throws NumberFormatException and a key with too few fields throws
		// ArrayIndexOutOfBoundsException, so for "-1" only parseKeyType works.
		return Integer.parseInt(key.split("&")[0]);
	}
	
	public static long parseKeySize(String key)
	{
		return Long.parseLong(key.split("&")[1]);
	}
	
	public static int parseKeyFlag(String key)
	{
		return Integer.parseInt(key.split("&")[2]);
	}
	
	public String getKey()
	{
		return this.key;
	}
	
	public void setSaveDir(String dir)
	{
		this.saveDir = dir;
	}
	
	public String getSaveDir()
	{
		return this.saveDir;
	}
	
	public void setFileName(String name)
	{
		this.fileName = name;
	}
	
	public String getFileName()
	{
		return this.fileName;
	}
	
	public void setFileSize(long size)
	{
		this.fileSize = size;
	}
	
	public long getFileSize()
	{
		return this.fileSize;
	}
	
	public void setKind(int kind)
	{
		// Any value outside 0, 1, 2 and -1, for example 7, is stored as 0, which keeps kind inside
		// the set that ddrOfKind ranks one by one.
		if(kind == 0 // 0: 文件
		|| kind == 1 // 1: 文件夹
		|| kind == 2
		|| kind == -1)
		{
			this.kind = kind;
		}else{
			this.kind = 0;
		}
	}
	
	public int getKind()
	{
		return this.kind;
	}

	public void setSubState(int subState)
	{
		this.subState = subState;
	}
	
	public int getSubState()
	{
		return this.subState;
	}
	
	public void setRetryCount(int count)
	{
		this.retryCount = count;
	}
	
	public int getRetryCount()
	{
		return this.retryCount;
	}
	
	public void setSpeedLevel(int level)
	{
		this.speedLevel = level;
	}
	
	public int getSpeedLevel()
	{
		return this.speedLevel;
	}
	
	public void setLastBytes(long lastBytes)
	{
		this.lastBytes = lastBytes;
	}
	
	public long getLastBytes()
	{
		return this.lastBytes;
	}
	
	public void setPriority(int priority)
	{
		this.priority = priority;
	}
	
	public int getPriority()
	{
		return this.priority;
	}
	
	public void setResultCode(int code)
	{
		this.resultCode = code;
	}
	
	public int getResultCode()
	{
		return this.resultCode;
	}
	
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	
	public boolean isPaused()
	{
		return this.paused;
	}
	
	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}
	
	public boolean isCompleted()
	{
		return this.completed;
	}
	
	public void setTickCount(int tickCount)
	{
		this.tickCount = tickCount;
	}
	
	public int getTickCount()
	{
		return this.tickCount;
	}
	
	public void setTransferState(int transferState)
	{
		this.transferState = transferState;
	}
	
	public int getTransferState()
	{
		return this.transferState;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
		// Every mode other than 1 also resets the speed text to "0B/S".
		if(this.mode != 1)
		{
			updateSpeed(0, 0);
		}
	}
	
	public int getMode()
	{
		return this.mode;
	}
	
	/**
	 * 仅在传输状态为 2 或 8 时生效；置位时重置并保存
	 * @param pending
	 */
	public void setPendingAction(boolean pending)
	{
		if(this.transferState == 2 || this.transferState == 8)
		{
			this.pendingAction = pending;
			if(this.pendingAction)
			{
				// reset(false) keeps the file at fullPath but clears fullPath, zeroes progress and
				// deletes any cache file before the task is queued for saving.
				reset(false);
				saveToStore();
			}
		}else{
			// In any other transfer state a true argument is ignored and the flag is cleared.
			this.pendingAction = false;
		}
	}
	
	public boolean isPendingAction()
	{
		return this.pendingAction;
	}
	
	/**
	 * 设置 已完成量
	 * @param time
	 */
	public void setElapsedTime(long time)
	{
		this.elapsedTime = time;
	}
	
	/**
	 * 获取 已完成量
	 * @return
	 */
	public long getElapsedTime()
	{
		return this.elapsedTime;
	}
	
	public int getSourceType()
	{
		return this.sourceType;
	}
	
	public void setFullPath(String fullPath)
	{
		this.fullPath = fullPath;
	}
	
	public String getFullPath()
	{
		return this.fullPath;
	}
	
	public void updateSpeed(long bytes, long timespan)
	{
		if(bytes > 0 && timespan > 0)
		{
			// timespan is taken in milliseconds; dividing by 1000.0 keeps short spans working,
			// e.g. 1000 bytes over 500 ms gives 2000 per second, where long division would divide
			// by zero.
			long speed = (long)(bytes / (timespan/1000.0));
			this.speedText = ByteSizeUtils.formatSizeWithPattern(speed,"0.00")+"/S";
		}else{
			// Zero or negative bytes or span show "0B/S" instead of a computed rate.
			this.speedText = "0B/S";
		}
	}
	
	public String getSpeedText()
	{
		return this.speedText;
	}
	
	public void setStatus(int status)
	{
		this.status = status;
		// Only statuses -1 and 0 also replace statusKey (shifting the old one into prevStatusKey);
		// other values leave both keys untouched.
		if(this.status == -1)
		{
			setStatusKey("-3&-205&0");
		} else if(this.status == 0)
		{
			setStatusKey("-2&-200&0");
		}
	}
	
	public int getStatus()
	{
		return this.status;
	}
	
	
	/**
	 * 设置状态 key，并记录上一个状态 key
	 * @param key
	 */
	public void setStatusKey(String key)
	{
		// Calling this twice with the same key makes both fields equal.
		this.prevStatusKey = this.statusKey;
		this.statusKey = key;
	}
	
	public String getStatusKey()
	{
		return this.statusKey;
	}
	
	public void rememberStatusKey()
	{
		// Makes prevStatusKey equal statusKey without changing the current key, so the two match
		// until the next setStatusKey.
		this.prevStatusKey = this.statusKey;
	}
	
	public String getPrevStatusKey()
	{
		return this.prevStatusKey;
	}
	
	public void setSourceId(String id)
	{
		this.sourceId = id;
	}
	
	public String getSourceId()
	{
		return this.sourceId;
	}
	
	public void setTargetId(String id)
	{
		this.targetId = id;
	}
	
	public String getTargetId()
	{
		return this.targetId;
	}
	
	public void setProgressPercent(int percent)
	{
		this.progressPercent = percent;
	}
	
	public void updateProgressPercent(long value, long max)
	{
		if(max > 0 && value > 0)
		{
			// Multiplying before dividing keeps integer precision: 30 of 120 gives 3000/120 = 25;
			// a value of 150 against max 100 gives 150.
			this.progressPercent = (int)(100*value/max);
		}else{
			this.progressPercent = 0;
		}
	}
	
	public int getProgressPercent()
	{
		return this.progressPercent;
	}
	
	public void setPartIndex(int index)
	{
		this.partIndex = index;
	}
	
	public int getPartIndex()
	{
		return this.partIndex;
	}
	
	public void setSubProgress(int subProgress)
	{
		this.subProgress = subProgress;
	}
	
	public int getSubProgress()
	{
		return this.subProgress;
	}
	
	public void setPhase(int phase)
	{
		this.phase = phase;
	}
	
	public int getPhase()
	{
		return this.phase;
	}
	
	public void setAutoStart(boolean autoStart)
	{
		this.autoStart = autoStart;
	}
	
	public boolean isAutoStart()
	{
		return this.autoStart;
	}
	
	public void setDisplayName(String name)
	{
		this.displayName = name;
	}
	
	public String getDisplayName()
	{
		return this.displayName;
	}
	
	public void setOrder(int order)
	{
		this.order = order;
	}
	
	public int getOrder()
	{
		return this.order;
	}
	
	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}
	
	public boolean isHidden()
	{
		return this.hidden;
	}
	
	public ConcurrentObjectList<TransferTask> getChildTasks()
	{
		// Child keys come from the background list's cache under this task's key, and each is
		// turned into a task by getOrCreateItem, so a new list is built on every call in the
		// cache's order.
		NetdiskFileListBG bg = this.coService.getObjectManager().getBgF();
		
		ConcurrentObjectList<String> keys = bg.getCache().getFolder(this.key);
		
		ConcurrentObjectList<TransferTask> list = new ConcurrentObjectList<TransferTask>();
		for(int i=0; i<keys.size(); i++)
		{
			list.add(bg.getOrCreateItem(keys.get(i)));
		}
		return list;
	}
	
	public void setCachePath(String cachePath)
	{
		this.cachePath = cachePath;
	}
	
	public String getCachePath()
	{
		return this.cachePath;
	}
	
	/**
	 * 清理传输状态；deleteFile 为 true 时删除 fullPath 指向的文件
	 * @param deleteFile
	 */
	public void reset(boolean deleteFile)
	{
		// Only transfer progress and paths are cleared here; status, status keys, size and kind
		// stay, and resetStatus clears the status fields separately.
		this.transferState = 0;
		this.elapsedTime = 0;
		
		if(deleteFile && !TextUtils.isEmpty(this.fullPath))
		{
			// The file at fullPath is deleted only when deleteFile is true, yet fullPath is set to
			// null in both cases.
			FileManager.deleteFile(this.fullPath);
		}
		this.fullPath = null;
		if(! TextUtils.isEmpty(this.cachePath))
		{
			// A cache file is deleted whenever cachePath is nonempty, whatever deleteFile says; an
			// empty cachePath is left as it is.
			FileManager.deleteFile(this.cachePath);
			this.cachePath = null;
		}
		
		this.speedText = "";
		this.progressPercent = 0;
		this.partIndex = 0;
	}
	
	public void resetStatus()
	{
		// Sets both keys straight to "-1" without the shift that setStatusKey performs.
		this.status = 0;
		this.statusKey = "-1";
		this.prevStatusKey = "-1";
	}
	
	/**
	 * 从本地文件载入属性
	 * @param file
	 */
	public void loadFromFile(File file)
	{
		// A null file is ignored.
		if(file == null ) return;
		
		this.saveDir = ""; 
		this.fileName = file.getName();
		this.displayName = this.fileName;
		this.fileSize = file.length();
		// Kind 1 only for a path that exists and is not a regular file; a missing path gives kind
		// 0 and, through File.length, size 0.
		this.kind = file.exists() && ! file.isFile() ? 1 : 0;
		this.retryCount = 0;
		this.tickCount = 0;
		this.elapsedTime = 0; 
		
		this.fullPath = file.getAbsolutePath();
		// An empty cachePath means a later reset deletes no cache file.
		this.cachePath = "";
		
		this.transferState = 0; 
	}
	
	
	/**
	 * 放入保存队列
	 */
	public void saveToStore()
	{
		NetdiskFileListBG ftList = this.coService.getObjectManager().getBgF();
		// Nothing is written here; the task is only placed on the background list's save queue.
		ftList.getSaveQueue().enqueue(this);
	}
	
	public void removeFromService()
	{
		this.coService.getObjectManager().deleteNetdiskFile(this.key);
	}
	
	public int compareWith(TransferTask task)
	{
		// Negative means this task sorts before the other; a null argument sorts after this task.
		return TransferTaskComparator.compareTasks(this, task);
	}
	
	
	public static boolean isValidKey(String key)
	{
		// "-1" is valid although it is not in STATUS_KEYS; null fails every equals check and
		// returns false.
		if(! "-1".equals(key))
		{
			for(int i=0; i<STATUS_KEYS.length;i++)
			{
				if(STATUS_KEYS[i].equals(key)){
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	public static boolean isInvalidSize(long size)
	{
		return size <= -999L;
	}
	
	public static int keyToType(String key) 
	{
        // Maps the five "-2" keys back to types 1 to 5 and every other key, "-1" included, to 0;
        // since typeToKey(0) gives "-1", converting a type 0 to 5 to a key and back returns the
        // same type.
        return "-2&-101&0".equals(key) ? 4
        		: ("-2&-102&0".equals(key) ? 1
        				: ("-2&-103&0".equals(key) ? 2
        						: ("-2&-104&0".equals(key) ? 3
        								: ("-2&-105&0".equals(key) ? 5
        										: 0))));
    }
    
    public static String typeToKey(int type) 
    {
    	String key = "-1";
        // Types outside 0 to 5 get "-1", the same key as type 0.
        switch (type) 
        { 
            case 0:
            	key = "-1";
                break; 
            case 1: 
            	key = "-2&-102&0";
                break; 
            case 2: 
            	key = "-2&-103&0";
                break; 
            case 3: 
            	key = "-2&-104&0";
                break; 
            case 4: 
            	key = "-2&-101&0";
                break; 
            case 5: 
            	key = "-2&-105&0"; 
                break; 
            default:
            	key = "-1";
                break;
        } 
        return key;
    }
    

	public static class TransferTaskComparator
	{
		
		/**
	     * 比较 FileItemData
	     * @param item1
	     * @param item2
	     * @return
	     */
	    public static int compareItems(FileItemData item1, FileItemData item2){
	        int int1;
	        int int2;
	        long long1;
	        long long2;
	        int result=0;
	        // A null item sorts after a non-null one; two nulls compare equal.
	        if((item1==null)&&(item2!=null))
	        {
	            result=1;
	        }else if((item1!=null)&&(item2==null))
	        {
	            result=-1;
	        }else if((item1!=null)&&(item2!=null)) {
	            // Lower ddrOfKind rank first, e.g. folder flag 1 (rank 2) sorts before 0 (rank 4).
	            int1 = ddrOfKind(item1.getFolderFlag());
	            int2 = ddrOfKind(item2.getFolderFlag());
	            result=int1-int2;
	            if(result==0)
	            {
	                // Negating makes larger getDayTextMap values sort first.
	                int1 = -item1.getDayTextMap();
	                int2 = -item2.getDayTextMap();
	                result = int1 - int2;
	                if (result == 0) 
	                {
	                    long1 = toComparableLong(item1.getFileSize());
	                    long2 = toComparableLong(item2.getFileSize());
	                    long long3 = long1 - long2;
	                    // The long difference is reduced to -1, 0 or 1 because casting it to int
	                    // could change its sign.
	                    result = long3 == 0 ? 0 : (long3 < 0 ? -1 : 1);
	                }
	            }
	        }

	        return result;
	    }

	    private static long toComparableLong(long value) {
	        return  value;
	    }

	    private static int compareTasks(TransferTask p1, TransferTask p2)
	    {
	        int int1;
	        int int2;
	        long long1;
	        long long2;
	        int result = 0;
	        if(p1 == null && p2 != null)
	        {
	            result = 1;
	        } else if(p1!=null && p2==null)
	        {
	            result = -1;
	        } else if(p1!=null && p2!=null)
	        {
	            // Kind ranks ascend as -1, 2, 1, any other value, then 0, so kind 0 tasks sort
	            // after all others.
	            int1 = ddrOfKind(p1.kind);
	            int2 = ddrOfKind(p2.kind);
	            result = int1 - int2;
	            if(result==0)
	            {
	                // Negated, so more retries sort first: a retry count of 3 comes before 1;
	                // equal counts fall through to lastBytes, smaller first.
	                int1 = -p1.getRetryCount();
	                int2 = -p2.getRetryCount();
	                result = int1 - int2;
	                if(result==0)
	                {
	                    long1 = toComparableLong(p1.getLastBytes());
	                    long2 = toComparableLong(p2.getLastBytes());
	                    long long3 = long1-long2;
	                    result = long3==0?0:(long3<0?-1:1);
	                }
	            }
	        }

	        return result;
	    }
	    
	    private static int ddrOfKind(int type)
	    {
	    	int p;
	    	switch(type)
	        {
	    		case -1:
	    			p = 0;
	    			break;
	    		case 0:
	    			p = 4;
	    			break;
	            case 1:
	            	p = 2;
	                break;
	            case 2:
	            	p = 1;
	                break;
	            default:
	            	p = 3;
	        }
	    	return p;
	    }
	}
	
}
