/*
 * Scores a password and buckets the score into WEAK, MID or STRONG. checkPwdStrength adds a
 * one-time bonus for each character class it sees, then a per-character amount that grows with the
 * number of classes, then a small bonus for distinct characters. getPwdStrengthType compares that
 * total against two fixed cut-offs.
 */
package com.norraVik.misc;

import java.util.HashSet;

public class PasswordUtil {
	public static final int WEAK = 0;
	public static final int MID = 1;
	public static final int STRONG = 2;

    public static int getPwdStrengthType(String _pwd) {
        int _value = checkPwdStrength(_pwd);
        // Scores up to 24 are WEAK, 25 to 44 are MID, and anything above 44 is STRONG.
        if (_value <= 24) {
            return WEAK;
        } else if (_value <= 44) {
            return MID;
        } else {
            return STRONG;
        }
    }

    public static int checkPwdStrength(String pwd) {
        int score = 0; // 得分

        /*
         * 必须为小写，这里把大写字母转小写计算
         */
        final int ALPHABET = 0, DIGITAL = 1, SYMBOL = 2;
        HashSet<Integer> hasType = new HashSet<Integer>();// 密码组成类型
        HashSet<Character> hasChar = new HashSet<Character>();// 密码中出现过的字符
        int[] baseScores = new int[]{4, 5, 6}; // 每个字符基本得分
        int[] plusScores = new int[]{10, 5, 10}; // 每个类型附加得分

        // Upper case is folded first, so 'A' and 'a' count as one distinct character. Anything
        // outside a-z and 0-9 counts as a symbol, and a null password throws here.
        String s = pwd.toLowerCase();
        for (int _i = 0; _i < s.length(); _i++) {
            char c = s.charAt(_i);
            int i;
            if (c >= 'a' && c <= 'z') {
                i = ALPHABET;
            } else if (c >= '0' && c <= '9') {
                i = DIGITAL;
            } else {
                i = SYMBOL;
            }
            if (!hasType.contains(i)) {
                hasType.add(i);
                score += plusScores[i];
            }
            if (!hasChar.contains(c)) {
                hasChar.add(c);
            }
        }
        if (hasType.size() >= 1) {
            // 按已有的种类数选取每个字符的基本得分
            int baseScore = baseScores[hasType.size() - 1];
            // Each character beyond the fourth earns the base score, and shorter passwords lose
            // points. For "ab12": 10 + 5 for two classes, 0 here, and 4/3 = 1, so the total is 16
            // (WEAK). For "a": 10 - 12 + 0 = -2.
            score += (s.length() - 4) * baseScore;
            score += hasChar.size() / 3;

        }
        return score; // 最终得分
    }
}
