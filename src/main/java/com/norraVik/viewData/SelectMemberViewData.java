/*
 * Turns a selectable member row into JSON for a web selection page. The row keeps one display name
 * per selection type and falls back to its title. The JSON name is that display name in Base64.
 * The avatar id is packed from a file path of the form group/index.ext, and the avatar URL is
 * URL-encoded. Parse and JSON failures are logged and produce 0 or null rather than exceptions.
 */
package com.norraVik.viewData;

import android.text.TextUtils;
import android.util.SparseArray;

import com.norraVik.misc.Logger2;
import com.norraVik.misc.UrlEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMemberViewData extends AvatarViewData {
    /**
     * Maps a selection type to the name shown for that type. It is filled by putDisplayName and
     * emptied by clearDisplayNames.
     */
    private SparseArray<String> displayNames = new SparseArray<String>();
    private String digitId = "";

    public SelectMemberViewData(String key) {
        super(key);
    }

    /**
     * Name stored for the given type, or the title if none is stored.
     */
    public String getDisplayName(int selectedType) {
        // A missing entry and an empty string are treated the same, and both fall back to the
        // title.
        String nameText = this.displayNames.get(selectedType);
        if (TextUtils.isEmpty(nameText)) {
            nameText = super.getTitle();
        }
        return nameText;
    }

    /**
     * The display name is encoded by Decoder.BASE64Encoder over getBytes(), which uses the
     * platform default charset. An empty name gives "".
     */
    public String getPlainName(int selectedType) {
        String name = getDisplayName(selectedType);
        if (TextUtils.isEmpty(name)) {
            name = "";
        } else {
            name = new Decoder.BASE64Encoder().encode(name.getBytes());
        }
        return name;
    }

    public void clearDisplayNames() {
        this.displayNames.clear();
    }

    public void putDisplayName(int key, String value) {
        this.displayNames.put(key, value);
    }

    /**
     * Returns null if any put throws JSONException, so callers must check the result before adding
     * it to an array.
     */
    public JSONObject toWebSelectJson(int selectedType) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("uid", getIndex());
            obj.put("name", getPlainName(selectedType));
            obj.put("version", 1);
            obj.put("digitId", getDigitId());
            // An avatar id of 0 means the file path could not be parsed. It is logged but still
            // written to the JSON.
            int avatarId = parseAvatarId(getFilePath());
            if (avatarId == 0) {
                Logger2.error("debugTest", "SelectMemberViewData(getMemberJsonObjForWebSelect):" + key + " , " + isPaused());
            }
            obj.put("avatarId", avatarId);

            // A null file name is sent as "". A non-empty one is passed through
            // UrlEncoder.encodeUrl first.
            String avatarUrl = this.getFileName();
            if (avatarUrl == null) {
                avatarUrl = "";
            }
            if (!TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = UrlEncoder.encodeUrl(avatarUrl);
            }
            obj.put("avatarUrl", avatarUrl);
        } catch (JSONException e) {
            Logger2.error("debugTest", "SelectMemberWithoutGroupFG(getMemberJsonObjForWebSelect):new JSONObj error");
            obj = null;
        }
        return obj;
    }

    /**
     * Packs a group number and an index number into one int as (group + 1) * 256 + index.
     * "2/5.png" gives 3 * 256 + 5 = 773, and "0/0.png" gives 256.
     */
    private static int parseAvatarId(String defaultHead) {
        int fileId = 0;
        if (TextUtils.isEmpty(defaultHead)) {
            Logger2.error("debugTest", "SelectMemberViewData(getIntId):user no default head id: " + defaultHead);
        } else {
            int slashIndex = defaultHead.indexOf("/");
            int dotIndex = defaultHead.indexOf(".");
            // expects "<group>/<index>.<ext>"
            if (slashIndex != -1 && dotIndex != -1 && slashIndex + 1 < dotIndex) {
                // The check above rejects a path whose first dot comes before or right after the
                // slash, which leaves the id at 0.
                int index1 = 0;
                int index2 = 0;
                try {
                    // A part that is not a number, as in "a/5.png", throws NumberFormatException.
                    // The id stays 0 and the error is logged.
                    index1 = Integer.parseInt(defaultHead.substring(0, slashIndex));
                    index2 = Integer.parseInt(defaultHead.substring(slashIndex + 1, dotIndex));
                    fileId = (index1 + 1) * 256 + index2;
                } catch (NumberFormatException e) {
                    Logger2.wtf("debugTest", "SelectMemberViewData(getIntId) :defaultHead error " + defaultHead);
                }
            }
            if (fileId == 0) {
                Logger2.error("debugTest", "SelectMemberViewData(getIntId) id error: " + defaultHead);
            }
        }
        return fileId;
    }

    public String getDigitId() {
        return digitId;
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId;
    }
}
