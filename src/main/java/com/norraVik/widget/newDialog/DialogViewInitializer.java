/*
 * Turns a CommonDialog's builder settings into what the dialog shows. resolveLayout picks one of
 * four layouts from the builder flags. bindViews then runs on the inflated rootView: it stores
 * each child view in a field on the dialog and fills in only the sections whose builder values are
 * set, making them visible. Button, clear-icon and extra-button clicks go to the dialog itself,
 * and each list variant gets its own RecyclerView adapter that works with the dialog. bindViews
 * needs rootView already inflated from the chosen layout, and it ends by handing rootView to
 * dialog.applyBuilder.
 */
package com.norraVik.widget.newDialog;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallarix.sdk.contact.view.widget.indexrecyclerview.widget.DividerDecoration;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.viewData.ImageViewData;
import com.norraVik.widget.newDialog.adapter.ChoiceAdapter;
import com.norraVik.widget.newDialog.adapter.ObjectGridAdapter;
import com.norraVik.widget.newDialog.adapter.SimpleCheckAdapter;
import com.norraVik.widget.newDialog.adapter.SimpleItemAdapter;

import java.util.List;

class DialogViewInitializer {

	/**
	 * Flags are tested in a fixed priority: cancelable first, then hasCustomView, then any of the
	 * three list flags, otherwise the basic layout. For example, a builder with both cancelable
	 * and hasItems set gets dialog_progress, not dialog_list.
	 */
	public static int resolveLayout(CommonDialog.CommonDialogBuilder b) {
		return b.cancelable ? R.layout.dialog_progress : b.hasCustomView ? R.layout.dialog_custom_view : b.hasItems || b.hasChoiceList || b.hasTwoChoice ? R.layout.dialog_list : R.layout.dialog_basic;
	}

	public static void bindViews(final CommonDialog dialog) {
		final CommonDialog.CommonDialogBuilder b = dialog.builder;
		final BaseActivity activity = b.activity;

		// findViewById returns null for ids the inflated layout lacks. Only progressTitleView is
		// null-checked below; the other views are used only when their builder value is set.
		dialog.contentLayout = (LinearLayout) dialog.rootView.findViewById(R.id.ll_title);
		dialog.titleView = (TextView) dialog.rootView.findViewById(R.id.tv_title);
		dialog.messageView = (TextView) dialog.rootView.findViewById(R.id.tv_hint);
		dialog.gridView = (GridView) dialog.rootView.findViewById(R.id.gv_list);
		dialog.subtitleView = (TextView) dialog.rootView.findViewById(R.id.tv_content);
		dialog.iconView = (ImageView) dialog.rootView.findViewById(R.id.iv_content);
		dialog.inputContainer = (RelativeLayout) dialog.rootView.findViewById(R.id.ll_etContent);
		dialog.inputEdit = (EditText) dialog.rootView.findViewById(R.id.et_content);
		dialog.clearButton = (ImageView) dialog.rootView.findViewById(R.id.iv_delete);
		dialog.progressBar = (ProgressBar) dialog.rootView.findViewById(R.id.pb_progress);
		dialog.progressTitleView = (TextView) dialog.rootView.findViewById(R.id.tv_progress_detail);
		dialog.progressPercentView = (TextView) dialog.rootView.findViewById(R.id.tv_progress_count);
		dialog.buttonContainer = (LinearLayout) dialog.rootView.findViewById(R.id.ll_image_verify);
		dialog.imageView = (ImageView) dialog.rootView.findViewById(R.id.iv_image_code);
		dialog.extraButton = (Button) dialog.rootView.findViewById(R.id.btn_get_code);
		dialog.customContainer = (FrameLayout) dialog.rootView.findViewById(R.id.fl_custom_content);
		dialog.recyclerView = (RecyclerView) dialog.rootView.findViewById(R.id.rv_content);

		CommonDialogButton dialogButtons = (CommonDialogButton) dialog.rootView.findViewById(R.id.llDialogButton);
		dialogButtons.setButtonOrientation(b.buttonOrientation);
		dialog.neutralButton = (TextView) dialog.rootView.findViewById(R.id.tvNeutral);
		dialog.cancelButton = (TextView) dialog.rootView.findViewById(R.id.tvNegative);
		dialog.confirmButton = (TextView) dialog.rootView.findViewById(R.id.tvPositive);

		// b.message fills tv_title and b.title fills tv_hint, and either one makes the shared
		// ll_title container visible. A -1 in the optional numeric fields keeps the layout
		// default; when set, b.titleGravity is read as a color resource and b.height as a text
		// size.
		if (b.message != null) {
			dialog.contentLayout.setVisibility(View.VISIBLE);
			dialog.titleView.setVisibility(View.VISIBLE);
			dialog.titleView.setText(b.message);
			dialog.titleView.setGravity(b.messageGravity);
			if (b.titleGravity != -1) {
				dialog.titleView.setTextColor(activity.getResources().getColor(b.titleGravity));
			}
			if (b.height != -1) {
				dialog.titleView.setTextSize(b.height);
			}
		}

		if (b.title != null) {
			dialog.contentLayout.setVisibility(View.VISIBLE);
			dialog.messageView.setVisibility(View.VISIBLE);
			dialog.messageView.setText(b.title);
			dialog.messageView.setGravity(b.buttonGravity);
			// b.width, when not -1, is applied directly as a color value rather than as a resource
			// id.
			if (b.width != -1) {
				dialog.messageView.setTextColor(b.width);
			}
		}

		// At most four items are shown: a longer list is cut to its first four, and showMore makes
		// the adapter add a trailing more cell, so six items give five cells. The subList replaces
		// b.items on the builder.
		if (b.items != null && b.items.size() > 0) {
			dialog.gridView.setVisibility(View.VISIBLE);
			boolean showMore = b.items.size() > 4;
			if (showMore) {
				b.items = b.items.subList(0, 4);
			}
			ObjectGridAdapter adapter = new ObjectGridAdapter(activity, (List<ImageViewData>) b.items, showMore);
			dialog.gridView.setAdapter(adapter);
		}

		// The custom view is first detached from any current parent, because addView throws
		// IllegalStateException for a view that already has one. A null view only logs an error
		// and leaves the container empty.
		if (b.hasCustomView) {
			View viewCustom = b.customView.getView();
			if (viewCustom != null) {
				if (viewCustom.getParent() != null) {
					((ViewGroup) viewCustom.getParent()).removeView(viewCustom);
				}
				dialog.customContainer.addView(viewCustom, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				Logger2.error("dialog", "DialogViewInit(initView) : custom view error");
			}

		}

		// The sub-message scrolls inside its view and keeps its scrollbar shown. b.iconSize
		// supplies its gravity, b.titleColor a color value and b.confirmBgColor a background
		// resource. b.cancelBgColor, when not -1, sets a line limit with an ellipsis at the end.
		if (b.subMessage != null) {
			dialog.subtitleView.setVisibility(View.VISIBLE);
			dialog.subtitleView.setText(b.subMessage);
			dialog.subtitleView.setGravity(b.iconSize);
			dialog.subtitleView.setMovementMethod(ScrollingMovementMethod.getInstance());
			dialog.subtitleView.setScrollbarFadingEnabled(false);
			if (b.titleColor != -1)
				dialog.subtitleView.setTextColor(b.titleColor);
			if (b.confirmBgColor != -1)
				dialog.subtitleView.setBackgroundResource(b.confirmBgColor);
			if (b.cancelBgColor != -1) {
				dialog.subtitleView.setMaxLines(b.cancelBgColor);
				dialog.subtitleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			}
		}

		if (b.image != null) {
			dialog.iconView.setVisibility(View.VISIBLE);
			dialog.iconView.setImageBitmap(b.image);
		}

		// When both a bitmap and b.imageBase64 are given, they share iv_content, and the loader's
		// image is applied after the bitmap set above.
		if (!TextUtils.isEmpty(b.imageBase64)) {
			dialog.iconView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(b.imageBase64, dialog.iconView, activity.getMainApp().getDisplayImageOptions());
		}

		if (!TextUtils.isEmpty(b.extraText)) {
			dialog.buttonContainer.setVisibility(View.VISIBLE);
			dialog.setImageBase64(b.extraText);
			dialog.extraButton.setOnClickListener(dialog);

		}

		if (b.hasItems) {

			// A missing or empty name array returns from bindViews altogether, so nothing below
			// runs: no input, no buttons, no show listener and no applyBuilder call.
			if (b.itemNames == null || b.itemNames.length < 1)
				return;

			// Nine or more rows fix the list height at 408dp so the rest scroll inside it; eight
			// or fewer keep the layout's own height. The choice list below uses the same rule.
			if (b.itemNames.length > 8) {
				ViewGroup.LayoutParams params = dialog.recyclerView.getLayoutParams();
				params.height = ScreenInfo.dipToPx(408.0F, b.activity);
				dialog.recyclerView.setLayoutParams(params);
			}

			ChoiceAdapter adapter = null;
			// The multi-choice listener is passed only when no button text is set. ChoiceAdapter
			// reports and dismisses on a tap only when it has a listener, so with any button shown
			// a tap just changes the selection.
			if (TextUtils.isEmpty(b.confirmText) && TextUtils.isEmpty(b.neutralText) && TextUtils.isEmpty(b.cancelText)) {
				adapter = new ChoiceAdapter(dialog, b.activity, b.selectedIndices, b.itemNames, b.itemColors, b.choiceMode, b.multiChoiceListener, b.itemsGravity);
			} else {
				adapter = new ChoiceAdapter(dialog, b.activity, b.selectedIndices, b.itemNames, b.itemColors, b.choiceMode, null, b.itemsGravity);
			}

			dialog.recyclerView.setLayoutManager(new LinearLayoutManager(b.activity));
			dialog.recyclerView.setAdapter(adapter);

		}

		if (b.hasChoiceList) {

			// As with the item names, an empty label list returns from the whole method.
			if (b.itemLabels == null || b.itemLabels.size() < 1)
				return;

			if (b.itemLabels.size() > 8) {
				ViewGroup.LayoutParams params = dialog.recyclerView.getLayoutParams();
				params.height = ScreenInfo.dipToPx(408.0F, b.activity);
				dialog.recyclerView.setLayoutParams(params);
			}

			dialog.recyclerView.setLayoutManager(new LinearLayoutManager(b.activity));
			SimpleItemAdapter adapter = new SimpleItemAdapter(dialog, b.activity, b.itemLabels, b.itemValues, b.itemEnabled, b.itemsGravity, b.indexChangedListener, b.indexSelectedListener);
			dialog.recyclerView.setAdapter(adapter);

		}

		if (b.hasTwoChoice) {
			// An empty left-hand list also returns early, before the window is restyled.
			if (b.leftChoices == null || b.leftChoices.size() < 1) {
				return;
			}
			// full-width window anchored to the bottom of the screen
			Window win = dialog.getWindow();
			if (win != null) {
				win.getDecorView().setPadding(0, 0, 0, 0);
				win.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams lp = win.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				win.getDecorView().setPadding(0, 0, 0, 0);
				win.setAttributes(lp);
			}
			dialog.recyclerView.setLayoutManager(new LinearLayoutManager(b.activity));
			// b.choiceIndex is the id of the row shown as checked; SimpleCheckAdapter compares it
			// against the keys of leftChoices.
			SimpleCheckAdapter adapter = new SimpleCheckAdapter(dialog, b.activity, b.leftChoices, b.rightChoices, b.choiceIndex, b.indexChangedListener);
			dialog.recyclerView.setAdapter(adapter);
			DividerDecoration mItemDecoration = new DividerDecoration(b.activity);
			dialog.recyclerView.addItemDecoration(mItemDecoration);
		}

		// The wrapping watcher shows the clear icon only while the field is non-empty and forwards
		// each callback to b.textWatcher when one is set.
		if (b.hasInput) {
			dialog.inputContainer.setVisibility(View.VISIBLE);
			final EditText editText = dialog.inputEdit;
			dialog.clearButton.setOnClickListener(dialog);
			Logger2.trace("dialog_input", "DialogViewInit:initView:221:mInputType=" + b.inputType);
			editText.setInputType(b.inputType);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					if (b.textWatcher != null)
						b.textWatcher.beforeTextChanged(s, start, count, after);
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (b.textWatcher != null)
						b.textWatcher.onTextChanged(s, start, before, count);
				}

				@Override
				public void afterTextChanged(Editable s) {

					if (s.length() > 0) {
						dialog.clearButton.setVisibility(View.VISIBLE);
					} else {
						dialog.clearButton.setVisibility(View.GONE);
					}

					if (b.textWatcher != null)
						b.textWatcher.afterTextChanged(s);
				}
			});

			if (b.inputFilters != null) {
				editText.setFilters(b.inputFilters);
			}

			editText.setHint(b.hintText);

			// The text is set after the watcher is attached, so a non-empty initial text already
			// shows the clear button. The cursor is placed at the end of the text the filters kept.
			if (!TextUtils.isEmpty(b.initialText)) {
				editText.setText(b.initialText);
				editText.setSelection(editText.length());
			}

			dialog.showInput();
		}

		// The null check limits this call to layouts that contain tv_progress_detail.
		if (dialog.progressTitleView != null) {
			dialog.showProgress(b.footerText, 0);
		}

		// Each of the three buttons appears only when its text is non-empty, and each sends its
		// clicks to the dialog. Their text colors are resource ids resolved through ContextCompat;
		// -1 keeps the layout color.
		if (!TextUtils.isEmpty(b.confirmText)) {
			dialog.confirmButton.setVisibility(View.VISIBLE);
			dialog.confirmButton.setOnClickListener(dialog);
			dialog.confirmButton.setText(b.confirmText);
			if (b.confirmTextColor != -1) {
				dialog.confirmButton.setTextColor(ContextCompat.getColor(activity, b.confirmTextColor));
			}
			Logger2.wtf("atMsg", "QZX DialogViewInit(initView) : 积极按钮");
		}

		if (!TextUtils.isEmpty(b.cancelText)) {
			dialog.cancelButton.setVisibility(View.VISIBLE);
			dialog.cancelButton.setOnClickListener(dialog);
			dialog.cancelButton.setText(b.cancelText);
			if (b.cancelTextColor != -1) {
				dialog.cancelButton.setTextColor(ContextCompat.getColor(activity, b.cancelTextColor));
			}
		}

		if (!TextUtils.isEmpty(b.neutralText)) {
			dialog.neutralButton.setVisibility(View.VISIBLE);
			dialog.neutralButton.setOnClickListener(dialog);
			dialog.neutralButton.setText(b.neutralText);
			if (b.neutralTextColor != -1) {
				dialog.neutralButton.setTextColor(ContextCompat.getColor(activity, b.neutralTextColor));
			}
		}

		if (b.onShowListener != null) {
			dialog.setOnShowListener(b.onShowListener);
		}

		dialog.applyBuilder(dialog.rootView);
	}
}
