/*
 * Renames a memo label under code 1603. sendModLabel stores the id and name on the handler's
 * protocol instance and sends, and onSend writes the id then the name. On result 0 the reply's id
 * and name update the label, which is saved through the sticker table and announced with a
 * mod-label process message; any other result is only logged.
 */
package com.norraVik.protocol.memorandum;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.LabelItem;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.protocol.ProtocolBase;

public class ModMemoLabelProtocol extends ProtocolBase {

	/**
	 * Held between sendModLabel and the following onSend.
	 */
	private int labelId = 0;
	private String labelName = null;

	public ModMemoLabelProtocol(CoService service) {
		super(1603, service);
	}

	/**
	 * 修改标签
	 */
	public static void sendModLabel(int labelId, String labelName) {

		ModMemoLabelProtocol ccProtocol = (ModMemoLabelProtocol) CoService.getInstance()
				.getProtocolHandler().getCCProtocol(1603);
		ccProtocol.setLabel(labelId, labelName);
		ccProtocol.send();
	}

	private void setLabel(int labelId, String labelName) {

		this.labelId = labelId;
		this.labelName = labelName;
	}

	@Override
	public boolean onSend(WriteBuffer wb) {

		wb.writeInt(labelId);
		wb.writeUtf8String(labelName);

		return true;
	}

	@Override
	public void onRespond(ReadBuffer rb) {

		byte result = rb.readByte();

		if (result == 0) {

			int labelId = rb.readInt();
			Logger2.info("NsModMemoLabel labelId=" + labelId);
			String labelName = rb.readUtf8String();

			// Uses the id and name from the reply, not the values that were sent.
			LabelItem label = m_service.getObjectManager().getMemorandumBG()
					.getMemoLabel(labelId, labelName);
			m_service.getDatabaseManager().getStickerTable().saveLabel(label);

			MemorandumPM pm = MemorandumPM.genPMModLabel(labelId, labelName);
			m_service.postProcessMessage(pm);

		} else {

			Logger2.error("NsModMemoLabel error result=" + result);
		}
	}

}
