/*
 * Models a discussion group as a TagInfo of kind 2 that keeps a list of member ids, treats an
 * empty or default-labelled name as default, and builds its list packet after queuing a refresh.
 * The static getTextContent turns a chat message into a single line of text.
 */
package com.norraVik.objects;

import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.SearchFilter;
import com.norraVik.processPM.ItemListMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 讨论组
 */
public class DiscussGroup extends TagInfo {
	/**
	 * Member ids in insertion order; addMember itself does no duplicate check.
	 */
	private ConcurrentObjectList<Integer> memberIds = null;

	public DiscussGroup(CoService l_service, int id) {
		super(l_service, 2, id);
		memberIds = new ConcurrentObjectList<Integer>();
	}

	public void addMember(int l_memberId) {
		memberIds.add(l_memberId);
	}

	public boolean containsMember(int l_memberId) {
		return memberIds.contains(l_memberId);
	}

	/**
	 * Returns the number of member ids.
	 */
	public int resetUnreadCount() {
		return memberIds.size();
	}

	public int getMember(int l_index) {
		return memberIds.get(l_index);
	}

	public void removeMember(int l_memberId) {
		// The cast removes the Integer value rather than the element at that index.
		memberIds.remove((Integer) l_memberId);
	}

	public void clearMembers() {
		memberIds.clear();
	}

	public boolean isDefaultName() {
		return (TextUtils.isEmpty(name) || name.equals("讨论组"));
	}

	@Override
	public void setDraftText(String l_text) {
		// Null or empty text is stored as the default label, so this setter never stores an empty
		// text.
		super.setDraftText(TextUtils.isEmpty(l_text) ? "讨论组" : l_text);
	}

	@Override
	protected boolean needsRefreshTask() {
		return !isDirty();
	}

	@Override
	public ItemListMessage createPacketIfDirty(boolean l_isDirty) {
		// The refresh is queued first with the same flag later passed to buildPacket, whose second
		// argument is always false here.
		this.sendRefreshTask(l_isDirty);
		return this.buildPacket(l_isDirty, false);
	}

	public Object getExtraData() {
		return null;
	}

	public static String getTextContent(ChatMsg l_chatMsg) {
		String returnValue = "";
		if (l_chatMsg == null) {
			returnValue = "";
		} else {
			l_chatMsg.parseData();
			returnValue = l_chatMsg.getContent().getText();

			// 去掉所有的转行符"\r"、"\n"、"\r\n"、"\n\r"和tab符，替换空格"  "
			returnValue = returnValue.trim();
			Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r|\t)");
			Matcher m = p.matcher(returnValue);
			while (m.find()) {
				returnValue = m.replaceAll(" ");
			}
			// 如果trim之后，是空字符串，返回空
			if (returnValue.trim().length() == 0) {
				returnValue = "";
			}
		}
		return returnValue;
	}

	@Override
	public boolean isAccepted(SearchFilter l_filter) {
		return l_filter.mIsAcceptDisGroup;
	}
}
