/*
 * Sends an edited memo's body under code 1589 and applies the server's echo of it. sendContent
 * stores the memo and message on the protocol instance kept by the handler and then sends, so
 * onSend serializes whatever was stored last. The outgoing body is: id, snapshot text,
 * length-prefixed content bytes, image urls, then priority, reminder, push and image-count fields.
 * On result 0, onRespond reads the same shape back, parses the bytes through a temporary ChatMsg,
 * updates and saves the memo, and fills a MemorandumPM. That message is posted in both branches.
 */
package com.norraVik.protocol.memorandum;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.Memorandum;
import com.norraVik.objmgr.background.MemorandumBG;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.ProtocolBase;

public class ModMemoContentProtocol extends ProtocolBase {

	/**
	 * Set by sendContent just before send; onSend dereferences both, so they must be non-null when
	 * it runs.
	 */
	private Memorandum memorandum;
	private ChatMsg content;

	public ModMemoContentProtocol(CoService service) {
		super(1589, service);
		memorandum = null;
		content = null;
	}

	public static void sendContent(CoService coService, Memorandum memo, ChatMsg chatMsg) {
		ModMemoContentProtocol ccProtocol = (ModMemoContentProtocol) coService
				.getProtocolHandler().getCCProtocol(1589);
		ccProtocol.setMemo(memo);
		ccProtocol.setContent(chatMsg);
		ccProtocol.send();
	}

	private void setMemo(Memorandum memo) {
		memorandum = memo;
	}

	private void setContent(ChatMsg chatMsg) {
		content = chatMsg;
	}

	@Override
	public boolean onSend(WriteBuffer wb) {

		String log = "NsModMemoProtocol, 0x635, onSend, id= " + memorandum.getMemoId();

		wb.writeInt(memorandum.getMemoId());

		// The snapshot is the message's display text passed through MemorandumBG.getSnapShots.
		String snapShots = content.getContent().getDisplayText(m_service);
		snapShots = m_service.getObjectManager().getMemorandumBG().getSnapShots(snapShots);

		wb.writeUtf8String(snapShots);
		log += ", snapShots= " + snapShots;

		byte[] data = content.getData();

		// A short length prefix precedes the raw bytes; the reply is read the same way with
		// readShort then readBytes.
		wb.writeShort(data.length);
		wb.writeBytes(data);
		log += ", contentLength= " + data.length + ", bytes= " + data;

		String urls = content.getImageUrl();
		log += ", urls= " + urls;
		// Local '|' separators are sent as ';', e.g. "a|b" becomes "a;b"; null becomes "" so a
		// string is always written.
		if (null != urls)
			urls = content.getImageUrl().replaceAll("\\|", ";");
		else
			urls = "";
		wb.writeUtf8String(urls);

		wb.writeByte((byte) memorandum.getPrio());
		wb.writeByte((byte) (memorandum.isRemindMe() ? 1 : 0));
		wb.writeInt(memorandum.getRemindTime());
		wb.writeByte((byte) (memorandum.isPushCC() ? 1 : 0));
		wb.writeInt(memorandum.getImageCount());

		log += ", isRemindMe= " + memorandum.isRemindMe() + ", remindTime= "
				+ memorandum.getRemindTime() + ", isPushCC= " + memorandum.isPushCC()
				+ ", imageCount= " + memorandum.getImageCount();
		Logger2.wtf("richEditText", log);

		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {

		byte result = rb.readByte();
		int memoId = rb.readInt();
		// The message always carries one memo id at index 0, whatever the result.
		MemorandumPM pm = MemorandumPM.getMemoPM(MemorandumPM.SUB_MOD_MEMO);
		MemorandumBG bg = m_service.getObjectManager().getMemorandumBG();
		String log = "NsModMemoProtocol, 0x635, onRespond," + " result= " + result + ", id= "
				+ memoId;

		pm.setMemoNum(1);
		pm.setMemoID(0, memoId);

		if (result == 0) {

			Memorandum memo = bg.getMemoFromList(memoId);

			log += ", memo=" + memo;

			// A memo not found locally leaves the rest of the reply unread.
			if (null != memo) {

				memo.setSnapShots(rb.readUtf8String());

				log += ", snapShots= " + memo.getSnapShots();

				int len = rb.readShort();
				byte[] bytes = rb.readBytes(len);
				log += ", len= " + len + ", contents= " + bytes;

				String urls = rb.readUtf8String();
				// The key is built from 0 and the user's own id, which also serves as sender and
				// receiver of the parsed message below.
				String hashKey = BaseChatObject.makeHashKey(0, m_service.getMsgKeyHolder().userId);
				bg.insertPhotoUrls(hashKey, urls);
				log += ", urls= " + urls + ", hashKey= " + hashKey;

				// This ChatMsg exists only so parseData can turn the raw bytes into text and span
				// bytes for the memo.
				ChatMsg content = new ChatMsg(m_service);
				content.setErrorCode(1);
				content.setIsMemoPhoto(true);
				content.setRecID(m_service.getMsgKeyHolder().userId);
				content.setSendID(m_service.getMsgKeyHolder().userId);
				content.setRecType(0);
				content.setData(bytes);
				content.parseData();

				memo.setContent(content.getContent().getText());
				memo.setSpans(content.getContent().toBytes());
				memo.setUrls(urls);

				// A non-empty url string registers the memo in the image memo list.
				if (!urls.equals(""))
					bg.getImageMemoList().add(memo.getMemoId());

				memo.setPrio(rb.readByte());
				memo.setRemindMe(rb.readByte() == 0 ? false : true);
				memo.setRemindTime(rb.readInt());
				memo.setIsPushCC(rb.readByte() == 0 ? false : true);
				memo.setCreateTime(rb.readInt());
				memo.setUpdateTime(rb.readInt());

				int imageCount = rb.readInt();
				// platform is read to keep the buffer position and is used only for
				// setIsCCAddMemo.
				byte platform = rb.readByte();

				// A negative count keeps the memo's existing image count; 0 and above replace it.
				if (imageCount > -1)
					memo.setImageCount(imageCount);

				memo.setDataState(Memorandum.DATA_ON_LINE);
				// Re-sorted because priority and times may have changed.
				bg.sortMemoList();

				log += ", prio= " + memo.getPrio() + ", remindMe= " + memo.isRemindMe()
						+ ", remindTime= " + memo.getRemindTime() + ", pushCC= " + memo.isPushCC()
						+ ", createTime= " + memo.getCreateTime() + ", updateTime= "
						+ memo.getUpdateTime() + ", imageCount= " + imageCount + ", platform= "
						+ platform;

				m_service.getDatabaseManager().getImageGroupTable().saveMemo(memo);

				pm.setResult(true);
				pm.setSnapShots(0, memo.getSnapShots());
				pm.setContents(0, content.getContent().getText());
				pm.setSpans(0, memo.getSpans());
				pm.setUrls(0, memo.getUrls());
				pm.setPrio(0, memo.getPrio());
				pm.setRemindMe(0, memo.isRemindMe());
				pm.setRemindTime(0, memo.getRemindTime());
				pm.setPushCC(0, memo.isPushCC());
				pm.setCreateTime(0, memo.getCreateTime());
				pm.setUpdateTime(0, memo.getUpdateTime());
				pm.setTitle(0, memo.getTitle());
				pm.setMemoLabel(0, memo.getLabelList());
				pm.setToppingTime(0, memo.getToppingTime());
				pm.setImageCount(0, memo.getImageCount());
				pm.setIsCCAddMemo(platform == 3 ? true : false);
				pm.setDataState(0, 0);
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
