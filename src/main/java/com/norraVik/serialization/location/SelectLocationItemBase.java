package com.norraVik.serialization.location;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.objects.AddressData;

import java.io.Serializable;

/**
 * What the share-location screen (ShareLocationActivity) does with the place the user picks:
 * ShareLocationItem sends it into a chat, WebSelectLocationItem hands it back to a web app. The
 * item travels to the screen as the "share_location_data" extra.
 */
public abstract class SelectLocationItemBase implements Serializable
{
    /**
     * A place to centre on when the screen opens; null starts from the device location.
     */
    private AddressData addressData = null;

    public AddressData getAddressData()
    {
        return addressData;
    }

    public void setAddressData(AddressData addressData)
    {
        this.addressData = addressData;
    }

    /**
     * Text of the done button in the toolbar.
     */
    public int getDoneStringRes()
    {
        return R.string.done;
    }

    /**
     * Title of the screen.
     */
    public int getTitleRes()
    {
        return R.string.location;
    }

    /**
     * Called with the picked place when the user confirms.
     */
    public abstract void clickDone(BaseActivity activity, AddressData addressData);

    /**
     * Back from the screen: returns to the previous activity.
     */
    public void onBackActivity(BaseActivity activity)
    {
        activity.switchToLastActivity();
    }
}
