// Stand-in for the Android-PickerView fork this project bundles under com.view (the original is
// com.bigkoo.pickerview, not served with these names): a dialog with up to three linked wheels.
package com.view.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
