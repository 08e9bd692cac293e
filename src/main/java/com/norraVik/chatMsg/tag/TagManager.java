/*
 * Groups six tag caches behind one object and fans each text operation out to them in turn:
 * selection expansion, stats, serialization of placeholders, range finding, stripping and
 * clearing. For selection, replacement and stripping, each cache receives the result of the cache
 * before it. encodeTag and dispatchTag are the two ends of the wire form: encodeTag prefixes a
 * payload with its tag type, and dispatchTag splits that prefix off again and hands the payload to
 * the packer for that type.
 */
package com.norraVik.chatMsg.tag;

import android.support.annotation.NonNull;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.ImageTagHandler;
import com.norraVik.chatMsg.TextSpan;
import com.norraVik.chatMsg.pack.BasePacker;
import com.norraVik.chatMsg.pack.ExImageSegPacker;
import com.norraVik.chatMsg.pack.GidPacker;
import com.norraVik.chatMsg.pack.JsonPacker;
import com.norraVik.chatMsg.pack.NameCardSegPacker;
import com.norraVik.chatMsg.pack.QuotePacker;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TagManager
{
    private MainApp app = null;
    
    private BusinessCardCache businessCards = null;
    private QuoteSegment pictureTags = null;
    private ImageTagHandler textTags = null;
    private SpannableTagCache richTags = null;
    private GroupCardCache groupCardTags = null;
    private NameCardCache nameCardTags = null;
    
    /**
     * All caches share the same MainApp and each starts empty, so placeholders only resolve once
     * the matching buildTag or toTag has been called.
     */
    public TagManager(MainApp inApp)
    {
    	this.app = inApp;
        this.businessCards = new BusinessCardCache(app);
        this.textTags = new ImageTagHandler(app);
        this.pictureTags = new QuoteSegment(app);
        this.richTags = new SpannableTagCache(app);
        this.groupCardTags = new GroupCardCache(app);
        this.nameCardTags = new NameCardCache(app);
    }
    
    public ImageTagHandler getTextTags()
    {
        return this.textTags;
    }
    
    public BusinessCardCache getBusinessCards()
    {
        return this.businessCards;
    }
    
    public QuoteSegment getPictureTags()
    {
        return this.pictureTags;
    }
    
    public SpannableTagCache getRichTags()
    {
        return this.richTags;
    }

    public GroupCardCache getGroupCardTags()
    {
        return this.groupCardTags;
    }

    public NameCardCache getNameCardTags()
    {
    	return this.nameCardTags;
    }
    
    /**
     * Each cache adjusts the selection returned by the previous one, so a selection already
     * widened over one tag can widen again over another. richTags takes no part here.
     */
    public int[] expandSelection(CharSequence text, int[] selection)
    {
        int[] newSel = pictureTags.expandSelection(text, selection);
        newSel = businessCards.expandSelection(text, newSel);
        newSel = textTags.expandSelection(text, newSel);
        newSel = groupCardTags.expandSelection(text, newSel);
        newSel = nameCardTags.expandSelection(text, newSel);

        return newSel;
    }
    
    /**
     * Sums the counts from all six caches into a new TagStats. Only placeholders that resolve to a
     * stored entry add to the counts.
     */
    public TagSpanCache.TagStats parseStats(String text)
    {
        TagSpanCache.TagStats stats = new TagSpanCache.TagStats();
        stats.add(pictureTags.parseStats(text));
        stats.add(businessCards.parseStats(text));
        stats.add(textTags.parseStats(text));
        stats.add(richTags.parseStats(text));
        stats.add(groupCardTags.parseStats(text));
        stats.add(nameCardTags.parseStats(text));

        return stats;
    }

    /**
     * Swaps each resolved placeholder for its encoded form, with msgText stored as the entry
     * subtitle. richTags is not included, so @!#1& markers pass through unchanged.
     */
    public String replaceTags(String uiText, String msgText)
    {
        uiText = pictureTags.replaceTags(uiText, msgText);
        uiText = businessCards.replaceTags(uiText, msgText);
        uiText = groupCardTags.replaceTags(uiText, msgText);
        uiText = textTags.replaceTags(uiText, msgText);
        uiText = nameCardTags.replaceTags(uiText, msgText);

        return uiText;
    }
    
    /**
     * Collects the match ranges from every cache, sorts them by start, and drops any range that
     * overlaps the last range kept.
     */
    public List<TextSpan> findTagRanges(@NonNull CharSequence text) // 使用CharSequence类型, 方便Editable类
    {
        List<TextSpan> allRanges = new ArrayList<TextSpan>();
        allRanges.addAll(pictureTags.findTagRanges(text));
        allRanges.addAll(textTags.findTagRanges(text));
        allRanges.addAll(richTags.findTagRanges(text));
        allRanges.addAll(businessCards.findTagRanges(text));
        allRanges.addAll(groupCardTags.findTagRanges(text));
        allRanges.addAll(nameCardTags.findTagRanges(text));
        // Collections.sort is stable, so ranges with equal starts keep the order in which they
        // were added, and the first of them wins the overlap check.
        Collections.sort(allRanges, new Comparator<Object>()
        {
            @Override
            public int compare(Object lhs, Object rhs)
            {
                return compareByStart((TextSpan) lhs, (TextSpan) rhs);
            }
            
            private int compareByStart(TextSpan q1, TextSpan q2)
            {
                return q1.getStart() == q2.getStart() ? 0 : (q1.getStart() > q2.getStart() ? 1 : -1);
            }
        });
        // 检查重叠
        TextSpan lastRange = null;
        Iterator<TextSpan> iter = allRanges.iterator();
        while (iter.hasNext())
        {
        	TextSpan range = iter.next();
            if (lastRange == null)
            {
                lastRange = range;
            }

            else
            {
                // For ranges built by TagSpanCache.findTagRanges, getCount holds the match end
                // offset and getEnd holds the tag type.
                int lastEnd = lastRange.getCount();
                if (range.getStart() < lastEnd)
                {
                    // Example: with ranges [2,10) and [5,8), the second starts at 5, before the
                    // kept end of 10, so it is removed.
                    iter.remove();
                }

                else
                    lastRange = range;
            }
        }
        
        return allRanges;
    }

    public String stripTags(@NonNull String text)
    {
        String newText = pictureTags.stripTags(text);
        newText = textTags.stripTags(newText);
        newText = richTags.stripTags(newText);
        newText = businessCards.stripTags(newText);
        newText = groupCardTags.stripTags(newText);
        newText = nameCardTags.stripTags(newText);
        
        return newText;
    }
    
    /**
     * After this, placeholders still present in text no longer resolve, and each TagSpanCache
     * restarts its marks at one.
     */
    public void clearAll()
    {
    	textTags.clear();
    	businessCards.clear();
        pictureTags.clear();
        richTags.clear();
        groupCardTags.clear();
        nameCardTags.clear();
    }
    
    /**
     * Example: type 4 with blob "b" builds raw "4&b" before BasePacker wraps it with id 11.
     */
    public static String encodeTag(int tagType, String blob)
    {
    	String raw = tagType + "&" + blob;
        return BasePacker.buildTaggedMsg(11, raw);
    }

    /**
     * Splits at the first '&' only, so the payload itself may contain '&'. Text without any '&' is
     * ignored.
     */
    public static void dispatchTag(String raw, SimpleByteBuffer buffer, ChatMsg chatMsg)
    {
        int splitPos = raw.indexOf("&");

        if (splitPos >= 0)
        {
            // Integer.valueOf throws NumberFormatException when the prefix is not a number.
            int type = Integer.valueOf(raw.substring(0, splitPos));
            String tag = raw.substring(splitPos + "&".length());

            switch (type){
                case 0:
                    JsonPacker.packNameCard(tag, buffer);
                    break;

                case 1:
                    ExImageSegPacker.packCopiedImage(tag, buffer, chatMsg);
                    break;

                case 2:
                    QuotePacker.packQuoteRecords(tag, buffer, chatMsg);
                    break;

                case 4:
                    GidPacker.packGid(tag, buffer);
                    break;

                case 5:
                    NameCardSegPacker.packChatRecord(tag, buffer);
                    break;

                // Types without a case, including 3, add nothing to the buffer.
                default:
                    break;
            }
        }
    }
}
