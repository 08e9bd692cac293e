/*
 * Shows a guide dialog built from an AppGuideObject. Its tabs become ViewPager pages with one
 * indicator dot each, and up to two of its buttons map onto the close and enter buttons. show
 * builds the dialog, has the inner AppGuideContent bind the object, and then picks the cancel
 * mode. bindTabs sizes the pager in advance from which tabs have an image, a title or text, and
 * from the line count of the longest text. Clicking either button dismisses the dialog before
 * firing that button item's event.
 */
package com.norraVik.widget.dialog;

import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.AppGuideInfoAdapter;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.objects.other.AppGuideObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统公告
 */
public class AppGuideDialog extends BaseDialog {

	private AppGuideContent m_content = null;

	private AppGuideDialog(BaseActivity activity) {
		super(activity, R.layout.dialog_layout_app_guide_info, DialogType.PROPAGANDA, false);
		m_content = new AppGuideContent(contentView);
	}

	/**
	 * A modal guide uses option 0, where neither back nor an outside touch cancels the dialog.
	 * Otherwise option 2 allows both.
	 */
	public static void show(BaseActivity activity, AppGuideObject guideObj) {
		AppGuideDialog blankDlg = new AppGuideDialog(activity);
		blankDlg.m_content.bind(guideObj);

		int option = 2;
		if (guideObj.isModal()) {
			option = 0;
		}
		blankDlg.show(option);

	}

	private class AppGuideContent {
		private AppGuideObject m_guideObject = null;
		private ViewPager m_pager = null;
		private List<ImageView> m_dots = null;
		private ViewGroup m_dotContainer = null;
		private Button m_btnClose = null;
		private Button m_btnEnter = null;

		private boolean m_isClicked = false;

		private AppGuideContent(View view) {
			m_guideObject = null;
			m_pager = null;
			m_dots = null;
			m_dotContainer = null;
			m_btnClose = null;
			m_btnEnter = null;

			m_isClicked = false;

			m_pager = (ViewPager) view.findViewById(R.id.propaganda_pager);
			m_dotContainer = (ViewGroup) view.findViewById(R.id.propaganda_dot);

			m_btnClose = (Button) view.findViewById(R.id.btn_close_dialog);
			m_btnEnter = (Button) view.findViewById(R.id.btn_close_dialog_and_enter_view);

			// The dialog is dismissed before any event is triggered. Button item 0 belongs to the
			// close button and item 1 to the enter button, and an item is fired only if the list
			// is long enough to hold it.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();

					if(null != m_guideObject) {
						List<AppGuideObject.ButtonItem> btnList = m_guideObject.getBtnList();

						if(v == m_btnClose && btnList.size() >= 1) {
							btnList.get(0).triggerEvent(activity);

						} else if(v == m_btnEnter && btnList.size() >= 2) {
							btnList.get(1).triggerEvent(activity);
						}
					}
				}
			};

			m_btnClose.setOnClickListener(listener);
			m_btnEnter.setOnClickListener(listener);
		}

		/**
		 * bindButtons calls size() on the button list directly, so getBtnList must return a
		 * non-null list.
		 */
		void bind(AppGuideObject obj) {
			m_guideObject = obj;
			bindTabs(m_guideObject.getTabList());
			bindButtons(m_guideObject.getBtnList());
		}

		private void bindTabs(List<AppGuideObject.TabItem> tabList) {
			// With no tabs the pager is hidden and the method returns, so m_dots stays null and no
			// adapter or page listener is installed.
			if(tabList == null || tabList.size() == 0) {
				m_pager.setVisibility(View.GONE);
				return;
			}

			m_dots = new ArrayList<>();

			int len = tabList.size();
			// Adds one dot per tab with 5px side margins, and only the first dot starts as
			// selected.
			for(int index = 0;index < len; index++) {
				ImageView iv = new ImageView(activity);
				iv.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
				m_dots.add(index, iv);

				if (index == 0) {
					m_dots.get(index).setBackgroundResource(R.drawable.app_guide_dot_selected);	//默认选中第一个点
				} else {
					m_dots.get(index).setBackgroundResource(R.drawable.app_guide_dot_not_selected);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				params.leftMargin = 5;
				params.rightMargin = 5;
				m_dotContainer.addView(iv, params);
			}

			boolean isPage = false;
			// Dots are shown only when there are at least two pages to switch between.
			if(tabList != null && tabList.size() >= 2){
				isPage = true;
			}
			m_dotContainer.setVisibility(isPage ? View.VISIBLE : View.GONE);

			int imageHeight = 0;						// 图片的基础高度(dp)
			int pagerHeight = 0;						// 最终设置给ViewPager的高度
			int maxLines = 0;                           // 适应(计算出的)该行数；
			boolean isHasUrl = false;					//是否有图片
			boolean isHaveTitle = false;				//是否有标题
			boolean isHaveContent = false;				//是否有内容

			// Each flag is true if at least one tab has that element, so every page gets the same
			// layout slots.
			for (int i = 0; tabList != null && i < tabList.size(); i++) {	//遍历所有TabItem，判断是否有图，标题，内容
				AppGuideObject.TabItem tabItem = tabList.get(i);
				isHasUrl = isHasUrl || !TextUtils.isEmpty(tabItem.m_url);
				isHaveTitle = isHaveTitle || !TextUtils.isEmpty(tabItem.m_title);
				isHaveContent = isHaveContent || !TextUtils.isEmpty(tabItem.m_content);
			}

			// The image gets 176dp when text shares the page and 359dp when it is alone. It gets 0
			// when no tab has an image.
			if (isHasUrl) {	//有图片先根据有无内容和有无标题设定图片的默认高度
				if (isHaveContent || isHaveTitle) {
					imageHeight = 176;
				} else {
					imageHeight = 359;
				}
			}

			// Every tab's text is measured at 17sp in a 270dp-wide layout, keeping the largest
			// line count. That count is capped at 6, and the loop stops once it reaches 6.
			if(isHaveContent) {			//计算文字内容的行数
				TextPaint paint = new TextPaint();
				paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, activity.getResources().getDisplayMetrics()));
				for (int i = 0; tabList != null && i < tabList.size(); i++) {
					StaticLayout staticLayout = new StaticLayout(tabList.get(i).m_content, paint, ScreenInfo.dipToPx(270, activity), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
					if (staticLayout.getLineCount() > maxLines) {
						maxLines = staticLayout.getLineCount();
					}
					if (maxLines > 6) {														// 如果超过 6 就截断，不再序列累加；
						maxLines = 6;														// 最多展示 6 行
					}
					if (maxLines == 6) {
						break;
					}
				}
			}

			// Example: with an image, a title, text and two tabs, where the longest text is 3
			// lines, the height is 176 + 10 (dots) + 15 + (15 + 20sp + 7) + (15 + 3×17sp + 3×3.5)
			// dp. That equals 248.5dp plus 71sp.
			pagerHeight = ScreenInfo.dipToPx(imageHeight, activity);					// 拿到图基础尺寸

			if(isPage){
				pagerHeight += ScreenInfo.dipToPx(10, activity);
			}

			if(isHaveContent || isHaveTitle){
				pagerHeight += ScreenInfo.dipToPx(15, activity);
			}

			if(isHaveTitle){
				pagerHeight += ScreenInfo.dipToPx(15, activity) +
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics()) +
						ScreenInfo.dipToPx(7, activity);
			}

			if(isHaveContent){
				pagerHeight += ScreenInfo.dipToPx(15, activity) +
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, activity.getResources().getDisplayMetrics()) * maxLines +
						ScreenInfo.dipToPx(3.5f * maxLines, activity);
			}

			ViewGroup.LayoutParams cParams = m_pager.getLayoutParams();
			cParams.height = pagerHeight;
			m_pager.setLayoutParams(cParams);

			AppGuideInfoAdapter adapter = new AppGuideInfoAdapter(activity, tabList);
			// The adapter receives the same image height in pixels and the same line cap, so its
			// pages match the computed pager height.
			adapter.setContentSizes(ScreenInfo.dipToPx(imageHeight, activity), maxLines);
			m_pager.setAdapter(adapter);

			// 监听图片切换,动态改变选中点
			m_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrollStateChanged(int arg0) { }

				public void onPageScrolled(int arg0, float arg1, int arg2) { }

				// Repaints every dot so that only the dot at the selected page index shows as
				// selected.
				public void onPageSelected(int arg0) {
					for (int i=0;i<m_dots.size();i++) {
						m_dots.get(i).setBackgroundResource( i == arg0 ? R.drawable.app_guide_dot_selected: R.drawable.app_guide_dot_not_selected);
					}
				}
			});
		}

		private void bindButtons(List<AppGuideObject.ButtonItem> buttonItemList) {
			// With no items both buttons are hidden, and with one item only the close button
			// shows.
			bindButton((buttonItemList.size() == 0 ? null : buttonItemList.get(0)), m_btnClose);	//左边按钮
			bindButton((buttonItemList.size() > 1 ? buttonItemList.get(1) : null), m_btnEnter);	//右边按钮

			// The background is chosen by button count: a single full-width bottom shape for one
			// button, or left and right halves for two or more.
			if(buttonItemList.size() == 1) {
				m_btnClose.setBackgroundResource(R.drawable.dlg_btn_one_bottom);

			} else if(buttonItemList.size() >= 2) {
				m_btnClose.setBackgroundResource(R.drawable.dlg_btn_two_bottom_left);
				m_btnEnter.setBackgroundResource(R.drawable.dlg_btn_two_bottom_right);
			}
		}

		private void bindButton(AppGuideObject.ButtonItem buttonItem, Button btn) {
			boolean isHasButton = buttonItem != null;
			btn.setVisibility(isHasButton ? View.VISIBLE : View.GONE);

			if(isHasButton) {
				btn.setTextColor(buttonItem.getColor());
				btn.setText(buttonItem.m_name);
			}
		}
	}
}
