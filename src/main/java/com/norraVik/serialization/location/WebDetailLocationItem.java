/*
 * Location detail for web callers; it keeps every default of the base, so it cannot be forwarded.
 */
package com.norraVik.serialization.location;

import com.norraVik.objects.AddressData;

/**
 * 详情地理位置，不能转发
 */

public class WebDetailLocationItem extends DetailLocationItemBase
{
    public WebDetailLocationItem(AddressData addressData)
    {
        super(addressData);
    }
}
