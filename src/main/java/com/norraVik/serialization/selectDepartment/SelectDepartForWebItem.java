/*
 * Turns the selected department ids into a JSON string and hands it to a web app through a
 * WebShowSelectDepartment callback. The constructor loads the initial ids from a JSON array, and
 * clickDone sends the result only when every selected id has a known name. The web app's
 * enterprise id and hash key must be set through the setters before clickDone, or the defaults are
 * passed on.
 */
package com.norraVik.serialization.selectDepartment;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.objmgr.department.SelectDepartmentMgr;
import com.norraVik.serialization.webShowCallback.WebShowSelectDepartment;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartForWebItem extends SelectDepartmentItemBase {
    /**
     * Stays null unless setHashKey is called, and is passed unchanged to openWebAppWithCallback.
     */
    private String mHashKey = null;
    private int mEnterpriseIdForWeb = -1;

    public void setHashKey(String hashKey) {
        this.mHashKey = hashKey;
    }

    public void setEnterpriseIdForWeb(int enterpriseIdForWeb) {
        this.mEnterpriseIdForWeb = enterpriseIdForWeb;
    }

    /**
     * A null array gives an empty selection; getInt throws JSONException for an element that is
     * not an int.
     */
    public SelectDepartForWebItem(int enterpriseId, JSONArray jArraySelectIds) throws JSONException {
        super(enterpriseId);
        int size = 0;
        if (jArraySelectIds != null) {
            size = jArraySelectIds.length();
        }
        for (int i = 0; i < size; i++) {
            this.mCurrentSelectedIds.add(Integer.valueOf(jArraySelectIds.getInt(i)));
        }
    }

    @Override
    public void clickDone(BaseActivity activity, SelectDepartmentMgr selectDepartmentMgr) {
        String selectArrayName = getSelectedDataString(activity, selectDepartmentMgr);
        // A null or empty result means a toast has already been shown, so the screen stays open
        // for the user to retry.
        if (!TextUtils.isEmpty(selectArrayName)) {
            ActivitySwitcher.openWebAppWithCallback(activity, this.mEnterpriseIdForWeb, this.mHashKey, -1, -1, -1, new WebShowSelectDepartment(selectArrayName));
            activity.onBackPressed();
        }
    }

    /**
     * Returns null on an empty selection, an unknown name or a JSON error. Otherwise, selecting id
     * 4 named "Sales" gives [{"id":4,"name":"Sales","parent":<getDepartmentOrder(4)>}].
     */
    private String getSelectedDataString(BaseActivity activity, SelectDepartmentMgr selectDepartmentMgr) {
        if (this.mCurrentSelectedIds.size() < 1) {
            activity.showToastRes(R.string.please_select_depart);
            return null;
        }
        try {
            JSONArray json = new JSONArray();
            int index = 0;
            Iterator<Integer> iterator = this.mCurrentSelectedIds.iterator();
            while (iterator.hasNext()) {
                int id = iterator.next().intValue();
                String name = selectDepartmentMgr.getDepartmentName(id);
                // One missing name aborts the whole result, so no partial list is ever sent.
                if (TextUtils.isEmpty(name)) {
                    activity.showToastRes(R.string.data_is_initing);
                    return null;
                }
                JSONObject object = new JSONObject();
                object.put("id", id);
                object.put("name", name);
                object.put("parent", selectDepartmentMgr.getDepartmentOrder(id));
                json.put(index, object);
                index++;
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("debugTest", "SelectDepartForWebItem(getSelectedDataString) :json error ");
            return null;
        }
    }
}
