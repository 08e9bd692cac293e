/*
 * Represents an image placed in a message. It serializes the image address, a cache path, an
 * alignment and a size type, and attaches a lazily created CacheImageSpan over its range. That
 * span object is cached in drawableSpan across applySpan calls until clearDrawable drops it, and
 * getDrawable reads through the cache. createSpan separately returns a PreviewSpan built from url
 * and alignment.
 */
package com.norraVik.chatMsg.content;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

import com.norraVik.chatMsg.span.CacheImageSpan;
import com.norraVik.chatMsg.span.PreviewSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.task.DownloadThumImageTask;

public class EmojiSpanData extends MessageContent{

	private String url;
	/**
	 * Not serialized: after readFrom it is not reset, and on a fresh instance it stays null until
	 * the next applySpan creates it.
	 */
	private DynamicDrawableSpan drawableSpan;
	private String cachePath;
	private int sizeType; //大小的不同表现方式
	private int alignment; //对其表现格式

	public EmojiSpanData() {
		super(1);
		this.url = "";
		this.drawableSpan = null;
		this.cachePath = null;
		this.sizeType = 0;
		this.alignment = 0;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAlignment(int align) {
		this.alignment = align;
	}
	
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public int getSizeType() {
		return sizeType;
	}

	public void setSizeType(int sizeType) {
		this.sizeType = sizeType;
	}

	@Override
	protected void writeTo(SimpleByteBuffer buffer) {
		buffer.writeString(this.url);
		buffer.writeString(this.cachePath); //缓存图片的路径
		// Only the low 8 bits of alignment are written; for example, 300 becomes (byte)44. Values
		// must fit in a byte to round-trip.
		buffer.writeByte((byte)this.alignment);
		buffer.writeIntBigEndian(this.sizeType);
	}

	@Override
	protected void readFrom(SimpleByteBuffer buffer) {
		this.url = buffer.readString();
		this.cachePath = buffer.readString(); //缓存图片的路径
		this.alignment = buffer.readByte();
		this.sizeType = buffer.readInt();
	}

	public void clearDrawable(){ // 清除已创建的图片span，下次applySpan时重新创建
		this.drawableSpan = null;
	}
	
	public Drawable getDrawable(){
		// Returns null until applySpan has run once, and again after clearDrawable.
		return this.drawableSpan == null ? null : this.drawableSpan.getDrawable();
	}

	@Override
	protected Object createSpan(MainApp mainApp) {
		return new PreviewSpan(mainApp, this.url, this.alignment);
	}

	@Override
	public void applySpan(MainApp mainApp, SpannableString spannableString) {
		super.applySpan(mainApp, spannableString);

		if(this.drawableSpan == null){
			// 图片span尚未创建
			String filename = DownloadThumImageTask.getThumbFileName(url); //根据url生成缩略图文件名

			// Created once and then reused, so a later setUrl does not reach the span until
			// clearDrawable is called.
			this.drawableSpan = new CacheImageSpan(mainApp, this.url, filename, 0);
		}

		// 对应范围的部分放上图片
		spannableString.setSpan(this.drawableSpan, this.getStart(), this.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	public String getCachePath(){
		return this.cachePath;
	}
}
