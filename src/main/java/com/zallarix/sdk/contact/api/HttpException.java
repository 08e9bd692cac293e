/*
 * Checked Throwable wrapping a transport failure or carrying a message.
 */
package com.zallarix.sdk.contact.api;

/**
 * http错误
 */
public class HttpException extends Throwable {
	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(String message) {
		super(message);
	}
}
