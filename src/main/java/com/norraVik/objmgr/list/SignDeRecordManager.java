/*
 * Holds per-date attendance member lists for one signId, kept separately for the regular and the
 * de mode. Handler 29 with sub-command 0 rebuilds both lists for the reply's date. Handler 2 with
 * sub-command 3 fills the shared cached entries with profile and day data. A single itemCache
 * backs every list, so one key maps to one AttendanceDayMapViewData across all dates and both
 * modes, and a profile update reaches every list holding it. currentSigns points at the list
 * chosen by deMode and date through switchCurrentSigns. signId and date must be set before replies
 * are accepted or shown.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.UserViewData;

import java.util.Hashtable;

public class SignDeRecordManager extends BaseViewManager
{
	/**
	 * Keyed by hash key string, shared by all date lists; nothing in this class removes entries.
	 */
	private Hashtable<String, AttendanceDayMapViewData> itemCache;
	private HashList<Integer, HashList<String, AttendanceDayMapViewData>> signsByDate;
	private HashList<Integer, HashList<String, AttendanceDayMapViewData>> deSignsByDate;
	/**
	 * Starts as an empty list; after switchCurrentSigns it can be null if no list exists yet for
	 * that date.
	 */
	private HashList<String, AttendanceDayMapViewData> currentSigns;
	private boolean deMode;
	private int date;
	/**
	 * Stays -1 until setSignId, and replies carrying any other signId are dropped.
	 */
	private int signId;

	public SignDeRecordManager()
	{
		this.itemCache = null;
		this.signsByDate = null;
		this.deSignsByDate = null;
		this.currentSigns = null;

		this.deMode = false;

		this.date = 0;
		this.signId = -1;

		this.itemCache = new Hashtable<String, AttendanceDayMapViewData>();
		this.signsByDate = new HashList<Integer, HashList<String, AttendanceDayMapViewData>>();
		this.deSignsByDate = new HashList<Integer, HashList<String, AttendanceDayMapViewData>>();
		this.currentSigns = new HashList<String, AttendanceDayMapViewData>();
	}
	
	/**
	 * Sends nothing when the user administers no department of the current signId.
	 */
	public void requestUnreadSigns(BaseActivity activity) {
		// The admin index is passed as the second argument of createEntry, together with signId
		// and date.
		int count = activity.getMainApp().getGroupListManager().getAdminIndex(this.signId);
		if (count > 0) {
			ChatGroupCmd cmd = ChatGroupCmd.createEntry(this.signId, count, this.date);
			activity.sendMessage(cmd);
		}
	}

	public boolean isDeMode()
	{
		return this.deMode;
	}

	public void setDeMode(boolean isDeMode)
	{
		this.deMode = isDeMode;
	}

	public int getDate()
	{
		return this.date;
	}

	public void setDate(int d)
	{
		this.date = d;
	}

	public int getSignId()
	{
		return this.signId;
	}

	public void setSignId(int signId)
	{
		this.signId = signId;
	}

	public HashList<String, AttendanceDayMapViewData> getCurrentSigns()
	{
		return this.currentSigns;
	}

	/**
	 * Does not create lists: if date 5 has not been loaded in the chosen mode, currentSigns
	 * becomes null.
	 */
	public void switchCurrentSigns()
	{
		if (this.deMode)
			this.currentSigns = this.deSignsByDate.get(Integer.valueOf(this.date));
		else
			this.currentSigns = this.signsByDate.get(Integer.valueOf(this.date));
	}

	/**
	 * Creates an empty list on first access for that date and mode, so the handler always has a
	 * list to refill.
	 */
	private HashList<String, AttendanceDayMapViewData> getDateMap(int date, boolean isDe)
	{
		HashList<String, AttendanceDayMapViewData> dateMap = null;
		if (isDe)
		{
			if (!this.deSignsByDate.containsKey(Integer.valueOf(date)))
			{
				this.deSignsByDate.append(Integer.valueOf(date), new HashList());
			}

			dateMap = this.deSignsByDate.get(Integer.valueOf(date));
		}
		else
		{
			if (!this.signsByDate.containsKey(Integer.valueOf(date)))
			{
				this.signsByDate.append(Integer.valueOf(date), new HashList());
			}

			dateMap = this.signsByDate.get(Integer.valueOf(date));
		}
		return dateMap;
	}

	/**
	 * Get-or-create in itemCache: a repeated key returns the same instance instead of a new one.
	 */
	private AttendanceDayMapViewData onMemberDelete(String key)
	{
		AttendanceDayMapViewData data = this.itemCache.get(key);
		if (data == null)
		{
			data = new AttendanceDayMapViewData(key);
			this.itemCache.put(key, data);
		}
		return data;
	}

	public void registerListeners(BaseActivity activity)
	{
		final BaseActivity act = activity;
		activity.addMessageHandler(29, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ChatGroupCmd info = ChatGroupCmd.fromBundle(msg.getData());
				AttendanceDayMapViewData data;
				switch (info.getSubCMD())
				{
				case 0:
					int signId = info.getType();
					if (SignDeRecordManager.this.signId != signId)
					{
						Logger2.debug("sign~", "SignReadDeRecordFG(SUB_GET_DE_SIGN_LIST) : " + SignDeRecordManager.this.signId + " , " + signId);
						return;
					}

					int date = info.getCount();

					// Both lists for the date are cleared before refilling, so a reply replaces
					// earlier members rather than merging; cached entries survive.
					HashList signMap = SignDeRecordManager.this.getDateMap(date, false);
					if (signMap.size() > 0)
						signMap.clear();
					HashList deSignMap = SignDeRecordManager.this.getDateMap(date, true);
					if (deSignMap.size() > 0) {
						deSignMap.clear();
					}
					UserViewData userData = act.getMainApp().getEnterpriseData();
					// Without enterprise data myUserId stays -1, so every member gets the prefix-0
					// key.
					int myUserId = -1;
					if (userData != null) {
						myUserId = userData.getIndex();
					}
					// Value slot 0 gives the count of regular members, whose ids are pair values
					// (0, i); slot 1 does the same for the de list.
					int count = info.getValueAt(0);
					for (int i = 0; i < count; i++)
					{
						int userId = info.getPairValue(0, i);
						String field;
						// The user's own id gets a key built with 99 instead of 0, so it maps to a
						// separate cache entry.
						if (myUserId != userId)
							field = BaseChatObject.makeHashKey(0, userId);
						else
							field = BaseChatObject.makeHashKey(99, userId);
						data = SignDeRecordManager.this.onMemberDelete(field);
						signMap.append(field, data);
					}
					count = info.getValueAt(1);
					for (int i = 0; i < count; i++)
					{
						int userId = info.getPairValue(1, i);
						String field;
						if (myUserId != userId)
							field = BaseChatObject.makeHashKey(0, userId);
						else
							field = BaseChatObject.makeHashKey(99, userId);
						data = SignDeRecordManager.this.onMemberDelete(field);

						deSignMap.append(field, data);
					}
					// Replies for other dates are stored but not shown; they become visible when
					// date is set and switchCurrentSigns runs.
					if (SignDeRecordManager.this.date == date)
					{
						SignDeRecordManager.this.switchCurrentSigns();

						SignDeRecordManager.this.checkItem("1/");
					}
					else
					{
						Logger2.wtf("sign~", "SignReadDeRecordFG,notCurrentDate");
					}

					break;
				}
			}
		});
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ItemListMessage info = ItemListMessage.fromBundle(msg.getData());
				switch (info.getSubCMD())
				{
				case 3:
					int count = info.getCount();
					boolean shouldNotify = false;
					for (int i = 0; i < count; i++)
					{
						// Only keys already in the cache are updated; unknown texts are skipped
						// and no entry is created.
						AttendanceDayMapViewData data = SignDeRecordManager.this.itemCache.get(info.getText(i));
						if (data != null)
						{
							data.setTitle(info.getTitle(i));
							data.setNickname(info.getNickname(i));
							data.setThumbPath(info.getThumbnail(i));
							data.setAuthor(info.getAuthor(i));
							data.setFileName(info.getDescription(i));

							// isEnabled applies to the whole message: without it profile fields
							// are still set, but no day rows are added and no notification is
							// sent.
							if (info.isEnabled())
							{
								int rowCount = info.getRowCount(i);
								for (int j = 0; j < rowCount; j++)
								{
									int rowKey = info.getCellValue(i, j);
									data.getOrCreateDayItem(rowKey).setTitle(info.getCellNote(i, j));
								}
								data.setInitialized(true);

								shouldNotify = true;
							}
						}
					}
					// One checkItem for the whole batch, not one per entry.
					if (shouldNotify)
					{
						SignDeRecordManager.this.checkItem("1/");
					}
					break;
				}
			}
		});
	}
}
