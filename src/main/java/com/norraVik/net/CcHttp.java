/*
 * Fetches HTTP content as a string or into a file, resumes a download from a byte offset, and
 * uploads a local file in multipart chunks. httpGet and httpPost hand the work to HttpDownloader.
 * resumableDownload first probes the URL with HttpURLConnection, then makes a ranged GET with the
 * Apache client and appends the bytes at progress.getOffset(), advancing that offset on each read.
 * uploadFile splits the file into chunks and sends each with OkHttpUploader; it stores the next
 * offset in an EncryptedJsonStore so a later call can resume. Request failures during a download
 * are passed to the WpAddressPool through recycleUrl.
 */
package com.norraVik.net;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.misc.DigestUtil;
import com.norraVik.misc.EncryptedJsonStore;
import com.norraVik.misc.FileUtil3;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.HttpsHostUtil;
import com.norraVik.offlinefile.WpAddressPool;
import com.norraVik.offlinefile.WpRequestException;
import com.norraVik.task.taskMgr.TaskSignal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class CcHttp {
	public static final String TAG = CcHttp.class.getSimpleName();

	private static int LONG_TIMEOUT = 60 * 1000; // 1 min
	private static int LARGE_BUFFER_SIZE = 8 * 1024; // 8K

	/**
	 * Used as both the connect timeout and the read timeout for the two requests made by
	 * resumableDownload.
	 */
	private static int SOCKET_TIMEOUT = 30 * 1000; // 30s
	private static int READ_BUFFER_SIZE = 1024;
	/**
	 * Upper bound for the growing read buffer in resumableDownload: starting at 1024, nine
	 * doublings reach 524288 and a tenth would pass it.
	 */
	private static int MAX_BUFFER_SIZE = LARGE_BUFFER_SIZE * 64; // 8K * 64 == 512K
	/**
	 * A gap between reads longer than this stops buffer growth for the rest of that download.
	 */
	private static int SLOW_READ_INTERVAL_MS = 20 * 1000; // 20s

	/**
	 * Returns null when the connection cannot be opened, otherwise whatever readResponse returns;
	 * the downloader is closed only on the success path.
	 */
	public static String httpGet(String urlStr, NetConfig config) {
		HttpDownloader downloader = new HttpDownloader(urlStr, config);
		if (!downloader.open()) {
			return null;
		}

		String content = downloader.readResponse();
		downloader.close();
		return content;
	}

	/**
	 * Opens the URL with HttpDownloader and writes the response to targetPath. A null config is
	 * replaced by NetConfig.create().
	 */
	public static boolean httpPost(String url, String targetPath, NetConfig config) {
		if (config == null) {
			config = NetConfig.create();
		}

		HttpDownloader downloader = new HttpDownloader(url, config);
		if (!downloader.open()) {
			return false;
		}

		boolean ok = downloader.downloadToFile(targetPath);
		downloader.close();

		return ok;
	}


	/**
	 * Mutable offset and total shared between resumableDownload, which advances offset, and the
	 * callback, which reads both.
	 */
	public static class DownloadProgress {
		long offset = 0;
		long total = 0;

		public void setOffset(long offset) {
			this.offset = offset;
		}

		public long getOffset() {
			return offset;
		}

		public long getTotal() {
			return total;
		}

		public void setTotal(long total) {
			this.total = total;
		}
	}

	/**
	 * Returns false on any request failure, a nonzero "code" header or a status other than
	 * 200/206. Returns true only when the stream ends while the callback still says continue, and
	 * false when the callback stopped it; I/O errors inside the read loop propagate as exceptions.
	 */
	public static boolean resumableDownload(String url, String targetPath, DownloadProgress progress, DownloadCallback callback, TaskSignal ts) throws Exception {
		WpAddressPool addrPool = CoService.getInstance ().getOfflineFileMgr ().getHostStore ();
		HttpURLConnection conn = null;
		int responseCode;
		try {
			URL httpUrl = new URL(url);
			conn = (HttpURLConnection)httpUrl.openConnection();
			HttpsHostUtil.setHostHeader(conn);
			conn.setConnectTimeout(SOCKET_TIMEOUT);
			conn.setReadTimeout(SOCKET_TIMEOUT);
			responseCode = conn.getResponseCode();
		} catch (IOException e) {
			WpRequestException wpRequestException = WpRequestException.fromThrowable (url, e);
			wpRequestException.setExtraInfo ("download");
			addrPool.recycleUrl (wpRequestException);
			return false;
		}

		// The probe must answer exactly 200, even though the ranged GET below also accepts 206.
		if (responseCode != 200) {
			WpRequestException wpRequestException = WpRequestException.fromHttpStatus (url, responseCode);
			wpRequestException.setExtraInfo ("download");
			addrPool.recycleUrl (wpRequestException);
			return false;
		}

		RandomAccessFile downloadFile = null;
		HttpGet httpGet = null;
		HttpClient httpClient = null;

		try {
			InputStream inputStream;
			try {
				String httpHeadCode = conn.getHeaderField("code");
				// A "code" header that is absent, empty or "0" passes; any other value aborts
				// without recycling the URL.
				if (!TextUtils.isEmpty(httpHeadCode) && !httpHeadCode.equals("0")) {
					conn.disconnect();
					Logger2.error("errorPoint", "CCHttp, customDownload, headCode=" + httpHeadCode);
					return false;
				}
				// The probe connection is only used for status and headers, so it is closed before
				// the ranged request is sent.
				conn.disconnect();

				File tempFile = new File(targetPath);
				long offset =  progress.getOffset();

				// "rws" makes every write reach the storage device synchronously, and seeking to
				// the saved offset lets new bytes follow the ones already kept.
				downloadFile = new RandomAccessFile(tempFile, "rws");
				downloadFile.seek(offset);

				httpClient = new DefaultHttpClient();
				httpGet = new HttpGet(url);
				HttpsHostUtil.setHostHeader(httpGet);
				// For an offset of 4096 this sends "Range: bytes=4096-", so the server returns the
				// file from that byte onward.
				httpGet.setHeader("Range", "bytes=" + offset + "-");

				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_TIMEOUT);

				HttpResponse httpResponse = httpClient.execute(httpGet);
				int getStatus = httpResponse.getStatusLine().getStatusCode();
				// 206 is the partial-content answer to the Range header; 200 is also accepted.
				if (getStatus != 200 && getStatus != 206) {
					WpRequestException wpRequestException = WpRequestException.fromHttpStatus (url, getStatus);
					wpRequestException.setExtraInfo ("download");
					addrPool.recycleUrl (wpRequestException);
					return false;
				}
				inputStream = httpResponse.getEntity().getContent();
			} catch (Exception e) {
				WpRequestException wpRequestException = WpRequestException.fromThrowable (url, e);
				wpRequestException.setExtraInfo ("download");
				addrPool.recycleUrl (wpRequestException);
				return false;
			}

			byte[] buf = new byte[READ_BUFFER_SIZE];
			int readCount = 0;
			long lastReadTime = 0;
			boolean shouldContinue = true;

			boolean isFirstFastCheck = true;

			long readPreTime = System.currentTimeMillis();
			long nowTime = 0;
			// Each read is written at the file position, added to progress, and then the callback
			// decides whether to keep going; once it returns false, the loop ends after that
			// chunk.
			while (shouldContinue && (readCount = inputStream.read(buf)) != -1) {
				if (0 == lastReadTime) {
					Logger2.debug("CCHttp, WPDownload, first read");
				}
				lastReadTime = System.currentTimeMillis();
				downloadFile.write(buf, 0, readCount);
				progress.setOffset(progress.getOffset() + readCount);
				shouldContinue = callback.shouldContinue(progress.getOffset(), progress.getTotal());

				// Double the buffer up to MAX_BUFFER_SIZE until a gap between reads exceeds SLOW_READ_INTERVAL_MS
				if (isFirstFastCheck) {
					nowTime = lastReadTime;
					if (nowTime - readPreTime > SLOW_READ_INTERVAL_MS) {
						//first time slow read found.
						isFirstFastCheck = false;
					}

					// Example: with reads arriving within 20 s, the buffer goes 1024, 2048, 4096
					// and so on up to 524288; the first gap over 20 s clears isFirstFastCheck, and
					// the size is then fixed.
					if (isFirstFastCheck && (buf.length*2) <= MAX_BUFFER_SIZE ) {
						buf = new byte[buf.length*2];
						System.gc();
					}
					readPreTime = nowTime;
				}
			}

			// 停止更新信号
			ts.clearListener();

			// The request and file are closed here on normal exit; the finally block repeats the
			// abort and close, and its null checks skip work already done.
			httpGet.abort();
			if (null != downloadFile) {
				downloadFile.close();
				downloadFile = null;
			}

			return shouldContinue;
		} finally {
			if (null != httpGet) {
				httpGet.abort();
			}
			if (null != httpClient) {
				httpClient.getConnectionManager().shutdown();
			}
			if (null != downloadFile) {
				downloadFile.close();
				downloadFile = null;
			}
		}
	}
	/**
	 * Returns the server response of the last chunk, or null if the inputs are null, the file is
	 * missing, a read or upload fails, checkProgress refuses, or the task stops. getFileSize()
	 * chooses both the endpoint and the type parameter, and getExtra() is appended to the query as
	 * is.
	 */
	public static String uploadFile(String url, boolean isSupportContinueFromBreakpoint, DownloadInfo info, NetConfig config) {
		if (url == null || info == null) {
			return null;
		}

		if (config == null) {
			config = NetConfig.create();
		}
		url = url.trim();
		String requestURL;
		File targetFile = new File(info.getUrl ());
		if (!targetFile.exists()) {
			// The record removed here is named checksum + fileName + ".tmp".
			FileManager.deleteFile(info.getChecksum() + info.getFileName() + ".tmp");
			return null;
		} else {
			// The whole file length is in the signed key and in every chunk's total parameter.
			int TotalLen = (int) targetFile.length();
			if (info.isDontResume()) {
				requestURL = url + "/ls/ulVoice.jsp";
			} else {
				if (info.getFileSize() == 2) {
					requestURL = url + "/ls/ulHeadPic.jsp";
				} else if (info.getFileSize() == 3) {
					requestURL = url + "/ls/ulThumbPic.jsp";
				} else {
					requestURL = url + "/ls/ulTempPic.jsp";
				}
			}

			String type = null;
			switch (info.getFileSize()) {
				case 0:
					type = "pp";
				break;
				case 1:
					type = "gp";
				break;
				default:
					type = "portrait";
				break;
			}

			requestURL = requestURL + "?type=" + type + "&uid="
						 + String.valueOf(info.getTaskId ()) + "&platform=3";

			int destUid = info.getVersion();
			if (destUid != 0) {
				requestURL += "&destUid=" + String.valueOf(destUid) + "&direct=0T4";
			}

			String domainName = info.getExtra ();
			if (!TextUtils.isEmpty(domainName)) {
				requestURL += domainName;
			}

			// Start offset is 0 unless a resumable upload finds a saved "rangST" value.
			int offset = 0;

			int maxRanageLen = 65536; //init as 64k

			EncryptedJsonStore seekMap = null;
			if (isSupportContinueFromBreakpoint) {
				String tempFileName = info.getFileName() + ".tmp";
				seekMap = new EncryptedJsonStore(info.getChecksum(), tempFileName);
				String seekSt = seekMap.getString("rangST");
				if (seekSt != null) {
					offset = Integer.valueOf(seekSt);
				}
			}


			String start = "-----------------------------7da32cc300f0\r\n" +
						   "Content-Disposition: form-data; name=\"tempFile\"; filename=\"" +
						   FileUtil3.getHashedFileName(info.getUrl ()) + "\"\r\n" +
						   "Content-Type: text/plain\r\n\r\n";
			byte[] startBytes = null;
			String end = "\r\n-----------------------------7da32cc300f0\r\nContent-Disposition: form-data; name=\"Submit\"\r\n\r\n" +
						 "upload\r\n-----------------------------7da32cc300f0--\r\n";
			byte[] endBytes = null;
			try {
				startBytes = start.getBytes("GBK");
				endBytes = end.getBytes("GBK");
				// The key is the MD5 of the query built so far, before &key, &range and &total are
				// added, then "==" and the file length.
				String md5Plain = requestURL + "==" + String.valueOf (TotalLen);
				String crypt = DigestUtil.md5Bytes(md5Plain.getBytes("GBK"));

				requestURL += "&key=" + crypt;
			}  catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}

			// With isDontResume, a file larger than 64K is sent as one chunk, because the minimum
			// chunk size becomes its whole length.
			if (info.isDontResume() && maxRanageLen < TotalLen) {
				maxRanageLen = TotalLen;
			}

			// Chunk size is a twelfth of the file but at least maxRanageLen; for example,
			// 1,200,000 bytes gives 100,000 per chunk, while 600,000 gives 50,000 and is raised to
			// 65,536.
			int every_send = TotalLen / 12;

			if (every_send < maxRanageLen) {
				every_send = maxRanageLen;
			}

			boolean hasError = false;

			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(info.getUrl (), "r");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return null;
			}

			// Buffer layout: multipart header, then chunk bytes, then footer; the header is copied
			// once and reused for every full-size chunk.
			byte[] totalSend = new byte[every_send + startBytes.length + endBytes.length];
			System.arraycopy(startBytes, 0, totalSend, 0, startBytes.length);

			String resultStr = null;
			try {

				// If the offset already equals or exceeds TotalLen, including an empty file, the
				// loop exits at once and resultStr stays null.
				while (true) {
					if (offset < TotalLen) {

						if (!config.checkProgress(offset, TotalLen)) {
							hasError = true;
							break;
						}

						int newLen = every_send;
						// Only the final, shorter chunk needs a new buffer, because the footer
						// must sit right after the data.
						if (TotalLen - offset < every_send) {
							newLen = TotalLen - offset;
							totalSend = new byte[newLen + startBytes.length
												 + endBytes.length];
							System.arraycopy(startBytes, 0, totalSend, 0,
											 startBytes.length);
						}
						// Example: offset 0, chunk 100,000, file 1,200,000 gives
						// "&range=0-100000&total=1200000".
						String newestUrl = requestURL + "&range=" + offset + "-" + (offset + newLen) + "&total=" + TotalLen;

						Logger2.info("uploadImage log:upload multi part " + offset + "-" + (offset + newLen) + " total " + TotalLen + " url " + newestUrl);

						try {
							raf.seek(offset);
							raf.read(totalSend, startBytes.length, newLen);
						} catch (IOException e) {
							e.printStackTrace();
							hasError = true;
							break;
						}

						System.arraycopy(endBytes, 0, totalSend,
										 startBytes.length + newLen, endBytes.length);


						OkHttpUploader uploader = new OkHttpUploader(newestUrl, config);
						String contentType = "multipart/form-data; boundary=---------------------------7da32cc300f0";
						resultStr = uploader.upload(totalSend, contentType);
						if (resultStr == null) {
							hasError = true;
							break;
						}

						// The offset is saved only after the server accepts the chunk, so a
						// resumed upload resends the chunk that failed.
						offset += newLen;
						if (seekMap != null) {
							seekMap.putStringAndSave("rangST", String.valueOf (offset));
						}


						// The task state is checked after each chunk is saved, so stopping keeps
						// the progress record for a later resume.
						if (!config.isTaskRunning()) {
							hasError = true;
							break;
						}
					} else {
						break;
					}
				}
			} finally {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// On success the resume record is deleted and the last chunk's response is returned.
			if (!hasError) {
				//delete write map when success
				if (seekMap != null) {
					seekMap.delete();
				}
				return resultStr;
			}

			return null;
		}
	}
}
