/*
 * Builds one quote segment from a parsed quote payload. Each listed item is resolved to a stored
 * message, and its raw segment bytes may be narrowed to an inner quote. The bytes are then rebuilt
 * to limit nesting, and top-level items get a name-and-time header. All items are joined and
 * wrapped in a single type-16 segment. packQuoteRecords drives this flow, and each private helper
 * passes null or empty bytes back unchanged.
 */
package com.norraVik.chatMsg.pack;

import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.AttachmentInfo;
import com.norraVik.chatMsg.tag.QuoteSegment;
import com.norraVik.chatMsg.parser.ByteSegment;
import com.norraVik.chatMsg.parser.SegmentParser;
import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.TimeUtil;
import com.norraVik.task.DownloadThumImageTask;

import java.util.ArrayList;

public class QuotePacker
{
	/**
	 * With a value of 2, a quote inside the quoted message is kept one level deep, and any quote
	 * nested inside that one becomes the "[引用]" text.
	 */
	private static int maxQuoteDepth = 2;

	private static byte[] wrapQuoteSeg(byte[] quoteData)
	{
		if (quoteData == null || quoteData.length == 0)
		{
			return quoteData;
		}
		// The output is byte 16, then a length header (65 plus two big-endian bytes above 255,
		// otherwise 66 plus one byte), then the data.
		SimpleByteBuffer buffer = new SimpleByteBuffer();
		int len = quoteData.length;
		buffer.writeByte((byte) 16);
		if (quoteData.length > 255)
		{
			buffer.writeByte((byte) 65);
			buffer.writeByte((byte) ((len >> 8) & 0xFF));
			buffer.writeByte((byte) (len & 0xFF));
		}
		else
		{
			buffer.writeByte((byte) 66);
			buffer.writeByte((byte) (len & 0xFF));
		}
		buffer.writeBytes(quoteData);
		quoteData = buffer.toByteArray();

		return quoteData;
	}

	private static byte[] applyQuoteHeader(byte[] rawData, String displayName, int sendTime, boolean isFirstLevel, boolean hasNextItem,
			ChatMsg chatMsg)
	{
		byte[] quoteData = rawData;
		if (quoteData == null || quoteData.length == 0)
		{
			return quoteData;
		}
		// 重新包装消息内容，消除嵌套
		byte[] data = rebuildQuoteSegs(quoteData, chatMsg, 0);

		// 添加引用头信息
		if (isFirstLevel)
		{
			data = addQuoteHeader(data, displayName, sendTime, chatMsg, hasNextItem);
		}

		return data;
	}

	private static byte[] rebuildQuoteSegs(byte[] data, ChatMsg chatMsg, int quoteDeepth)
	{
		if (data == null || data.length == 0)
		{
			return data;
		}
		ArrayList<ByteSegment> segArr = SegmentParser.splitMessages(data);
		if (segArr == null || segArr.size() == 0)
		{
			return data;
		}

		SimpleByteBuffer buffer = new SimpleByteBuffer();
		byte[] replaces = null;
		for (int i = 0; i < segArr.size(); i++)
		{
			ByteSegment seg = segArr.get(i);
			switch (seg.getType())
			{
				case 16: {
					// applyQuoteHeader calls this with depth 0, so a type-16 segment at depth 0 is
					// recursed into while one at depth 1 is replaced. The replacement blob is
					// built once per call and reused.
					if (quoteDeepth >= maxQuoteDepth - 1)
					{
						// quote 引用无法在内部继续引用
						if (replaces == null)
						{
							SimpleByteBuffer tempBuffer = new SimpleByteBuffer();
							BlobWriter.write("[引用]", tempBuffer);
							replaces = tempBuffer.toByteArray();
						}
						buffer.writeBytes(replaces);
						continue;
					}
					buffer.writeByte((byte) seg.getType());
					byte[] newData = rebuildQuoteSegs(seg.getPayload(), chatMsg, quoteDeepth + 1);
					// The length is re-encoded because replacing or dropping inner segments can
					// change the payload size.
					buffer.writeBytes(ByteSegment.encodeCount(newData.length));
					buffer.writeBytes(newData);
				}
					break;
				case 100:
					// 该类型的段不写入
					break;
				default: {
					buffer.writeByte((byte) seg.getType());
					// Other segments are copied as the type byte, then the getContent() bytes,
					// then the getPayload() bytes.
					buffer.writeBytes(seg.getContent());
					buffer.writeBytes(seg.getPayload());

				}
			}
		}
		data = buffer.toByteArray();
		return data;
	}

	private static byte[] extractQuoteDepth(byte[] quoteContent, int depth/*
																			* depth
																			* >=
																			* 1
																			*/)
	{
		byte[] replaces = quoteContent;
		if (replaces == null || replaces.length == 0 || depth <= 0)
		{
			Logger2.info("QuotePacker, data = null");
			return replaces;
		}
		ArrayList<ByteSegment> segArr = SegmentParser.splitMessages(quoteContent);
		if (segArr == null || segArr.size() == 0)
		{
			Logger2.info("QuotePacker, no segArr");
		}
		else
		{
			// Only top-level segments are scanned, and depth counts type-16 siblings. For example,
			// depth 2 returns the payload of the second top-level quote. With fewer quotes than
			// depth, the input is returned unchanged.
			for (int i = 0; i < segArr.size(); i++)
			{
				ByteSegment seg = segArr.get(i);
				Logger2.info("QuotePacker, segType = " + seg.getType());
				if (seg.getType() == 16)
				{
					if (depth == 1)
					{
						return seg.getPayload();
					}
					else
					{
						--depth;
					}
				}
			}
		}
		return replaces;
	}

	private static byte[] addQuoteHeader(byte[] data, String displayName, int sendTime, ChatMsg chatMsg, boolean hasNextItem)
	{
		byte[] quoteData = data;
		if (quoteData == null || displayName == null || displayName.equals(""))
		{
			return quoteData;
		}
		SimpleByteBuffer buffer = new SimpleByteBuffer();
		// The header line goes through ChatDataPacker.packAll so it becomes ordinary segments. The
		// "\n" separator is appended only when another item follows.
		byte[] name = ChatDataPacker.packAll(displayName + " " + TimeUtil.formatTime(sendTime, "yyyy-MM-dd HH:mm:ss") + "\n", chatMsg);
		byte[] split = ChatDataPacker.packAll("\n", chatMsg);

		buffer.writeBytes(name);
		buffer.writeBytes(quoteData);
		if (hasNextItem)
		{
			buffer.writeBytes(split);
		}
		quoteData = buffer.toByteArray();
		return quoteData;
	}

	public static void packQuoteRecords(String str, SimpleByteBuffer buffer, ChatMsg chatMsg)
	{
		CoService service = chatMsg.getCoService();
		QuoteSegment.QuotePayload quotePayload = new QuoteSegment.QuotePayload();
		int quoteType;
		quotePayload.parse(str);
		// The same getTitle() value serves both as the message store id and as the url-table key.
		String curStoreId = quotePayload.getTitle();
		String contactStoreId = quotePayload.getTitle();
		ArrayList<AttachmentInfo> attserceInfoList = quotePayload.getSegments();

		quoteType = quotePayload.getExtraValue();

		ArrayList<byte[]> quoteDatas = new ArrayList<>();

		int sumLen = 0;
		for (int index = 0; index < attserceInfoList.size(); ++index)
		{
			AttachmentInfo tempInfo = attserceInfoList.get(index);
			// Each entry supplies the display name via getUrl(), the message id via getName() and
			// the extraction depth via getCount().
			String displayName = tempInfo.getUrl();
			String pktId = tempInfo.getName();
			int depth = tempInfo.getCount();

			// msgId获取消息
			ChatMsg oldMsg = service.getChatMsgManager().getMsgFromList(curStoreId, pktId);
			// Type 0 falls back from the in-memory list to the database lookup by old fingerprint,
			// then to the office list. Types 1 and 2 always take the office-list result, even over
			// a message already found. Any other type keeps the first lookup.
			switch (quoteType)
			{
				case 0:
				{
					if (oldMsg == null)
					{
						oldMsg = service.getDatabaseManager().getMsgTable(curStoreId).getMsgByOldFingerprint(service, pktId);
					}
					if (oldMsg == null)
					{
						oldMsg = service.getChatMsgManager().getOfficeMsgList().getMsg(pktId);
					}
					break;
				}
				case 1:
				case 2:
				{
					oldMsg = service.getChatMsgManager().getOfficeMsgList().getMsg(pktId);
					break;
				}
				default:
				{
					break;
				}
			}

			// 没获取到msg，放弃
			if (oldMsg == null)
			{
				// One unresolved item abandons the whole call, so nothing is written to the
				// buffer, though url-table inserts for earlier items remain.
				return;
			}

			oldMsg.parseData();

			// 下载原始消息中的图片
			String img = oldMsg.getImageUrl();
			Logger2.info("QuoteSegPacker, imageUrl=" + img);
			if (img != null && !img.equals(""))
			{
				// The image string holds "|"-separated "name,url" pairs. Only a pair with exactly
				// two parts registers a thumbnail name (the name without its extension) and its
				// url.
				String[] imgAndUrl = img.split("\\|");
				for (String imgUrl : imgAndUrl)
				{
					String[] nameAndUrl = imgUrl.split(",");
					if (nameAndUrl.length == 2)
					{
						String thumName = DownloadThumImageTask.stripExtension(nameAndUrl[0]);
						service.getDatabaseManager().getUrlTable(contactStoreId).insert(thumName, contactStoreId, nameAndUrl[1], "");

					}
				}
			}

			byte[] quoteData = oldMsg.getData();

			// 抽层
			if (depth > 0)
			{
				// A positive depth replaces the data with an inner quote's payload, and such an
				// item later gets no header.
				quoteData = extractQuoteDepth(quoteData, depth);
			}

			// 显示出来的发送时间
			int sendTime = oldMsg.getClientTime();

			if (TextUtils.isEmpty(displayName))
			{
				int sendId = oldMsg.getSendID();
				int curUid = 0;// 发送者是当前用户时为99
				if (sendId == service.getMsgKeyHolder().userId)
				{
					curUid = 99;
				}

				displayName = service.getObjectManager().getObjectByType(curUid, sendId).getDraftSnapshot();
			}
			// isFirstLevel is true only for depth 0 or less, and hasNextItem is false only for the
			// last entry, so separators fall between items.
			quoteData = applyQuoteHeader(quoteData, displayName, sendTime, depth <= 0, index < attserceInfoList.size() - 1, chatMsg);
			quoteDatas.add(quoteData);
			sumLen += quoteData.length;
		}

		// Items are joined in order. An empty item list gives an empty array, which wrapQuoteSeg
		// returns as is, so no bytes are written.
		byte[] data = new byte[sumLen];
		int copedIndex = 0;
		for (int i = 0; i < quoteDatas.size(); i++)
		{
			byte[] quoteDate = quoteDatas.get(i);
			System.arraycopy(quoteDate, 0, data, copedIndex, quoteDate.length);
			copedIndex += quoteDate.length;
		}
		data = wrapQuoteSeg(data);
		buffer.writeBytes(data);
	}

}
