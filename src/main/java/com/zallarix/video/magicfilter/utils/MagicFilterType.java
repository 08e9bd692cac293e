/*
 * Lists the filter choices: no filter, or the beauty filter.
 */
package com.zallarix.video.magicfilter.utils;

public enum MagicFilterType {
    NONE, BEAUTY
}
