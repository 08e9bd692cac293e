/*
 * Lists telephone country codes in a RecyclerView, one row per PinyinSortKey in a HashList given
 * through setData, showing its source text as the country name and its display text as the code.
 * Until setData is called, or after release, the list reports no rows and getItem returns null.
 * The first created item view also records its parent as the RecyclerView.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.other.PinyinSortKey;

public class TelephoneCodeAdapter extends ClickableRecyclerAdapter
{
	private HashList<String, PinyinSortKey> data = null;
	private LayoutInflater inflater = null;
	private RecyclerView recyclerView = null;
	
	//构造函数,初始化适配器
	public TelephoneCodeAdapter(BaseActivity activity)
	{
		this.inflater = activity.getLayoutInflater();
	}

	//资源释放
	public void release()
	{
		this.inflater = null;
		this.data = null;
		this.recyclerView = null;
	}

	//适配器中的整体数据
	public void setData(HashList<String, PinyinSortKey> telCodeHashList)
	{
		// The previous list is emptied before the new one is stored, so a caller still holding the
		// old HashList sees it cleared.
		if(this.data != null)
		{
			this.data.clear();
		}
		this.data = telCodeHashList;
		
		this.notifyDataSetChanged();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View createItemView(ViewGroup parent, int viewType)
	{
		if(this.recyclerView == null)
		{
			// Remembers the parent from the first inflation; the cast assumes the adapter is
			// attached to a RecyclerView.
			this.recyclerView = (RecyclerView) parent;
		}
		
		// Inflated with no parent; the lint warning for that is suppressed on this method.
		return this.inflater.inflate(R.layout.item_telephone_code, null);
	}
	
	@Override
	public RecyclerView.ViewHolder newViewHolder(View itemView, int viewType)
	{
		return new TelephoneCodeViewHolder(itemView);
	}
	
	//item的个数
	@Override
	public int getItemCount()
	{
        Logger2.wtf("debugTest", "SearchTelephoneCodeAdapter(getItemCount) : " + (this.data == null ? 0 : this.data.size()));
		// Null data means zero rows, so the list is empty before setData and after release.
		return this.data != null ? this.data.size() : 0;
		
	}
	
	public PinyinSortKey getItem(int position)
	{
		return this.data == null ? null : this.data.getAt(position);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		super.onBindViewHolder(holder, position);
		
		TelephoneCodeViewHolder telephoneCodeViewHolder = (TelephoneCodeViewHolder) holder;
		telephoneCodeViewHolder.bind(this.getItem(position));
	}
	
	
	class TelephoneCodeViewHolder extends RecyclerView.ViewHolder
	{
		TextView countryNameView = null;
		TextView telCodeView = null;

		TelephoneCodeViewHolder(View convertView)
		{
			super(convertView);

			this.countryNameView = (TextView) convertView.findViewById(R.id.tv_country_name);
			this.telCodeView = (TextView) convertView.findViewById(R.id.tv_tel_code);
		}

		void bind(PinyinSortKey telCodeData)
		{
			// getItem yields null when there is no data, and binding then leaves the row
			// unchanged.
			if(telCodeData == null)
			{
				return;
			}

			this.countryNameView.setText(telCodeData.getSourceText());
			this.telCodeView.setText(telCodeData.getDisplayText());
		}
	}}
