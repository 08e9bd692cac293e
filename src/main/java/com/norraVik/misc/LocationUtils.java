/*
 * Location helpers built on the AMap PoiItem type and Android's location services. getAddress and
 * getAddressWithDetail share buildAddressText, which joins a POI's province, city, ad name and
 * snippet. The other methods check error codes, the mock-location setting and provider settings.
 */
package com.norraVik.misc;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.amap.api.services.core.PoiItem;

/**
 * 定位相关工具类
 */

public class LocationUtils{

    /**
     * 是否是特殊的定位错误码
     *
     * @param errorCode 定位错误码
     * @return 是否是错误码
     */
    public static boolean isSpecialErrorCode(int errorCode){
        // Only these three codes count; every other code, 0 included, gives false.
        return errorCode == 1802 || errorCode == 1804 || errorCode == 1806;
    }

    private static StringBuilder buildAddressText(@NonNull PoiItem poiItem){
        // Parts are appended with no separator and empty or null parts are skipped, so a POI with
        // only a city and a snippet yields just the two run together.
        StringBuilder stringBuilder = new StringBuilder();

        String provinceName = poiItem.getProvinceName();
        if (!TextUtils.isEmpty(provinceName)){
            stringBuilder.append(provinceName);
        }
        String cityName = poiItem.getCityName();
        if (!TextUtils.isEmpty(cityName)){
            stringBuilder.append(cityName);
        }
        String adName = poiItem.getAdName();
        if (!TextUtils.isEmpty(adName)){
            stringBuilder.append(adName);
        }
        String snippet = poiItem.getSnippet();
        if (!TextUtils.isEmpty(snippet)){
            stringBuilder.append(snippet);
        }
        return stringBuilder;
    }
    /**
     * 根据POI的位置信息,获取地址字符串
     *
     * @param poiItem 位置信息
     * @return 地址字符串
     */
    public static String getAddress(PoiItem poiItem){
        // A null item gives an empty string rather than null.
        return poiItem == null ? "" : buildAddressText(poiItem).toString();
    }

    public static String getAddressWithDetail(PoiItem poiItem){
        String result;
        if (poiItem == null){
            result = "";
        }else {
            StringBuilder stringBuilder = buildAddressText(poiItem);
            // The item's own toString text follows the address parts, again with no separator.
            String detail = poiItem.toString();
            if (!TextUtils.isEmpty(detail)){
                stringBuilder.append(detail);
            }
            result = stringBuilder.toString();
        }
        return result;
    }

    public static boolean isMockLocationEnabled(Context context){
        Logger2.info("debugTest","LocationUtils(isOpenMockLocation) : " + Build.VERSION.SDK_INT);
        // From API 23 on this always reports false; below that it reads the secure setting
        // mock_location, where any nonzero value means enabled and a missing one counts as 0.
        if(Build.VERSION.SDK_INT >= 23)
            return false;
        else
            return Settings.Secure.getInt(context.getContentResolver(), "mock_location", 0) != 0;
    }

    /**
     * 判断手机设置里面 定位服务是否打开
     */
    public static boolean isLocationEnabled(Context context) {

        LocationManager lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean gpsProvider = lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isEnable;
        // True when either the GPS or the network provider is enabled.
        if (networkProvider || gpsProvider) {
            isEnable = true;
        } else {
            isEnable = false;
        }
        return isEnable;
    }
}
