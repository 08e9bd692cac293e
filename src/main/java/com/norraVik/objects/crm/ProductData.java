/*
 * Holds one product line: id, name, count, update time and description. The three constructors
 * serve different sources, an id alone, a positional array or a product JSON object, and setters
 * fill in what that source lacked, as DeliveryData does with name and count.
 */
package com.norraVik.objects.crm;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductData implements Serializable {
    private int productId = 0;
    private String name = "";
    private int count = 0;
    private int mUpdateTime = 0;
    private String mDesc = null;

    public ProductData(int productId) {
        this.productId = productId;
    }

    /**
     * Reads [id, name, count]; a shorter array keeps the defaults 0, "" and 0, and a null array
     * throws NullPointerException.
     */
    public ProductData(JSONArray productArray) {
        if (productArray.length() >= 3) {
            int index = 0;
            productId = productArray.optInt(index++);
            name = productArray.optString(index++);
            count = productArray.optInt(index);
        }
    }
    /**
     * This source has no count, so count stays 0; optString turns a missing name or description
     * into "", so mDesc is null only after the other constructors.
     */
    public ProductData(JSONObject jsonObject) {
        productId = jsonObject.optInt("product_id");
        name = jsonObject.optString("product_name");
        mDesc = jsonObject.optString("product_desc");
        mUpdateTime = jsonObject.optInt("update_time");
    }

    public String getName() {
        return name;
    }

    public int getProductId() {
        return productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(int updateTime) {
        mUpdateTime = updateTime;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    @Override
    public String toString() {
        return "ProductData{" +
                "productId=" + productId +
                ", name='" + name + '\'' +
                ", count=" + count +
                ", mUpdateTime=" + mUpdateTime +
                ", mDesc='" + mDesc + '\'' +
                '}';
    }
}
