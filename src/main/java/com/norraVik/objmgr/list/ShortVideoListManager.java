/*
 * Caches short video items by key and sends video requests through the activity as ChatMsgInfo
 * messages. After registerListeners, handler 45 on sub-command 0 gets or creates the item for the
 * message's chat id, copies the message fields into it and marks it loaded. If that key was marked
 * with markKeyId, it also fires two checkItem notifications. The request methods differ only in
 * the create code and the fields they set. reset empties both the cache and the marks, while
 * resetOfflineState keeps both and only clears each item's loaded flag.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ChatMsgInfo;

import java.util.HashSet;

public class ShortVideoListManager extends BaseViewManager
{
	/**
	 * Items keyed by keyId, created on demand by obtainItem; only reset removes entries.
	 */
	private HashList<Integer, ShortVideoItem> videoItems;
	/**
	 * Keys whose arrival through the handler should trigger the two checkItem notifications.
	 */
	private HashSet<Integer> keyIdSet;

	public ShortVideoListManager()
	{
		this.videoItems = null;
		this.keyIdSet = null;

		this.videoItems = new HashList<Integer, ShortVideoItem>();
		this.keyIdSet = new HashSet<Integer>();
	}

	/**
	 * A null type skips the mark. The type's value is not stored, so marking one key under two
	 * types leaves a single entry in the set.
	 */
	public void markKeyId(String type, int keyId) {
		if (type != null)
		{
			this.keyIdSet.add(keyId);
		}
	}

	public void clearKeyIds()
	{
		this.keyIdSet.clear();
	}

	private boolean containsKeyId(int keyId)
	{
		return this.keyIdSet.contains(Integer.valueOf(keyId));
	}

	/**
	 * Plain holder whose width and status start at -1 until fillFrom copies values in.
	 */
	public static class ShortVideoItem
	{
		private int keyId = -1;

		private String fileName = null;
		private long timestamp = 0L;

		private int width = -1;
		private int progress = 0;

		private int height = 0;
		private String path = "";

		private int duration = 0;
		private int status = -1;

		private boolean loaded = false;

		ShortVideoItem(int keyId)
		{
			this.keyId = keyId;
		}

		/**
		 * Copies message accessors onto fields whose names differ, for example width from
		 * getSubtype and duration from getPriority. A null info leaves every field as it was.
		 */
		void fillFrom(ChatMsgInfo info)
		{
			if (info != null)
			{
				setFileName(info.getPreviewText());
				setTimestamp(info.getSendTime());
				setWidth(info.getSubtype());
				setProgress(info.getFlag());
				setHeight(info.getLevel());
				setPath(info.getExtraText());
				setDuration(info.getPriority());
				setStatus(info.getCount());
			}
		}

		public int getKeyId()
		{
			return this.keyId;
		}

		void setProgress(int progress)
		{
			this.progress = progress;
		}

		public int getProgress()
		{
			return this.progress;
		}

		void setPath(String path)
		{
			this.path = path;
		}

		public void setLoaded(boolean loaded)
		{
			this.loaded = loaded;
		}

		public boolean isLoaded()
		{
			return this.loaded;
		}

		void setFileName(String name)
		{
			this.fileName = name;
		}

		void setTimestamp(long t)
		{
			this.timestamp = t;
		}

		void setWidth(int width)
		{
			this.width = width;
		}

		void setHeight(int height)
		{
			this.height = height;
		}

		public int getHeight() {
			return this.height;
		}

		void setDuration(int d)
		{
			this.duration = d;
		}

		void setStatus(int status)
		{
			this.status = status;
		}

		public int getStatus() {
			return this.status;
		}
	}

	/**
	 * Get-or-create: repeated calls for one key return the same instance, so a later fillFrom
	 * updates it in place.
	 */
	public ShortVideoItem obtainItem(int keyId)
	{
		ShortVideoItem item = this.videoItems.get(Integer.valueOf(keyId));
		if (item == null)
		{
			item = new ShortVideoItem(keyId);
			this.videoItems.append(Integer.valueOf(keyId), item);
		}
		return item;
	}

	/**
	 * Unlike obtainItem, this returns null for a key that was never loaded.
	 */
	public ShortVideoItem getItem(int keyId)
	{
		return this.videoItems.get(Integer.valueOf(keyId));
	}

	public void registerListeners(BaseActivity activity)
	{
		activity.addMessageHandler(45, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ChatMsgInfo info = ChatMsgInfo.fromBundle(msg.getData());
				// Only sub-command 0 is handled, and other sub-commands are ignored.
				switch (info.getSubCMD())
				{
				case 0:
					int keyId = info.getChatId();
					ShortVideoListManager.ShortVideoItem item = ShortVideoListManager.this.obtainItem(keyId);
					item.fillFrom(info);
					// Loaded is set after fillFrom, so readers of isLoaded see the copied fields.
					item.setLoaded(true);
					// Unmarked keys are still cached, just without a notification.
					if (ShortVideoListManager.this.containsKeyId(keyId))
					{
						ShortVideoListManager.this.checkItem("video_notify_msg");
						ShortVideoListManager.this.checkItem("video_notify_msg_record");
					}
					break;
				}
			}
		});
	}

	@Override
	public void reset()
	{
		super.reset();

		this.videoItems.clear();
		this.keyIdSet.clear();
	}

	public void resetOfflineState()
	{
		// Walks the HashList by position and keeps the item objects, so a later load refills them
		// in place.
		for (int i = 0; i < this.videoItems.size(); i++)
		{
			this.videoItems.getAt(i).setLoaded(false);
		}
		Logger2.debug("ShortVideoListFG, reset offline state");
	}

	public void requestVideoInfo(BaseActivity activity, int keyId)
	{
		ChatMsgInfo info = ChatMsgInfo.create(0);
		info.setChatId(keyId);
		activity.sendMessage(info);
	}

	public void requestStartDownload(BaseActivity activity, int keyId)
	{
		Logger2.debug("shortVideo", "ShortListFG, request start download, keyId=" + keyId + ", netState=" + activity.getMainApp().getNetworkState().getState());
		// When isBackSettingEnabled is false, only the log line runs and no request is sent.
		if (activity.isBackSettingEnabled())
		{
			ChatMsgInfo info = ChatMsgInfo.create(3);
			info.setChatId(keyId);
			activity.sendMessage(info);
		}
	}
	/**
	 * Sends a create(2) request only, and the cached item stays until reset.
	 */
	public void requestDelete(BaseActivity activity, int keyId) { ChatMsgInfo info = ChatMsgInfo.create(2);
		info.setChatId(keyId);
		activity.sendMessage(info);
	}

	public void uploadVideo(BaseActivity activity, String filePaths, String pName, long bitName, int recHk, int bitPass, String method)
	{
		Logger2.info("shortVideo", "ShortVideoListFG, filePaths= " + filePaths + ", recHk=" + method + ", netState= " + activity.getMainApp().getNetworkState().getState() + " width=" + recHk + " height=" + bitPass);

		// Fields map as: filePaths into content, pName into sender name, method into sender id,
		// bitName into time, recHk into msg type and bitPass into status.
		ChatMsgInfo info = ChatMsgInfo.create(1);
		info.setContent(filePaths);
		info.setSenderName(pName);
		info.setSenderId(method);
		info.setTime(bitName);
		info.setMsgType(recHk);
		info.setStatus(bitPass);
		activity.sendMessage(info);
	}

	public void cancelUpload(BaseActivity activity, int keyId)
	{
		Logger2.debug("shortVideo", "ShortVideoFileListFG, cancel upload, keyId=" + keyId);
		// Cancel uses create code 4 with the key as chat id, the same shape as delete and
		// download.
		ChatMsgInfo info = ChatMsgInfo.create(4);
		info.setChatId(keyId);
		activity.sendMessage(info);
	}
}
