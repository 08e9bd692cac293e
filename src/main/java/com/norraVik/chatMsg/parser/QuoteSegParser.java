/*
 * Renders a quote segment into MsgData: a ParagraphSpacingMsg marks the whole quoted block, a
 * BoldTextMsg covers a header line, and the quoted payload is parsed recursively through
 * SegmentParser and merged with MsgData.append. depth counts the nesting; once it reaches
 * maxDepth, nested quote segments of type 16 are swapped for a short placeholder text blob instead
 * of being parsed, which ends the recursion. The quoting flag is held for the whole call, so the
 * inner append does not overwrite the outer summary. The block's range is set only at the end,
 * once the final text length is known.
 */
package com.norraVik.chatMsg.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.BoldTextMsg;
import com.norraVik.chatMsg.content.MessageContent;
import com.norraVik.chatMsg.content.ParagraphSpacingMsg;
import com.norraVik.chatMsg.pack.BlobWriter;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.SimpleByteBuffer;
import com.norraVik.misc.StringUtils;

import java.util.ArrayList;

public class QuoteSegParser extends MsgHandlerBase {
    /**
     * depth is incremented before this comparison, so a call made with depth 1 already flattens
     * nested quotes.
     */
    private static int maxDepth = 2;

    public static void parseQuote(ByteSegment seg, MsgData msgData, int seq, ChatMsg msg,
                                  boolean isFront, int depth) {
        msgData.setQuoting(true);

        ParagraphSpacingMsg spacingMsg = new ParagraphSpacingMsg();
        // The top spacing carries the depth and the left spacing carries a fresh id from the
        // shared generator.
        spacingMsg.setTopSpacing(depth);

        int idGen = msgData.getIdGenerator().next();
        spacingMsg.setLeftSpacing(idGen);
        int color = getQuoteColor(depth);
        spacingMsg.setColor(color);
        msgData.addSegment(spacingMsg);

        Context ctx = msg.getCoService().getApplicationContext();

        String originText = msgData.getText();
        // A newline goes first only when text already exists and does not end in one, so the quote
        // starts on its own line.
        String prefixStr = (!TextUtils.isEmpty(originText) && !originText.endsWith("\n") ? "\n" : "");

		/*
         * 1. 先加个“空行”
		 */
        String text = prefixStr + "　\n";

		/*
         * 2. 再来一排“　引用: ”+n个空格+\n
		 */
        text += "引用: ";
        // The padding is bubbleTextSize minus depth minus 3 full-width spaces, so deeper quotes
        // get a shorter header line.
        text += StringUtils.repeatString("　", MessageContent.bubbleTextSize(ctx) - depth - 3);
        text += "\n";

        BoldTextMsg boldmsg = new BoldTextMsg(color);
        // seq is treated as the text offset where this quote starts; contentSeg marks where the
        // quoted content begins, after the header.
        int contentSeg = seq + text.length();
        boldmsg.setRange(seq, contentSeg);
        msgData.addSegment(boldmsg);
        appendText(text, msgData);

		/*
         * +1deeper
		 */
        depth += 1;

        byte[] content = seg.getPayload();
        if (depth >= maxDepth) {
            ArrayList<ByteSegment> segList = SegmentParser.splitMessages(seg.getPayload());
            SimpleByteBuffer tempBuffer = new SimpleByteBuffer();
            byte[] quote = null;
            if (segList != null && segList.size() != 0) {
                for (int i = 0; i < segList.size(); i++) {
                    if (segList.get(i).type == 16) {
                        if (quote == null) {
                            SimpleByteBuffer qb = new SimpleByteBuffer();
                            String quote_str = "[引用]";
                            // The placeholder blob is built once and reused for every nested quote
                            // found.
                            BlobWriter.write(quote_str, qb);
                            quote = qb.toByteArray();
                        }

                        tempBuffer.writeBytes(quote);

                    } else {
                        // Other segments are rewritten as their type byte followed by their
                        // content and payload bytes.
                        tempBuffer.writeByte((byte) segList.get(i).getType());
                        tempBuffer.writeBytes(segList.get(i).getContent());
                        tempBuffer.writeBytes(segList.get(i).getPayload());

                    }
                }
            }
            content = tempBuffer.toByteArray();
        }
        // append shifts the quoted segments past the header text and adds their text.
        msgData.append(SegmentParser.parseMessages(content, msg, depth));
		/*
		 * 再整排空格+“　”
		 */
        text = "\n　";
        appendText(text, msgData);

        // Only a quote that is not at the front gets a trailing newline.
        if (!isFront) {
            appendText("\n", msgData);
        }

        msgData.setQuoting(false);

        // The marker follows whatever summary the inner parse left.
        msgData.setOriginalText(msgData.getOriginalText() + "[引用]");

        int toSeg = msgData.getText().length();
        spacingMsg.setRange(seq, toSeg);

        // The quoted-content part runs from the end of the header to the end of the block.
        spacingMsg.setRightBottomSpacing(contentSeg, toSeg);
        Logger2.info("QuoteSegParser, parse, contentRange=" + contentSeg + "," + toSeg);
    }

    private static int getQuoteColor(int depth) {
        // Starts from the channels of 0xFFF6F8F7 (246, 248, 247) and subtracts 15 per depth level,
        // clamping at 0; depth 1 gives (231, 233, 232).
        int red = Color.red(0xFFF6F8F7);
        int green = Color.green(0xFFF6F8F7);
        int blue = Color.blue(0xFFF6F8F7);

        int delta = 15;
        for (int i = 0; i < depth; i++) {
            red = red > delta ? red - delta : 0;
            green = green > delta ? green - delta : 0;
            blue = blue > delta ? blue - delta : 0;
        }
        return Color.rgb(red, green, blue);

    }
}
