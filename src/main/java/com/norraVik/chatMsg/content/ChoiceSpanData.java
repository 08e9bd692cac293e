/*
 * Carries a choice list: type, width, height, title and hint, plus parallel arrays of integer
 * codes and string labels. writeTo emits a short count followed by code/label pairs, and readFrom
 * rebuilds both arrays from that count. applySpan only runs the inherited pass, and createSpan
 * returns a BaseClickSpan.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;

import com.norraVik.chatMsg.span.BaseClickSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class ChoiceSpanData extends MessageContent{
	private int type;
	private int width;
	private int height;

	// 以下是数据
	private String title;
	private String hint;

	/**
	 * codes[i] pairs with labels[i]. labels must hold at least codes.length entries, or writeTo
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int[] codes;
	private String[] labels;

	public ChoiceSpanData(){
		// Sets no fields, so title, hint, codes and labels start null and the ints start at 0.
		super(21);
	}

	@Override
	protected void writeTo(SimpleByteBuffer buffer) {
		buffer.writeIntBigEndian(this.type);
		buffer.writeIntBigEndian(this.width);
		buffer.writeIntBigEndian(this.height);
		buffer.writeString(this.title);
		buffer.writeString(this.hint);

		// A null codes array is written as count 0 with no pairs after it. For example, codes {5,
		// 9} writes 2, then 5 and labels[0], then 9 and labels[1].
		int length = this.codes != null ? this.codes.length : 0;
		buffer.writeShortBigEndian(length);
		for(int i = 0; i < length; ++i){
			buffer.writeIntBigEndian(this.codes[i]);
			buffer.writeString(this.labels[i]);
		}
	}

	@Override
	protected void readFrom(SimpleByteBuffer buffer) {
		this.type = buffer.readInt();
		this.width = buffer.readInt	();
		this.height = buffer.readInt();
		this.title = buffer.readString();
		this.hint = buffer.readString();

		final int length = buffer.readShort();
		// A count of 0 or below allocates nothing and leaves codes and labels as they were, which
		// is null on a fresh instance.
		if(length > 0){
			this.codes = new int[length];
			this.labels = new String[length];
			for(int i = 0; i < length; ++i){
				this.codes[i] = buffer.readInt();
				this.labels[i] = buffer.readString();
			}
		}
	}

	@Override
	protected Object createSpan(MainApp mainApp) {
		return new BaseClickSpan(mainApp);
	}

	@Override
	public void applySpan(MainApp mainApp, SpannableString spannableString) {
		super.applySpan(mainApp, spannableString);
	}

	public int getType3() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public int[] getCodes() {
		return codes;
	}

	public void setCodes(int[] codes) {
		this.codes = codes;
	}

	public String[] getLabels() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public String getHint() {
		return hint;
	}
}
