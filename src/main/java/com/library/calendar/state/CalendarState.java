package com.library.calendar.state;

/**
 * 状态的枚举
 *
 */
public enum CalendarState {
    /**
     * expand state
     */
    EXPAND,
    /**
     * close state
     */
    CLOSE
}
