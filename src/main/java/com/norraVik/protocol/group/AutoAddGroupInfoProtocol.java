/*
 * Requests the auto-add group information for one enterprise id under protocol code 1916 and turns
 * the JSON reply into a GroupInfoRequest with sub-command 16. requestAutoAddGroupInfo takes the
 * instance registered on the handler, stores the id in its field and sends sub 1, and packBody
 * then writes that field. onRespond reads the sub byte first, and on result 0 copies the company
 * id and the "branch" uid list into the request before posting it to the service.
 */
package com.norraVik.protocol.group;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.CCProtocolHandler;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.processPM.GroupInfoRequest;
import com.norraVik.protocol.MultiSubProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoAddGroupInfoProtocol extends MultiSubProtocol {

	public AutoAddGroupInfoProtocol(CoService coService) {
		super(1916, coService);
	}

	/**
	 * The handler must have an AutoAddGroupInfoProtocol registered under 1916, otherwise the cast
	 * throws ClassCastException.
	 */
	public static void requestAutoAddGroupInfo(CCProtocolHandler h, int eid) {
		AutoAddGroupInfoProtocol protocol = (AutoAddGroupInfoProtocol) h
				.getCCProtocol(1916);
		protocol.setEnterpriseId(eid);
		protocol.sendWithSub(1);
	}

	/**
	 * Last id set by requestAutoAddGroupInfo and the only body field packBody writes; it stays 0
	 * until a request is made.
	 */
	private int enterpriseId = 0;

	private void setEnterpriseId(int eid) {
		this.enterpriseId = eid;
	}

	@Override
	public boolean packBody(int sub, WriteBuffer out) {
		// The sub argument is ignored, so every sub packs the same four-byte id.
		out.writeInt(this.enterpriseId);

		return true;
	}

	@Override
	public void onRespond(ReadBuffer rr) {
		// Only sub 1 is handled; for any other sub the rest of the reply is left unread.
		byte sub = rr.readByte();

		switch (sub) {
		case 1:
			// An int comes before the result byte and is skipped.
			rr.readInt();
			byte result = rr.readByte();

			if (result == 0) {
				// On success the rest of the reply is UTF-8 JSON text with a "branch" array of
				// ints and an optional "company_id".
				String autoJsonStr = rr.readUtf8String();

				GroupInfoRequest request = GroupInfoRequest.ofSubCmd(16);

				try {
					JSONObject autoJSON = new JSONObject(autoJsonStr);
					JSONArray ary = autoJSON.getJSONArray("branch");

					// A missing company_id falls back to 2. For example, {"branch":[7,9]} gives
					// enterprise id 2, group size 2, and members 7 and 9 at slots 0 and 1.
					request.setEnterpriseIdOf(0, autoJSON.optInt("company_id", 2));
					request.setGroupSize(ary.length());

					for (int i = 0; i < ary.length(); ++i) {
						int uid = ary.getInt(i);
						
						request.setMemberUid(i, uid);
					}
				} catch (JSONException e) {
					// A parse failure is only printed. The request is still posted below with
					// whatever fields were set before the exception, possibly none.
					e.printStackTrace();
				}
				m_service.postProcessMessage(request);
			} else {
				Logger2.error("NsGetAutoAddGroupInfo  respond ERROR result=" + result);
			}

			break;
		}
	}
}
