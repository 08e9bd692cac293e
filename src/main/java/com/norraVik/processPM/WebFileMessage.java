/*
 * Carries file paths, matching file IDs, a web data holder, an attachment and progress fields in
 * the inherited bundle. Paths and IDs are indexed by position under "path_" and "fileID_", with
 * the count under "size", so getPathList and getFileIdMap walk positions 0 to size minus 1.
 * Factories pass the fixed value 37 to the superclass and store a subCmd: 4 for createWithPaths, 0
 * for the default and single-path forms, and 1 for web data.
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.misc.HashList;
import com.norraVik.objects.other.WebAttachment;
import com.norraVik.objects.other.WebDataHolder;

import java.util.LinkedList;
import java.util.List;

public class WebFileMessage extends TypedPM {

	public static WebFileMessage createWithSubCmd(int subCmd) {
		WebFileMessage mess = new WebFileMessage(37);
		mess.setSubCMD(subCmd);
		return mess;
	}

	public static WebFileMessage fromBundle(Bundle bundle) {
		return new WebFileMessage(bundle);
	}

	/**
	 * Same body as createWithPathsDefault except for subCmd 4. Two paths give size 2 and the keys
	 * path_0 and path_1; no file IDs are written.
	 */
	public static WebFileMessage createWithPaths(List<String> paths) {
		WebFileMessage mess = WebFileMessage.createWithSubCmd(4);
		mess.setSize(paths.size());
		for (int i = 0; i < paths.size(); ++i) {
			mess.setPath(i, paths.get(i));
		}
		return mess;
	}

	public static WebFileMessage createWithPathsDefault(List<String> paths) {
		WebFileMessage mess = WebFileMessage.createWithSubCmd(0);
		mess.setSize(paths.size());
		for (int i = 0; i < paths.size(); ++i) {
			mess.setPath(i, paths.get(i));
		}
		return mess;
	}

	/**
	 * Equivalent to createWithPathsDefault with a one-element list: size 1 and key path_0.
	 */
	public static WebFileMessage createWithSinglePath(String path) {
		WebFileMessage mess = WebFileMessage.createWithSubCmd(0);
		mess.setSize(1);
		mess.setPath(0, path);
		return mess;
	}

	public static WebFileMessage createWithWebData(WebDataHolder data) {
		WebFileMessage mess = WebFileMessage.createWithSubCmd(1);
		mess.setWebData(data);
		return mess;
	}

	private WebFileMessage(int classCMD) {
		super(classCMD);
	}

	private WebFileMessage(Bundle bundle) {
		super(bundle);
	}

	public void setSize(int size) {
		this.m_bundle.putInt("size", size);
	}

	public int getSize() {
		return this.m_bundle.getInt("size");
	}

	public void setPath(int position, String path) {
		this.m_bundle.putString("path_" + position, path);
	}

	public void setFileId(int position, String fileId) {
		this.m_bundle.putString("fileID_" + position, fileId);
	}

	public String getFileId(int position) {
		return this.m_bundle.getString("fileID_" + position);
	}

	/**
	 * Builds a new list on each call. A position with no stored path adds a null element, and a
	 * size of 0 gives an empty list.
	 */
	public List<String> getPathList() {
		List<String> result = new LinkedList<String>();
		int size = this.getSize();
		for (int i = 0; i < size; ++i) {
			result.add(this.getPath(i));
		}
		return result;
	}

	/**
	 * Pairs each position's file ID, as the key, with its path, as the value. For example, size 2
	 * appends (fileID_0, path_0) and then (fileID_1, path_1). A position without a file ID
	 * supplies a null key.
	 */
	public HashList<String, String> getFileIdMap() {
		HashList<String, String> result = new HashList<String, String>();
		int size = this.getSize();
		for (int i = 0; i < size; ++i) {
			result.append(this.getFileId(i), this.getPath(i));
		}
		return result;
	}

	public String getPath(int position) {
		return this.m_bundle.getString("path_" + position);
	}

	public void setRet(int ret) {
		this.m_bundle.putInt("ret", ret);
	}

	public int getRet() {
		return this.m_bundle.getInt("ret");
	}

	public void setId(String id) {
		this.m_bundle.putString("id", id);
	}

	public String getId() {
		return this.m_bundle.getString("id");
	}

	public void setAttachment(WebAttachment item) {
		this.m_bundle.putSerializable("item", item);
	}

	/**
	 * Returns null when no attachment was stored; casting null succeeds.
	 */
	public WebAttachment getAttachment() {
		return (WebAttachment)this.m_bundle.getSerializable("item");
	}

	public void setWebData(WebDataHolder webData) {
		this.m_bundle.putSerializable("webData", webData);
	}

	public WebDataHolder getWebData() {
		return (WebDataHolder)this.m_bundle.getSerializable("webData");
	}

	public void setCurIndex(int curIndex) {
		this.m_bundle.putInt("curIndex", curIndex);
	}

	public int getCurIndex() {
		return this.m_bundle.getInt("curIndex");
	}

	public void setProgress(int progress) {
		this.m_bundle.putInt("progress", progress);

	}

	public int getProgress(){
		return this.m_bundle.getInt("progress");
	}

	public void setPreviewUrl(String previewUrl){
		this.m_bundle.putString("previewUrl", previewUrl);
	}

	public String getPreviewUrl(){
		return this.m_bundle.getString("previewUrl");
	}

}
