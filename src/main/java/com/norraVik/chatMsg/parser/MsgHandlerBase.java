/*
 * Appends to the visible text always, and to the original text only while quoting is off.
 */
package com.norraVik.chatMsg.parser;

class MsgHandlerBase {

	static void appendText(String text, MsgData msgData) {
		msgData.setText(msgData.getText() + text);
		if (!msgData.isQuoting()) {
			msgData.setOriginalText(msgData.getOriginalText() + text);
		}
	}
}
