/*
 * Contract for content views hosted by NetdiskDetailView: take an id, redraw, report a download
 * path.
 */
package com.norraVik.view.netdisk;

import com.norraVik.view.BaseView;

public abstract class NetdiskDetailViewBase extends BaseView{
	public abstract void setFileId(String id);

	public abstract void refreshContent();

	public abstract String getUrl();
}
