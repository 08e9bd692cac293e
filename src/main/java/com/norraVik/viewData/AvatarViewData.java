/*
 * Adds a display name, an image type and a derived large-avatar URL to the clickable view data,
 * and loads the matching avatar into an ImageView. The large URL is cached in bigHeadUrl after it
 * is first derived, and setFileName clears it so the next call derives it again from the new file
 * name.
 */
package com.norraVik.viewData;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.imageEngine.HeadImageEngine;

public class AvatarViewData extends ClickableViewData
{
	private String displayName;
	private int imageType = 1;

	private String bigHeadUrl = null;


	public AvatarViewData(int index, int slot)
	{
		super(index, slot);
		this.displayName = "";
	}

	public AvatarViewData(String key)
	{
		super(key);
		this.displayName = "";
	}

	public String getDisplayName()
	{
		return this.displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setImageType(int imageType)
	{
		this.imageType = imageType;
	}

	public int getImageType()
	{
		return this.imageType;
	}

	@Override
	public void setFileName(String fileName)
	{
		super.setFileName(fileName);
		bigHeadUrl = null;
	}

	/**
	 * Inserts big_ before the last path segment, so a/b/c.jpg becomes a/b/big_c.jpg. An empty file
	 * name, one with no slash, or one whose last slash is its first character yields an empty
	 * string, which is not cached.
	 */
	public String getBigHeadFileUrl()
	{
		String headUrl;
		if (!TextUtils.isEmpty(bigHeadUrl))
		{
			headUrl = bigHeadUrl;
		} else
		{
			String fileUrl = getFileName();
			if (TextUtils.isEmpty(fileUrl))
			{
				headUrl = "";
			} else
			{
				int index = fileUrl.lastIndexOf('/');
				if (index < 1)
				{
					headUrl = "";
				} else
				{
					String path = fileUrl.substring(0, index);
					String name = fileUrl.substring(index + 1);
					bigHeadUrl = path + "/big_" + name;
					Logger2.debug("debugTest", "CCViewData(getBigHeadFileUrl) : " + fileUrl + " , " + path + " , " + name + " , " + bigHeadUrl);
					headUrl = bigHeadUrl;
				}
			}
		}

		return headUrl;
	}

	@Override
	public void loadInto(BaseActivity activity, ImageView view)
	{
		final HeadImageEngine engine = activity.getMainApp().getImageEngine();
		// A system head from the engine wins; otherwise types 0 and 99 load the user's head, type
		// 4 the default head, and any other type a group head chosen by type.
		final Drawable head = engine.getSystemHead(type, index, this.isClickable(), imageType);
		if (head != null)
		{
			engine.setHeadDrawable(view, ImageView.ScaleType.FIT_CENTER, head);
		} else if (type == 0)
		{
			engine.showUserHead(activity, view, this);
		} else if (type == 99)
		{
			engine.showUserHead(activity, view, this);
		} else if (type == 4)
		{
			engine.setDefaultHead(view);
		} else
		{
			engine.showGroupHead(type, view);
		}
	}
}
