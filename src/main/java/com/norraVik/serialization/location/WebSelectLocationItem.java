/*
 * Returns a chosen location to the web app named by the stored hash key and enterprise id.
 * clickDone packs the address as plain JSON and passes it through a WebShowSelectLocation
 * callback. Unlike ShareLocationItem, there is no rate limit, no marker strings and no "parse"
 * key.
 */
package com.norraVik.serialization.location;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ActivitySwitcher;
import com.norraVik.objects.AddressData;
import com.norraVik.serialization.webShowCallback.WebShowSelectLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地图位置之后传回web
 */

public class WebSelectLocationItem extends SelectLocationItemBase
{
    private String mHashKey = null;
    private int mEnterpriseId = -1;

    public WebSelectLocationItem(String hashKey, int enterpriseId)
    {
        mHashKey = hashKey;
        mEnterpriseId = enterpriseId;
    }

    @Override
    public void clickDone(BaseActivity activity, AddressData addressData)
    {
        ActivitySwitcher.openWebAppWithCallback(activity, mEnterpriseId, mHashKey,
                -1, -1, -1, new WebShowSelectLocation(packLocationData(addressData)));
    }

    private String packLocationData(AddressData addressData)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("latitude", addressData.getLatitude());
            json.put("longitude", addressData.getLongitude());
            json.put("country", "");
            json.put("province", addressData.getProvince());
            json.put("city", addressData.getCity());
            json.put("district", addressData.getDistrict());
            json.put("street", addressData.getStreet());
            json.put("placeName", addressData.getPlaceName());

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // On a JSONException the keys added before the failure are still returned.
        return json.toString();
    }

}
