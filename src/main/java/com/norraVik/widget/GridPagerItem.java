package com.norraVik.widget;

/**
 * 用以GridPager的数据类，每个子类表示一项数据
 */
public class GridPagerItem {
}
