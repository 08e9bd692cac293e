/*
 * Lists product names from a SparseArray in RecyclerView rows, taking values in key order by
 * position. Each row shows the product name as the title of a CommonViewRL.
 */
package com.norraVik.adapter.crm;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.adapter.ClickableRecyclerAdapter;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.widget.CommonViewRL;

import java.lang.ref.SoftReference;

/**
 * 客户销售产品列表Adapter
 */
public class ProductListAdapter extends ClickableRecyclerAdapter {
	private SoftReference<BaseActivity> activityRef;
	/**
	 * May be null, in which case the list is empty.
	 */
	private SparseArray<ProductData> products;

	public ProductListAdapter(BaseActivity activity, SparseArray<ProductData> products) {
		this.activityRef = new SoftReference<>(activity);
		this.products = products;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		ProductViewHolder viewHolder = (ProductViewHolder) holder;
		// valueAt follows ascending key order, so for keys {3, 7} position 0 shows the product
		// with key 3.
		ProductData product = products.valueAt(position);
		viewHolder.bindProduct(product);
	}

	@SuppressLint("InflateParams")
	@Override
	public View createItemView(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the root's layout parameters are dropped; the lint warning
		// about this is suppressed.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_product_list_item, null);
	}

	@Override
	public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType) {
		return new ProductViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ProductViewHolder extends RecyclerView.ViewHolder {
		private CommonViewRL productView;

		ProductViewHolder(View itemView) {
			super(itemView);
			this.productView = (CommonViewRL) itemView.findViewById(R.id.productCVRL);
		}

		void bindProduct(ProductData product) {
			// A null product leaves the title unchanged, so a recycled row keeps its previous
			// name.
			if (product != null) {
				Logger2.trace("mirror_zh", "ViewHolder:setViewData:85:name=" + product.getName());
				this.productView.setTitleText(product.getName());
			}
		}
	}
}
