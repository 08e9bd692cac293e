package com.norraVik.widget.DateTimePicker;

/**
 * The run of item numbers first..first+count-1 a wheel keeps laid out; recycling drops the rest.
 */
class ItemFilter {
    private final int first;
    private final int count;

    ItemFilter(int first, int count) {
        this.first = first;
        this.count = count;
    }

    int getFirst() {
        return first;
    }

    int getLast() {
        return first + count - 1;
    }

    int getCount() {
        return count;
    }

    boolean contains(int index) {
        return index >= first && index <= getLast();
    }
}
