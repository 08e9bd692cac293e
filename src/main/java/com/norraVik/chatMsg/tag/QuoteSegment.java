/*
 * Builds and restores quote tags, placeholder text of the form [引用：...] matched by RE_QUOTE, whose
 * data is kept in a QuotePayload. A builder sets mode and hands an argument array to the inherited
 * obtainTag. buildKey, buildPlaceholder and createEntry read that array by the layout mode
 * selects. QuotePayload flattens its segments and extra value to string fields and rebuilds them,
 * and accumulate adds a payload's counts to TagStats. buildQuoteFromChat gathers selected chat
 * messages into the multi-quote form.
 */
package com.norraVik.chatMsg.tag;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.content.AttachmentInfo;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.viewData.ChatMsgViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuoteSegment extends TagSpanCache {

	private static final String RE_QUOTE = "\\[引用：[^\\]]+?\\]";

	private static final int TAG_SIZE = 2;

	// argument layout of the tag being built
	private static final int MODE_SINGLE = 0;
	private static final int MODE_MULTI = 1;

	/**
	 * Set by buildQuote and buildMultiQuote before obtainTag. buildKey, buildPlaceholder and
	 * buildSegments read it to pick the argument layout, so it must match the Object[] being
	 * passed.
	 */
	private int mode = MODE_SINGLE;

	// ============ TagEntry ============

	public static class QuotePayload extends TagEntry {
		private ArrayList<AttachmentInfo> segments;
		private int textCount;
		private int imageCount;
		private int faceCount;
		private int emojiCount;
		private int extraValue;

		public QuotePayload() {
			segments = new ArrayList<>();
			textCount = 0;
			imageCount = 0;
			faceCount = 0;
			emojiCount = 0;
			extraValue = 0;
		}

		void addSegment(AttachmentInfo info) {
			segments.add(info);
		}

		void setCounts(int text, int image, int face, int emoji) {
			textCount = text;
			imageCount = image;
			faceCount = face;
			emojiCount = emoji;
		}

		void setExtraValue(int v) {
			extraValue = v;
		}

		public ArrayList<AttachmentInfo> getSegments() {
			return segments;
		}

		public int getExtraValue() {
			return extraValue;
		}

		/**
		 * One segment gives five fields: "1", name, url, count, extra. Otherwise the count leads,
		 * then name and url per segment, then extra: two segments give "2", n1, u1, n2, u2, extra,
		 * and none gives "0", extra. The four type counts are not written.
		 */
		@Override
		protected String[] extraFields() {
			String[] f;
			if (segments.size() == 1) {
				AttachmentInfo seg = segments.get(0);
				f = new String[] {
					"1",
					seg.getName(),
					seg.getUrl(),
					String.valueOf(seg.getCount()),
					String.valueOf(extraValue)
				};
			} else {
				f = new String[segments.size() * 2 + 2];
				f[0] = String.valueOf(segments.size());
				for (int i = 0; i < segments.size(); i++) {
					AttachmentInfo seg = segments.get(i);
					f[i * 2 + 1] = seg.getName();
					f[i * 2 + 2] = seg.getUrl();
				}
				f[segments.size() * 2 + 1] = String.valueOf(extraValue);
			}
			return f;
		}

		@Override
		protected void restoreExtras(String[] f) {
			if (f == null || f.length <= 0) {
				return;
			}
			// Reads fields in the order extraFields wrote them; a count of 0 returns before the
			// extra value is read, leaving it 0. Only the single-segment form restores a
			// per-segment count, and multi-form segments get 0.
			int count = Integer.valueOf(f[0]);
			if (count == 0) {
				return;
			}
			if (count == 1) {
				addSegment(new AttachmentInfo(f[1], f[2], Integer.parseInt(f[3])));
			} else {
				for (int i = 0; i < count; i++) {
					addSegment(new AttachmentInfo(f[i * 2 + 1], f[i * 2 + 2], 0));
				}
			}
			setExtraValue(Integer.valueOf(f[f.length - 1]));
		}
	}

	// ============ Constructor ============

	public QuoteSegment(MainApp app) {
		super(app, RE_QUOTE, TAG_SIZE);
	}

	// ============ Public Build API ============

	/**
	 * Build a quote tag for a single message.
	 */
	public String buildQuote(String userKey, String quoteUrl, String quoteName,
							 int quoteType, String displayText,
							 int txt, int img, int exp, int eid, int count) {
		mode = MODE_SINGLE;
		// Single layout that buildSegments and buildPlaceholder index into: displayText at 3, the
		// four counts at 4 to 7, count at 8.
		return obtainTag(userKey,
			new Object[] { quoteUrl, quoteName, quoteType, displayText, txt, img, exp, eid, count });
	}

	/**
	 * Build a quote tag for several messages.
	 */
	private String buildMultiQuote(String userKey, HashMap<String, String> userMsgMap, int count,
								   String displayText,
								   int txt, int img, int exp, int eid, int extra) {
		mode = MODE_MULTI;
		// Multi layout: map at 0, count at 1, displayText at 2, the four counts at 3 to 6, extra
		// at 7.
		return obtainTag(userKey,
			new Object[] { userMsgMap, count, displayText, txt, img, exp, eid, extra });
	}

	// ============ Abstract Method Implementations ============

	@Override
	protected Object createEntry(Object... args) {
		// Delegates to buildSegments, so the entry's shape follows the current mode.
		return buildSegments(args);
	}

	@Override
	protected void accumulate(Object payload, TagStats stats) {
		accumulateStats((QuotePayload)payload, stats);
	}

	// ============ Template Method Overrides ============

	@Override
	protected String buildKey(Object... args) {
		String result = "";
		// Single key is quoteUrl and quoteType, e.g. "u1,3". The multi key lists the map's keys in
		// HashMap iteration order and then the count, e.g. "m1,m2,0".
		switch (mode) {
			case MODE_SINGLE:
				// quoteUrl,quoteType
				result = args[0] + "," + args[2];
				break;
			case MODE_MULTI:
				// key1,key2,...,count
				HashMap<String, String> map = (HashMap<String, String>)args[0];
				StringBuilder sb = new StringBuilder();
				for (String hk : map.keySet()) {
					sb.append(hk).append(",");
				}
				sb.append(args[1]);
				result = sb.toString();
				break;
		}
		return result;
	}

	@Override
	protected String buildPlaceholder(Object... args) {
		String result = "";
		switch (mode) {
			case MODE_SINGLE:
				// Shows the first five characters of the message after media tags are replaced,
				// trimming and newline-to-space: "Hello world" gives "Hello..". Brackets become
				// parentheses so the text holds no ']' that would end RE_QUOTE's match early.
				String msgOri = (String)args[3];
				String quoteMsgRawForViewData = ChatMsgViewData.replaceMediaTags(app, msgOri);
				quoteMsgRawForViewData = quoteMsgRawForViewData.trim();
				quoteMsgRawForViewData = quoteMsgRawForViewData.replaceAll("\n", " ");
				quoteMsgRawForViewData = quoteMsgRawForViewData.replaceAll("\\[", "(");
				quoteMsgRawForViewData = quoteMsgRawForViewData.replaceAll("\\]", ")");
				String strAfterSubstring = "";
				if (quoteMsgRawForViewData.length() > 5)
					strAfterSubstring = quoteMsgRawForViewData.substring(0, 5) + "..";
				else
					strAfterSubstring = quoteMsgRawForViewData;
				result = String.format("[引用：%s%s]", strAfterSubstring, takeBidiMark(true));
				break;
			case MODE_MULTI:
				// The multi form shows no message text, only the bidi mark.
				result = String.format("[引用：%s%s]", "", takeBidiMark(true));
				break;
		}
		return result;
	}

	// ============ Internal Helpers ============

	protected QuotePayload buildSegments(Object... args) {
		QuotePayload info = new QuotePayload();

		// displayText is not stored in the payload; it only feeds the placeholder. In the multi
		// form each map entry becomes one segment with 0 as its third argument.
		switch (mode) {
			case MODE_SINGLE:
				// (quoteUrl, quoteName, quoteType, displayText, txt, img, exp, eid, count)
				info.addSegment(new AttachmentInfo((String)args[0], (String)args[1], (int)args[2]));
				info.setCounts((int)args[4], (int)args[5], (int)args[6], (int)args[7]);
				info.setExtraValue((int)args[8]);
				break;
			case MODE_MULTI:
				// (userMsgMap, count, displayText, txt, img, exp, eid, extra)
				HashMap<String, String> map = (HashMap<String, String>)args[0];
				for (Map.Entry<String, String> entry : map.entrySet()) {
					info.addSegment(new AttachmentInfo(entry.getKey(), entry.getValue(), 0));
				}
				info.setCounts((int)args[3], (int)args[4], (int)args[5], (int)args[6]);
				info.setExtraValue((int)args[7]);
				break;
		}

		return info;
	}

	protected void accumulateStats(QuotePayload info, TagStats stats) {
		// Each quote adds one to pictures. textCount, imageCount, faceCount, emojiCount and
		// extraValue are added to links, colorSpans, emojis, mentions and cards respectively.
		stats.pictures++;
		stats.links += info.textCount;
		stats.colorSpans += info.imageCount;
		stats.emojis += info.faceCount;
		stats.mentions += info.emojiCount;
		stats.cards += info.extraValue;
	}

	// ============ Convenience Methods ============

	/**
	 * 根据选中的消息构建多条引用
	 */
	public String buildQuoteFromChat(BaseActivity baseActivity,
									 HashList<String, ChatMsgViewData> list, int extra) {

		// Maps message ID to sender display name; a repeated message ID keeps only its last name.
		HashMap<String, String> userMsgMap = new HashMap<>();
		int txt = 0;
		int img = 0;
		int exp = 0;
		int eid = 0;
		StringBuilder dispRaw_strbld = new StringBuilder();
		ChatMsgManager msgMgr = baseActivity.getMainApp().getChatMsgMgr();

		// Sums countByType indices 0 to 3 across messages and joins raw texts with no separator.
		for(int i = 0; i < list.size(); i++) {
			ChatMsgViewData cmdVD = list.getAt(i);

			String msgId = cmdVD.getMsgId();
			String dispRaw = cmdVD.getRawText();
			int [] curTypeInfo = cmdVD.countByType();
			String userId = msgMgr.getDisplayName(baseActivity, cmdVD.getChatId(), true, false);
			userMsgMap.put(msgId, userId);
			dispRaw_strbld.append(dispRaw);
			txt += curTypeInfo[0];
			img += curTypeInfo[1];
			exp += curTypeInfo[2];
			eid += curTypeInfo[3];
		}

		// Count is always 0 here, so the multi key ends in ",0".
		return buildMultiQuote(msgMgr.getChatHashKey(),
			userMsgMap,
			0,
			dispRaw_strbld.toString(),
			txt, img, exp, eid, extra);
	}
}
