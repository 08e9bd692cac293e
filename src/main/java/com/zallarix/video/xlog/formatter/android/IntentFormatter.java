/*
 * Formats an Android Intent as text by delegating entirely to ObjectToStringUtil.intentToString,
 * with no handling of its own.
 */
package com.zallarix.video.xlog.formatter.android;

import android.content.Intent;

import com.elvishew.xlog.internal.util.ObjectToStringUtil;

public class IntentFormatter implements ParcelableFormatter<Intent> {

    @Override
    public String format(Intent intent) {
        return ObjectToStringUtil.intentToString(intent);
    }

}
