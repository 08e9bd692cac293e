/*
 * Empty base for grid entries; the protected constructor limits creation to subclasses and package
 * code.
 */
package com.norraVik.widget;

public class PageItem {

    protected PageItem() {
    }
}
