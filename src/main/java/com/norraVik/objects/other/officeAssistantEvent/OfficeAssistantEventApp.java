/*
 * Opens an app page when an office-assistant event of the app type fires. Its only state is the
 * "data" string kept at parse time. triggerEvent reads the span's subtype: subtype 24 treats the
 * stored string as JSON holding either a URL postfix or an attendance record, and every other
 * subtype passes the raw string as the web-app postfix.
 */
package com.norraVik.objects.other.officeAssistantEvent;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.content.OfficeAssistantSpanData;
import com.norraVik.core.MainApp;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.viewData.UserViewData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * （移动端）模板方法 - 应用
 * @description OA的应用
 * @see OfficeAssistantEventBase
 *
 */

public class OfficeAssistantEventApp extends OfficeAssistantEventBase {

	/**
	 * Raw "data" string. It stays empty when the key is absent, and subtype 24 then stops at the
	 * empty check.
	 */
	private String mExtraFix = "";

	public OfficeAssistantEventApp() {
		super(TYPE_APP);
	}

	@Override
	protected void parseData(JSONObject data) {
		mExtraFix = data.optString("data", mExtraFix);
	}

	@Override
	public void triggerEvent(final BaseActivity act, OfficeAssistantSpanData spanData, String requestFp) {
		Logger2.verbose("debugTest", "OfficeAssistantEventApp, triggerEvent, " + requestFp + " , " + mExtraFix);
		final int subtype = spanData.getSubtype();

		switch (subtype) {
		case 24:
			if (TextUtils.isEmpty(mExtraFix)) {
				Logger2.wtf("attendance~", "OfficeAssistantEventApp(triggerEvent) :attendance data null ");
				break;
			}
			JSONObject data = null;
			try {
				data = new JSONObject(mExtraFix);
			} catch (JSONException e) {
				Logger2.wtf("attendance~", "OfficeAssistantEventApp(triggerEvent) :attendance data error " + mExtraFix);
				break;
			}
			// A non-empty postfix wins: the web app opens with the key made from type 4 and the
			// subtype, and nothing below runs.
			String postfix = data.optString("urlPostFix");
			if (!TextUtils.isEmpty(postfix)) {
				ActivitySwitcher.openWebAppWithEnterprise(act, spanData.getLayoutMode(), BaseChatObject.makeHashKey(4, subtype), spanData.getCategory(), postfix);
				return;
			}
			final MainApp mainApp = act.getMainApp();
			final UserViewData enData = mainApp.getEnterpriseData();
			// Enterprise data must be loaded before a detail screen can open; until then the user
			// only sees a toast.
			if (enData == null) {
				act.showToastRes(R.string.wait_until_data_loaded);
				break;
			}
			final int layoutMode = spanData.getLayoutMode();
			// Detail screens open only when the feature for this layout mode is off, so with it
			// on, subtype 24 without a postfix does nothing. An appeal id other than -1 takes
			// priority over a record date, and a record date of 0 opens nothing.
			if (!mainApp.isFeatureOn(layoutMode)) {
				final int appealId = data.optInt("appealId", -1);
				if (appealId != -1) {
					Logger2.wtf("attendance~", "OfficeAssistantEventApp(triggerEvent) : " + layoutMode + " , " + appealId);
					ActivitySwitcher.openAttendanceAppealsDetail(act, layoutMode, null, appealId);
				} else {
					final int recordDate = data.optInt("recordDate", 0);
					if (recordDate != 0) {
						Logger2.wtf("attendance~", "OfficeAssistantEventApp(triggerEvent) : " + layoutMode + " , " + recordDate);
						ActivitySwitcher.openGroupJoinDetail(act, layoutMode, enData.getKey(), recordDate);
					}
				}
			}
			break;
		default:
			// Every other subtype uses the whole stored string as the postfix, without parsing it.
			ActivitySwitcher.openWebAppWithEnterprise(act, spanData.getLayoutMode(), BaseChatObject.makeHashKey(4, subtype), spanData.getCategory(), mExtraFix);
			break;
		}
	}
}
