package com.norraVik.viewData;

import android.content.res.Resources;
import android.widget.ImageView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.TimeUtil;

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
		return this.model.getDisplayTitle();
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
			((AvatarViewData)this.model).setFlag(paused);
		}
	}

	public boolean hasAvatarFlag()
	{
		return (this.model instanceof AvatarViewData) && ((AvatarViewData)this.model).isFlagged();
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
