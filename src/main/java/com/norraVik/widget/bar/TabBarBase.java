/*
 * Holds the normal and pressed view layers of a four-tab bar and sets their top icon alpha and
 * text colour, either snapping to one selected tab or blending two neighbours during a drag.
 * Subclasses must pass the views through setViews before calling blendTabs or selectTab, and
 * supply the text colour for each alpha through colorFor.
 */
package com.norraVik.widget.bar;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.widget.TextView;

/**
 * 导航栏，可滑动切换
 *
 * 每个tab都是两部分，一部分是普通状态显示的图标文字，一部分是选中状态的图标文字，两者叠在一起。
 * 左右拖动时，通过透明度让tab淡入淡出。
 */
public abstract class TabBarBase
{
	private TextView[] normalViews;
	private TextView[] pressedViews;

	void setViews(@NonNull TextView[] normal, @NonNull TextView[] pressed)
	{
		normalViews = normal;
		pressedViews = pressed;
	}

	/**
	 * 混合显示相邻的两个tab
	 * @param left 左侧的选项卡序号
	 * @param progress [0-1]，越接近1，左侧tab越接近普通状态，右侧tab越接近选中状态
	 */
	public void blendTabs(@IntRange(from = 0, to = 3) int left, float progress)
	{
		// 暂定仅用到4个tab，不考虑tab更多的情况
		final float smooth = progress;
		// Example: progress 0.25 gives aNor = 63 and aPro = 191 (255 * 0.75 truncated), so the
		// left tab's normal layer sits at 63 and its pressed layer at 191, and the right tab gets
		// the opposite pair.
		final float ratio = 1 - smooth;
		final int aNor = (int) (255 * smooth);
		final int aPro = (int) (255 * ratio);

		normalViews[left].getCompoundDrawables()[1].setAlpha(aNor);
		pressedViews[left].getCompoundDrawables()[1].setAlpha(aPro);
		normalViews[left].setTextColor(colorFor(aNor, false));
		pressedViews[left].setTextColor(colorFor(aPro, true));

		// Tab 3 has no right neighbour, so only its own layers change.
		if (left < 3)
		{
			normalViews[left + 1].getCompoundDrawables()[1].setAlpha(aPro);
			pressedViews[left + 1].getCompoundDrawables()[1].setAlpha(aNor);
			normalViews[left + 1].setTextColor(colorFor(aPro, false));
			pressedViews[left + 1].setTextColor(colorFor(aNor, true));
		}
	}

	protected abstract int colorFor(final int alpha, boolean pressed);

	/**
	 * 选中指定tab，其余tab显示普通状态
	 * @param index 索引，这里分别为 0 1 2 3
	 */
	public void selectTab(int index)
	{
		int alpha;
		for (int i = 0;i < 4;i++)
		{
			// Selected tab: normal layer alpha 0 and pressed 255; every other tab the reverse. An
			// index outside 0 to 3 leaves all four tabs in the normal state.
			alpha = i == index ? 0 : 255;
			// Each view needs a top compound drawable, slot 1 of getCompoundDrawables(), and both
			// arrays need at least four entries.
			normalViews[i].getCompoundDrawables()[1].setAlpha(alpha);
			pressedViews[i].getCompoundDrawables()[1].setAlpha(255 - alpha);
			normalViews[i].setTextColor(colorFor(alpha, false));
			pressedViews[i].setTextColor(colorFor(255 - alpha, true));
		}
	}
}
