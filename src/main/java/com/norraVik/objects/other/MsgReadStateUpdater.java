/*
 * Decides when visible chat messages count as read, batches them per conversation hash key and
 * uploads them. Every timer runs on one Handler bound to the main looper, using three message
 * codes. Code 0 ages the visible entries and moves any older than 500 ms into pendingReads. Code 1
 * notifies the listener and re-arms itself every 200 ms while active. Code 2 sends the batched
 * reads through the top activity. updateEntries feeds in the visible binders, addReadMessage adds
 * reads directly, and scheduleFlush keeps at most one upload queued.
 */
package com.norraVik.objects.other;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.GroupedMsgList;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.ProcessMsgPacket;
import com.norraVik.viewData.ChatMsgViewData;
import com.norraVik.widget.msgitem.ChatItemBinder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MsgReadStateUpdater
{
	private MainApp app = null;
	/**
	 * While true, each listener tick (code 1) queues the next one through requestUpdate(false).
	 * start sets it; stop and clear reset it.
	 */
	private boolean active = false;

	/**
	 * Filled by the code-0 promotion and by addReadMessage, and emptied only after an upload has
	 * gone through in code 2.
	 */
	private HashList<String, ArrayList<String>> pendingReads = null;	// key: hashkey  value: blogID
	/**
	 * Messages on screen that are not yet counted as read. updateEntries prunes it to the current
	 * visible set.
	 */
	private HashList<String, PendingEntry> pendingEntries = null;		// key: msgID    value: PendingEntry

	private Handler handler = null;
	private UpdateListener listener = null;
	/**
	 * Used as the obj token of a code-1 message posted by requestUpdate(true). That message still
	 * runs its tick after stop, and hasMessages(1, lock) can find it apart from plain ticks.
	 */
	private Object lock = new Object();

	public interface UpdateListener
	{
		public void onUpdate();
	}

	public MsgReadStateUpdater(MainApp app)
	{
		this.app = app;
		this.pendingReads = new HashList<String, ArrayList<String>>();
		this.pendingEntries = new HashList<String, PendingEntry>();

		this.handler = new Handler(app.getMainLooper()) {
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
					case 0:	// rule engine, select & pop & filter pending-entries
						long now = System.currentTimeMillis();
						long minImpressTime = Long.MAX_VALUE;
						// Walks backward so that removeAt does not shift indexes not yet visited.
						for (int i = MsgReadStateUpdater.this.pendingEntries.size() - 1; i >= 0; --i) {
							PendingEntry entry = MsgReadStateUpdater.this.pendingEntries.getAt(i);
							long elapsed = now - entry.createdAt;
							// A negative age means the clock went back, so the entry is dropped
							// instead of waiting.
							if (elapsed < 0) {
								MsgReadStateUpdater.this.pendingEntries.removeAt(i);
							}
							else if (elapsed > 500) {
								MsgReadStateUpdater.this.pendingEntries.removeAt(i);
								ArrayList<String> blogIDs = MsgReadStateUpdater.this.pendingReads.get(entry.key);
								if (blogIDs == null) {
									blogIDs = new ArrayList<String>();
									MsgReadStateUpdater.this.pendingReads.append(entry.key, blogIDs);
								}
								blogIDs.add(entry.msgId);
							}
							else {
								// Tracks the youngest surviving entry so the next check can be
								// timed to it.
								minImpressTime = minImpressTime > elapsed ? elapsed : minImpressTime;
							}
						}
						if (MsgReadStateUpdater.this.pendingEntries.size() > 0 && minImpressTime < Long.MAX_VALUE) {
							// Rounds up to a 100 ms step and clamps to 100..500 ms. Youngest age
							// 230 gives ceil(2.3) = 3, so 300 ms; age 0 gives 0, raised to 100 ms.
							// No new check is queued once no entries remain.
							int waitTime = (int)Math.ceil(minImpressTime/100d) * 100;
							sendEmptyMessageDelayed(0, Math.min(500, Math.max(waitTime, 100)));
						}

						// Queues an upload within 1 s for anything just promoted.
						MsgReadStateUpdater.this.scheduleFlush();

						// raise all read-fire, even though the data hasn't upload yet
						if (MsgReadStateUpdater.this.pendingReads.size() > 0) {
							for (int i = 0; i < MsgReadStateUpdater.this.pendingReads.size(); ++i) {
								String hashKey = MsgReadStateUpdater.this.pendingReads.keyAt(i);
								ArrayList<String> blogIDs = MsgReadStateUpdater.this.pendingReads.getAt(i);
								// Only the conversation that is open has a loaded list to update;
								// other keys wait for the upload.
								if (hashKey.equals(MsgReadStateUpdater.this.app.getChatMsgMgr().getSessionKey())) {
									GroupedMsgList localList = MsgReadStateUpdater.this.app.getChatMsgMgr().getCurrentChatData();
									if (localList != null) {
										for (String blogID: blogIDs) {
											ChatMsgViewData viewData = localList.findMsgAcrossGroups(blogID);
											if (viewData != null && !viewData.isRead()) {
												viewData.setRead(true);
											}
										}
									}
								}
							}
						}

						break;
					case 1:	// raise listener
						if (MsgReadStateUpdater.this.listener != null) {
							MsgReadStateUpdater.this.listener.onUpdate();
						}
						// An inactive updater stops here unless the tick carries the lock token.
						// In that case it queues one more plain tick, which then stops.
						if (!MsgReadStateUpdater.this.active && msg.obj != MsgReadStateUpdater.this.lock) {
							break;
						}
						MsgReadStateUpdater.this.requestUpdate(false);
						break;
					case 2:	// upload read state
						BaseActivity curActivity = MsgReadStateUpdater.this.app.getActivityTracker().getTopActivity();
						// With no top activity nothing is sent and pendingReads is kept until a
						// later scheduleFlush queues another attempt.
						if (curActivity != null) {
							for (int i = 0; i < MsgReadStateUpdater.this.pendingReads.size(); ++i) {
								String hashKey = MsgReadStateUpdater.this.pendingReads.keyAt(i);
								ArrayList<String> blogIDs = MsgReadStateUpdater.this.pendingReads.getAt(i);
								Logger2.wtf("atMsg", "QXR MsgReadStateUpdater(handleMessage) : update = " + blogIDs);
								// One packet per conversation carries all of its pending message
								// ids.
								ProcessMsgPacket packet = ProcessMsgPacket.ofSubCmd(57);
								packet.setHashkey(hashKey);
								packet.setFps(blogIDs);
								curActivity.sendMessage(packet);
								if (hashKey.equals(MsgReadStateUpdater.this.app.getChatMsgMgr().getSessionKey())) {
									GroupedMsgList localList = MsgReadStateUpdater.this.app.getChatMsgMgr().getCurrentChatData();
									if (localList == null) {
										continue;
									}
									for (String blogID: blogIDs) {
										ChatMsgViewData viewData = localList.findMsgAcrossGroups(blogID);
										if (viewData != null) {
											viewData.setRead(true);
										}
									}
								}
							}
							// Cleared only after every conversation was sent, so ids added before
							// this point are not kept for a second upload.
							MsgReadStateUpdater.this.pendingReads.clear();
							Logger2.info("MsgReadStateUpdater(handleMessage) : UPLOAD");
						}
						break;
				}
			}
		};
	}

	public void setListener(UpdateListener listener)
	{
		this.listener = listener;
	}

	public void clearListener(UpdateListener listener)
	{
		// Only the same instance is removed, so a listener set later by another owner stays in
		// place.
		if (listener == this.listener) {
			this.listener = null;
		}
	}

	public void start()
	{
		this.active = true;
		this.handler.sendEmptyMessage(1);
	}

	public void stop()
	{
		this.active = false;
		this.handler.removeMessages(1);
		// Queues one last listener tick 50 ms from now.
		this.requestUpdate(true);
	}

	public void fireListener()
	{
		if (this.listener != null) {
			this.listener.onUpdate();
		}
	}

	public void clear()
	{
		// Leaves pendingReads and any queued upload (code 2) untouched.
		this.handler.removeMessages(0);
		this.handler.removeMessages(1);
		this.active = false;
		this.pendingEntries.clear();
	}

	private void scheduleFlush()
	{
		// Skips when there is nothing to send or an upload is already queued, so reads arriving
		// within that second join the same batch.
		if (this.pendingReads.size() == 0 || this.handler.hasMessages(2)) {
			return;
		}
		this.handler.sendEmptyMessageDelayed(2, 1000);
	}

	public void requestUpdate(boolean now)
	{
		if (now) {
			// An immediate request replaces any plain tick with a 50 ms lock-tagged one, unless
			// such a tick is already queued. A normal request only adds a 200 ms tick when no tick
			// is queued.
			if (!this.handler.hasMessages(1, this.lock)) {
				this.handler.removeMessages(1);
				this.handler.sendMessageDelayed(Message.obtain(null, 1, this.lock), 50);
			}
		}
		else if (!this.handler.hasMessages(1)) {
			this.handler.sendEmptyMessageDelayed(1, 200);
		}
	}

	/**
	 * Returns null for an empty key, a missing binder or message, a message already read, one
	 * whose sender uid equals the enterprise data index, send state 1 or 3, a message already
	 * pending upload, and content not visible. An existing entry is reused, so its start time and
	 * its count toward 500 ms are kept.
	 */
	private PendingEntry createEntry(String hashKey, ChatItemBinder binder)
	{
		if (TextUtils.isEmpty(hashKey) || binder == null) {
			return null;
		}
		if (binder.getMsg() == null) {
			return null;
		}

		ChatMsgViewData viewData = binder.getMsg();
		if (viewData.isRead() || (this.app.getEnterpriseData() != null
				&& this.app.getEnterpriseData().getIndex() == viewData.getFromUid())) {
			return null;
		}
		if (viewData.getSendState() == 1 || viewData.getSendState() == 3) {
			return null;
		}

		if (this.pendingReads.containsKey(hashKey) && this.pendingReads.get(hashKey).contains(viewData.getMsgId())) {
			return null;
		}

		PendingEntry entry = null;
		if (binder.isContentVisible()) {
			entry = this.pendingEntries.get(viewData.getMsgId());
			if (entry == null) {
				entry = new PendingEntry(hashKey, viewData.getMsgId());
				this.pendingEntries.append(viewData.getMsgId(), entry);
			}
		}

		return entry;
	}

	public void updateEntries(String hashKey, List<ChatItemBinder> binders)
	{
		// Empty input empties the visible set, but reads already promoted stay pending.
		if (TextUtils.isEmpty(hashKey) || binders == null || binders.size() == 0) {
			this.pendingEntries.clear();
			return;
		}

		int oldSize = this.pendingEntries.size();
		List<String> keys = new LinkedList<String>();
		for (ChatItemBinder binder : binders) {
			PendingEntry entry = this.createEntry(hashKey, binder);
			if (entry != null) {
				keys.add(entry.msgId);
			}
		}

		// Drops entries not seen in this pass, so a message scrolled away before 500 ms starts its
		// timer again when it reappears.
		for (int i = this.pendingEntries.size() - 1; i >= 0; --i) {
			if (!keys.contains(this.pendingEntries.keyAt(i))) {
				this.pendingEntries.removeAt(i);
			}
		}

		// The code-0 loop re-arms itself while entries remain, so it is only started when the set
		// goes from empty to non-empty.
		if (oldSize == 0 && this.pendingEntries.size() > 0) {
			this.handler.removeMessages(0);
			this.handler.sendEmptyMessage(0);
		}
	}

	public void addReadMessage(String hashKey, ChatMsgViewData viewData)
	{
		if (TextUtils.isEmpty(hashKey) || viewData == null) {
			return;
		}

		// Duplicate ids for a conversation are ignored and do not schedule a flush.
		synchronized (this.pendingReads) {
			ArrayList<String> blogIDs = this.pendingReads.get(hashKey);
			if (blogIDs == null) {
				blogIDs = new ArrayList<String>();
				this.pendingReads.append(hashKey, blogIDs);
			}
			if (blogIDs.contains(viewData.getMsgId())) {
				return;
			}
			blogIDs.add(viewData.getMsgId());
		}

		this.scheduleFlush();
	}

	/**
	 * Holds a conversation key, a message id and the time the message was first seen visible,
	 * stamped at construction.
	 */
	private class PendingEntry
	{
		String key = null;
		String msgId = null;
		long createdAt = 0;

		PendingEntry(String hashKey, String blogId)
		{
			this.key = hashKey;
			this.msgId = blogId;
			this.createdAt = System.currentTimeMillis();
		}
	}
}
