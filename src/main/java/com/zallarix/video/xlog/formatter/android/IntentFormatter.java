package com.zallarix.video.xlog.formatter.android;

import android.content.Intent;

import com.zallarix.video.xlog.internal.util.ObjectDumper;

public class IntentFormatter implements ParcelableFormatter<Intent> {

    @Override
    public String format(Intent intent) {
        // Output and null handling come entirely from ObjectDumper.
        return ObjectDumper.intentToString(intent);
    }

}
