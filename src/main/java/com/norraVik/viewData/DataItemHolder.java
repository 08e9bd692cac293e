/*
 * Holds the data for one list row. It carries a title, a subtitle, a tag, an optional
 * ImageViewData, and highlighted and marked flags. The two constructors build either an
 * image-backed row or a text row. Every field also has a setter, so callers can change a row after
 * building it.
 */
package com.norraVik.viewData;

public class DataItemHolder {

	private String title = "";
	private String subtitle = "";
	private String tag = "";
	private ImageViewData viewData = null;
	private boolean highlighted = false;
	private boolean marked = false;

	/**
	 * Image-backed row: title, subtitle and tag stay "" and both flags stay false.
	 */
	public DataItemHolder(ImageViewData data) {
		this.viewData = data;
	}

	/**
	 * Text row: viewData stays null, so callers reading getViewData must handle null for rows
	 * built this way.
	 */
	public DataItemHolder(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public ImageViewData getViewData() {
		return viewData;
	}

	public void setViewData(ImageViewData viewData) {
		this.viewData = viewData;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

}
