/*
 * Input filter for a CCEditText that limits both the number of emoticon placeholders and the text
 * length measured in GBK bytes. Android passes filter the inserted range of source and the
 * replaced range of dest, and the returned text is what actually gets inserted. A lone placeholder
 * is checked against m_maxFaceNum by counting the placeholders already in dest. Any other
 * insertion is joined with the rest of dest, placeholders removed, and is trimmed from its tail
 * until its GBK size fits m_maxTextNum. When a limit is hit, a paste only sets a flag on the edit
 * view for a later toast, while typed input shows the toast at once.
 */
package com.norraVik.misc;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.widget.CCEditText;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 长按输入或者粘贴文本表情处理类
public class CCEditTextInputFilter implements InputFilter {

    private BaseActivity m_act = null;
    private CCEditText m_edit = null;
    private final int m_maxFaceNum;
    private final int m_maxTextNum;
    private Pattern m_pattern = null;
    /**
     * Reused across calls and cleared at the start of each; it holds dest without the replaced
     * range, then the new text.
     */
    private SpannableStringBuilder m_builder = null;

    public CCEditTextInputFilter(BaseActivity _act, CCEditText _ccEdit, int _maxFaceNum, int _maxTextNum) {
        this.m_act = _act;
        this.m_edit = _ccEdit;
        this.m_maxFaceNum = _maxFaceNum;
        this.m_maxTextNum = _maxTextNum;
        // 匹配表情字符的正则表达式
        m_pattern = Pattern.compile("@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@");
        m_builder = new SpannableStringBuilder();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 如果撤回、删除，直接放过。
        if (source.toString().equals("")) {
            return source;
        }

        // 包含表情但不全是表情，直接放过
        Matcher _matcher = m_pattern.matcher(source);
        // Text that holds a placeholder plus anything else skips both limits, e.g. pasting "hi"
        // followed by a placeholder is returned unchanged.
        if (_matcher.find() && !_matcher.matches()) {
            return source;
        }

        m_builder.clear();
        // 先去除表情占位符
        m_builder.append((dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString())
                .replaceAll("@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@", ""));

        // 如果复制的表情，判断数目是否已经超过限制
        if (source.toString().matches("@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@")) {
            int _faceNum = 0;
            // Counts over all of dest, including the range being replaced, so replacing a selected
            // placeholder with another one still counts the old one.
            Matcher _m = m_pattern.matcher(dest);
            while (_m.find()) {
                _faceNum++;
            }

            // 表情数超出限制，返回空字符串
            if (_faceNum >= m_maxFaceNum) {
                if (m_edit.isTypeByPaste()) {
                    m_edit.setNeedShowFaceToast(true);
                } else {
                    m_act.showToast(m_act.getString(R.string.face_num_greater_than_max));
                }
                return "";
            }

            // 表情数未超出限制
            return source;
        } else {
            // Appending at the end rather than at dstart gives the same byte total.
            m_builder.replace(m_builder.length(), m_builder.length(), source);
            // 如果复制文本，判断长度是否已经超过限制
            try {
                // GBK takes one byte for ASCII and two for a Chinese character, so a budget of 10
                // allows 10 ASCII characters or 5 Chinese ones.
                int _byteNum = m_builder.toString().getBytes("GBK").length;
                int _overLimit = _byteNum - m_maxTextNum;
                if (_overLimit > 0) {
                    // The first guess assumes 2 bytes per character: 5 bytes over gives 3
                    // characters to trim. The loop then trims more until the removed tail covers
                    // the overflow or the whole inserted text is removed.
                    int _charNum = Math.min(_overLimit / 2 + _overLimit % 2, end - start);
                    int _tmp = 0;
                    while (_tmp < _overLimit) {
                        _tmp = source.subSequence(end - _charNum, end).toString().getBytes("GBK").length;
                        if (_tmp < _overLimit) {
                            if (_charNum >= end - start) {
                                break;
                            }
                            _charNum = Math.min(_charNum + (_overLimit - _tmp) / 2 + (_overLimit - _tmp) % 2, end - start);
                        }
                    }
                    // 文本超出限制：粘贴时标记待提示，手动输入时直接给出toast，并去除超出部分
                    if (m_edit.isTypeByPaste()) {
                        m_edit.setNeedShowTextToast(true);
                    } else {
                        m_act.showToast(m_act.getString(R.string.text_num_greater_than_max));
                    }
                    // Keeps the leading part of the insertion; when _charNum covers the whole
                    // inserted range, the result is empty.
                    return source.subSequence(start, end - _charNum);
                } else {
                    return source;
                }
            } catch (UnsupportedEncodingException _e) {
            }
        }
        return "UnsupportedEncodingException";
    }
}
