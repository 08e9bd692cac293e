/*
 * Parses a raw message body into MsgData. splitMessages cuts the bytes into typed segments and
 * merges consecutive segments of the same type, except for a fixed set of types. buildSegments
 * then either passes the whole list to MixedMsgParser or dispatches each segment to the parser for
 * its type. All parsers share one MsgData, appending text and spans at the offset given by its
 * current text length. After each dispatch, setSegmentStatus overwrites a per-type max length. A
 * framing error anywhere discards every segment and yields an empty MsgData.
 */
package com.norraVik.chatMsg.parser;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.misc.Logger2;
import com.norraVik.widget.ccenum.BooleanExtended;

import java.util.ArrayList;

/**
 * 消息解析 - 诸如消息切分, 片段化, 文本化
 */

public class SegmentParser {
    /**
     * Result of reading one segment: the offset just past it and the segment itself; readSegment
     * returns null instead of a result on any framing error.
     */
    static private class ReadResult {
        int nextPos = 0;
        ByteSegment message = null;
    }

    static public class TextResult {
        int position = 0;
        public String text = null;

        public TextResult(int pos, String txt) {
            position = pos;
            text = txt;
        }
    }

    /**
     * 解析消息主入口, 会通过splitMessages和buildSegments两个函数进行切片处理
     * @return 消息对象, 内部为通过解析得到的分段消息内容
     */
    public static MsgData parseMessages(byte[] srcContent, ChatMsg ownerMessage, int ownerMessageType) {
        ArrayList<ByteSegment> messages = splitMessages(srcContent); // 通过类型前缀切分消息
        MsgData _data;
        // null means a framing error, so the message parses to an empty MsgData rather than
        // partial content; an empty byte array gives an empty list, which also ends in an empty
        // result.
        if (messages == null) {
            _data = new MsgData();
        } else {
            _data = buildSegments(messages, ownerMessage, ownerMessageType);
        }

        return _data;
    }

    /**
     * Reads one segment at position. The layout is a segment type byte, then a type code byte
     * whose low four bits choose the length encoding, then the length bytes, then a payload of
     * that length. Code 2 uses one length byte (0 to 255), code 1 uses two, and any other code has
     * no length bytes and an empty payload.
     */
    static private ReadResult readSegment(byte[] srcContent, int position) { // 将片段从content中读出来


        ReadResult result = null;
        ByteSegment seg = new ByteSegment();
        byte[] content = null;
        byte[] msg = null;
        int len = 0;
        int _pos = position;

        // Type codes are stored as signed bytes, so 0x98 appears as -104 in the switches below.
        seg.setType(srcContent[_pos]);
        // Each header step checks that another byte remains; running out returns null and aborts
        // the whole split, so a segment needs at least three bytes.
        if (++_pos >= srcContent.length) {
            Logger2.error("消息解析错误(分段解析错误):1 _pos:" + _pos + " _data.length:" + srcContent.length);
            return result;
        }
        byte typeCode = srcContent[_pos];
        if (++_pos >= srcContent.length) {
            Logger2.error("消息解析错误(分段解析错误):2");
            return result;
        }

        if ((typeCode & 0xf) == 2) {
            len = srcContent[_pos] & 0xff;
            msg = new byte[] { typeCode, srcContent[_pos] };
            ++_pos;
            if (_pos >= srcContent.length) {
                // A one-byte length of 0 at the very end of the data is accepted as an empty
                // segment and only logged.
                if (_pos == srcContent.length && len == 0) {
                    Logger2.error("消息解析出现空段:3");
                } else {
                    Logger2.error("消息解析错误(分段解析错误):3");
                    return result;
                }
            }
        } else if ((typeCode & 0xf) == 1) {
            // With bit 0x40 clear the two length bytes are little-endian, so bytes 0x10 0x02 give
            // 0x0210 = 528; with the bit set they are big-endian and give 0x1002 = 4098.
            if ((typeCode & 0x40) == 0) {
                byte[] segSize = new byte[2];
                byte temp = srcContent[_pos];
                ++_pos;
                if (_pos >= srcContent.length) {
                    Logger2.error("消息解析错误(分段解析错误):4");
                    return result;
                }

                segSize[0] = srcContent[_pos];
                if (++_pos >= srcContent.length) {
                    Logger2.error("消息解析错误(分段解析错误):5");
                    return result;
                }

                segSize[1] = temp;
                // msg keeps the type code and the raw length bytes; it becomes the segment content
                // that mergeCount later receives.
                msg = new byte[] { typeCode, srcContent[_pos - 2], srcContent[_pos - 1] };
                len = (segSize[0] & 0xff) << 8;
                len += segSize[1] & 0xff;
            } else {
                byte temp = srcContent[_pos];
                if (++_pos >= srcContent.length) {
                    Logger2.error("消息解析错误(分段解析错误):6");
                    return result;
                }

                len += (temp & 0xff) << 8;
                temp = srcContent[_pos];
                if (++_pos >= srcContent.length) {
                    Logger2.error("消息解析错误(分段解析错误):7");
                    return result;
                }

                msg = new byte[] { typeCode, srcContent[_pos - 2], srcContent[_pos - 1] };
                len += temp & 0xff;
            }
        }

        seg.setContent(msg);
        if (_pos + len > srcContent.length) {
            Logger2.error("消息解析错误(分段解析错误):8 _pos : " + _pos + ", len =" + len + ", data.length:" + srcContent.length);
            return result;
        }

        // The payload is copied into its own array, so merging later builds new arrays without
        // touching srcContent.
        content = new byte[len];
        System.arraycopy(srcContent, _pos, content, 0, len);
        seg.setPayload(content);
        result = new ReadResult();
        result.nextPos = _pos + len;
        result.message = seg;
        return result;
    }

    /**
     * 这里只负责简单的消息切片, 确定消息片段的类型和范围
     * @param srcContent 原消息内容
     * @return 各个消息片段的数组
     */
    public static ArrayList<ByteSegment> splitMessages(byte[] srcContent) {
        ArrayList<ByteSegment> msgs = new ArrayList<ByteSegment>();

        int address = 0;
        // Stops one byte short of the end, so a single trailing byte is ignored; an empty array
        // skips the loop and returns an empty list.
        while (address < srcContent.length - 1) { // 读取消息的每一块内容
            ReadResult readResult = readSegment(srcContent, address);

            // One bad segment discards all segments read so far and returns null.
            if (readResult == null) {
                msgs.clear();
                msgs = null;
                Logger2.error("解析错误");
                break;
            }

            ByteSegment nextSegment = readResult.message;
            boolean handled = false;
            // Adjacent segments of the same unlisted type are joined into one; two adjacent
            // segments with payloads ab and cd become one segment with payload abcd.
            if ((msgs.size() > 0) && (msgs.get(msgs.size() - 1).getType() == nextSegment.getType())) { // 片段的类型与上一个相同, 则进行合并
                switch (nextSegment.getType()) {
                    case 26:   // 0x1a
                    case -104: // 0x98
                    case -101: // 0x9b
                    case 16:   // 0x10
                    case -53:  // 0xcb
                    case -52:  // 0xcc
                    case -47:  // 0xd1
                    case -46:  // 0xd2
                    case -45:  // 0xd3
                    case 72:   // 0x48
                    case -83:  // 0xad
                        // 上面这些类型的片段不进行合并
                        break;
                    default: {
                        ByteSegment segLast = msgs.get(msgs.size() - 1);

                        int pLen = segLast.getPayloadLength();
                        int curLen = nextSegment.getPayloadLength();
                        byte[] bt = new byte[pLen + curLen];
                        System.arraycopy(segLast.getPayload(), 0, bt, 0, pLen);
                        System.arraycopy(nextSegment.getPayload(), 0, bt, pLen, curLen);
                        segLast.setPayload(bt);
                        // mergeCount receives the absorbed segment's type code and length bytes;
                        // the absorbed segment itself is not added to the list.
                        segLast.mergeCount(nextSegment.getContent());

                        handled = true;
                        break;
                    }
                }
            }

            address = readResult.nextPos;
            if (!handled) {
                msgs.add(nextSegment);
            }
        }

        return msgs;
    }

    /**
     * 对各个片段进行内容解析
     * @param messages 分段后的内容列表
     * @param ownerMessage 归属消息对象
     * @return 消息对象, 内部为通过解析得到的分段消息内容
     */
    static private MsgData buildSegments(ArrayList<ByteSegment> messages, ChatMsg ownerMessage, int ownerMessageType) {

        MsgData msgData = new MsgData();
        // Mixed mode is decided over the whole list first: a type 100 segment sets FALSE, and a
        // type 18 segment seen while FALSE sets TRUE. The result is TRUE only when a type 18
        // segment follows the last type 100 segment, so [100, 18] gives TRUE, [18, 100] gives
        // FALSE, and a list without type 100 stays UNDEFINE.
        BooleanExtended isMixedMsg = BooleanExtended.UNDEFINE;

        int length = messages.size();
        for (int i = 0; i < length; i++) { // 遍历消息片段
            /* 查找是否收到了混合消息 */
            if (messages.get(i).getType() == 100) { // type == 100
                isMixedMsg = BooleanExtended.FALSE;
            }
            if (isMixedMsg == BooleanExtended.FALSE && messages.get(i).getType() == 18) { // type == 18
                isMixedMsg = BooleanExtended.TRUE;
            }
        }

        for (int i = 0; i < length; i++) {
            try {
                boolean isLast = (i == length - 1);

                // Mixed messages go to MixedMsgParser as a whole list on the first pass, so no
                // per-segment dispatch or setSegmentStatus runs; the max length then becomes 15.
                if (isMixedMsg == BooleanExtended.TRUE) {
                    MixedMsgParser.parseList(messages, msgData, ownerMessage);
                    msgData.setMaxLength(15); // 混合消息最大长度
                    break;
                } else {
                    ByteSegment segment = messages.get(i);
                    dispatchSegment(segment, msgData, ownerMessage, isLast, ownerMessageType);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("消息解析错误(分段解析错误):9 最外层解析消息加上一层try 保证程序遇到不正常消息段时也能够正常运行:" + e.getMessage());
                if (isMixedMsg == BooleanExtended.TRUE) {
                    break;
                }
            }
        }
        return msgData;
    }

    static private void dispatchSegment(ByteSegment segment, MsgData msgData, ChatMsg ownerMessage, boolean isLast, int ownerMessageType) throws Exception {

        // offset is the current text length, passed to parsers as the start of the ranges they
        // create.
        int offset = msgData.getText().length();

        switch (segment.getType()) {

            // 不需要解析内容的类型
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 20:
            case 29:
                break;

            case 2: // 普通图片
                ImageSegParser.parse(segment, msgData, offset, ownerMessage, isLast);
                break;

            case 3: // 网址
                UrlParser.parseUrl(segment, msgData, offset, ownerMessage);
                break;

            case 16: // [0x10] 封套
                QuoteSegParser.parseQuote(segment, msgData, offset, ownerMessage, isLast, ownerMessageType);
                break;

            case 18: // [0x12] RichText 混合字串
                RichTextParser.parseRichText(segment, msgData, offset, ownerMessage);
                break;

            case 24: // [0x18]
                MultiVoiceParser.parse(segment, msgData, offset, ownerMessage);
                break;

            case 25: // [0x19]
                EmptyParser.parseEmpty(segment, msgData, offset, ownerMessage);
                break;

            case 26: // [0x1a] ColorItem 颜色段
                ColorItemParser.parseColorItems(segment, msgData, offset, ownerMessage);
                break;

            case 27: // 语音消息片段
                VoiceParser.parseVoice(segment, msgData, offset, ownerMessage);
                break;

            case 28: // [0x1c]
                SilentParser.parseSilently(segment, msgData, offset, ownerMessage);
                break;

            case 36: // 网页连接
                LinkMsgHandler.handleLink(segment, msgData, offset, ownerMessage);
                break;

            case 72: // [0x48] 扩展图片段
                ExImageSegParser.parseImageSegs(segment, msgData, offset, ownerMessage, isLast);// 扩展图片段
                break;

            case 99: // [0x63]
                OfficeAssistantSegParser.parse(segment, msgData, offset, ownerMessage);
                break;

            case 100: // [0x64]
                AudioMsgParser.parseAudio(segment, msgData, offset, ownerMessage);
                break;

            case -20: // VideoCall
                VoiceCallSegParser.parseVoiceCall(segment, msgData, offset, ownerMessage, 2);
                break;

            case -19: // ImageSnapMessage
                // This type only sets a flag; it adds no text or span.
                msgData.setSnapchat(true);
                break;


            case -21: // 欢迎新成员加入群聊
                GroupAddMemberSegParser.parseGroupAddMember(segment, msgData, ownerMessage);
                break;

            case -45: // [-45] NameCard
                NameCardParser.parseNameCard(segment, msgData, offset, ownerMessage);
                break;

            case -46: // 群操作等混合消息
                GroupOperationSegParser.parseGroupOperation(segment, msgData, offset, ownerMessage);
                break;

            case -47: // 群名片
                GroupNameCardSegParser.parseGroupNameCard(segment, msgData, offset);
                break;

            case -51: // VoiceCall
                VoiceCallSegParser.parseVoiceCall(segment, msgData, offset, ownerMessage, 0);
                break;

            case -52:
                RecallMsgHandler.handleRecall(segment, msgData, offset, ownerMessage);
                break;

            case -53: // 位置信息
                LocationParser.parse(segment, msgData, offset, ownerMessage);
                break;

            case -54: // Share Card
                CardMsgHandler.handleCard(segment, msgData, offset, ownerMessage);
                break;

            case -83: // video
                VideoMsgHandler.handleVideo(segment, msgData, offset, ownerMessage);
                break;

            case -97:
                WebFileParser.parseWebFile(segment, msgData, offset, ownerMessage);
                break;

            case -101: // Card
                CardParser.parse(segment, msgData, offset);
                break;

            case -104: // File Ex
                FileMsgHandler.handleFile(segment, msgData, offset, ownerMessage);
                break;

            default:
                int typeId = segment.getType();
                // Negative codes are shifted into 0 to 255 for display, so -1 is reported as 255.
                if (segment.getType() < 0) {
                    typeId = segment.getType() + 256;
                }

                // The fallback text is the unsupported-type resource string with the numeric type
                // appended.
                String fallbackText = ownerMessage.getCoService().getResources().getString(R.string.current_version_do_not_support_this_msg_type) + typeId;
                Logger2.error("消息片段未定义解析逻辑. type=" + typeId + ", msg=" + fallbackText);

                MsgHandlerBase.appendText(fallbackText, msgData);
                break;
        }

        // Runs for every dispatched type, including those with no parser; types missing from
        // setSegmentStatus leave the max length unchanged.
        setSegmentStatus(segment.getType(), msgData);
    }

    /**
     * Each call overwrites the previous value, so the last segment whose type is listed decides
     * the final max length; segments [2, 16] end with 2.
     */
    static private void setSegmentStatus(int type, MsgData msgData) {

        switch (type) {
            case 2:
                msgData.setMaxLength(3);
                break;
            case 3:
            case 18:
                msgData.setMaxLength(0);
                break;
            case 16:
                msgData.setMaxLength(2);
                break;
            case 0x19:
                msgData.setMaxLength(6);
                break;
            case 0x1a:  // [26]
                msgData.setMaxLength(1);
                break;
            case 0x1b:
            case -20:
                msgData.setMaxLength(7);
                break;
            case -97:
                msgData.setMaxLength(5);
                break;
            case -101:  // Card
                msgData.setMaxLength(1);
                break;
            case -104:  // FILE EX
                msgData.setMaxLength(2);
                break;
            case -52:
                msgData.setMaxLength(10);
                break;
            case -51:
                msgData.setMaxLength(7);
                break;
            case -54:
                msgData.setMaxLength(8);
                break;
            case -53:
                msgData.setMaxLength(9);
                break;
            case -45:
                msgData.setMaxLength(1);
                break;
            case -46:
                msgData.setMaxLength(12);
                break;
            case -21:
                msgData.setMaxLength(14);
                break;
            case -47:
                msgData.setMaxLength(1);
                break;
            case 72: // [0x48]
                msgData.setMaxLength(3);
                break;
            case 99: // [0x63]
                msgData.setMaxLength(11);
                break;
            case 100: // [0x64]
                msgData.setMaxLength(4);
                break;
        }
    }
}
