/*
 * Builds an OfficeAssistantSpanData from a UTF-8 JSON payload holding a title template, typed
 * content widgets, an optional content event and buttons. parse loads the message's stored type
 * state by fingerprint, fills the span's basic info and renders the title through a lazily created
 * TemplateRenderer. It then renders widgets through handlers registered by type and filters
 * buttons against stored per-button state. Finally it sets the original text to a source prefix
 * plus the title. The reader, renderer, handlers and their shared paint are static and built on
 * first use with the context passed at that time.
 */
package com.norraVik.chatMsg.parser;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.content.OfficeAssistantSpanData;
import com.norraVik.chatMsg.handler.style.RichTextStyle;
import com.norraVik.chatMsg.span.BlankSpan;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.net.ReadBuffer;
import com.norraVik.objects.other.officeAssistantEvent.OfficeAssistantDefineButton;
import com.norraVik.objects.other.officeAssistantEvent.OfficeAssistantEventFactory;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficeAssistantParser extends MsgHandlerBase {
    /**
     * Created on first use and reused across calls; each parse replaces the reader's data.
     */
    private static ReadBuffer reader = null;
    private static TemplateRenderer templateRenderer = null;

    public static void parse(final ByteSegment byteSeg, final MsgData msgData, int charCount,
                             final ChatMsg chatMsg) throws Exception {
        msgData.setSelected(true);

        if (reader == null) {
            reader = new ReadBuffer(null);
        }
        reader.setData(byteSeg.getPayload());

        final String jsonStr = reader.readUtf8String();
        final JSONObject rootObject = new JSONObject(jsonStr);
        final JSONObject extra = rootObject.optJSONObject("newTitle");
        final JSONObject widgets = rootObject.optJSONObject("widgets");
        final JSONArray content = widgets == null ? null : widgets.optJSONArray("content");
        final JSONObject contentEvent = widgets == null ? null
                : widgets.optJSONObject("contentEvent");
        final JSONArray buttons = widgets == null ? null : widgets.optJSONArray("buttons");
        // Without widgets or these keys, both lengths default to Integer.MAX_VALUE, so
        // buildContent's contentLength > maxContentLength test is false and no ellipsis line is
        // added.
        final int contentLength = widgets == null ? Integer.MAX_VALUE
                : widgets.optInt("contentLength", Integer.MAX_VALUE);
        final int maxContentLength = widgets == null ? Integer.MAX_VALUE
                : widgets.optInt("maxContentLength", Integer.MAX_VALUE);

        // When present, entries 0, 1 and 2 are read as control id, level and mid. When it is null,
        // all three stay -1 and mkey stays empty.
        final int[] officeBubbleInfo = chatMsg.getCoService().getDatabaseManager().getMsgSendTable()
                .getTypeStateEnterprise(chatMsg.getFingerprint());

        final OfficeAssistantSpanData span = new OfficeAssistantSpanData();
        // The span is added before it is filled, so the segment list holds it even if a later step
        // throws.
        msgData.addSegment(span);

        int ctrlId = -1;
        int hlevel = -1;
        int mid = -1;
        String mkey = "";
        if (officeBubbleInfo != null) {
            ctrlId = officeBubbleInfo[0];
            hlevel = officeBubbleInfo[1];
            mid = officeBubbleInfo[2];
            // The enterprise name is looked up only for mid above 2.
            if (mid > 2) {
                mkey = chatMsg.getCoService().getObjectManager().getEnterpriseInfo(mid).getName();
            }
        }

        span.setBasicInfo(rootObject.optInt("id", -1), ctrlId, hlevel, mid, mkey);
        // Control id 14 sets the offset from pattern and flag, and 20 sets the padding from count,
        // extra.firstValid and uid. Other ids set neither.
        if (ctrlId == 14) {
            span.setOffset(rootObject.optInt("pattern", -1), rootObject.optInt("flag", -1));
        } else if (ctrlId == 20) {
            final JSONObject detail = rootObject.optJSONObject("extra");
            final int firstValid = detail == null ? 0 : detail.optInt("firstValid", 0);
            span.setPadding(rootObject.optInt("count", 0),
                    firstValid,
                    rootObject.optInt("uid", -1));
        }
        span.setExtraJson(extra);
        // The rendered title comes from the same newTitle object stored as extra JSON, and is used
        // only for the original text below.
        final CharSequence title = renderTemplate(chatMsg.getCoService(), mid, extra);
        span.setContent(buildContent(chatMsg.getCoService(), content, contentLength, maxContentLength));
        span.setEvent(OfficeAssistantEventFactory.parseEvent(contentEvent));
        span.setButtons(buildButtons(chatMsg.getCoService(), chatMsg.getFingerprint(), buttons));

        msgData.setOriginalText(buildTitleText(chatMsg.getCoService(), ctrlId, title));
    }

    private static class TemplateRenderer extends RichTextStyle {

        /**
         * Matches placeholders of the form {{digits}}, capturing the digits.
         */
        private Pattern pattern = null;

        /**
         * Title layout uses a 17sp paint and a width of screen width minus 50dp.
         */
        private TemplateRenderer(final Context context) {
            pattern = Pattern.compile("\\{\\{([\\d]+)\\}\\}");

            final TextPaint paint = new TextPaint();
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, context.getResources().getDisplayMetrics()));

            final int scrW = context.getResources().getDisplayMetrics().widthPixels
                    - ScreenInfo.dipToPx(50, context);
            setPaint(paint, scrW);
        }

        /**
         * Replaces each {{n}} with the display name of user n under mid and copies the text
         * between matches unchanged, so "Hi {{42}}!" becomes "Hi " + name + "!". The current
         * account's id resolves through getAccount and other known users through getUser. Unknown
         * users or empty names fall back to the link_man string.
         */
        private String replaceNamePlaceholders(final CoService coService, final int mid,
                                               String title) {
            if (!TextUtils.isEmpty(title)) {
                final Matcher matcher = pattern.matcher(title);
                int offset = 0;
                final StringBuilder builder = new StringBuilder();
                while (matcher.find()) {
                    if (matcher.start() > offset) {
                        builder.append(title.substring(offset, matcher.start()));
                    }

                    int uid = -1;
                    try {
                        uid = Integer.valueOf(matcher.group(1));
                    } catch (Exception e) {
                    }

                    String name = null;
                    // The do/while(false) lets break skip both lookups when the digits could not
                    // be parsed, for example when they are too large for an int.
                    do {
                        if (uid == -1) {
                            break;
                        }

                        if (uid == coService.getMsgKeyHolder().userId) {
                            name = coService.getObjectManager().getAccount(uid).getEntryNameOrDefault(mid);

                        } else if (coService.getObjectManager().hasUser(uid)) {
                            name = coService.getObjectManager().getUser(uid).getEntryNameOrDefault(mid);

                        }
                    } while (false);

                    if (TextUtils.isEmpty(name)) {
                        name = coService.getString(R.string.link_man);
                    }

                    builder.append(name);
                    offset = matcher.end();
                }
                if (offset < title.length()) {
                    builder.append(title.substring(offset, title.length()));
                }

                title = builder.toString();
            }
            return title;
        }

        /**
         * Covers the whole text with a single BlankSpan.
         */
        private CharSequence styleLink(final Context context, final String text) {
            final SpannableString spannable = new SpannableString(text);
            spannable.setSpan(new BlankSpan(context), 0, spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }

        @Override
        public CharSequence buildContent(final Context context, final int mid, final JSONObject node)
                throws Exception {
            // A null node yields an empty string. maxLine defaults to 4.
            CharSequence content = "";

            if (node != null) {
                final String STYLE = "style";
                final String TITLE = "title";
                final String KEY_LINE = "max_line";
                final String EMPTY = " ";

                final String style = node.optString(STYLE);
                // The context must be a CoService because it is cast here; renderTemplate is
                // always given chatMsg.getCoService() in parse.
                final String text = replaceNamePlaceholders((CoService) context, mid,
                        node.optString(TITLE));
                final int maxLine = node.optInt(KEY_LINE, 4);

                // 以一个空格开头排版，排版后再去掉
                content = applySpans(text, style);
                content = new SpannableStringBuilder(styleLink(context, EMPTY)).append(content);
                content = ellipsize(context, content, maxLine);
                // Guards subSequence in case ellipsize returns text shorter than the leading
                // space.
                if (content.length() >= EMPTY.length()) {
                    // 去掉前面的一个空格
                    content = content.subSequence(EMPTY.length(), content.length());
                }
            }
            return content;
        }
    }

    /**
     * Base for content widgets. All instances share one static 16sp paint and a width of screen
     * width minus 50dp, set up by the first constructor call.
     */
    private static abstract class WidgetHandler extends RichTextStyle {
        private static TextPaint paint = null;
        private static int maxWidth = 0;

        private static void initPaint(final Context context) {
            if (paint == null) {
                paint = new TextPaint();
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                        context.getResources().getDisplayMetrics()));

                maxWidth = context.getResources().getDisplayMetrics().widthPixels
                        - ScreenInfo.dipToPx(50, context);
            }
        }

        WidgetHandler(final Context context) {
            initPaint(context);
            setPaint(paint, maxWidth);
        }

        /**
         * Applies the node's style to its data text; both are null when absent. A null node gives
         * an empty string.
         */
        CharSequence renderJson(final JSONObject node) {
            CharSequence content = "";

            if (node != null) {
                final String STYLE = "style";
                final String DATA = "data";

                final String style = node.optString(STYLE, null);
                final String text = node.optString(DATA, null);

                content = applySpans(text, style);
            }

            return content;
        }
    }

    private static class NewlineHandler extends WidgetHandler {
        NewlineHandler(final Context context) {
            super(context);
        }

        @Override
        public CharSequence buildContent(final Context context, final int mid,
                                         final JSONObject node) {
            // Emits as many CRLF pairs as data says. A missing or zero count gives an empty
            // builder, which buildContent then skips.
            final int count = node.optInt("data");

            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; ++i) {
                builder.append("\r\n");
            }
            return builder;
        }
    }

    private static class TextHandler extends WidgetHandler {
        TextHandler(final Context context) {
            super(context);
        }

        @Override
        public CharSequence buildContent(final Context context, final int mid,
                                         final JSONObject node) {
            final String KEY_LINE = "maxLine";

            // When maxLine is absent, no line limit applies.
            final int maxLine = node.optInt(KEY_LINE, Integer.MAX_VALUE);

            CharSequence content = renderJson(node);
            content = ellipsize(context, content, maxLine);
            return content;
        }
    }

    private static class KeyValueHandler extends WidgetHandler {
        KeyValueHandler(final Context context) {
            super(context);
        }

        @Override
        public CharSequence buildContent(final Context context, final int mid,
                                         final JSONObject node) {
            CharSequence content = null;

            // Renders "key: value" from data.key and data.value. Without data the result is null,
            // which buildContent skips.
            final JSONObject data = node.optJSONObject("data");
            if (data != null) {
                final String KEY_LINE = "maxLine";

                final int maxLine = node.optInt(KEY_LINE, Integer.MAX_VALUE);

                final SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(renderJson(data.optJSONObject("key")));
                builder.append(": ");
                builder.append(renderJson(data.optJSONObject("value")));

                content = ellipsize(context, builder, maxLine);
            }
            return content;
        }
    }

    private static class ContentHandler extends WidgetHandler {
        ContentHandler(final Context context) {
            super(context);
        }

        @Override
        public CharSequence buildContent(final Context context, final int mid,
                                         final JSONObject node) throws Exception {
            CharSequence content = null;

            final JSONObject data = node.optJSONObject("data");
            if (data != null) {
                final JSONArray array = data.optJSONArray("content");
                // Nested content recurses into the outer buildContent. The lengths default to 0
                // here, so the ellipsis line appears only when contentLength exceeds
                // maxContentLength.
                final int contentLength = data.optInt("contentLength");
                final int maxContentLength = data.optInt("maxContentLength");

                content = OfficeAssistantParser.buildContent(context, array, contentLength, maxContentLength);
            }
            return content;
        }
    }

    /**
     * Maps widget type to handler; registerHandlers fills it once with types 0 to 3.
     */
    private static HashList<Integer, WidgetHandler> handlers = null;

    private static void registerHandlers(final Context context) {
        if (handlers == null) {
            handlers = new HashList<Integer, WidgetHandler>();
            handlers.append(0, new NewlineHandler(context));
            handlers.append(1, new TextHandler(context));
            handlers.append(2, new KeyValueHandler(context));
            handlers.append(3, new ContentHandler(context));
        }
    }

    /**
     * Looks up the misc entry by ctrlId and prefixes the title with its draft text in brackets.
     * Draft "X" and title "T" give "[X] T"; without a draft only the title, or an empty string,
     * remains.
     */
    private static String buildTitleText(final CoService coService, final int ctrlId,
                                         final CharSequence title) {
        String from = null;
        final int mid = ctrlId;
        if (coService.getObjectManager().hasMisc(mid)) {
            from = coService.getObjectManager().getMisc(mid).getDraftText();
        }
        if (TextUtils.isEmpty(from)) {
            from = "";
        } else {
            from = "[" + from + "] ";
        }

        String titleText = "";
        if (!TextUtils.isEmpty(title)) {
            titleText = title.toString();
        }
        return from + titleText;
    }

    private static CharSequence renderTemplate(final Context context, final int mid,
                                               final JSONObject node) throws Exception {
        // The renderer keeps the paint sized from the first call's context; later calls pass their
        // context only to buildContent.
        if (templateRenderer == null) {
            templateRenderer = new TemplateRenderer(context);
        }
        return templateRenderer.buildContent(context, mid, node);
    }

    /**
     * Joins non-empty widget lines with CRLF, skipping unknown types, and appends a final "..."
     * line when contentLength exceeds maxContentLength. A null array gives an empty string.
     * getJSONObject throws if an element is not an object.
     */
    private static CharSequence buildContent(final Context context, final JSONArray array,
                                             final int contentLength,
                                             final int maxContentLength) throws Exception {
        CharSequence content = "";

        if (array != null) {
            registerHandlers(context);

            final SpannableStringBuilder builder = new SpannableStringBuilder();
            boolean isFirstLine = true;
            for (int index = 0; index < array.length(); ++index) {
                final JSONObject node = array.getJSONObject(index);
                final int type = node.optInt("type", -1);
                final WidgetHandler handler = handlers.get(type);
                if (handler != null) {
                    // Widgets are always rendered with mid -1.
                    final CharSequence line = handler.buildContent(context, -1, node);
                    if (!TextUtils.isEmpty(line)) {
                        if (!isFirstLine) {
                            builder.append("\r\n");
                        }
                        builder.append(line);
                        isFirstLine = false;
                    }
                }
            }

            if (contentLength > maxContentLength) {
                builder.append("\r\n...");
            }

            content = builder;
        }
        return content;

    }

    private static ArrayList<OfficeAssistantDefineButton> buildButtons(final CoService coService,
                                                                       final String fingerprint, final JSONArray array) {
        // If parseButtons returns null, null is returned unchanged.
        ArrayList<OfficeAssistantDefineButton> buttons = OfficeAssistantEventFactory
                .parseButtons(array);

        if (buttons != null) {
            // delete the button that cannot be displayed
            for (int index = buttons.size() - 1; index >= 0; --index) {
                if ((buttons.get(index).getType() == 3)
                        || (buttons.get(index).isAnShow() == false)) {
                    buttons.remove(index);
                    continue;
                }
            }

            // does it need to be disabled
            final String text = coService.getDatabaseManager().getFileUploadTable().loadState(fingerprint);

            HashList<String, Integer> hashList = null;
            if (!TextUtils.isEmpty(text)) {
                try {
                    hashList = OfficeAssistantEventFactory.parseIntMap(new JSONObject(text));
                } catch (final Exception e) {
                }
            }

            if (hashList != null) {
                for (int index = 0; index < hashList.size(); ++index) {
                    final String buttonID = hashList.keyAt(index);
                    for (int jndex = buttons.size() - 1; jndex >= 0; --jndex) {
                        if (buttonID.equals(buttons.get(jndex).getID()) == false) {
                            continue;
                        }

                        // Operation 1 removes the matched button, 2 disables it, and any other
                        // value does nothing. The break after the switch stops at the first button
                        // with that id.
                        final int operation = hashList.getAt(index).intValue();
                        switch (operation) {
                            case 1:
                                buttons.remove(jndex);
                                break;
                            case 2:
                                buttons.get(jndex).setEnabled(false);
                                break;
                        }
                        break;
                    }
                }
            }
        }

        return buttons;
    }
}
