/*
 * Holds one file record (ids, name, size, creation time and sender) and converts it to and from a
 * JSONObject. toAttachData URL-encodes the file name on the way out, setAttachData stores the
 * incoming name as received, and getDecodeFileName URL-decodes it for display.
 */
package com.norraVik.objects;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import com.norraVik.chatMsg.parser.WebFileParser;

/**
 * 群文件类
 * 
 */
public class AttachData implements Serializable {
	/**
	 * The attach id is set only by the constructor; setAttachData leaves it unchanged.
	 */
	private int mAttachId = 0;
	private int mHDirId = 0;
	private String mFileId = null;
	private String mFileName = null;
	private int mFileSize = 0; // 文件大小
	private int mCreateTime = 0; // 创建时间
	private int mSendUid = 0;
	private String mSendDigitId = null;

	public AttachData(int attachId) {
		this.mAttachId = attachId;
	}

	public int getAttachId() {
		return mAttachId;
	}

	public int getHDirId() {
		return mHDirId;
	}

	public void setHDirId(int hDirId) {
		this.mHDirId = hDirId;
	}

	public int getSendUid() {
		return mSendUid;
	}

	public void setSendUid(int sendUid) {
		this.mSendUid = sendUid;
	}

	public String getSendDigitId() {
		return mSendDigitId;
	}

	public void setSendDigitId(String sendDigitId) {
		this.mSendDigitId = sendDigitId;
	}

	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String fileId) {
		this.mFileId = fileId;
	}

	public String getFileName() {
		return mFileName;
	}

	/**
	 * Uses the single-argument URLDecoder.decode, which decodes with the platform default charset
	 * and turns '+' into a space; mFileName must be non-null.
	 */
	public String getDecodeFileName() {
		return URLDecoder.decode(mFileName);
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public int getFileSize() {
		return mFileSize;
	}

	public void setFileSize(int fileSize) {
		this.mFileSize = fileSize;
	}

	public int getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(int createTime) {
		this.mCreateTime = createTime;
	}

	/**
	 * True only when WebFileParser.getFileCategory returns 2 for the file name.
	 */
	public boolean isImage() {
		return WebFileParser.getFileCategory(mFileName) == 2;
	}

	/**
	 * Writes the attach id under the key "affixId". Only JSONException is caught, so mFileName
	 * must be set first, because URLEncoder.encode rejects null.
	 */
	public JSONObject toAttachData() {
		JSONObject attach = new JSONObject();
		try {
			attach.put("affixId", mAttachId);
			attach.put("hDirId", mHDirId);
			attach.put("fileId", mFileId);
			attach.put("fileName", URLEncoder.encode(mFileName));
			attach.put("fileSize", mFileSize);
			attach.put("createTime", mCreateTime);
			attach.put("sendId", mSendDigitId);
			attach.put("sendUid", mSendUid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return attach;
	}

	/**
	 * Missing keys reset fields to optInt's 0 or optString's empty string, so a partial object
	 * clears the other fields instead of keeping them.
	 */
	public void setAttachData(JSONObject attach) {

		mHDirId = attach.optInt("hDirId");
		mFileId = attach.optString("fileId");
		mFileName = attach.optString("fileName");
		mFileSize = attach.optInt("fileSize");
		mCreateTime = attach.optInt("createTime");
		mSendDigitId = attach.optString("sendId");
		mSendUid = attach.optInt("sendUid");

	}

	@Override
	public String toString() {
		return "AttachData{" +
				"mAttachId=" + mAttachId +
				", mHDirId=" + mHDirId +
				", mFileId='" + mFileId + '\'' +
				", mFileName='" + mFileName + '\'' +
				", mFileSize=" + mFileSize +
				", mCreateTime=" + mCreateTime +
				", mSendUid=" + mSendUid +
				", mSendDigitId='" + mSendDigitId + '\'' +
				'}';
	}
}
