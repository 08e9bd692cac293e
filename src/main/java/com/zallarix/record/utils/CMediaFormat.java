/*
 * Stores media format settings as a map of integers and strings keyed by name. The factories fill
 * the mime, sample-rate and channel-count keys for audio, or the mime, width and height keys for
 * video.
 */
package com.zallarix.record.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public final class CMediaFormat {
    /**
     * One map holds both value types, so reading a key with the wrong getter fails with
     * ClassCastException.
     */
    private Map<String, Object> values = new HashMap();

    public CMediaFormat() {
    }

    public final int getInt(String name) {
        // Unboxing a missing key throws NullPointerException instead of returning a default.
        return (Integer) this.values.get(name);
    }

    public final String getString(String name) {
        // A missing key returns null.
        return (String) this.values.get(name);
    }

    public final void setInt(String name, int value) {
        this.values.put(name, value);
    }

    public final void setString(String name, String value) {
        this.values.put(name, value);
    }

    public static final CMediaFormat createAudioFormat(String mimeType, int sampleRate, int channelCount) {
        CMediaFormat format = new CMediaFormat();
        format.setString("mime", mimeType);
        format.setInt("sample-rate", sampleRate);
        format.setInt("channel-count", channelCount);
        return format;
    }

    public static final CMediaFormat createVideoFormat(String mimeType, int width, int height) {
        CMediaFormat format = new CMediaFormat();
        format.setString("mime", mimeType);
        format.setInt("width", width);
        format.setInt("height", height);
        return format;
    }

    @Override
    public String toString() {
        return this.values.toString();
    }


    /**
     * These annotations have no members and source retention, so they are discarded at compile
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorStandard {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorTransfer {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ColorRange {
    }
}
