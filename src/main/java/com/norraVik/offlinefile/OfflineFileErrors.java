/*
 * Maps upload error code -2120 to a localized not-enough-space message, choosing the text by the
 * chat message's receiver type.
 */
package com.norraVik.offlinefile;

import android.content.Context;

import com.zallarix.iminc.R;
import com.norraVik.chatMsg.ChatMsg;

public class OfflineFileErrors {
    public static class SpaceErrors {
        public static boolean isSpaceError(int errorCode) {
            switch (errorCode) {
                case -2120:
                    return true;
            }
            return false;
        }

        /**
         * Returns null for any other code, and for -2120 when the receiver type is not 1, 2 or 3.
         * chatMsg must be non-null for -2120.
         */
        public static String getErrorMessage(Context context, int errorCode, ChatMsg chatMsg) {
            String errorMsg = null;
            switch (errorCode) {
                case -2120:
                if(chatMsg.getRecType() == 3 || chatMsg.getRecType() == 1) {
                    errorMsg = context.getString(R.string.upload_file_group_not_enough_space);

                } else if(chatMsg.getRecType() == 2) {
                    errorMsg = context.getString(R.string.upload_file_disgroup_not_enough_space);
                }
                break;
            }

            return errorMsg;
        }
    }
}
