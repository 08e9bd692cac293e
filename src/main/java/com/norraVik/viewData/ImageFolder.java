/*
 * Holds one folder's images in a linked list ordered newest first by modified time, optionally
 * capped at maxCount entries.
 */
package com.norraVik.viewData;

import java.util.LinkedList;

//文件夹
public class ImageFolder{

    private String folderName;

    private String folderPath;

    /**
     * Null until the first add or setImages; getImageCount reports 0 for null.
     */
    private LinkedList<ImageItem> images;

    /**
     * -1 means no cap; any value of 0 or more trims entries from the oldest end after each add.
     */
    private int maxCount = -1;

    public int getImageCount() {
        return images == null ? 0 : images.size();
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public LinkedList<ImageItem> getImages() {
        return images;
    }

    public void setImages(LinkedList<ImageItem> images) {
        this.images = images;
    }

    public void setMaxCount(int count) {
        this.maxCount = count;
    }

    /**
     * Assumes the list is already in descending time order. An image not newer than the last entry
     * goes to the end; otherwise it goes before the first older entry, so equal times land after
     * existing ones. For example, times 9,5,2 plus 6 give 9,6,5,2, and with maxCount 3 the 2 is
     * then dropped.
     */
    public void addImageByTime(ImageItem image) {
    	if (image == null) {
    		return;
    	}
    	if (images == null) {
    		images = new LinkedList<ImageItem>();
    	}

    	if (images.size() == 0) {
    		images.add(image);
    	} else if (images.getLast().getModifiedTime() < image.getModifiedTime()) {
    		boolean inserted = false;
    		for (int i = 0; i < images.size(); ++i) {
    			if (images.get(i).getModifiedTime() < image.getModifiedTime()) {
    				images.add(i, image);
    				inserted = true;
    				break;
    			}
    		}

    		if (! inserted) {
    			images.addLast(image);
    		}

    	} else {
    		images.addLast(image);
    	}

    	if (maxCount >= 0) {
    		while (images.size() > maxCount) {
    			images.removeLast();
    		}
    	}
    }
}
