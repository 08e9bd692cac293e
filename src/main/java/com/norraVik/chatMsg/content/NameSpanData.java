/*
 * Keeps a name with an index and count, serializes all three, and builds a TextStyleSpan from
 * index and count alone; applySpan just runs the inherited pass.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;

import com.norraVik.chatMsg.span.TextStyleSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class NameSpanData extends MessageContent{
	/**
	 * Serialized but never passed to the span, and there is no getter, so it only travels through
	 * writeTo and readFrom.
	 */
	private String name;
	private int index;
	private int count;
	
	public NameSpanData(){
		super(11);
		this.name = "";
		this.index = 0;
		this.count = 0;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setIndex(int index){
		this.index = index;
	}
	
	public void setCount(int count){
		this.count = count;
	}
	
	@Override
	protected void writeTo(SimpleByteBuffer buffer) {
		buffer.writeString(this.name);
		buffer.writeIntBigEndian(this.index);
		buffer.writeIntBigEndian(this.count);
	}

	@Override
	protected void readFrom(SimpleByteBuffer buffer) {
		this.name = buffer.readString();
		this.index = buffer.readInt();
		this.count = buffer.readInt();
	}

	@Override
	public void applySpan(MainApp mainApp, SpannableString spannableString) {
		super.applySpan(mainApp, spannableString);
	}

	@Override
	protected Object createSpan(MainApp mainApp) {
		// The span receives the index and count exactly as stored; with the constructor defaults
		// both are 0.
		return new TextStyleSpan(mainApp, this.index, this.count);
	}
	
}
