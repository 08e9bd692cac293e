/*
 * Turns a location segment, whose payload is a UTF-8 JSON string, into a LocationSpanData with a
 * short place name as its visible text. If the JSON fails to parse, the fields keep their defaults
 * of 0.0 and empty strings. pickPlaceName chooses the displayed name from district, street and
 * point of interest, and the original text receives the location marker followed by that name.
 */
package com.norraVik.chatMsg.parser;

import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.LocationSpanData;
import com.norraVik.net.ReadBuffer;

import org.json.JSONObject;

class LocationParser extends MsgHandlerBase {
    /**
     * Created lazily once and reused; each call replaces its data with the current payload.
     */
    private static ReadBuffer reader = null;

    public static void parse(final ByteSegment byteSeg, final MsgData msgData, int charCount, final ChatMsg chatMsg) {
        msgData.setQuoting(true);

        if (reader == null) {
            reader = new ReadBuffer(null);
        }
        reader.setData(byteSeg.getPayload());
        final String jsonStr = reader.readUtf8String();

        double latitude = 0.0;
        double longitude = 0.0;
        String country = "";
        String address = "";
        String city = "";
        String district = "";
        String street = "";
        String poi = "";

        try {
            final JSONObject rootObj = new JSONObject(jsonStr);
            latitude = rootObj.optDouble("latitude");
            longitude = rootObj.optDouble("longitude");
            country = rootObj.optString("country");
            address = rootObj.optString("province");
            city = rootObj.optString("city");
            district = rootObj.optString("district");
            street = rootObj.optString("street");
            poi = rootObj.optString("placeName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These checks keep every field non-null, so the setters and pickPlaceName's concatenation
        // always get strings.
        if (country == null) {
            country = "";
        }
        if (address == null) {
            address = "";
        }
        if (city == null) {
            city = "";
        }
        if (district == null) {
            district = "";
        }
        if (street == null) {
            street = "";
        }
        if (poi == null) {
            poi = "";
        }

        final LocationSpanData position = new LocationSpanData();
        position.setLatitude(longitude);
        position.setLongitude(latitude);
        position.setName(country);
        position.setAddress(address);
        position.setCity(city);
        position.setDistrict(district);
        position.setStreet(street);
        position.setPoi(poi);

        final String KEY_IDENTIFIER = "[位置]";

        String text = null;

        // 显示位置
        text = pickPlaceName(district, street, poi);

        // The range starts at the current charCount and spans exactly the appended name. An empty
        // name gives a zero-length range.
        position.setRange(charCount, charCount + text.length());
        msgData.addSegment(position);
        charCount += text.length();
        appendText(text, msgData);

        msgData.setQuoting(false);

        // 原始文本
        final String originalText = msgData.getOriginalText();
        msgData.setOriginalText(originalText + KEY_IDENTIFIER + text);
    }

    /**
     * Prefers the point of interest over the street and prefixes the district when present.
     * District "A" with poi "B" gives "AB", and district "A" with an empty poi gives "A" plus the
     * street. With no district and no poi, the street is returned, possibly empty.
     */
    private static String pickPlaceName(final String district, final String street, final String poi) {
        String name = "";

        if (!TextUtils.isEmpty(district)) {
            // 区 + 商圈
            if (!TextUtils.isEmpty(poi)) {
                name = district + poi;

            }
            // 区 + 街道
            else {
                name = district + street;

            }
        } else {
            // 商圈
            if (!TextUtils.isEmpty(poi)) {
                name = poi;

            }
            // 街道
            else {
                name = street;

            }
        }

        return name;
    }
}
