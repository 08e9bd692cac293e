/*
 * Holds the sign records of one selected user for a signId, per date. onMemberDelete picks the
 * user and gives it a fresh userInfo, and requestSigns sends signId, the parsed user id and date.
 * Handler 29 with sub-command 1 rebuilds the record list for a date, and sub-command 2 fills
 * details into records that already exist. Handler 2 with sub-command 3 fills userInfo's profile.
 * Records live in userItems by id and are shared across dates. reset returns every field to its
 * constructor value before calling the base reset.
 */
package com.norraVik.objmgr.list;

import android.os.Message;

import com.norraVik.activity.BaseActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.UrlEncoder;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ChatGroupCmd;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.task.DownloadThumImageTask;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.ListSectionData;

import java.util.Hashtable;

public class SignUserRecordManager extends BaseViewManager
{
	/**
	 * Records by id shared across dates; each keeps the userInfo that was current when it was
	 * created.
	 */
	private Hashtable<Integer, ListSectionData> userItems;
	private HashList<Integer, HashList<Integer, ListSectionData>> signsByDate;
	private AttendanceDayMapViewData userInfo;
	private int date;
	/**
	 * Starts empty and holds the selected user's hash key, compared in onMemberDelete and parsed
	 * for requests and replies.
	 */
	private String userKey;
	private int signId;

	public SignUserRecordManager()
	{
		this.userItems = null;
		this.signsByDate = null;
		this.userInfo = null;
		this.date = 0;
		this.userKey = "";
		this.signId = -1;

		this.userItems = new Hashtable();
		this.signsByDate = new HashList();
	}

	public int getSignId()
	{
		return this.signId;
	}

	public void setSignId(int signId)
	{
		this.signId = signId;
	}

	@Override
	public void reset()
	{
		this.signId = -1;
		this.signsByDate.clear();
		this.userItems.clear();
		this.userInfo = null;
		this.date = 0;
		this.userKey = "";
		super.reset();
	}

	public int getDate()
	{
		return this.date;
	}

	public void setDate(int d)
	{
		this.date = d;
	}

	/**
	 * userInfo is replaced only when the key changes. Selecting the same key again keeps its
	 * loaded data, and records created earlier still reference the previous userInfo.
	 */
	public void onMemberDelete(String key) {
		if (!this.userKey.equals(key))
		{
			this.userKey = key;
			this.userInfo = new AttendanceDayMapViewData(this.userKey);
		}
	}

	public void requestSigns(BaseActivity activity) {
		// The user id is parsed from userKey, so onMemberDelete and setDate should run before
		// this.
		ChatGroupCmd cmd = ChatGroupCmd.createEntryUpdate(this.signId, BaseChatObject.parseHashId(this.userKey), this.date);
		activity.sendMessage(cmd);
	}

	/**
	 * Returns null for a date with no reply yet.
	 */
	public HashList<Integer, ListSectionData> getSignsForDate()
	{
		return this.signsByDate.get(Integer.valueOf(this.date));
	}

	/**
	 * Binds the current userInfo into a record only when the record is first created.
	 */
	private ListSectionData getOrCreateItem(int uid)
	{
		ListSectionData record = this.userItems.get(Integer.valueOf(uid));
		if (record == null)
		{
			record = new ListSectionData(uid, this.userInfo);
			this.userItems.put(Integer.valueOf(uid), record);
		}
		return record;
	}

	public ListSectionData getItem(int uid)
	{
		return this.userItems.get(Integer.valueOf(uid));
	}

	private HashList<Integer, ListSectionData> getOrCreateDateMap(int date) {
		HashList<Integer, ListSectionData> dateMap = this.signsByDate.get(Integer.valueOf(date));
		if (dateMap == null)
		{
			dateMap = new HashList<Integer, ListSectionData>();
			this.signsByDate.append(Integer.valueOf(date), dateMap);
		}
		return dateMap;
	}

	public void registerListeners(BaseActivity activity)
	{
		activity.addMessageHandler(29, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ChatGroupCmd info = ChatGroupCmd.fromBundle(msg.getData());
				switch (info.getSubCMD())
				{
				case 1:
					int signId = info.getType();
					// Replies for a different signId are ignored entirely.
					if (SignUserRecordManager.this.signId != signId)
					{
						Logger2.debug("sign~", "SignReadUserRecordFG(SUB_GET_USER_SIGN_LIST) : " + SignUserRecordManager.this.signId + " , " + signId);
						return;
					}
					int date = info.getCount();
					// The reply's mode field carries the user id, so a late reply for a previously
					// selected user does not overwrite the current one.
					int uid = info.getMode();
					if (uid == BaseChatObject.parseHashId(SignUserRecordManager.this.userKey))
					{
						HashList dateMap = SignUserRecordManager.this.getOrCreateDateMap(date);
						// The date's list is cleared before refilling, so each reply replaces the
						// earlier one.
						if (dateMap.size() > 0)
							dateMap.clear();
						int count = info.getValueAt(0);
						for (int i = 0; i < count; i++)
						{
							int userId = info.getPairValue(0, i);
							ListSectionData record = SignUserRecordManager.this.getOrCreateItem(userId);
							dateMap.append(Integer.valueOf(userId), record);
						}
						// Stored for any date, but only the current date triggers a notification.
						if (SignUserRecordManager.this.date == date)
							SignUserRecordManager.this.checkItem("1/");
						else {
							Logger2.wtf("sign~", "SignReadDeRecordFG,notCurrentDate");
						}

					}

					break;
				// Updates only records that sub-command 1 already created; ids not in userItems
				// are skipped.
				case 2:
					int count = info.getTotal();
					for (int i = 0; i < count; i++)
					{
						int userId = info.getSlotA(i);
						ListSectionData record = SignUserRecordManager.this.userItems.get(Integer.valueOf(userId));
						if (record != null)
						{
							record.setCount(info.getSlotB(i));

							record.setTitle(info.getNameAt(i));
							record.setSubtitle(info.getTagAt(i));

							int tagCount = info.getLevelAt(i);
							// At most 4 tags are written: a level of 6 writes 4, and 0 or negative
							// leaves the existing tags untouched.
							if (tagCount > 4) tagCount = 4;
							if (tagCount > 0)
							{
								String[] tags = record.getTags();
								String[] extraTags = record.getExtraTags();
								// Existing arrays are reused when long enough. Only the first tagCount
								// slots are overwritten, and any later slots keep their older values.
								if (tags == null || tags.length < tagCount)
									tags = new String[tagCount];
								if (extraTags == null || extraTags.length < tagCount)
									extraTags = new String[tagCount];
								for (int j = 0; j < tagCount; j++)
								{
									String desc = info.getKeyedText(i, j);
									// extraTags get the thumbnail URL derived from the raw
									// description, while tags store that description URL-encoded.
									String extra = DownloadThumImageTask.getThumbUrl(desc);

									tags[j] = UrlEncoder.encodeUrl(desc);
									extraTags[j] = extra;
								}
								record.setTags(tags);
								record.setExtraTags(extraTags);
							}
							record.setSelected(true);

							// Notifies per record with its id as text, unlike the single checkItem
							// of the other replies.
							SignUserRecordManager.this.setItemText("1/", String.valueOf(userId));
						}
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
				int count = info.getCount();
				// Nothing is applied until onMemberDelete has selected a user.
				if (SignUserRecordManager.this.userInfo != null)
					switch (info.getSubCMD())
					{
					case 3:
						boolean shouldNotify = false;
						for (int i = 0; i < count; i++)
						{
							// Matches entries by comparing the user key with each entry's text.
							if (SignUserRecordManager.this.userInfo.getKey().equals(info.getText(i)))
							{
								SignUserRecordManager.this.userInfo.setTitle(info.getTitle(i));
								SignUserRecordManager.this.userInfo.setNickname(info.getNickname(i));
								SignUserRecordManager.this.userInfo.setThumbPath(info.getThumbnail(i));
								SignUserRecordManager.this.userInfo.setAuthor(info.getAuthor(i));
								SignUserRecordManager.this.userInfo.setFileName(info.getDescription(i));

								// Day rows and the notification come only when the message is
								// enabled; profile fields are set either way.
								if (info.isEnabled())
								{
									int rowCount = info.getRowCount(i);
									for (int j = 0; j < rowCount; j++)
									{
										int rowKey = info.getCellValue(i, j);
										SignUserRecordManager.this.userInfo.getOrCreateDayItem(rowKey).setTitle(info.getCellNote(i, j));
									}
									SignUserRecordManager.this.userInfo.setInitialized(true);

									shouldNotify = true;
								}
							}

						}

						if (shouldNotify)
						{
							SignUserRecordManager.this.checkItem("1/");
						}
					}
			}
		});
	}
}
