package com.norraVik.viewData;

/**
 * One picture of the device's media store, as the photo picker lists it. Times are in seconds.
 */
public class ImageItem {
	private String imageId = "";
	private String imagePath = null;
	private String thumbnailPath = null;
	private long dateAdded = 0;
	private int modifiedTime = 0;
	private long size = 0;
	private boolean selected = false;

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Null when the media store has no thumbnail for the picture.
	 */
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public Long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public int getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(int modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
