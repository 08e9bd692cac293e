/*
 * Holds a coarse address as province, city, locality and a free-text detail, with helpers to copy
 * another instance, render it as text and test it for emptiness.
 */
package com.norraVik.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 模糊地址实体类 主要简化地址数据
 */

public class SimpleAddressData implements Serializable{

    //省份
    private String province = "";
    //城市
    private String city = "";
    //区市
    private String locality = "";
    //地址信息
    private String detailAddress = "";


    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    /**
     * Copies all four fields from a non-null source, replacing them even when the source's values
     * are empty.
     */
    public void setAddressData(@NonNull SimpleAddressData addressData){
        province = addressData.getProvince();
        city = addressData.getCity();
        locality = addressData.getLocality();
        detailAddress = addressData.getDetailAddress();
    }

    /**
     * Separators are used only when province is non-empty. Province "P", city "C", an empty
     * locality and detail "D" give "P-C--D", while an empty province joins the rest with no
     * separator.
     */
    @Override
    public String toString() {
        if (TextUtils.isEmpty(province)) {
            return province + city + locality + detailAddress;
        }else{
            return province + "-" + city + "-" + locality + "-" + detailAddress;
        }

    }

    /**
     * Follows the same separator rule as toString, without the detail part.
     */
    public String getAddressDataString(){
        if (TextUtils.isEmpty(province)) {
            return province + city + locality;
        }else{
            return province + "-" + city + "-" + locality;
        }
    }

    /**
     * TextUtils.isEmpty counts null as empty, so fields set to null still count as empty.
     */
    public boolean isDataEmpty(){
        return TextUtils.isEmpty(province)
                && TextUtils.isEmpty(city)
                && TextUtils.isEmpty(locality)
                && TextUtils.isEmpty(detailAddress);
    }
}
