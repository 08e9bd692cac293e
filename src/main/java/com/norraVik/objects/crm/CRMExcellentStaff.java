/*
 * Holds one staff member of an excellent-staff ranking: an id, a name and an owned
 * CRMExcellentStaffDetail with the figures, where a type number picks which figure is set, shown
 * and ranked. Each rank depends on the staff before it, so updateExcellentStaffRank has to run
 * over a list in order, each call reading the rank its predecessor just got. getCupDrawable then
 * turns ranks 1 to 3 into medal images.
 */
package com.norraVik.objects.crm;

import com.zallarix.iminc.R;
import com.norraVik.misc.Logger2;

import java.io.Serializable;

public class CRMExcellentStaff implements Serializable {

    private int rankIndex = -1; // 排序index, 0表示没有, 1表示第一, 2表示第二, 3表示第三
    private int requestTime; // 请求计数, 每4次调用只有第1次有效

    // 基本信息
    private int id; // 员工id
    private String name; // 员工姓名

    // 详情信息
    private CRMExcellentStaffDetail staffDetail;

    /**
     * The detail is built here with the same id, so staffDetail is never null for the other
     * methods; currentType is passed on as the detail's timeType.
     */
    public CRMExcellentStaff(int staffId, int currentType) {
        this.id = staffId;

        staffDetail = new CRMExcellentStaffDetail(staffId, currentType);
    }

    /**
     * Copies the given figures into the detail this staff already owns rather than swapping
     * objects; a detail with a different id is only logged by
     * CRMExcellentStaffDetail.setStaffDetail.
     */
    public void setStaffDetail(CRMExcellentStaffDetail staffDetail) {
        this.staffDetail.setStaffDetail(staffDetail);
    }

    public CRMExcellentStaffDetail getStaffDetail() {
        return staffDetail;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStaffDetailInit() {
        return staffDetail.isInitAllData();
    }

    /**
     * Returns true on calls 1, 5, 9 and so on: the first call sees 0, bumps to 1 and returns true;
     * calls two and three bump to 2 and 3 and return false; the fourth bumps to 4, resets to 0 and
     * returns false.
     */
    public boolean isValidRequestTime() {
        if (this.requestTime++ == 0) {
            if (this.requestTime > 3) {
                this.requestTime = 0;
                return true;
            } else {
                return true;
            }
        } else {
            if (this.requestTime > 3) {
                this.requestTime = 0;
            }
            return false;
        }
    }

    public int getRankIndex() {
        return this.rankIndex;
    }

    /**
     * Stores rst in the one field chosen by the ranking's type (1 contract money, 2 return money, 3
     * visits, 4 new customers). Any other type is only logged.
     */
    public void setCurrentTypeData(int type, int rst) {
        switch (type) {
            case 1: {
                this.staffDetail.setContractMoney(rst);
                break;
            }
            case 2: {
                this.staffDetail.setReturnMoney(rst);
                break;
            }
            case 3: {
                this.staffDetail.setVisitCount(rst);
                break;
            }
            case 4: {
                this.staffDetail.setCustomCount(rst);
                break;
            }
            default:
                Logger2.error("crm~", "CRMExcellentStaff,setDataByExcellentStaffList, type error");
        }
    }

    /**
     * Adds a unit suffix to the chosen figure, e.g. type 3 with 7 visits gives "7次"; an unknown
     * type gives an empty string.
     */
    public String getShowHint(int currentType) {
        String str = "";

        switch (currentType) {
            case 1: {
                str = staffDetail.getContractMoney() + "元";
                break;
            }
            case 2: {
                str = staffDetail.getReturnMoney() + "元";
                break;
            }
            case 3: {
                str = staffDetail.getVisitCount() + "次";
                break;
            }
            case 4: {
                str = staffDetail.getCustomCount() + "个";
                break;
            }
        }

        return str;
    }

    /**
     * With no previous staff, the -1 values make any positive figure rank 1; otherwise the
     * previous staff's rank and figure for the same type decide.
     */
    public void updateExcellentStaffRank(CRMExcellentStaff lastStaff, int type) {
        if (null == lastStaff) {
            this.rankIndex = getRankIndexByLastData(-1, -1, this.staffDetail.getCurrentData(type));
        } else {
            this.rankIndex = getRankIndexByLastData(lastStaff.getRankIndex(), lastStaff.getStaffDetail().getCurrentData(type), this.staffDetail.getCurrentData(type));
        }
    }

    /**
     * Equal values share the previous rank, a different value moves 1 to 2 and 2 to 3, and
     * anything else yields 0. Values 500, 500, 300, 200, 100 in that order give ranks 1, 1, 2, 3,
     * 0; a value of 0 or less always gives 0.
     */
    public static int getRankIndexByLastData(int lastRankIndex, double lastData, double currentData) {
        int rankIndex = 0;

        if (currentData <= 0) {
            return rankIndex;
        } else if (lastRankIndex == -1) {
            return 1;
        } else {
            //两个数相同, lastRankIndex 不变
            if (lastData != currentData) {
                switch (lastRankIndex) {
                    case 1: {
                        rankIndex = 2;
                        break;
                    }
                    case 2: {
                        rankIndex = 3;
                        break;
                    }
                    default: {
                    }
                }
            } else {
                rankIndex = lastRankIndex;
            }

            return rankIndex;
        }
    }

    /**
     * Rank 0 and any rank outside 1 to 3 return -1 instead of a drawable.
     */
    public static int getCupDrawable(int rankIndex) {
        switch (rankIndex) {
            case 1: {
                return R.drawable.medal_gold;
            }
            case 2: {
                return R.drawable.medal_silver;
            }
            case 3: {
                return R.drawable.medal_bronze;
            }
            default: {
                return -1;
            }
        }
    }
}
