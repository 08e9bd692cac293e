/*
 * An informational page about open-source libraries that shows only a fixed layout; `create`
 * builds it and attaches the given activity.
 */
package com.norraVik.view;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;

/**
 * 开源库
 *
 */
public class OpenSourceDescriptionView extends BaseView
{

	public static OpenSourceDescriptionView create(BaseActivity activity)
	{
		OpenSourceDescriptionView viewer = new OpenSourceDescriptionView();
		viewer.attachActivity(activity);
		return viewer;
	}

	public OpenSourceDescriptionView()
	{
		setLayoutResId(R.layout.open_source_description);
	}
}
