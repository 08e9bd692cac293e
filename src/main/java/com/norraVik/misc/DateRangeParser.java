/*
 * Turns a "start,end" pair of yyyyMMdd dates into two ints; "0" leaves a bound at 0, and a failed
 * parse or a start after the end makes both -1.
 */
package com.norraVik.misc;

public class DateRangeParser {
	//参数是日志导出的日期,格式是 yyyyMMdd,yyyyMMdd
	public static int[] parseDateRange(String dateRangeParam) {
		int[] res = new int[]{0, 0};
		if (dateRangeParam != null) {
			String[] tmp = dateRangeParam.split(",");
			if (tmp.length == 2) {
				for (int i = 0; i < 2; i++) {
					if (!tmp[i].equals("0")) {
						res[i] = TimeUtil.parseTimeToInt(tmp[i], "yyyyMMdd");
						if (res[i] == 0) {
							res[i] = -1;
						}
					}
				}
				if (res[0] == -1 || res[1] == -1 || res[0] > res[1]) {
					res[0] = res[1] = -1;
				}
			}
		}
		return res;
	}
}
