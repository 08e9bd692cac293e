/*
 * Holds text style data (flags, RGB colour, size, font name), which only toString reads, and maps
 * a level number to a font size.
 */
package com.norraVik.misc;

public class TextStyle {
    /**
     * Level 0 gives 22, 1 gives 18 and 2 gives 12. Any other level, including negative ones, gives
     * 14.
     */
    public static float fontSizeForLevel(int level) {
        int size = 14;
        switch (level) {
            case 0:
                size = 22;
                break;
            case 1:
                size = 18;
                break;
            case 2:
                size = 12;
                break;
            default:
                break;
        }
        return (float) size;
    }

    private int flags;
    private int red;
    private int green;
    private int blue;
    private int fontSize;
    private String fontName;

    @Override
    public
    String toString() {
        return "[" + "字体:" + this.fontName + ", " + "大小:" + this.fontSize
                + ", " + "flag:" + flags + ", " + "颜色:" + "{" + this.red + ","
                + this.green + "," + this.blue + "}" + "]";
    }
}
