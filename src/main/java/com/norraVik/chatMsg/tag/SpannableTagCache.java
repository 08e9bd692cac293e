/*
 * Turns inline @!#1&...#!@ markers into spanned text. toTag registers a path as an entry whose key
 * and tag are both the path itself, instead of using a generated placeholder. render scans an
 * Editable for the markers, rebuilds it with the plain text copied through and each marker
 * replaced by a SpannableString from the entry's GifMessage layout, then adds emoji spans. The
 * maps inherited from TagSpanCache are filled by the overridden obtainTag and read back through
 * findEntry.
 */
package com.norraVik.chatMsg.tag;

import android.text.Editable;
import android.text.SpannableString;

import com.norraVik.chatMsg.content.GifMessage;
import com.norraVik.core.MainApp;
import com.norraVik.misc.TextAnalysisUtil;

/**
 * 用于追加/解析 @!#1&...#!@ 形式的标签
 */
public class SpannableTagCache extends TagSpanCache<SpannableTagCache.SpannableEntry>
{
    //----------------------------------------------------------------------
    // Type
    //----------------------------------------------------------------------

    protected static class SpannableEntry extends TagEntry
    {
        private String text = "";

        /**
         * Each entry gets its own GifMessage layout. fillEntry sets that layout's path and range.
         */
        SpannableEntry(MainApp app)
        {
            this.app = app;
            layout = new GifMessage(true);
        }

        //----------------------------------------------------------------------
        // Member
        //----------------------------------------------------------------------

        private MainApp app = null;
        private GifMessage layout = null;

        //----------------------------------------------------------------------
        // Method
        //----------------------------------------------------------------------

        GifMessage getLayout()
        {
            return layout;
        }

        /**
         * Builds a new SpannableString from the stored path on each call. It applies the layout's
         * span and then calls clearSpan on the same layout before returning.
         */
        SpannableString buildSpannable()
        {
            String path = layout.getPath();
            SpannableString ss = new SpannableString(path);
            layout.applySpan(app, ss);
            layout.clearSpan();
            return ss;
        }

        @Override
        protected String[] extraFields()
        {
            return new String[] { text };
        }

        @Override
        protected void restoreExtras(String[] extras)
        {
            // Only a single extra is applied. parse passes the result of String.split, which is
            // not null.
            if (extras.length == 1)
            {
                this.text = extras[0];
            }
        }
    }

    //----------------------------------------------------------------------
    // Method
    //----------------------------------------------------------------------

    SpannableTagCache(MainApp inApp)
    {
        // Tag type 3. The body allows word characters plus the characters $ # = . and -, so a path
        // with other characters never matches in stripTags or findTagRanges.
        super(inApp, "@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@", 3);
    }

    /**
     * The returned tag equals the path, because the overridden obtainTag uses the layout path as
     * the tag. The empty display text becomes the entry title.
     */
    public String toTag(String path)
    {
        return this.obtainTag("", new Object[] { path });
    }

    public void render(Editable edit)
    {
        String content = edit.toString();
        // The content is copied out first, then the Editable is emptied, so the loop rebuilds it
        // by appending in reading order.
        edit.replace(0, content.length(), "");
        // For empty content the Editable stays empty and no emoji spans are added.
        if (content.length() > 0)
        {
            int nextEndPos = 0;
            int head = 0;
            int tail = 0;
            do
            {
                head = content.indexOf("@!#1&", head);
                tail = content.indexOf("#!@", tail);

                // 过滤掉异常标签
                if (tail == -1 || head == -1)
                {
                    // 加上剩余的部分
                    edit.append(content.substring(nextEndPos));
                    break;
                }

                // A closer found before the current opener is stray, so the closer search restarts
                // just past the opener.
                if (tail < head)
                {
                    tail = head + "@!#1&".length() + 1;
                    continue;
                }

                // 检查标签的结构
                int sub = content.indexOf("@!#1&", head + "@!#1&".length() + 1);
                if (sub != -1 && sub <= tail)
                {
                    // 标签内又出现开始符, 从该处重新匹配
                    if (sub < tail)
                    {
                        head = sub;
                    }
                    continue;
                }

                if (nextEndPos < head) // 有文字
                {
                    edit.append(content.substring(nextEndPos, head));
                }

                // Text up to and including the closer is now consumed. When this reaches the
                // content length, the do-while ends without a final append.
                nextEndPos = tail + "#!@".length();

                String tag = content.substring(head + "@!#1&".length(), tail);
                // 显示内容
                SpannableString spanned = toSpannable(toTag(tag));
                // toSpannable returns null only when findEntry misses. In that case the marker
                // text is dropped from the output.
                if (spanned != null)
                {
                    edit.insert(edit.length(), spanned);
                }
                // Both searches resume just past the current match so the same marker is not found
                // again.
                head = head + "@!#1&".length() + 1;
                tail = tail + "#!@".length() + 1;

            } while (nextEndPos != content.length());

            TextAnalysisUtil.addEmojiSpans(edit, app, null);
        }
    }

    @Override
    protected String obtainTag(String displayText, Object... entryParams)
    {
    	// Unlike the base version, no bidi mark is used up: the tag stored in keysById is the
    	// layout path itself.
    	String id = buildKey(entryParams);

        SpannableEntry entry = tagsByKey.get(id);
        String tag = "";
        if (entry != null)
        {
            tag = entry.getKey();
        }

        else
        {
            entry = fillEntry(entryParams);
            // fillEntry set this path from params[0], so the tag equals the key, and
            // findEntry(path) resolves through both maps.
            tag = entry.getLayout().getPath();
            entry.setKey(tag);
            entry.setTitle(displayText);
            tagsByKey.append(id, entry);
            keysById.append(tag, id);
        }
        return tag;
    }

    @Override
    protected String buildKey(Object... params)
    {
        return (String) params[0];
    }

    @Override
    protected String buildPlaceholder(Object... params)
    {
        // Unused by the overridden obtainTag, which takes its tag from the layout path.
        return "";
    }

    @Override
    protected SpannableEntry createEntry(Object... params)
    {
        return fillEntry(params);
    }
    
    protected SpannableEntry fillEntry(Object... params)
    {
        SpannableEntry entry = new SpannableEntry(app);
        GifMessage layout = entry.getLayout();
        layout.setPath((String) params[0]);
        // The range covers the whole path, which matches the string buildSpannable creates from
        // that path.
        layout.setRange(0, layout.getPath().length());
        return entry;
    }

    @Override
    protected void accumulate(SpannableEntry entry, TagStats stats)
    {
        // Counted under emojis, not cards.
        stats.emojis++;
    }

    /**
     * Returns null for a tag that toTag or obtainTag never registered, or that was removed by
     * clear.
     */
    public SpannableString toSpannable(String tag)
    {
        SpannableEntry entry = findEntry(tag);
        if (entry == null)
        {
            return null;
        }
        return entry.buildSpannable();
    }
}
