package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CCURLDecoder {
	/**
	 * '+' decodes to a space. "" is returned if UTF-8 is unsupported or the input has a malformed escape.
	 */
	public static String decode(String _url) {
		String _str = "";
		try {
			_str = URLDecoder.decode(_url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			return "";
		} catch (IllegalArgumentException e) {
			e.printStackTrace();

			return "";
		}

		CCLog.d(_url + " urldecode result: " + _str);
		return _str;
	}
}
