// Stand-in for the Android-PickerView fork this project bundles under com.view (the original is
// com.bigkoo.pickerview, not served with these names): a dialog with up to three linked wheels.
package com.view.wheel.model;

/** An item a picker wheel can show by its text. */
public interface PickerViewData {
    String getPickerViewText();
}
