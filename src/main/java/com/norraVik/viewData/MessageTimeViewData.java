package com.norraVik.viewData;

import android.content.res.Resources;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TimeUtil;
import com.norraVik.misc.ValueUtil;

/**
 * Conversation row state. Title, counts, paths and loading state are delegated to an
 * ImageViewData, created from the title when none is passed in.
 */
public class MessageTimeViewData
{
	public static int defaultValue = -1;
	private int category;
	private int time;
	private String timeText;
	private String timeDisplay;
	private String nickname;
	private String summary;
	private int lastTime;
	private int extraCount;
	private boolean flagged;
	private boolean hidden;
	private int level;
	private int pinnedOrder;
	private int displayMode;
	private boolean dirty;
	private int pendingIndex;
	private ImageViewData model;
	/** unread messages of the conversation */
	private int unreadCount = 0;
	/** how the conversation alerts: 0 receive and remind, 1 more attention, 2 not receive, 4 receive without remind */
	private int notifyType = 0;
	/** 2 for a discussion group that was dissolved */
	private int groupType = 0;
	/** 1 while a message is still being sent, 3 when the last one failed */
	private int sendState = 0;
	/** messages that @ the user */
	private int atMeCount = 0;
	/** 1 when the conversation's messages are shielded */
	private int hintType = 0;
	/** the text not yet sent in the conversation, with the time it was left */
	private String draft = "";
	private int draftTime = 0;
	private String draftTimeText = "";
	/** set until the conversation's data arrived with a message, so "no message" shows */
	private boolean marked = false;

	public MessageTimeViewData(String title, ImageViewData model)
	{
		this.category = 0;
		this.time = 0;
		this.timeText = "";
		this.timeDisplay = "";
		this.nickname = "";
		this.summary = "";
		this.lastTime = 0;
		// -1 here and in pendingIndex marks an unset value.
		this.extraCount = -1;
		this.flagged = false;
		this.hidden = false;
		this.level = 0;
		this.pinnedOrder = 0;
		this.displayMode = 2;
		this.dirty = false;
		this.pendingIndex = -1;

		this.model = model;
		if (this.model == null)
		{
			this.model = ImageViewData.create(title);
		}
	}

	/**
	 * A time older than the stored one is ignored, so the shown time only moves forward; an equal
	 * time reformats. Today shows HH:mm, one day ago shows the "yesterday" string, under 7 days
	 * shows a weekday, and anything older shows a date.
	 */
	public void updateTimeText(int time, BaseActivity activity)
	{
		if (time < this.time)
		{
			return;
		}

		this.time = time;

		int result = TimeUtil.countDaysSince(time);
		if (result == 0)
		{
			this.timeText = TimeUtil.formatTime(time, "HH:mm");
		}
		else if (result == 1)
		{
			this.timeText = activity.getStringRes(R.string.yestoday);
		}
		else if (result < 7)
		{
			this.timeText = TimeUtil.getWeekDayName(activity, time, true);
		}
		else if (time <= 0)
		{
			this.timeText = activity.getStringRes(R.string.earlier);
		}
		else
		{
			this.timeText = TimeUtil.formatTime(time, "yyyy/MM/dd");
		}
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public void setSummary(String summary)
	{
		this.summary = summary;
	}

	public int getTime()
	{
		return this.time;
	}

	public String getTimeText()
	{
		return this.timeText;
	}

	public String getNickname()
	{
		return this.nickname;
	}

	public String getSummary()
	{
		return this.summary;
	}

	/**
	 * summary must be non-null; after setSummary(null) this call throws.
	 */
	public boolean hasSummary()
	{
		return this.summary.length() != 0;
	}

	public void setCategory(int category)
	{
		this.category = category;
	}

	public int getCategory()
	{
		return this.category;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	public void setExtraCount(int extraCount)
	{
		this.extraCount = extraCount;
	}

	public int getExtraCount()
	{
		return this.extraCount;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getLevel()
	{
		return this.level;
	}

	public void setPendingIndex(int index)
	{
		this.pendingIndex = index;
	}

	public int getPendingIndex()
	{
		return this.pendingIndex;
	}

	public void setDisplayMode(int displayMode)
	{
		this.displayMode = displayMode;
	}

	public int getDisplayMode()
	{
		return this.displayMode;
	}

	public void setPinnedOrder(int pinnedOrder)
	{
		this.pinnedOrder = pinnedOrder;
	}

	public int getPinnedOrder()
	{
		return this.pinnedOrder;
	}

	/**
	 * Only a positive order counts as pinned; the default 0 means not pinned.
	 */
	public boolean hasPinned()
	{
		return this.pinnedOrder > 0;
	}

	public int getLastTime()
	{
		return this.lastTime;
	}

	/**
	 * Unlike updateTimeText, this always overwrites and has three outcomes: today, yesterday, or
	 * "earlier" for any other day count.
	 */
	public void updateTimeTextWithResources(int time, Resources resources)
	{
		this.lastTime = time;
		int result = TimeUtil.countDaysSince(time);
		if (result == 0)
		{
			this.timeDisplay = TimeUtil.formatTime(time, ChatMsgViewData.TIME_FORMAT);
		}
		else if (result == 1)
		{
			this.timeDisplay = resources.getString(R.string.yestoday);
		}
		else
		{
			this.timeDisplay = resources.getString(R.string.earlier);
		}
	}

	public String getTimeDisplay()
	{
		return this.timeDisplay;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public boolean isDirty()
	{
		return this.dirty;
	}

	public ImageViewData getModel()
	{
		return this.model;
	}

	public int getCount()
	{
		return this.model.getIndex();
	}

	public int getUnread()
	{
		return this.model.getType();
	}

	public String getTitle()
	{
		return this.model.getKey();
	}

	public void setTitleText(String title)
	{
		this.model.setTitle(title);
	}

	public String getDraft()
	{
		return this.draft;
	}

	/**
	 * The draft left in the conversation and when; an empty text means none.
	 */
	public void setDraft(String draft, int draftTime, BaseActivity activity)
	{
		this.draft = draft == null ? "" : draft;
		this.draftTime = draftTime;
		this.draftTimeText = draftTime <= 0 ? "" : TimeUtil.formatTime(draftTime, ChatMsgViewData.TIME_FORMAT);
	}

	public boolean hasDraft()
	{
		return this.draft.length() != 0;
	}

	public int getDraftTime()
	{
		return this.draftTime;
	}

	public String getDraftTimeText()
	{
		return this.draftTimeText;
	}

	/**
	 * The later of the last message time and the update time.
	 */
	public int getLastMsgTime()
	{
		return Math.max(this.time, this.lastTime);
	}

	/**
	 * The text of whichever of the two times is later.
	 */
	public String getLastTimeText()
	{
		return this.lastTime > this.time ? this.timeDisplay : this.timeText;
	}

	/**
	 * The shared view data of the conversation's object, whose changes redraw the row.
	 */
	public ImageViewData getBindData()
	{
		return this.model;
	}

	/**
	 * The object's name, or its display name when it has one.
	 */
	public String getShowName()
	{
		if (this.model instanceof AvatarViewData && ((AvatarViewData) this.model).getDisplayName().length() != 0)
		{
			return ((AvatarViewData) this.model).getDisplayName();
		}
		return this.model.getTitle();
	}

	public void setUnreadCount(int unreadCount)
	{
		this.unreadCount = unreadCount;
	}

	public int getUnreadCount()
	{
		return this.unreadCount;
	}

	public void setNotifyType(int notifyType)
	{
		this.notifyType = notifyType;
	}

	public int getNotifyType()
	{
		return this.notifyType;
	}

	public void setGroupType(int groupType)
	{
		this.groupType = groupType;
	}

	public int getGroupType()
	{
		return this.groupType;
	}

	public void setSendState(int sendState)
	{
		this.sendState = sendState;
	}

	public int getSendState()
	{
		return this.sendState;
	}

	public void setAtMeCount(int atMeCount)
	{
		this.atMeCount = atMeCount;
	}

	public int getAtMeCount()
	{
		return this.atMeCount;
	}

	public void setHintType(int hintType)
	{
		this.hintType = hintType;
	}

	public int getHintType()
	{
		return this.hintType;
	}

	/**
	 * True for the system entries among users (speaker, my computer, office assistant, the
	 * verify lists, conference records), which cannot be called.
	 */
	public boolean isCallDisabled()
	{
		return this.model.getType() == 0 && ValueUtil.contains(this.model.getIndex(), new int[]{0, 5, 6, 7, 8, 9, 23});
	}

	public void setMarked(boolean marked)
	{
		this.marked = marked;
	}

	/**
	 * True while the conversation was added without its data; the data marks it once.
	 */
	public boolean shouldMark()
	{
		return !this.marked;
	}

	/**
	 * "No message" shows for a marked conversation that has no last message.
	 */
	public boolean isShowNoMsg()
	{
		return this.marked;
	}

	public void setFilePath(String filePath)
	{
		this.model.setFilePath(filePath);
	}

	public void setThumbPath(String thumbPath)
	{
		this.model.setThumbPath(thumbPath);
	}

	/**
	 * These avatar setters do nothing when the model isn't an AvatarViewData.
	 */
	public void setAvatarPaused(boolean paused)
	{
		if (this.model instanceof AvatarViewData)
		{
			((AvatarViewData)this.model).setClickable(paused);
		}
	}

	public boolean hasAvatarFlag()
	{
		return (this.model instanceof AvatarViewData) && ((AvatarViewData)this.model).isClickable();
	}

	public void setAvatarImageType(int avatarType)
	{
		if (this.model instanceof AvatarViewData)
		{
			((AvatarViewData)this.model).setImageType(avatarType);
		}
	}

	public void refresh()
	{
		this.model.startLoading();
	}

	public boolean isSelected()
	{
		return this.model.isLoading();
	}

	public boolean isEnabled()
	{
		return this.model.isPaused();
	}

	public void setModelPaused(boolean paused)
	{
		this.model.setPaused(paused);
	}

	public void loadInto(BaseActivity baseActivity, ImageView view)
	{
		this.model.loadInto(baseActivity, view);
	}
}
