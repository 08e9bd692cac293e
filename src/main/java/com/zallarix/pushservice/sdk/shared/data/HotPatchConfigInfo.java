/*
 * Holds a hot-patch configuration as string key/value pairs read from a file that DesUtil2
 * decrypts, where each line is key=value. merge folds a newer configuration into this one, pack
 * writes the pairs back out in the same line format and encrypts them, and the getters read typed
 * values with caller-supplied defaults.
 */
package com.zallarix.pushservice.sdk.shared.data;

import android.text.TextUtils;

import com.zallarix.pushservice.sdk.shared.DesUtil2;
import com.zallarix.pushservice.sdk.shared.Misc;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 热补丁信息.
 */
public class HotPatchConfigInfo {
	private Hashtable<String, String> m_hashs = null;

	/**
	 * 构造函数, 传入的 file 文件的内容会被解密并且解析出来.
	 * 
	 * @param file
	 */
	public HotPatchConfigInfo(File file) {
		// Any failure below (missing file, empty text, decryption error) leaves this table empty
		// instead of throwing.
		m_hashs = new Hashtable<String, String>();

		// 如果文件不存在.
		if (file.exists() == false)
			return;

		// 读取文件.
		String s = Misc.readStringFromFile(file);
		if (TextUtils.isEmpty(s))
			return;

		// 解码.
		try {
			s = DesUtil2.deCrypto(s.trim());
		} catch (Exception e) {
			return;
		}

		if (TextUtils.isEmpty(s))
			return;

		// 分割得到每行.
		String[] sT = s.split("\n");
		if (sT == null || sT.length == 0)
			return;

		// 分割得到键值.
		for (String t : sT) {
			int indexT = t.indexOf("=");
			// Skips lines with no '=', with an empty key (index 0) or with '=' as the last
			// character. Only the first '=' splits, so "a=b=c" stores key a with value "b=c", and
			// a later repeated key overwrites an earlier one.
			if (indexT <= 0 || indexT == (t.length() - 1))
				continue;

			m_hashs.put(t.substring(0, indexT).trim(), t.substring(indexT + 1).trim());
		}
	} // constructor.

	/**
	 * 合并指定的对象.
	 * 
	 * 每一个 key 如果本对象中不存在, 则加入, 如果存在, 则进行合并: "lib" -- 合并前面的 2 个列表, 其他 -- 保持原样.
	 * 
	 * @param newest
	 */
	public void merge(HotPatchConfigInfo newest) {
		for (Map.Entry<String, String> nT : newest.m_hashs.entrySet()) {
			// 如果本体对象中无该键, 直接加入.
			if (m_hashs.containsKey(nT.getKey()) == false) {
				m_hashs.put(nT.getKey(), nT.getValue());

				continue;
			}

			// 对键进行特殊的合并.
			if (nT.getKey().equals("lib")) {
				List<String> oldList = parseLibs(m_hashs.get(nT.getKey()));
				List<String> newList = parseLibs(nT.getValue());

				newList = mergeStrList(oldList, newList);

				String merged = packLibs(newList);

				m_hashs.put(nT.getKey(), merged);

				continue;
			}
		} // for (newest.m_hashs.)
	}

	/**
	 * 将对象序列化.
	 */
	public String pack() {
		StringBuilder sbT = new StringBuilder();

		// Pairs come out in Hashtable iteration order, not the order of the source file; the final
		// trim drops the trailing newline.
		for (Map.Entry<String, String> t : m_hashs.entrySet())
			sbT.append(t.getKey() + "=" + t.getValue() + "\n");

		return DesUtil2.enCrypto(sbT.toString().trim());
	}

	public int getVersionCode(int defVal) {
		if (m_hashs.containsKey("versionCode"))
			try {
				defVal = Integer.valueOf(m_hashs.get("versionCode"));
			} catch (Exception e) {
			}

		return defVal;
	}

	public String getVersionName(String defVal) {
		if (m_hashs.containsKey("versionName"))
			return m_hashs.get("versionName");

		return defVal;
	}

	public boolean isAllPatch(boolean defVal) {
		if (m_hashs.containsKey("allPatch"))
			try {
				// parseBoolean does not throw, and any value other than a case-insensitive "true"
				// gives false, overriding the default.
				defVal = Boolean.parseBoolean(m_hashs.get("allPatch"));
			} catch (Exception e) {
			}

		return defVal;
	}

	private static List<String> parseLibs(String libsStr) {
		List<String> list = new LinkedList<String>();
		if (TextUtils.isEmpty(libsStr))
			return list;

		// 按逗号分割得到每项.
		String[] sT = libsStr.split(",");
		if (sT == null || sT.length == 0)
			return list;

		for (String t : sT)
			list.add(t.trim());

		return list;
	}

	private static String packLibs(List<String> libs) {
		if (libs == null || libs.size() == 0)
			return "";

		String merged = "";
		for (String t : libs)
			merged += "," + t.trim();
		// Each item is prefixed with a comma, so dropping the first character turns ["a","b"] into
		// "a,b".
		merged = merged.substring(1);

		return merged;
	}

	private static List<String> mergeStrList(List<String> list1st, List<String> list2nd) {
		List<String> merged = new LinkedList<String>(list1st);

		// Keeps list1st as is, duplicates included, and appends each list2nd item not already
		// present.
		for (String t : list2nd) {
			if (merged.contains(t))
				continue;

			merged.add(t);
		}

		return merged;
	}
}
