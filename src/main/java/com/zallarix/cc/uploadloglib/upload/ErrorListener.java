package com.zallarix.cc.uploadloglib.upload;

/**
 * Progress of a log upload: per file errorCode 0 = uploaded, other = failed; 1 after a whole
 * group (message = the group key); 9 when the server could not be reached (filePath = reason).
 */
public interface ErrorListener {
	void onError(int errorCode, String message, String filePath);
}
