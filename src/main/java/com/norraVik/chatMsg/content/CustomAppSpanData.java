/*
 * Stores the layout, styling, link, action, badge and rich-value settings of a custom app card in
 * one message content object. writeTo serializes every field in a fixed sequence and readFrom
 * reads them back in that same sequence, so the two methods together define the wire format.
 * Rendering adds nothing of its own: applySpan only runs the inherited pass, and createSpan
 * returns a plain BaseClickSpan. setCustomAppImageUrl derives a local image name from a file
 * address instead of storing the address.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;

import com.norraVik.chatMsg.span.BaseClickSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;

public class CustomAppSpanData extends MessageContent {

	//------------------------------- 消息的成员变量 ----------------------------------
	private int leftMargin;
	private int rightMargin;
	private int topMargin;

	private String title;
	private String subtitle;
	
	private int iconSize;
	/**
	 * The icon is described by both a remote address and a local path. writeTo emits iconUrl
	 * before iconPath, and readFrom takes them in that order.
	 */
	private String iconUrl;
	private String iconPath;
	
	/**
	 * Colors are kept as plain ints; the default -1 is written like any other value.
	 */
	private int bgColor;

	private int textColor;
	private int textSize;
	
	/**
	 * The button's text and address travel together right after textSize on the wire.
	 */
	private String buttonText;
	private String buttonUrl;
	
	private int cornerRadius;
	private int borderWidth;
	private int borderColor;
	
	private int shadowLevel;
	
	/**
	 * Image and link strings form one contiguous string block in writeTo: imageUrl, imagePath,
	 * linkUrl, linkText, linkTitle, then contentDesc.
	 */
	private String imageUrl;
	private String imagePath;
	private String linkUrl;
	private String linkText;
	private String linkTitle;
	private String contentDesc;
	
	private int gravity;
	private int mode;
	private String tagName;
	private int status;
	
	/**
	 * The action fields travel as a block: name, type, code and flag, followed by extraData and
	 * extraTag.
	 */
	private String actionName;
	private int actionType;
	private int actionCode;
	private int actionFlag;
	private String extraData;
	
	private String extraTag;
	
	private int flags;
	
	private String previewUrl;
	
	private int priority;
	
	private int badgeColor;
	/**
	 * customImageName has no plain setter; it is filled only by setCustomAppImageUrl, which adds
	 * the "custom_img_" prefix.
	 */
	private String customAppName;
	private String badgeText;
	private String customImageName;

	private String downloadUrl;
	
	/**
	 * richType and richValue are set together by setRichTypeAndValue and close the wire format.
	 */
	private int richType;
	private String richValue;
	//---------------------------- 初始化代码 -----------------------------------
	public CustomAppSpanData(){
		// Passes 18 to MessageContent. Most int settings start at -1, while mode and status start
		// at 0. Every string starts empty, so a freshly built instance hands writeTo no nulls.
		super(18);
		this.leftMargin = -1;
		this.rightMargin = -1;
		this.topMargin = -1;
		
		this.title = "";
		this.subtitle = "";
		this.iconSize = -1;
		this.iconPath = "";
		this.iconUrl = "";
		
		this.bgColor = -1;
		this.textColor = -1;
		this.textSize = -1;
		
		this.buttonText = "";
		this.buttonUrl = "";
		
		this.cornerRadius = -1;
		this.borderWidth = -1;
		this.borderColor = -1;
		this.shadowLevel = -1;
		
		this.imagePath = "";
		this.imageUrl = "";
		this.linkUrl = "";
		this.linkText = "";
		this.linkTitle = "";
		this.contentDesc = "";
		
		this.gravity = -1;
		
		this.actionName = "";
		this.actionType = -1;
		this.actionCode = -1;
		this.actionFlag = -1;
		this.extraData = "";
		this.extraTag = "";
		
		this.mode = 0;
		this.tagName = "";
		this.status = 0 ;
		this.flags = -1;
		this.previewUrl = "";
		this.priority = -1;
		this.badgeColor = -1;
		this.customAppName = "";
		this.badgeText = "";
		this.customImageName = "";
		this.downloadUrl = "";
		this.richType = -1;
		this.richValue = "";
	}

	@Override
	protected void writeTo(SimpleByteBuffer buffer) {
		// Wire order: margins, title, subtitle, icon, colors and text size, button, border and
		// shadow, image and link strings, gravity, action block, mode, tag, status, flags,
		// preview, priority, badge color, app name, badge text, image name, download address, rich
		// pair. readFrom must follow this list exactly, since any mismatch shifts every later
		// field.
		buffer.writeIntBigEndian(this.leftMargin);
		buffer.writeIntBigEndian(this.rightMargin);
		buffer.writeIntBigEndian(this.topMargin);
		buffer.writeString(this.title);
		buffer.writeString(this.subtitle);
		buffer.writeIntBigEndian(this.iconSize);
		buffer.writeString(this.iconUrl);
		buffer.writeString(this.iconPath);
		
		// bgColor, textColor and textSize sit between the icon strings and the button strings.
		buffer.writeIntBigEndian(this.bgColor);
		buffer.writeIntBigEndian(this.textColor);
		buffer.writeIntBigEndian(this.textSize);
		
		buffer.writeString(this.buttonText);
		buffer.writeString(this.buttonUrl);
		
		buffer.writeIntBigEndian(this.cornerRadius);
		buffer.writeIntBigEndian(this.borderWidth);
		buffer.writeIntBigEndian(this.borderColor);
		buffer.writeIntBigEndian(this.shadowLevel);
		
		buffer.writeString(this.imageUrl);
		buffer.writeString(this.imagePath);
		buffer.writeString(this.linkUrl);
		buffer.writeString(this.linkText);
		buffer.writeString(this.linkTitle);
		buffer.writeString(this.contentDesc);
		// gravity is the only int between the link strings and the action block. Moving it in one
		// method but not the other misreads every following field.
		buffer.writeIntBigEndian(this.gravity);
		
		buffer.writeString(this.actionName);
		buffer.writeIntBigEndian(this.actionType);
		buffer.writeIntBigEndian(this.actionCode);
		buffer.writeIntBigEndian(this.actionFlag);
		buffer.writeString(this.extraData);
		buffer.writeString(this.extraTag);
		buffer.writeIntBigEndian(this.mode);
		buffer.writeString(this.tagName);
		buffer.writeIntBigEndian(this.status);
		buffer.writeIntBigEndian(this.flags);
		buffer.writeString(this.previewUrl);
		buffer.writeIntBigEndian(this.priority);
		
		// The badge and download group follows priority. Its strings come in the order app name,
		// badge text, image name, download address.
		buffer.writeIntBigEndian(this.badgeColor);
		buffer.writeString(this.customAppName);
		buffer.writeString(this.badgeText);
		buffer.writeString(this.customImageName);
		buffer.writeString(this.downloadUrl);
		// The rich pair is last, so a new field can be appended after it in both methods without
		// disturbing the earlier positions.
		buffer.writeIntBigEndian(this.richType);
		buffer.writeString(this.richValue);
		
	}

	@Override
	protected void readFrom(SimpleByteBuffer buffer) {
		// Mirrors writeTo one to one: every field is read unconditionally, and none is optional.
		this.leftMargin = buffer.readInt();
		this.rightMargin = buffer.readInt();
		this.topMargin = buffer.readInt();
		this.title = buffer.readString();
		this.subtitle = buffer.readString();
		this.iconSize = buffer.readInt();
		this.iconUrl = buffer.readString();
		this.iconPath = buffer.readString();
		
		this.bgColor = buffer.readInt();
		this.textColor = buffer.readInt();
		this.textSize = buffer.readInt();
		this.buttonText = buffer.readString();
		this.buttonUrl = buffer.readString();
		
		this.cornerRadius = buffer.readInt();
		this.borderWidth = buffer.readInt();
		this.borderColor = buffer.readInt();
		this.shadowLevel = buffer.readInt();
		
		this.imageUrl = buffer.readString();
		this.imagePath = buffer.readString();
		this.linkUrl = buffer.readString();
		this.linkText = buffer.readString();
		this.linkTitle = buffer.readString();
		this.contentDesc = buffer.readString();
		this.gravity = buffer.readInt();
		
		this.actionName = buffer.readString();
		this.actionType = buffer.readInt();
		this.actionCode = buffer.readInt();
		this.actionFlag = buffer.readInt();
		this.extraData = buffer.readString();
		this.extraTag = buffer.readString();
		this.mode = buffer.readInt();
		this.tagName = buffer.readString();
		this.status = buffer.readInt();
		this.flags = buffer.readInt();
		this.previewUrl = buffer.readString();
		this.priority = buffer.readInt();
		
		this.badgeColor = buffer.readInt();
		this.customAppName = buffer.readString();
		this.badgeText = buffer.readString();
		this.customImageName = buffer.readString();
		this.downloadUrl = buffer.readString();
		this.richType = buffer.readInt();
		this.richValue = buffer.readString();
	}

	@Override
	protected Object createSpan(MainApp mainApp) {
		// The returned span carries only mainApp; none of this card's settings are passed to it
		// here.
		return new BaseClickSpan(mainApp);
	}
	
	@Override
	public void applySpan(MainApp mainApp, SpannableString spannableString) {
		// Only delegates, so the result is the inherited behavior combined with the BaseClickSpan
		// from createSpan.
		super.applySpan(mainApp, spannableString);
	}
	
	//----------------------- get/set -------------------------
	public int getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getIconSize() {
		return iconSize;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getIconPath(){
		return this.iconPath;
	}
	
	public void setIconPath(String iconPath){
		this.iconPath = iconPath;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * textColor has a setter but no getter in this class, yet it still round-trips through writeTo
	 * and readFrom.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getButtonUrl() {
		return buttonUrl;
	}

	public void setButtonUrl(String url) {
		this.buttonUrl = url;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getShadowLevel() {
		return shadowLevel;
	}

	public void setShadowLevel(int shadowLevel) {
		this.shadowLevel = shadowLevel;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getImagePath(){
		return this.imagePath;
	}
	
	public void setImagePath(String imagePath){
		this.imagePath = imagePath;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkText() {
		return linkText;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getContentDesc() {
		return contentDesc;
	}

	public void setContentDesc(String contentDesc) {
		this.contentDesc = contentDesc;
	}

	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public int getActionFlag() {
		return actionFlag;
	}

	public void setActionFlag(int actionFlag) {
		this.actionFlag = actionFlag;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}
	
	public void setExtraTag(String extraTag){
		this.extraTag = extraTag;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * flags, priority, badge text and badge color can be set but not read back through this class;
	 * all four are still serialized.
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setCustomAppName(String customAppName) {
		this.customAppName = customAppName;
	}

	public String getCustomAppName() {
		return customAppName;
	}
	
	public void setBadgeText(String badgeText){
		this.badgeText = badgeText;
	}
	
	public void setBadgeColor(int appBadgeColor){
		this.badgeColor = appBadgeColor;
	}

	/**
	 * Worked example: "files/pic.png" gives lastIndexOf 5 and customImageName
	 * "custom_img_pic.png". A value ending in '/' gives just "custom_img_".
	 */
	public void setCustomAppImageUrl(String fileUrl) {
		// 取url最后一个'/'之后的部分作为本地图片名
		int i = fileUrl.lastIndexOf('/');
		// With no '/', the name is left unchanged and an error is logged. A null fileUrl throws
		// NullPointerException at lastIndexOf.
		if(i != -1){
			this.customImageName = "custom_img_" + fileUrl.substring(i + 1);	
		} else {
			Logger2.error("ChatMsg setCustomAppImageURL url error url = " + fileUrl);
		}
	}
	
	public void setDownloadUrl(String downloadUrl){
		this.downloadUrl = downloadUrl;
	}
	
	public String getDownloadUrl(){
		return this.downloadUrl;
	}
	
	/**
	 * Sets both halves of the pair in one call, so the type and its value change together.
	 */
	public void setRichTypeAndValue(int richType, String richValue){
		this.richType = richType;
		this.richValue = richValue;
	}
	
	public int getRichType(){
		return this.richType;
	}
	
	public String getRichValue(){
		return this.richValue;
	}
}
