/*
 * String formatting helpers for logs and display. The join and toString helpers render lists,
 * arrays and maps in bracketed comma forms, while highlightRange and underline build styled text.
 * comparePinyin orders names by ranking characters, with help from InitialLetterUtil for
 * ideographs. getDisplayWidth and truncate share one width rule, where a char below 0x80 counts 1
 * and any other char counts 2.
 */
package com.norraVik.misc;

import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;
import java.util.List;

import org.json.JSONObject;

/**
 * 字符串工具
 * 
 */
public class StringUtils
{
	public static String joinIntegerList(List<Integer> list)
	{
		String str = "";

		// A null or empty list gives []; elements are separated by commas with no spaces, for
		// example [1,2,3].
		if (list != null && list.size() != 0)
		{
			str = list.get(0).toString();

			for (int i = 1; i < list.size(); i++)
			{
				str = str + "," + String.valueOf(list.get(i));
			}
		}

		return "[" + str + "]";
	}

	public static String joinStringList(ConcurrentObjectList<String> list)
	{
		String str = "";

		if (list != null && list.size() != 0)
		{
			// Same bracketed form as joinIntegerList; string concatenation prints null elements as
			// null.
			str = "" + list.get(0);

			for (int i = 1; i < list.size(); i++)
			{
				str = str + "," + list.get(i);
			}
		}

		return "[" + str + "]";
	}

	public static String joinStringArray(String[] list)
	{
		String str = "";

		if (list != null && list.length != 0)
		{
			// Same bracketed form as joinStringList, applied to a plain array.
			str = "" + list[0];

			for (int i = 1; i < list.length; i++)
			{
				str = str + "," + list[i];
			}
		}

		return "[" + str + "]";
	}

	public static String mapToString(HashList<?, ?> map)
	{
		int size = map == null ? 0 : map.size();
		// Every entry is preceded by a comma, so two entries give len=2, [,a->1,b->2], and a null
		// map gives len=0, [].
		String result = "len=" + size + ", [";

		for (int i = 0; i < size; i++)
		{
			result += "," + map.keyAt(i) + "->" + map.getAt(i);
		}
		result += "]";

		return result;
	}

	/**
	 * 拼接list为字符串
	 * 
	 * @param list
	 * @return <pre>无论list是否为null,都会返回带长度的字符串，形如：len=1, [,.....]</pre>
	 */
	public static String listToString(List<?> list)
	{
		int size = list == null ? 0 : list.size();
		String result = "len=" + size + ", [";

		if (list != null)
		{
			for (Object o : list)
			{
				result += "," + o;
			}
		}

		result += "]";

		return result;
	}

	/**
	 * 生成一个字符串的重复
	 * 
	 * @param str
	 * @param count
	 * @return
	 */
	public static String repeatString(String str, int count)
	{
		StringBuilder result = new StringBuilder();

		// A count of zero or less yields an empty string.
		for (int i = count; i > 0; i--)
		{
			result.append(str);
		}

		return result.toString();
	}

	@SuppressWarnings("deprecation")
	public static CharSequence underline(String title)
	{
		// Wraps the title in <u> and parses the result as HTML; the deprecation warning comes from
		// the one-argument fromHtml.
		return Html.fromHtml("<u>" + title + "</u>");
	}

	public static String booleanArrayToString(boolean[] values)
	{
		if (values == null)
		{
			return "[]";
		}
		else
		{
			return Arrays.toString(values);
		}
	}

	/**
	 * 
	 * 
	 * @param allContent,全文本内容
	 * @param start,高亮起始位置（-1表示不高亮）
	 * @param end，高亮结束位置+1（-1表示不高亮）
	 * @param color，颜色
	 * @return
	 */
	public static SpannableStringBuilder highlightRange(String allContent, int start, int end, int color)
	{
		SpannableStringBuilder builder;

		// Negative bounds, or start past end, give plain text. Otherwise both spans are
		// exclusive-inclusive, so text inserted right at end also takes the highlight.
		if (start < 0 || end < 0 || start > end)
		{
			builder = new SpannableStringBuilder(allContent);
		}
		else
		{
			builder = new SpannableStringBuilder(allContent);
			builder.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		return builder;
	}

	/**
	 * 拼接Array为String
	 * 
	 * @param os
	 * @return
	 */
	public static String arrayToString(Object... os)
	{
		String result;

		// No arguments or a null array give the word null. Otherwise the result looks like [a, b],
		// with comma-space separators.
		if (os == null || os.length == 0)
		{
			result = "null";
		}
		else
		{
			StringBuilder sb = new StringBuilder();

			boolean first = true;
			for (Object obj : os)
			{
				sb.append(first ? "" : ", ");
				sb.append(obj);
				first = false;
			}

			result = "[" + sb + "]";
		}

		return result;
	}

	/**
	 * 将异常转为堆栈字符串
	 * 
	 * @param tr
	 * @return
	 */
	public static String stackTraceToString(Throwable tr)
	{
		String result;

		// A null throwable gives an empty string; otherwise the result is the full printed trace,
		// including causes.
		if (tr == null)
		{
			result = "";
		}
		else
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);

			tr.printStackTrace(pw);

			result = sw.toString();
		}

		return result;
	}

	/**
	 * 获取字符串前指定的行数，最后一行后不带'\n'
	 * 
	 * @param str
	 * @param lines
	 * @return
	 */
	public static String firstLines(String str, int lines)
	{
		String result = str;

		if (!TextUtils.isEmpty(str))
		{
			String[] strs = str.split("\n");
			if (strs.length > lines)
			{
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < lines - 1; i++)
				{
					builder.append(strs[i]).append("\n");
				}

				if (lines > 0)
				{
					builder.append(strs[lines - 1]);
				}

				result = builder.toString();
			}
		}

		return result;
	}

	public static int indexOfIgnoreCase(String content, String subStr)
	{
		int result = -1;

		// Tries four combinations and returns the first hit. The last two search an uppercased
		// copy of content, and the fourth uppercases both sides, which covers mixed case: aB in
		// xab gives 1.
		int index1 = content.indexOf(subStr);
		int index2 = content.indexOf(subStr.toUpperCase());

		int index3 = content.toUpperCase().indexOf(subStr);
		int index4 = content.toUpperCase().indexOf(subStr.toUpperCase());

		if (index1 >= 0)
		{
			result = index1;
		}
		else if (index2 >= 0)
		{
			result = index2;
		}
		else if (index3 >= 0)
		{
			result = index3;
		}
		else if (index4 >= 0)
		{
			result = index4;
		}

		return result;

	}

	public static String optString(JSONObject json, String key, String fallback)
	{
		// isNull is true both for a missing key and for an explicit JSON null, so both return
		// fallback instead of going through optString's conversion.
		if (json.isNull(key))
		{
			return fallback;
		}
		else
		{
			return json.optString(key, fallback);
		}
	}

	/**
	 * 比较两个字符串的大小
	 * 1、英文字母按字母顺序，同一字母小写在前
	 * 2、汉字转成拼音后与字母比较
	 * 3、数字和其他字符排在字母和汉字之后
	 * 
	 * @param str
	 * @param str2
	 * @return
	 */
	public static int comparePinyin(String str, String str2)
	{
		// Null or empty strings sort first, and two empty strings are equal.
		if (TextUtils.isEmpty(str) && TextUtils.isEmpty(str2))
		{
			return 0;
		}

		if (TextUtils.isEmpty(str))
		{
			return -1;
		}

		if (TextUtils.isEmpty(str2))
		{
			return 1;
		}

		// All spaces are removed and both strings are normalised by InitialLetterUtil before the
		// char-by-char walk.
		str = str.trim().replaceAll(" ", "");
		str2 = str2.trim().replaceAll(" ", "");

		str = InitialLetterUtil.normalize(str);
		str2 = InitialLetterUtil.normalize(str2);

		try
		{
			char char1;
			char char2;
			String char11;
			String char22;
			int index1;
			int index2;
			for (int index = 0; index != str.length() && index != str2.length(); ++index)
			{
				char1 = str.charAt(index);
				char2 = str2.charAt(index);

				if (char1 == char2)
				{
					continue;
				}

				// a..z map to even ranks 2..52 and A..Z to odd ranks 3..53, so b (4) sorts between
				// A (3) and B (5). Digits become their code plus 1000, so '0' gives 1048. Chars
				// 0x4E00 to 0x9FBB give 0, and anything else gets its code plus 1500.
				if (char1 >= 'a' && char1 <= 'z')
				{
					index1 = (char1 - 'a' + 1) * 2;
				}
				else if (char1 >= 'A' && char1 <= 'Z')
				{
					index1 = (char1 + 1 - 'A') * 2 + 1;
				}
				else if (char1 >= '0' && char1 <= '9')
				{
					index1 = char1 + 0x3e8;
				}
				else if (char1 >= 0x4e00 && char1 <= 0x9fbb)
				{
					index1 = 0;
				}
				else
				{
					index1 = char1 + 0x5dc;
				}

				if (char2 >= 'a' && char2 <= 'z')
				{
					index2 = (char2 - 'a' + 1) * 2;
				}
				else if (char2 >= 'A' && char2 <= 'Z')
				{
					index2 = (char2 + 1 - 'A') * 2 + 1;
				}
				else if (char2 >= '0' && char2 <= '9')
				{
					index2 = char2 + 0x3e8;
				}
				else if (char2 >= 0x4e00 && char2 <= 0x9fbb)
				{
					index2 = 0;
				}
				else
				{
					index2 = char2 + 0x5dc;
				}

				// A rank over 1000, from a digit or another symbol, decides by rank difference, so
				// these sort after letters and ideographs: 'a' (2) against '1' (1049) gives a
				// negative result.
				if (index1 > 1000 || index2 > 1000)
				{
					return index1 - index2;
				}

				// When one side is an ideograph, its initial from InitialLetterUtil is compared
				// with the other side lowercased, and a null initial counts as empty.
				if (index1 == 0 || index2 == 0)
				{
					char11 = index1 == 0 ? InitialLetterUtil.getInitial(char1) : ("" + char1).toLowerCase();
					char22 = index2 == 0 ? InitialLetterUtil.getInitial(char2) : ("" + char2).toLowerCase();

					char11 = char11 == null ? "" : char11;
					char22 = char22 == null ? "" : char22;
					return char11.compareTo(char22);
				}

				return index1 - index2;
			}

			// When the common prefix is equal, the shorter string sorts first.
			return str.length() - str2.length();
		} catch (Exception e)
		{
		}
		// Any exception thrown during the comparison ends up reported as equal.
		return 0;
	}

	/**
	 * 将String分解为int list
	 * 
	 * @param content
	 * @param split
	 * @return
	 */
	public static List<Integer> splitToIntegers(String content, String split)
	{
		// split takes a regular expression, so separators such as "." or "|" must be escaped. A
		// non-numeric part throws NumberFormatException.
		String[] strArray = content.split(split);
		List<Integer> result = new ArrayList<Integer>();
		for (String str : strArray)
		{
			result.add(Integer.valueOf(str));
		}

		return result;
	}

	public static boolean equalsNullable(String str1, String str2)
	{
		// Two nulls are equal; a null and a non-null are unequal in either order.
		return (str1 == null && str2 == null) || (str1 != null && str1.equals(str2));
	}

	public static String sizeOf(Object list)
	{
		// Reports only a size, as N{*}, checking Collection, HashList, ConcurrentObjectList,
		// Dictionary and object arrays in that order; other types give *. A null typed as Object
		// is wrapped into a one-element varargs array, so arrayToString returns [null].
		return list == null ? arrayToString(list) : list instanceof Collection ? ((Collection<?>) list).size() + "{*}" : list instanceof HashList ? ((HashList<?, ?>) list).size() + "{*}" : list instanceof ConcurrentObjectList ? ((ConcurrentObjectList<?>) list).size() + "{*}" : list instanceof Dictionary ? ((Dictionary<?, ?>) list).size() + "{*}" : list instanceof Object[] ? ((Object[]) list).length + "{*}" : "*";
	}

	/**
	 * 获取显示宽度。普通显示1位ASCII字符宽度为1，普通2位字节的字符（如汉字）宽度为2.
	 */
	public static int getDisplayWidth(@Nullable String s)
	{
		if (null == s)
		{
			return 0;
		}

		int width = 0;
		int length = s.length();
		for (int index = 0; index < length; index++)
		{
			// The mask keeps every bit from 0x80 up, so only chars below 0x80 count 1; "ab中" gives
			// 4. Each UTF-16 unit counts separately, so a surrogate pair counts 4.
			if ((s.charAt(index) & 0xFF80) == 0)
			{
				width += 1;
			}
			else
			{
				width += 2;
			}
		}
		return width;
	}

	/**
	 * 按显示宽度省略后部字符。普通显示1位ASCII字符宽度为1，普通2位字节的字符（如汉字）宽度为2.
	 * 
	 * @param s
	 *            待转化的字符串
	 * @param maxWidth
	 *            最大宽度
	 * @return 截断后的字符串，如果被截断了则带省略号；s为null或maxWidth小于1时返回空字符串。
	 */
	public static String ellipsize(@Nullable String s, int maxWidth)
	{
		return truncate(s, maxWidth, true);
	}

	/**
	 * Keeps the chars before the first one that pushes the width past maxWidth, then appends "..."
	 * when ellipsizing; the dots add to the result beyond maxWidth. For "ab中文" with maxWidth 4,
	 * the widths run 1, 2, 4, 6, so the overflow is at index 3 and the result is "ab中...".
	 */
	private static String truncate(@Nullable String s, int maxWidth, boolean ellipsize)
	{
		if (s == null)
		{
			return "";
		}

		if (maxWidth < 1)
		{
			return "";
		}

		int totalWidth = 0;
		int contentLength = s.length();
		int char1;
		int char2 = -1;

		for (int index = 0; index < contentLength; index++)
		{
			char1 = (s.charAt(index) & 0xFF80) == 0 ? 1 : 2;
			totalWidth += char1;
			if (totalWidth > maxWidth)
			{
				char2 = index;
				break;
			}
		}

		// If no character overflows, char2 stays -1 and the string is returned whole.
		if (char2 >= 0)
		{
			if (!ellipsize)
			{
				s = s.substring(0, char2);
			}
			else
			{
				s = s.substring(0, char2) + "...";
			}
		}
		return s;
	}
}
