package com.zallarix.video.xlog.formatter.android;

import android.os.Bundle;

import com.zallarix.video.xlog.internal.util.ObjectDumper;

public class BundleFormatter implements ParcelableFormatter<Bundle> {

    @Override
    public String format(Bundle bundle) {
        // Output and null handling come entirely from ObjectDumper.
        return ObjectDumper.bundleToString(bundle);
    }

}
