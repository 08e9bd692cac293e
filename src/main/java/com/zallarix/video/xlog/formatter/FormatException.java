/*
 * Unchecked exception for formatting failures. Its four constructors pass the message and cause
 * straight to RuntimeException, so callers need not declare or catch it.
 */
package com.zallarix.video.xlog.formatter;

public class FormatException extends RuntimeException {

    private static final long serialVersionUID = -5365630128856068164L;

    public FormatException() {
        super();
    }

    public FormatException(String detailMessage) {
        super(detailMessage);
    }

    public FormatException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FormatException(Throwable throwable) {
        super(throwable);
    }

}
