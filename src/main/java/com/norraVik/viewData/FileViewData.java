/*
 * Holds display state for one file entry: a kind fixed at construction plus mutable progress,
 * name, paths, source id, state and level, with a display name derived lazily from the source id.
 */
package com.norraVik.viewData;

import android.text.TextUtils;

import com.norraVik.misc.ByteSizeUtils;

import java.net.URLDecoder;

public class FileViewData {

    private int kind = 0;
    private int progress = 0;
    private String name = null;
    private String encodedPath = null;
    private int sourceId = -1;
    private int state = 0;
    private int level = 0;
    private String localPath = null;
    private String displayName = null;

    public FileViewData(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Returns the value stored by setLocalPath, not the one stored by setEncodedPath;
     * getEncodedPathValue returns that one.
     */
    public String getEncodedPath() {
        return localPath;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setEncodedPath(String path) {
        this.encodedPath = path;
    }

    public String getName() {
        return this.name;
    }

    public String getEncodedPathValue() {
        return this.encodedPath;
    }

    /**
     * Decodes the value from setEncodedPath with the single-argument URLDecoder.decode, which uses
     * the platform default charset, so a path must be set before this is called.
     */
    public String getDecodedPath() {
        return URLDecoder.decode(encodedPath);
    }

    public void setSourceId(int source) {
        sourceId = source;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getState() {
        return state;
    }

    /**
     * On first use with a non-negative sourceId, caches the ByteSizeUtils.formatSize result in
     * displayName, so later setSourceId calls no longer change what is returned; a negative id
     * with nothing cached yields an empty string.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(this.displayName)) {
            return this.displayName;
        } else if (sourceId >= 0) {
            this.displayName = ByteSizeUtils.formatSize(sourceId);
            return this.displayName;
        } else {
            return "";
        }
    }
}
