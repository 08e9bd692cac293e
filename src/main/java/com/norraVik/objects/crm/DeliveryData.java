/*
 * Parses one delivery record from JSON, including its product lines packed into the single
 * order_list string. Each usable line becomes a ProductData whose name is passed through
 * CrmDataProtocol.decodeBytes with the caller's decoder. getCustomer and getCustomName return the
 * same field, as do getFollowPerson and getFollowName.
 */
package com.norraVik.objects.crm;

import Decoder.BASE64Decoder;

import android.text.TextUtils;

import com.norraVik.misc.Logger2;
import com.norraVik.protocol.CrmDataProtocol;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class DeliveryData implements Serializable {
    private int deliveryId; // 单据id
    private String deliveryName; // 单据名称
    private String customName; // 客户名称
    private int date; // 送货日期
    private ArrayList<ProductData> productDataList;
    private int businessId; //关联商机
    private String followName; //跟进人
    private int followId;
    private int deliveryTime;

    public int getBusinessId() {
        return businessId;
    }

    public int getFollowId() {
        return followId;
    }

    public int getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "DeliveryData{" +
                "deliveryId=" + deliveryId +
                ", deliveryName='" + deliveryName + '\'' +
                ", customName='" + customName + '\'' +
                ", date=" + date +
                '}';
    }

    public DeliveryData(JSONObject jsonObject, BASE64Decoder decoder) {
        this.deliveryId = jsonObject.optInt("delivery_id");

        this.deliveryName = jsonObject.optString("delivery_name", "");
        this.customName = jsonObject.optString("custom_name", "");

        this.businessId = jsonObject.optInt("oppo_id");//关联商机
        this.followId = jsonObject.optInt("follow_id");
        this.followName = jsonObject.optString("follow_name", "");//跟进人
        // date and deliveryTime both read the "date" key, so they hold the same value.
        this.deliveryTime = jsonObject.optInt("date");//送货日期
        this.date = jsonObject.optInt("date");
        // Lines are separated by ';' and fields by ','; each line is product id, name, count.
        String orderList = jsonObject.optString("order_list");//产品列表

        // A missing or empty order_list still gets an empty list, so productDataList is never
        // null.
        if (TextUtils.isEmpty(orderList)) {
            this.productDataList = new ArrayList<>();
        } else {
            // Example "5,N,2;7,M,x;9" yields one product, id 5 with count 2: the second line's
            // count does not parse and the third has fewer than three fields, so both are skipped.
            // Fields after the third are ignored.
            String[] orderArray = orderList.split(";");
            int length = orderArray.length;
            productDataList = new ArrayList<>(length);
            for (String eachOrderStr : orderArray) {
                String[] orders = eachOrderStr.split(",");
                if (orders.length >= 3) {
                    int productId, count;
                    try {
                        productId = Integer.valueOf(orders[0]);
                        count = Integer.valueOf(orders[2]);
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    Logger2.wtf("crm~", "DeliveryData,DeliveryData, " + productId + " , " + count + " , " + orders[1]);
                    ProductData productData = new ProductData(productId); //orders[0]
                    // The name field goes to decodeBytes as received, and its result becomes the
                    // product name.
                    productData.setName(CrmDataProtocol.decodeBytes(orders[1], decoder));
                    productData.setCount(count);
                    productDataList.add(productData);
                }
            }
        }
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public String getDeliveryName() {
        return deliveryName;
    }

    public ArrayList<ProductData> getProductDataList() {
        return productDataList;
    }

    public String getCustomer() {
        return customName;
    }

    public String getFollowPerson() {
        return followName ;
    }

    public int getDeliveryTime() {
        return deliveryTime;
    }

    public String getCustomName() {
        return customName;
    }

    public String getFollowName() {
        return followName;
    }
}
