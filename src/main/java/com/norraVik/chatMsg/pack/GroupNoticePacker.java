/*
 * Builds group-notice text tags of type 17. Their JSON carries groupType and an opType number,
 * plus, depending on the builder, a members array of uid/name pairs, operator fields or a title.
 * The file also writes a plain text segment into a byte buffer. Member names come from
 * getObjectByType(0, uid).getDraftText() on the service's object manager. Each builder returns the
 * same layout as buildTaggedMsg(17, json). A JSONException is only printed, so the returned tag
 * may hold a partly filled object.
 */
package com.norraVik.chatMsg.pack;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.objmgr.CCObjectManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticePacker extends BasePacker
{
	/**
	 * Writes leading byte -46, then the same header layout as writeLengthHeader with length 2 plus
	 * the default-charset byte count, then writeString. Any exception is caught and ignored, and
	 * bytes already written stay in the buffer.
	 */
	public static void packTextSeg(String sb, SimpleByteBuffer buffer)
	{
		try
		{
			buffer.writeByte((byte) -46);
			byte[] b = sb.getBytes();
			int lenAll = 2 + b.length;
			if (lenAll > 255)
			{
				buffer.writeByte((byte) 65);
				buffer.writeByte((byte) ((lenAll >> 8) & 0xFF));
				buffer.writeByte((byte) (lenAll & 0xFF));
			}
			else
			{
				buffer.writeByte((byte) 66);
				buffer.writeByte((byte) (lenAll & 0xFF));
			}
			buffer.writeString(sb);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * 成员增加时，创建一条msg对象
	 * 
	 * @return msg 对象
	 */
	public static String buildMemberAddMsg(CoService service, int ctype, int[] uids)
	{
		// With null uids no "members" key is written. If a JSONException occurs, tagJson stays
		// empty and the result is "@!#17&#!@".
		CCObjectManager objMrg = service.getObjectManager();
		String tagJson = "";

		JSONObject tempjson;

		try
		{
			tempjson = new JSONObject();
			if (uids != null)
			{
				int len = uids.length;
				JSONArray jArray = new JSONArray();
				JSONObject memberJson;
				for (int i = 0; i < len; ++i)
				{
					memberJson = new JSONObject();
					int uid = uids[i];
					memberJson.put("uid", uid);
					memberJson.put("name", objMrg.getObjectByType(0, uid).getDraftText());
					jArray.put(i, memberJson);
				}
				tempjson.put("members", jArray);
			}
			tempjson.put("opType", 4);
			tempjson.put("groupType", ctype);
			tagJson = tempjson.toString();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return "@!#17&" + tagJson + "#!@";
	}

	/**
	 * 创建提出用户的消息
	 */
	public static String buildMemberKickMsg(CoService service, int ctype, int puid, List<Integer> uids)
	{
		CCObjectManager objMrg = service.getObjectManager();
		JSONObject tempjson = new JSONObject();
		try
		{
			if (uids != null)
			{
				int len = uids.size();
				JSONArray jArray = new JSONArray();
				JSONObject memberJson;
				for (int i = 0; i < len; ++i)
				{
					memberJson = new JSONObject();
					int uid = uids.get(i);
					memberJson.put("uid", uid);
					memberJson.put("name", objMrg.getObjectByType(0, uid).getDraftText());
					jArray.put(i, memberJson);
				}
				tempjson.put("members", jArray);
			}
			tempjson.put("groupType", ctype);
			tempjson.put("opType", 2);
			tempjson.put("operatorUid", puid);
			// The operator's name is looked up the same way as each member's name.
			tempjson.put("operatorName", objMrg.getObjectByType(0, puid).getDraftText());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return "@!#17&" + tempjson.toString() + "#!@";
	}

	/**
	 * 成员进群时，创建一条msg对象
	 * 
	 * @return msg 对象
	 */
	public static String buildMemberJoinMsg(CoService service, int ctype, List<Integer> uids)
	{
		CCObjectManager objMrg = service.getObjectManager();
		JSONObject tempjson = new JSONObject();
		try
		{
			if (uids != null)
			{
				int len = uids.size();
				JSONArray jArray = new JSONArray();
				// Entries whose uid equals the current user's id are left out of the members
				// array.
				int mUid = service.getMsgKeyHolder().userId;
				// JSONArray.put(index, value) pads any gap with null elements, so a separate dense
				// index is kept. For example, uids [5, 7, 9] with current user 7 put 5 at index 0
				// and 9 at index 1.
				int insertI = 0;//实际插入成员的index
				int i = 0;
				while (i < len)
				{
					int uid = uids.get(i);
					if (uid == mUid)
					{
						i++;
						continue;
					}
					JSONObject memberJson = new JSONObject();
					memberJson.put("uid", uid);
					memberJson.put("name", objMrg.getObjectByType(0, uid).getDraftText());
					jArray.put(insertI++, memberJson);
					i++;
				}
				tempjson.put("members", jArray);
			}
			tempjson.put("groupType", ctype);
			tempjson.put("opType", 1);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return "@!#17&" + tempjson.toString() + "#!@";
	}

	/**
	 * 修改群名称时，创建一条msg对象
	 * 
	 * @return msg 对象
	 */
	public static String buildTitleChangeMsg(CoService service, int ctype, int uid, String titles)
	{
		JSONObject tempjson = new JSONObject();
		try
		{
			tempjson.put("groupType", ctype);
			tempjson.put("opType", 3);
			tempjson.put("operatorUid", uid);
			// When the operator is the current user, the localized R.string.you text is used
			// instead of a looked-up name.
			tempjson.put("operatorName", uid == service.getMsgKeyHolder().userId ? service.getString(R.string.you) : service.getObjectManager().getObjectByType(0, uid).getDraftText());
			tempjson.put("title", titles);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return "@!#17&" + tempjson.toString() + "#!@";
	}
}
