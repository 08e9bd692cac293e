/*
 * Decodes a name-card segment into CardSpanData objects, appending one bracketed label per card to
 * the message text and recording each card's character ranges. parse reads a little-endian card
 * count from a shared ReadBuffer, then calls readCard once per card. readCard consumes fields in
 * an order chosen by the group id. Quoting is switched on only while card text is appended, and
 * the original text then gets one plain label per card.
 */
package com.norraVik.chatMsg.parser;

import android.text.TextUtils;

import com.norraVik.chatMsg.content.CardSpanData;
import com.norraVik.net.ReadBuffer;

class CardParser extends MsgHandlerBase {
    /**
     * Created lazily once and reused; each parse call points it at the new payload before reading.
     */
    private static ReadBuffer reader = null;

    public static void parse(final ByteSegment byteSeg, final MsgData msgData, int charCount) {
        msgData.setQuoting(true);

        if (reader == null) {
            reader = new ReadBuffer(null);
        }

        reader.setData(byteSeg.getPayload());

        final int count = reader.readShortLE();
        final String tmpStr = msgData.getText();
        // A newline goes in first only when there is at least one card and existing text does not
        // already end in one. charCount advances with it so the ranges stay aligned with the text.
        if ((count != 0) && (TextUtils.isEmpty(tmpStr) == false) && (tmpStr.endsWith("\n") == false)) {
            final String strNlt = "\n";
            appendText(strNlt, msgData);
            charCount += strNlt.length();
        }

        int rangeStart = charCount;
        int rangeEnd = 0;

        for (int i = 0; i < count; ++i) {
            // push all name cards
            final CardSpanData objRange = readCard(reader);

            final String text = "[名片] (" + objRange.getText() + ")";
            // setRange covers just the label; setRange2 below also includes the separator. For
            // example, with rangeStart 10 and a label of length 8, range is 10–18, range2 is 10–19
            // for a non-last card, and the next card starts at 19.
            objRange.setRange(rangeStart, rangeStart + text.length());
            msgData.addSegment(objRange);

            appendText(text, msgData);
            charCount += text.length();

            String sepStr = "\n";
            if (i == (count - 1)) {
                // 最后一张名片后不需要加换行
                sepStr = "";
            }
            appendText(sepStr, msgData);
            charCount += sepStr.length();
            rangeEnd = charCount;

            objRange.setRange2(rangeStart, rangeEnd);
            rangeStart = rangeEnd;
        }

        msgData.setQuoting(false);

        // Appends one label per card without the card's own text, after quoting has been turned
        // off.
        for (int i = 0; i < count; i++) {
            final String originalText = msgData.getOriginalText();
            msgData.setOriginalText(originalText + "[名片]");
        }
    }

    private static CardSpanData readCard(final ReadBuffer reader) {
        final CardSpanData objCard = new CardSpanData();

        final byte gid = reader.readByte(); // 集合ID
        objCard.setGroupId(gid);

        // The group id must be read first because each case consumes a different field sequence.
        // Any other id reads nothing more and leaves a card with only its group id.
        switch (objCard.getGroupId()) {
            case 0:
            case 1:
            case 2: {
                final int clik = reader.readByte(); // jump
                final int id = reader.readIntLE(); // 唯一标示
                final String title = reader.readUtf16LeString(); // title
                final String text = reader.readUtf16LeString(); // 描述信息
                final String imageUrl = reader.readUtf16LeString(); // picPath
                final String thumbnail = reader.readUtf16LeString();
                final String extra = reader.readUtf16LeString();
                final String link = reader.readUtf16LeString(); // 图片链接

                objCard.setSpanId(id);
                objCard.setText(text);
                objCard.setTitle(title);
                objCard.setClickable(clik == 1);
                objCard.setImageUrl(imageUrl);
                objCard.setThumbUrl(thumbnail);
                objCard.setExtra(extra);
                objCard.setLink(link);

                // Only group 1 carries a level, read after the eight common fields.
                if (objCard.getGroupId() == 1) {
                    // 等级
                    objCard.setLevel(reader.readIntLE());
                }
                break;
            }
            case 3: // 详细
            {
                final int id = reader.readIntLE(); // id
                final String tag = reader.readUtf16LeString();

                objCard.setSpanId(id);
                objCard.setText(tag);
                break;
            }
        }

        return objCard;
    }
}
