/*
 * Finds phone numbers, links and emoji in text and reports each one through LinkCallback as a
 * range with a type code. It also attaches emoticon spans to editable text in the background.
 * findLinksAndPhones runs one combined pattern and sorts every match: all-digit matches pass date
 * and boundary checks before being reported as phones, and the rest are reported as links or
 * emoji. addEmojiSpans checks for emoji first and sends only text that has some to a single-thread
 * pool. The pool sets a span for each emoji and then posts the completion callback to the main
 * thread.
 */
package com.norraVik.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;

import com.norraVik.chatMsg.content.EmoticonMessage;
import com.norraVik.core.MainApp;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 负责文本分析
 * 所有和文本内容分析闭环的逻辑和方法归纳在此
 */

public class TextAnalysisUtil {

    /**
     * start is inclusive and end exclusive, taken from Matcher.start and end. For phone numbers,
     * text has its separators removed, so it can be shorter than end minus start.
     */
    public interface LinkCallback {
        /**
         * @param text  识别到的文本，有可能是手机号码、链接、表情，表情内容例如
         *              [\ud83d\ude02][\ud83d\ude02][\ud83d\ude02][\ud83d\ude02][\ud83d\ude02][\ud83d\ude02]
         * @param start text 在输入文本中的开始下标
         * @param end   text 在输入文本中的结束下标
         * @param type  手机号|链接|表情
         */
        public void onLinkFound(String text, int start, int end, int type);
    }

    /**
     * Built on first use and shared by all callers. emojiPattern is compiled by whichever of
     * containsEmoji or markEmojis runs first.
     */
    private static Pattern linkPattern = null, emojiPattern = null;   //电话链接捕捉表达式
    private static Pattern datePattern = null;        //日期捕捉表达式
    /**
     * Type codes handed to onLinkFound; findLinksAndPhones produces only these three.
     */
    private static final int LINK_TYPE_NO_HTTP = 3;
    private static final int LINK_TYPE_PHONE = 20;
    private static final int LINK_TYPE_EMOJI = 26;

    /*
     * 分析一个字符串中的链接
     * @param mesStr 原始字符串
     * @param c 捕捉链接时的回调
     */
    public static void findLinksAndPhones(CharSequence mesStr, LinkCallback c) {
        int mesStrLen = mesStr.length();
        Matcher m;
        // CASE_INSENSITIVE lets the scheme and top-level-domain alternatives match in any letter
        // case.
        if (linkPattern == null) {
            // 依次匹配：http链接|域名或IP|电话号码|各地特殊号码|表情
            linkPattern = Pattern.compile("(https?://|itms-services:///)([a-z0-9_\\\\+-.$#~`^=@%&!?/:])+|((itms-apps://)?((?<!(@|[a-z0-9]))([a-z0-9][a-z0-9-]*[\\\\.])+(com|net|org|edu|gov|cn|mil|info|biz|us|asia|name|tel|xxx|xyz|hk|tw|de|tk|cc|wang)(?![a-z])|(?<![0-9])(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}(1[0-9]{2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])(?![0-9]))(:[0-9]{1,5})?(/[a-z0-9_\\\\+-.$#~`^=@%&!?:;<>]+)*)|([+]?([0-9][-\\t\\x0B\\f\\r]?){6,14}[0-9])|(12((1(21|1[07]))|(3([91]5|33|58|6[569]))))|(955(0[018]|1[1289]|2[28]|33|5[589]|6[1678]|77|88|9[958]))|(100([01]0|86))|(11[68]114)|[\\ud83c\\udc00-\\ud83c\\udfff]|[\\ud83d\\udc00-\\ud83d\\udfff]|[\\u2600-\\u27ff]|\\ud83e\\udd19|\\ud83e\\udd14|\\ud83e\\udd2b|\\ud83e\\udd2d",
                    Pattern.CASE_INSENSITIVE);
        }

        m = linkPattern.matcher(mesStr);

        while (m.find()) {

            String match = m.group();
            int startPos = m.start();
            int endPos = m.end();

            // Removes the hyphen, tab, vertical-tab, form-feed and carriage-return separators that
            // the phone alternative allows between digits, so 12-34-567 becomes 1234567. Plain
            // spaces are not separators, so a space ends a number.
            String numContent = match.replaceAll("[-\\t\\x0B\\f\\r]", ""); // 过滤掉非数字字符
            // A match counts as a phone when only '+' and digits remain, which includes the fixed
            // short-number alternatives. Links and emoji leave other characters and go to the else
            // branch.
            if ("".equals(numContent.replaceAll("[+0-9]", ""))) { //如果全是数字了，是纯电话链接
                // Date-shaped numbers are skipped. For example, 1234-56-78 matches the phone
                // pattern, but isDateString accepts it as a date, so it is dropped.
                if (isDateString(match)) {
                    continue;
                }

                boolean ischoose = false;

                // A leading '+' skips the start-boundary check, but the end boundary is still
                // checked.
                if (match.charAt(0) == '+') {
                    ischoose = true;
                }

                if (!ischoose) {
                    // The defaults 'a' and 'b' are non-digits, so neighbours that fall outside the
                    // text count as a boundary.
                    char startChar2 = 'b';
                    char startChar = 'a';

                    // Example: in "tel 1234567 ok" the match spans 4 to 11. The characters before
                    // it are ' ' then 'l', and after it ' ' then 'o', so both checks pass. In "9
                    // 1234567" the start check sees ' ' then '9' and rejects the match.
                    if (startPos > 1) {
                        startChar = mesStr.charAt(startPos - 1);
                        startChar2 = mesStr.charAt(startPos - 2);
                    } else if (startPos == 1) {
                        startChar = mesStr.charAt(startPos - 1);
                    }

                    ischoose = isPhoneBoundary(startChar, startChar2);
                }

                if (ischoose) {
                    char endChar = 'a';
                    char endChar2 = 'b';

                    // The end works the same way: a match at the very end has both neighbours
                    // defaulted, and a match with one character left has only the second
                    // defaulted.
                    if (endPos < mesStrLen - 1) {
                        endChar = mesStr.charAt(endPos);
                        endChar2 = mesStr.charAt(endPos + 1);
                    } else if (endPos == mesStrLen - 1) {
                        endChar = mesStr.charAt(endPos);
                    }

                    ischoose = isPhoneBoundary(endChar, endChar2);
                }

                if (ischoose) {
                    // The stripped number is reported together with the range it had in the
                    // original text.
                    c.onLinkFound(numContent, startPos, endPos, LINK_TYPE_PHONE);
                }

            } else {
                // The stripped match is checked again against the link alternatives only, which
                // here also allow a space in URL characters. Both http(s) links and bare domains
                // or IP addresses pass and get LINK_TYPE_NO_HTTP. Matches that fail, including the
                // emoji alternatives, get the emoji type.
                if (numContent.matches("(?i)(https?://|itms-services:///)([a-z0-9_\\\\+-.$#~`^=@%&!?/: ])+|((itms-apps://)?((?<!(@|[a-z0-9]))([a-z0-9][a-z0-9-]*[\\\\.])+(com|net|org|edu|gov|cn|mil|info|biz|us|asia|name|tel|xxx|xyz|hk|tw|de|tk|cc|wang)(?![a-z])|(?<![0-9])(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}(1[0-9]{2}|2[0-4][0-9]|25[0-5]|[1-9][0-9]|[0-9])(?![0-9]))(:[0-9]{1,5})?(/[a-z0-9_\\\\+-.$#~`^=@%&!?:;<>]+)*)")) { // 链接或域名
                    c.onLinkFound(match, startPos, endPos, LINK_TYPE_NO_HTTP); // 处理无http域名
                } else {
                    c.onLinkFound(match, startPos, endPos, LINK_TYPE_EMOJI); // 表情
                }

            }

        }

    }


    /**
     * Receives the same Editable that was passed in, with spans added when emoji were found.
     */
    public interface AnalysisCallback {
        public void onAnalysisDone(Editable mesStr);
    }

    // 静态内部对象：线程池对象（单例）
    static class EmojiThreadPool {
        /**
         * The core size is 1 and the LinkedBlockingQueue is unbounded, so ThreadPoolExecutor never
         * starts more than the core thread and tasks run one at a time in submission order.
         * allowCoreThreadTimeOut lets that thread exit after 1 second idle, and the next task
         * starts a new one.
         */
        private ThreadPoolExecutor exector;
        private Handler mainHandler;
        private static EmojiThreadPool instance;

        // 最小线程数量
        private final int corePoolSize = 1;
        // 最大线程数量
        private final int maxPoolSize = 100;
        // 非核心线程保持时间长度（秒）
        private final int keepAliveSeconds = 1;

        private void initHandler(){
            mainHandler = new Handler(Looper.getMainLooper());
        }

        private void initExecutor(){
            exector = new ThreadPoolExecutor(
                    corePoolSize, // 初始库大小（核心池大小）
                    maxPoolSize, // 最大线程数量
                    keepAliveSeconds, // 非核心线程保持时间长度
                    TimeUnit.SECONDS, // 时间单位
                    new LinkedBlockingQueue<Runnable>()); // 任务等待队列
            exector.allowCoreThreadTimeOut(true);
        }

        private EmojiThreadPool() {
            initExecutor();
            initHandler();
        }

        // 单例
        public static EmojiThreadPool getInstance() {
            // The first caller builds the pool, and every later call returns that same instance.
            if (instance == null) {
                synchronized (EmojiThreadPool.class) {
                    if (instance == null) {
                        instance = new EmojiThreadPool();
                    }
                }
            }

            return instance;
        }


        public void runEmojiTask(final Editable editable, final Context context, final AnalysisCallback callback) {

            try {
                // A missing or shut-down executor or handler is rebuilt here, so the pool still
                // accepts tasks after being shut down.
                if (exector == null || exector.isShutdown() || exector.isTerminated()){
                    initExecutor();
                }

                if (mainHandler == null){
                    initHandler();
                }

                // If execute throws, the error is caught below and onAnalysisDone is never called
                // for this text.
                exector.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Emoji are found and spans are set on the Editable on the pool thread,
                        // before the completion is posted.
                        markEmojis(editable, new LinkCallback() {
                            @Override
                            public void onLinkFound(String text, int start,
                                                    int end, int type) {
                                EmoticonMessage emoticon = new EmoticonMessage();
                                emoticon.setPath(EmoticonMessage.codeToFileName(text));
                                emoticon.setCode(text);
                                // The emoji code gives an image path and a span built with the
                                // application instance. When no span results, that range stays
                                // plain text.
                                Object span = emoticon.getSpan(MainApp.getInstance());
                                if (span != null)
                                    editable.setSpan(span, start, end,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                else {
                                    Logger2.debug("CCTextAnalysisUtil emoji span is null:" + text);
                                }
                            }
                        });

                        // Posting through a main-Looper Handler delivers onAnalysisDone on the
                        // main thread, after all spans for this text are set.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onAnalysisDone(editable);
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.debug("CCTextAnalysisUtil EmojiThreadPool execute exception:" + e.getMessage());
            }

        }
    }

    /**
     * Text that is empty or has no emoji gets onAnalysisDone at once, on the calling thread. Text
     * with emoji gets it later, on the main thread. A null callback is allowed on every path.
     */
    public static void addEmojiSpans(final Editable mesStr, final Context context, AnalysisCallback callback) {
        if (!TextUtils.isEmpty(mesStr)) {
            if (containsEmoji(mesStr)) {
                EmojiThreadPool.getInstance().runEmojiTask(mesStr, context, callback);
            } else if (callback != null) {
                callback.onAnalysisDone(mesStr);
            }
        } else {
            if (callback != null) {
                callback.onAnalysisDone(mesStr);
            }
        }
    }

    /**
     * Stops at the first match, so it only tells whether any emoji is present.
     */
    private static boolean containsEmoji(Editable mesStr) {
        if (emojiPattern == null) {
            // 同一表情在不同系统上的内容可能不同，例如\ud83d\ude02和\ud83d\ude02\ud83c\udffb，
            // 肤色修饰符 [\ud83c\udffb]-[\ud83c\udfff] 也包含在第一个范围内

            String regEmoji1="[\\ud83c\\udc00-\\ud83c\\udfff]";
            String regEmoji2="[\\ud83d\\udc00-\\ud83d\\udfff]";
            String regEmoji3="[\\u2600-\\u27ff]";
            String regEmoji4="\\ud83e\\udd19";//🤙
            String regEmoji5="\\ud83e\\udd14";//🤔
            String regEmoji6="\\ud83e\\udd2b";//🤫
            String regEmoji7="\\ud83e\\udd2d";//🤭
            String emojiWrap = "%s|%s|%s|%s|%s|%s|%s";
            String str = String.format(emojiWrap, regEmoji1, regEmoji2, regEmoji3,regEmoji4,regEmoji5,regEmoji6,regEmoji7);

            emojiPattern = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
        }

        Matcher m = emojiPattern.matcher(mesStr);

        return m.find();
    }

    /**
     * Each match is a single code point, so adjacent emoji produce separate callbacks. For
     * example, "a" followed by one surrogate-pair emoji yields start 1 and end 3. A skin-tone
     * modifier after an emoji gets its own callback.
     */
    private static void markEmojis(Editable mesStr, LinkCallback c) {
        if (emojiPattern == null) {
            // 同一表情在不同系统上的内容可能不同，例如\ud83d\ude02和\ud83d\ude02\ud83c\udffb，
            // 肤色修饰符 [\ud83c\udffb]-[\ud83c\udfff] 也包含在第一个范围内

            String regEmoji1="[\\ud83c\\udc00-\\ud83c\\udfff]";
            String regEmoji2="[\\ud83d\\udc00-\\ud83d\\udfff]";
            String regEmoji3="[\\u2600-\\u27ff]";
            String regEmoji4="\\ud83e\\udd19";//🤙
            String regEmoji5="\\ud83e\\udd14";//🤔
            String regEmoji6="\\ud83e\\udd2b";//🤫
            String regEmoji7="\\ud83e\\udd2d";//🤭
            String emojiWrap = "%s|%s|%s|%s|%s|%s|%s";
            String str = String.format(emojiWrap, regEmoji1,regEmoji2, regEmoji3,regEmoji4,regEmoji5,regEmoji6,regEmoji7);

            emojiPattern = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
        }

        Matcher m = emojiPattern.matcher(mesStr);

        while (m.find()) {
            String match = m.group();
            int startPos = m.start();
            int endPos = m.end();

            if (c != null) {
                c.onLinkFound(match, startPos, endPos, LINK_TYPE_EMOJI);
            }
        }
    }

    /*
     * 判断是否是日期字符串
     * @param str 待校验的字符串
     * @return 是日期为true，否为false
     *  */
    private static boolean isDateString(String str) {
        boolean result = false;

        if (datePattern == null) {
            // Only a four-digit year and a one- or two-digit month and day, joined by hyphens.
            datePattern = Pattern.compile("([0-9]{4}-[0-9]{1,2}-[0-9]{1,2})");
        }

        int len = str.length();
        Matcher m = datePattern.matcher(str);
        if (m.find()) {
            int startPos = m.start();
            int endPos = m.end();
            boolean startClear = false;
            // The date counts only when bounded on the left by the string start or a space, and on
            // the right by the string end or a space. Example: "1234-56-78" matches from 0 to 10,
            // the full length, so it is a date. In "1234-56-789" the match ends at 10 before '9',
            // so it is not. Only the first match is examined.
            if (startPos == 0 || str.charAt(startPos - 1) == ' ') {
                startClear = true;
            }
            if (startClear && endPos < len) {
                result = str.charAt(endPos) == ' ';
            } else {
                result = startClear;
            }
        }

        return result;
    }


    //判读是否是合格的电话边界
    private static boolean isPhoneBoundary(char char1, char char2) {
        // char1 is the neighbour touching the number and char2 the next one out. A digit next to
        // the number fails. A '-' or space passes only if the character beyond it is not a digit.
        // Any other character passes.
        boolean ischoose = false;

        if ('0' > char1 || char1 > '9') {
            if (char1 == '-' || char1 == ' ') {
                if ('0' > char2 || char2 > '9') {
                    ischoose = true;
                }
            } else {
                ischoose = true;
            }
        }

        return ischoose;
    }
}
