/*
 * Requests one page of staff join applications and posts the results as a sub-command 8
 * StaffListMessage. sendRequest stores five parameters on the shared instance and then sends, and
 * onSend writes them in that order. On result 0x00, onRespond reads a filter type and an entry
 * count, then fills each message slot by index from a fixed run of fields. Any other result is
 * only logged.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.StaffListMessage;
import com.norraVik.viewData.ReplyData;

public class GetInviteStatusProtocol extends ProtocolBase
{
	private byte type;

	private int groupId = 0;
	private int flag = 0;
	private int offset = 0;
	private int count = 0;

	public GetInviteStatusProtocol(CoService service)
	{
		super(0x813, service);
	}

	@Override
	public boolean onSend(WriteBuffer writer)
	{
		writer.writeByte(this.type);
		// groupId goes out through writeShort while flag, offset and count use writeInt, so the
		// server reads the fields at these widths.
		writer.writeShort(this.groupId);
		writer.writeInt(this.flag);
		writer.writeInt(this.offset);
		writer.writeInt(this.count);

		return true;
	}

	public static void sendRequest(CoService service, byte type, int groupId, int flag, int offset, int count)
	{
		GetInviteStatusProtocol ccProtocol = (GetInviteStatusProtocol) service.getProtocolHandler()
				.getCCProtocol(0x813);
		ccProtocol.setParams(type, groupId, flag, offset, count);
		ccProtocol.send();
	}

	private void setParams(byte type, int groupId, int flag, int offset, int count)
	{
		this.type = type;
		this.groupId = groupId;
		this.flag = flag;
		this.offset = offset;
		this.count = count;
	}

	@Override
	public void onRespond(ReadBuffer k)
	{
		byte result = k.readByte();
		if (result == 0x00)
		{
			byte filterType = k.readByte();
			// The count is read as a short, and it also sizes the message through setStaffSize
			// before the slots are filled.
			int staffSize = k.readShort();

			StaffListMessage slm = StaffListMessage.createWithSubCmd(8);
			slm.setFilterType(filterType);
			slm.setStaffSize(staffSize);

			// The fields arrive in a fixed order that mixes GBK and UTF-8 strings, so each read
			// must stay in sequence even when its value is not used.
			for (int i = 0; i < staffSize; i++)
			{
				int staffApplyId = k.readInt();
				String staffDigitId = k.readGbkString();
				int companyId = k.readInt();
				String companyName = k.readUtf8String();
				String staffName = k.readUtf8String();
				String staffPhone = k.readGbkString();
				int applyTime = k.readInt();

				// This local type hides the request field of the same name; it is the per-entry
				// status later passed to ReplyData.convertType.
				byte type = k.readByte();

				byte[] iconIdByte = k.readBytes(2);

				String singType = k.readUtf8String();
				// The icon path is the first byte minus one, a slash, the second byte padded to
				// three digits, then ".jpg"; bytes 3 and 7 give "2/007.jpg".
				String smallImage = ((iconIdByte[0]) - 1) + "/" + String.format("%03d", iconIdByte[1]) + ".jpg";


				String note = k.readUtf8String();

				slm.setApplyId(staffApplyId, i);
				slm.setDigitId(staffDigitId, i);
				slm.setStaffName(staffName, i);
				slm.setStaffPhone(staffPhone, i);
				slm.setApplyTime(applyTime, i);

				slm.setCompanyName(companyName, i);
				slm.setCompanyId(companyId, i);
				slm.setStaffStatus(ReplyData.convertType(type), i);

				slm.setStaffIconId(smallImage, i);
				slm.setStaffIconFile(singType, i);
				slm.setApplyInfo(note, i);
			}

			m_service.postProcessMessage(slm);
		}
		else
		{
			Logger2.error("NsGetInviteStatus(onRespond): result=" + result);
		}
	}

}
