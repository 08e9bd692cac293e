package com.zallarix.sdk.contact.util;

/**
 * 电话号码工具: the stored (normalized) form and the display form of a phone number.
 */
public class PhoneNumbers {

    /**
     * Keeps the digits and a leading '+': "+86 138-1234 5678" gives "+8613812345678". Null gives
     * null.
     */
    public static String normalize(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Groups a normalized mobile number 3-4-4 while it is typed: "1381234" gives "138 1234",
     * "+8613812345678" gives "+86 138 1234 5678". Other numbers are returned as they are.
     */
    public static String format(String normalized) {
        if (normalized == null) {
            return null;
        }
        String prefix = "";
        String number = normalized;
        if (number.startsWith("+86")) {
            prefix = "+86";
            number = number.substring(3);
        }
        if (number.length() == 0 || number.charAt(0) != '1' || number.length() > 11
                || (prefix.length() == 0 && normalized.startsWith("+"))) {
            return normalized;
        }
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < number.length(); i++) {
            if (i == 0 ? prefix.length() > 0 : (i == 3 || i == 7)) {
                sb.append(' ');
            }
            sb.append(number.charAt(i));
        }
        return sb.toString();
    }
}
