/*
 * Rotates through a set of URLs starting at a given index. setUrls must be called first, because
 * getUrl and moveIndexToNext divide by its length.
 */
package com.norraVik.misc;

public class CCPollingPool {
	private String[] urls;
	private int pollIndex;
	private int urlsLen;

	public CCPollingPool(int _defaultIndex) {
		pollIndex = _defaultIndex;
	}

	public void setUrls(String[] _urls) {
		urls = _urls;
		urlsLen = _urls.length;
	}

	public String getUrl() {
		// The modulo wraps a starting index beyond the array: index 5 with 3 URLs gives 2.
		int _currentIndex = pollIndex % urlsLen;

		return urls[_currentIndex];
	}

	public void moveIndexToNext() {
		pollIndex += 1;
		pollIndex %= urlsLen;
	}

	public int getDefaultIndex() {
		return pollIndex;
	}

	public int getSize() {
		return (urls != null) ? urls.length : 0;
	}
}
