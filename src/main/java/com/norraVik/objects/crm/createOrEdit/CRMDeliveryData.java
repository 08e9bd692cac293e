/*
 * Holds one delivery record and converts it between the delivery detail response and the request
 * JSON for creating or editing a delivery. setDataByBusiness reads the detail and unpacks the
 * order_info string into ProductData entries. The UI reads and replaces those entries as a
 * SparseArray keyed by product id. The create and edit builders pack the products back with
 * getProductListStr and add the company, business and client ids from CRMCreateOrEditBaseData.
 */
package com.norraVik.objects.crm.createOrEdit;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.util.SparseArray;

import com.norraVik.objects.crm.AttachListData;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.protocol.CrmDataProtocol;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CRMDeliveryData extends CRMCreateOrEditBaseData
{
	private String mName = null;
	private int mDate = 0;
	private String mRemark = null;
	private int mUpdateTime = 0;
	private AttachListData mCommonAttach = new AttachListData();
	private CRMBusinessContractData mContractData;
	private ArrayList<ProductData> mDisplayProductList = new ArrayList<ProductData>();

	/**
	 * Set by the constructor and overwritten by setDataByBusiness from delivery_id; only the edit
	 * request sends it.
	 */
	private int mID = 0;

	public CRMDeliveryData(int deliveryID)
	{
		mID = deliveryID;
	}

	public int getID()
	{
		return mID;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String mName)
	{
		this.mName = mName;
	}

	public int getDate()
	{
		return mDate;
	}

	public void setDate(int mDate)
	{
		this.mDate = mDate;
	}

	public String getRemark()
	{
		return mRemark;
	}

	public void setRemark(String mRemark)
	{
		this.mRemark = mRemark;
	}

	public CRMBusinessContractData getContractData()
	{
		return mContractData;
	}

	public void setContractData(CRMBusinessContractData contractData)
	{
		mContractData = contractData;
	}

	/**
	 * Returns a new id-sorted SparseArray holding the same ProductData objects; a duplicate id
	 * keeps only its last product.
	 */
	public SparseArray<ProductData> getProductList()
	{
		SparseArray<ProductData> productList = new SparseArray<ProductData>();
		for(ProductData productData : mDisplayProductList)
		{
			productList.append(productData.getProductId(), productData);
		}

		return productList;
	}

	/**
	 * Replaces the list with the array's values in ascending key order, so products come back
	 * sorted by id.
	 */
	public void setProductList(SparseArray<ProductData> productList)
	{
		mDisplayProductList.clear();
		for(int i = 0; i < productList.size(); i ++)
		{
			mDisplayProductList.add(productList.valueAt(i));
		}
	}

	public AttachListData getCommonAttach()
	{
		return mCommonAttach;
	}

	public void setCommonAttach(AttachListData mCommonAttach)
	{
		this.mCommonAttach = mCommonAttach;
	}

	public int getUpdateTime()
	{
		return mUpdateTime;
	}

	public void setUpdateTime(int mUpdateTime)
	{
		this.mUpdateTime = mUpdateTime;
	}

	/**
	 * Each product becomes id,encodedName,count followed by a semicolon, so two products give two
	 * semicolon-ended items and an empty list gives an empty string.
	 */
	private String getProductListStr(ArrayList<ProductData> productList, BASE64Encoder base64Encoder)
	{
		StringBuilder productData = new StringBuilder();
		for(int i = 0; i < productList.size(); i ++)
		{
			ProductData productInfo = productList.get(i);
			productData.append(productInfo.getProductId() + "," + CrmDataProtocol.encodeString(productInfo.getName(), base64Encoder) + "," + productInfo.getCount() + ";");

		}

		return productData.toString();
	}

	//解析交货详情
	public void setDataByBusiness(JSONObject businessDetail)
	{
		mID = businessDetail.optInt("delivery_id");
		mName = businessDetail.optString("delivery_name");
		mDate = businessDetail.optInt("date");
		mRemark = businessDetail.optString("remark");
		// Attachments arrive under pic_url here, not under attachment as they do for contracts.
		mCommonAttach.setAttachData(businessDetail.optString("pic_url"));

		// An empty order_info splits into a single empty item, which fails the three-part check
		// and adds nothing; a final semicolon adds no item.
		String[] productItems = businessDetail.optString("order_info").split(";");
		for(int i = 0; i < productItems.length; i ++)
		{
			String[] productItem = productItems[i].split(",");
			if(productItem.length != 3)
			{
				continue;
			}

			// Ids and counts must be integers; otherwise parseInt throws NumberFormatException out
			// of this method.
			ProductData product = new ProductData(Integer.parseInt(productItem[0]));

			BASE64Decoder base64Decoder = new BASE64Decoder();
			String name = "";
			try
			{
				// A decoding IOException leaves the product with an empty name instead of dropping
				// it.
				name = new String(base64Decoder.decodeBuffer(productItem[1]));
			}catch(IOException e)
			{
				e.printStackTrace();
			}
			product.setName(name);

			product.setCount(Integer.parseInt(productItem[2]));
			mDisplayProductList.add(product);
		}

		// update_time is read after the product loop, so an exception in that loop leaves it at
		// its previous value.
		mUpdateTime = businessDetail.optInt("update_time");
	}

	//创建交货
	public String toCreateJsonString(BASE64Encoder base64Encoder)
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("oppo_id", mBusinessID);
			object.put("company_id", mCompanyID);
			object.put("custom_id", mClientID);
			object.put("date", mDate);
			object.put("remark", CrmDataProtocol.encodeString(mRemark, base64Encoder));
			object.put("pic_url", mCommonAttach.getAttachStr());
			object.put("order_info", CrmDataProtocol.encodeString(getProductListStr(mDisplayProductList, base64Encoder), base64Encoder));
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return object.toString();
	}

	//编辑交货
	public String toEditJsonString(BASE64Encoder base64Encoder)
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("delivery_id", mID);
			object.put("custom_id", mClientID);
			object.put("oppo_id", mBusinessID);
			object.put("company_id", mCompanyID);
			object.put("date", mDate);
			object.put("pic_url", mCommonAttach.getAttachStr());
			// Create sends products under order_info and edit under update_product; both pass the
			// packed string through encodeString once more as a whole.
			object.put("update_product", CrmDataProtocol.encodeString(getProductListStr(mDisplayProductList, base64Encoder), base64Encoder));
			object.put("remark", CrmDataProtocol.encodeString(mRemark, base64Encoder));
		}catch(JSONException e)
		{
			e.printStackTrace();
		}

		return object.toString();
	}
}
