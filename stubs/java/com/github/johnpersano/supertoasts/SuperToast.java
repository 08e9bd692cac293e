// Stand-in for SuperToasts (com.github.johnpersano.supertoasts), which no repository serves in a
// form usable here: a toast bar at the bottom of an activity with text and one icon button.
package com.github.johnpersano.supertoasts;

import android.os.Parcelable;
import android.view.View;

public class SuperToast {
    public enum Type {
        STANDARD, BUTTON
    }

    public interface OnClickListener {
        void onClick(View view, Parcelable token);
    }

    public static class Icon {
        public static class Dark {
            public static final int UNDO = android.R.drawable.ic_menu_revert;
        }
    }
}
