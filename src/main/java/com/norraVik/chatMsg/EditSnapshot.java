package com.norraVik.chatMsg;

import android.text.SpannableStringBuilder;

/**
 * The chat input as it was left: the edited text with its spans, the text with its tags, and the
 * selection. Kept per chat so a draft is restored when the chat is opened again.
 */
public class EditSnapshot {
	private SpannableStringBuilder content = null;
	private String text = "";
	private int selectionStart = 0;
	private int selectionEnd = 0;

	public EditSnapshot(CharSequence content, String text, int cursor) {
		this(content, text, cursor, cursor);
	}

	public EditSnapshot(CharSequence content, String text, int selectionStart, int selectionEnd) {
		this.content = new SpannableStringBuilder(content == null ? "" : content);
		this.text = (text == null ? "" : text);
		this.selectionStart = selectionStart;
		this.selectionEnd = selectionEnd;
	}

	/**
	 * Takes a new copy of the edited text and its tagged form.
	 */
	public void update(CharSequence content, String text) {
		this.content = new SpannableStringBuilder(content == null ? "" : content);
		this.text = (text == null ? "" : text);
	}

	public void setSelection(int selection) {
		this.selectionStart = selection;
		this.selectionEnd = selection;
	}

	/**
	 * The draft as shown, without tags.
	 */
	public String getLabel() {
		return content.toString();
	}

	/**
	 * The draft with its tags, as it is sent.
	 */
	public String getText() {
		return text;
	}
}
