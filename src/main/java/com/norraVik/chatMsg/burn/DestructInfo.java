/*
 * Mutable holder for one self-destructing item: a key and a label fixed at construction, a
 * duration and a remaining time, and a flag that starts false; setters store values without
 * checks.
 */
package com.norraVik.chatMsg.burn;

public class DestructInfo {

    @SuppressWarnings("unused")
    private static final String TAG = DestructInfo.class.getSimpleName();

    private String key = null;
    private String label = "";
    /**
     * Duration and remaining both start at -1 and keep that value until their setters are called.
     */
    private int duration = -1;
    private int remaining = -1;

    private boolean flagged = false;

    public DestructInfo(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public String getLabel() {
        return label;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
