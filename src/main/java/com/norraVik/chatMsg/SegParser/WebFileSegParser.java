/*
 * Decodes a web-file message segment from its binary payload into a display hint and a
 * newline-joined record, and offers helpers that read that record back and map file names and
 * states to resources. parse reads the fields in a fixed order through one ReadBuffer kept in a
 * static field and reused for every call. It then hands the hint text to addOriginalString and the
 * record to setWebFileData, keyed by the nsid. packInfo and parseInfo agree on ten fields in the
 * same order, and the extension table is built lazily on the first lookup and kept for later
 * calls.
 */
package com.norraVik.chatMsg.SegParser;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.CCFileSizeParser;
import com.norraVik.net.ReadBuffer;

import java.util.Hashtable;

public class WebFileSegParser extends SegParser {
	private static ReadBuffer s_rb = null;
	public static Hashtable<String, Integer> mtableResID = null;

	public static final String INFO_SEP = "\n"; // 信息的分隔符

	public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg) {
		// The buffer is created on first use and then reused; each call points it at the new
		// segment's bytes.
		if (WebFileSegParser.s_rb == null) { WebFileSegParser.s_rb = new ReadBuffer(null); }

		WebFileSegParser.s_rb.setData(_seg.getData());

		// Every read below must keep this order and width, since each one advances the buffer;
		// reads whose value is not assigned only move past a field to reach the next one.
		int _ver = WebFileSegParser.s_rb.readIntLE();
		WebFileSegParser.s_rb.readUtf8Chars();

		String _fid = WebFileSegParser.s_rb.readUtf8StringWithWidth(false);
		int _createTime = WebFileSegParser.s_rb.readIntLE();
		byte[] _fileSize = WebFileSegParser.s_rb.readBytes(8);
		WebFileSegParser.s_rb.readUtf8Chars();

		String _digitid = WebFileSegParser.s_rb.readGbkStringWithWidth(false);
		String _filename = WebFileSegParser.s_rb.readUtf8Chars();
		WebFileSegParser.s_rb.readGbkStringWithWidth(false);

		int _nsid = WebFileSegParser.s_rb.readIntLE();
		byte[] _infoFileSize = WebFileSegParser.s_rb.readBytes(8);
		long _msgTime = 0;

		// Versions below 3 carry an 8-byte field here and leave _msgTime at 0; version 3 and above
		// carry a 4-byte little-endian int instead.
		if (_ver < 3) {
			byte[] _offlineMsgTimeByte = WebFileSegParser.s_rb.readBytes(8);

			CCFileSizeParser.parseBytesSizeToLong(_offlineMsgTimeByte);
		}
		else {
			_msgTime = WebFileSegParser.s_rb.readIntLE();
		}

		WebFileSegParser.s_rb.readIntLE();

		int _isFolder = WebFileSegParser.s_rb.readByte();

		// Version 1 and above add one byte that is skipped; from version 2 a width-prefixed UTF-8
		// name follows and replaces the name read earlier.
		if (_ver > 0) {
			WebFileSegParser.s_rb.readByte();
		}
		if (_ver >= 2) {
			_filename = WebFileSegParser.s_rb.readUtf8StringWithWidth(false);
		}

		// Folders are marked by a trailing slash, which getFileTypeResID later uses to pick the
		// folder icon; "docs" becomes "docs/", while a name already ending in / or \ is left as
		// is.
		if (_isFolder == 1) {
			if (!_filename.endsWith("/") && !_filename.endsWith("\\")) {
				_filename += "/";
			}
		}

		CoService _service = _msg.getCoService();
		String _fn = _service.getString(R.string.webfile_msg_hint_prefix) + _filename;

		WebFileSegParser.addOriginalString(_fn, _msgData);

		// Gives the display size, the byte count and the folder list size, which fill fields 3 to
		// 5 of the record.
		String[] _sizeArr = WebFileSegParser.getValueOfFileSize(_fileSize, _infoFileSize);

		// Field 6 holds getFileType's code for the name, and netMode is always written as "0".
		String _webFileStr = packInfo(_fid, "" + _nsid, _filename, _sizeArr[0], _sizeArr[1], _sizeArr[2], "" + WebFileSegParser.getFileType(_filename), "" + _createTime, _digitid, "0");

		_msgData.setWebFileData(_nsid, _webFileStr);
	}

	/**
	 * Joins the ten values with INFO_SEP, so ("f1","7","a.txt",...,"0") becomes
	 * "f1\n7\na.txt\n...\n0"; a value that itself contains a newline adds a field, and parseInfo
	 * then rejects the result.
	 */
	public static String packInfo(String _fileID, String _nsID, String _filename, String _filesize, String _filesizeInB, String _infoSizeInB, String _previewable, String _createTime, String _digitID, String _netMode) {
		return _fileID + WebFileSegParser.INFO_SEP + _nsID + WebFileSegParser.INFO_SEP + _filename + WebFileSegParser.INFO_SEP + _filesize + WebFileSegParser.INFO_SEP + _filesizeInB + WebFileSegParser.INFO_SEP + _infoSizeInB + WebFileSegParser.INFO_SEP + _previewable + WebFileSegParser.INFO_SEP + _createTime + WebFileSegParser.INFO_SEP + _digitID + WebFileSegParser.INFO_SEP + _netMode;
	}

	public static String[] parseInfo(String _str) {
		/*
		 * fileID 0 nsID 1 filename 2 filesize 3 filesizeInByte 4 infoSize 5
		 * previewable 6 createtime 7 digitID 8 netMode 9
		 */

		String[] _arr = null;

		if (_str == null) { return null; }
		else if (_str.equals("")) { return null; }

		_arr = _str.split(WebFileSegParser.INFO_SEP);

		// split drops trailing empty strings, so a record whose last fields are empty yields fewer
		// than ten parts and is rejected just like a malformed one.
		if (_arr.length != 10) { return null; }

		return _arr;
	}

	public static int getFileTypeResID(String _fn) {
		int _resIDUnknown = R.drawable.icon_small_unknow;
		int _resIDFolder = R.drawable.icon_small_folder;

		if (_fn == null) { return _resIDUnknown; }
		else if (_fn.equals("")) { return _resIDUnknown; }

		if (_fn.endsWith("\\") || _fn.endsWith("/")) { return _resIDFolder; }

		// Only the text after the last dot counts, so "archive.tar.gz" is looked up as "gz" and
		// "Report.PDF" as "pdf"; a name with no dot is unknown.
		int _index = _fn.lastIndexOf(".");

		if (_index == -1) { return _resIDUnknown; }
		else if (_index == _fn.length()) { return _resIDUnknown; }

		String _prefix = _fn.substring(_index + 1).toLowerCase();

		if (WebFileSegParser.mtableResID == null) { createResIDTable(); }

		Integer _resID = WebFileSegParser.mtableResID.get(_prefix);

		if (_resID != null) { return _resID.intValue(); }
		return _resIDUnknown;
	}

	/**
	 * Each row's first entry is parsed as the integer stored for every extension that follows it
	 * in that row, so one row can cover several extensions.
	 */
	private static void createResIDTable() {
		WebFileSegParser.mtableResID = new Hashtable<String, Integer>();

		String[][] _resArr = {
				{ "2130837657", "apk" }, { "2130837658", "torrent" }, { "2130837659", "doc", "docx" }, { "2130837661", "html", "htm" }, { "2130837662", "jpg", "png", "jpeg", "bmp", "gif" }, { "2130837663", "mp3", "amr" }, { "2130837664", "pdf" }, { "2130837665", "ppt", "pptx" }, { "2130837666", "txt" }, { "2130837668", "vcf" }, { "2130837669", "mp4", "mkv", "avi", "wmv" }, { "2130837670", "vsd" }, { "2130837671", "xls", "xlsx", "et" }, { "2130837672", "zip", "rar", "7z" },
		};

		for (int _i = 0; _i < _resArr.length; _i += 1) {
			int _resID = Integer.parseInt(_resArr[_i][0]);

			for (int _j = 1; _j < _resArr[_i].length; _j += 1) {
				WebFileSegParser.mtableResID.put(_resArr[_i][_j], Integer.valueOf(_resID));
			}
		}
	}

	public static int getFileStateStringResID(int _state) {
		// States not listed below, such as 0 and 4, keep the not-downloaded text; 6 and 10 both
		// show the sending text.
		int _strResID = R.string.web_file_state_not_download;

		switch (_state) {
			case -1:
				_strResID = R.string.loading;
				break;
			case 1:
				_strResID = R.string.web_file_state_downloaded;
				break;
			case 2:
				_strResID = R.string.web_file_state_downloading;
				break;
			case 3:
				_strResID = R.string.web_file_state_fail;
				break;
			case 5:
				_strResID = R.string.web_file_state_invalid;
				break;
			case 6:
				_strResID = R.string.sending;
				break;
			case 7:
				_strResID = R.string.stop_sending;
				break;
			case 8:
				_strResID = R.string.send_finish;
				break;
			case 9:
				_strResID = R.string.send_fail;
				break;
			case 10:
				_strResID = R.string.sending;
				break;
		}

		return _strResID;
	}

	public static String[] getValueOfFileSize(byte[] _data, byte[] _folderData) {
		String[] ss;

		// A null size gives a two-element array; otherwise the array has three entries: the
		// display string from CCFileSizeParser, the raw byte count and the parsed folder size.
		if (_data == null) { ss = new String[] { "0", "0" }; }
		else {
			long _realSize = CCFileSizeParser.parseBytesSizeToLong(_data);
			String _disStr = CCFileSizeParser.parseLongSizeToString(_realSize);
			long _folderListSize = CCFileSizeParser.parseBytesSizeToLong(_folderData);

			ss = new String[] { _disStr, "" + _realSize, "" + _folderListSize };
		}

		return ss;
	}

	/**
	 * Returns 2 for folders, 1 when the looked-up resource is the small image icon, and 0
	 * otherwise, including for a null name.
	 */
	public static int getFileType(String _fileName) {
		int i = 0;

		if (_fileName != null) {
			int _resID = WebFileSegParser.getFileTypeResID(_fileName);

			switch (_resID) {
				case R.drawable.icon_small_folder:
					i = 2;
					break;

				case R.drawable.icon_small_image:
					i = 1;
					break;
			}
		}

		return i;
	}

}
