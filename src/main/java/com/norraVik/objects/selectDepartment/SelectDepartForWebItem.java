/*
 * Lets a web page pick departments. The constructor preselects the ids from a JSON array.
 * clickDone turns the selection into a JSON string of id, name and parent, opens the web activity
 * with it plus the hash key and web enterprise id set earlier, then goes back.
 */
package com.norraVik.objects.selectDepartment;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivityNavigator;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.foreground.contact.ContactDataSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartForWebItem extends SelectDepartmentItemBase {

	private String mHashKey = null;
	private int mEnterpriseIdForWeb = -1;

	public SelectDepartForWebItem(int enterpriseId, JSONArray jsonDepartArray)
		throws JSONException {
		super(enterpriseId);

		int i = 0;
		// A null array yields an empty selection; getInt throws JSONException for an entry that is
		// not a number.
		int size = (jsonDepartArray == null) ? 0 : jsonDepartArray.length();
		int id;

		for (; i < size; i++) {
			id = jsonDepartArray.getInt(i);
			this.mCurrentSelectedIds.add(id);
		}
	}

	public void setHashKey(String key) {
		this.mHashKey = key;
	}

	public void setEnterpriseIdForWeb(int enterpriseId) {
		this.mEnterpriseIdForWeb = enterpriseId;
	}

	@Override
	public void clickDone(BaseActivity act, ContactDataSource cds) {
		String dataJsonStr = getSelectedDataString(act, cds);
		// A null result means a toast was shown or JSON failed, so the activity stays open.
		if (TextUtils.isEmpty(dataJsonStr)) {
			return;
		}
		ActivityNavigator.switchToWebActivity(act, true, mEnterpriseIdForWeb, mHashKey,
			4, -1, -1, -1, dataJsonStr);

		act.onBackPressed();
	}

	private String getSelectedDataString(BaseActivity act, ContactDataSource cds) {
		if (this.getCurrentSelectSize() < 1) {
			act.showToastRes(R.string.please_select_depart);
			return null;
		}

		try {
			JSONArray selectedDataArray = new JSONArray();
			int i = 0;
			String departName;
			for (Integer depId : this.mCurrentSelectedIds) {
				departName = cds.getDepartName(depId);
				// One department without a name aborts the whole result instead of sending a
				// partial list.
				if (TextUtils.isEmpty(departName)) {
					act.showToastRes(R.string.data_is_initing);
					return null;
				}

				JSONObject itemObj = new JSONObject();
				itemObj.put("id", depId);
				itemObj.put("name", departName);
				itemObj.put("parent", cds.getParentDepartId(depId));
				// For selection [5] with parent 1, the result is an array holding one object with
				// id 5, its name and parent 1.
				selectedDataArray.put(i, itemObj);
				i++;
			}

			return selectedDataArray.toString();

		} catch (JSONException je) {
			je.printStackTrace();
			Logger2.debug("debugTest", "SelectDepartForWebItem(getSelectedDataString) :json error ");
		}

		return null;
	}
}
