/*
 * Holds one contract's editable fields and converts them between the server's contract detail JSON
 * and the request JSON for creating or editing a contract. setDataByBusiness fills the fields and
 * unpacks the order_info string into ProductData entries. The UI reads and replaces those entries
 * as a SparseArray keyed by product id through getProductList and setProductList.
 * toCreateJsonString and toEditJsonString combine these fields with the company, business and
 * client ids inherited from CRMCreateOrEditBaseData, and pack the products back into one string
 * with getProductListStr.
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

public class CRMBusinessContractData extends CRMCreateOrEditBaseData
{
	/**
	 * 0 until the constructor or setDataByBusiness sets it; only toEditJsonString sends it, as
	 * contract_id.
	 */
	private int mID = 0;
	private String mName = "";
	private String mAmount = "";
	private String mRemark = "";
	private AttachListData mAttach = new AttachListData();

	/**
	 * Products in display order; both JSON builders serialize this list, and setDataByBusiness
	 * appends parsed products to it.
	 */
	private ArrayList<ProductData> mDisplayProductList = new ArrayList<>();
	private int mUpdateTime = -1;

	public CRMBusinessContractData(int contractID)
	{
		mID = contractID;
	}

	public int getID()
	{
		return mID;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getAmount()
	{
		return mAmount;
	}

	public void setAmount(String amount)
	{
		mAmount = amount;
	}

	public String getRemark()
	{
		return mRemark;
	}

	public void setRemark(String remark)
	{
		mRemark = remark;
	}

	public AttachListData getAttach()
	{
		return mAttach;
	}

	public void setAttach(AttachListData attach)
	{
		this.mAttach = attach;
	}

	/**
	 * Builds a new SparseArray on each call, keyed and sorted by product id, holding the same
	 * ProductData objects; a repeated id keeps only its last entry. Example: list ids 7 then 3
	 * come back with keys 3, 7.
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
	 * Replaces the list with the array's values in ascending key order, so a round trip through
	 * getProductList reorders products by id.
	 */
	public void setProductList(SparseArray<ProductData> productList)
	{
		mDisplayProductList.clear();
		for(int i = 0; i < productList.size(); i ++)
		{
			mDisplayProductList.add(productList.valueAt(i));
		}
	}

	public int getUpdateTime()
	{
		return mUpdateTime;
	}

	public void setUpdateTime(int updateTime)
	{
		mUpdateTime = updateTime;
	}

	/**
	 * Packs each product as id,encodedName,count followed by a semicolon, e.g. id 12 with count 3
	 * gives 12,<encoded name>,3; and an empty list gives an empty string.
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

	//解析合同详情
	public void setDataByBusiness(JSONObject businessDetail)
	{
		mID = businessDetail.optInt("contract_id");
		mName = businessDetail.optString("contract_name");
		mAmount = businessDetail.optString("contract_amount");
		mRemark = businessDetail.optString("remark");
		mAttach.setAttachData(businessDetail.optString("attachment"));
		mUpdateTime = businessDetail.optInt("update_time");

		// Java's split drops trailing empty strings, so a final semicolon adds no item; an empty
		// or missing order_info yields one empty item, which the length check below skips.
		String[] productItems = businessDetail.optString("order_info").split(";");
		for(int i = 0; i < productItems.length; i ++)
		{
			String[] productItem = productItems[i].split(",");
			// Items without exactly three comma-separated parts are ignored, but a non-numeric id
			// or count still throws NumberFormatException out of this method.
			if(productItem.length != 3)
			{
				continue;
			}

			ProductData product = new ProductData(Integer.parseInt(productItem[0]));

			BASE64Decoder base64Decoder = new BASE64Decoder();
			String name = "";
			try
			{
				// The decoded bytes become text in the platform default charset; if decoding
				// throws IOException, the product keeps an empty name instead of being dropped.
				name = new String(base64Decoder.decodeBuffer(productItem[1]));
			}catch(IOException e)
			{
				e.printStackTrace();
			}

			product.setName(name);
			product.setCount(Integer.parseInt(productItem[2]));
			mDisplayProductList.add(product);
		}
	}

	//创建合同
	public String toCreateJsonString(BASE64Encoder base64Encoder)
	{
		JSONObject object = new JSONObject();

		try
		{
			object.put("oppo_id", mBusinessID);
			object.put("company_id", mCompanyID);
			object.put("custom_id", mClientID);

			object.put("contract_amount", mAmount);
			// The packed product string is passed through encodeString once more as a whole before
			// being sent.
			object.put("order_info", CrmDataProtocol.encodeString(getProductListStr(mDisplayProductList, base64Encoder), base64Encoder));
			object.put("attachment", mAttach.getAttachStr());
			object.put("remark", CrmDataProtocol.encodeString(mRemark, base64Encoder));
		}catch(JSONException e)
		{
			e.printStackTrace();
		}

		return object.toString();
	}

	//编辑合同
	public String toEditJsonString(BASE64Encoder base64Encoder)
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("oppo_id", mBusinessID);
			object.put("company_id", mCompanyID);
			object.put("custom_id", mClientID);

			object.put("contract_id", mID);
			object.put("contract_amount", mAmount);
			object.put("update_product", CrmDataProtocol.encodeString(getProductListStr(mDisplayProductList, base64Encoder), base64Encoder));
			object.put("attachment", mAttach.getAttachStr());
			object.put("remark", CrmDataProtocol.encodeString(mRemark, base64Encoder));
		}catch(JSONException e)
		{
			e.printStackTrace();
		}

		return object.toString();
	}
}
