/*
 * A tag cache for image tags: each tag is keyed and stored by its file name, counted as one color
 * span, and saved or restored as that single text field.
 */
package com.norraVik.chatMsg;

import com.norraVik.chatMsg.tag.TagSpanCache;
import com.norraVik.core.MainApp;

public class ImageTagHandler extends TagSpanCache {

	public ImageTagHandler(MainApp mainApp) {
		// The pattern matches "[图片", then at least one character other than "]", up to the first
		// "]".
		super(mainApp, "\\[图片[^\\]]+?\\]", 1);
	}
	
	/**
	 * fid is passed along, but neither buildKey nor createEntry reads it.
	 */
	public String buildTag(String fileName, String fid) {
		return this.obtainTag(fileName, fid);
	}

	@Override
	protected String buildKey(Object... args) {
		// Only the first argument, the file name, is used as the key. createEntry also stores only
		// that argument as the text.
		return (String)args[0];
	}

	@Override
	protected String buildPlaceholder(Object... args) {
		// Ignores args; whatever takeBidiMark(true) returns sits between "图片" and "]".
		return String.format("[图片%s]", this.takeBidiMark(true));
	}

	@Override
	protected void accumulate(Object tagData, TagStats stats) {
		this.countMatch((ImageTagData) tagData, stats);
	}

	@Override
	protected Object createEntry(Object... args) {
		return this.createTagData(args);
	}
	
	protected ImageTagData createTagData(Object... args) {
		ImageTagData data = new ImageTagData();
		data.setText((String)args[0]);
		return data;
	}
	
	protected void countMatch(ImageTagData ImageTagData, TagStats stats) {
		// Each image tag adds exactly one to colorSpans.
		stats.colorSpans ++;
	}
	
	public static class ImageTagData extends TagEntry {
		private String text = "";
		
		void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return this.text;
		}

		/**
		 * extraFields and restoreExtras round-trip the text; an array of any length other than 1
		 * leaves the text unchanged.
		 */
		@Override
		protected String[] extraFields() {
			return new String[] { this.text };
		}

		@Override
		protected void restoreExtras(String[] datas) {
			if(datas.length == 1) {
				this.text = datas[0];
			}
		}
	}
}
