/*
 * Describes who or what is being reported, by type and id. It gives a display name and a title
 * resource for the report screen, and the hash key is derived once at construction.
 */
package com.norraVik.serialization;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.BaseChatObject;

import java.io.Serializable;

/**
 * 举报某人/群
 */

public class ReportData implements Serializable {

    private int type;
    private int id;
    private String name;
    private String hashKey;
    private String digitId;


    public ReportData(int type, int id) {
        this.type = type;
        this.id = id;
        // Built only here, and nothing else updates it, so type and id stay tied to this key.
        this.hashKey = BaseChatObject.makeHashKey(type, id);
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getDigitId() {
        return digitId;
    }

    public void setDigitId(String digitId) {
        this.digitId = digitId;
    }

    /**
     * The name is first shortened through StringUtils.ellipsize with a limit of 20. Type 0 adds
     * the digit id in parentheses when it is set. Type 1 always adds the numeric id, so a short
     * name "Team" with id 42 gives "Team(42)". Other types show the name alone.
     */
    public String getShowName() {

        String showName = StringUtils.ellipsize(name, 20);

        switch (type) {
            case 0: {
                if (!TextUtils.isEmpty(digitId)) {
                    showName += ("(" + digitId + ")");
                }

                break;
            }
            case 1: {
                showName += ("(" + id + ")");
                break;
            }
        }

        return showName;
    }

    /**
     * Type 1 gets the group report title. Every other type falls to the account title.
     */
    public int getReportTitle() {
        int res;

        switch (type) {
            case 1: {
                res = R.string.nor_group_for_report;
                break;
            }
            default: {
                res = R.string.account_for_report;
                break;
            }
        }

        return res;
    }

    public void setName(String name) {
        this.name = name;
    }
}
