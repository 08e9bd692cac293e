/*
 * Updates a memo's attributes under code 1593: priority, reminder, push flag, title, label ids,
 * topping time and an index flag. Each of the three static senders copies all nine fields onto the
 * handler's protocol instance before send. sendPriority and sendRemindMe replace the priority or
 * the reminder values and force indexing on. sendMemo copies the memo as it is and derives
 * indexing from its index state. onRespond, on result 0, reads the server's copy back into the
 * local memo, saves it and notifies the foreground, then posts a get-memo-info message in both
 * branches.
 */
package com.norraVik.protocol.memorandum;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.background.MemorandumBG;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.ProtocolBase;

public class ModMemoProtocol extends ProtocolBase {

	/**
	 * Every sender sets all nine fields, so no value from an earlier send reaches the next one.
	 */
	private int memoId;
	private int prio;
	private boolean remindMe;
	private int remindTime;
	private boolean pushCC;
	private boolean indexing;
	private int toppingTime;
	private String labelIdListStr;
	private String title;

	public static void sendPriority(CoService coService, Memorandum memo, int prio) {
		ModMemoProtocol ccProtocol = (ModMemoProtocol) coService.getProtocolHandler()
				.getCCProtocol(1593);
		ccProtocol.setMemoId(memo.getMemoId());
		ccProtocol.setPrio(prio);
		ccProtocol.setRemindMe(memo.isRemindMe());
		ccProtocol.setRemindTime(memo.getRemindTime());
		ccProtocol.setPushCC(memo.isPushCC());
		ccProtocol.setTitle(memo.getTitle());
		ccProtocol.setLabelIdListStr(memo.getLabelIdListStr());
		ccProtocol.setToppingTime(memo.getToppingTime());
		// Both this sender and sendRemindMe force indexing to true regardless of the memo's index
		// state.
		ccProtocol.setIndexing(true);
		ccProtocol.send();

	}

	public static void sendRemindMe(CoService coService, Memorandum memo, boolean isOpen,
			int remindTime) {
		ModMemoProtocol ccProtocol = (ModMemoProtocol) coService.getProtocolHandler()
				.getCCProtocol(1593);
		ccProtocol.setMemoId(memo.getMemoId());
		ccProtocol.setPrio(memo.getPrio());
		ccProtocol.setRemindMe(isOpen);
		ccProtocol.setRemindTime(remindTime);
		ccProtocol.setPushCC(memo.isPushCC());
		ccProtocol.setTitle(memo.getTitle());
		ccProtocol.setLabelIdListStr(memo.getLabelIdListStr());
		ccProtocol.setToppingTime(memo.getToppingTime());
		ccProtocol.setIndexing(true);
		ccProtocol.send();
	}

	public static void sendMemo(Memorandum memo) {
		ModMemoProtocol ccProtocol = (ModMemoProtocol) CoService.getInstance()
				.getProtocolHandler().getCCProtocol(1593);
		ccProtocol.setMemoId(memo.getMemoId());
		ccProtocol.setPrio(memo.getPrio());
		ccProtocol.setRemindMe(memo.isRemindMe());
		ccProtocol.setRemindTime(memo.getRemindTime());
		ccProtocol.setPushCC(memo.isPushCC());
		ccProtocol.setTitle(memo.getTitle());
		ccProtocol.setLabelIdListStr(memo.getLabelIdListStr());
		ccProtocol.setToppingTime(memo.getToppingTime());
		// Index state 1 gives indexing false, and onSend then writes 1 as the last byte; any other
		// state gives true and 0.
		ccProtocol.setIndexing(memo.getIndexState() != 1);
		ccProtocol.send();
	}

	public ModMemoProtocol(CoService service) {
		super(1593, service);
	}

	private void setMemoId(int id) {
		memoId = id;
	}

	private void setPrio(int prio) {
		this.prio = prio;
	}

	private void setRemindMe(boolean remindMe) {
		this.remindMe = remindMe;
	}

	private void setRemindTime(int remindTime) {
		this.remindTime = remindTime;
	}

	private void setPushCC(boolean pushCC) {
		this.pushCC = pushCC;
	}

	private void setIndexing(boolean indexing) {
		this.indexing = indexing;
	}

	private void setToppingTime(int time) {

		toppingTime = time;
	}

	private void setLabelIdListStr(String labelIdListStr) {

		this.labelIdListStr = labelIdListStr;
	}

	private void setTitle(String title) {

		this.title = title;
	}

	@Override
	public boolean onSend(WriteBuffer wb) {

		wb.writeInt(memoId);
		// Only the low 8 bits of prio go on the wire.
		wb.writeByte((byte) prio);
		wb.writeByte((byte) (remindMe == true ? 1 : 0));
		wb.writeInt(remindTime);
		wb.writeByte((byte) (pushCC == true ? 1 : 0));
		wb.writeUtf8String(title);
		wb.writeUtf8String(labelIdListStr);
		wb.writeInt(toppingTime);
		// The flag is inverted: 1 is written when indexing is false.
		wb.writeByte((byte) (indexing == false ? 1 : 0));

		String log = "NsModMemoProtocol, 0x639, onSend," + " memoID= " + memoId + ", priority= "
				+ prio + ", isRemindMe= " + remindMe + ", remindTime= " + remindTime + ", isPushCC= "
				+ pushCC + ", title=" + title + ", mLabelIdListStr=" + labelIdListStr
				+ ", mToppingTime=" + toppingTime;
		Logger2.wtf("richEditText", log);

		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {
		byte result = rb.readByte();
		MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_GET_MEMO_INFO);
		pm.setMemoNum(1);
		String log = "NsModMemoIndexProtocol, 0x639, onRespond, _result= " + result;

		if (result == 0) {
			int memoId = rb.readInt();
			// An unknown memo id leaves the rest of the reply unread and the message without a
			// memo.
			Memorandum memo = m_service.getObjectManager().getMemorandumBG().getMemo(memoId);
			MemorandumBG bg = m_service.getObjectManager().getMemorandumBG();

			if (null != memo) {
				memo.setPrio(rb.readByte());
				// Any non-zero byte turns the reminder on, while the push flag below is true only
				// for exactly 1.
				memo.setRemindMe(rb.readByte() == 0 ? false : true);
				memo.setRemindTime(rb.readInt());
				memo.setIsPushCC(rb.readByte() == 1 ? true : false);// 这里是boolean
				memo.setCreateTime(rb.readInt());
				memo.setUpdateTime(rb.readInt());
				memo.setTitle(rb.readUtf8String());
				String labels = rb.readUtf8String();

				// Clearing first makes the reply replace the labels; an empty string leaves none,
				// and "3,7" passes ids "3" and "7" to addMemoLabelList.
				memo.clearLabelList();
				if (!TextUtils.isEmpty(labels))
					bg.addMemoLabelList(labels.split(","), memo);

				memo.setToppingTime(rb.readInt());
				// Resetting to 0 means a later sendMemo for this memo sends indexing true.
				memo.setIndexState(0);
				m_service.getDatabaseManager().getImageGroupTable().saveMemo(memo);
				bg.notifyFGGetMemoInfo(memo);

				log += ", memoId= " + memo.getMemoId() + ", priority= " + memo.getPrio()
						+ ", remindTime= " + memo.getRemindTime() + ", labelListStr= " + labels
						+ ", toppingTime= " + memo.getToppingTime() + ", title= " + memo.getTitle();
			}

		} else {

			// A non-zero result sends the localized failure string and marks the message as
			// failed.
			pm.setResult(false);

			m_service.sendStringCommand(m_service.getString(R.string.modify_memo_fail));
		}
		Logger2.wtf("richEditText", log);

		m_service.postProcessMessage(pm);

	}
}
