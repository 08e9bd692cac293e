/*
 * One row of a product selection list, inflated from crm_product_select_view: a clickable name, an
 * editable count and a delete button. It also holds a product id that is never displayed. The id
 * is -1 until set, and CRMProductSelectListLayout uses it to tell chosen products from empty rows.
 */
package com.norraVik.widget.crm;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;

public class CRMProductSelectItemView extends LinearLayout 
{
	private TextView nameView = null;
	private EditText countEdit = null;
	private ImageView deleteButton = null;
	private int productId = -1;
	
	/**
	 * The two shorter constructors delegate here, so every construction path inflates the layout
	 * and looks up the three child views.
	 */
	public CRMProductSelectItemView( Context context , AttributeSet attrs, int defStyle)
	{
		super(context, attrs , defStyle);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.crm_product_select_view, this, true);
		
		this.deleteButton = (ImageView) this.findViewById(R.id.deleteIv);
		this.countEdit = (EditText) this.findViewById( R.id.inputNumberEt );
		this.nameView  = (TextView) this.findViewById(R.id.selectProductTv);
	}
	
	public CRMProductSelectItemView( Context context ){
		this(context , null);
	}
	
	public CRMProductSelectItemView( Context context , AttributeSet attrs ){
		this(context, attrs , 0 );
	}
	
	public void setProductName(String name){
		this.nameView.setText(name);
	}
	
	public String getProductName(){
		return this.nameView.getText().toString();
	}
	
	/**
	 * Empty text reads as 0. Anything else goes through Integer.parseInt, so non-digit text, or a
	 * value above Integer.MAX_VALUE, throws NumberFormatException.
	 */
	public int getCount(){
		String countString = this.countEdit.getText().toString();
		int count;
		if(!TextUtils.isEmpty(countString)){
			count = Integer.parseInt(countString);
		}else {
			count = 0;
		}
		return count;
	}
	
	public void setCount(int count ){
		this.countEdit.setText(String.valueOf(count));
	}
	
	public void setProductID(int id ){
		this.productId = id;
	}
	public int getProductID(){
		return this.productId;
	}
	
	public void setProductClickListener(OnClickListener l){
		this.nameView.setOnClickListener(l);
	}
	public void setDeleteListener(OnClickListener l ){
		this.deleteButton.setOnClickListener(l);
	}
}
