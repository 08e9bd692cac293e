package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class CCURLEncoder {

	private static final String HTTP_ST = "http://";

	public static String encode(String _url) {
		String _httpUrl = _url;
		if (_httpUrl.startsWith(HTTP_ST) == false && _httpUrl.startsWith("https://") == false) {
			_httpUrl = HTTP_ST + _httpUrl;
		}

		URL _turl = null;
		try {
			_turl = new URL(_httpUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		}

		// 未指定端口时不拼接端口
		String _ret = _turl.getProtocol() + "://" + _turl.getHost() + ((_turl.getPort() != -1) ? ":" + _turl.getPort() : "");

		// path
		try {
			// split drops trailing empty strings but keeps the leading one, so "/a b/c" gives ["",
			// "a b", "c"] and becomes "/a+b/c". URLEncoder turns spaces into '+'.
			String[] _paths = _turl.getPath().split("/");
			for (int i = 0; i < _paths.length; i++) {
				_ret += URLEncoder.encode(_paths[i], "UTF-8");
				if (i != _paths.length - 1) {
					_ret += "/";
				}
			}

			// ref
			int _id = _httpUrl.indexOf('#');
			boolean _is = false;
			// Detects a '#' directly after '/'. Since split dropped that trailing slash, it is
			// added back before the fragment. A scheme is always prefixed, so _id - 1 is never
			// negative here.
			if (_id != -1 && _id - 1 < _httpUrl.length() && _httpUrl.charAt(_id - 1) == '/') {
				_is = true;
			}
			String _ref = _turl.getRef();
			if (_ref != null) {
				if (_is) {
					_ret += "/";
				}
				// The '#' is encoded together with the fragment and becomes %23.
				_ret += URLEncoder.encode("#" + _ref, "UTF-8");
			}

			// arg
			String _query = _turl.getQuery();
			if (_query != null && _query.length() > 0) {
				_ret += "?";
				String[] _params = _query.split("&");
				for (int i = 0; i < _params.length; i++) {
					String[] _pair = _params[i].split("=");
					// A parameter without exactly one '=', such as "flag" or "a=b=c", is copied
					// unchanged. Only the value part is encoded, never the key.
					if (_pair.length == 2) {
						_ret += _pair[0] + "=" + URLEncoder.encode(_pair[1], "UTF-8");
					} else {
						_ret += _params[i];
						CCLog.e("CCURLEncoder params without value");
					}
					if (i != _params.length - 1) {
						_ret += "&";
					}
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}

		CCLog.d(_httpUrl + " URLencode result: " + _ret);
		return _ret;
	}

}
