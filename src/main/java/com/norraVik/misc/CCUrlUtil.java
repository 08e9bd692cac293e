package com.norraVik.misc;

public class CCUrlUtil {
	/**
	 * When CCConfig's flag is set, every occurrence of the old prefix is replaced with the new
	 * one. Null passes through unchanged.
	 */
	public static String imgUrlProcessing(String _url) { // image url
															// proccessing
		if (CCConfig.IMG_URL_REPLACE_FLAG && _url != null) {
			_url = _url.replace(CCConfig.IMG_URL_REPLACE_OLD_PREFIX, CCConfig.IMG_URL_REPLACE_NEW_PREFIX);
		}
		return _url;
	}

}
