/*
 * Holds a typed text/link pair plus an extra start/end range as message content, writes those
 * fields to and reads them from a SimpleByteBuffer, and decorates a SpannableString. applySpan
 * first runs the inherited MessageContent.applySpan and then lays a GroupCardSpan over the same
 * getStart()..getEnd() range. createSpan separately supplies a NetErrorClickableSpan built from
 * type, text and link.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;
import android.text.Spanned;

import com.norraVik.chatMsg.span.GroupCardSpan;
import com.norraVik.chatMsg.span.NetErrorClickableSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class ActionSpanData extends MessageContent{

	// -------------------------------------------------------------------------
	// 成员变量
	private int type;
	private String text;
	private String link;
	private int extraStart;
	private int extraEnd;

	// -------------------------------------------------------------------------
	// 初始化代码
	public ActionSpanData() {
		// Passes 19 to MessageContent. Every field starts at zero or empty, so a fresh instance
		// serializes without nulls.
		super(19);
		this.type = 0;
		this.text = "";
		this.link = "";
		this.extraStart = 0;
		this.extraEnd = 0;
	}

	// -------------------------------------------------------------------------
	// get/set方法
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType2() {
		return type;
	}

	// -------------------------------------------------------------------------
	// 父类方法继承
	@Override
	protected void writeTo(SimpleByteBuffer buffer) {
		// Field order here is the wire format: readFrom consumes type, text, link, extraStart and
		// extraEnd in this same order, so adding or reordering a field means changing both methods
		// together.
		buffer.writeIntBigEndian(this.type);
		buffer.writeString(this.text);
		buffer.writeString(this.link);
		buffer.writeIntBigEndian(this.extraStart);
		buffer.writeIntBigEndian(this.extraEnd);
	}

	@Override
	protected void readFrom(SimpleByteBuffer buffer) {
		this.type = buffer.readInt();
		this.text = buffer.readString();
		this.link = buffer.readString();
		this.extraStart = buffer.readInt();
		this.extraEnd = buffer.readInt();
	}

	// -------------------------------------------------------------------------
	// get/set方法

	public void setExtraRange(int s, int e){
		// The range is only stored and serialized; nothing in this class reads it when building
		// spans.
		this.extraStart = s;
		this.extraEnd = e;
	}

	public int getExtraStart(){
		return this.extraStart;
	}

	public int getExtraEnd(){
		return this.extraEnd;
	}

	//-----------------------------------------------------------
	private void applyBase(MainApp mainApp, SpannableString spannableString) {
		super.applySpan(mainApp, spannableString);
	}

	@Override
	protected Object createSpan(MainApp mainApp) {
		return new NetErrorClickableSpan(mainApp, this.type, text, link);
	}

	@Override
	public void applySpan(MainApp mainApp, SpannableString spannableString) {
		// The inherited pass runs before the GroupCardSpan is added, so both cover the same
		// characters, with the group card set last.
		applyBase(mainApp, spannableString);

		{ // spannable从我所要求的起点到终点，呈现所需的效果
			GroupCardSpan span = new GroupCardSpan(mainApp, text, link);
			spannableString.setSpan(span, this.getStart(), this.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

}
