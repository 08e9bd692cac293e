/*
 * Formats an Android Bundle as text by delegating entirely to ObjectToStringUtil.bundleToString,
 * with no handling of its own.
 */
package com.zallarix.video.xlog.formatter.android;

import android.os.Bundle;

import com.elvishew.xlog.internal.util.ObjectToStringUtil;

public class BundleFormatter implements ParcelableFormatter<Bundle> {

    @Override
    public String format(Bundle bundle) {
        return ObjectToStringUtil.bundleToString(bundle);
    }

}
