/*
 * Carries an office assistant entry: category, subtype, priority, offsets, paddings and layout
 * mode, a hint, an optional JSON object, and rich-text content with an event and a list of
 * buttons. Plain values go straight into SimpleByteBuffer, and extraJson goes as its JSON text.
 * The content, event and buttons are packed into an Android Bundle, marshalled through a Parcel
 * and written as a length-prefixed byte block. readFrom undoes these steps in the same order, and
 * createSpan only returns a BaseClickSpan.
 */
package com.norraVik.chatMsg.content;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.norraVik.chatMsg.span.BaseClickSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.other.officeAssistantEvent.OfficeAssistantDefineButton;
import com.norraVik.objects.other.officeAssistantEvent.OfficeAssistantEventBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 办公助手的定义的span
 */

public class OfficeAssistantSpanData extends MessageContent{
	// 办公助手的分类
	private int subtype;
	private int priority;
	private int category;

	// 偏移量
	private int offsetX;
	private int offsetY;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	
	/**
	 * Null until set. writeTo stores null as "{}", so after a round trip this field becomes an
	 * empty JSONObject rather than null.
	 */
	private JSONObject extraJson;
	
	private CharSequence content;
	private OfficeAssistantEventBase event;
	/**
	 * getButtons returns this list itself, so a caller that changes it changes the buttons that
	 * writeTo will serialize.
	 */
	private ArrayList<OfficeAssistantDefineButton> buttons;
	private int layoutMode;
	private String hint;

	@Override
	public String toString() {
		// Prints category|subtype|priority, then offsetX|offsetY, then content and the buttons as
		// rendered by StringUtils.listToString.
		return "OADefineSpanData{" +
				category + "|" + subtype + "|" + priority + ", " +
				offsetX + "|" + offsetY + ", " +
				"content=" + content + ", " +
				"btn=" + StringUtils.listToString(buttons) +
				"}";
	}

	public OfficeAssistantSpanData() {
		// Passes 23 to MessageContent. Ints default to -1 except the paddings, which start at 0;
		// objects start null and hint starts empty.
		super(23);

		this.subtype = -1;
		this.priority = -1;
		this.category = -1;
		this.offsetX = -1;
		this.offsetY = -1;
		this.paddingLeft = 0;
		this.paddingTop = 0;
		this.paddingRight = 0;

		this.extraJson = null;
		
		this.content = null;
		this.event = null;
		this.buttons = null;
		this.layoutMode = -1;

		this.hint = "";
	}
	
	public JSONObject getExtraJson() {
		return extraJson;
	}

	public void setExtraJson(JSONObject extraJson) {
		this.extraJson = extraJson;
	}
	
	public void setContent(CharSequence content) {
		this.content = content;
	}
	
	public CharSequence getContent() {
		return this.content;
	}
	
	public void setEvent(OfficeAssistantEventBase eventBase) {
		this.event = eventBase;
	}
	
	public OfficeAssistantEventBase getEvent(){
		return this.event;
	}
	
	public void setButtons(ArrayList<OfficeAssistantDefineButton> buttons){
		this.buttons = buttons;
	}
	
	public List<OfficeAssistantDefineButton> getButtons(){
		return this.buttons;
	}
	
	public void setBasicInfo(int category, int subType, int priority, int layouMode, String hint){
		this.category = category;
		this.subtype = subType;
		this.priority = priority;
		this.layoutMode = layouMode;
		// A null or empty hint keeps the current value ("" on a fresh instance) instead of
		// overwriting it.
		if(!TextUtils.isEmpty(hint)){
			this.hint = hint;
		}
	}
	
	public void setPriority(int priority){
		this.priority = priority;
	}
	
	public int getCategory(){
		return this.category;
	}
	
	public int getSubtype(){
		return this.subtype;
	}
	
	public int getPriority(){
		return this.priority;
	}
	
	public void setOffset(int x, int y){
		this.offsetX = x;
		this.offsetY = y;
	}
	
	public int getOffsetY(){
		return this.offsetY;
	}
	
	public void setPadding(int l, int t, int r){
		this.paddingLeft = l;
		this.paddingTop = t;
		this.paddingRight = r;
	}
	
	public int getPaddingTop(){
		return this.paddingTop;
	}
	
	public int getPaddingRight(){
		return this.paddingRight;
	}
	
	public int getLayoutMode(){
		return this.layoutMode;
	}
	
	public String getHint(){
		return this.hint;
	}
	
	
	@Override
	protected void writeTo(SimpleByteBuffer buffer) {
		buffer.writeIntBigEndian(this.category);
		buffer.writeIntBigEndian(this.subtype);
		buffer.writeIntBigEndian(this.priority);
		buffer.writeIntBigEndian(this.offsetX);
		buffer.writeIntBigEndian(this.offsetY);
		buffer.writeIntBigEndian(this.paddingLeft);
		buffer.writeIntBigEndian(this.paddingTop);
		buffer.writeIntBigEndian(this.paddingRight);
		buffer.writeIntBigEndian(this.layoutMode);
		buffer.writeString(this.hint);
		
		// An unset extraJson is written as an empty JSON object.
		buffer.writeString(this.extraJson == null ? "{}" : this.extraJson.toString());
		
		// 内容、事件和按钮打包进Bundle后序列化
		Bundle bundle = new Bundle();
		// Keys are fixed: "s" for content, "e" for event, "btnSize" for the count, and "btn0",
		// "btn1" and so on per button. readFrom looks up exactly these keys.
		bundle.putCharSequence("s", this.content);
		bundle.putSerializable("e", this.event);
		int btnSize = this.buttons == null ? 0 : this.buttons.size();
		bundle.putInt("btnSize", btnSize);
		if(btnSize > 0){
			for(int i = 0; i < btnSize; ++i){
				bundle.putSerializable("btn" + i, this.buttons.get(i));
			}
		}
		// The block is prefixed with its byte length so readFrom can take exactly that many bytes
		// before unmarshalling, leaving the buffer positioned after the block.
		byte[] bundleBytes = marshalBundle(bundle);
		buffer.writeIntBigEndian(bundleBytes.length);
		buffer.writeBytes(bundleBytes);
	}

	@Override
	protected void readFrom(SimpleByteBuffer buffer) {
		this.category = buffer.readInt();
		this.subtype = buffer.readInt();
		this.priority = buffer.readInt();
		this.offsetX = buffer.readInt();
		this.offsetY = buffer.readInt();
		this.paddingLeft = buffer.readInt();
		this.paddingTop = buffer.readInt();
		this.paddingRight = buffer.readInt();
		this.layoutMode = buffer.readInt();
		this.hint = buffer.readString();
	
			try {
				// On malformed JSON the stack trace is printed, extraJson keeps its previous
				// value, and reading continues with the bundle block.
				this.extraJson = new JSONObject(buffer.readString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		int length = buffer.readInt();
		byte[] bundleBytes = buffer.readBytes(length);
		Bundle bundle = restoreFrom(bundleBytes);
		this.content = bundle.getCharSequence("s");
		this.event = (OfficeAssistantEventBase) bundle.getSerializable("e");
		// With a count of 0, buttons is left untouched, so a fresh instance keeps null and
		// getButtons returns null rather than an empty list. For example, two buttons are restored
		// from "btn0" then "btn1", in index order.
		int btnCount = bundle.getInt("btnSize");
		if(btnCount > 0){
			this.buttons = new ArrayList<OfficeAssistantDefineButton>();
			for(int i = 0; i < btnCount; ++i){
				// A stored value of another type under a "btn" key throws ClassCastException here.
				this.buttons.add(i, (OfficeAssistantDefineButton)bundle.getSerializable("btn" + i));
			}
		}
	}

	@Override
	protected Object createSpan(MainApp mainApp) {
		return new BaseClickSpan(mainApp);
	}

	private static byte[] marshalBundle(Bundle bundle) {
		 // The Parcel comes from Parcel.obtain and is recycled once the bytes are taken, so it
		 // must not be used after recycle.
		 Parcel parcel = Parcel.obtain();
		 parcel.writeBundle(bundle);
		 byte[] bytes = parcel.marshall();
		 parcel.recycle();
		 return bytes;
	}
	 
	private static Bundle restoreFrom(byte[] bytes) {
		 Parcel parcel = Parcel.obtain();
		 parcel.unmarshall(bytes, 0, bytes.length);
		 // unmarshall leaves the read position at the end of the data, so it must be reset to 0
		 // before readBundle can read anything.
		 parcel.setDataPosition(0);
		 Bundle bundle = parcel.readBundle();
		 parcel.recycle();
		 return bundle;
	}
}
