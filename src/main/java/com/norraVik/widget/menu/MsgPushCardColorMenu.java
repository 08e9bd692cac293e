/*
 * Shows a popup for choosing the card color of push messages from six rows, each tied to a color
 * code from 10 to 60 by its position in three parallel lists. Rows whose code is above the user's
 * allowed color are hidden, and only the visible rows count toward the height. A check image marks
 * the row that matches the original color. A click dismisses the menu, maps the clicked row back
 * to its code, and sends an update through the activity only when that code differs from the
 * original. showPhysicalMenu stores the new menu in a static field, so setActivity and closeMenu
 * act on the most recent one.
 */
package com.norraVik.widget.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.processPM.MsgSettingPM;

import java.util.ArrayList;

public class MsgPushCardColorMenu extends CCPopupWindow {
	/**
	 * Each visible row adds this many units to m_height.
	 */
	private static final int ITEM_HEIGHT_DP = 48;
	/**
	 * Holds the latest menu built by showPhysicalMenu. setActivity dereferences it, so calling
	 * setActivity before any menu exists throws.
	 */
	private static MsgPushCardColorMenu m_menu = null;
	private RelativeLayout m_rlCardYellowGreen = null;
	private RelativeLayout m_rlCardGreen = null;
	private RelativeLayout m_rlCardBlue = null;
	private RelativeLayout m_rlCardPurple = null;
	private RelativeLayout m_rlCardRed = null;
	private RelativeLayout m_rlCardWhite = null;
	private ImageView m_imageCardYellowGreen = null;
	private ImageView m_imageCardGreen = null;
	private ImageView m_imageCardBlue = null;
	private ImageView m_imageCardPurple = null;
	private ImageView m_imageCardRed = null;
	private ImageView m_imageCardWhite = null;
	/**
	 * Sum of the row heights for the visible rows, filled in by the constructor's loop.
	 */
	private int m_height = 0;
	/**
	 * Index i of m_RelativeLayoutList, m_imageList and m_colorList refers to the same color, so
	 * the three lists must stay the same length and in the same order.
	 */
	private ArrayList<RelativeLayout> m_RelativeLayoutList = null;
	private ArrayList<Integer> m_colorList = null;
	private ArrayList<ImageView> m_imageList = null;
	private int m_originalPushMsgCardColor = 0; // 用户原始推送消息卡片颜色
	private int m_userPushMsgCardColor = 0;
	private BaseActivity m_baseAct = null;
	public MsgPushCardColorMenu(BaseActivity _act, final int _originalPushMsgCardColor, int _userPushMsgCardColor) {
		super(_act, R.layout.msg_push_card_color_menu);
		m_originalPushMsgCardColor = _originalPushMsgCardColor;
		m_userPushMsgCardColor = _userPushMsgCardColor;
		m_rlCardYellowGreen = (RelativeLayout)m_view.findViewById(R.id.relativeLayout_card_yellow_green);
		m_rlCardGreen = (RelativeLayout)m_view.findViewById(R.id.relativeLayout_card_green);
		m_rlCardBlue = (RelativeLayout)m_view.findViewById(R.id.relativeLayout_card_blue);
		m_rlCardPurple = (RelativeLayout)m_view.findViewById(R.id.relativeLayout_card_purple);
		m_rlCardRed = (RelativeLayout)m_view.findViewById(R.id.relativeLayout_card_red);
		m_rlCardWhite = (RelativeLayout)m_view.findViewById(R.id.relativeLayout_card_white);
		m_imageCardYellowGreen = (ImageView)m_view.findViewById(R.id.imageView_card_yellow_green);
		m_imageCardGreen = (ImageView)m_view.findViewById(R.id.imageView_card_green);
		m_imageCardBlue = (ImageView)m_view.findViewById(R.id.imageView_card_blue);
		m_imageCardPurple = (ImageView)m_view.findViewById(R.id.imageView_card_purple);
		m_imageCardRed = (ImageView)m_view.findViewById(R.id.imageView_card_red);
		m_imageCardWhite = (ImageView)m_view.findViewById(R.id.imageView_card_white);
		m_RelativeLayoutList = new ArrayList<>();
		m_colorList = new ArrayList<>();
		m_imageList = new ArrayList<>();
		m_RelativeLayoutList.add(m_rlCardYellowGreen);
		m_imageList.add(m_imageCardYellowGreen);
		m_colorList.add(10);
		m_RelativeLayoutList.add(m_rlCardGreen);
		m_imageList.add(m_imageCardGreen);
		m_colorList.add(20);
		m_RelativeLayoutList.add(m_rlCardBlue);
		m_imageList.add(m_imageCardBlue);
		m_colorList.add(30);
		m_RelativeLayoutList.add(m_rlCardPurple);
		m_imageList.add(m_imageCardPurple);
		m_colorList.add(40);
		m_RelativeLayoutList.add(m_rlCardRed);
		m_imageList.add(m_imageCardRed);
		m_colorList.add(50);
		// The two adds are swapped here, but the white row and the white image still both land at
		// index 5, which keeps the lists aligned.
		m_imageList.add(m_imageCardWhite);
		m_RelativeLayoutList.add(m_rlCardWhite);
		m_colorList.add(60);
		View.OnClickListener _clser = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Stays 0 if the view matches none of the rows, and 0 is then compared with the
				// original color like any other code.
				int chooseCardColor = 0;
				for(int i = 0; i < m_RelativeLayoutList.size(); i++) {
					if(v == m_RelativeLayoutList.get(i)) {
						chooseCardColor = m_colorList.get(i);
						break;
					}
				}
				// Choosing the color already in use sends nothing.
				if(chooseCardColor != m_originalPushMsgCardColor) {
					MsgSettingPM pm = MsgSettingPM.genUpdateMsgSettingPushMsgCardColor(chooseCardColor);
					// m_baseAct is set only through setBaseAct, which showPhysicalMenu calls right
					// after construction.
					m_baseAct.sendMessage(pm);
				}
			}
		};
		m_height = 0;
		for(int i = 0; i < m_colorList.size(); i++) {
			m_RelativeLayoutList.get(i).setOnClickListener(_clser);
			// Rows are shown up to the user's level. For example, a value of 30 shows
			// yellow-green, green and blue (10, 20, 30) for a height of 144. A value below 10
			// hides every row.
			if(_userPushMsgCardColor >= m_colorList.get(i)) {
				m_height += ITEM_HEIGHT_DP;
				m_RelativeLayoutList.get(i).setVisibility(View.VISIBLE);
			} else {
				m_RelativeLayoutList.get(i).setVisibility(View.GONE);
			}
			// Only the row equal to the original color shows its check image. If the original
			// color is none of the six codes, no row is checked.
			if(_originalPushMsgCardColor == m_colorList.get(i)) {
				m_imageList.get(i).setVisibility(View.VISIBLE);
			} else {
				m_imageList.get(i).setVisibility(View.GONE);
			}
		}
	}
	public static void showPhysicalMenu(BaseActivity _act, int m_originalPushMsgCardColor, int m_userPushMsgCardColor) {
		m_menu = new MsgPushCardColorMenu(_act, m_originalPushMsgCardColor, m_userPushMsgCardColor);
		// Must run after m_menu is assigned, because setActivity reads the static field.
		setActivity(_act);
		m_menu.show(_act.getCurrentView().getView(), m_menu.getHeight());
	}
	public static void setActivity(BaseActivity _act) {
		m_menu.setBaseAct(_act);
	}
	public static void closeMenu() {
		if (m_menu != null)
			m_menu.dismiss();
	}

	public void setBaseAct(BaseActivity _act) {
		m_baseAct = _act;
	}

	public int getHeight() {
		// Adds a fixed 24 to the rows' total. Three visible rows give 144 + 24 = 168.
		return m_height + 24;
	}
}
