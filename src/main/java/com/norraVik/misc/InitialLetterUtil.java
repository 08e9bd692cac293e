package com.norraVik.misc;

import android.icu.text.Transliterator;

import java.util.HashMap;

/**
 * Pinyin helpers for sorting and searching names. Chinese characters are spelled with the
 * platform's Han-Latin transliteration; other characters stand for themselves.
 */
public class InitialLetterUtil {
	private static Transliterator transliterator = null;
	private static final HashMap<Character, String> SPELLING_CACHE = new HashMap<Character, String>();

	private static boolean isHan(char c) {
		return c >= 0x4e00 && c <= 0x9fbb;
	}

	/**
	 * Lower-case spelling of one character: "zhang" for '张', "a" for 'A', "" for a space.
	 */
	private static synchronized String spell(char c) {
		if (!isHan(c)) {
			return Character.isWhitespace(c) ? "" : ("" + c).toLowerCase();
		}
		String s = SPELLING_CACHE.get(c);
		if (s == null) {
			try {
				if (transliterator == null) {
					transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
				}
				s = transliterator.transliterate("" + c).trim().toLowerCase();
			} catch (Throwable t) {
				// No transliteration on this platform: the character stands for itself.
				s = "" + c;
			}
			SPELLING_CACHE.put(c, s);
		}
		return s;
	}

	/**
	 * The full spelling and the initials, both lower case: "张三 Li" gives {"zhangsanli", "zsl"}.
	 * Always two entries; null gives two empty strings.
	 */
	public static String[] getSpellings(String text) {
		StringBuilder full = new StringBuilder();
		StringBuilder initials = new StringBuilder();
		if (text != null) {
			String t = normalize(text);
			boolean wordStart = true;
			for (int i = 0; i < t.length(); i++) {
				char c = t.charAt(i);
				String s = spell(c);
				full.append(s);
				if (isHan(c)) {
					if (s.length() > 0) {
						initials.append(s.charAt(0));
					}
					wordStart = true;
				} else if (s.length() == 0) {
					wordStart = true;
				} else {
					// A run of other characters counts once, by its first character.
					if (wordStart) {
						initials.append(s);
					}
					wordStart = false;
				}
			}
		}
		return new String[]{full.toString(), initials.toString()};
	}

	/**
	 * Lower-case initial of one character: "z" for '张', "b" for 'B'.
	 */
	public static String getInitial(char c) {
		String s = spell(c);
		return s.length() == 0 ? "" : s.substring(0, 1);
	}

	/**
	 * Upper-case initial of the text, 'A' to 'Z', a digit '0' to '9', or '#' for anything else.
	 */
	public static char getInitialLetter(String text) {
		if (text == null) {
			return '#';
		}
		String t = normalize(text).trim();
		if (t.length() == 0) {
			return '#';
		}
		String s = getInitial(t.charAt(0));
		if (s.length() == 0) {
			return '#';
		}
		char c = Character.toUpperCase(s.charAt(0));
		if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
			return c;
		}
		return '#';
	}

	/**
	 * ASCII letter test.
	 */
	public static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/**
	 * Full-width forms become their ASCII forms: "ＡＢ１" gives "AB1", the ideographic space a
	 * plain space.
	 */
	public static String normalize(String text) {
		if (text == null) {
			return "";
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c == '\u3000') {
				chars[i] = ' ';
			} else if (c >= '\uff01' && c <= '\uff5e') {
				chars[i] = (char) (c - 0xfee0);
			}
		}
		return new String(chars);
	}
}
