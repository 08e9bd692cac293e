/*
 * Provides the shared base for caches that map short placeholder tags in message text to stored
 * entries. A subclass supplies the tag pattern, the tag type, and the buildKey, buildPlaceholder,
 * createEntry and accumulate methods. obtainTag stores each new entry under its key and the
 * placeholder under the same key in a second map, so findEntry can resolve a matched placeholder
 * back to its entry. The public text methods rerun the pattern over a string and use findEntry to
 * decide which matches count, expand a selection or get serialized. TagEntry carries the title,
 * subtitle and extra fields that serialize and parse turn into newline-separated text.
 */
package com.norraVik.chatMsg.tag;

import android.support.annotation.NonNull;

import com.norraVik.chatMsg.TextSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.HashList;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TagSpanCache<T>
{
    //----------------------------------------------------------------------
    // Type
    //----------------------------------------------------------------------

    public static class TagStats
    {
        int pictures = 0;
        int links = 0;
        public int colorSpans = 0;
        public int emojis = 0;
        int mentions = 0;
        int cards = 0;
        public int charCount = 0;

        // NOTE: 添加类成员的时候记得更新此方法
        public void add(TagStats stats)
        {
            // Every counter is summed into this object. The argument is left unchanged.
            pictures += stats.pictures;
            links += stats.links;
            colorSpans += stats.colorSpans;
            emojis += stats.emojis;
            mentions += stats.mentions;
            cards += stats.cards;
            charCount += stats.charCount;
        }
    }

    /**
     * The base for every entry type. Subclasses add their fields through extraFields and
     * restoreExtras, which must use the same order.
     */
    public static abstract class TagEntry
    {
        private final String lineSeparator = "\n";
    	
        protected abstract String[] extraFields();	// 额外字段, 序列化时逐行追加
    	protected abstract void restoreExtras(String[] extras);
    	
    	// key为占位标签文本, title用于显示
    	private String key = "";
    	private String title = "";
    	private String subtitle = "";
    	
    	void setKey(String key)
    	{
            this.key = key;
    	}

    	String getKey()
    	{
            return this.key;
    	}

    	void setTitle(String title)
    	{
    		this.title = title;
    	}

    	public String getTitle()
    	{
    		return this.title;
    	}

    	void setSubtitle(String subtitle)
    	{
    	    this.subtitle = subtitle;
    	}

    	public String getSubtitle()
    	{
    	    return this.subtitle;
    	}

    	/**
    	 * Example: title "A", subtitle "B" and extras {"1","x"} give "A", the tab-plus-mark
    	 * separator, "B", then "\n1\nx". The key is not written.
    	 */
    	String serialize()
    	{
            String[] extras = extraFields();

            String raw = title + "\t\u202c" + subtitle;
            if(extras != null && extras.length != 0)
            {
                for (int i = 0; i < extras.length; ++i)
                {
                    raw = raw + lineSeparator + extras[i];
                }
            }

            return raw;
    	}

        /**
         * Null or empty text leaves the entry unchanged. Extras are restored before the title
         * fields, and a subclass ignores extras whose count does not match.
         */
        public void parse(String raw)
        {
            if (raw == null || raw.length() == 0)
            {
                return;
            }

            // The first newline divides the title and subtitle line from the extras. A title or
            // subtitle that contains a newline would move text into the extras.
            int pos = raw.indexOf(lineSeparator);
            if (pos != -1)	// 有多行的情况
            {
                String body = raw.substring(0, pos);
                // String.split drops trailing empty strings, so the extras array is shorter than
                // the field count when the last extras are empty.
                String[] extras = raw.substring(pos + lineSeparator.length()).split(lineSeparator);
                restoreExtras(extras);
                raw = body;
            }
            String[] fields = raw.split("\t\u202c"); // NOTE: 在字段为空时，split结果会漏元素，最后一个字段为空时就会这样
            // A single field, or more than three, leaves key, title and subtitle unchanged.
            if (fields.length == 2)
            {
                title = fields[0];
                subtitle = fields[1];
            }
            else if(fields.length == 3)	// 含key字段
            {
            	key = fields[0];
    			title = fields[1];
    			subtitle = fields[2];
            }
        }
    }
    
    //----------------------------------------------------------------------
    // Member
    //----------------------------------------------------------------------

    MainApp app = null;
    /**
     * Passed to TagManager.encodeTag in replaceTags and stored with each range in findTagRanges.
     */
    private int type = -1;
    HashList<String, T> tagsByKey = null;	// ID -> Entry
    HashList<String, String> keysById = null; // tag -> ID
    private String tagPattern = null;
    
    private String bidiMark = "\u202c"; // 追加到占位标签中, 使各占位标签互不相同

    //----------------------------------------------------------------------
    // Method
    //----------------------------------------------------------------------

    protected TagSpanCache(MainApp inApp, String tagPattern, int tagType)
    {
    	this.app = inApp;
        this.tagPattern = tagPattern;
        this.type = tagType;
        
        this.tagsByKey = new HashList<String, T>();
        this.keysById = new HashList<String, String>();
        
        // One mark to start, so the first placeholder built after construction or clear has one
        // mark.
        this.bidiMark = "\u202c";
    }

    /**
     * Empties both maps and resets the marks, so placeholders created earlier no longer resolve.
     */
    public void clear()
    {
        tagsByKey.clear();
        keysById.clear();
        this.bidiMark = "\u202c";
    }

    /**
     * Two lookups: placeholder text to key in keysById, then key to entry in tagsByKey. A null
     * tag, or an unknown one, gives null.
     */
    T findEntry(String tag)
    {
        T entry = null;

        if (tag != null)
        {
            String key = keysById.get(tag);
            if (key != null)
            {
                entry = tagsByKey.get(key);
            }
        }

        return entry;
    }
    
    /**
     * Example: on a fresh cache the first call returns one mark and leaves two, and the next call
     * returns two and leaves three. With increase false the marks stay as they are.
     */
    protected String takeBidiMark(boolean increase)
    {
    	String bidiMark = this.bidiMark;
    	if(increase)
    	{
    		this.bidiMark += "\u202c";
    	}
    	// NOTE:这里返回的值不包含当次的mark数量
    	return bidiMark;
    }

    //----------------------------------------------------------------------
    // Factory
    //----------------------------------------------------------------------

    protected abstract T createEntry(Object... params);

    //----------------------------------------------------------------------
    // Update
    //----------------------------------------------------------------------

    protected abstract String buildKey(Object... params);

    protected abstract String buildPlaceholder(Object... params);

    //----------------------------------------------------------------------
    // Tag
    //----------------------------------------------------------------------

    protected abstract void accumulate(T entry, TagStats stats);

    /**
     * An existing key returns its stored placeholder, and the new displayText is not applied to
     * that entry. The cast to TagEntry assumes every subclass stores TagEntry subtypes, as the
     * shown caches do.
     */
    protected String obtainTag(String displayText, Object... entryParams)
    {
        String key = buildKey(entryParams);

        T entry = tagsByKey.get(key);
        String tag = "";
        if (entry != null)
        {
            tag = ((TagEntry) entry).getKey();
        }

        else
        {
            // buildPlaceholder runs first and uses up a mark, so the new entry and its placeholder
            // are stored together under one key.
            tag = buildPlaceholder(entryParams);
            entry = createEntry(entryParams);
            ((TagEntry) entry).setKey(tag);
            ((TagEntry) entry).setTitle(displayText);
            tagsByKey.append(key, entry);
            keysById.append(tag, key);
        }
        return tag;
    }

    /**
     * selection holds a start and an end offset. Example: tag at [2,5) with selection {3,3} gives
     * s 2 and e 5, so the result is {2, 5-1-0} = {2,4}. Without stored entries or a covering
     * match, the same array comes back unchanged.
     */
    public int[] expandSelection(CharSequence text, int[] selection)
    {
        int sStart = selection[0];
        int sEnd = selection[1];

        if (tagsByKey.size() != 0) // 有标签时
        {
            if (tagPattern != null)
            {
                // The pattern is compiled case-insensitively on every call. Matches that findEntry
                // cannot resolve are skipped.
                Matcher tagMatcher = Pattern.compile(tagPattern, Pattern.CASE_INSENSITIVE).matcher(text);
                int s = -1;
                int e = -1;
                while (tagMatcher.find())
                {
                    String tag = tagMatcher.group();
                    T entry = findEntry(tag);
                    if (entry == null) // 无效标签
                    {
                        continue;
                    }

                    int tStart = tagMatcher.start();
                    int tEnd = tagMatcher.end();
                    // Only the first resolved tag containing each offset is used. An end offset
                    // that falls exactly on a tag end does not count as inside that tag.
                    if (s == -1 && tStart <= sStart && sStart < tEnd)
                    {
                        s = tStart;
                    }
                    if (e == -1 && tStart <= sEnd && sEnd < tEnd)
                    {
                        e = tEnd;
                    }
                }

                if (s != -1 || e != -1)
                {
                    if (s == -1)
                        s = sStart;
                    if (e == -1)
                        e = sEnd;
                    int[] bestSel = new int[] { s, e - 1 - (sEnd - sStart) };
                    // 选区恰好完整覆盖了标签的情况特殊处理
                    if (s != sStart || e != sEnd + 1)
                    {
                        // The new selection is applied only when its start is below its second
                        // value and that value is positive. Otherwise the input is returned.
                        if (bestSel[0] < bestSel[1] && bestSel[1] > 0)
                            selection = bestSel;
                    }
                }
            }
        }

        return selection;
    }

    /**
     * Null text gives all-zero stats. Example: one resolved placeholder of length 6 adds one
     * through accumulate and six to charCount.
     */
    public TagStats parseStats(String text)
    {
        TagStats stats = new TagStats();
        if (text != null)
        {
            Matcher matcher = Pattern.compile(tagPattern, Pattern.CASE_INSENSITIVE).matcher(text);
            while (matcher.find())
            {
                String tag = matcher.group();
                T entry = findEntry(tag);
                if (entry != null)
                {
                    accumulate(entry, stats);
                    stats.charCount += tag.length();
                }
            }
        }
        return stats;
    }

    /**
     * Unlike the other scans, this one is case-sensitive and keeps matches that findEntry cannot
     * resolve. Null text gives an empty list.
     */
    public List<TextSpan> findTagRanges(CharSequence text)
    {
        List<TextSpan> tagRanges = new ArrayList<TextSpan>();
        if (text != null)
        {
            Matcher matcher = Pattern.compile(tagPattern).matcher(text);
            while (matcher.find())
            {
                TextSpan region = new TextSpan();
                region.setStart(matcher.start());
                region.setCount(matcher.end());
                // The match end goes into count and the tag type into end, and
                // TagManager.findTagRanges reads them back in that way.
                region.setEnd(type);
                tagRanges.add(region);
            }
        }

        return tagRanges;
    }

    /**
     * Removes every pattern match, whether or not it resolves to an entry.
     */
    public String stripTags(@NonNull String text)
    {
        return text.replaceAll(tagPattern, "");
    }

    /**
     * Null uiText becomes "". Only matches that resolve to an entry are replaced, and their cached
     * entry keeps msgText as its subtitle afterwards.
     */
    public String replaceTags(String uiText, String msgText)
    {
        if (uiText == null)
        {
            uiText = "";
        }
        else if (tagPattern != null)
        {
            // The matcher keeps reading the original string while uiText is rebuilt, so its
            // offsets are shifted by tagLengthChanged.
            Matcher matcher = Pattern.compile(tagPattern, Pattern.CASE_INSENSITIVE).matcher(uiText);
            int tagLengthChanged = 0; // 标签转义从而造成的内容增长字长
            while (matcher.find())
            {
                String tag = matcher.group();
                int tStart = matcher.start();
                int tEnd = matcher.end();
                T entry = findEntry(tag);
                if(entry == null)
                {
                    continue;
                }
                TagEntry tEntry = (TagEntry)entry;
                tEntry.setSubtitle(msgText);
                tag = TagManager.encodeTag(this.type, tEntry.serialize());
                // Example: a 3-character tag at [4,7) replaced by 20 characters adds 17, so the
                // next match at [10,13) is spliced at [27,30).
                uiText = uiText.substring(0, tStart + tagLengthChanged) + tag + uiText.substring(tEnd + tagLengthChanged);
                tagLengthChanged += (tag.length() - (tEnd - tStart));
            }

        }
        return uiText;
    }
}
