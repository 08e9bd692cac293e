/*
 * Carries the data exchanged with a web page for attachment actions, in one of five kinds chosen
 * by m_type, each using its own group of public fields. The String constructor parses JSON for the
 * upload, open, open-image and download kinds and sets isParsed. The Object[] constructor builds a
 * JSON string for SET_ATTACH and sets isPacked. The static factories fill the upload or download
 * fields straight from native data. Parse and pack failures are swallowed and show only as a false
 * flag, with the fields possibly half filled.
 */
package com.norraVik.objects.other;

import com.norraVik.misc.StringUtils;
import com.norraVik.objects.AttachData;
import com.norraVik.viewData.FileViewData;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebDataHolder
		implements Serializable
{
	// type of content
	public static final int ATTACH_UPLOAD = 0;
	public static final int SET_ATTACH = 1;
	private static final int OPEN_ATTACH = 2;
	private static final int OPEN_IMG_ATTACH = 3;
	public static final int DOWNLOAD_AFFIX = 4;

	// const
	public static final int HDIRID = 10000;
	/**
	 * These limits serve as defaults when upload JSON omits maxCount or maxSize, and
	 * getUploadDataHolder uses them too. The size is 20 * 1024 * 1024 = 20971520 bytes.
	 */
	private static final int WEB_ATTACH_MAX_FILE_COUNT = 10;
	public static final int WEB_ATTACH_MAX_FILE_SIZE = 20 * 1024 * 1024;	// 20 M

	// type of this content
	private int m_type;

	// is this data parsed
	private boolean m_isParsed;

	// is this data packed
	private boolean m_isPacked;

	// data members for type 0, 2, 3, 4
	public List<String> m_hosts;

	// data members for type 0 (m_hDirID also for type 4)
	public String m_opt;
	public String m_key;
	public String m_keyVer;
	public int m_hDirID;

	// data members for type 2, 4
	public String m_fileID;
	public String m_urlFix;
	public String m_fileName;
	public int m_createTime;
	public long m_fileSize;

	// data members for type 4
	public int m_sendID;

	// data members for type 3, 4
	public List<String> m_fileIDs;
	public List<String> m_urls;
	public int m_index;
	public int m_downType;

	// data member for type 0
	public int m_maxCount;
	public int m_selectedCount;
	public long m_maxSize;

	// data member for type 1
	public String m_packStr;

	// private initializer
	private WebDataHolder()
	{
		// Count and size start at their limits instead of zero, so any holder not given other
		// values reports the default limits.
		m_type = ATTACH_UPLOAD;
		m_isParsed = false;
		m_isPacked = false;
		m_hosts = null;
		m_opt = null;
		m_key = null;
		m_keyVer = null;
		m_hDirID = 0;
		m_fileID = null;
		m_urlFix = null;
		m_fileName = null;
		m_createTime = 0;
		m_fileSize = 0;
		m_sendID = 0;
		m_fileIDs = null;
		m_urls = null;
		m_index = 0;
		m_downType = 0;
		m_maxCount = WEB_ATTACH_MAX_FILE_COUNT;
		m_selectedCount = 0;
		m_maxSize = WEB_ATTACH_MAX_FILE_SIZE;
		m_packStr = null;
	}

	// create a new data holder from a json string
	public WebDataHolder(int type, String content)
	{
		// Runs this() first, so a field left unset by a failed parse keeps its default.
		this();
		parse(type, content);
	}

	// create a new data holder with all the data needed
	public WebDataHolder(int type, Object[] params)
	{
		this();
		pack(type, params);
	}

	public int getType()
	{
		return m_type;
	}

	public boolean isParsed()
	{
		return m_isParsed;
	}

	public boolean isPacked()
	{
		return m_isPacked;
	}

	@Override
	public String toString()
	{
		String str;
		switch (m_type) {
		case ATTACH_UPLOAD:
			str = "[" + StringUtils.listToString(m_hosts) + ", " + m_opt + ", " + m_key + ", " + m_keyVer + ", " + m_hDirID + "]";
			break;

		case SET_ATTACH:
			// The packed JSON text, or null if packing failed.
			str = m_packStr;
			break;

		case OPEN_ATTACH:
			str = "[" + StringUtils.listToString(m_hosts) + ", " + m_fileID + ", " + m_urlFix + ", " + m_fileName + ", " + m_fileSize + ", " + m_createTime + "]";
			break;

		case OPEN_IMG_ATTACH:
			str = "[" + m_index + ", " + StringUtils.listToString(m_fileIDs) + ", " + StringUtils.listToString(m_urls) + "]";
			break;

		case DOWNLOAD_AFFIX:
			str = "[" + StringUtils.listToString(m_hosts) + ", " + m_fileID + ", " + m_urlFix + ", " + m_fileName + ", " + m_hDirID + ", " + m_sendID + "]";
			break;

		default:
			str = super.toString();
		}
		return str;
	}

	// get an attach upload data holder
	public static WebDataHolder getUploadDataHolder(int selectedCount, String key, String cookieSuff, String[] affixDomain)
	{
		WebDataHolder holder = new WebDataHolder();

		holder.m_type = ATTACH_UPLOAD;
		// Same field that parseForAttachUpload reads from key "o".
		holder.m_opt = "EAffixUploadFile";

		// convert host array to domain array
		int length = affixDomain.length;
		List<String> hostList = new ArrayList<>(length);
		StringBuffer strBuf = new StringBuffer();
		// Each host is a domain with cookieSuff appended; domains {"a","b"} with suffix "x" give
		// ["ax","bx"]. The buffer is reset and reused for each one.
		for (int i = 0; i < length; ++i) {
			strBuf.setLength(0);
			strBuf.append(affixDomain[i]);
			strBuf.append(cookieSuff);
			hostList.add(strBuf.toString());
		}
		holder.m_hosts = hostList;
		holder.m_key = key;
		// Key version and directory id are fixed here instead of coming from the caller.
		holder.m_keyVer = "0";
		holder.m_hDirID = HDIRID;
		holder.m_maxCount = WEB_ATTACH_MAX_FILE_COUNT;
		holder.m_selectedCount = selectedCount;
		holder.m_maxSize = WEB_ATTACH_MAX_FILE_SIZE;

		// Marked parsed although no JSON was read, so callers checking isParsed treat factory
		// holders as ready.
		holder.m_isParsed = true;

		return holder;
	}

	// get an attach download data holder
	public static WebDataHolder getDownloadDataHolder(AttachData attachData, String cookieSuff, String[] affixDomain)
	{
		WebDataHolder holder = new WebDataHolder();

		holder.m_type = DOWNLOAD_AFFIX;
		// 1 selects the single-file layout, matching JSON "type" 1 in parseForDownloadAffix.
		holder.m_downType = 1;
		// convert host array to domain array
		int length = affixDomain.length;
		List<String> hostList = new ArrayList<>(length);
		// Hosts are copied unchanged; unlike the upload holder, the suffix is kept apart in
		// m_urlFix.
		for (int i = 0; i < length; ++i) {
			hostList.add(affixDomain[i]);
		}
		holder.m_hosts = hostList;
		holder.m_urlFix = cookieSuff;
		holder.m_fileID = attachData.getFileId();
		holder.m_fileName = attachData.getDecodeFileName();
		holder.m_fileSize = attachData.getFileSize();
		holder.m_createTime = attachData.getCreateTime();
		holder.m_hDirID = attachData.getHDirId();
		// A send id that is null, not decimal or outside int range falls back to 0.
		try {
			holder.m_sendID = Integer.parseInt(attachData.getSendDigitId());
		} catch (Exception e1) {
			holder.m_sendID = 0;
		}

		holder.m_isParsed = true;

		return holder;
	}
	public static WebDataHolder getDownloadDataHolder(FileViewData fileData, String cookieSuff, String[] hosts)
	{
		WebDataHolder holder = new WebDataHolder();
		holder.m_type = DOWNLOAD_AFFIX;
		holder.m_downType = 1;
		// convert host array to domain array
		int length = hosts.length;
		List<String> hostList = new ArrayList<>(length);
		for (int i = 0; i < length; ++i) {
			hostList.add(hosts[i]);
		}
		holder.m_hosts = hostList;
		holder.m_urlFix = cookieSuff;
		holder.m_fileID = fileData.getName();
		holder.m_fileName = fileData.getDecodedPath();
		holder.m_fileSize = fileData.getSourceId();
		holder.m_createTime = fileData.getState();
		holder.m_hDirID = fileData.getProgress();
		// Same fallback: a value that does not parse as an int becomes 0.
		try {
			String str = fileData.getEncodedPath();
			holder.m_sendID = Integer.parseInt(str);
		} catch (Exception e1) {
			holder.m_sendID = 0;
		}

		holder.m_isParsed = true;

		return holder;
	}

	// parse the json object into a holder
	private void parse(int type, String jsonStr)
	{
		// Set before parsing, so even a failed holder reports the requested kind.
		m_type = type;
		try {
			switch (type) {
			case ATTACH_UPLOAD:
				parseForAttachUpload(jsonStr);
				break;

			case OPEN_ATTACH:
				parseForOpenAttach(jsonStr);
				break;

			case OPEN_IMG_ATTACH:
				parseForOpenImgAttach(jsonStr);
				break;

			case DOWNLOAD_AFFIX:
				parseForDownloadAffix(jsonStr);
				break;

			default:
				// SET_ATTACH and unknown kinds are never parsed, only packed or rejected.
				m_isParsed = false;
				return;
			}
		} catch (Exception e) {
			m_isParsed = false;
			return;
		}
		m_isParsed = true;
	}
	private void parseForAttachUpload(String jsonStr)
			throws Exception
	{
		JSONObject json = new JSONObject(jsonStr);

		// The get* calls throw when a key is missing, which fails the whole parse; the opt* calls
		// below fall back to defaults.
		JSONArray jsonArray = json.getJSONArray("hosts");
		m_hosts = new ArrayList<>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); ++i) {
			m_hosts.add(jsonArray.getString(i));
		}

		m_opt = json.getString("o");

		m_key = json.getString("key");
		m_keyVer = json.getString("keyver");
		m_hDirID = json.getInt("hDirId");
		m_maxCount = json.optInt("maxCount", WEB_ATTACH_MAX_FILE_COUNT);
		m_selectedCount = json.optInt("count", 0);
		m_maxSize = json.optLong("maxSize", WEB_ATTACH_MAX_FILE_SIZE);
	}
	private void parseForDownloadAffix(String jsonStr)
			throws Exception
	{
		JSONObject jsonObject = new JSONObject(jsonStr);
		// Required. Type 1 fills single-file fields and type 2 fills the image list; any other
		// value fills only hosts and still counts as parsed.
		m_downType = jsonObject.getInt("type");

		JSONArray jsonArray1 = jsonObject.getJSONArray("hosts");
		m_hosts = new ArrayList<>(jsonArray1.length());
		for (int i = 0; i < jsonArray1.length(); ++i) {
			m_hosts.add(jsonArray1.getString(i));
		}

		if (m_downType == 1) {

			m_urlFix = jsonObject.getString("url");
			m_fileID = jsonObject.getString("fileId");
			m_fileName = jsonObject.getString("fileName");
			// URLDecoder decodes both "%20" and "+" to a space, so "a+b%20c" becomes "a b c".
			m_fileName = URLDecoder.decode(m_fileName, "utf-8");
			m_fileSize = jsonObject.getLong("fileSize");
			m_createTime = jsonObject.getInt("createTime");
			// A missing sendId or hDirId becomes 0.
			m_sendID = jsonObject.optInt("sendId");
			m_hDirID = jsonObject.optInt("hDirId");
		}
		else if (m_downType == 2) {

			// Required here, while parseForOpenImgAttach defaults a missing index to 0.
			m_index = jsonObject.getInt("index");
			JSONArray jsonArray2 = jsonObject.getJSONArray("fileIds");
			m_fileIDs = new ArrayList<>(jsonArray2.length());
			for (int i = 0; i < jsonArray2.length(); ++i) {
				m_fileIDs.add(jsonArray2.getString(i));
			}

			JSONArray jsonArray3 = jsonObject.getJSONArray("urls");
			m_urls = new ArrayList<>(jsonArray3.length());
			for (int i = 0; i < jsonArray3.length(); ++i) {
				m_urls.add(jsonArray3.getString(i));
			}
		}
	}
	private void parseForOpenAttach(String jsonStr)
			throws Exception
	{
		JSONObject json = new JSONObject(jsonStr);

		JSONArray jsonArray = json.getJSONArray("hosts");
		m_hosts = new ArrayList<>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); ++i) {
			m_hosts.add(jsonArray.getString(i));
		}

		m_fileID = json.getString("fileId");
		m_urlFix = json.getString("url");
		m_fileName = json.getString("fileName");
		m_fileName = URLDecoder.decode(m_fileName, "utf-8");
		m_createTime = json.getInt("createTime");
		m_fileSize = json.getLong("fileSize");
	}
	private void parseForOpenImgAttach(String jsonStr)
			throws Exception
	{
		JSONObject json = new JSONObject(jsonStr);

		JSONArray jsonArray1 = json.getJSONArray("hosts");
		m_hosts = new ArrayList<>(jsonArray1.length());
		for (int i = 0; i < jsonArray1.length(); ++i) {
			m_hosts.add(jsonArray1.getString(i));
		}

		m_index = json.optInt("index", 0);
		JSONArray jsonArray2 = json.getJSONArray("fileIds");
		m_fileIDs = new ArrayList<>(jsonArray2.length());
		for (int i = 0; i < jsonArray2.length(); ++i) {
			m_fileIDs.add(jsonArray2.getString(i));
		}

		JSONArray jsonArray3 = json.getJSONArray("urls");
		m_urls = new ArrayList<>(jsonArray3.length());
		for (int i = 0; i < jsonArray3.length(); ++i) {
			m_urls.add(jsonArray3.getString(i));
		}
	}

	// pack a new holder
	private void pack(int type, Object[] params)
	{
		m_type = type;
		try {
			switch (type) {
			case SET_ATTACH:
				m_packStr = packForSetAttach(params);
				break;

			// Only SET_ATTACH can be packed; any other kind leaves isPacked false.
			default:
				m_isPacked = false;
				return;
			}
		} catch (Exception e) {
			m_isPacked = false;
			return;
		}
		m_isPacked = true;
	}
	private String packForSetAttach(Object[] params)
			throws Exception
	{
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();

		// params must be {Long affix id, WebAttachment, String src} in that order. A wrong type or
		// a shorter array throws, which pack turns into isPacked false.
		long affixID = (long)params[0];
		WebAttachment attach = (WebAttachment)params[1];
		String src = (String)params[2];

		jsonObject.put("fileName", attach.getFileName());
		jsonObject.put("affixId", affixID);
		jsonObject.put("fileId", attach.getFileID());
		jsonObject.put("fileSize", attach.getFileSize());
		jsonObject.put("createTime", attach.getCreateTime());
		jsonObject.put("src", src);

		// The result is a one-element JSON array such as
		// [{"fileName":…,"affixId":…,"fileId":…,"fileSize":…,"createTime":…,"src":…}].
		jsonArray.put(jsonObject);

		return jsonArray.toString();
	}
}
