package com.norraVik.viewData;

/**
 * One video of the device's media store, as the video picker lists it. The thumbnail is fetched
 * by video id, so imagePath stays empty unless one is set.
 */
public class VideoItem {
	private String videoId = "";
	private String fileName = "";
	private String filePath = "";
	private String imagePath = "";
	private long fileSize = 0;
	private long modifyDate = 0;
	private boolean selected = false;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
