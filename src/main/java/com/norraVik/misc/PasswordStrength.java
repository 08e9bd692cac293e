/*
 * Scores a password from the character classes and distinct characters it uses, then maps the
 * score to one of three levels, 0 to 2.
 */
package com.norraVik.misc;

import java.util.HashSet;

public class PasswordStrength {

    private static final int LOW = 0;
    private static final int MID = 1;
    private static final int HIGH = 2;

    /**
     * 获取密码强度级别
     *
     * @param pwd 密码
     * @return 强度
     */
    public static int getStrengthLevel(String pwd) {
        int score = calcScore(pwd);
        // Thresholds: 24 or less is LOW, 25 to 44 is MID, and above 44 is HIGH.
        if (score <= 24) {
            return LOW;
        } else if (score <= 44) {
            return MID;
        }
        return HIGH;
    }

    /**
     * 获取密码强度分值
     *
     * @param pwd 密码
     * @return 分值
     */
    public static int calcScore(String pwd) {
        HashSet<Integer> type = new HashSet<>();
        HashSet<Character> sets = new HashSet<>();
        int[] extraPoint = {4, 5, 6};
        int[] typePoint = {10, 5, 10};
        char c;
        int  i;
        int charType;

        int score = 0;
        // Lowercasing makes upper-case letters count as letters and as the same distinct
        // characters as their lower-case forms; a null password throws here.
        pwd = pwd.toLowerCase();

        for (i = 0; i < pwd.length(); i++) {
            c = pwd.charAt(i);
            if ('a' <= c && c <= 'z') {
                charType = 0;
            } else if ('0' <= c && c <= '9') {
                charType = 1;
            } else {
                charType = 2;
            }

            if (!type.contains(charType)) {
                type.add(charType);
                // Each class scores once, on first sight: letters 10, digits 5, anything else 10.
                score += typePoint[charType];
            }

            if (!sets.contains(c)) {
                sets.add(c);
            }
        }

        if (type.size() >= 1) {
            // The length bonus grows with the number of classes (4, 5 or 6 per character beyond
            // four) and is negative below four characters. E.g. "abc123" gets 15 for two classes,
            // 5*2 for length and 6/3 for distinct characters, 27 in all, which is MID. An empty
            // password scores 0.
            score += extraPoint[type.size() - 1] * (pwd.length() - 4);
            score += sets.size() / 3;
        }
        return score;
    }
}
