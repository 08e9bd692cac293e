package com.zallarix.sdk.contact.view.widget.indexrecyclerview.pinyin;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Splits a name into index entries for sorting and searching: each Chinese character becomes a
 * PINYIN entry keyed by its upper-case pinyin ("张" gives "ZHANG"), a run of Latin characters a
 * LATIN entry keyed by its upper-case text, and a run of other characters an UNKNOWN entry keyed
 * by itself. Whitespace only separates entries.
 */
public class PinyinIndexer {
    public static final int LATIN = 1;
    public static final int PINYIN = 2;
    public static final int UNKNOWN = 3;

    private static PinyinIndexer instance;

    private Transliterator transliterator;
    private final HashMap<Character, String> cache = new HashMap<Character, String>();

    public static class IndexEntry {
        public int type;
        public String source;
        public String key;

        public IndexEntry(int type, String source, String key) {
            this.type = type;
            this.source = source;
            this.key = key;
        }
    }

    public static synchronized PinyinIndexer getInstance() {
        if (instance == null) {
            instance = new PinyinIndexer();
        }
        return instance;
    }

    private PinyinIndexer() {
    }

    /**
     * Entries of the name in order; an empty list for a null or blank name.
     */
    public List<IndexEntry> getIndexEntries(String name) {
        List<IndexEntry> entries = new ArrayList<IndexEntry>();
        if (TextUtils.isEmpty(name)) {
            return entries;
        }
        StringBuilder run = new StringBuilder();
        int runType = LATIN;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isWhitespace(c)) {
                addRun(entries, run, runType);
                continue;
            }
            if (isHan(c)) {
                addRun(entries, run, runType);
                String pinyin = spell(c);
                if (pinyin != null) {
                    entries.add(new IndexEntry(PINYIN, String.valueOf(c), pinyin));
                } else {
                    entries.add(new IndexEntry(UNKNOWN, String.valueOf(c), String.valueOf(c)));
                }
                continue;
            }
            int type = c < 256 ? LATIN : UNKNOWN;
            if (run.length() > 0 && type != runType) {
                addRun(entries, run, runType);
            }
            runType = type;
            run.append(c);
        }
        addRun(entries, run, runType);
        return entries;
    }

    /**
     * The keys joined: "张三" gives "ZHANGSAN".
     */
    public static String getFullPinyin(List<IndexEntry> entries) {
        StringBuilder sb = new StringBuilder();
        for (IndexEntry entry : entries) {
            sb.append(entry.key);
        }
        return sb.toString();
    }

    /**
     * The first letter of each key: "张三" gives "ZS".
     */
    public static String getInitials(List<IndexEntry> entries) {
        StringBuilder sb = new StringBuilder();
        for (IndexEntry entry : entries) {
            if (!TextUtils.isEmpty(entry.key)) {
                sb.append(entry.key.charAt(0));
            }
        }
        return sb.toString();
    }

    private static void addRun(List<IndexEntry> entries, StringBuilder run, int type) {
        if (run.length() > 0) {
            String source = run.toString();
            String key = type == LATIN ? source.toUpperCase(Locale.ENGLISH) : source;
            entries.add(new IndexEntry(type, source, key));
            run.setLength(0);
        }
    }

    private static boolean isHan(char c) {
        return c >= 0x4e00 && c <= 0x9fa5;
    }

    /**
     * Upper-case pinyin without tones, or null when the platform cannot spell it.
     */
    private synchronized String spell(char c) {
        String pinyin = cache.get(c);
        if (pinyin == null && !cache.containsKey(c)) {
            try {
                if (transliterator == null) {
                    transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                pinyin = transliterator.transliterate(String.valueOf(c)).trim()
                        .toUpperCase(Locale.ENGLISH);
                if (pinyin.length() == 0 || isHan(pinyin.charAt(0))) {
                    pinyin = null;
                }
            } catch (Throwable t) {
                pinyin = null;
            }
            cache.put(c, pinyin);
        }
        return pinyin;
    }
}
