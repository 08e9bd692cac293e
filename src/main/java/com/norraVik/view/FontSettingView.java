/*
 * Lets the user pick one of four font levels: small is 2, normal -1, middle 1 and big 0. The app's
 * current level marks a check image and sizes two preview messages. Tapping another row moves the
 * check, resizes the previews and, when enterprise data with a key exists, sends the new level in
 * a settings message. currentFontSize records which check is visible and which value gets sent.
 */
package com.norraVik.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.FontSettingActivity;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.misc.TextStyle;
import com.norraVik.processPM.LoginSettingsMessage;
import com.norraVik.viewData.UserViewData;

public class FontSettingView extends BaseView {
	private FontSettingActivity settingActivity = null;
	// -组件
	private RelativeLayout fontSmallLayout = null;
	private RelativeLayout fontNormalLayout = null;
	private RelativeLayout fontMiddleLayout = null;
	private RelativeLayout fontBigLayout = null;
	private ImageView sendHeadImage = null;
	// 收到消息的头像
	private ImageView recHeadImage = null;
	// 发送的语句
	private TextView sendHintText = null;
	// 收到的语句
	private TextView recHintText = null;
	private ImageView smallCheck = null;
	private ImageView normalCheck = null;
	private ImageView middleCheck = null;
	private ImageView bigCheck = null;

	// 记录当前字体大小
	private int currentFontSize = -1;

	public static FontSettingView createView(BaseActivity activity) {
		FontSettingView view = new FontSettingView();
		view.attachActivity(activity);
		return view;
	}

	public FontSettingView() {
		setLayoutResId(R.layout.font_setting);
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		super.attachActivity(activity);

		// Throws ClassCastException unless the activity is a FontSettingActivity.
		settingActivity = (FontSettingActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned before initUI reads it.
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		initUI();
		return rootView;
	}

	private void initUI() {
		// 大中小字体切换控件
		fontSmallLayout = (RelativeLayout) rootView.findViewById(R.id.rl_font_small);
		fontNormalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_font_normal);
		fontMiddleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_font_middle);
		fontBigLayout = (RelativeLayout) rootView.findViewById(R.id.rl_font_big);

		// 头像
		sendHeadImage = (ImageView) rootView.findViewById(R.id.head_send);
		recHeadImage = (ImageView) rootView.findViewById(R.id.head_rec);

		// 语句
		sendHintText = (TextView) rootView.findViewById(R.id.tv_msg_send_hint);
		recHintText = (TextView) rootView.findViewById(R.id.tv_msg_rec_hint);

		smallCheck = (ImageView) rootView.findViewById(R.id.iv_small);
		normalCheck = (ImageView) rootView.findViewById(R.id.iv_normal);
		middleCheck = (ImageView) rootView.findViewById(R.id.iv_middle);
		bigCheck = (ImageView) rootView.findViewById(R.id.iv_big);

		// Limits each preview bubble to two thirds of the screen width; a width of 1080 gives 720.
		sendHintText.setMaxWidth(ScreenInfo.getScreenWidth() * 2 / 3);
		recHintText.setMaxWidth(ScreenInfo.getScreenWidth() * 2 / 3);

		// 初始化字体
		initFontSize();
		bindClickListeners();
	}

	private void initFontSize() {
		// The level comes from the app; the previews are filled first, then createPage marks the
		// check and applies the size.
		currentFontSize = settingActivity.getMainApp().getFontSize();
		initPreview();
		createPage(currentFontSize);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home :
				// The method returns true for every item, not only home, so all menu selections
				// count as handled here.
				settingActivity.backAndRelease();
				break;
		}

		return true;
	}

	private void bindClickListeners() {
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Listener identity picks the level: small 2, normal -1, middle 1, big 0.
				if (v == fontSmallLayout) {
					changeFontSize(2);
				} else if (v == fontNormalLayout) {
					changeFontSize(-1);
				} else if (v == fontMiddleLayout) {
					changeFontSize(1);
				} else if (v == fontBigLayout) {
					changeFontSize(0);
				}
			}
		};

		fontSmallLayout.setOnClickListener(clickListener);
		fontNormalLayout.setOnClickListener(clickListener);
		fontMiddleLayout.setOnClickListener(clickListener);
		fontBigLayout.setOnClickListener(clickListener);
	}

	private void initPreview() {
		// 设置客服头像
		Drawable drawable = settingActivity.getMainApp().getImageEngine()
				.getHeadDrawable("service_account");
		recHeadImage.setImageDrawable(drawable);
		UserViewData viewData = settingActivity.getMainApp().getEnterpriseData();
		if (viewData != null) {
			viewData.loadInto(settingActivity, sendHeadImage);
		}
	}

	/**
	 * 绘制选择页
	 */
	private void createPage(int fontSize) {
		// Only shows the new check; hiding the old one is left to changeFontSize. A value outside
		// the four cases shows no check but still sets the text sizes and is stored.
		switch (fontSize) {
			case 2 :
				smallCheck.setVisibility(View.VISIBLE);
				break;
			case 1 :
				middleCheck.setVisibility(View.VISIBLE);
				break;
			case 0 :
				bigCheck.setVisibility(View.VISIBLE);
				break;
			case -1 :
				normalCheck.setVisibility(View.VISIBLE);
				break;
		}

		sendHintText.setTextSize(TextStyle.fontSizeForLevel(fontSize));
		recHintText.setTextSize(TextStyle.fontSizeForLevel(fontSize));
		currentFontSize = fontSize;
	}

	/**
	 * 改变字体大小
	 */
	private void changeFontSize(int fontSize) {
		// Tapping the row already chosen sends no request.
		if (currentFontSize == fontSize) {
			return;
		}

		// The old check must be hidden before createPage runs, since createPage overwrites
		// currentFontSize.
		switch (currentFontSize) {
			case 2 :
				smallCheck.setVisibility(View.GONE);
				break;
			case 1 :
				middleCheck.setVisibility(View.GONE);
				break;
			case 0 :
				bigCheck.setVisibility(View.GONE);
				break;
			case -1 :
				normalCheck.setVisibility(View.GONE);
				break;
		}

		createPage(fontSize);

		// Runs after createPage, so the request carries the new level.
		sendFontSizeRequest();

	}

	/**
	 * 发送服务器请求
	 */
	private void sendFontSizeRequest() {
		// With no enterprise data or a null key nothing is sent, but the preview and the check
		// have already changed.
		if (settingActivity.getMainApp().getEnterpriseData() == null
				|| settingActivity.getMainApp().getEnterpriseData().getKey() == null) {
			return;
		}
		LoginSettingsMessage task = LoginSettingsMessage.create(0);
		task.setIntArray(new int[]{2}); // FONT_SIZE
		task.setFontSize(currentFontSize);
		settingActivity.sendMessage(task);
	}

}
