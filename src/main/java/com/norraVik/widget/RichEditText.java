/*
 * Extends the platform text field so that tags of the form @...; can be treated as whole units and
 * quote spans become regions the cursor may not enter. init must run once after construction to
 * wire in the app, view, parser and activity and to register the text watcher. Selection changes
 * are checked against quote spans and snapped back to the last allowed position. Cut and copy let
 * the platform fill the clipboard, then rewrite its text into plain form using the chat items of
 * the view's memorandum. Paste skips the platform and hands parsed clipboard text to the activity
 * as a message.
 */
package com.norraVik.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextWatcher;
import android.text.style.QuoteSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.norraVik.activity.BaseActivity;
import com.norraVik.chatMsg.item.ChatMsgItem;
import com.norraVik.chatMsg.parser.MsgTextParser;
import com.norraVik.core.MainApp;
import com.norraVik.misc.ChatTextConverter;
import com.norraVik.misc.SystemProps;
import com.norraVik.objects.Memorandum;
import com.norraVik.objects.MessageFormatter;
import com.norraVik.processPM.MemorandumPM;
import com.norraVik.view.RichEditTextView;
import com.norraVik.viewData.RichTextData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichEditText extends EditText {
    /**
     * These ids are final fields set from platform constants, which makes them constant
     * expressions usable as case labels in onTextContextMenuItem; removing final would stop that
     * switch compiling.
     */
    private final int pasteId = android.R.id.paste;
    private final int copyId = android.R.id.copy;
    private final int cutId = android.R.id.cut;
    private final int selectAllId = android.R.id.selectAll;
    private ClipboardManager mClipBoardManager = null;
    private MainApp mMainApp = null;
    private BaseActivity mActivity = null;
    private RichEditTextView mRichTextView = null;
    private MsgTextParser mMsgTextParser = null;
    /**
     * Overwritten on each cut or copy with items derived from the current memorandum; when null,
     * item conversion is skipped.
     */
    private ArrayList<ChatMsgItem> mChatItems = null;

    boolean mIsImg = false;
    int[] mImgRanges = null;
    /**
     * Created at construction but only attached to the text in init, so nothing is watched before
     * init runs.
     */
    TextWatcher mWatcher = new RichEditTextWatcher(this);
    /**
     * 存储输入框当前表情个数
     */
    private int mEmojiCount = -1;
    /**
     * Last cursor start accepted outside every quote span; onSelectionChanged jumps back here when
     * the cursor lands inside one.
     */
    private int mLastSelection = 0;
    /**
     * When true, the next selection change with a positive start reapplies mLastSelection once and
     * then clears the flag.
     */
    private boolean mInputMethodUpdateDone = false;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Must run before any context-menu action, since onTextContextMenuItem dereferences mMainApp,
     * mRichTextView and mActivity without null checks.
     */
    public void init(MainApp mainApp, RichEditTextView richTextView, MsgTextParser parser, BaseActivity activity) {
        mMainApp = mainApp;
        mRichTextView = richTextView;
        mMsgTextParser = parser;
        miuiVersion = SystemProps.getProperty("ro.miui.ui.version.code");
        mActivity = activity;
        this.addTextChangedListener(mWatcher);
    }

    /**
     * 获取当前输入框中表情个数
     */
    public int getImgCount() {
        // Starts at -1 and is returned as stored, without counting tags in the current text.
        return mEmojiCount;
    }

    /**
     * 调整选区范围，方便删除表情标签
     *
     * @return 调整后的选区范围, 不需要调整时返回 null
     */
    final int[] adjustSelectionRange(CharSequence text, int start, int end) {
        boolean startRet = false;
        boolean endRet = false;
        int startIndex = -1;
        int endIndex = -1;
        // A tag is an @, then one or more non-@ characters matched lazily up to the first ;.
        // Matches never overlap, and only the first tag containing start and the first containing
        // end are used.
        Pattern pattern = Pattern.compile("@([^@]+?);",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int tStart =  matcher.start();
            int tEnd =  matcher.end();
            if (!startRet && start >= tStart && start < tEnd) {
                startRet = true;
                startIndex = tStart;
            }
            if (!endRet && end >= tStart && end < tEnd) {
                endRet = true;
                endIndex = tEnd;
            }
        }

        if (!startRet) {
            startIndex = start;
        }

        if (!endRet) {
            endIndex = end;
        }

        int[] newRange = null;
        if (startRet || endRet) {
            // Nothing is returned when neither end lies in a tag, or when start is already a tag
            // start and end is the tag's last character.
            if (startIndex != start || endIndex != end + 1) {
                newRange = new int[2];
                newRange[0] = startIndex;
                // Example: in "ab@smile;cd" the tag spans 2 to 9, end exclusive; with start=5 and
                // end=5 this gives [2, 9-1] = [2, 8]. A range that is empty, reversed or ends at 0
                // or below becomes null.
                newRange[1] = endIndex - (end - start + 1);
                if (newRange[0] >= newRange[1] || newRange[1] <= 0) {
                    newRange = null;
                }
            }
        }

        return newRange;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {

        super.onSelectionChanged(selStart, selEnd);

        QuoteSpan[] listSpanArray = getText().getSpans(0, getText().length(),QuoteSpan.class);
        int spanLen = listSpanArray.length;
        if (spanLen > 0) {
            boolean flag = true;
            for (int i = 0; i < spanLen; i++) {
                int start = getText().getSpanStart(listSpanArray[i]);
                int end = getText().getSpanEnd(listSpanArray[i]);
                // A start on a span's first character or inside it is rejected, but a start equal
                // to the span end is allowed.
                if (selStart >= start && selStart < end) {
                    setSelection(mLastSelection);
                    flag = false;
                }
            }

            // Only a start outside all spans is remembered.
            if (flag) {
                mLastSelection = selStart;
            }
        } else {
            if (selStart > 0) {
                mLastSelection = selStart;

                // 需要时恢复一次光标位置
                if (mInputMethodUpdateDone) {
                    setSelection(mLastSelection);
                    mInputMethodUpdateDone = false;
                }
            }
        }
    }

    String miuiVersion = null;

    /**
     * 根据菜单返回不同的值
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = true;
        // Computed before the switch for every id, so even select-all and unhandled ids need the
        // self info to be available.
        String me_num = MessageFormatter.formatUserKey(0, mMainApp.getSelfInfo().getNumber());
        mClipBoardManager = (ClipboardManager) mMainApp.getSystemService(Context.CLIPBOARD_SERVICE);
        switch (id) {
            case cutId: {
                // The platform cuts first, so the clipboard already holds the raw selected text,
                // which is read back, converted and written over.
                super.onTextContextMenuItem(id);
                CharSequence selection = mClipBoardManager.getText();
                if (selection != null) {
                    String info = selection.toString();
                    Memorandum tempInformation = this.mRichTextView.getMemorandum();
                    RichTextData richtextData = new RichTextData(mMainApp);
                    richtextData.setContent(tempInformation.getContent());
                    richtextData.setSpans(tempInformation.getSpans());
                    // Chat items come from the view's whole memorandum, not just the selection,
                    // and are applied before the plain-text conversion.
                    mChatItems = richtextData.getChatItems();
                    if (mChatItems != null) {
                        Iterator<ChatMsgItem> chatItemsIt = mChatItems.iterator();
                        info = ChatTextConverter.convertChatItems(mMainApp, me_num, info, chatItemsIt);
                    }

                    info = ChatTextConverter.convertToPlainText(mMainApp, me_num, info);
                    mClipBoardManager.setText(info);
                }
                consumed = true;
                break;
            }
            case copyId: {
                // Same steps as cut: the platform copies, then the clipboard text is rewritten
                // into plain form.
                super.onTextContextMenuItem(id);
                CharSequence selection = mClipBoardManager.getText();
                if (selection != null) {
                    String info = selection.toString();
                    Memorandum tempInformation = this.mRichTextView.getMemorandum();
                    RichTextData richtextData = new RichTextData(mMainApp);
                    richtextData.setContent(tempInformation.getContent());
                    richtextData.setSpans(tempInformation.getSpans());
                    mChatItems = richtextData.getChatItems();
                    if (mChatItems != null) {
                        Iterator<ChatMsgItem> chatItemsIt = mChatItems.iterator();
                        info = ChatTextConverter.convertChatItems(mMainApp, me_num, info, chatItemsIt);
                    }

                    info = ChatTextConverter.convertToPlainText(mMainApp, me_num, info);

                    mClipBoardManager.setText(info);
                }
                consumed = true;
                break;
            }
            case pasteId: {
                // Paste never calls the platform handler; the view's onPaste and the message sent
                // to the activity deal with the text instead.
                mClipBoardManager = (ClipboardManager) mMainApp.getSystemService(Context.CLIPBOARD_SERVICE);
                // check if there is any content available in the clipboard that
                // can be pasted
                if (mClipBoardManager.hasText()) {
                    CharSequence selection = mClipBoardManager.getText();
                    if (selection != null) {
                        String info = selection.toString();
                        RichEditTextView rt = (RichEditTextView) mActivity.getEditView();
                        rt.onPaste(info);
                        // The clipboard text is paste-parsed with the user's key, decoded and
                        // normalized, then stored as the original string at index 0 of a
                        // memorandum message.
                        info = ChatTextConverter.normalizeText(ChatTextConverter.decodeText(mMainApp.getChatMsgMgr().getPasteParser().parsePaste(info, me_num)));
                        MemorandumPM mmsAPI_CodePaste = MemorandumPM.getMemoPM(MemorandumPM.SUB_PACK_ORI_STR);
                        mmsAPI_CodePaste.setOriginalString(0, info);
                        mActivity.sendMessage(mmsAPI_CodePaste);
                    }
                }
            }
            // Paste returns true even when the clipboard has no text, so the platform does not
            // paste either.
            consumed = true;
            break;
            case selectAllId: {
                super.onTextContextMenuItem(id);
                // Select-all runs in the platform and is then reported as not consumed.
                consumed = false;
                break;
            }
            default:
                // Other ids return false without calling the platform handler.
                consumed = false;
                break;
        }

        return consumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
