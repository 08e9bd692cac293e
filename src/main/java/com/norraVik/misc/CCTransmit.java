/*
 * Serializable holder for an item being forwarded: a type code plus optional fingerprint strings,
 * image URLs, a hash key, a source value and a video key id. Both list getters create an empty
 * list on first use and return the stored list itself, so adding to what they return changes this
 * object.
 */
package com.norraVik.misc;

import java.io.Serializable;
import java.util.ArrayList;

public class CCTransmit implements Serializable {
    /**
     * The TYPE_ constants overlap: TYPE_MSG_RECORDSEARCH and TYPE_MULTIPLE_MSG are both 2, and
     * TYPE_MSG_RECORD and TYPE_SINGLE_MSG are both 1, so the stored type alone cannot tell them
     * apart.
     */
    public static final int TYPE_MSG_CHAT = 0;
    public static final int TYPE_MSG_RECORD = 1;
    public static final int TYPE_MSG_RECORDSEARCH = 2;
    public static final int TYPE_MULTIPLE_IMG = 3;
    public static final int TYPE_MULTIPLE_MSG = 2;
    public static final int TYPE_SINGLE_MSG = 1;
    public static final int TYPE_VIDEO = 4;
    private static final long serialVersionUID = 1;
    private ArrayList<String> m_fingerPrint;
    private ArrayList<String> m_imageUrls;
    private String m_hashKey;
    private int m_type = 1;
    private int m_comFrom = 0;
    private int mVideoKeyId;

    public CCTransmit(int type) {
        this.m_type = type;
    }

    public int getType() {
        return this.m_type;
    }

    public  ArrayList<String> getFingerPrint() {
        if (this.m_fingerPrint == null) {
            this.m_fingerPrint = new ArrayList();
        }
        return this.m_fingerPrint;
    }

    public void setFingerPrint( ArrayList<String> fingerPrint) {
        this.m_fingerPrint = fingerPrint;
    }

    public void setVideoKeyId(int videoKeyId) {
        this.mVideoKeyId = videoKeyId;
    }

    public int getVideoKeyId() {
        return this.mVideoKeyId;
    }

    public String getHashKey() {
        return this.m_hashKey;
    }

    public void setHashKey(String hashKey) {
        this.m_hashKey = hashKey;
    }

    public int getComFrom() {
        return this.m_comFrom;
    }

    public void setComFrom(int from) {
        this.m_comFrom = from;
    }

    public  ArrayList<String> getImageUrls() {
        if (this.m_imageUrls == null) {
            this.m_imageUrls = new ArrayList();
        }
        return this.m_imageUrls;
    }

    /**
     * Passing null is allowed; the next getImageUrls or addImageUrl call replaces it with a new
     * empty list.
     */
    public void setImageUrls( ArrayList<String> imageUrls) {
        this.m_imageUrls = imageUrls;
    }

    public void addImageUrl(String url) {
        getImageUrls().add(url);
    }
}
