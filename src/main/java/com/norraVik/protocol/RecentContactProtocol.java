/*
 * Handles server replies carrying recent-contact data and a text style; it sends nothing, as
 * packBody returns false.
 */
package com.norraVik.protocol;

import com.norraVik.chatMsg.pack.BlobWriter;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.TextStyleConfig;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;

public class RecentContactProtocol extends MultiSubProtocol {
	
	public RecentContactProtocol(CoService service) {
		super(918, service);
	}

	@Override
	public boolean packBody(int subCmd, WriteBuffer writer) {
		return false;
	}

	@Override
	public void onRespond(ReadBuffer reader) {
		byte subCmd = reader.readByte();
		switch (subCmd) {
			case 0x01:
				Logger2.info("NsLoginInfo,0x396,recently contact data");
				// Sub-command 1 updates the recent list first, then notifies the foreground and
				// sends a snapshot, in that order.
				m_service.getObjectManager().updateRecentlyBG(reader.readRecentContacts(m_service, true), true);
				m_service.getObjectManager().getAccountBG().notifyFgUpdateAll();
				m_service.getObjectManager().getAccountBG().sendSnapshot();
				break;
			
			case 0x07:
				// The style blob has a short length prefix. It replaces the shared fallback style
				// only when it holds text; otherwise the previous style stays.
				byte[] textStyle = reader.readBytes(reader.readShort());
				TextStyleConfig tsc = new TextStyleConfig(textStyle);
				if (tsc.hasText()) {
					BlobWriter.fallbackStyle = tsc;
				}
				break;

			default:
				break;
		}
	}
}
