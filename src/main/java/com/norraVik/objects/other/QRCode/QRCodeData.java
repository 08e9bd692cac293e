/*
 * Turns a scanned QR text into a typed QRCodeData record. On the first parse, a set of URL rules
 * is assembled into one shared Analyser. The Analyser scans the text for any substring that one of
 * the rule patterns accepts. Each candidate is then handed to the rules in the order they were
 * added, and the first non-null record wins. The type codes 0 to 5 come from the rule order: two
 * login-token rules, a single-chat or group rule, a company rule and a qrid/title login rule.
 */
package com.norraVik.objects.other.QRCode;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ValueUtil;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 二维码数据
 */
public class QRCodeData {
	/**
	 * Group 1 is the host, group 2 the kind and group 3 the number. The number is limited to 1 to
	 * 9 digits, and (?!\d) makes a 10-digit run fail instead of matching its first nine, so the
	 * largest accepted value, 999999999, still fits in an int.
	 */
	private static final String groupUrlPattern = String.format("https?://(app2?\\.chatservice\\.example|203\\.0\\.113\\.190:8096|10\\.161\\.40\\.60:8096)/(%s|%s)/(\\d{1,9})(?!\\d)",//讨论组/单聊
		"single", "group");
	/**
	 * Built lazily by initAnalyser on the first parse and then shared by every later call.
	 */
	private static Analyser analyser;

	private String title;
	private String qrid;
	private int type;
	private String token;
	/**
	 * Stays -1 unless a rule sets it; a failed number parse also yields -1, and the handler
	 * rejects any negative id.
	 */
	private int id = -1;
	private String url;

	private QRCodeData(int type) {
		this.type = type;
	}

	private QRCodeData(int type, int id) {
		this.type = type;
		this.id = id;
	}

	private QRCodeData(int type, String token) {
		this.type = type;
		this.token = token;
	}

	/**
	 * Returns the first record a rule produces for the text, or null when no rule accepts any part
	 * of it.
	 */
	public static QRCodeData parse(String strUrl) {
		initAnalyser();
		return analyser.analyse(strUrl);
	}

	public int getType(){
		return type;
	}

	public String getToken() {
		return token;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	private void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The order of addRule calls sets the priority when more than one rule would accept the same
	 * candidate substring.
	 */
	private static void initAnalyser() {
		if (analyser == null) {
			analyser = new QRCodeData.Builder()

				//电脑登录新版
				.addRule(new UrlRule("https?://(app2?\\.chatservice\\.example|203\\.0\\.113\\.190:8096|10\\.161\\.40\\.60:8096)/clientlogin/(\\w{1,64})") {
					@Override
					QRCodeData parse(Matcher m) {
						// Group 1 is the host alternation, so the token is group 2.
						return m.groupCount() >= 2 ? new QRCodeData(0, m.group(2)) : null;
					}
				})

				//电脑登录
				.addRule(new UrlRule("https?://(app2?\\.chatservice\\.example|203\\.0\\.113\\.190:8096|10\\.161\\.40\\.60:8096)/api/function\\.html\\?act=AuthLogin&token=(\\w{1,64})") {
					@Override
					QRCodeData parse(Matcher m) {
						return m.groupCount() >= 2 ? new QRCodeData(1, m.group(2)) : null;
					}
				})

				//单聊，群聊
				.addRule(new UrlRule(groupUrlPattern) {
					@Override
					QRCodeData parse(Matcher m) {
						QRCodeData data = null;
						if (m.groupCount() >= 3) {
							String type = m.group(2);
							String value = m.group(3);
							// A single-chat match keeps the digit string in url and leaves id at
							// -1, while a group match parses it, e.g. "42" becomes id 42.
							if (type.equals("single")) {
								data = new QRCodeData(2);
								data.setUrl(value);
							}else if (type.equals("group")) {
								data = new QRCodeData(3, ValueUtil.parseIntOr(value, -1));
							}
						}
						return data;
					}
				})

				//企业名片
				.addRule(new UrlRule("https?://(app2?\\.chatservice\\.example|203\\.0\\.113\\.190:8096|10\\.161\\.40\\.60:8096)/invite\\.html\\S+company_id=(\\d{1,9})") {
					@Override
					QRCodeData parse(Matcher m) {
						// The \S+ lets other query parameters come before company_id.
						return m.groupCount() >= 2 ? new QRCodeData(4,
							ValueUtil.parseIntOr(m.group(2), -1)) : null;
					}
				})

				//电脑登录新版PC云通用
				.addRule(new UrlRule("https?://(login\\.app\\.chatservice\\.example|203\\.0\\.113\\.87:9001|10\\.161\\.40\\.60:9001)/qrlogin\\?qrid=(\\w{1,64})&title=(\\w{1,64})") {
					@Nullable
					@Override
					QRCodeData parse(Matcher m) {
						QRCodeData data = null;
						Logger2.wtf("debugTest", "QRCodeData,realAnalyse, " + m.groupCount());
						if (m.groupCount() >= 3) {
							// Type 5 carries qrid and title rather than a token.
							data = new QRCodeData(5);
							data.qrid = m.group(2);
							data.title = m.group(3);
							Logger2.wtf("debugTest", "QRCodeData,realAnalyse, " + data.qrid + " , " + data.title);
						}
						return data;
					}
				})

				.build();
		}
	}

	/**
	 * Produces a URL that groupUrlPattern accepts, so scanning it parses back to type 3 with the
	 * same id.
	 */
	public static String buildGroupUrl(int id) {
		return "https://app.chatservice.example/group/" + id;
	}

	public static String buildSingleUrl(String id) {
		return "https://app.chatservice.example/single/" + id;
	}

	public String getTitle() {
		return title;
	}

	public String getQrid() {
		return qrid;
	}

	public static class Builder {
		/**
		 * Keyed by each rule's regex: the keys become the combined pattern and the values become
		 * the ordered rule list.
		 */
		final HashList<String, UrlRule> rules = new HashList<>();

		Builder addRule(@NonNull UrlRule rule) {
			rules.append(rule.regex, rule);
			return this;
		}

		Analyser build() {
			// The joined alternation "a|b|c" is used only to locate candidates, because its group
			// numbers shift per alternative; each rule re-matches the candidate with its own
			// pattern to read its groups.
			return new Analyser(TextUtils.join("|", rules.keys()), rules.values());
		}
	}

	/**
	 * analyzer
	 */
	private static class Analyser {
		private final Pattern pattern;
		private final List<UrlRule> rules;

		private Analyser(String pattern, List<UrlRule> rules) {
			this.pattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			this.rules = rules;
		}

		@Nullable
		private QRCodeData analyse(String strUrl) {
			Logger2.verbose("dev QRCodeAnalysis analyse  url=" + strUrl);
			QRCodeData data;
			Matcher matcher = pattern.matcher(strUrl);
			// Each find yields one candidate substring. If no rule accepts it, scanning continues
			// to the next candidate.
			while (matcher.find()) {
				String uriString = matcher.group();
				Logger2.verbose("dev QRCodeAnalysis analyse  tmp=" + uriString);
				Iterator<UrlRule> iterator = rules.iterator();
				while (iterator.hasNext()) {
					data = iterator.next().match(uriString);
					if (data != null) return data;
				}
			}
			return null;
		}
	}

	abstract static class UrlRule {
		final String regex;
		Pattern compiledPattern;

		UrlRule(String regex) {
			this.regex = regex;
		}

		@Nullable
		QRCodeData match(String strUrl) {
			// Compiled once per rule on first use, case-insensitive like the combined pattern.
			if (compiledPattern == null) {
				compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
			}
			Matcher m = compiledPattern.matcher(strUrl);
			// find lets the rule match inside the candidate; parse may still return null when the
			// groups are missing.
			return m.find() ? parse(m) : null;
		}

		@Nullable abstract QRCodeData parse(Matcher matcher);
	}
}
