/*
 * A page header bar with a left icon button, a centred title and three optional right buttons, all
 * inflated from page_head_bar. The constructor reads styled attributes through applyAttributes and
 * then sets the default enabled and disabled text colours. Right-button setters take an index from
 * 0 to 2. getButton and getButtonLayout turn that index into the matching view, and any other
 * index gives null, so the call does nothing. Visibility, enabled state and clicks apply to each
 * button's wrapping layout, while icon, text and colour go to the PageHeadBarButton inside it.
 */
package com.norraVik.widget.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.zallarix.res.Styleable;
import com.norraVik.activity.BaseActivity;

@SuppressLint("Recycle")
/**页头工具栏
 * 
 * <p> 由如下几个组成：<br>
 * 最左边 显示返回按钮
 * <p> 中间是标题 （可控制文本内容）
 * <p> 右边是操作按钮区域：可能有显示文本" 编辑" （可控制显示与否）
 * 
 */
public class PageHeadBar extends RelativeLayout {
	private BaseActivity activity = null;    //activity上下文
	
	private TextView titleView = null;
	private ImageView leftButtonIcon = null;
	private PageHeadBarButton rightButton1 = null;
	private PageHeadBarButton rightButton2 = null;
	private PageHeadBarButton rightButton3 = null;
	
	//按钮的layout
	private RelativeLayout leftButtonLayout = null;
	private RelativeLayout rightButtonLayout1 = null;
	private RelativeLayout rightButtonLayout2 = null;
	private RelativeLayout rightButtonLayout3 = null;
	
	/**
	 * Both colours are 0 until the constructor calls setStateColors after applying attributes.
	 */
	private int enabledColor = 0;
	private int disabledColor = 0;
	
	public PageHeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (BaseActivity)context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_head_bar, this);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.PageHeadBar);
		applyAttributes(ta);
		ta.recycle();
		// The disabled colour comes first: light_white when disabled, white when enabled.
		setStateColors(activity.getColorRes(R.color.light_white), activity.getColorRes(R.color.white));

	}
	
	private void applyAttributes(TypedArray ta){
		leftButtonIcon = (ImageView)findViewById(R.id.left_button);
		titleView = (TextView) findViewById(R.id.title);
		rightButton1 = (PageHeadBarButton) findViewById(R.id.right_button_1);
		rightButton2 = (PageHeadBarButton)findViewById(R.id.right_button_2);
		rightButton3 = (PageHeadBarButton)findViewById(R.id.right_button_3);
		
		leftButtonLayout = (RelativeLayout)findViewById(R.id.rl_left_button);
		rightButtonLayout1 = (RelativeLayout) findViewById(R.id.rl_right_button_1);
		rightButtonLayout2 = (RelativeLayout) findViewById(R.id.rl_right_button_2);
		rightButtonLayout3 = (RelativeLayout) findViewById(R.id.rl_right_button_3);
		
		
		// Attribute indices: 0 is the title, 1 and 2 the left button, 3 to 5 right visibility, 6
		// to 8 images, 9 to 11 texts, 12 to 14 text colours, 15 to 17 icon mode, with each group
		// ordered by button.
		String title = ta.getString(0);
		setTitle(title);
		
		
		boolean leftBtnVisibility = ta.getBoolean(1, true);		// 左按钮是否可见
		setLeftBtnVisibility(leftBtnVisibility);			// 默认可见
		
		
		int leftButtonIconRes = ta.getResourceId(2, R.drawable.cc_btn_return_nor2);
		setLeftBtnResource(leftButtonIconRes);
		
		
		boolean rightButton1Visible = ta.getBoolean(3, false);		// 右第1个按钮是否显示
		// Right buttons are hidden unless their attribute says otherwise.
		setButtonVisible(0, rightButton1Visible);
		// Icon mode defaults to true, so a right button's text stays hidden unless attribute 15,
		// 16 or 17 is false.
		boolean rightButton1Icon = ta.getBoolean(15, true);			// 右第1个按钮是显示文本还是显示图标
		setButtonIconMode(0, rightButton1Icon);
		int rightButton1Image = ta.getResourceId(6, 0);				// 右第1按钮的图标？
		setButtonImage(0, rightButton1Image);
		String rightButton1Text = ta.getString(9);					// 右第1按钮的文本内容
		setButtonText(0, rightButton1Text);
		// getColor returns a colour value, which setTextColor uses directly; DialogButton, in
		// contrast, takes a resource id.
		int rightButton1TextColor = ta.getColor(12, activity.getColorRes(R.color.white));			//右第1按钮的文本颜色
		setButtonTextColor(0, rightButton1TextColor);
		
		boolean rightButton2Visible = ta.getBoolean(4, false);		// 右第2个按钮是否显示
		setButtonVisible(1, rightButton2Visible);
		boolean rightButton2Icon = ta.getBoolean(16, true);			// 右第2个按钮是显示文本还是显示图标
		setButtonIconMode(1, rightButton2Icon);
		int rightButton2Image = ta.getResourceId(7, 0);				// 右第2按钮的图标？
		setButtonImage(1, rightButton2Image);
		String rightButton2Text = ta.getString(10);					// 右第2按钮的文本内容
		setButtonText(1, rightButton2Text);
		int rightButton2TextColor = ta.getColor(13, activity.getColorRes(R.color.white));			//右第2按钮的文本颜色
		setButtonTextColor(1, rightButton2TextColor);
		
		boolean rightButton3Visible = ta.getBoolean(5, false);		// 右第3个按钮是否显示
		setButtonVisible(2, rightButton3Visible);
		boolean rightButton3Icon = ta.getBoolean(17, true);			// 右第3个按钮是显示文本还是显示图标
		setButtonIconMode(2, rightButton3Icon);
		int rightButton3Image = ta.getResourceId(8, 0);				// 右第3按钮的图标？
		setButtonImage(2, rightButton3Image);
		String rightButton3Text = ta.getString(11);					// 右第3按钮的文本内容
		setButtonText(2, rightButton3Text);
		int rightButton3TextColor = ta.getColor(14, activity.getColorRes(R.color.white));			//右第3按钮的文本颜色
		setButtonTextColor(2, rightButton3TextColor);
		
		
	}
	
	// 通过index获得相关的按钮
	private PageHeadBarButton getButton(int index){
		PageHeadBarButton button = null;
		// Only 0, 1 and 2 match; for example index 3 returns null, which each caller checks.
		switch(index){
			case 0:
				button = rightButton1;
				break;
			case 1:
				button = rightButton2;
				break;
			case 2:
				button = rightButton3;
				break;
		}
		return button;
	}
	
	// 通过index获得按钮的背景 layout
	private RelativeLayout getButtonLayout(int index){
		RelativeLayout relativeLayout = null;
		switch(index){
			case 0:
				relativeLayout = rightButtonLayout1;
				break;
			case 1:
				relativeLayout = rightButtonLayout2;
				break;
			case 2:
				relativeLayout = rightButtonLayout3;
				break;
		}
		return relativeLayout;
	}
	
	/** 设置按钮的状态颜色  
	 * 
	 * @param disabledColor 按钮不可用时的颜色
	 * @param enabledColor 按钮可用时的颜色
	 **/ 
	public void setStateColors(int disabledColor, int enabledColor){
		this.enabledColor = enabledColor;
		this.disabledColor = disabledColor;
	}
	/**设置标题*********/
	public void setTitle(String title){
		if (title == null){
			title = "";
		}
		titleView.setText(title);
	}
	/** 设置 左按钮是否可见 ***/
	public void setLeftBtnVisibility(boolean visible){
		int visibility = RelativeLayout.VISIBLE;
		if (!visible){
			visibility = RelativeLayout.GONE;
		}
		// The whole left layout is hidden, which includes its click area as well as the icon.
		leftButtonLayout.setVisibility(visibility);
	}
		
	
	/** 设置按钮是否显示
	 * 
	 * @param index 按钮索引号，3个中的1个，数值范围为[0, 2] **/
	public void setButtonVisible(int index, boolean visible){

		int visibility = RelativeLayout.VISIBLE;
		if (!visible){
			visibility = RelativeLayout.GONE;
		}
		
		// Visibility is set on the wrapping layout, so a hidden button also loses its click area.
		RelativeLayout relativeLayout = getButtonLayout(index);
		if (relativeLayout != null){
			relativeLayout.setVisibility(visibility);
		}
	}
	
	public void setButtonIconMode(int index, boolean isIconMode){
		PageHeadBarButton button = getButton(index);
		if (button != null){
			button.setIconVisible(isIconMode);
			// The two flags are always opposite, so exactly one of icon and text is shown.
			button.setTextVisible(!isIconMode);
		}
		
	}
	
	/** 设置左按钮的图标资源号
	 * 
	 * 默认是返回图标按钮 R.drawable.cc_btn_return_nor2
	 * 
	 * **/
	public void setLeftBtnResource(int resourceId){
		leftButtonIcon.setImageResource(resourceId);
	}
	
	/** 设置某个右按钮的图标资源号 **/
	public void setButtonImage(int index, int resourceId){
		
		PageHeadBarButton button = getButton(index);
		if (button != null){
			button.setImageResource(resourceId);
		}
	}
	
	/** 设置某个按钮的文字 **/
	public void setButtonText(int index, String text){
		
		PageHeadBarButton button = getButton(index);
		if (button != null){
			// Null becomes empty text, because PageHeadBarButton.setText passes its argument on
			// unchecked.
			if (text == null){
				text = "";
			}
			button.setText(text);
		}
	}
	
	/** 设置某个按钮的文字颜色**/
	public void setButtonTextColor(int index, int textcolor){
		
		PageHeadBarButton button = getButton(index);
		if (button != null){
			button.setTextColor(textcolor);
		}
	}
	
	/** 设置某个按钮是否可用**/
	public void setButtonEnabled(int index, boolean enabled){
		
		RelativeLayout relativeLayout = getButtonLayout(index);
		if (relativeLayout != null){
			// The layout carries the click listener, so its enabled state is switched here, and
			// the text is recoloured; the icon is left unchanged.
			relativeLayout.setEnabled(enabled);	
		}
		
		PageHeadBarButton button = getButton(index);
		if (button != null){
			if (enabled){
				// This replaces any colour set earlier through setButtonTextColor or the colour
				// attributes.
				button.setTextColor(this.enabledColor);
			}else{
				button.setTextColor(this.disabledColor);
			}
		}
	}
	
	public void setLeftBtnOnClickListener(OnClickListener onClickListener){
		// The listener goes on the layout around the icon, so taps anywhere in that area count.
		leftButtonLayout.setOnClickListener(onClickListener);
	}
	
	/** 设置某个右按钮的点按事件**/
	public void setButtonOnClickListener(int index, OnClickListener onClickListener){
		RelativeLayout relativeLayout = getButtonLayout(index);
		if (relativeLayout != null){
			relativeLayout.setOnClickListener(onClickListener);
		}
		
	}
}
