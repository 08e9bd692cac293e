/*
 * Holds one photo album: its id, name, picture count and a list of items kept newest first by
 * modified time. addImageItemInOrder inserts by time, trims the list to the optional maximum and
 * sets the count to the list size. setCount and countAdd change the count alone.
 */
package com.norraVik.viewData;

import java.util.LinkedList;

/**
 * 封装相册显示列表
 */
public class ImageBucket {
	private int count = 0; // 相册里总的图片数
	private String bucketID; // 相册ID
	private String bucketName; // 相册名称

	private LinkedList<ImageItem> imageList; // 相册的图片列表
	private int m_maxCount;

	public ImageBucket() {
		m_maxCount = -1;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setBucketID(String _bucketID) {
		this.bucketID = _bucketID;
	}

	public String getBucketID() {
		return bucketID;
	}
	
	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public LinkedList<ImageItem> getImageList() {
		return imageList;
	}

	public void setImageList(LinkedList<ImageItem> imageList) {
		this.imageList = imageList;
	}

	public void countAdd() {
		this.count++;
	}

	public void setMaxCount(int _count) {
		this.m_maxCount = _count;
	}

	/**
	 * Null items are skipped, and the list is created on first use.
	 */
	public void addImageItemInOrder(ImageItem _item) {
		if (_item == null) {
			return;
		}

		if (imageList == null) {
			imageList = new LinkedList<ImageItem>();
		}
		
		if (imageList.size() == 0) {
			imageList.add(_item);
		} else if (imageList.getLast().getModifiedTime() < _item.getModifiedTime()) {
			boolean _isAdded = false;
			for (int _i = 0; _i < imageList.size(); _i++) {
				if (imageList.get(_i).getModifiedTime() < _item.getModifiedTime()) {
					_isAdded = true;
					this.imageList.add(_i, _item);
					break;
				}
			}

			if (!_isAdded) {
				this.imageList.addLast(_item);
			}
		} else {
			this.imageList.addLast(_item);
		}
		
		// A negative maximum, which is the default -1, means no limit. A maximum of 0 empties the
		// list.
		if (this.m_maxCount >= 0) {
			while (this.imageList.size() > m_maxCount) {
				this.imageList.removeLast();
			}
		}
		
		this.count = this.imageList.size();
	}
}
