/*
 * Holds a seller's twelve monthly targets and their sum. Targets arrive in a positional array in
 * raw units and are stored divided by 10000 with two decimals. They are changed only through
 * copies and setMonthTargetData, and are scaled back up for a set request whose month data goes
 * through CrmDataProtocol.encodeString.
 */
package com.norraVik.objects.crm;

import Decoder.BASE64Encoder;

import com.norraVik.misc.Logger2;
import com.norraVik.protocol.CrmDataProtocol;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerTargetData implements Serializable{
    private int id;
    private String name;
    private double[] monthTargetData;
    private double allTarget;

    public SellerTargetData(int id) {
        this.id = id;
        monthTargetData = new double[12];
    }

    public SellerTargetData(JSONArray jsonArray) {
        monthTargetData = new double[12];
        // Expects [id, name, month 1, month 2, ...]; with fewer than two elements id stays 0, name
        // null and every month 0, and months beyond those present stay 0.
        if (jsonArray.length() >= 2) {
            id = jsonArray.optInt(0);
            name = jsonArray.optString(1);

            for (int index = 2; index < jsonArray.length(); index++) {
                // Divides by 100, truncates, then divides by 100 again: raw 1234567 becomes 12345
                // and then 123.45, so the last two raw digits are dropped.
                monthTargetData[index - 2] = ((int)(jsonArray.optDouble(index) / 100))  / 100.;
                allTarget += monthTargetData[index - 2];
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public double getAllTarget() {
        return allTarget;
    }

    /**
     * Returns a clone, so the months change only through setMonthTargetData, which keeps allTarget
     * in step.
     */
    public double[] getCopyMonthTargetData() {
        return monthTargetData.clone();
    }

    /**
     * A null array or one shorter than 12 is ignored, and entries past the twelfth are not copied;
     * the total is recomputed from the copied values.
     */
    public void setMonthTargetData(double[] monthTargetData) {
        if (null == monthTargetData || monthTargetData.length < 12) {
            return;
        }

        System.arraycopy(monthTargetData, 0, this.monthTargetData, 0, this.monthTargetData.length);

        double targetData = 0;
        for (double eachData : this.monthTargetData) {
            targetData += eachData;
        }

        this.allTarget = targetData;
    }

    public String getJsonStrForSet(int m_companyId, BASE64Encoder encoder) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("company_id", m_companyId);
            jsonObject.put("sale_id", id);

            JSONObject dataJsonObject = new JSONObject();
            for (int index = 0; index < monthTargetData.length; index++) {
                // Keys run "1" to "12", and each value is scaled back by 10000, e.g. 123.45
                // becomes about 1234500, since double arithmetic can leave a tiny fraction.
                dataJsonObject.put(String.valueOf(index + 1), monthTargetData[index] * 10000);
            }

            Logger2.wtf("crm~", "SellerTargetData,getJsonStrForSet, " + dataJsonObject.toString());
            String monthDictStr = CrmDataProtocol.encodeString(dataJsonObject.toString(), encoder);
            jsonObject.put("month_dict_str", monthDictStr);
        } catch (JSONException e) {
        }

        // Any JSONException is swallowed, so the returned string holds only the fields put before
        // it.
        return jsonObject.toString();
    }
}
