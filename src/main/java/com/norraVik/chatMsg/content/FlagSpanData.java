/*
 * Holds a text and a checked flag, exposes the flag through the inherited isOutgoing/setOutgoing
 * pair, serializes both, and passes both to a NumberSpan.
 */
package com.norraVik.chatMsg.content;

import com.norraVik.chatMsg.span.NumberSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class FlagSpanData extends MessageContent{
	private String text;
	private boolean checked;
	
	public FlagSpanData() {
		super(20);
		this.text = "";
		this.checked = false;
	}
	
	public void setText(String t){
		this.text = t;
	}

	/**
	 * The outgoing state is backed by checked, so setOutgoing, isOutgoing and the serialized byte
	 * all refer to one value.
	 */
	@Override
	public boolean isOutgoing() {
		return this.checked;
	}

	@Override
	public void setOutgoing(boolean isOutgoing) {
		this.checked = isOutgoing;
	}

	@Override
	protected void writeTo(SimpleByteBuffer buffer) {
		buffer.writeString(this.text);
		// Stored as 1 or 0; readFrom treats only a byte equal to 1 as checked.
		buffer.writeByte((byte)(this.checked ? 1 : 0));
	}

	@Override
	protected void readFrom(SimpleByteBuffer buffer) {
		this.text = buffer.readString();
		this.checked = (buffer.readByte() == 1);
	}

	@Override
	protected Object createSpan(MainApp mainApp) {
		return new NumberSpan(mainApp, this.text, this.checked);
	}

}
