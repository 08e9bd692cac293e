/*
 * Builds an ImDownLoadFile request for a file identified by sender, receiver session, directory
 * and ns file id, then either returns its URL or sends it and parses the body. The body is saved
 * to a temp file whose eight-byte header carries a little-endian version in bytes 4 to 7. Version
 * 1 or less goes to WpDownloadParser and anything higher to FolderContentParser. Both public entry
 * points build a fresh instance, so no state carries over between calls.
 */
package com.norraVik.offlinefile.netdisk;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.offlinefile.OfflineFileMgr;
import com.norraVik.offlinefile.WpEncryptUtil;
import com.norraVik.offlinefile.parser.binary.FolderContentParser;
import com.norraVik.offlinefile.parser.binary.OfflineFileItem;
import com.norraVik.offlinefile.parser.binary.WpDownloadParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

public class ImDownLoadFileOpt extends NetDiskCmd {
	/**
	 * Only builds the request and returns its URL, or null when the session for recvID is not
	 * valid.
	 */
	public static String downloadTmpFile(CoService coService, OfflineFileMgr offlineFileMgr,
			int nsFileID, int imDirID, String sendID, int recvID, FileInfo fileInfo) {
		ImDownLoadFileOpt opt = new ImDownLoadFileOpt(coService, offlineFileMgr, nsFileID, imDirID,
				sendID, recvID, fileInfo);
		return opt.getDownloadUrl();
	}

	/**
	 * Sends the request and returns the parsed entries, or null on any failure along the way.
	 */
	public static LinkedList<OfflineFileItem> fetchFileList(CoService coService,
			OfflineFileMgr offlineFileMgr, int nsFileID, int imDirID, String sendID, int recvID,
			FileInfo fileInfo) {
		ImDownLoadFileOpt opt = new ImDownLoadFileOpt(coService, offlineFileMgr, nsFileID, imDirID,
				sendID, recvID, fileInfo);
		return opt.parseFileList();
	}

	private ImDownLoadFileOpt(CoService coService, OfflineFileMgr offlineFileMgr, int nsFileID,
			int hDirId, String sendID, int recvID, FileInfo fileInfo) {
		super(coService, offlineFileMgr, "ImDownLoadFile");

		// Set before buildBaseRequest so the session id is in place when the base request is
		// built.
		setSessionId(recvID);
		buildBaseRequest();

		appendParam("hDirId", "" + hDirId);
		appendParam("sendId", sendID);

		// A zero ns file id leaves nsFileId out of the request, but the zero is still passed into
		// encodeArgs.
		if (nsFileID != 0) {
			appendParam("nsFileId", String.valueOf(nsFileID));
		}

		// encodeArgs is computed from the sender id, the file's createTime and the ns file id, in
		// that order; a null fileInfo throws NullPointerException here.
		String strEncodeArgs = WpEncryptUtil.encryptUrlParams(sendID,
				String.valueOf(fileInfo.createTime), String.valueOf(nsFileID));

		appendParam("encodeArgs", strEncodeArgs);
		addFileParams(fileInfo);
		trimTrailingAmp();
	}

	private String getDownloadUrl() {
		if (!isSessionValid()) {
			return null;
		}

		return url;
	}

	private LinkedList<OfflineFileItem> parseFileList() {
		LinkedList<OfflineFileItem> listFileItem = null;
		String tmpFilePath;

		// Parsing is tried only when the request succeeds and the body was written to a temp file
		// that exists; every other path returns null.
		if (sendRequest()) {
			tmpFilePath = readToTempFile();
			if (TextUtils.isEmpty(tmpFilePath) == false && new File(tmpFilePath).exists() == true) {
				listFileItem = parseTmpFile(tmpFilePath);
				if (listFileItem == null) {
					Logger2.info("netDiskInfo",
							"WPOPT_ImDownLoadFile, response3, fail. Parse tmp file return null data.");
				} else {
					Logger2.info("netDiskInfo",
							"WPOPT_ImDownLoadFile, response3, OK. FileListSize="
									+ listFileItem.size());
				}
			}
		}

		return listFileItem;
	}

	private LinkedList<OfflineFileItem> parseTmpFile(String strFilePath) {
		BufferedInputStream brd = null;
		File fi = null;
		LinkedList<OfflineFileItem> listFileItem = null;

		if (strFilePath == null || strFilePath.length() == 0) {
			return listFileItem;
		}

		fi = new File(strFilePath);
		if (fi.exists() == false) {
			return listFileItem;
		}

		try {
			brd = new BufferedInputStream(new FileInputStream(fi));
			boolean bParseResult = false;
			LinkedList<OfflineFileItem> parsedList;

			int nlenRead = 0;
			byte[] data = new byte[8];

			// A first read that returns fewer than 8 bytes ends parsing with null.
			nlenRead = brd.read(data, 0, 8);
			if (nlenRead != 8) {
				return listFileItem;
			}

			// 文件头第4~7字节为小端序的版本号
			int nVersion = (data[4] & 0xff) + ((data[5] & 0xff) << 8) + ((data[6] & 0xff) << 16)
					+ ((data[7] & 0xff) << 24);

			// Tracing the header: bytes 4..7 of 02 00 00 00 give version 2, which picks
			// FolderContentParser, while 01 00 00 00 gives 1 and picks WpDownloadParser. A top
			// byte of 0x80 or more makes the int negative, which also lands in this branch.
			if (nVersion <= 1) {
				WpDownloadParser wpDownLoadParser = new WpDownloadParser();
				// The parser opens the file again by its path; the stream opened here is used only
				// to read the header.
				bParseResult = wpDownLoadParser.parseFile(strFilePath);
				parsedList = wpDownLoadParser.getItems();
			} else {
				FolderContentParser folderContentParser = new FolderContentParser();
				bParseResult = folderContentParser.parseFile(strFilePath);
				parsedList = folderContentParser.getItems();
			}

			Logger2.info("netDiskInfo", "WPOPT_ImDownLoadFile, parseTmpFile, version=" + nVersion
					+ ", result=" + bParseResult + ", fileListSize="
					+ ((parsedList != null) ? parsedList.size() : 0));

			// The list is returned only when the parser reports success; a failed parse yields
			// null even if items were collected.
			if (bParseResult) {
				listFileItem = parsedList;
			}

		} catch (Exception ex) {
			// Any exception, including an I/O error while reading the header, is logged and leaves
			// the result null.
			ex.printStackTrace();
			Logger2.info("netDiskInfo", "WPOPT_ImDownLoadFile, parseTmpFile, fail. Exception_"
					+ ex.getMessage());
		} finally {
			// The header stream is closed on every path, including the early return after a short
			// read.
			if (brd != null) {
				try {
					brd.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return listFileItem;
	}
}
