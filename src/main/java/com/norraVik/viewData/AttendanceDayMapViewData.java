/*
 * Extends the avatar view data with a map from day index to AttendanceDayItem, plus member text
 * such as nickname, author and tag. Both constructors build an empty map before any lookup can
 * run. Day text comes from each item's detail name. getDisplayTextOrDay falls back in layers:
 * custom text first, then the day item's title, then this object's own inherited title.
 */
package com.norraVik.viewData;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.misc.HashList;

import java.util.LinkedList;

public class AttendanceDayMapViewData extends AvatarViewData
{
	/**
	 * Keyed by day index; package-visible, and containsAllDaysOf reads another instance's map
	 * through it directly.
	 */
	HashList<Integer, AttendanceDayItem> dayItems;

	private String label = "";
	private String tag = "";

	private String nickname = "";
	private String author = "";
	// Set once the member info reply has filled this item.
	private boolean initialized = false;

	public AttendanceDayMapViewData(int index, int slot)
	{
		super(index, slot);
		initDayItems();
	}

	public AttendanceDayMapViewData(String key)
	{
		super(key);
		initDayItems();
	}

	private void initDayItems()
	{
		this.dayItems = new HashList<>();
	}

	public String getNickname()
	{
		return this.nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getAuthor()
	{
		return this.author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public boolean isInitialized()
	{
		return this.initialized;
	}

	public void setInitialized(boolean initialized)
	{
		this.initialized = initialized;
	}

	public String getTag()
	{
		return this.tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	@Nullable
	public AttendanceDayItem getDayItem(int dayIndex)
	{
		return dayItems.get(dayIndex);
	}

	/**
	 * Looks the day up first and builds a new item only when none exists; the item is then passed
	 * to append under the same day index and returned.
	 */
	@NonNull
	public AttendanceDayItem getOrCreateDayItem(int dayIndex)
	{
		AttendanceDayItem item = dayItems.get(dayIndex);
		if (item == null)
		{
			item = new AttendanceDayItem(index, dayIndex);
		}
		dayItems.append(dayIndex, item);
		return item;
	}

	public boolean hasDayItem(int dayIndex)
	{
		return (dayItems.remove(dayIndex) != null);
	}

	@NonNull
	public HashList<Integer, AttendanceDayItem> getDayItemMap()
	{
		return dayItems.copy();
	}

	@NonNull
	public HashList<Integer, String> getDayTextMap()
	{
		// Builds a new map from each day index to that item's detail name; a detail whose name was
		// never set maps its day to null.
		final HashList<Integer, String> map = new HashList<>();
		for (AttendanceDayItem item : dayItems.values())
		{
			map.append(item.getDayIndex(), item.getDetailName());
		}
		return map;
	}

	@NonNull
	public LinkedList<Integer> getDayKeys()
	{
		return dayItems.keys();
	}

	@NonNull
	public LinkedList<AttendanceDayItem> getDayItems()
	{
		return dayItems.values();
	}

	@Nullable
	public AttendanceDayItem findDayItem(int dayOfWeek)
	{
		return dayItems.get(dayOfWeek);
	}

	public boolean containsDay(int dayOfWeek)
	{
		return dayItems.containsKey(dayOfWeek);
	}

	public int getDayCount()
	{
		return dayItems.size();
	}

	@Nullable
	public String getDayText(int dayIndex)
	{
		AttendanceDayItem item = dayItems.get(dayIndex);
		return item == null ? null : item.getDetailName();
	}

	/**
	 * True only when every day key here is also a key in that; a null argument gives false, and an
	 * empty map here gives true for any non-null argument. Example: days 1 and 3 here, days 1, 2
	 * and 3 there, so both checks pass and the result is true.
	 */
	public boolean containsAllDaysOf(AttendanceDayMapViewData that)
	{
		boolean containsAllDays = false;

		if (that != null)
		{
			containsAllDays = true;
			HashList<Integer, AttendanceDayItem> items = that.dayItems;
			for (int dayOfWeek: this.dayItems.keys())
			{
				if (!items.containsKey(dayOfWeek))
				{
					containsAllDays = false;
					break;
				}
			}
		}

		return containsAllDays;
	}

	/**
	 * Uses the day item's own title when the day exists, else the inherited getTitle(); the item's
	 * title may itself be null.
	 */
	public String getDayTextOrDefault(int dayOfWeek)
	{
		AttendanceDayItem item = dayItems.get(dayOfWeek);
		return item == null ? getTitle() : item.getTitle();
	}

	public String getDisplayTextOrDay(int day)
	{
		final String customText = getCustomText();
		return TextUtils.isEmpty(customText) ? getDayTextOrDefault(day) : customText;
	}
}
