/*
 * Keeps a cache of CRMCustomViewData objects keyed by customer id and turns CRM filter messages
 * that arrive on handler 47 into CrmDataProtocol request calls. registerActivityMsgHandlers
 * installs a callback that rebuilds a CRMFilterMessage from the Message data bundle and passes it
 * to dispatchSubCommand. That method switches on the sub-command number and reads the matching
 * filter, item or keyed fields out of the message. A few cases fill in defaults before sending,
 * such as the charge id and the privilege flag. removeCustomViewData and refreshCustomView post
 * sub-commands 30 and 32 back out through the service.
 */
package com.norraVik.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.norraVik.core.CoService;
import com.norraVik.core.NotifyDispatcher.NotifyCallback;
import com.norraVik.filter.BusinessClientListFilter;
import com.norraVik.filter.BusinessSearchListFilter;
import com.norraVik.filter.ContractListFilter;
import com.norraVik.filter.CustomListFilter;
import com.norraVik.filter.CustomSearchFilter;
import com.norraVik.filter.DeliveryListFilter;
import com.norraVik.filter.ExcellentStaffDetailFilter;
import com.norraVik.filter.ExcellentStaffFilter;
import com.norraVik.filter.PaymentListFilter;
import com.norraVik.filter.ProductListFilter;
import com.norraVik.filter.StatisticFilter;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.ChatSettings;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.SellerTargetData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.objects.crm.createOrEdit.CRMDeliveryData;
import com.norraVik.objects.crm.createOrEdit.CRMPaybackData;
import com.norraVik.processPM.CRMFilterMessage;
import com.norraVik.protocol.CrmDataProtocol;

/**
 * Description: 主要用于客户详情界面缓存
 */
public class CRMBackgroundManager extends BaseBackground {

	private SparseArray<Object> customViewCache = new SparseArray<>();
	/**
	 * Holds view data per customer id. obtainCustomViewData fills it and removeCustomViewData
	 * clears one entry; SparseArray keys on plain ints without boxing them.
	 */
	private SparseArray<CRMCustomViewData> customViewDataCache = new SparseArray<>();

	public CRMBackgroundManager(CoService coService) {
		super(coService);
	}

	/**
	 * 额外的函数
	 */
	@NonNull
	public CRMCustomViewData obtainCustomViewData(int customId) {
		// Creates the entry on first use, so a first call for id 7 stores a new
		// CRMCustomViewData(7). Later calls return that same instance, which means every caller
		// shares and changes one object.
		CRMCustomViewData viewData = customViewDataCache.get(customId);
		if (viewData == null) {
			viewData = new CRMCustomViewData(customId);
			customViewDataCache.put(customId, viewData);
		}
		return viewData;
	}

	/**
	 * Unlike obtainCustomViewData, this never creates an entry. It returns null for an id that was
	 * never obtained or has already been removed.
	 */
	@Nullable
	public CRMCustomViewData findCustomViewData(int customId) {
		return customViewDataCache.get(customId);
	}

	public void removeCustomViewData(int customId) {
		// SparseArray.delete does nothing for a missing key, so the message below is posted even
		// when nothing was cached.
		customViewDataCache.delete(customId);

		// Sends sub-command 30 with the customer id through postProcessMessage, not through the
		// handler registered in this class.
		CRMFilterMessage process_msg = CRMFilterMessage.create(30);
		process_msg.setInt("custom_id", customId);
		m_service.postProcessMessage(process_msg);
	}

	/**
	 * 业务接口
	 */
	@Override
	public void registerActivityMsgHandlers() {
		// Each Message delivered for id 47 carries its CRMFilterMessage in the data bundle, and
		// fromBundle rebuilds it from there.
		m_service.registerMsgHandler(47, new NotifyCallback() {
			@Override
			public void onMessage(Message msg) {
				CRMFilterMessage filter_msg = CRMFilterMessage.fromBundle(msg.getData());
				dispatchSubCommand(filter_msg);
			}
		});
	}

	private void dispatchSubCommand(CRMFilterMessage filter_msg) {
		// Sub-command numbers with no case here, such as 31, 48 or 55, fall through the switch,
		// and no request is sent for them.
		switch (filter_msg.getSubCMD()) {
			case 0: {
				CustomListFilter listFilter = filter_msg.getListFilter();
				// A charge id of zero or below is treated as unset and is replaced with the
				// current user's id from the key holder. A list request with charge id 0 therefore
				// asks for that user's customers.
				if (listFilter.getChargeId() <= 0) {
					listFilter.setChargeId(m_service.getMsgKeyHolder().userId);
				}
				// A privilege flag of -1 means unset, and it is filled from the quota level of the
				// enterprise's ChatSettings. If no settings are found, the error is only logged
				// and the request still goes out with -1.
				if (listFilter.getPrivilegeFlag() == -1) {
					ChatSettings chatSettings = m_service.getVideoFloatManager().getItem(listFilter.getEnterpriseId());
					if (chatSettings != null) {
						listFilter.setPrivilegeFlag(chatSettings.getQuotaLevel());
					} else {
						Logger2.error("crm~", "CRMDataBG,SUB_CUSTOM_LIST, no priFlag data");
					}
				}
				// Flag 28 on the message is passed on as the refresh argument of the list request.
				boolean refreshList = filter_msg.isFlag28();
				CrmDataProtocol.requestCustomList(listFilter, refreshList);
				break;
			}
			case 1: {
				CrmDataProtocol.requestCreateCustom(filter_msg.getViewData());
				break;
			}
			case 2: {
				CrmDataProtocol.requestEditCustom(filter_msg.getViewData());
				break;
			}
			case 3: {
				CrmDataProtocol.requestDynamicList(filter_msg.getDynamicFilter());
				break;
			}
			case 4: {
				// Only the first business item in the message, at index 0, is sent. This holds for
				// create, edit and detail.
				CrmDataProtocol.requestCreateBusiness(filter_msg.getBusinessItem(0));
				break;
			}
			case 5: {
				CrmDataProtocol.requestEditBusiness(filter_msg.getBusinessItem(0));
				break;
			}
			case 6: {
				CrmDataProtocol.requestBusinessList(filter_msg.getBusinessFilter());
				break;
			}
			case 7: {
				CrmDataProtocol.requestCustomBusiness(filter_msg.getCustomBusinessFilter());
				break;
			}
			case 8: {
				CrmDataProtocol.requestCustomDynamic(filter_msg.getCustomDynamicFilter());
				break;
			}
			case 9: {
				CrmDataProtocol.requestBusinessDetail(filter_msg.getBusinessItem(0));
				break;
			}
			case 10: {
				// The search path applies the same privilege-flag default as case 0, but it does
				// not fill in the charge id.
				CustomSearchFilter searchFilter = filter_msg.getSearchFilter();
				if (searchFilter.getPrivilegeFlag() == -1) {
					ChatSettings chatSettings = m_service.getVideoFloatManager().getItem(searchFilter.getEnterpriseId());
					if (chatSettings != null) {
						searchFilter.setPrivilegeFlag(chatSettings.getQuotaLevel());
					} else {
						Logger2.error("crm~", "CRMDataBG,SUB_SEARCH_CUSTOM, no priFlag data");
					}
				}
				CrmDataProtocol.requestCustomSearch(searchFilter);
				break;
			}
			case 11: {
				CrmDataProtocol.requestStatistics(filter_msg.getStatisticFilter());
				break;
			}
			case 12: {
				CrmDataProtocol.requestBusinessVisit(filter_msg.getBusinessDetailFilter());
				break;
			}
			case 13: {
				CrmDataProtocol.requestContactStatistics(filter_msg.getStatisticFilter());
				break;
			}
			case 14:
				// Filters of this kind are read from the message under their class's simple name
				// and then cast to the expected type. The sender must store each object under
				// exactly that key.
				CrmDataProtocol.requestContractList((ContractListFilter) filter_msg.getSerializable(ContractListFilter.class.getSimpleName()));
				break;
			case 15:
				CrmDataProtocol.requestPaymentStatistics((StatisticFilter) filter_msg.getSerializable(StatisticFilter.class.getSimpleName()));
				break;
			case 16:
				CrmDataProtocol.requestPaymentList((PaymentListFilter) filter_msg.getSerializable(PaymentListFilter.class.getSimpleName()));
				break;
			case 17:
				CrmDataProtocol.requestCreateVisitRecord(filter_msg.getVisitRecord(0));
				break;
			case 18:
				CrmDataProtocol.requestExcellentStaffList((ExcellentStaffFilter) filter_msg.getSerializable(ExcellentStaffFilter.class.getSimpleName()));
				break;
			case 19:
				CrmDataProtocol.requestExcellentStaffDetail((ExcellentStaffDetailFilter) filter_msg.getSerializable(ExcellentStaffDetailFilter.class.getSimpleName()));
				break;
			case 20:
				CrmDataProtocol.requestEditVisitRecord(filter_msg.getVisitRecord(0));
				break;
			case 21: {
				CrmDataProtocol.requestBusinessContract(filter_msg.getBusinessDetailFilter());
				break;
			}
			case 22: {
				// Contract data is read under the fully qualified class name from getName, not the
				// simple name used by most other cases. Senders must use the matching key.
				CrmDataProtocol.requestCreateContract((CRMBusinessContractData) filter_msg.getSerializable(CRMBusinessContractData.class.getName()));
				break;
			}
			case 23: {
				CrmDataProtocol.requestEditContract((CRMBusinessContractData) filter_msg.getSerializable(CRMBusinessContractData.class.getName()));
				break;
			}
			case 24: {
				CrmDataProtocol.requestBusinessDefault(filter_msg.getValue1());
				break;
			}
			case 25: {
				CrmDataProtocol.requestCompanySummary(filter_msg.getValue1());
				break;
			}
			case 26: {
				CrmDataProtocol.requestCompanyDetail(filter_msg.getValue1());
				break;
			}
			case 27: {
				// Customer-level actions read their ids by string key, and each of cases 27 to 30
				// reads company_id and custom_id. Only this case also reads charge_id.
				CrmDataProtocol.requestCustomCharge(filter_msg.getInt("company_id"), filter_msg.getInt("custom_id"), filter_msg.getInt("charge_id"));
				break;
			}
			case 28: {
				CrmDataProtocol.requestDeprecateCustom(filter_msg.getInt("company_id"), filter_msg.getInt("custom_id"));
				break;
			}
			case 29: {
				CrmDataProtocol.requestRestoreCustom(filter_msg.getInt("company_id"), filter_msg.getInt("custom_id"));
				break;
			}
			case 30: {
				CrmDataProtocol.requestDeleteCustom(filter_msg.getInt("company_id"), filter_msg.getInt("custom_id"));
				break;
			}
			case 32: {
				// Case 32 does not call the protocol here directly. It treats value1 as the
				// company id, the first int from getIntAt8 as the customer id, and flag 14 as
				// isCache.
				refreshCustomView(filter_msg.getValue1(), filter_msg.getIntAt8(0), filter_msg.isFlag14());
				break;
			}
			case 33:
				CrmDataProtocol.requestDeliveryStatistics((StatisticFilter) filter_msg.getSerializable(StatisticFilter.class.getSimpleName()));
				break;
			case 34:
				CrmDataProtocol.requestDeliveryList((DeliveryListFilter) filter_msg.getSerializable(DeliveryListFilter.class.getSimpleName()));
				break;
			case 35:
				//获取产品列表
				CrmDataProtocol.requestProductList((ProductListFilter) filter_msg.getSerializable(ProductListFilter.class.getSimpleName()));
				break;
			case 36:
				CrmDataProtocol.requestBusinessPayback(filter_msg.getBusinessDetailFilter());
				break;
			case 37:
				CrmDataProtocol.requestCreateDelivery((CRMDeliveryData) filter_msg.getSerializable(CRMDeliveryData.class.getSimpleName()));
				break;
			case 38:
				CrmDataProtocol.requestEditDelivery((CRMDeliveryData) filter_msg.getSerializable(CRMDeliveryData.class.getSimpleName()));
				break;
			case 39:
				CrmDataProtocol.requestPaybackList(filter_msg.getBusinessDetailFilter());
				break;
			case 40:
				CrmDataProtocol.requestCustomAddStatistics(filter_msg.getStatisticFilter());
				break;

			case 41:
				CrmDataProtocol.requestCreatePayback((CRMPaybackData) filter_msg.getSerializable(CRMPaybackData.class.getSimpleName()));
				break;
			case 42:
				CrmDataProtocol.requestEditPayback((CRMPaybackData) filter_msg.getSerializable(CRMPaybackData.class.getSimpleName()));
				break;
			case 43:
				CrmDataProtocol.requestSaleYear(filter_msg.getValue1());
				break;
			case 44:
				// The seller target combines value1 with SellerTargetData read under its simple
				// class name.
				CrmDataProtocol.requestSetSellerTarget(filter_msg.getValue1(), (SellerTargetData) filter_msg.getSerializable(SellerTargetData.class.getSimpleName()));
				break;
			case 45:
				CrmDataProtocol.requestBusinessDynamic(filter_msg.getBusinessDetailFilter());
				break;

			case 46:
				// Product creation and modification read company_id and product_name by key, and
				// modification also reads product_id.
				CrmDataProtocol.requestCreateProduct(filter_msg.getInt("company_id"), filter_msg.getString("product_name"));
				break;
			case 47:
				CrmDataProtocol.requestModifyProduct(filter_msg.getInt("company_id"), filter_msg.getInt("product_id"), filter_msg.getString("product_name"));
				break;
			case 49:
				CrmDataProtocol.requestDeleteProduct(filter_msg.getInt("company_id"), filter_msg.getInt("product_id"));
				break;
			case 50:
				CrmDataProtocol.requestBusinessClients((BusinessClientListFilter) filter_msg.getSerializable(BusinessClientListFilter.class.getSimpleName()));
				break;
			case 51:
				// All three values are read before the inner switch, even when oppo_opt later
				// matches no case.
				int oppoOpt = filter_msg.getInt("oppo_opt");
				int companyId = filter_msg.getInt("company_id");
				int oppoId = filter_msg.getInt("oppo_id");
				// Only option values 2, 3 and 4 map to a state request. Any other value, including
				// 0 or 1, sends nothing.
				switch (oppoOpt) {
					case 2:
						//认定商机
						CrmDataProtocol.requestOppoStateA(companyId, oppoId);
						break;
					case 3:
						//恢复潜在
						CrmDataProtocol.requestOppoStateB(companyId, oppoId);
						break;
					case 4:
						// 无效商机
						CrmDataProtocol.requestOppoStateC(companyId, oppoId);
						break;
				}
				break;
			case 52:
				CrmDataProtocol.requestBusinessSearch((BusinessSearchListFilter) filter_msg.getSerializable(BusinessSearchListFilter.class.getSimpleName()));
				break;
			case 53:
				CrmDataProtocol.requestContractSearch((ContractListFilter) filter_msg.getSerializable(ContractListFilter.class.getSimpleName()));
				break;
			case 54:
				CrmDataProtocol.requestPaymentSearch((PaymentListFilter) filter_msg.getSerializable(PaymentListFilter.class.getSimpleName()));
				break;
			case 56:
				CrmDataProtocol.requestDeliverySearch((DeliveryListFilter) filter_msg.getSerializable(DeliveryListFilter.class.getSimpleName()));
				break;
			case 59:
				CrmDataProtocol.requestBusinessClientsSearch((BusinessClientListFilter) filter_msg.getSerializable(BusinessClientListFilter.class.getSimpleName()));
				break;
		}
	}

	public void refreshCustomView(int companyId, int customId, boolean isCache) {
		// The two steps are independent. A cached entry is posted back as sub-command 32 with flag
		// 6 cleared, and isCache separately decides whether a server update is requested. For
		// example, an uncached customer with isCache true leads only to requestUpdateCustom.
		CRMCustomViewData viewData = customViewDataCache.get(customId);
		if (viewData != null) {
			CRMFilterMessage msg = CRMFilterMessage.create(32);
			msg.setFlag6(false); // 是否添加客戶刷新
			msg.setViewData(viewData);
			m_service.postProcessMessage(msg);
		}
		if (isCache) {
			// The third argument is always false when the update is requested from here.
			CrmDataProtocol.requestUpdateCustom(companyId, customId, false);
		}
	}

	/**
	 * Nothing is released here, so cached view data stays until removeCustomViewData is called for
	 * its id.
	 */
	@Override
	public void clean() {

	}
}
