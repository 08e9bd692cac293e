/*
 * Holds the state of one chat-record search: the keyword, the session hash key, a cache of at most
 * 30 attachable message view items, and a GroupedMsgList of results kept in ascending group-key
 * order. registerCallbacks connects two inputs to that state. Activity messages of type 7 add
 * result batches, reset the pull state or delete messages, and chat-manager updates refill items
 * already in the results; both then ask a record view to refresh. minSeq and maxSeq track the
 * lowest and highest service ids seen across batches. release drops the cache, groups, view and
 * hash key.
 */
package com.norraVik.chatMsg;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.ChatMsgRecordActivity;
import com.norraVik.core.ListenerDispatcher;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.view.ChatMsgRecordView;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.viewData.PriorityRanking;

/**
 * 搜索聊天记录的管理器
 *
 */
public class ChatMsgSearchManager extends ViewDataHost {
	private String keyword = null;
	private String hashKey = null;
	private GroupedMsgList groups = null;
	private HashList<String, ChatMsgViewData> msgCache = null;
	
	/**
	 * Starts at Integer.MAX_VALUE, and maxSeq at -1, so the first batch's service ids replace
	 * both.
	 */
	private int minSeq = Integer.MAX_VALUE;
	private int maxSeq = -1;
	/**
	 * Counts subcommand 41 and 51 messages; when a 41 brings the count to 2, that handler scrolls
	 * to the view's fingerprint.
	 */
	private int reRefreshCount = 0;
	private boolean searching = false;
	
	private ChatMsgRecordView recordView = null;

	public ChatMsgSearchManager() {
		this.groups = new GroupedMsgList();
		this.msgCache = new HashList<String, ChatMsgViewData>();
	}
	
	@Override
	public String getSessionKey() {
		// Returns the hash key, which is null until setHashKey runs and again after release.
		return this.hashKey;
	}
	
	public void setHashKey(String key) {
		this.hashKey = key;
	}
	
	public void setKeyword(String key) {
		this.keyword = key;
	}
	
	public String getKeyword() {
		return this.keyword;
	}

	public GroupedMsgList getGroups() {
		return this.groups;
	}
	
	public int getMinSeq() {
		return this.minSeq;
	}
	
	public int getMaxSeq() {
		return this.maxSeq;
	}
	
	public void setRecordView(ChatMsgRecordView view) {
		this.recordView = view;
	}
	
	/**
	 * Returns false once release has set the cache to null.
	 */
	public boolean containsMsg(String msgId) {
		if(this.msgCache != null) {
			return this.msgCache.containsKey(msgId);
		} else {
			return false;
		}
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
	}
	
	public boolean isSearching() {
		return this.searching;
	}
	
	/**
	 * Accepts only attachable items, and only while the cache holds fewer than 30, so a 31st item
	 * is rejected with false; also false after release.
	 */
	public boolean addMsg(ChatMsgViewData msgVD) {
		boolean succ = false;
		if(this.msgCache != null && msgVD.isAttachable() && this.msgCache.size() < 30) {
			this.msgCache.append(msgVD.getMsgId(), msgVD);
			succ = true;
		}
		return succ;
	}
	
	/**
	 * Dereferences msgCache, so after release it needs ensureMsgCache first.
	 */
	public void removeMsg(ChatMsgViewData msgVD) {
		if(this.msgCache.containsKey(msgVD.getMsgId())) {
			this.msgCache.remove(msgVD.getMsgId());
		}
	}
	
	/**
	 * Rebuilds an empty cache after release has nulled it, so later cache calls can work again.
	 */
	public HashList<String, ChatMsgViewData> ensureMsgCache() {
		if(this.msgCache == null) {
			this.msgCache = new HashList<String, ChatMsgViewData>();
		}
		return this.msgCache;
	}

	@Override
	protected HashList<String, ChatMsgViewData> getDataList() {
		return this.msgCache;
	}

	/**
	 * Counts each group once plus its items, e.g. groups holding 3 and 0 items give 2 + 3 + 0 = 5;
	 * returns 0 after release.
	 */
	public int getTotalCount() {
		int count = 0;
		int groupCount = (this.groups != null) ? this.groups.getGroupCount() : 0;
		count += groupCount;
		PriorityRanking priorityRank = null;
		for(int i = 0; i < groupCount; i++) {
			priorityRank = this.groups.getGroup(i);
			count += priorityRank.getCount();
		}
		return count;
	}

	public void clearCache() {
		this.msgCache.clear();
	}

	public void registerCallbacks(final BaseActivity activity) {
		// Acts only when the activity is a ChatMsgRecordActivity, whose current view is then cast
		// to ChatMsgRecordView.
		activity.addMessageHandler(7, new ListenerDispatcher.ListenerCallback() {
			@Override
			public void onMessage(Message msg) {
				if(activity instanceof ChatMsgRecordActivity) {
					ChatMsgRecordView fgView = (ChatMsgRecordView)activity.getCurrentView();
					Bundle bundle = msg.getData();
					ProcessMsgPacket packet = ProcessMsgPacket.fromBundle(bundle);
					int subCMD = packet.getSubCMD();

					// Collects details of the handling; cases 41 and 46 write it out.
					String log = "ChatMsgRecordFG subCMD= " + subCMD;
					switch(subCMD) {
					case 8:
						fgView.resetPullState();
						break;
					// Merges a result batch: each group target in the packet gets its group,
					// created in key order if absent, and each message in the packet is inserted
					// into it.
					case 41:
						int groupSize = packet.getTargetNum();
						int gpMsgNum = 0;
						String msgFingerprint = null, oldFP = null;
						boolean insert = false;
						log += ", groupSize= " + groupSize;
						for(int i = 0; i < groupSize; ++i) {
							int gpKey = packet.getGroupTarget(i);
							PriorityRanking priority = groups.getOrCreateGroup(gpKey);
							gpMsgNum = packet.getGpMsgNum();
							log += ", i= " + i + ", gpKey= " + gpKey + ", num= " + gpMsgNum;
							for(int j = 0; j < gpMsgNum; ++j) {
								msgFingerprint = packet.getMsgFingerprintAt(j);
								oldFP = packet.getOldFingerprint(j);
								log += ", j= " + j + ", fp= " + msgFingerprint + ", oldFP= " + oldFP;
								// A message is skipped when its current or old fingerprint is
								// already in the group, so a repeated batch inserts nothing and
								// insert stays false.
								if(priority.getItemByKey(msgFingerprint) == null &&
										priority.getItemByKey(oldFP) == null) {
									ChatMsgViewData itemVD = new ChatMsgViewData(activity.getMainApp());
									itemVD.fillFrom(j, packet);
									priority.insertItem(itemVD);
									insert =  true;
								
								} else {
									log += ", into continue";
								}
							}
							
							// Only the ids at index 0 and gpMsgNum - 1 are compared; e.g. ids 40
							// and 55 with minSeq 50 and maxSeq 60 give minSeq 40 and maxSeq 60.
							int serverID = packet.getServiceId(0);
							log += ", serverID= " + serverID + ", minSeq= " + minSeq;
							if(serverID < minSeq) {
								minSeq = packet.getServiceId(0);
							}
							
							serverID = packet.getServiceId(gpMsgNum - 1);
							log += ", serverID= " + serverID + ", maxSeq= " + maxSeq;
							if(serverID > maxSeq) {
								maxSeq = packet.getServiceId(gpMsgNum - 1);
							}
							
							packet.resetTargetNum();
						}
						++reRefreshCount;

						fgView.reloadRecords();
						log += ", insert= " + insert + ", reRefreshNum= " + reRefreshCount
								+ ", currentMinSeq= " + minSeq + ", currentMaxSeq= " + maxSeq;
						Logger2.info("SearchChatMsg", log);
						
						// The list is refreshed only when something was inserted, but on the
						// second refresh both branches scroll to the index that locateMsg gives
						// for the view's fingerprint (-1 when empty or not found).
						if(insert) {
							fgView.refreshList();
							
							if(reRefreshCount == 2) {
								String fingerprint = fgView.getFingerPrint();
								fgView.scrollToIndex(((Integer)groups.locateMsg(fingerprint)[0]).intValue());
							}
						
						} else {
							if(reRefreshCount == 2) {
								String fingerprint = fgView.getFingerPrint();
								fgView.scrollToIndex(((Integer)groups.locateMsg(fingerprint)[0]).intValue());
							}
						}

						break;
					// Counts toward reRefreshCount like case 41, then resets pull state and
					// scrolls to the bottom.
					case 51:
						++reRefreshCount;

						fgView.resetPullState();
						fgView.scrollToBottom();
						break;
					// Handles a batch deletion only for entries whose hash key equals this
					// session's; nothing happens when the session has no hash key.
					case 46: {
							if(!TextUtils.isEmpty(hashKey)) {
								boolean needRefresh = false;
								for(int i = 0; i < packet.getBatchDelChatNum(); ++i) {
									// This local shadows the field, which is why the comparison
									// names ChatMsgSearchManager.this.hashKey.
									String hashKey = packet.getBatchDelChatHk(i); 
									if(ChatMsgSearchManager.this.hashKey.equals(hashKey)) {
										String delMsgFingerprint = packet.getBatchDelChatFp(i);
										log += ", i" + i + ", hashKey= " + hashKey + ", fp= " + delMsgFingerprint;
										int groupKey = packet.getBatchDelChatGroupKey(i);
										// findMsgInGroup removes the matching item (searching
										// every group when groupKey is negative), so a non-null
										// result means the list changed and needs a refresh.
										ChatMsgViewData chatMsgVD = groups.findMsgInGroup(groupKey, delMsgFingerprint);
										if(chatMsgVD != null) {
											needRefresh = true;
										}
										
										// Drops the group if it is left empty; getOrCreateGroup
										// only fetches here because containsGroup was checked.
										if(groups.containsGroup(groupKey)) {
											PriorityRanking pr = groups.getOrCreateGroup(groupKey);
											if(pr.getCount() == 0) {
												groups.removeGroup(groupKey);
											}
										}
									}
								}
								
								Logger2.verbose(log + ", needRefresh= " + needRefresh);
								if(needRefresh) {
									fgView.refreshList();
								}
							}
						}
						break;
					default:
						break;
					}
				}
			}
		});
		
		// Updates only groups already in the results, and only items whose fingerprint is present
		// there, so updates never add new results; the refresh goes to the view given to
		// setRecordView.
		activity.getMainApp().getChatMsgMgr().setUpdateListener(new ChatMsgManager.UpdateListener() {
			@Override
			public void onUpdate(int groupKey, ProcessMsgPacket packet) {
				if(groups.containsGroup(groupKey)) { 
					PriorityRanking pr = groups.getOrCreateGroup(groupKey);
					boolean isRefresh = false;
					int gpMsgNum = packet.getGpMsgNum();
					for(int s = 0; s < gpMsgNum; ++s) {
						String msgFingerprint = packet.getMsgFingerprintAt(s);
						ChatMsgViewData itemVD = pr.getItemByKey(msgFingerprint);
						if(itemVD != null) {
							itemVD.fillFrom(s, packet);
							pr.insertItem(itemVD);
							isRefresh = true;
						}
					}
					
					if(isRefresh && ChatMsgSearchManager.this.recordView != null) {
						ChatMsgSearchManager.this.recordView.refreshList();
					}
				}
			}
		});
	}

	/**
	 * Clears and nulls the cache, releases and nulls the groups, and forgets the view and hash
	 * key; clearCache and removeMsg then need ensureMsgCache first.
	 */
	public void release() {
		if(this.msgCache != null) {
			this.msgCache.clear();
			this.msgCache = null;
		}
		
		if(this.groups != null) {
			this.groups.releaseGroups();
		}
		this.groups = null;
		
		this.recordView = null;
		this.hashKey = null;
	}
}
