/*
 * Describes a card embedded in a message: group and span ids, title, text, a second range, image
 * and thumbnail addresses, extra data, a link, a clickable flag and a level. writeTo and readFrom
 * mirror each other field by field. applySpan adds a CardSpan built from text and spanId after the
 * inherited pass, and createSpan hands spanId to a UserCardSpan.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;
import android.text.Spanned;

import com.norraVik.chatMsg.span.CardSpan;
import com.norraVik.chatMsg.span.UserCardSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class CardSpanData extends MessageContent {

	//----------------- 成员变量 ----------------------
	private int groupId;
	private int spanId;
	private String title;					//为卡片的标题
	private String text;
	/**
	 * This second range is set through setRange2 and kept apart from the base start/end that
	 * applySpan uses; this class only serializes it.
	 */
	private int start2;
	private int end2;
	private String imageUrl;
	private String thumbUrl;
	private String extra;
	private String link;
	private boolean clickable;
	private int level;

	//----------------- 初始化代码 -------------------
	public CardSpanData() {
		// Passes 7 to MessageContent. Ints start at 0, strings start empty and clickable starts
		// false.
		super(7);
		this.groupId = 0;
		this.spanId = 0;
		this.title = "";
		this.text = "";
		this.start2 = 0;
		this.end2 = 0;
		this.clickable = false;
		this.imageUrl = "";
		this.thumbUrl = "";
		this.extra = "";
		this.link = "";
		this.level = 0;
	} // CardSpanData 结束

	@Override
	protected void writeTo(SimpleByteBuffer buffer) {
		buffer.writeIntBigEndian(this.groupId);
		buffer.writeIntBigEndian(this.spanId);
		buffer.writeString(this.title);
		buffer.writeString(this.text);
		buffer.writeIntBigEndian(this.start2);
		buffer.writeIntBigEndian(this.end2);
		// The flag takes one byte, 1 for true and 0 for false. readFrom treats only an exact 1 as
		// true, so any other stored byte reads back as false.
		buffer.writeByte((byte)(this.clickable ? 1 : 0));
		buffer.writeString(this.imageUrl);
		buffer.writeString(this.thumbUrl);
		buffer.writeString(this.extra);
		buffer.writeString(this.link);
		// level is last on the wire, so a field appended after it must also be read after level in
		// readFrom.
		buffer.writeIntBigEndian(level);
	}

	@Override
	protected void readFrom(SimpleByteBuffer buffer) {
		this.groupId = buffer.readInt();
		this.spanId = buffer.readInt();
		this.title = buffer.readString();
		this.text = buffer.readString();
		this.start2 = buffer.readInt();
		this.end2 = buffer.readInt();
		this.clickable = buffer.readByte() == 1;
		this.imageUrl = buffer.readString();
		this.thumbUrl = buffer.readString();
		this.extra = buffer.readString();
		this.link = buffer.readString();
		this.level = buffer.readInt();
	}

	//----------------- get/set -------------------
	public int getGroupId() {
		return this.groupId;
	}

	public void setGroupId(int gid) {
		this.groupId = gid;
	}
	
	public void setSpanId(int newId) {
		this.spanId = newId;
	}

	public int getSpanId() {
		return this.spanId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	public void setText(String str) {
		this.text = str;
	}

	public int getStart2() {
		return this.start2;
	}
	public int getEnd2() {
		return this.end2;
	}
	/**
	 * No check that start <= end; both values are stored as given.
	 */
	public void setRange2(int start, int end) {
		this.start2 = start;
		this.end2 = end;
	}

	public String getText() {
		return this.text;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}


	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	// ---------------- 继承父类的方法 -----------------
	@Override
	protected Object createSpan(MainApp mainApp) {
		return new UserCardSpan(mainApp, this.spanId);
	}

	@Override
	public void applySpan(MainApp mainApp, SpannableString spannableString) {
		// The inherited pass runs first. The CardSpan then covers getStart()..getEnd(), the base
		// range, not start2..end2.
		super.applySpan(mainApp, spannableString);

		CardSpan span = new CardSpan(mainApp, this.getText(), this.getSpanId());
		spannableString.setSpan(span, this.getStart(), this.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
