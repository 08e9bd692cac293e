/*
 * Holds a chosen burn-after-reading time in seconds, starting at 30, and turns it into a display
 * label through one shared table of six choices keyed by seconds, where -1 is the off choice.
 */
package com.norraVik.chatMsg.burn;

import com.norraVik.misc.HashList;

public class BurnTimeOptions {

    private static HashList<Integer, String> options;
    private int selectedSeconds = 30;

    public BurnTimeOptions() {
        this.selectedSeconds = 30;
    }

    public int getSelectedSeconds() {
        return selectedSeconds;
    }

    public void setSelectedSeconds(int selectedSeconds) {
        this.selectedSeconds = selectedSeconds;
    }

    public String getSelectedLabel() {
        // A null lookup result becomes an empty label, so callers never get null back.
        String label = getOptions().get(selectedSeconds);
        if (label == null) {
            label = "";
        }
        return label;
    }

    public static HashList<Integer, String> getOptions() {
        // The table is built on the first call and then reused by every instance, with entries
        // appended in the order shown.
        if (options != null) return options;
        options = new HashList<Integer, String>();
        options.append(-1, "关闭阅后即焚");
        options.append(5, "5秒");
        options.append(10, "10秒");
        options.append(30, "30秒");
        options.append(60, "1分钟");
        options.append(300, "5分钟");
        return options;
    }
}
