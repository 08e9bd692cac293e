/*
 * Holds the address shown on a location detail screen and gives the defaults: going back returns
 * to the previous activity, and forwarding is off.
 */
package com.norraVik.serialization.location;

import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.AddressData;

import java.io.Serializable;

public class DetailLocationItemBase implements Serializable
{
    private AddressData addressData = null;

    /**
     * Package-private, so only classes in this package can create one.
     */
    DetailLocationItemBase(AddressData addressData)
    {
        this.addressData = addressData;
    }

    public void onBackActivity(BaseActivity activity)
    {
        activity.switchToLastActivity();
    }

    //是否可以转发
    public boolean transLocation()
    {
        return false;
    }

    public void clickTransLocation(BaseActivity activity)
    {}

    public AddressData getAddressData()
    {
        return addressData;
    }
}
