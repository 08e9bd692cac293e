package com.zallarix.cc.uploadloglib.upload;

import com.zallarix.cc.uploadloglib.util.LogUtil;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads log files to one HTTP address as multipart/form-data posts: the fields set by
 * buildErrorParams, then the file as "file". Per file: buildErrorParams, connect, uploadFile,
 * disconnect.
 */
public class HttpClient2 {
	private static final String BOUNDARY = "----uploadlog" + Long.toHexString(System.currentTimeMillis());

	private final String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private HttpURLConnection connection;

	public HttpClient2(String url) {
		this.url = url;
	}

	/**
	 * Fields of the next upload: the kind of log, the group it belongs to and the file name.
	 */
	public void buildErrorParams(int type, String key, String fileName) {
		params.clear();
		params.put("type", String.valueOf(type));
		params.put("key", key);
		params.put("fileName", fileName);
	}

	/**
	 * Opens the connection for the next upload. Returns "success", or the reason it failed.
	 */
	public String connect() {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			connection.setChunkedStreamingMode(0);
			return "success";
		} catch (Exception e) {
			connection = null;
			return "connect fail: " + e.getMessage();
		}
	}

	/**
	 * Posts the file. Returns 0 when the server answers 200, its status code otherwise, or -1 when
	 * the file or the connection fails.
	 */
	public int uploadFile(String path) {
		if (connection == null) {
			return -1;
		}
		InputStream in = null;
		try {
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			for (Map.Entry<String, String> param : params.entrySet()) {
				out.writeBytes("--" + BOUNDARY + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n");
				out.write(String.valueOf(param.getValue()).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ params.get("fileName") + "\"\r\n").getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			out.flush();
			out.close();
			int code = connection.getResponseCode();
			return code == HttpURLConnection.HTTP_OK ? 0 : code;
		} catch (Exception e) {
			LogUtil.logError("HttpClient2 uploadFile fail, path=" + path + ", " + e.getMessage());
			return -1;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * Drops the fields and any open connection after a run.
	 */
	public void reset() {
		params.clear();
		disconnect();
	}
}
