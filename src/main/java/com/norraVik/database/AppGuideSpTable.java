/*
 * Persists per-app version and state records in table appGuideSp and restores them into the
 * tracker objects held by the background app-guide manager. saveInfo writes one tracker as a row
 * keyed by app_id, replacing any earlier row for that id; loadAll walks every row and copies its
 * values onto the tracker that getAppObject returns for that id.
 */
package com.norraVik.database;

import android.database.Cursor;

import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.objmgr.background.AppGuideManager;
import com.norraVik.objects.other.AppGuideTracker;

public class AppGuideSpTable extends DbTable {
	// 属性所在列的序号
	private static int appIdIndex = 0;
	private static int maxVerIndex = 0;
	private static int maxUpdateVerIndex = 0;
	private static int updateTimeIndex = 0;

	// 所有数据列标题，作为快速检索使用
	private static final String[] columns = new String[] { "app_id", "max_ver", "max_update_ver", "update_time" };

	public AppGuideSpTable(CCDatabaseManager ownerMgr) {
		super(ownerMgr, "appGuideSp",
				"create table if not exists appGuideSp ("
				+   "app_id integer primary key, "
				+   "max_ver integer, "
				+   "max_update_ver integer, "
				+   "update_time integer "
				+ ");",
				"replace into appGuideSp values (?,?,?,?)", 2, AppGuideSpTable.class.getName());
	}

	public void saveInfo(AppGuideTracker appGuideTracker) {
		// Value order must match the create statement and the four placeholders: app_id, max_ver
		// from getMinVersion, max_update_ver from getMaxVersion, update_time from getState.
		this.insertRow(
					new Object[] {
						appGuideTracker.getAppId(),
						appGuideTracker.getMinVersion(),
						appGuideTracker.getMaxVersion(),
						appGuideTracker.getState()
					}
		);
	}

	public void loadAll(CCObjectManager objMgr) {
		Cursor table = this.query("appGuideSp", columns);
		if (table == null) {
			return;
		}
		table.moveToFirst();
		
		if (!this.isInitialized()) {
			appIdIndex = table.getColumnIndex("app_id");
			maxVerIndex = table.getColumnIndex("max_ver");
			maxUpdateVerIndex = table.getColumnIndex("max_update_ver");
			updateTimeIndex = table.getColumnIndex("update_time");
			this.markInitialized();
		}

		AppGuideManager appGuideMgr = objMgr.getBgE();
		// moveToFirst ran above, so each pass reads the current row and then advances; an empty
		// table gives a count of zero and no pass.
		for (int i = 0; i < table.getCount(); i++) {
			AppGuideTracker appWithKey = appGuideMgr.getAppObject(table.getInt(appIdIndex));
			appWithKey.setMinVersion(table.getLong(maxVerIndex));
			appWithKey.setMaxVersion(table.getLong(maxUpdateVerIndex));
			appWithKey.setState(table.getInt(updateTimeIndex));

			table.moveToNext();
		}
		
		table.close();
	}

}
