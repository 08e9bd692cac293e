/*
 * Converts the integer flash code used by CameraCapture into a Camera.Parameters flash name: 0
 * off, 1 auto, 2 on, 3 torch.
 */
package com.zallarix.record.camera;

import android.hardware.Camera.Parameters;

/**
 * 闪光灯模式.
 *
 */

public class FlashModes {

    /**
     * 闪光灯模式.
     */
    public static String toFlashModeName(int mode) {
        String name;
        switch (mode) {
            case 0:
                name = Parameters.FLASH_MODE_OFF;
                break;
            case 1:
                name = Parameters.FLASH_MODE_AUTO;
                break;
            case 2:
                name = Parameters.FLASH_MODE_ON;
                break;
            case 3:
                name = Parameters.FLASH_MODE_TORCH;
                break;
            // Any other value, including negatives, falls back to off, so a name is always
            // returned.
            default:
                name = Parameters.FLASH_MODE_OFF;
                break;
        }

        return name;
    }

}
