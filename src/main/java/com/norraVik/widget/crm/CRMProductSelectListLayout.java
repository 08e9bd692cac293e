/*
 * A titled list of product rows with an add button. Each row is a CRMProductSelectItemView child
 * of productListLayout, keyed by product id. setProducts replaces every row, appendProducts adds
 * only ids that are not already present, and the add button appends an empty row with id -1.
 * getProductListData reads the rows back into a SparseArray and, as a side effect, removes every
 * row whose id is still -1.
 */
package com.norraVik.widget.crm;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.objects.crm.ProductData;

import java.util.ArrayList;

/**
 * crm 产品列表选择
 */
public class CRMProductSelectListLayout extends LinearLayout
{
	private Context context;

	private TextView addProductView = null;
	private LinearLayout productListLayout = null;
	private TextView titleView = null;

	private OnProductClickListener listener = null;

	public CRMProductSelectListLayout( Context context , AttributeSet attrs, int defStyle)
	{
		super(context, attrs , defStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.crm_product_select_list_view , this, true );
		
		this.addProductView = (TextView) this.findViewById(R.id.addProductTv);
		this.productListLayout = (LinearLayout) this.findViewById(R.id.productListLl);
		this.titleView = (TextView) this.findViewById(R.id.titleTv);
		
		this.bindAddButton();
	}
	public CRMProductSelectListLayout(Context context){
		this(context , null);
		this.context = context;
	}
	
	public CRMProductSelectListLayout( Context context , AttributeSet attrs ){
		this(context , attrs , 0);
		this.context = context;
	}
	
	private void bindAddButton()
	{
		this.addProductView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null data produces an empty row with id -1, no name and no count.
				CRMProductSelectListLayout.this.addProductItem((ProductData)null);
			}
		});
	}
	public String getTitle(){
		return this.titleView.getText().toString();
	}
	/**
	 * 添加一行产品
	 * @param data
	 */
	private void addProductItem(ProductData data)
	{
		// Using the current child count as the index places the new row last.
		int index = this.productListLayout.getChildCount();
		this.insertProductItem(index , data);
	}

	/**
	 * 插入一行产品显示区
	 * @param index
	 * @param data
	 */
	private void insertProductItem( int index , final ProductData data)
	{
		int productID = -1;
		// The count is set only when it is positive, so zero or a negative count leaves the field
		// empty, and getCount later reads it as 0.
		int productCount = -1;
		String productName = "";
		if( null != data ){
			productID = data.getProductId();
			productName = data.getName();
			productCount = data.getCount();
		}
		
		final CRMProductSelectItemView itemView = new CRMProductSelectItemView( this.context );
		itemView.setProductID(productID);
		if( !TextUtils.isEmpty(productName)){
			itemView.setProductName(productName);
		}
		if( productCount > 0 ){
			itemView.setCount(productCount);
		}
		itemView.setProductClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the listener field at click time, so every row calls whichever listener
				// was passed in last. data is the ProductData the row was built from, or null for
				// rows added with the button.
				if( null != listener ){
					listener.onProductClick(data);
				}
			}
		});
		itemView.setDeleteListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the view is removed. The product drops out of getProductListData because
				// that method reads the current children.
				productListLayout.removeView(itemView);
			}
		});
		this.productListLayout.addView(itemView, index );
		this.productListLayout.invalidate();
	}
	
	/**
	 * 设置所有商品
	 * @param products
	 */
	public void setProducts(SparseArray<ProductData> products, OnProductClickListener l)
	{
		// Null input returns before the listener or the rows are touched, so the existing rows
		// stay.
		if( null == products ){
			return;
		}
		this.listener = l;
		// Clearing first means addNewProducts finds no existing ids and adds a row for every
		// entry.
		this.productListLayout.removeAllViews();
		
		this.addNewProducts(products);
	}
	
	/**
	 * 添加新的商品项
	 * @param products
	 */
	private void addNewProducts( SparseArray<ProductData> products)
	{
		// This call also deletes rows that still have id -1, which changes productListLayout
		// before any row is added.
		final SparseArray<ProductData> existProducts = this.getProductListData();
		for( int i = 0 ; i < products.size() ; i++ ){
			int productID = products.keyAt(i);
			boolean isNew = true;
			// Linear scan of the existing keys for each incoming key. With existing {5, 9} and
			// input {9, 12}, only a row for 12 is added, and new rows follow SparseArray's
			// ascending key order.
			for( int j = 0 ; j < existProducts.size() ; j++ ){
				int oldID = existProducts.keyAt(j);
				if( productID == oldID ){
					isNew = false;
					break;
				}
			}
			// 添加新的产品项
			if( isNew ){
				ProductData data = products.valueAt(i);
				this.addProductItem(data);
			}
		}
	}
	
	public void appendProducts( SparseArray<ProductData> products , OnProductClickListener l )
	{
		if( null == products ){
			return;
		}
		this.listener = l;
		this.addNewProducts(products);
	}
	
	/**
	 * 获取所有的产品列表
	 * @return
	 */
	public SparseArray<ProductData> getProductListData()
	{
		final SparseArray<ProductData> products = new SparseArray<ProductData>();
		final ArrayList<CRMProductSelectItemView> unusedViews = new ArrayList<CRMProductSelectItemView>();
		
		for( int i = 0 ; i < this.productListLayout.getChildCount() ; i++ ){
			// The cast assumes every child of productListLayout is a row view.
			final CRMProductSelectItemView v = (CRMProductSelectItemView) this.productListLayout.getChildAt(i);
			int productID = v.getProductID();
			if( productID == -1 ){
				unusedViews.add(v);
			}else{
				ProductData data = new ProductData(productID);
				data.setCount(v.getCount());
				data.setName(v.getProductName());
				// Rows sharing an id collapse into one entry, with the later row's name and count
				// winning.
				products.put(data.getProductId(), data);
			}
		}
		
		// Removal waits until after the loop, because removing by index during the loop would
		// shift the children and skip one.
		for( final CRMProductSelectItemView v : unusedViews ){
			this.productListLayout.removeView(v);
		}
		return products;
	}
	
	/**
	 * 产品列表被点击事件
	 *
	 */
	public static interface OnProductClickListener
	{
		void onProductClick(ProductData product);
	}
}
