/*
 * Supplies a custom action view for a menu item, showing either an icon or a text button plus a
 * small badge. The constructor inflates the layout once and wires both the icon and the button to
 * one listener, which forwards m_menuItem to the OptionsMenuCallback. setMenuItem must be called
 * before any style, visibility, badge-visibility or title setter, since those dereference
 * m_menuItem. Badge visibility is remembered in mIsBadgeVisible and applied to the view only while
 * the item is visible. setButtonVisibility(true) reapplies it. releaseAllResource nulls the view
 * references, so the view setters must not be called afterwards.
 */
package com.norraVik.widget.menu.provider;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.misc.ScreenInfo;
import com.norraVik.widget.HeadMenuHelper;

/**
 * 带角标显示的action provider(按钮类型可以是图标、也可以是文字)
 */
public class MenuItemWithBadge extends ActionProvider {

    private Context m_context;
    private TextView m_tvBadge;
    private ImageView m_ivIcon;
    private Button m_btnText;
    private View m_view;
    /**
     * Set through setMenuItem. The click listener passes it to the callback, and the setters use
     * it to change visibility, title and show-as-action.
     */
    private MenuItem m_menuItem;
    /**
     * The desired badge state, kept separately from the view so that hiding and reshowing the item
     * restores the badge correctly.
     */
    private boolean mIsBadgeVisible = false;
    private HeadMenuHelper.OptionsMenuCallback m_menuItemClickListener = null;
    private boolean m_imageStyle;
    /**
     * Guards the one-time badge resize in setBadgeNumber; reset by releaseAllResource.
     */
    private boolean m_isShowBadgeNumber;

    /**
     * constructor
     * @param m_context Context
     */
    public MenuItemWithBadge(Context m_context) {
        super(m_context);
        this.m_context = m_context;
        // The layout is inflated with no parent, so it carries no parent layout params;
        // wrap-content params are set explicitly instead.
        ViewGroup.LayoutParams menuParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        m_view = LayoutInflater.from(m_context).inflate(R.layout.menu_badge_provider, null,false);
        m_view.setLayoutParams(menuParam);
        m_ivIcon = (ImageView)m_view.findViewById(R.id.iv_icon);
        m_tvBadge = (TextView)m_view.findViewById(R.id.tv_badge);
        m_btnText = (Button)m_view.findViewById(R.id.btn_title);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setOnClickListener is called are ignored.
                if(m_menuItemClickListener != null)
                {
                    m_menuItemClickListener.onItemSelected(m_menuItem);
                }
            }
        };

        m_ivIcon.setOnClickListener(clickListener);
        m_btnText.setOnClickListener(clickListener);
    }

    @Override
    public View onCreateActionView() {
        // Returns the single view created in the constructor, not a new one per call.
        return m_view;
    }

    /**
     * 设置属性按钮
     * @param menuItem 属性按钮的menuItem
     */
    public void setMenuItem(MenuItem menuItem) {
        this.m_menuItem = menuItem;
    }

    /**
     * 设置属性按钮的点击事件
     * @param clickListener 点击事件监听器
     */
    public void setOnClickListener(HeadMenuHelper.OptionsMenuCallback clickListener)
    {
        m_menuItemClickListener = clickListener;
    }

    /**
     * 设置属性按钮的样式: 显示方式、按钮样式、图片/文字内容
     * @param showAsAction 按钮显示方式: MenuItem.SHOW_AS_ACTION_ALWAYS
     * @param imageStyle 按钮样式: 为true, 是图片; 为false, 是文字
     * @param resourceId 如果按钮是图片, 则为资源id; 如果按钮是文字, 则为文字资源id
     */
    public void setButtonStyle(int showAsAction, boolean imageStyle, int resourceId) {
        m_menuItem.setShowAsAction(showAsAction);
        setButtonStyle(imageStyle, resourceId);
    }

    /**
     * 设置属性按钮的样式: 按钮样式、图片/文字内容
     * @param imageStyle 按钮样式: 为true, 是图片; 为false, 是文字
     * @param resourceId 如果按钮是图片, 则为资源id; 如果按钮是文字, 则为文字资源id
     */
    public void setButtonStyle(boolean imageStyle, int resourceId) {
        // The image branch shows the icon and hides the text button without touching the item
        // title. The text branch sets both the button text and the item title from the same
        // resource.
        m_menuItem.setVisible(true);
        m_imageStyle = imageStyle;
        if (m_imageStyle) {
            m_ivIcon.setVisibility(View.VISIBLE);
            m_ivIcon.setImageResource(resourceId);
            m_btnText.setVisibility(View.GONE);
        } else {
            m_ivIcon.setVisibility(View.GONE);
            m_btnText.setVisibility(View.VISIBLE);
            m_btnText.setText(resourceId);
            m_menuItem.setTitle(resourceId);
        }
    }

    /**
     * 设置属性按钮的样式: 显示方式、文字内容
     * @param showAsAction 按钮显示方式: MenuItem.SHOW_AS_ACTION_ALWAYS
     * @param text 按钮文字
     */
    public void setButtonStyle(int showAsAction, String text) {
        m_menuItem.setShowAsAction(showAsAction);
        setButtonStyle(text);
    }

    /**
     * 设置属性按钮的样式为文字
     * @param text 按钮文字
     */
    public void setButtonStyle(String text) {
        // Same as the text branch above, but with a literal string instead of a resource id.
        m_menuItem.setVisible(true);
        m_imageStyle = false;
        m_ivIcon.setVisibility(View.GONE);
        m_btnText.setVisibility(View.VISIBLE);
        m_btnText.setText(text);
        m_menuItem.setTitle(text);
    }

    /**
     * 按钮是否为图片样式，否则为文字样式
     */
    public boolean isImageButtonStyle() {
        return m_imageStyle;
    }
    /**
     * 设置属性按钮是否隐藏
     * @param isVisible boolean
     */
    public void setButtonVisibility(boolean isVisible)
    {
        m_menuItem.setVisible(isVisible);

        // 当按钮显示时, 则按照Badge的状态决定是否显示Badge
        if (isVisible) {
            // Hiding the item leaves the badge view as it was. Showing the item sets the badge
            // from mIsBadgeVisible.
            m_tvBadge.setVisibility(mIsBadgeVisible ? View.VISIBLE : View.GONE);
        }
    }

	public void setButtonEnabled(boolean enabled)
	{
		m_view.setEnabled(enabled);
		m_btnText.setEnabled(enabled);
		m_ivIcon.setEnabled(enabled);
        // Besides enabling or disabling the views, the text color switches between white (enabled)
        // and light_white (disabled).
        m_btnText.setTextColor(getContext().getResources().getColor(enabled ? R.color.white : R.color.light_white));
	}

    /**
     * 设置属性按钮的角标是否隐藏
     * @param isVisible boolean
     */
    public void setButtonBadgeVisibility(boolean isVisible)
    {
        mIsBadgeVisible = isVisible;
        // While the item is hidden only the flag changes; the badge appears later through
        // setButtonVisibility(true).
        if (m_menuItem.isVisible()) {
            m_tvBadge.setVisibility(mIsBadgeVisible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean getButtonBadgeVisibility()
    {
        return mIsBadgeVisible;
    }

    /**
     * 设置属性按钮的标题
     * @param resourceId  文字资源id
     */
    public void setTitle(int resourceId)
    {
        m_btnText.setText(resourceId);
        m_menuItem.setTitle(resourceId);
    }

    /**
     * 设置属性按钮右上角的角标显示的数字, 如果number等于0的话, 则Badge不显示
     * @param number 显示的Badge数字
     */
    public void setBadgeNumber(int number)
    {
        // Zero hides the badge and clears the flag. Negative numbers change nothing. A positive
        // number only sets the text, so the badge's visibility stays under
        // setButtonBadgeVisibility.
        if (number == 0) {
            mIsBadgeVisible = false;
            m_tvBadge.setVisibility(View.GONE);
        } else if (number > 0) {
            if (!m_isShowBadgeNumber) {
                m_isShowBadgeNumber = true;
                // On the first positive number, the badge becomes an 18dp square whose center sits
                // 16dp from the top and right. For example, if dipToPx gives 36 for 18dp and 32
                // for 16dp, both margins become 32 - 18 = 14.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)m_tvBadge.getLayoutParams();
                if (params != null) {
                    Context context = getContext();
                    int value = ScreenInfo.dipToPx(18.0f, context);
                    params.height = value;
                    params.width = value;
                    params.rightMargin = ScreenInfo.dipToPx(16.0f, context) - value/2;
                    params.topMargin = ScreenInfo.dipToPx(16.0f, context) - value/2;
                    m_tvBadge.setLayoutParams(params);
                }
            }
            // Values up to 99 are shown as is; for example, 100 or more shows "99+".
            m_tvBadge.setText(number<100 ? ""+number : "99+");
        }
    }

    /**
     * 获取actionView(ActionProvider内部的自定义按钮)
     * @return view
     */
    public View getView()
    {
        return  m_view;
    }

    /**
     * 释放所有资源
     */
    public void releaseAllResource()
    {
        // Clearing this flag makes the badge resize again if setBadgeNumber is used after a
        // release. The click callback and mIsBadgeVisible are not cleared.
        m_isShowBadgeNumber = false;
        m_view = null;
        m_context = null;
        m_menuItem = null;
        m_ivIcon = null;
        m_btnText = null;
        m_tvBadge = null;
    }

    public MenuItem getMenuItem() {
        return m_menuItem;
    }
}
