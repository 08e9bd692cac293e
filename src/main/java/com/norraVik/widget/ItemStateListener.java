/*
 * Package-private listener that GridPagerView calls with the current page's item and the state
 * values.
 */
package com.norraVik.widget;

interface ItemStateListener {
    void onItemStateChanged(PageItem arg_item, int arg_sid, int arg_errCode, boolean arg_opFlag);
}
