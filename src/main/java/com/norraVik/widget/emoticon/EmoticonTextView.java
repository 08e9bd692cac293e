/*
 * A text view that shows emoji as image spans. setText(String) runs the text through
 * TextAnalysisUtil.addEmojiSpans and displays the result when the callback fires. lastText
 * remembers the last plain string so the same text isn't analysed twice. The CharSequence override
 * keeps lastText in step when text is set any other way.
 */
package com.norraVik.widget.emoticon;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.norraVik.misc.TextAnalysisUtil;

/**
 * 能够实现表情特效的文本框
 */
public class EmoticonTextView extends AppCompatTextView {

    private String lastText;
    private Context context;

    public  EmoticonTextView (Context context) {
        this(context, null);
    }

    public EmoticonTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setText(String text) {

        if (TextUtils.isEmpty(text)) {
            lastText = "";
            setText("", BufferType.NORMAL);
            return;
        }

        if (text.equals(lastText)) {
            return;
        }
        // Set before analysis, so when the callback's setText arrives with an equal plain string,
        // the override leaves lastText as it is.
        lastText = text;

        TextAnalysisUtil.addEmojiSpans(new SpannableStringBuilder(text), context, new TextAnalysisUtil.AnalysisCallback() {
            @Override
            public void onAnalysisDone(Editable text) {
                EmoticonTextView.this.setText(text, BufferType.NORMAL);
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The text is shown first, and lastText is then updated from its plain string. Styled text
        // counts as equal to its plain form.
        super.setText(text, type);
        String t = text.toString();

        if (TextUtils.isEmpty(t)) {
            lastText = "";
            return;
        }

        if (t.equals(lastText)) {
            return;
        }
        lastText = t;
    }
}
