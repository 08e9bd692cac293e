package com.zallarix.video.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

/**
 * What the device can do for video.
 */
public class DeviceUtils {

    /**
     * True when the device has a hardware H.264 encoder (MediaCodec, API 18 and later); the
     * platform's software codecs do not count.
     */
    public static boolean isHardEncoderSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            String name = info.getName();
            if (name.startsWith("OMX.google.") || name.startsWith("c2.android.")) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
