/*
 * A button body that inflates text_image_item_layout and keeps an icon section and a text section
 * whose visibility is switched separately. Visibility, background and click listeners are passed
 * on to the inner root layout instead of this view. PageHeadBar creates these from its layout and
 * drives them through the public setters.
 */
package com.norraVik.widget.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;

public class PageHeadBarButton extends RelativeLayout {

	private RelativeLayout rootLayout = null;		// 根（最外层）layout
	private RelativeLayout iconLayout = null;		// icon所在的layout
	private ImageView icon = null;
	private RelativeLayout textLayout = null;		// text所在的layout
	private TextView text = null;
	
	public PageHeadBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.text_image_item_layout, this);
		// initViews must run after inflate, since it looks up the inflated children.
		initViews();
	}
	
	
	private void initViews(){
		rootLayout = (RelativeLayout)findViewById(R.id.rl);
		iconLayout = (RelativeLayout)findViewById(R.id.rl_iv);
		icon = (ImageView)findViewById(R.id.iv);
		textLayout = (RelativeLayout)findViewById(R.id.rl_tv);
		text = (TextView)findViewById(R.id.tv);
	}
	
	@Override
	public void setVisibility(int visiblility){
		// Only the inner root layout is hidden or shown; this outer view keeps its own visibility.
		rootLayout.setVisibility(visiblility);
	}
	
	public void setIconVisible(boolean visible){
		if (visible){
			iconLayout.setVisibility(RelativeLayout.VISIBLE);
		}else{
			// GONE also frees the space, so in text mode the icon leaves no empty gap.
			iconLayout.setVisibility(RelativeLayout.GONE);
		}
	}
	
	
	public void setTextVisible(boolean visible){
		if (visible){
			textLayout.setVisibility(RelativeLayout.VISIBLE);
		}else{
			textLayout.setVisibility(RelativeLayout.GONE);
		}
	}
	
	@Override
    public void setBackgroundResource(int resourceId){
		// The background is drawn on the inner root layout, the same view that receives clicks.
		rootLayout.setBackgroundResource(resourceId);
		
	}
	
	/** 设置图标资源
	 * 
	 * @param resourceId 图标资源号
	 **/
    public void setImageResource(int resourceId){
        icon.setImageResource(resourceId);
    }
    
    /** 设置文本内容
	 * 
	 * @param content 文本内容
	 **/
    public void setText(String content){
    	// Content is passed on unchecked; PageHeadBar turns null into empty text before calling
    	// this.
    	text.setText(content);
    }
    
    /** 设置文本的颜色 **/
    public void setTextColor(int color){
    	// Takes a colour value, not a resource id.
    	text.setTextColor(color);
    }
    
    @Override
    public void setOnClickListener(OnClickListener onClick){
    	// The listener is attached to the inner root layout, so taps on its children reach it.
    	rootLayout.setOnClickListener(onClick);
    	
    }
}
