package com.norraVik.widget.ccenum;

/**
 * A boolean with a third, unset state. It travels in bundles as an int: 0 UNDEFINE, 1 TRUE,
 * 2 FALSE, so a key that was never written reads back as UNDEFINE.
 */
public enum BooleanExtended {
    UNDEFINE,
    TRUE,
    FALSE;

    public static BooleanExtended getBooleanExtended(boolean value) {
        return value ? TRUE : FALSE;
    }

    public static BooleanExtended getBooleanExtended(int value) {
        switch (value) {
            case 1:
                return TRUE;
            case 2:
                return FALSE;
            default:
                return UNDEFINE;
        }
    }

    public static int getBooleanValue(BooleanExtended value) {
        if (value == TRUE) {
            return 1;
        }
        if (value == FALSE) {
            return 2;
        }
        return 0;
    }
}
