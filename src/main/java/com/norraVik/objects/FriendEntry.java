/*
 * Holds one contact as a ChatSession of kind 0: remark, nickname, tags, verify state,
 * service-account data and contact details. Its fields feed the list packet through
 * writeFieldsToPacket, and isAccepted and matchesSearch decide which searches include it.
 * getDraftSnapshot prefers the remark, and the static compareByGbk orders such names by their GBK
 * bytes, memoized in a shared LRU cache, which FriendList uses for sorting.
 */
package com.norraVik.objects;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.LruCache;

import com.norraVik.core.CoService;
import com.norraVik.misc.SearchFilter;
import com.norraVik.misc.ValueUtil;
import com.norraVik.processPM.ItemListMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

public class FriendEntry extends ChatSession {
	private int groupId = -1;
	private String remarkText = "";
	private String nickName = null;
	private ArrayList<String> tags = null;
	/**
	 * -2 is the unconfirmed value that setConfirmed(false) restores; 0 means confirmed.
	 */
	private int verifyState = -2;
	private boolean serviceAccount = false;
	private int sourceType = 0;
	private boolean allowAdd = false;
	private boolean starred = false;

	private int sortLevel = 2;

	private int ownerLevel = -1;
	private String extraInfo = "";
	private int gender = 0;
	private String digid = "";
	private String phoneNumber = "";
	private byte source = 0;
	private String staffIndex = "";

	public FriendEntry(CoService l_service, int id) {
		super(l_service, 0, id);
	}

	public void setConfirmed(boolean confirmed) {
		if (confirmed) {
			verifyState = 0;
		} else {
			verifyState = -2;
		}
	}

	@Override
	public boolean isDirty() {
		// True when an alias is set, or for a service account whose source type is one of 0, 3, 4,
		// 5 or 6; needsRefreshTask depends on this.
		return getAlias().length() > 0 || (serviceAccount && ValueUtil.contains(sourceType, 0, 3, 4, 5, 6));
	}

	public boolean resetUnreadCount() {
		// True only while verifyState is 0, as set by setConfirmed(true), setVerifyState(0) or
		// setServiceAccount(true).
		return verifyState == 0;
	}

	public void setGroupId(int l_fgId) {
		groupId = l_fgId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setStarred(boolean l_isStarred) {
		starred = l_isStarred;
	}

	public boolean isStarred() {
		return starred;
	}

	@Override
	public String getDraftSnapshot() {
		// A non-empty remark overrides the inherited snapshot, so friend lists sort by remark when
		// there is one.
		return TextUtils.isEmpty(remarkText) ? super.getDraftSnapshot() : remarkText;
	}

	public String getRemarkText() {
		return remarkText;
	}

	public void setThumbnailName(String l_remarkText) {
		// Sets the remark text that getDraftSnapshot and matchesSearch read.
		remarkText = l_remarkText;
	}

	public String getDigid() {
		return digid;
	}

	public void setDigid(String l_digid) {
		// Null is stored as "", so getDigid never returns null.
		digid = (l_digid == null ? "" : l_digid);
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String l_phoneNumber) {
		// Null becomes "", as in setDigid.
		phoneNumber = (l_phoneNumber == null ? "" : l_phoneNumber);
	}

	public String getStaffIndex() {
		return staffIndex;
	}

	public void setStaffIndex(String l_staffIndex) {
		staffIndex = l_staffIndex;
	}

	public byte getSource() {
		return source;
	}

	public void setSource(byte l_source) {
		source = l_source;
	}

	public int getGender() {
		return gender;
	}

	public void setTags(String l_tags) {
		if (!TextUtils.isEmpty(l_tags)) {
			// split takes a regex, so the bar is escaped; "a|b" gives [a, b], and trailing empty
			// parts are dropped. Null or empty input sets tags to null.
			String[] tagLst = l_tags.split("\\|");
			tags = new ArrayList<String>();
			Collections.addAll(tags, tagLst);
		} else {
			tags = null;
		}
	}

	public void setNickName(String l_nickName) {
		nickName = l_nickName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setVerifyState(int l_verifyState) {
		verifyState = l_verifyState;
		// Verify state 12 also sets sort order 1 on the session.
		if (l_verifyState == 12) {
			this.setSortOrder(1);
		}
	}

	public void setExtraInfo(String l_infoText) {
		extraInfo = l_infoText;
	}

	public void setGender(int l_gender) {
		gender = l_gender;
	}

	public void setServiceAccount(boolean l_isSAccount) {
		serviceAccount = l_isSAccount;
		// Becoming a service account also marks the entry confirmed; clearing the flag leaves
		// verifyState as it is.
		if (l_isSAccount) {
			this.setVerifyState(0);
		}
	}

	public boolean isServiceAccount() {
		return serviceAccount;
	}

	public void setSourceType(int l_sType) {
		sourceType = l_sType;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setAllowAdd(boolean l_allowAdd) {
		allowAdd = l_allowAdd;
	}

	public boolean isAllowAdd() {
		return allowAdd;
	}

	public void setSortLevel(int l_sortLevel) {
		sortLevel = l_sortLevel;
	}

	public int getSortLevel() {
		return sortLevel;
	}

	public boolean hasGroupId() {
		// -1 is the unset group id.
		return groupId != -1;
	}

	public int getVerifyState() {
		return verifyState;
	}

	public void setOwnerLevel(int l_level) {
		ownerLevel = l_level;
	}

	public int getOwnerLevel() {
		return ownerLevel;
	}

	/**
	 * 查询黑名单中是否存在此好友
	 */
	public boolean isBlocked() {
		return service.getObjectManager().getBgS().isSelected(id);
	}

	public static void clearCache() {
		// Empties the two char caches; the byte cache that encodeGbk fills keeps its entries.
		StringByteCache cache = StringByteCache.getInstance();
		cache.clearAll();
	}

	public static void trimCache(int level) {
		StringByteCache cache = StringByteCache.getInstance();
		// level becomes the new capacity of the two char caches.
		cache.resizeCaches(level);
	}

	@Override
	public boolean isAccepted(SearchFilter l_filter) {
		boolean returnValue = true;
		// Service accounts pass if the filter accepts them, or if it accepts the user's own device
		// and this id is 5; other contacts use the web-visitor flag when in group 103 and the
		// friend flag otherwise.
		if (serviceAccount) {
			if (l_filter.mIsAcceptServiceAccount) {
				returnValue = true;
			} else {
				if (l_filter.mIsAcceptMyDevice && this.id == 5) {
					returnValue = true;
				} else {
					returnValue = false;
				}
			}
		} else {
			if (this.groupId == 103) {
				returnValue = l_filter.mIsSearchWebVisitor;
			} else {
				returnValue = l_filter.mIsAcceptFriend;
			}
		}

		return returnValue;
	}

	public static int compareByGbk(String str1, String str2) {
		StringByteCache cache = StringByteCache.getInstance();
		byte[] b1 = null;
		try {
			b1 = cache.encodeGbk(str1);
		} catch (UnsupportedEncodingException e1) {
			b1 = null;
		}
		byte[] b2 = null;
		try {
			b2 = cache.encodeGbk(str2);
		} catch (UnsupportedEncodingException e1) {
			b2 = null;
		}
		// An encoding failure yields null; null sorts before any encoded string and equals another
		// null.
		if (b1 == null) {
			return b2 == null ? 0 : -1;
		} else if (b2 == null) {
			return 1;
		}

		final int N = (b1.length < b2.length ? b1.length : b2.length);
		for (int i = 0; i < N; ++i) {
			// Masking with 0xFF compares bytes as unsigned, so 0xB0 (176) sorts after 0x41 (65)
			// instead of reading as -80.
			final int n1 = b1[i] & 0xFF;
			final int n2 = b2[i] & 0xFF;
			if (n1 != n2) {
				return n1 - n2;
			}
		}
		// With a common prefix the shorter sorts first: "ab" against "abc" gives 2 - 3 = -1.
		return b1.length - b2.length;
	}

	public static int compareNames(String name1, String name2) {
		return compareByGbk(name1, name2);
	}

	@Override
	protected boolean needsRefreshTask() {
		// A dirty entry is also refreshed while verifyState is 2.
		return !isDirty() || verifyState == 2;
	}

	@Override
	public void writeFieldsToPacket(ItemListMessage l_packet, int l_index, boolean hasExtra) {
		super.writeFieldsToPacket(l_packet, l_index, hasExtra);
		l_packet.setCategory(l_index, getSubject());
		l_packet.setLevel(l_index, getVerifyState());
		l_packet.setNickname(l_index, remarkText);
		l_packet.setAvatarUrl(l_index, nickName);
		l_packet.setPinned(l_index, serviceAccount);
		l_packet.setLimit(l_index, getSourceType());
		l_packet.setPriority(l_index, allowAdd ? 1 : 0);
		l_packet.setRatio(l_index, getGroupId());
		l_packet.setMode(l_index, sortLevel);
		l_packet.setSourceId(l_index, getFlags());
		l_packet.setVerified(l_index, isBlocked());
		l_packet.setDigitId(l_index, digid);

		// Tags are written only when extra data is requested.
		if (hasExtra) {
			l_packet.setTagList(l_index, tags); // extra data
		}
	}

	@Override
	public ItemListMessage createPacketIfDirty(boolean l_requestExtra) {
		this.sendRefreshTask(l_requestExtra);
		return this.buildPacket(l_requestExtra, false);
	}

	@Override
	public boolean matchesSearch(int l_searchMode, @NonNull String l_keyword) {
		if (!TextUtils.isEmpty(remarkText)) {
			// A match on the remark text wins; otherwise matching falls back to the inherited
			// fields.
			if (getManager().getObject(remarkText).matches(l_keyword)) {
				return true;
			}
		}

		return super.matchesSearch(l_searchMode, l_keyword);
	}

	/**
	 * Process-wide memo of GBK encodings, created on first use; each LRU cache holds up to 300
	 * entries.
	 */
	private static class StringByteCache {
		private static StringByteCache instance = null;

		static StringByteCache getInstance() {
			if (instance == null) {
				instance = new StringByteCache();
			}
			return instance;
		}

		private LruCache<String, byte[]> bytesCache = new LruCache<String, byte[]>(300);
		private LruCache<String, char[]> charsCache = new LruCache<String, char[]>(300);
		private LruCache<Character, String> charCache = new LruCache<Character, String>(300);

		StringByteCache() {
		}

		byte[] encodeGbk(String str) throws UnsupportedEncodingException {
			byte[] returnValue = bytesCache.get(str);
			if (returnValue == null) {
				// Throws when GBK is unsupported; only successful encodings are cached.
				returnValue = str.getBytes("GBK");
				bytesCache.put(str, returnValue);
			}
			return returnValue;
		}

		void resizeCaches(int level) {
			// LruCache.resize exists from API 21 and keeps entries; older versions instead replace
			// both char caches with new empty ones, and only when the size changes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				charsCache.resize(level);
				charCache.resize(level);
			} else {
				if (charsCache.maxSize() != level) {
					charsCache.evictAll();
					charsCache = null;
					charsCache = new LruCache<String, char[]>(level);

					charCache.evictAll();
					charCache = null;
					charCache = new LruCache<Character, String>(level);
				}
			}
		}

		void clearAll() {
			charsCache.evictAll();
			charCache.evictAll();
		}
	}
}
