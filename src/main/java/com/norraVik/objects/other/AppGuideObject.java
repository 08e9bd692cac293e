/*
 * Models a guide page parsed from a JSON config: version, display timing, modal flag, tab pages
 * and buttons. parseJSON clears the parsed state, then reads "ver", "ver_flag", "timing", "modal"
 * and the "tabs" and "buttons" arrays. Each tab or button entry must be a three-element array, and
 * other shapes are skipped. save and delete go through the service's database extra table, keyed
 * by m_id. m_service is transient, so those two calls need an instance that was built with a
 * service. Tab URLs map to local jpg paths under the U_IMG directory through getFilePath.
 */
package com.norraVik.objects.other;

import android.graphics.Color;
import android.text.TextUtils;

import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.core.CoService;
import com.norraVik.core.FileManager;
import com.norraVik.misc.StringUtils;
import com.norraVik.misc.VersionUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 引导页信息，由JSON解析出标签页与按钮
 */
public class AppGuideObject implements Serializable
{
	public static final int TIMING_RECENTLY = 1;
	public static final int TIMING_AFTER_APP = 2;

	/**
	 * isModal is true only for MODAL_YES (1); any other parsed value counts as not modal.
	 */
	private static final int MODAL_YES = 1;
	private static final int MODAL_NO = 2;
	
	private transient CoService m_service = null;
	
	private int m_id = -1;
	private int m_appID = -1;
	private String m_jsonStr = null;
	private String m_versionStr = null;
	/**
	 * Long.MAX_VALUE until a version is parsed; reset restores it.
	 */
	private long m_version = Long.MAX_VALUE;
	private boolean m_isUpdateFlag = false;
	private List<TabItem> m_tabList = null;
	private List<ButtonItem> m_btnList = null;
	/**
	 * Starts as TIMING_AFTER_APP, but parseJSON falls back to TIMING_RECENTLY when "timing" is
	 * missing. Neither reset nor an empty input touches timing or modal.
	 */
	private int m_timing = TIMING_AFTER_APP;
	private int m_modal = MODAL_NO;
	
	
	public AppGuideObject(CoService service, int id)
	{
		m_service = service;
		m_id = id;
		m_tabList = new ArrayList<>();
		m_btnList = new ArrayList<>();
	}
	
	
	public int getID()
	{
		return m_id;
	}
	
	public void setAppID(int appID)
	{
		m_appID = appID;
	}
	
	public int getAppID()
	{
		return m_appID;
	}

	public String getJSONStr()
	{
		return m_jsonStr;
	}

	public long getVersion()
	{
		return m_version;
	}
	
	public String getVersionStr()
	{
		return m_versionStr;
	}

	public boolean isUpdateFlag()
	{
		return m_isUpdateFlag;
	}
	
	public void setIsUpdateFlag(boolean isUpdate)
	{
		m_isUpdateFlag = isUpdate;
	}

	public boolean isModal()
	{
		return m_modal == MODAL_YES;
	}

	public int getTimingType()
	{
		return m_timing;
	}
	
	public List<TabItem> getTabList()
	{
		return m_tabList;
	}
	
	public List<ButtonItem> getBtnList()
	{
		return m_btnList;
	}

	public static String getFilePath(FileManager fileManager, String url)
	{
		String filenamator = "";
		if (!TextUtils.isEmpty(url)) {
			int pos_split = url.lastIndexOf("/");
			int pos_ext = url.lastIndexOf(".");
			if (pos_split >= 0 && pos_split < pos_ext) {
				filenamator = url.substring(pos_split + 1, pos_ext);
			}
		}
		if (TextUtils.isEmpty(filenamator)) {
			filenamator = "unknown";
		}

		String filename = "guide_" + filenamator + ".jpg";

		File file = new File(fileManager.getPath("U_IMG"), filename);
		return file.getAbsolutePath();
	}

	public static long parseVersionString(String timestamp)
	{
		// An empty input gives 0. A conversion result of zero or less gives Long.MAX_VALUE. Any
		// other input keeps the value from VersionUtils.
		long version;

		if (TextUtils.isEmpty(timestamp)) {
			version = 0;
		} else {
			version = VersionUtils.versionToNumber(timestamp);
			if (version <= 0) {
				version = Long.MAX_VALUE;
			}
		}

		return version;
	}

	
	public List<String> getUrlList()
	{
		// Returns null rather than an empty list when no tab has a URL, so callers must check for
		// null. URLs keep tab order.
		List<String> retList = null;
		for (TabItem tabItem : m_tabList) {
			if (TextUtils.isEmpty(tabItem.m_url)) {
				continue;
			}
			if (retList == null) {
				retList = new LinkedList<>();
			}
			retList.add(tabItem.m_url);
		}
		
		return retList;
	}
	
	
	public void parseJSON(String jsonStr)
	{
		// Reset runs before the empty check, so an empty string clears the earlier tabs, buttons
		// and version and leaves m_jsonStr null.
		reset();
		
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}

		m_jsonStr = jsonStr;

		// Any parse error is swallowed. Fields parsed before the error keep their new values, and
		// the rest stay as reset left them.
		try {

			JSONObject jsonObj = new JSONObject(m_jsonStr);
			
			m_versionStr = jsonObj.optString("ver", "");

			m_version = parseVersionString(m_versionStr);

			// True only when the app ID is exactly 0 and ver_flag is 1, so setAppID must be called
			// before parseJSON for this to take effect.
			m_isUpdateFlag = ((m_appID == 0)
						&& (jsonObj.optInt("ver_flag", 0) == 1));

			m_timing = jsonObj.optInt("timing", TIMING_RECENTLY);
			m_modal = jsonObj.optInt("modal", MODAL_NO);

			// Each tab is [title, url, content]; a non-array entry or an array of any other length
			// is skipped.
			JSONArray tabList = jsonObj.optJSONArray("tabs");
			if (tabList != null) {
				for (int i = 0; i < tabList.length(); i++) {
					JSONArray tabObj = tabList.optJSONArray(i);
					if (tabObj == null || tabObj.length() != 3) {
						continue;
					}
					m_tabList.add(new TabItem(
									 tabObj.optString(0, null)
									,tabObj.optString(1, null)
									,tabObj.optString(2, null)));
				}
			}

			// Each button is [name, clickEvent, color], with the same skip rule as tabs.
			JSONArray btnList = jsonObj.optJSONArray("buttons");
			if (btnList != null) {
				for (int i = 0; i < btnList.length(); i++) {
					JSONArray btnObj = btnList.optJSONArray(i);
					if (btnObj == null || btnObj.length() != 3) {
						continue;
					}
					m_btnList.add(new ButtonItem(
									 btnObj.optString(0, null)
									,btnObj.optString(1, null)
									,btnObj.optString(2, null)));
				}
			}

		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Clears only the parsed content; m_id, m_appID, m_timing and m_modal are left as they were.
	 */
	private void reset()
	{
		m_jsonStr = null;

		m_versionStr = null;

		m_version = Long.MAX_VALUE;

		m_isUpdateFlag = false;

		m_tabList.clear();
		
		m_btnList.clear();
	}
	

	public void save()
	{
		m_service.getDatabaseManager().getExtraTable().insert(this);
	}
	
	public void delete()
	{
		m_service.getDatabaseManager().getExtraTable().deleteById(m_id);
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append("[");
		builder.append(m_id + ", ");
		builder.append(m_version + ", ");
		builder.append(m_timing + ", ");
		builder.append(m_modal + ", ");
		builder.append("tabs=" + StringUtils.listToString(m_tabList) + ", ");
		builder.append("btns=" + StringUtils.listToString(m_btnList));
		builder.append("]");

		return builder.toString();
	}
	
	
	/**
	 * One guide page. The fields default to "", but parseJSON may pass null into any of them.
	 */
	public static class TabItem implements Serializable
	{
		public String m_title = "";
		public String m_url = "";
		public String m_content = "";
		
		TabItem(String title, String url, String content)
		{
			m_title = title;
			m_url = url;
			m_content = content;
		}
		
		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			
			builder.append("[");
			builder.append(m_title + ", ");
			builder.append(m_url + ", ");
			builder.append(m_content);
			builder.append("]");
			
			return builder.toString();
		}

		public String getImagePath(FileManager fileManager)
		{
			return AppGuideObject.getFilePath(fileManager, m_url);
		}
	}
	
	
	public static class ButtonItem implements Serializable
	{
		public String m_name = "";
		String m_clickEvent = "";
		
		String m_color = "";

		ButtonItem(
				  String name
				 ,String clickEvent
				 ,String color)
		{
			m_name = name;
			m_clickEvent = clickEvent;
			m_color = color;
		}
		
		@Override
		public String toString()
		{
			StringBuilder builder = new StringBuilder();
			
			builder.append("[");
			builder.append(m_name + ", ");
			builder.append(m_clickEvent + ", ");
			builder.append(m_color);
			builder.append("]");
			
			return builder.toString();
		}

		/**
		 * Falls back to the default color when m_color is empty or Color.parseColor rejects it.
		 */
		public int getColor()
		{
			int color;

			if (TextUtils.isEmpty(m_color)) {
				color = getDefaultColor();
			} else {
				try {
					color = Color.parseColor(m_color);
				} catch (Exception e) {
					color = getDefaultColor();
				}
			}

			return color;
		}

		private int getDefaultColor()
		{
			return Color.parseColor("#1E87FD");
		}

		/**
		 * m_clickEvent must be a JSON object with an "act" key. Invalid JSON does nothing, and
		 * "close" returns with no action here. "openUrl" with a non-empty "url" opens the browser,
		 * and any other action is ignored.
		 */
		public void triggerEvent(BaseActivity activity)
		{
			if (TextUtils.isEmpty(m_clickEvent)) {
				return;
			}

			JSONObject jsonObject = null;

			try {
				jsonObject = new JSONObject(m_clickEvent);
			} catch (Exception e) {}
			if (jsonObject == null) {
				return;
			}
			String action = jsonObject.optString("act", null);
			if ("close".equals(action)) {
				return;
			}

			if ("openUrl".equals(action)) {
				String url = jsonObject.optString("url", null);
				if (!TextUtils.isEmpty(url)) {
					ActivitySwitcher.openWebBrowser(activity, url, "", 0, true, true);
				}
			}
		}
	}
}
