/*
 * Shows a title in the header bar and a block of text for the register flow. Callers store both
 * strings through the setters, and onPageShow copies them into the widgets, so onCreateView must
 * have run first. Back clicks go to the activity's clickBack.
 */
package com.norraVik.view.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.activity.register.TextViewActivity;
import com.norraVik.view.BaseView;
import com.norraVik.widget.bar.PageHeaderBar;

public class TextViewView extends BaseView {
	/**
	 * Set only in attachActivity through a cast, so the host must be a TextViewActivity.
	 */
	TextViewActivity activity = null;
	private PageHeaderBar headBar = null;
	private TextView contentView = null;
	/**
	 * Held until the next onPageShow, so setting it while the page is visible does not change the
	 * text on screen.
	 */
	private String content = null;
	private String title = null;

	public TextViewView() {
		super();
		this.setLayoutResId(R.layout.tv_content_display_layout);
	}

	public static TextViewView create(BaseActivity activity) {
		TextViewView view = new TextViewView();
		view.attachActivity(activity);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The header bar is built around the inflated root, so it exists only after onCreateView.
		this.headBar = new PageHeaderBar(rootView);
		this.contentView = (TextView) rootView.findViewById(R.id.tv_content);
		this.initListeners();
		return rootView;
	}

	private void initListeners() {
		this.headBar.setLeftClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.clickBack();
			}
		});
	}

	@Override
	public void attachActivity(BaseActivity activity) {
		// Attaching the same activity again is skipped, so super.attachActivity runs once for each
		// different activity.
		if (this.activity != activity) {
			super.attachActivity(activity);
			this.activity = (TextViewActivity) activity;
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void onPageShow() {
		
		// A null title is replaced by an empty string and kept, so later shows also use the empty
		// string.
		if (this.title == null) {
			this.title = "";
		}
		this.headBar.setTitle(this.title);

		if (this.content == null) {
			this.content = "";
		}
		this.contentView.setText(this.content);

		// The base onPageShow runs only after both widgets hold their text.
		super.onPageShow();
	}

}
