/*
 * Turns chat messages into plain text for copying. buildCopyText wraps each message element in a
 * TextRange and lets markCoveredRanges flag the ranges nested inside a type-17 paragraph element.
 * It then walks the ranges from last to first, splicing a replacement string over each unflagged
 * range's span of the raw text and shifting the stored spans of that range and the ones after it
 * by the change in length. Faces tags left in the text are then replaced or stripped by a regex.
 * buildMultiCopyText joins several such texts, and buildCardText builds the quote that stands in
 * for a paragraph element.
 */
package com.norraVik.misc;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.ChatMsgManager;
import com.norraVik.chatMsg.tag.BusinessCardCache;
import com.norraVik.chatMsg.tag.GroupCardCache;
import com.norraVik.chatMsg.tag.NameCardCache;
import com.norraVik.chatMsg.content.ActionSpanData;
import com.norraVik.chatMsg.content.CardMessage;
import com.norraVik.chatMsg.content.CardSpanData;
import com.norraVik.chatMsg.content.EmojiSpanData;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.content.ParagraphSpacingMsg;
import com.norraVik.viewData.AttendanceDayMapViewData;
import com.norraVik.viewData.ChatMsgViewData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * 生成消息的文本内容
 */
public class MessageCopyText
{
	/**
	 * 从rawText中生成用于复制的消息文本, 会根据copyMode参数将表情符号或图片标签替换为文字 <br>
	 * 与buildMultiCopyText不同之处在于, 该函数不会输出用户的名字和消息的时间戳
	 * 
	 * @param copyMode 2表示将表情符号替换为文字, 1表示将图片标签替换为文字
	 * @return 转化后的消息, 若msg为null, 返回 ""
	 */
	public static String buildCopyText(BaseActivity baseActivity, ChatMsgViewData msg, int copyMode)
	{
		if(msg == null)
		{
			return "";
		}
		
		String srcText = msg.getRawText();
		String desText = srcText;
		
		// fromElements never returns null, so the check below only ever sees an empty list; a
		// message with no elements comes back as its raw text, faces tags included.
		LinkedList<TextRange> textRanges = TextRange.fromElements(msg.getElements());
		// Flagging has to happen before the loop, because the loop only rewrites ranges still in
		// state 0 and skips the covered ones.
		markCoveredRanges(textRanges);
		
		if(textRanges == null || textRanges.size() == 0)
		{
			return desText;
		}
		
		// Walking from the end means each splice changes only text at or after the current span,
		// so the positions of earlier, not yet processed ranges stay valid.
		for(int i = textRanges.size() - 1; i >= 0; i--)
		{
			TextRange textRange = textRanges.get(i);
			
			if(textRange.state == 0)
			{
				MessageContent element = textRange.element;
				
				switch(element.getType())
				{
					// emoji
					case 1:
						EmojiSpanData emojiSpanData = (EmojiSpanData) element;
						String emojiString = baseActivity.getMainApp().getChatMsgMgr().getMessageParser().getTextTags().buildTag(baseActivity.getMainApp().getChatMsgMgr().getSessionKey(), emojiSpanData.getUrl());
						// The offset is the tag length minus the span length; e.g. a span from 10
						// to 15 replaced by a 12-character tag gives 7.
						int emojiOffset = emojiString.length() - desText.substring(textRange.start, textRange.end).length();
						desText = desText.substring(0, textRange.start) + 
								emojiString + 
								desText.substring(textRange.end, desText.length());
						
						// This range and every later one move by the offset, so ranges kept in the
						// list match the new text; removeRange then drops this range, which is
						// done.
						TextRange.shiftFrom(textRanges, i, true, emojiOffset);
						TextRange.removeRange(textRanges, i, i);
						break;
					
					// 表情符号
					case 0:
						if(copyMode == 2)
						{
							String faceString = baseActivity.getStringRes(R.string.copy_msg_face_symbol);
							// E.g. a 4-character face span replaced by a 2-character symbol string
							// gives -2. Face ranges stay in the list after the splice, and with
							// any other copyMode the face text is left as it is.
							int faceOffset = faceString.length() - (textRange.end - textRange.start);
							desText = desText.substring(0, textRange.start) + faceString + desText.substring(textRange.end, desText.length());
							TextRange.shiftFrom(textRanges, i, true, faceOffset);
						}
						break;
					
					// 名片块
					case 7:
						BusinessCardCache businessCardCache = baseActivity.getMainApp().getChatMsgMgr().getMessageParser().getBusinessCards();
						
						CardSpanData cardSpanData = (CardSpanData) element;
						
						String cardString = businessCardCache.buildTag(baseActivity.getMainApp().getChatMsgMgr().getSessionKey(), cardSpanData.getSpanId() , cardSpanData.getGroupId(),
								cardSpanData.getTitle() , cardSpanData.getText(),	cardSpanData.isClickable(),
								cardSpanData.getImageUrl(), cardSpanData.getThumbUrl(),
								cardSpanData.getExtra(), cardSpanData.getLink(),
								cardSpanData.getLevel());
						
						// A span ending past the current text is logged and skipped, so both this
						// text and this range stay untouched.
						if(textRange.end > desText.length())
						{
							Logger2.info("消息内容复制, 名片块解析有误, "
									+ "len=" + desText.length() + ", "
									+ "st=" + textRange.start + ", "
									+ "ed=" + textRange.end);
							break;
						}
						
						int cardOffset = cardString.length() - desText.substring(textRange.start, textRange.end).length();
						// When a newline directly follows the card span, it is consumed as well,
						// so the tag replaces the span plus that newline.
						if(textRange.end < desText.length() && desText.charAt(textRange.end) == '\n')
						{
							desText = desText.substring(0, textRange.start) + 
									cardString + 
									desText.substring(textRange.end + 1, desText.length());
						}
						else
						{
							desText = desText.substring(0, textRange.start) + 
									cardString + 
									desText.substring(textRange.end, desText.length());
						}
						
						TextRange.shiftFrom(textRanges, i, true, cardOffset);
						TextRange.removeRange(textRanges, i, i);
						break;
					
					case 19:
						GroupCardCache groupCardCache = baseActivity.getMainApp().getChatMsgMgr().getMessageParser().getGroupCardTags();
						
						ActionSpanData actionSpanData = (ActionSpanData) element;
						
						String groupCardString = groupCardCache.buildTag(baseActivity.getMainApp().getChatMsgMgr().getSessionKey(), actionSpanData.getType2() , actionSpanData.getText(),
								actionSpanData.getLink());
						
						// Same bounds check and newline handling as the type-7 card, applied to
						// the span taken from the element's extra start and end.
						if(textRange.end > desText.length())
						{
							Logger2.info("消息内容复制, 名片块解析有误, "
									+ "len=" + desText.length() + ", "
									+ "st=" + textRange.start + ", "
									+ "ed=" + textRange.end);
							break;
						}
						
						int groupCardOffset = groupCardString.length() - desText.substring(textRange.start, textRange.end).length();
						if(textRange.end < desText.length() && desText.charAt(textRange.end) == '\n')
						{
							desText = desText.substring(0, textRange.start) + 
									groupCardString + 
									desText.substring(textRange.end + 1, desText.length());
						}
						else
						{
							desText = desText.substring(0, textRange.start) + 
									groupCardString + 
									desText.substring(textRange.end, desText.length());
						}
						
						TextRange.shiftFrom(textRanges, i, true, groupCardOffset);
						TextRange.removeRange(textRanges, i, i);
						break;
						
					// 网盘块
					case 10:
						if(textRange.end > desText.length())
						{
							Logger2.info("消息内容复制, 网盘块解析有误, "
									+ "len=" + desText.length() + ", "
									+ "st=" + textRange.start + ", "
									+ "ed=" + textRange.end);
							break;
						}
						
						String fileString = "";
						// The span is deleted outright, so the offset is its negative length; e.g.
						// a span from 4 to 9 gives -5.
						int fileOffset = fileString.length() - desText.substring(textRange.start, textRange.end).length();
						desText = desText.substring(0, textRange.start) + 
								desText.substring(textRange.end, desText.length());
						
						TextRange.shiftFrom(textRanges, i, true, fileOffset);
						TextRange.removeRange(textRanges, i, i);
						break;
						
					// 段落消息
					case 17:
						ParagraphSpacingMsg paragraphSpacingMsg = (ParagraphSpacingMsg) element;
						// The splice below uses the element's own getStart and getEnd rather than
						// the range fields, and this range is not removed afterwards.
						String paragraphSpacingString = buildCardText(baseActivity, msg, textRanges, textRange, desText);
						
						int paragraphSpacingOffset = paragraphSpacingString.length() - desText.substring(paragraphSpacingMsg.getStart(), paragraphSpacingMsg.getEnd()).length();
						desText = desText.substring(0, paragraphSpacingMsg.getStart()) + 
								paragraphSpacingString + 
								desText.substring(paragraphSpacingMsg.getEnd(), desText.length());
						
						TextRange.shiftFrom(textRanges, i, true, paragraphSpacingOffset);
						break;
					
					case 22:
						NameCardCache nameCardCache = baseActivity.getMainApp().getChatMsgMgr().getMessageParser().getNameCardTags();
						
						CardMessage cardMessage = (CardMessage) element;
						
						// Type-22 elements are CardMessage values whose id, name, company, post,
						// phone and head hint feed the name-card tag.
						String nameCardString = nameCardCache.buildTag(baseActivity.getMainApp().getChatMsgMgr().getSessionKey(), cardMessage.getCid() , cardMessage.getName(),
								cardMessage.getCompany() , cardMessage.getPost(),	cardMessage.getPhone(),
								cardMessage.getHeadHint());
						
						if(textRange.end > desText.length())
						{
							Logger2.info("消息内容复制, 名片块解析有误, "
									+ "len=" + desText.length() + ", "
									+ "st=" + textRange.start + ", "
									+ "ed=" + textRange.end);
							break;
						}
						
						// Same bounds check and newline handling as the other cards; each
						// name-card splice also logs the full new text and the offset.
						int nameCardOffset = nameCardString.length() - desText.substring(textRange.start, textRange.end).length();
						if(textRange.end < desText.length() && desText.charAt(textRange.end) == '\n')
						{
							desText = desText.substring(0, textRange.start) + 
									nameCardString + 
									desText.substring(textRange.end + 1, desText.length());
						}
						else
						{
							desText = desText.substring(0, textRange.start) + 
									nameCardString + 
									desText.substring(textRange.end, desText.length());
						}
						
						Logger2.info("消息内容复制, 名片块解析, "
								+ "len=" + desText.length() + ","
								+ "_oriString=" + desText + ","
								+ "_i=" + i + ","
								+ "_strOffset=" + nameCardOffset);
						TextRange.shiftFrom(textRanges, i, true, nameCardOffset);
						TextRange.removeRange(textRanges, i, i);
						break;
						
					default:
						break;
				}
			}
		}
		
		// The pattern matches tags bracketed by @!# and #!@, with 2& after the opening and then
		// word characters, $, #, = or -. copyMode 1 swaps each tag for the image symbol string,
		// and any other mode deletes it.
		if(msg.hasFaces())
		{
			if(copyMode == 1)
			{
				desText = desText.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", baseActivity.getStringRes(R.string.copy_msg_image_symbol));
			}
			else
			{
				desText = desText.replaceAll("@!#[2]&[\\w\\$\\#\\=\\-]+#!@", "");
			}
			
		}
		
		return desText;
	}
	
	/**
	 * 将多条消息拼成复制的消息内容, 多于一条消息时每条消息前带有发送者和时间 <br>
	 * <br>
	 * 构造格式如下： <br>
	 *  name(hashname) time <br>
	 *  msg			 <br>
	 *  name(hashname) time <br>
	 *  msg
	 *  
	 * 
	 * @param messages 消息的删选列表
	 */
	public static String buildMultiCopyText(BaseActivity baseActivity, HashList<String, ChatMsgViewData> messages, int copyMode)
	{
		int count = messages.size();
		// An empty list yields an empty string without touching the activity.
		if(count == 0)
		{
			return "";
		}
		
		// 只复制单条消息的适合不带name和时间
		boolean needHeader = count == 1 ? false : true;
		
		ChatMsgManager chatMsgMgr = baseActivity.getMainApp().getChatMsgMgr();
		
		StringBuilder sb = new StringBuilder();
		
		for(int i = 0; i < messages.size(); i++)
		{
			ChatMsgViewData msg = messages.getAt(i);
			
			// Sender data is looked up for every message but read only when headers are written;
			// with no sender data, the header holds only the time.
			AttendanceDayMapViewData avatar = chatMsgMgr.getChatData(msg.getFromUid(), false);
			
			if(needHeader)
			{
				if(avatar != null)
				{ 
					sb.append(avatar.getDisplayName());
					String name = avatar.getNickname();
					if(!TextUtils.isEmpty(name))
					{
						sb.append("(").append(name).append(	")");
					}
				}
				// The time pattern begins with a space, so the time sits one space after the name,
				// and the header ends with a newline before the text.
				sb.append(TimeUtil.formatTime(msg.getTime(), " yyyy-MM-dd HH:mm:ss")).append("\n");
			}
			
			sb.append(buildCopyText(baseActivity, msg, copyMode));
			
			// Messages are separated by one newline with none after the last, so two messages give
			// header, text, newline, header, text.
			if(i != messages.size() - 1)
			{
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * 获取段落间距文字消息的复制消息内容
	 */
	private static String buildCardText(BaseActivity baseActivity, ChatMsgViewData msg, LinkedList<TextRange> textRanges, TextRange textRange, String desText)
	{
		// The quoted text is cut from the current desText between the element's getRightSpacing
		// and getBottomSpacing positions, and its getLeftSpacing value picks out the covered
		// ranges that belong to it.
		ChatMsgManager chatMsgManager = baseActivity.getMainApp().getChatMsgMgr();
		String loginHashKey = chatMsgManager.getSessionKey();
		String msgId = msg.getMsgId();
		String senderName = chatMsgManager.getDisplayName(baseActivity, msg.getFromUid(), true, false);
		ParagraphSpacingMsg paragraphSpacingMsg = (ParagraphSpacingMsg) textRange.element;
		
		String paragraphText = desText.substring(paragraphSpacingMsg.getRightSpacing(), paragraphSpacingMsg.getBottomSpacing());
		
		int emojiNum = 0;
		int faceNum = 0;
		int cardNum = 0;
		int msgTextLength = paragraphText.length();
		// 统计被该段落覆盖的各类消息块个数
		for(int index = 0; index < textRanges.size(); index++)
		{
			TextRange range = textRanges.get(index);
			// Only ranges flagged by markCoveredRanges with this paragraph's getLeftSpacing as
			// owner count: type 4 goes to cardNum, 1 to emojiNum, 0 to faceNum, and other types
			// are ignored.
			if(range.state == 1 && range.ownerIndex == paragraphSpacingMsg.getLeftSpacing())
			{
				switch(range.element.getType())
				{
					case 4:
						cardNum++;
						break;
						
					case 1:
						emojiNum ++;
						break;
						
					case 0:
						faceNum++;
						break;
						
					default:
						break;
				}
			}
		}
		
		// msgTextLength is the length of the cut paragraph text, and the last argument is always 0
		// here.
		return chatMsgManager.getMessageParser().getPictureTags().buildQuote(loginHashKey, msgId, senderName, 
				paragraphSpacingMsg.getLeftSpacing(), paragraphText, 
				msgTextLength, emojiNum, faceNum, cardNum, 0);
	}
	
	/**
	 * A mutable span of the message text tied to one element; shiftFrom rewrites start and end as
	 * the text is spliced, and markCoveredRanges sets state and ownerIndex.
	 */
	private static class TextRange
	{
		int start;	// 起始位置
		int end;	// 结束位置
		
		int state;	// 该字段有两个取值: 0表示正常的段, 1表示被段落消息块覆盖的段
		int ownerIndex; // 当state为1时有效, 取值为段落消息块的header, 否则为0
		
		MessageContent element;	// 对应的消息块
		
		private TextRange(MessageContent element)
		{
			start = 0;
			end = 0;
			
			state = 0;
			ownerIndex = 0;
			
			this.element = null;
			
			this.element = element;
			this.start = element.getStart();
			this.end = element.getEnd();
			
			// Business cards (7) and group cards (19) use their tag span instead of the element
			// span; name cards (22) have only the element span.
			if(element.getType() == 7)
			{
				CardSpanData cardSpanData = (CardSpanData) element;
				start = cardSpanData.getStart2();
				end = cardSpanData.getEnd2();
			}
			else if(element.getType() == 19)
			{
				ActionSpanData actionSpanData = (ActionSpanData) element;
				start = actionSpanData.getExtraStart();
				end = actionSpanData.getExtraEnd();
			}
			else if(element.getType() == 22)
			{
				CardMessage cardMessage = (CardMessage) element;
				start = cardMessage.getStart();
				end = cardMessage.getEnd();
			}
		}
		
		// 是否落在other的范围之内
		boolean isWithin(TextRange other)
		{
			// Inclusive on both ends, so equal spans lie within each other; e.g. 3..8 is within
			// 0..8.
			return start >= other.start && end <= other.end;
		}
		
		/**
		 * Builds one range per element in list order, so range indexes match element indexes until
		 * ranges are removed.
		 */
		static LinkedList<TextRange> fromElements(ArrayList<MessageContent> elements)
		{
			LinkedList<TextRange> textRanges = new LinkedList<MessageCopyText.TextRange>();
			if(elements == null || elements.size() == 0)
			{
				return textRanges;
			}
			
			for(int i = 0; i < elements.size(); i++)
			{
				textRanges.add(new TextRange(elements.get(i)));
			}
			
			return textRanges;
		}
		
		static void shiftFrom(LinkedList<TextRange> ranges, int i, boolean forwards, int offset)
		{
			// An index at or beyond the size does nothing, and a negative index ends the loop at
			// once.
			if(ranges == null || i >= ranges.size())
			{
				return;
			}
			
			// Forwards walks from i to the end, otherwise from i down to 0; range i itself is
			// shifted too.
			int step = forwards ? 1 : -1;
			while(i >= 0 && i < ranges.size())
			{
				TextRange range = ranges.get(i);
				range.start += offset;
				range.end += offset;
				
				i += step;
			}
		}
		
		static void removeRange(LinkedList<TextRange> ranges, int startIndex, int endIndex)
		{
			if(ranges == null
					|| ranges.size() < startIndex
					|| startIndex > endIndex)
			{
				return;
			}
			
			// Removing from the highest index down keeps the indexes still to be removed valid;
			// indexes past the current size are skipped.
			for(int index = endIndex; index >= startIndex; index--)
			{
				if(index < ranges.size())
				{
					ranges.remove(index);
				}
			}
		}
		
	}

	/**
	 * For each type-17 element whose getTopSpacing is 0, flags every other range lying fully
	 * inside its span with state 1 and with its getLeftSpacing as owner. A range inside several
	 * such paragraphs keeps the owner of the last one in list order.
	 */
	private static void markCoveredRanges(List<TextRange> textRanges)
	{
		if(textRanges == null || textRanges.size() == 0)
		{
			return;
		}
		
		for(int i = 0; i < textRanges.size(); i++)
		{
			TextRange range1 = textRanges.get(i);
			MessageContent element1 = range1.element;
			if(element1.getType() != 17)
			{
				continue;
			}
			
			if(((ParagraphSpacingMsg)element1).getTopSpacing() != 0)
			{
				continue;
			}
			
			int m1Header = ((ParagraphSpacingMsg)element1).getLeftSpacing();
			
			for(int j = 0; j < textRanges.size(); j++)
			{
				if(j == i)
				{
					continue;
				}
				
				TextRange range2 = textRanges.get(j);
				if(range2.isWithin(range1))
				{
					range2.state = 1;
					range2.ownerIndex = m1Header;
				}
			}
		}
	}
}
