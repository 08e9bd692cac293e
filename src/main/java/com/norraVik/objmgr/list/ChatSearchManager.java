/*
 * Keeps the results of a chat-message search and keeps them in step with background messages the
 * activity receives. Search replies (message 9) add one row per message fingerprint not yet shown.
 * The row's summary highlights the keyword, and the reply's server id sets where the next page
 * starts. Batch-delete callbacks (message 7) drop rows from the chat named by filterKey, and
 * chat-info updates (message 2) refresh rows of the changed chats. itemsByKey and resultItems are
 * both keyed by fingerprint, so they must be added to and removed from together.
 */
package com.norraVik.objmgr.list;

import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.SearchChatMsgActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.StringUtils;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.processPM.ItemListMessage;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.processPM.SearchRequest;
import com.norraVik.view.BaseView;
import com.norraVik.view.SearchChatMsgView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.TimeLabelViewData;
import com.norraVik.viewData.UserViewData;

import java.util.ArrayList;
import java.util.Hashtable;

public class ChatSearchManager extends BaseViewManager
{
	// 缓存搜索结果的map，让相同结果的在搜索刷新的时候能不重复创建
	private Hashtable<String, TimeLabelViewData> itemsByKey = null;
	// 存放搜索结果条目的哈希表
	private HashList<String, TimeLabelViewData> resultItems = null;
	// 搜索关键词（用于高亮）
	private String keyword = null;
	// 接着搜索时要用的seq
	private int startSeq = Integer.MAX_VALUE;
	// 筛选消息的key
	private String filterKey = null;


	public String getFilterKey()
	{
		return filterKey;
	}

	/**
	 * Despite the name, this only sets filterKey.
	 */
	public void onMemberDelete(String key)
	{
		filterKey = key;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public int getResultCount()
	{
		// Throws once release has nulled resultItems.
		return resultItems.size();
	}

	public TimeLabelViewData getResult(int index)
	{
		return resultItems.getAt(index);
	}

	public int getStartSeq()
	{
		return startSeq;
	}


	public ChatSearchManager()
	{
		itemsByKey = new Hashtable<String, TimeLabelViewData>();
		resultItems = new HashList<String, TimeLabelViewData>();
	}


	private SpannableStringBuilder highlightText(String s, int highlightColor)
	{
		SpannableStringBuilder highlighted = null;

		// With no keyword the text is wrapped as is, with no span.
		if (keyword == null)
		{
			highlighted = new SpannableStringBuilder(s);
		}
		else
		{
			int startPos = locateKeyword(s);
			int endPos = startPos + keyword.length();
			// 高亮范围超出字符串时不做高亮
			if (endPos > s.length())
			{
				highlighted = new SpannableStringBuilder(s);
			}
			else
			{
				highlighted = StringUtils.highlightRange(s, startPos, endPos, highlightColor);
			}
		}

		return highlighted;
	}

	// 消息中可能含有富文本标记，关键词落在标记内部时要跳过该标记，重新计算位置
	private int locateKeyword(String s)
	{
		// 首先获取全串中关键字的start；然后获取富文本标记的start与end
		// 如果关键字位于标记内部，则将本条富文本标记截取掉，重复上述步骤
		int startPos = -1;

		// 空串直接返回
		if (s == null || s.equals(""))
		{
			return startPos;
		}

		startPos = StringUtils.indexOfIgnoreCase(s, keyword);
		int startPos2 = s.indexOf("\u202c[");
		int endPos2 = s.indexOf("]\u202c");

		// Only a hit at or after the first marker opening can lie inside a marker.
		if (startPos2 >= 0 && startPos >= startPos2)
		{
			int pos = startPos;
			int removedLen = 0;
			// Loops while the hit sits strictly between the current marker's opening and closing.
			// A hit before the opening, or a marker with no closing (endPos2 -1), ends the loop.
			while (!"".equals(s) && pos > startPos2 && pos < endPos2)
			{
				// Counts the characters cut from the opening through the closing bracket, so the
				// hit in the shortened string maps back to the original index.
				removedLen += endPos2 - startPos2 + 1;
				s = s.substring(0, startPos2) + s.substring(endPos2 + 1);
				pos = StringUtils.indexOfIgnoreCase(s, keyword);
				startPos = pos < 0 ? -1 : pos + removedLen;

				// 每一个循环都要重新查找标记的位置
				startPos2 = s.indexOf("\u202c[");
				endPos2 = s.indexOf("]\u202c");
			}
		}

		return startPos;
	}

	/**
	 * Reuses the cached row for msgId if there is one, or else builds it and caches it. Either way
	 * the row comes back un-paused.
	 */
	private TimeLabelViewData getOrCreateItem(int speakerId, String msgId)
	{
		TimeLabelViewData result = itemsByKey.get(msgId);
		UserViewData selfData = MainApp.getInstance().getEnterpriseData();
		if (result == null)
		{
			// 说话人是自己时用类型 99，否则用 0
			int hashType = 0;
			if (selfData != null)
			{
				// The type is also 0 when there is no enterprise user data, so own messages then
				// hash like anyone else's.
				hashType = speakerId == selfData.getIndex() ? 99 : 0;
			}
			String key = BaseChatObject.makeHashKey(hashType, speakerId);
			result = new TimeLabelViewData(key, msgId);
			itemsByKey.put(msgId, result);
		}
		result.setPaused(false);

		return result;
	}

	// 通过key值查找所有Item
	private ArrayList<TimeLabelViewData> findItemsByKey(String key)
	{
		ArrayList<TimeLabelViewData> item_list = new ArrayList<TimeLabelViewData>();
		for (int i = 0; i < this.getResultCount(); i++) {
			TimeLabelViewData _item = resultItems.getAt(i);
			if (_item.getKey().equals(key))
				item_list.add(_item);
		}
		return item_list;
	}

	@Override
	public void reset()
	{
		// Clears both maps and resets startSeq to its initial value. keyword and filterKey are
		// kept.
		itemsByKey.clear();
		resultItems.clear();
		startSeq = Integer.MAX_VALUE;

		super.reset();
	}


	public void registerListeners(final BaseActivity activity)
	{
		// 搜索消息返回回来的包
		activity.addMessageHandler(9, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				// After release both containers are null, so late packets are dropped here.
				if (resultItems == null)
				{
					return;
				}
				// The cast to SearchChatMsgView below relies on the activity being a
				// SearchChatMsgActivity.
				if (!(activity instanceof SearchChatMsgActivity))
				{
					return;
				}
				SearchChatMsgView currentView = (SearchChatMsgView) activity.getCurrentView();
				// 先获得返回包
				SearchRequest searchRequest = SearchRequest.fromBundle(msg.getData());
				String log = "MsgRecordSearchFG, subCmd= " + searchRequest.getSubCMD();

				switch (searchRequest.getSubCMD())
				{
					case 9:
					{
						int searchType = searchRequest.getSearchType();
						int totalNum = searchRequest.getSearchTotalSize();
						int len = searchRequest.getSearchSendSize();
						log += ", searchType= " + searchType + ", totalNum= " + totalNum + ", len= " + len;


						// A server id of -1 leaves startSeq unchanged.
						if(searchRequest.getServerId() != -1) {
							startSeq = searchRequest.getServerId();
						}
						// 只添加还未显示过的条目
						for (int _i = 0; _i < len; _i++)
						{
							String fingerPrint = searchRequest.getMsgFingerAt(_i);
							log+= ", _i= "+_i +", fingerPrint= " +fingerPrint;
							// Skips fingerprints already cached, so a page that overlaps earlier
							// results adds no duplicate rows. Because of this check,
							// getOrCreateItem always creates a new row here.
							if (!itemsByKey.containsKey(fingerPrint))
							{
								int speakerId = searchRequest.getSearchSpeakerIdAt(_i);
								log+=", speakerId= "+speakerId;
								TimeLabelViewData item = getOrCreateItem(speakerId, fingerPrint);
								// The summary is trimmed before highlighting, so the located index
								// matches the trimmed text.
								item.setSummarySpan(highlightText(searchRequest.getObjChatAt(_i).trim(), activity.getColorRes(R.color.search_key)));
								item.updateTimeText(activity, searchRequest.getSearchServerTimeAt(_i));

								ChatMsgViewData msgToDisplay = new ChatMsgViewData(activity.getMainApp());
								msgToDisplay.setMsgId(fingerPrint);
								msgToDisplay.setRawText(searchRequest.getOriginalStrAt(_i));
								msgToDisplay.parseElements(searchRequest.getSpansAt(_i));
								msgToDisplay.setSequence(searchRequest.getSearchChatSeqAt(_i));
								log += ", chatSeq= "+msgToDisplay.getSequence() + ", name= "+item.getTitle();
								item.setSender(msgToDisplay);

								resultItems.append(fingerPrint, item);
							}
						}
						currentView.onSearchComplete();

						// 没有更多结果时提示搜索完成
						if (len == 0 && resultItems.size() != 0)
						{
							activity.showToast(activity.getStringRes(R.string.finish_search_result));
						}
						Logger2.verbose(log);
					} break;

					default:break;
				}
				Logger2.wtf("SearchChatMsg", log+", startSeq= "+startSeq);
			}
		});

		// 批量删除聊天记录的回调
		activity.addMessageHandler(7, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				ProcessMsgPacket packet = ProcessMsgPacket.fromBundle(msg.getData());
				int subCMD = packet.getSubCMD();
				String log = "SearchChatMsgFG subCMD= "+subCMD;
				switch (subCMD)
				{
				case 46:{// 删除本地数据库后回调
					// Only deletions in the filtered chat are applied. Each matching fingerprint
					// is removed from both the cache and the list.
					if(!TextUtils.isEmpty(filterKey)) {
						int count = packet.getBatchDelChatNum();
						boolean needRefresh = false;
						for (int _i = 0; _i < count; _i++) {
							String hashKey = packet.getBatchDelChatHk(_i);

							if (filterKey.equals(hashKey)) {
								String fp = packet.getBatchDelChatFp(_i);
								log += ", i" + _i + ", hashKey= " + hashKey + ", fp= " + fp;
								itemsByKey.remove(fp);
								// The remove runs before the OR, so every match is removed even
								// when needRefresh is already true.
								needRefresh = (resultItems.remove(fp) != null) || needRefresh;
							}
						}
						Logger2.verbose(log + ", needRefresh= " + needRefresh);

						// The view is told only when at least one shown row was actually removed.
						if (needRefresh) {
							BaseView currentView = activity.getCurrentView();
							if (currentView instanceof SearchChatMsgView) {
								((SearchChatMsgView) currentView).onSearchComplete();
							}
						}
					}
				}break;

				default:break;
				}
			}
		});

		// 聊天信息更新的回调
		activity.addMessageHandler(2, new ListenerDispatcher.ListenerCallback()
		{
			@Override
			public void onMessage(Message msg)
			{
				if (resultItems == null || !(activity instanceof SearchChatMsgActivity))
				{
					return;
				}

				SearchChatMsgView currentView = (SearchChatMsgView) activity.getCurrentView();
				ItemListMessage packet = ItemListMessage.fromBundle(msg.getData());
				int _size = packet.getCount();

				switch (packet.getSubCMD())
				{
				case 3:
				{
					// 扫描这次更新的所有聊天，更新搜索结果中属于这些聊天的条目
					boolean needRefresh = false;
					ChatMsgManager chatMsgMgr = activity.getMainApp().getChatMsgMgr();
					for (int _i = 0; _i < _size; _i++)
					{
						String key = packet.getText(_i);
						// Updates for chats with no rows in the results are skipped without
						// touching the chat manager.
						ArrayList<TimeLabelViewData> items = findItemsByKey(key);

						if (items.size() >= 1)
						{
							// updateViewData runs before getDisplayName, which reads the state it
							// has just set. The same display text is then applied to every row of
							// that chat.
							chatMsgMgr.updateViewData(packet, _i, true);
							String displayText = chatMsgMgr.getDisplayName(activity, packet.getMeasureHeight(_i), false, false);
							String thumbnail = packet.getThumbnail(_i);
							String author = packet.getAuthor(_i);
							String description = packet.getDescription(_i);

							for (TimeLabelViewData item: items) {
								item.setContentSpan(highlightText(displayText, activity.getColorRes(R.color.search_key)));
								item.setFilePath(thumbnail);
								item.setThumbPath(author);
								item.setFileName(description);
								// Rows updated here are marked paused, while getOrCreateItem
								// clears the flag when a row is reused.
								item.setPaused(true);
							}
							needRefresh = true;
						}
					}

					// 只有内容改变的时候才刷新
					if (needRefresh)
					{currentView.refreshAdapter();}

				}break;

				default:break;
				}
			}
		});
	}


	/**
	 * Nulls both containers. After this, handlers 9 and 2 return early, handler 7 skips because
	 * filterKey is null, and getResultCount and getResult throw.
	 */
	public void release()
	{
		if (itemsByKey != null)
		{
			itemsByKey.clear();
			itemsByKey = null;
		}
		if (resultItems != null)
		{
			resultItems.clear();
			resultItems = null;
		}
		keyword = null;
		filterKey = null;
	}

}
