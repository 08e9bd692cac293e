package com.norraVik.misc;

/**
 * Where messages to the feedback assistant (694038984) go: the feedback group that also sends the
 * assistant's system notices.
 */
public class FeedbackConfig {
    public static int receiveId = 13319;
}
