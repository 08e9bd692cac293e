/*
 * Sends CRM requests under protocol id 2194 as JSON and posts the JSON replies as CRMFilterMessage
 * objects. Static request methods store their arguments in the one registered instance and send a
 * sub id; packBody reads those fields back for that sub id and writes a zero short plus one UTF-8
 * JSON string. onRespond reads a sub id, a short and a JSON string, then dispatches by sub id to a
 * respond method that posts a message with its own type number. All requests share one instance,
 * so each field holds only the latest value set.
 */
package com.norraVik.protocol;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.filter.BusinessClientListFilter;
import com.norraVik.filter.BusinessDetailListFilter;
import com.norraVik.filter.BusinessListFilter;
import com.norraVik.filter.BusinessSearchListFilter;
import com.norraVik.filter.ContractListFilter;
import com.norraVik.filter.CustomBusinessFilter;
import com.norraVik.filter.CustomDynamicFilter;
import com.norraVik.filter.CustomListFilter;
import com.norraVik.filter.CustomSearchFilter;
import com.norraVik.filter.DeliveryListFilter;
import com.norraVik.filter.DynamicListFilter;
import com.norraVik.filter.ExcellentStaffDetailFilter;
import com.norraVik.filter.ExcellentStaffFilter;
import com.norraVik.filter.PaymentListFilter;
import com.norraVik.filter.ProductListFilter;
import com.norraVik.filter.StatisticFilter;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objmgr.background.CRMBackgroundManager;
import com.norraVik.objects.crm.CRMContractData;
import com.norraVik.objects.crm.CRMCustomDynamicData;
import com.norraVik.objects.crm.CRMCustomViewData;
import com.norraVik.objects.crm.CRMDynamicData;
import com.norraVik.objects.crm.CRMExcellentStaffDetail;
import com.norraVik.objects.crm.CRMLabelData;
import com.norraVik.objects.crm.CRMMoneyChartData;
import com.norraVik.objects.crm.CRMPaymentData;
import com.norraVik.objects.crm.CRMStatisticsData;
import com.norraVik.objects.crm.DeliveryData;
import com.norraVik.objects.crm.ProductData;
import com.norraVik.objects.crm.SellerTargetData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessContractData;
import com.norraVik.objects.crm.createOrEdit.CRMBusinessItemData;
import com.norraVik.objects.crm.createOrEdit.CRMDeliveryData;
import com.norraVik.objects.crm.createOrEdit.CRMPaybackData;
import com.norraVik.objects.crm.createOrEdit.CRMVisitRecordData;
import com.norraVik.processPM.CRMFilterMessage;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmDataProtocol extends MultiSubProtocol {
    /**
     * Tag for most Logger2 calls in this class; respondBusinessList, respondBusinessClientList and
     * respondBusinessDetail log some lines under a different literal tag instead.
     */
    private static final String CRM_TAG = "crm~";

    /**
     * Enterprise id from the last request that took one. createCompanyJson writes it as
     * company_id, sub id 5 and sub id 56 read it directly, and respondCustomData,
     * respondDeprecatedCustom, respondRestoreCustom and respondSetChargeMan read it again when the
     * reply arrives.
     */
    private int companyId;
    /**
     * Customer id from the last customer request; packBody sends it as custom_id for sub ids 5 and
     * 9 to 12, and the deprecate, restore and delete handlers use it to find, refresh or remove
     * the cached view data.
     */
    private int customId;
    /**
     * Member id set only by requestCustomCharge and sent as charge_id in the sub id 12 body.
     */
    private int chargeId;

    /**
     * Set by the three requestOppoState methods and sent as oppo_id for sub ids 35, 36 and 37.
     */
    private int oppoId;

    /**
     * Product id for modify (40) and delete (39); respondDeleteProduct and respondModifyProduct
     * put it into their messages as product_id, so it must still hold the id of the request being
     * answered.
     */
    private int productId;
    /**
     * Plain product name; it is Base64-encoded only while packing sub ids 38 and 40, and
     * respondModifyProduct posts this unencoded value back.
     */
    private String productName;

    /**
     * Created lazily, either at the top of packBody or by encodeString when it is given a null
     * encoder, and then reused for every later encode.
     */
    private BASE64Encoder stringEncoder;
    /**
     * Created lazily only by decodeBytes when it is given a null decoder; respondDeliveryList and
     * respondDeliverySearch pass this field as it stands into each DeliveryData.
     */
    private BASE64Decoder byteDecoder;

    /**
     * Form data for create (2) and edit (3); both reply handlers return at once while it is null,
     * and on success they read its enterprise id and id to refresh or reload the cached customer.
     */
    private CRMCustomViewData customViewData;
    /**
     * Each filter or form field from here down is set by its request method just before sending
     * and read back by packBody; several reply handlers also read it again for page size checks or
     * attach it to the posted message.
     */
    private CustomListFilter customListFilter;
    private CustomSearchFilter customSearchFilter;
    private BusinessListFilter businessListFilter;
    /**
     * Shared by create (15), edit (16) and detail (20); respondQueryBusinessDetail reads its
     * business id when the detail query fails with -5734.
     */
    private CRMBusinessItemData businessItemData;
    private CustomBusinessFilter customBusinessFilter;
    private CustomDynamicFilter customDynamicFilter;
    /**
     * One filter shared by sub ids 21, 24, 29, 34 and 47; packBody calls a different serializer on
     * it for each, so it always reflects whichever of those requests was sent last.
     */
    private BusinessDetailListFilter businessDetailListFilter;
    private CRMVisitRecordData visitRecordData;
    private CRMBusinessContractData businessContractData;
    private ContractListFilter contractListFilter;
    /**
     * Used for payment list (43) and search (44); packBody serializes it with the Base64 encoder
     * and both reply handlers read its page count.
     */
    private PaymentListFilter paymentListFilter;
    private DeliveryListFilter deliveryListFilter;
    /**
     * Delivery create (30) and edit (31) form, serialized with the Base64 encoder.
     */
    private CRMDeliveryData deliveryData = null;
    /**
     * Payback create (32) and edit (33) form, serialized with the Base64 encoder.
     */
    private CRMPaybackData paybackData = null;
    private DynamicListFilter dynamicListFilter;
    private ProductListFilter productListFilter;
    private BusinessClientListFilter businessClientListFilter = null;
    /**
     * Shared by the five statistic sub ids 48 to 52; only respondStatisticsData attaches it to its
     * message.
     */
    private StatisticFilter statisticFilter;
    /**
     * Target set by requestSetSellerTarget; respondSetSellerTarget posts this same object back
     * whatever the result.
     */
    private SellerTargetData sellerTargetData = null;
    private ExcellentStaffFilter excellentStaffFilter;
    private ExcellentStaffDetailFilter excellentStaffDetailFilter;
    /**
     * Set by requestBusinessSearch (19); respondBusinessDetail, which handles the sub id 19 reply,
     * reads its page count on non-empty replies.
     */
    private BusinessSearchListFilter businessSearchListFilter = null;


    /**
     * Base64-decodes content and builds a String from the bytes with the platform default charset.
     * Null or empty content returns an empty string without decoding, and a decoding IOException
     * is printed and also yields an empty string. With a null decoder it borrows, and on first use
     * creates and stores, the registered instance's byteDecoder, so that path needs the protocol
     * registered with CoService.
     */
    public static String decodeBytes(String content, @Nullable BASE64Decoder decoder) {
        String result = "";
        if (TextUtils.isEmpty(content)) {
            return result;
        }

        // Reusing the instance's decoder avoids a new allocation per call; a decoder created here
        // is stored back so later null-decoder callers share it.
        if (decoder == null) {
            CrmDataProtocol instance = getInstance();
            decoder = instance.byteDecoder;
            if (decoder == null) {
                decoder = new BASE64Decoder();
                instance.byteDecoder = decoder;
            }
        }

        try {
            byte[] dd = decoder.decodeBuffer(content);
            result = new String(dd);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Base64-encodes the bytes of raw in the platform default charset and returns an empty string
     * for null or empty input. A null encoder falls back to the instance's stringEncoder, which is
     * created and stored if missing. For example, raw "abc" gives bytes 0x61 0x62 0x63 and encodes
     * to "YWJj".
     */
    public static String encodeString(String raw, @Nullable BASE64Encoder encoder) {
        String result = "";
        if (TextUtils.isEmpty(raw)) {
            return result;
        }
        if (encoder == null) {
            CrmDataProtocol instance = getInstance();
            encoder = instance.stringEncoder;
            if (encoder == null) {
                encoder = new BASE64Encoder();
                instance.stringEncoder = encoder;
            }
        }
        return encoder.encode(raw.getBytes());
    }

    /**
     * Registers under protocol id 2194 with the given service; getInstance looks the handler up by
     * the same id, so the two numbers must stay equal.
     */
    public CrmDataProtocol(CoService coService) {
        super(2194, coService);
    }

    /**
     * Looks up the handler registered under 2194 and casts it; every static request method goes
     * through here, so all of them share one object and its fields.
     */
    private static CrmDataProtocol getInstance() {
        return ((CrmDataProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2194));
    }

    /**
     * Sub id 1; packBody serializes the filter with toJsonString and logs it, and the reply is
     * parsed by respondQueryLastDynamic into type 3 messages.
     */
    public static void requestDynamicList(DynamicListFilter dynamicFilter) {
        CrmDataProtocol instance = getInstance();
        instance.dynamicListFilter = dynamicFilter;
        instance.sendWithSub(1);
    }

    /**
     * Sub id 13 sends only company_id; the reply goes to respondLabelList, which posts the
     * label_info rows as type 25.
     */
    public static void requestCompanySummary(int enterpriseId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.sendWithSub(13);
    }

    /**
     * Sub id 14 packs the same company_id body as 13, but its reply is parsed by
     * respondChargeManList into uid and user_name pairs.
     */
    public static void requestCompanyDetail(int enterpriseId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.sendWithSub(14);
    }

    /**
     * Sub id 12 sends company, customer and charge ids; on success respondSetChargeMan immediately
     * sends a sub id 5 update for the customer.
     */
    public static void requestCustomCharge(int enterpriseId, int customId, int memberId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.customId = customId;
        instance.chargeId = memberId;
        Logger2.wtf(CRM_TAG, "NsCRMData,setCustomChargeMan, " + enterpriseId + " , " + customId + " , " + memberId);
        instance.sendWithSub(12);
    }

    /**
     * Sub ids 9, 10 and 11 share one packed body of company_id and custom_id and differ only in
     * sub id and in which handler receives the reply; this one is 9.
     */
    public static void requestDeprecateCustom(int enterpriseId, int customId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.customId = customId;
        instance.sendWithSub(9);
    }

    /**
     * Sub id 11; on success respondRestoreCustom sets the cached customer's state to 1, where
     * deprecate sets 2.
     */
    public static void requestRestoreCustom(int enterpriseId, int customId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.customId = customId;
        Logger2.wtf(CRM_TAG, "NsCRMData,sendRestoreCustom, " + enterpriseId + " , " + customId);
        instance.sendWithSub(11);
    }

    /**
     * Sub id 10; on success respondDeleteCustom removes the cached customer and posts its id as
     * custom_id.
     */
    public static void requestDeleteCustom(int enterpriseId, int customId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.customId = customId;
        instance.sendWithSub(10);
    }

    /**
     * Sub id 2; the form is serialized with the Base64 encoder, and a result of 0 makes
     * respondCreateCustom send a sub id 5 fetch for the new custom_id with needInsert true.
     */
    public static void requestCreateCustom(CRMCustomViewData viewData) {
        CrmDataProtocol instance = getInstance();
        instance.customViewData = viewData;
        instance.sendWithSub(2);
    }

    /**
     * Sub id 3 uses the same packing as 2; respondEditCustom reads this field when the reply
     * arrives, so a later create or edit replaces the data it copies into the cache.
     */
    public static void requestEditCustom(CRMCustomViewData viewData) {
        CrmDataProtocol instance = getInstance();
        instance.customViewData = viewData;
        instance.sendWithSub(3);
    }

    /**
     * Sub id 4, sent with identity 1 when needInsert is true and 0 otherwise; respondCustomList
     * sets flag28 when the identity it receives is 1.
     */
    public static void requestCustomList(CustomListFilter listFilter, boolean needInsert) {
        CrmDataProtocol instance = getInstance();
        instance.customListFilter = listFilter;
        instance.sendWithSubAndIdentity(4, needInsert ? 1 : 0);
    }

    /**
     * Sub id 5 fetches one customer's full data; besides outside callers it is sent by the create,
     * edit and charge reply handlers, and respondCustomData sets flag6 when the identity it
     * receives is 1.
     */
    public static void requestUpdateCustom(int enterpriseId, int customId, boolean needInsert) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.customId = customId;
        Logger2.wtf(CRM_TAG, "NsCRMData,updateCustomData: " + enterpriseId + " , " + customId + " , " + needInsert);
        instance.sendWithSubAndIdentity(5, needInsert ? 1 : 0);
    }

    /**
     * Sub id 8; the search filter is serialized with the Base64 encoder, and result rows go into
     * the cache through the same path as the plain list.
     */
    public static void requestCustomSearch(CustomSearchFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.customSearchFilter = filter;
        instance.sendWithSub(8);
    }

    /**
     * Sub id 15 packs businessItemData with toCreateJsonString; the reply reaches respondOppoState
     * as type 0.
     */
    public static void requestCreateBusiness(CRMBusinessItemData itemData) {
        CrmDataProtocol instance = getInstance();
        instance.businessItemData = itemData;
        instance.sendWithSub(15);
    }

    /**
     * Sub id 16 packs businessItemData with toEditJsonString; the reply reaches respondOppoState
     * as type 1.
     */
    public static void requestEditBusiness(CRMBusinessItemData itemData) {
        CrmDataProtocol instance = getInstance();
        instance.businessItemData = itemData;
        instance.sendWithSub(16);
    }

    /**
     * Sub id 17; packBody logs and sends the filter, and respondBusinessList posts the rows as
     * type 6.
     */
    public static void requestBusinessList(BusinessListFilter listFilter) {
        CrmDataProtocol instance = getInstance();
        instance.businessListFilter = listFilter;
        instance.sendWithSub(17);
    }

    /**
     * Sub id 20 reuses the businessItemData field, replacing any pending create or edit form;
     * respondQueryBusinessDetail reads its business id when the server answers -5734.
     */
    public static void requestBusinessDetail(CRMBusinessItemData itemData) {
        CrmDataProtocol instance = getInstance();
        instance.businessItemData = itemData;
        instance.sendWithSub(20);
    }

    /**
     * Sub id 6; respondCustomBusinessData ignores the reply while this filter is null and uses its
     * page count to decide flag16.
     */
    public static void requestCustomBusiness(CustomBusinessFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.customBusinessFilter = filter;
        instance.sendWithSub(6);
    }

    /**
     * Sub id 7; respondCustomDynamicData ignores the reply while this filter is null and uses its
     * page count to decide flag16.
     */
    public static void requestCustomDynamic(CustomDynamicFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.customDynamicFilter = filter;
        instance.sendWithSub(7);
    }

    /**
     * Sub id 21 serializes the shared filter with toFilterVisitJsonString; the reply is parsed by
     * respondVisitRecord into type 12.
     */
    public static void requestBusinessVisit(BusinessDetailListFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.businessDetailListFilter = filter;
        instance.sendWithSub(21);
    }

    /**
     * Sub id 24 serializes the shared filter with toFilterContractJsonString;
     * respondBusinessContract posts the contracts as type 21.
     */
    public static void requestBusinessContract(BusinessDetailListFilter detailListFilter) {
        CrmDataProtocol instance = getInstance();
        instance.businessDetailListFilter = detailListFilter;
        instance.sendWithSub(24);
    }

    /**
     * Sub id 48; of the five statistic replies only this one keeps the filter, attached by
     * respondStatisticsData to its type 11 message.
     */
    public static void requestStatistics(StatisticFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.statisticFilter = filter;
        instance.sendWithSub(48);
    }

    /**
     * Sub id 49; respondContactData turns each key of the reply's infos object into a chart entry.
     */
    public static void requestContactStatistics(StatisticFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.statisticFilter = filter;
        instance.sendWithSub(49);
    }

    /**
     * Sub id 52; respondCustomAddData builds chart entries the same way as respondContactData but
     * posts type 40.
     */
    public static void requestCustomAddStatistics(StatisticFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.statisticFilter = filter;
        instance.sendWithSub(52);
    }

    /**
     * Sub id 34 serializes the shared filter with toFilterBusinessDynamicString;
     * respondDynamicList posts type 45.
     */
    public static void requestBusinessDynamic(BusinessDetailListFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.businessDetailListFilter = filter;
        instance.sendWithSub(34);
    }

    /**
     * Sub id 41; respondContractList posts type 14 using this filter's page count.
     */
    public static void requestContractList(ContractListFilter contractListFilter) {
        CrmDataProtocol instance = getInstance();
        instance.contractListFilter = contractListFilter;
        instance.sendWithSub(41);
    }

    /**
     * Sub id 42 packs the same filter as 41; respondContractSearch posts type 53 and copies
     * search_str from the reply.
     */
    public static void requestContractSearch(ContractListFilter contractListFilter) {
        CrmDataProtocol instance = getInstance();
        instance.contractListFilter = contractListFilter;
        instance.sendWithSub(42);
    }

    /**
     * Sub id 22; the reply goes to respondCreateOrEditResult with isCreate true.
     */
    public static void requestCreateVisitRecord(CRMVisitRecordData recordData) {
        CrmDataProtocol instance = getInstance();
        instance.visitRecordData = recordData;
        instance.sendWithSub(22);
    }

    /**
     * Sub id 23; the reply goes to respondCreateOrEditResult with isCreate false.
     */
    public static void requestEditVisitRecord(CRMVisitRecordData recordData) {
        CrmDataProtocol instance = getInstance();
        instance.visitRecordData = recordData;
        instance.sendWithSub(23);
    }

    /**
     * Sub id 26; after the shared create or edit result, a result of 0 also posts type 23.
     */
    public static void requestEditContract(CRMBusinessContractData contractData) {
        CrmDataProtocol instance = getInstance();
        instance.businessContractData = contractData;
        instance.sendWithSub(26);
    }

    /**
     * Sub id 25; after the shared create or edit result, a result of 0 also posts type 22.
     */
    public static void requestCreateContract(CRMBusinessContractData contractData) {
        CrmDataProtocol instance = getInstance();
        instance.businessContractData = contractData;
        instance.sendWithSub(25);
    }

    /**
     * Sub id 58 sends only company_id; respondGetDefaultModel passes the reply's infos object on
     * as text.
     */
    public static void requestBusinessDefault(int enterpriseId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.sendWithSub(58);
    }

    /**
     * Sub id 50; respondPaymentData builds one chart entry per key of infos and posts type 15.
     */
    public static void requestPaymentStatistics(StatisticFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.statisticFilter = filter;
        instance.sendWithSub(50);
    }

    /**
     * Sub id 43; the body is built with the Base64 encoder and respondPaymentList posts type 16.
     */
    public static void requestPaymentList(PaymentListFilter paymentListFilter) {
        CrmDataProtocol instance = getInstance();
        instance.paymentListFilter = paymentListFilter;
        instance.sendWithSub(43);
    }

    /**
     * Sub id 44 packs the same filter as 43; respondPaymentSearch posts type 54.
     */
    public static void requestPaymentSearch(PaymentListFilter paymentListFilter) {
        CrmDataProtocol instance = getInstance();
        instance.paymentListFilter = paymentListFilter;
        instance.sendWithSub(44);
    }

    /**
     * Sub id 51; its reply is parsed by respondDefaultModel into ProductData rows under type 33.
     */
    public static void requestDeliveryStatistics(StatisticFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.statisticFilter = filter;
        instance.sendWithSub(51);
    }

    /**
     * Sub id 45; respondDeliveryList posts type 34 using this filter's page count.
     */
    public static void requestDeliveryList(DeliveryListFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.deliveryListFilter = filter;
        instance.sendWithSub(45);
    }

    /**
     * Sub id 46 packs the same filter as 45; respondDeliverySearch posts type 56.
     */
    public static void requestDeliverySearch(DeliveryListFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.deliveryListFilter = filter;
        instance.sendWithSub(46);
    }

    /**
     * Sub id 53; respondExcellentStaffList flattens each returned row into id, data and name keys.
     */
    public static void requestExcellentStaffList(ExcellentStaffFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.excellentStaffFilter = filter;
        instance.sendWithSub(53);
    }

    /**
     * Sub id 29 serializes the shared filter with toFilterDeliveryJsonString, and its reply is
     * parsed by respondDeliveryRecord into CRMDeliveryData items.
     */
    public static void requestBusinessPayback(BusinessDetailListFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.businessDetailListFilter = filter;
        instance.sendWithSub(29);
    }

    /**
     * Sub id 30; the reply goes to respondCreateOrEditResult with isCreate true.
     */
    public static void requestCreateDelivery(CRMDeliveryData deliveryData) {
        CrmDataProtocol instance = getInstance();
        instance.deliveryData = deliveryData;
        instance.sendWithSub(30);
    }

    /**
     * Sub id 31; the reply goes to respondCreateOrEditResult with isCreate false.
     */
    public static void requestEditDelivery(CRMDeliveryData deliveryData) {
        CrmDataProtocol instance = getInstance();
        instance.deliveryData = deliveryData;
        instance.sendWithSub(31);
    }

    /**
     * Sub id 47 serializes the shared filter with toFilterPayBackJsonString; respondPaybackList
     * posts type 39.
     */
    public static void requestPaybackList(BusinessDetailListFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.businessDetailListFilter = filter;
        instance.sendWithSub(47);
    }

    /**
     * Sub id 32; the reply goes to respondCreateOrEditResult with isCreate true.
     */
    public static void requestCreatePayback(CRMPaybackData paybackData) {
        CrmDataProtocol instance = getInstance();
        instance.paybackData = paybackData;
        instance.sendWithSub(32);
    }

    /**
     * Sub id 33; the reply goes to respondCreateOrEditResult with isCreate false.
     */
    public static void requestEditPayback(CRMPaybackData paybackData) {
        CrmDataProtocol instance = getInstance();
        instance.paybackData = paybackData;
        instance.sendWithSub(33);
    }

    /**
     * Sub id 54; respondExcellentStaffDetail builds one CRMExcellentStaffDetail from the reply.
     */
    public static void requestExcellentStaffDetail(ExcellentStaffDetailFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.excellentStaffDetailFilter = filter;
        instance.sendWithSub(54);
    }

    /**
     * Sub id 28; respondProductList posts type 35 and judges the last page against a fixed 10
     * rather than this filter.
     */
    public static void requestProductList(ProductListFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.productListFilter = filter;
        instance.sendWithSub(28);
    }

    /**
     * Sub id 55 sends the company id with sale_year 0; respondSellerTargetList reads the reply as
     * a list of SellerTargetData.
     */
    public static void requestSaleYear(int enterpriseId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.sendWithSub(55);
    }

    /**
     * Sub id 18; the reply reaches respondBusinessClientList with isSearch false.
     */
    public static void requestBusinessClients(BusinessClientListFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.businessClientListFilter = filter;
        instance.sendWithSub(18);
    }

    /**
     * Sub id 57 packs the same filter as 18; respondBusinessClientList posts a full page as type
     * 59, but its failure and empty replies still use type 50.
     */
    public static void requestBusinessClientsSearch(BusinessClientListFilter filter) {
        CrmDataProtocol instance = getInstance();
        instance.businessClientListFilter = filter;
        instance.sendWithSub(57);
    }

    /**
     * Sub id 56; SellerTargetData builds the whole body from the company id and encoder, and
     * respondSetSellerTarget posts this object back.
     */
    public static void requestSetSellerTarget(int enterpriseId, SellerTargetData sellerTargetData) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.sellerTargetData = sellerTargetData;
        instance.sendWithSub(56);
    }

    /**
     * Sub id 38; packBody sends the Base64 form of productName with an empty product_desc.
     */
    public static void requestCreateProduct(int enterpriseId, String productName) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.productName = productName;
        instance.sendWithSub(38);
    }

    /**
     * Sub id 40; respondModifyProduct posts the stored id and plain name on success.
     */
    public static void requestModifyProduct(int enterpriseId, int productId, String productName) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.productId = productId;
        instance.productName = productName;
        instance.sendWithSub(40);
    }

    /**
     * Sub id 39; respondDeleteProduct echoes the stored productId in its message.
     */
    public static void requestDeleteProduct(int enterpriseId, int productId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.productId = productId;
        instance.sendWithSub(39);
    }

    /**
     * Sub id 35; the reply reaches respondOppoState as type 2, which keeps the
     * close_business_success hint.
     */
    public static void requestOppoStateA(int enterpriseId, int oppoId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.oppoId = oppoId;
        instance.sendWithSub(35);
    }

    /**
     * Sub id 36; the reply reaches respondOppoState as type 3 with the resume_business_success
     * hint.
     */
    public static void requestOppoStateB(int enterpriseId, int oppoId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.oppoId = oppoId;
        instance.sendWithSub(36);
    }

    /**
     * Sub id 37; the reply reaches respondOppoState as type 4, which copies only oppo_id.
     */
    public static void requestOppoStateC(int enterpriseId, int oppoId) {
        CrmDataProtocol instance = getInstance();
        instance.companyId = enterpriseId;
        instance.oppoId = oppoId;
        instance.sendWithSub(37);
    }

    /**
     * Sub id 19; the reply is parsed by respondBusinessDetail, which reads this filter's page
     * count.
     */
    public static void requestBusinessSearch(BusinessSearchListFilter businessSearchListFilter) {
        CrmDataProtocol instance = CrmDataProtocol.getInstance();
        instance.businessSearchListFilter = businessSearchListFilter;
        instance.sendWithSub(19);
    }

    /**
     * Writes the body for one sub id from the fields its request method just set. Every handled
     * case writes a zero short and then one UTF-8 JSON string. The only false returns come from
     * sub ids 2 to 8 when their serializer throws JSONException; all other paths return true,
     * including sub ids with no case.
     */
    @Override
    public boolean packBody(int subId, WriteBuffer body) {
        // Created before the switch because many cases pass the encoder to serializers: 2, 3, 8,
        // 15, 16, 22, 23, 25, 26, 30 to 33, 43, 44 and 56.
        if (this.stringEncoder == null) {
            this.stringEncoder = new BASE64Encoder();
        }

        switch (subId) {
            case 1: {
                // Every handled case writes this zero short first; onRespond reads a short in the
                // same place as clientSeq and only logs it.
                body.writeShort(0);// clientSeq
                String json = this.dynamicListFilter.toJsonString();
                Logger2.trace(CRM_TAG, "NsCRMData:onSend:SUB_QUERY_LAST_DYNAMIC, " + json);
                body.writeUtf8String(json);
            }
            break;

            // Create and edit share one serializer; on JSONException the short is already written
            // and the method returns false without the string.
            case 2:
            case 3: {
                body.writeShort(0);// clientSeq
                String json = "";
                try {
                    json = this.customViewData.toJsonStringForCreateEdit(this.stringEncoder);
                } catch (JSONException e) {
                    return false;
                }
                body.writeUtf8String(json);
            }
            break;

            case 4: {
                body.writeShort(0);// clientSeq
                String json = "";
                try {
                    json = this.customListFilter.toJsonString();
                } catch (JSONException e) {
                    return false;
                }
                body.writeUtf8String(json);
            }
            break;

            // Built inline with custom_id and company_id; the write sits inside the try, so on
            // JSONException only the short has been written and the method returns false.
            case 5: {
                body.writeShort(0);// clientSeq
                JSONObject value = new JSONObject();
                try {
                    value.put("custom_id", this.customId);
                    value.put("company_id", this.companyId);
                    body.writeUtf8String(value.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;

            case 6: {
                body.writeShort(0);// clientSeq
                String json = "";
                try {
                    json = this.customBusinessFilter.toJsonString();
                } catch (JSONException e) {
                    return false;
                }
                body.writeUtf8String(json);
            }
            break;

            case 7: {
                body.writeShort(0);// clientSeq
                String json = "";
                try {
                    json = this.customDynamicFilter.toJsonString();
                } catch (JSONException e) {
                    return false;
                }
                body.writeUtf8String(json);
            }
            break;

            case 8: {
                body.writeShort(0);// clientSeq
                String json = "";
                try {
                    json = this.customSearchFilter.toJsonString(this.stringEncoder);
                } catch (JSONException e) {
                    return false;
                }
                body.writeUtf8String(json);
            }
            break;

            // Deprecate, delete and restore send identical bodies; a JSONException while adding
            // custom_id is swallowed and the body then carries only company_id.
            case 9:
            case 10:
            case 11: {
                body.writeShort(0);// clientSeq
                JSONObject value = createCompanyJson(this.companyId);
                try {
                    value.put("custom_id", this.customId);
                } catch (JSONException e) {
                }
                body.writeUtf8String(value.toString());
            }
            break;

            // A JSONException is printed and the body is still written with whatever keys were
            // added before it.
            case 12: {
                body.writeShort(0);// clientSeq
                JSONObject value = createCompanyJson(this.companyId);
                try {
                    value.put("custom_id", this.customId);
                    value.put("charge_id", this.chargeId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                body.writeUtf8String(value.toString());
            }
            break;

            // Summary and detail send only company_id; for example companyId 7 gives a body with
            // company_id 7 and no other key.
            case 13:
            case 14: {
                body.writeShort(0);// clientSeq
                JSONObject value = createCompanyJson(this.companyId);
                body.writeUtf8String(value.toString());
            }
            break;

            case 17: {
                body.writeShort(0);// clientSeq
                Logger2.wtf(CRM_TAG, "NsCRMData,SUB_BUSINESS_LIST, " + this.businessListFilter.toJsonString());
                body.writeUtf8String(this.businessListFilter.toJsonString());
            }
            break;

            // Client list (18) and client search (57) send the same filter serialization; only the
            // sub id tells them apart.
            case 18:
            case 57: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(businessClientListFilter.toJsonString());
            }
            break;

            case 19: {
                body.writeShort(0);
                body.writeUtf8String(businessSearchListFilter.toJsonString());
            }
            break;

            // Detail uses toDetailJsonString, while 15 and 16 use the create and edit serializers
            // on the same field.
            case 20: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessItemData.toDetailJsonString());
            }
            break;

            case 15: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessItemData.toCreateJsonString(this.stringEncoder));
            }
            break;

            case 16: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessItemData.toEditJsonString(this.stringEncoder));
            }
            break;

            // Sub ids 21, 24, 29, 34 and 47 read the same businessDetailListFilter and differ only
            // in which of its serializers builds the body.
            case 21: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessDetailListFilter.toFilterVisitJsonString());
            }
            break;

            // Visit create and edit pass the Base64 encoder to the record's own serializers.
            case 22: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.visitRecordData.createRecordJson(this.stringEncoder));
            }
            break;

            case 23: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.visitRecordData.editRecordJson(this.stringEncoder));
            }
            break;

            case 24: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessDetailListFilter.toFilterContractJsonString());
            }
            break;

            // Contract create and edit pass the Base64 encoder to the contract's own serializers.
            case 25: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessContractData.toCreateJsonString(this.stringEncoder));
            }
            break;

            case 26: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessContractData.toEditJsonString(this.stringEncoder));
            }
            break;

            case 28: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.productListFilter.toJsonString());
            }
            break;

            case 29: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessDetailListFilter.toFilterDeliveryJsonString());
            }
            break;

            case 30: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.deliveryData.toCreateJsonString(this.stringEncoder));
            }
            break;

            case 31: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.deliveryData.toEditJsonString(this.stringEncoder));
            }
            break;

            // Case order in this switch carries no meaning; 33 packs the payback edit form and 32
            // below packs the create form.
            case 33: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.paybackData.toEditJsonString(this.stringEncoder));
            }
            break;

            case 32: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.paybackData.toCreateJsonString(this.stringEncoder));
            }
            break;

            case 47: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessDetailListFilter.toFilterPayBackJsonString());
            }
            break;

            // Sub id 58 sends only company_id, the same body as 13 and 14.
            case 58: {
                body.writeShort(0);// clientSeq
                JSONObject value = createCompanyJson(this.companyId);

                body.writeUtf8String(value.toString());
            }
            break;


            // The five statistic sub ids send the same filter; their replies are told apart only
            // by sub id in onRespond.
            case 48:
            case 49:
            case 52:
            case 51:
            case 50: {
                body.writeShort(0);// clientSeq
                Logger2.wtf(CRM_TAG, "NsCRMData,mStatisticsFilter, " + this.statisticFilter.toJsonString());

                body.writeUtf8String(this.statisticFilter.toJsonString());
            }
            break;

            // The body uses the encoder overload while the log line uses the plain toJsonString,
            // so the logged text and the sent text can differ.
            case 44:
            case 43: {
                body.writeShort(0);
                Logger2.wtf(CRM_TAG, "NsCRMData,SUB_GET_PAYMENT_LIST, " + this.paymentListFilter.toJsonString());
                body.writeUtf8String(this.paymentListFilter.toJsonString(this.stringEncoder));
            }
            break;

            // List and search send the same contract filter; the log line serializes it a second
            // time.
            case 42:
            case 41: {
                body.writeShort(0);// clientSeq
                Logger2.wtf(CRM_TAG, "NsCRMData,SUB_GET_CONTRACT_LIST, " + this.contractListFilter.toJsonString());
                body.writeUtf8String(this.contractListFilter.toJsonString());
            }
            break;

            // Delivery list and search send the same filter serialization.
            case 45:
            case 46: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.deliveryListFilter.toJsonString());
            }
            break;

            case 34: {
                body.writeShort(0);// clientSeq
                body.writeUtf8String(this.businessDetailListFilter.toFilterBusinessDynamicString());
            }
            break;

            // Each state request sends company_id and oppo_id; for example companyId 3 and oppoId
            // 12 give a body with company_id 3 and oppo_id 12.
            case 35:
            case 36:
            case 37: {
                body.writeShort(0);// clientSeq
                JSONObject value = createCompanyJson(this.companyId);
                try {
                    value.put("oppo_id", this.oppoId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                body.writeUtf8String(value.toString());
            }
            break;

            // product_name is the Base64 form of the stored name and product_desc is always empty;
            // for example a name of "abc" is sent as "YWJj", and an empty name as an empty string.
            case 38: {
                body.writeShort(0);// clientSeq
                JSONObject value = createCompanyJson(this.companyId);
                try {
                    value.put("product_name", encodeString(this.productName, this.stringEncoder));
                    value.put("product_desc", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger2.wtf(CRM_TAG, "NsCRMData,SUB_CREATE_PRODUCT, " + value.toString());
                body.writeUtf8String(value.toString());
            }
            break;

            // Delete sends company_id and product_id only.
            case 39: {
                body.writeShort(0);// clientSeq
                JSONObject value = createCompanyJson(this.companyId);
                try {
                    value.put("product_id", this.productId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger2.wtf(CRM_TAG, "NsCRMData,SUB_DELETE_PRODUCT, " + value.toString());
                body.writeUtf8String(value.toString());
            }
            break;

            // Modify sends the id, the Base64 name and an empty description, matching the create
            // body plus product_id.
            case 40: {
                body.writeShort(0);// clientSeq
                JSONObject value = createCompanyJson(this.companyId);
                try {
                    value.put("product_id", this.productId);
                    value.put("product_name", encodeString(this.productName, this.stringEncoder));
                    value.put("product_desc", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger2.wtf(CRM_TAG, "NsCRMData,SUB_MODIFY_PRODUCT, " + value.toString());
                body.writeUtf8String(value.toString());
            }
            break;

            case 53: {
                body.writeShort(0);
                Logger2.wtf(CRM_TAG, "NsCRMData,onSend, " + this.excellentStaffFilter.toJsonString());
                body.writeUtf8String(this.excellentStaffFilter.toJsonString());
            }
            break;

            case 54: {
                body.writeShort(0);
                body.writeUtf8String(this.excellentStaffDetailFilter.toJsonString());
            }
            break;

            // sale_year is always 0 here; the request carries no year argument.
            case 55: {
                body.writeShort(0);
                JSONObject value = createCompanyJson(this.companyId);
                try {
                    value.put("sale_year", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                body.writeUtf8String(value.toString());
            }
            break;

            // The seller target object writes the whole body itself from companyId and the
            // encoder.
            case 56: {
                body.writeShort(0);
                body.writeUtf8String(this.sellerTargetData.getJsonStrForSet(this.companyId, this.stringEncoder));
            }
            break;

            // Sub ids with no case, such as 27, return true with nothing written.
            default:
                return true;
        }

        return true;
    }

    /**
     * Returns a new object holding only company_id; a JSONException from put is swallowed, so
     * callers always get an object they can add keys to.
     */
    private static JSONObject createCompanyJson(int companyId) {
        JSONObject result = new JSONObject();
        try {
            result.put("company_id", companyId);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Returns false for every sub id, so onRespond always goes on to read and parse the body.
     */
    private boolean isUnsupportedSubId(int subId) {
        return false;
    }

    /**
     * Reads a byte sub id, a short clientSeq and a UTF-8 string, parses the string as one JSON
     * object and dispatches on the sub id to a respond method. Content that is not a JSON object
     * is logged and dropped without posting any message. The method returns true on every path,
     * including sub ids with no case.
     */
    @Override
    public boolean onRespond(int uidOrCid, ReadBuffer body) {
        int subId = body.readByte();
        if (this.isUnsupportedSubId(subId)) {
            return true;
        }

        int clientSeq = body.readShort();
        String content = body.readUtf8String();
        Logger2.info(CRM_TAG, "NsCRMData,onRespond,subId: " + subId + " ,identity: " + uidOrCid + " ,clientSeq " + clientSeq);

        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            Logger2.error(CRM_TAG, "NsCRMData,respondCreateCustom, json error ");
            return true;
        }

        // Sub ids here match the request methods one to one; the handlers post messages with their
        // own type numbers, not the sub id.
        switch (subId) {
            case 1:
                respondQueryLastDynamic(json);
                break;

            case 2:
                respondCreateCustom(json);
                break;

            case 3:
                respondEditCustom(json);
                break;

            case 4:
                respondCustomList(uidOrCid, json);
                break;

            case 5:
                respondCustomData(uidOrCid, json);
                break;

            case 6:
                respondCustomBusinessData(json);
                break;

            case 7:
                respondCustomDynamicData(json);
                break;

            case 8:
                respondCustomSearch(json);
                break;

            case 9:
                respondDeprecatedCustom(json);
                break;

            case 10:
                respondDeleteCustom(json);
                break;

            case 11:
                respondRestoreCustom(json);
                break;

            case 12:
                respondSetChargeMan(json);
                break;

            // respondLabelList is the only handler that declares JSONException; a failure part way
            // stops it before its message is posted.
            case 13:
                try {
                    respondLabelList(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 14:
                respondChargeManList(json);
                break;

            // Business create (15) and edit (16) replies share respondOppoState with the state
            // requests; types 0 to 4 stand for sub ids 15, 16, 35, 36 and 37.
            case 15:
                respondOppoState(0, json);
                break;

            case 16:
                respondOppoState(1, json);
                break;

            case 17:
                respondBusinessList(json);
                break;

            case 18:
                respondBusinessClientList(false, json);
                break;

            // The business search reply (19) goes to respondBusinessDetail, while the business
            // detail query (20) goes to respondQueryBusinessDetail.
            case 19:
                respondBusinessDetail(json);
                break;

            case 20:
                respondQueryBusinessDetail(json);
                break;

            case 21:
                respondVisitRecord(json);
                break;

            case 22:
                respondCreateOrEditResult(true, json);
                break;

            case 23:
                respondCreateOrEditResult(false, json);
                break;

            case 24:
                respondBusinessContract(json);
                break;

            case 25: {
                respondCreateOrEditResult(true, json);

                // Reads result again after the shared handler; a missing result defaults to -1, so
                // only an explicit 0 posts the extra type 22 message.
                int result = json.optInt("result", -1);
                if (result == 0) {
                    CRMFilterMessage message = CRMFilterMessage.create(22);
                    m_service.postProcessMessage(message);
                }
            }
            break;

            case 26: {
                respondCreateOrEditResult(false, json);

                // Same as for create, but a result of 0 posts type 23.
                int result = json.optInt("result", -1);
                if (result == 0) {
                    CRMFilterMessage message = CRMFilterMessage.create(23);
                    m_service.postProcessMessage(message);
                }
            }
            break;

            case 28:
                respondProductList(json);
                break;

            case 29:
                respondDeliveryRecord(json);
                break;

            case 30:
                respondCreateOrEditResult(true, json);
                break;

            case 31:
                respondCreateOrEditResult(false, json);
                break;

            case 32:
                respondCreateOrEditResult(true, json);
                break;

            case 33:
                respondCreateOrEditResult(false, json);
                break;

            case 34:
                respondDynamicList(json);
                break;

            case 35:
                respondOppoState(2, json);
                break;

            case 36:
                respondOppoState(3, json);
                break;

            case 37:
                respondOppoState(4, json);
                break;

            case 38:
                respondCreateProduct(json);
                break;

            case 39:
                respondDeleteProduct(json);
                break;

            case 40:
                respondModifyProduct(json);
                break;

            case 41:
                respondContractList(json);
                break;

            case 42:
                respondContractSearch(json);
                break;

            case 43:
                respondPaymentList(json);
                break;

            case 44:
                respondPaymentSearch(json);
                break;

            case 45:
                respondDeliveryList(json);
                break;

            case 46:
                respondDeliverySearch(json);
                break;

            case 47:
                respondPaybackList(json);
                break;

            case 48:
                respondStatisticsData(json);
                break;

            case 49:
                respondContactData(json);
                break;

            case 50:
                respondPaymentData(json);
                break;

            // Delivery statistics (51) are parsed by respondDefaultModel into ProductData rows.
            case 51:
                respondDefaultModel(json);
                break;

            case 52:
                respondCustomAddData(json);
                break;

            case 53:
                respondExcellentStaffList(json);
                break;

            case 54:
                respondExcellentStaffDetail(json);
                break;

            case 55:
                respondSellerTargetList(json);
                break;

            case 56:
                respondSetSellerTarget(json);
                break;

            case 57:
                respondBusinessClientList(true, json);
                break;

            case 58:
                respondGetDefaultModel(json);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * The item count comes from row_num, not from the length of infos. A missing infos array or a
     * short one throws inside the try, which stops filling, but the message is still posted with
     * the item count set to row_num.
     */
    private void respondQueryLastDynamic(JSONObject json) {
        // A missing result defaults to -1 and is treated like any server failure: type 3 with
        // success false.
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondQueryLastDynamic, " + result);
            CRMFilterMessage message = CRMFilterMessage.create(3);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        // A missing row_num gives -1, which skips the empty branch; the loop then reads no element
        // and the message is posted with an item count of -1.
        int len = json.optInt("row_num", -1);
        if (len == 0) {
            CRMFilterMessage message = CRMFilterMessage.create(3);
            message.setItemCount(0);
            message.setSuccess(true);
            m_service.postProcessMessage(message);
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(3);
        message.setItemCount(len);
        message.setSuccess(true);

        try {
            JSONArray jsonArray = json.getJSONArray("infos");
            for (int i = 0; i < len; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                int noticeId = object.optInt("notice_id");

                // Each entry becomes a CRMDynamicData keyed by notice_id, which is 0 when absent,
                // filled by setDynamicByList and stored at its index.
                CRMDynamicData lastDynamic = new CRMDynamicData(noticeId);
                lastDynamic.setDynamicByList(object);
                message.setDynamicData(i, lastDynamic);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 1 with a hint chosen from the result: 0 gives create_success, -5703 gives
     * custom_name_is_exist and anything else create_fail. It returns without posting while
     * customViewData is null. On success it then requests the new customer's full data by the
     * reply's custom_id (0 if absent), using the enterprise id of the form that was sent and
     * needInsert true.
     */
    private void respondCreateCustom(JSONObject json) {
        if(customViewData == null) {
            return;
        }

        int result = json.optInt("result", -1);
        boolean success = result == 0;
        Logger2.info(CRM_TAG, "NsCRMData,respondCreateCustom, " + result);

        String tipString;
        switch (result) {
            case 0:
                tipString = m_service.getStringResource(R.string.create_success);
                break;

            case -5703:
                tipString = m_service.getStringResource(R.string.custom_name_is_exist);
                break;

            default:
                tipString = m_service.getStringResource(R.string.create_fail);
                break;
        }

        CRMFilterMessage message = CRMFilterMessage.create(1);
        message.setSuccess(success);
        message.setResultHint(tipString);
        m_service.postProcessMessage(message);

        // The update request goes out after the result message is posted, so the create result is
        // posted before any refreshed customer data.
        if (success) {
            requestUpdateCustom(customViewData.getEnterpriseId(), json.optInt("custom_id"), true);
        }
    }

    /**
     * Posts type 2 with a failure hint (-5703 gives custom_name_is_exist, anything else edit_fail)
     * or with save_success. After success it copies the sent form into the cached view data and
     * refreshes it; when the cache has no entry for that id it requests the customer from the
     * server instead, with needInsert false.
     */
    private void respondEditCustom(JSONObject json) {
        if(customViewData == null) {
            return;
        }

        int result = json.optInt("result", -1);
        CRMFilterMessage message = CRMFilterMessage.create(2);

        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondEditCustom, " + result);
            String tipString;
            switch (result) {
                case -5703:
                    tipString = m_service.getStringResource(R.string.custom_name_is_exist);
                    break;

                default:
                    tipString = m_service.getStringResource(R.string.edit_fail);
                    break;
            }

            message.setSuccess(false);
            message.setResultHint(tipString);
            m_service.postProcessMessage(message);

            return;
        }

        message.setSuccess(true);
        message.setResultHint(m_service.getStringResource(R.string.save_success));
        m_service.postProcessMessage(message);

        // The cached copy is found by the id of the form held in customViewData, which must still
        // be the edited one when the reply arrives.
        CRMBackgroundManager manager = m_service.getObjectManager().getBgK();
        CRMCustomViewData viewData = manager.findCustomViewData(customViewData.getId());
        if (viewData == null) {
            Logger2.error(CRM_TAG, "NsCRMData,respondEditCustom, custom data error: " + customViewData.getId());
            requestUpdateCustom(customViewData.getEnterpriseId(), customViewData.getId(), false);
        } else {
            viewData.setData(customViewData);
            manager.refreshCustomView(customViewData.getEnterpriseId(), customViewData.getId(), false);
        }
    }

    /**
     * Flags on the posted list message: flag5 means success, flag16 means no further page, flag22
     * means reverse == 1, and the item count is the row count. For example, with a page count of 20, a
     * row_num of 7 sets flag16 and a row_num of 20 does not.
     */
    private void respondCustomList(int identity, JSONObject json) {
    	Logger2.wtf(CRM_TAG, "NsCRMData,respondCustomList, " + identity + " , " + json);

        if(customListFilter == null) {
            return;
        }

        // row_num defaults to 0 here, unlike respondQueryLastDynamic, so a missing count takes the
        // empty branch.
        int result = json.optInt("result", -1);
        int len = json.optInt("row_num", 0);
        int reverse = json.optInt("reverse");
        CRMFilterMessage message = CRMFilterMessage.create(0);
        // flag28 is set when the identity passed in is 1, the value requestCustomList sends for
        // needInsert true.
        message.setFlag28(identity == 1);
        message.setFlag22(reverse == 1);
        if (result != 0) {
        	Logger2.error(CRM_TAG, "NsCRMData,respondCustomList, " + result);
            message.setListFilter(customListFilter);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        if (len == 0) {
            message.setListFilter(customListFilter);
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        // The array must have exactly row_num entries; any mismatch is reported as failure, which
        // keeps every index below in range for both the array and the message slots.
        if(array == null || array.length() != len) {
            message.setListFilter(customListFilter);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return ;
        }

        CRMBackgroundManager manager = m_service.getObjectManager().getBgK();
        message.setSuccess(true);
        if (len < customListFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = array.getJSONObject(i);
            }catch (JSONException e){
            }

            // An element that is not an object ends the method without posting, so the rows
            // already cached stay cached but no message announces them.
            if(jsonObj == null){
                Logger2.error(CRM_TAG, "NsCRMData,respondCustomList, parse json error");
                return;
            }

            // A missing custom_id is only logged; the row is still cached and reported under id
            // -1.
            int customId = jsonObj.optInt("custom_id", -1);
            if (customId == -1) {
            	Logger2.wtf(CRM_TAG, "NsCRMData,respondCustomList, " + jsonObj.toString());
                Logger2.error(CRM_TAG, "NsCRMData,respondCustomList, custom id error");
            }
            message.setIntAt8(i, customId);

            // Row data goes into the object the background manager returns for the id; the message
            // itself carries only each id (setIntAt8) and update time (setIntAt9) by index.
            CRMCustomViewData viewData = manager.obtainCustomViewData(customId);
            viewData.setEnterpriseId(customListFilter.getEnterpriseId());
            viewData.setDataByCustomListJson(jsonObj);
            message.setIntAt9(i, viewData.getUpdateTime());
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Handles a single-customer fetch. -5734 removes the customer from the cache and posts
     * nothing, any other non-zero result is only logged, and 0 fills the view data from the reply,
     * tags it with companyId and posts type 32 with flag6 set when identity is 1.
     */
    private void respondCustomData(int identity, JSONObject json) {
    	int result = json.optInt("result", -1);
    	int customId = json.optInt("custom_id");
        if (result == -5734) {
            m_service.getObjectManager().getBgK().removeCustomViewData(customId);
            return;
        }

        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondCustomData, " + result);
            return;
        }

        CRMBackgroundManager manager = m_service.getObjectManager().getBgK();
        CRMCustomViewData viewData = manager.obtainCustomViewData(customId);
        // The enterprise id comes from this.companyId, not from the reply, so a request sent
        // before this reply arrives changes the id stored here.
        viewData.setEnterpriseId(this.companyId);
        viewData.setDataByCustomDataJson(json);

        CRMFilterMessage message = CRMFilterMessage.create(32);
        message.setFlag6(identity == 1);
        message.setViewData(viewData);
        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 7 with the same paging rules as respondCustomList: a non-zero result fails,
     * row_num 0 succeeds with flag16, an infos length other than row_num fails, and fewer rows
     * than the filter's page count sets flag16. The filter is attached only to failure and empty
     * messages. Each row becomes a new CRMBusinessItemData keyed by oppo_id, -1 if absent, and the
     * cache is not touched.
     */
    private void respondCustomBusinessData(JSONObject json) {
        if(customBusinessFilter == null) {
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(7);
        int result = json.optInt("result", -1);
        if (result != 0) {
        	Logger2.error(CRM_TAG, "NsCRMData,respondCustomBusinessData, " + result);
            message.setCustomBusinessFilter(customBusinessFilter);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        int len = json.optInt("row_num", 0);
        if (len == 0) {
            message.setCustomBusinessFilter(customBusinessFilter);
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len) {
            message.setCustomBusinessFilter(customBusinessFilter);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        message.setSuccess(true);
        if (len < customBusinessFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(jsonObj == null){
                Logger2.error(CRM_TAG, "NsCRMData,respondCustomBusinessData, parse json error");
                return;
            }

            int businessId = jsonObj.optInt("oppo_id", -1);
            CRMBusinessItemData itemData = new CRMBusinessItemData(businessId);
            itemData.setDataByCustomBusinessList(jsonObj);
            message.setBusinessItem(i,itemData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 8 with the same result, empty, length and page checks as
     * respondCustomBusinessData, attaching the filter only on failure or empty replies; each row
     * is wrapped in a CRMCustomDynamicData built from the JSON object.
     */
    private void respondCustomDynamicData(JSONObject json) {
        if(customDynamicFilter == null) {
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(8);
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondCustomDynamicData, " + result);
            message.setCustomDynamicFilter(customDynamicFilter);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        int len = json.optInt("row_num", 0);
        if (len == 0) {
            message.setCustomDynamicFilter(customDynamicFilter);
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len) {
            message.setCustomDynamicFilter(customDynamicFilter);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        message.setSuccess(true);
        if (len < customDynamicFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(jsonObj == null){
                Logger2.error(CRM_TAG, "NsCRMData,respondCustomDynamicData, parse json error");
                return;
            }
            message.setCustomDynamicData(i, new CRMCustomDynamicData(jsonObj));
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 10; unlike the list handlers it attaches the search filter to successful pages
     * too. Rows are cached as in respondCustomList, with the enterprise id taken from the search
     * filter, and a missing custom_id is reported as -1 without a log line.
     */
    private void respondCustomSearch(JSONObject json) {
        if(this.customSearchFilter == null) {
            return;
        }

        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondCustomSearch, " + result);
            CRMFilterMessage message = CRMFilterMessage.create(10);
            message.setSearchFilter(this.customSearchFilter);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        int len = json.optInt("row_num", 0);
        if (len == 0) {
            CRMFilterMessage message = CRMFilterMessage.create(10);
            message.setSearchFilter(this.customSearchFilter);
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len) {
            CRMFilterMessage message = CRMFilterMessage.create(10);
            message.setSearchFilter(this.customSearchFilter);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(10);
        message.setSuccess(true);
        message.setSearchFilter(this.customSearchFilter);
        if (len < this.customSearchFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        CRMBackgroundManager manager = m_service.getObjectManager().getBgK();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(jsonObj == null){
                Logger2.error(CRM_TAG, "NsCRMData,respondCustomSearch, parse json error");
                return;
            }

            int customId = jsonObj.optInt("custom_id", -1);
            message.setIntAt8(i, customId);

            CRMCustomViewData viewData = manager.obtainCustomViewData(customId);
            viewData.setEnterpriseId(this.customSearchFilter.getEnterpriseId());
            viewData.setDataByCustomListJson(jsonObj);
            message.setIntAt9(i, viewData.getUpdateTime());
        }

        m_service.postProcessMessage(message);
    }

    /**
     * On success the cached customer, if present, gets state 2 and is refreshed for companyId and
     * customId, which still hold the values from the deprecate request unless another request has
     * replaced them. Type 28 is posted either way, with deal_success or fail_to_opt.
     */
    private void respondDeprecatedCustom(JSONObject json) {
        int result = json.optInt("result", -1);
        boolean success = result == 0;

        if (success) {
            CRMBackgroundManager manager = m_service.getObjectManager().getBgK();
            CRMCustomViewData viewData = manager.findCustomViewData(this.customId);
            if(viewData != null) {
                viewData.setCustomState(2);
                manager.refreshCustomView(this.companyId, this.customId, false);
            }

        } else {
            Logger2.error(CRM_TAG, "NsCRMData,respondDeprecatedCustom, " + result);
        }

        CRMFilterMessage message = CRMFilterMessage.create(28);
        message.setSuccess(success);
        message.setResultHint(m_service.getString(success ? R.string.deal_success : R.string.fail_to_opt));
        m_service.postProcessMessage(message);
    }

    /**
     * On success the cached customer, if present, gets state 1 and is refreshed; type 29 is posted
     * either way with deal_success or fail_to_opt.
     */
    private void respondRestoreCustom(JSONObject json) {
        int result = json.optInt("result", -1);
        boolean success = (result == 0);
        Logger2.wtf(CRM_TAG, "NsCRMData,respondRestoreCustom, " + this.companyId + " , " + this.customId + " , " + result);

        if (success) {
            CRMBackgroundManager manager = m_service.getObjectManager().getBgK();
            CRMCustomViewData viewData = manager.findCustomViewData(this.customId);
            if(viewData != null) {
                viewData.setCustomState(1);
                manager.refreshCustomView(this.companyId, this.customId, false);
            }

        } else {
            Logger2.error(CRM_TAG, "NsCRMData,respondRestoreCustom, " + result);
        }

        CRMFilterMessage message = CRMFilterMessage.create(29);
        message.setSuccess(success);
        message.setResultHint(m_service.getString(success ? R.string.deal_success : R.string.fail_to_opt));
        m_service.postProcessMessage(message);
    }

    /**
     * On success the customer is removed from the cache; type 31 is posted either way and carries
     * the stored customId as custom_id.
     */
    private void respondDeleteCustom(JSONObject json) {
        int result = json.optInt("result", -1);
        boolean success = (result == 0);

        if (success) {
            m_service.getObjectManager().getBgK().removeCustomViewData(this.customId);

        } else {
            Logger2.error(CRM_TAG, "NsCRMData,respondDeleteCustom, " + result);
        }

        CRMFilterMessage message = CRMFilterMessage.create(31);
        message.setInt("custom_id", this.customId);
        message.setSuccess(success);
        message.setResultHint(m_service.getString((result == 0) ? R.string.deal_success : R.string.fail_to_opt));
        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 27. On success it first sends a sub id 5 update for the reply's custom_id, -1 if
     * absent, under the stored companyId with needInsert false, and then posts assign_success;
     * failure posts assign_fail.
     */
    private void respondSetChargeMan(JSONObject json) {
        int result = json.optInt("result", -1);
        CRMFilterMessage message = CRMFilterMessage.create(27);

        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondSetCustomChargeMan, " + result);
            message.setSuccess(false);
            message.setResultHint(m_service.getString(R.string.assign_fail));
            m_service.postProcessMessage(message);
            return;
        }

        int customId = json.optInt("custom_id", -1);
        requestUpdateCustom(companyId, customId, false);
        message.setSuccess(true);
        message.setResultHint(m_service.getString(R.string.assign_success));
        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 25 only for result 0 with a label_info array. Each element must itself be an
     * array and becomes a CRMLabelData stored under the simple class name plus its index, for
     * example CRMLabelData0. A non-array element makes getJSONArray throw, which ends the method
     * before posting.
     */
    private void respondLabelList(JSONObject json) throws JSONException {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondLabelList, " + result);
            return;
        }

        JSONArray infos = json.optJSONArray("label_info");
        if(infos == null){
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(25);
        int len = infos.length();
        message.setItemCount(len);
        for (int i = 0; i < len; i++) {
            JSONArray jsonObj = infos.getJSONArray(i);
            if (jsonObj == null) {
                return;
            }

            Logger2.wtf(CRM_TAG, "NsCRMData,respondLabelList, " + jsonObj.toString());
            message.setSerializable(CRMLabelData.class.getSimpleName() + i, new CRMLabelData(jsonObj));
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 26 only for result 0 with an infos array; the item count is the array length, set
     * before the loop, and a non-object element ends the method with nothing posted.
     */
    private void respondChargeManList(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondChargeManList, " + result);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        if(infos == null){
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(26);
        int len = infos.length();
        message.setItemCount(len);
        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = infos.getJSONObject(i);
            }catch (JSONException e){
            }
            if (jsonObj == null) {
                return;
            }

            // Members are flattened into keys uid0, user_name0, uid1, and so on, with the item count
            // holding the count.
            message.setInt("uid" + i, jsonObj.optInt("uid"));
            message.setString("user_name" + i, jsonObj.optString("user_name"));
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Shared handler for business create (0), edit (1) and the three state requests (2 to 4); it
     * always posts type 51 with the type under oppo_opt. On success types 0 to 3 copy oppo_id,
     * oppo_state and oppo_switch, each -1 when absent, and type 4 copies only oppo_id. Failures
     * take their hint from getErrorMessage.
     */
    private void respondOppoState(int optType, JSONObject json) {
        int result = json.optInt("result", -1);
        boolean success = (result == 0);

        CRMFilterMessage message = CRMFilterMessage.create(51);
        message.setSuccess(success);
        message.setInt("oppo_opt", optType);

        String resultHint = "";
        if (success) {
            switch (optType) {
                case 0: {
                    int oppoId = json.optInt("oppo_id", -1);
                    int oppoState = json.optInt("oppo_state", -1);
                    int oppoSwitch = json.optInt("oppo_switch", -1);
                    message.setInt("oppo_id", oppoId);
                    message.setInt("oppo_state", oppoState);
                    message.setInt("oppo_switch", oppoSwitch);
                }
                break;

                case 1: {
                    int oppoId = json.optInt("oppo_id", -1);
                    int oppoState = json.optInt("oppo_state", -1);
                    int oppoSwitch = json.optInt("oppo_switch", -1);
                    message.setInt("oppo_id", oppoId);
                    message.setInt("oppo_state", oppoState);
                    message.setInt("oppo_switch", oppoSwitch);
                }
                break;

                case 2: {
                    int oppoId = json.optInt("oppo_id", -1);
                    int oppoState = json.optInt("oppo_state", -1);
                    int oppoSwitch = json.optInt("oppo_switch", -1);
                    message.setInt("oppo_id", oppoId);
                    message.setInt("oppo_state", oppoState);
                    message.setInt("oppo_switch", oppoSwitch);
                }
                break;

                case 3: {
                    int oppoId = json.optInt("oppo_id", -1);
                    int oppoState = json.optInt("oppo_state", -1);
                    int oppoSwitch = json.optInt("oppo_switch", -1);
                    message.setInt("oppo_id", oppoId);
                    message.setInt("oppo_state", oppoState);
                    message.setInt("oppo_switch", oppoSwitch);
                }
                break;

                case 4: {
                    int oppoId = json.optInt("oppo_id", -1);
                    message.setInt("oppo_id", oppoId);
                }
                break;
            }

            // The hint defaults to close_business_success, which type 2 keeps since it has no case
            // below; 0, 1, 3 and 4 replace it.
            int resultHintId = R.string.close_business_success;
            switch (optType) {
                case 0: {
                    resultHintId = R.string.create_success;
                }
                break;

                case 1: {
                    resultHintId = R.string.modify_success;
                }
                break;

                case 3: {
                    resultHintId = R.string.resume_business_success;
                }
                break;

                case 4: {
                    resultHintId = R.string.delete_business_hint;
                }
                break;
            }
            resultHint = m_service.getStringResource(resultHintId);
        } else {
        	resultHint = getErrorMessage(result);
        }
        message.setResultHint(resultHint);
        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 6. A non-zero result fails and row_num 0 succeeds with no items. Otherwise the
     * item count is row_num, the reply's reverse value (0 if absent) is copied in, and each row
     * becomes a new CRMBusinessItemData keyed by oppo_id. There is no flag16 paging here, and a
     * row that is not an object ends the method without posting.
     */
    private void respondBusinessList(JSONObject json) {
        int result = json.optInt("result", -1);
        Logger2.trace("mirror_zh", "NsCRMData:responseQueryBusinessList:2055:result=" + result);

        if (result != 0) {
            CRMFilterMessage message = CRMFilterMessage.create(6);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        int len = json.optInt("row_num", -1);
        Logger2.trace("mirror_zh", "NsCRMData:responseQueryBusinessList:2064:len = " + len);

        if (len == 0) {
            CRMFilterMessage message = CRMFilterMessage.create(6);
            message.setItemCount(0);
            message.setSuccess(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        int len2 = json.optInt("row_num", -1);

        CRMFilterMessage message = CRMFilterMessage.create(6);
        message.setItemCount(len2);
        message.setSuccess(true);
        message.setInt("reverse",json.optInt("reverse"));

        for (int i = 0; i < len2; i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = array.getJSONObject(i);
            } catch (JSONException e) {
            }

            if (jsonObject == null) {
                Logger2.error("mirror_zh", "NsCRMData:responseBusinessClientList:2025:jsonObject error");
                return;
            }

            int businessId = jsonObject.optInt("oppo_id");
            CRMBusinessItemData itemData = new CRMBusinessItemData(businessId);
            itemData.setDataByBusinessList(jsonObject);
            message.setBusinessItem(i, itemData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Handles both client list (18) and client search (57). Failure, empty and length-mismatch
     * replies all post type 50 whatever the source; a full page posts 59 for search and 50 for the
     * list. A non-object row ends the method without posting.
     */
    private void respondBusinessClientList(boolean isSearch, JSONObject json) {
        int result = json.optInt("result", -1);

        if (result != 0) {
            CRMFilterMessage message = CRMFilterMessage.create(50);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        int len = json.optInt("row_num", -1);
        if (len == 0) {
            CRMFilterMessage message = CRMFilterMessage.create(50);
            message.setItemCount(0);
            message.setSuccess(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len) {
            CRMFilterMessage message = CRMFilterMessage.create(50);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return ;
        }

        CRMFilterMessage message = CRMFilterMessage.create((isSearch) ? 59 : 50);
        message.setSuccess(true);
        message.setItemCount(len);
        
        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(jsonObj == null){
                Logger2.error("mirror_zh", "NsCRMData:responseBusinessClientList:2025:jsonObject error");
                return;
            }

            int customId = jsonObj.optInt("custom_id");
            String customName = jsonObj.optString("custom_name");
            // Each row is reduced to id, name and update time in a CRMCustomViewData keyed by
            // the class simple name plus the index.
            int updateTime = jsonObj.optInt("update_time");
            CRMCustomViewData data = new CRMCustomViewData(customId);
            data.setCustomName(customName);
            data.setUpdateTime(updateTime);

            message.setSerializable(CRMCustomViewData.class.getSimpleName() + i, data);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Reply to the business search (19), posted as type 52 with the usual result, empty with
     * flag16, and length checks. The page size comes from businessSearchListFilter, so
     * requestBusinessSearch must have set it before a non-empty reply arrives.
     */
    private void respondBusinessDetail(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            CRMFilterMessage message = CRMFilterMessage.create(52);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        int len = json.optInt("row_num", -1);
        if (len == 0) {
            CRMFilterMessage message = CRMFilterMessage.create(52);
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len) {
            CRMFilterMessage message = CRMFilterMessage.create(52);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(52);
        message.setSuccess(true);
        if(len < businessSearchListFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(jsonObj == null){
                Logger2.error("mirror_zh", "NsCRMData:responseBusinessClientList:2025:jsonObject error");
                return;
            }

            int businessId = jsonObj.optInt("oppo_id");
            CRMBusinessItemData itemData = new CRMBusinessItemData(businessId);
            itemData.setDataByBusinessList(jsonObj);
            message.setBusinessItem(i, itemData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Reply to sub id 20. Among failures only -5734 posts type 9, with success false and the id of
     * the requested item; others are only logged. On success custom_info updates the cached
     * customer and oppo_info becomes a new CRMBusinessItemData at index 0; a JSONException part
     * way is printed and the message is still posted with whatever was set.
     */
    private void respondQueryBusinessDetail(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,responseQueryBusinessDetail, " + result);
            if (result == -5734) {
                CRMFilterMessage message = CRMFilterMessage.create(9);
                message.setSuccess(false);
                message.setInt("oppo_id", businessItemData.getBusinessID());
                m_service.postProcessMessage(message);
            }

            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(9);
        message.setSuccess(true);

        try {
            JSONObject customData = json.getJSONObject("custom_info");
            int customId = customData.getInt("custom_id");
            CRMCustomViewData customViewData = m_service.getObjectManager().getBgK().obtainCustomViewData(customId);
            customViewData.setDataByBusinessDataJson(customData);
            message.setViewData(customViewData);

            JSONObject businessData = json.getJSONObject("oppo_info");
            int businessId = businessData.optInt("oppo_id");
            CRMBusinessItemData itemData = new CRMBusinessItemData(businessId);
            itemData.setDataByBusinessDetail(businessData);
            message.setBusinessItem(0, itemData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Reads the count from row and posts type 12; a non-zero result is only logged with no
     * message, and a missing row gives -1, so the message is posted with an item count of -1 and
     * no records.
     */
    private void respondVisitRecord(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondBusinessVisitRecord, " + result);
            return;
        }

        int len = json.optInt("row", -1);
        if (len == 0) {
            CRMFilterMessage message = CRMFilterMessage.create(12);
            message.setItemCount(0);
            message.setSuccess(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        CRMFilterMessage message = CRMFilterMessage.create(12);
        message.setItemCount(len);
        message.setSuccess(true);

        JSONObject jsonObject = json;
        for (int i = 0; i < len; i++) {
            try {
                jsonObject = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int visitId = jsonObject.optInt("visit_id");
            CRMVisitRecordData recordData = new CRMVisitRecordData(visitId);
            recordData.setDataByBusiness(jsonObject);
            message.setVisitRecord(i, recordData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 21 for failure (item count 0), empty and full replies, with the count taken from
     * row. Every contract gets the reply-level oppo_id as its business id and is stored under the
     * full class name of CRMBusinessContractData plus its index, not the simple name most other
     * handlers use.
     */
    private void respondBusinessContract(JSONObject json) {
        int result = json.optInt("result", -1);
    	if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondBusinessContract, " + result);
            CRMFilterMessage message = CRMFilterMessage.create(21);
            message.setItemCount(0);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        int len = json.optInt("row", -1);
        if(len == 0) {
            CRMFilterMessage message = CRMFilterMessage.create(21);
            message.setItemCount(0);
            message.setSuccess(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        int oppoId = json.optInt("oppo_id");
        CRMFilterMessage message = CRMFilterMessage.create(21);
        message.setItemCount(len);
        message.setSuccess(true);

        JSONObject jsonObject = json;
        for (int i = 0; i < len; i++) {
            try {
                jsonObject = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int contractId = jsonObject.optInt("contract_id");
            CRMBusinessContractData businessContractData = new CRMBusinessContractData(contractId);
            businessContractData.setDataByBusiness(jsonObject);
            businessContractData.setBusinessID(oppoId);

            message.setSerializable(CRMBusinessContractData.class.getName() + i, businessContractData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 14 with the same result, empty with flag16, length and page checks as the custom
     * list handlers, page size from contractListFilter, but no filter attached. Each row becomes a
     * CRMContractData stored under its simple class name plus index.
     */
    private void respondContractList(JSONObject json) {
        if(contractListFilter == null) {
            return;
        }

        int result = json.optInt("result", -1);
        int len = json.optInt("row_num", 0);
        CRMFilterMessage message = CRMFilterMessage.create(14);

        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondContractList, " + result);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        if (len == 0) {
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len ){
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        message.setSuccess(true);
        if(len < contractListFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        for(int i = 0; i < len; i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(jsonObj == null) {
                Logger2.error(CRM_TAG, "NsCRMData,respondContractList, parse json error");
                return;
            }

            CRMContractData contractData = new CRMContractData();
            contractData.setDataByContractListJson(jsonObj);
            message.setSerializable(CRMContractData.class.getSimpleName() + i, contractData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 53 and otherwise works like respondContractList, except the reply's search_str,
     * empty if absent, is copied onto the message on every path, failures included.
     */
    private void respondContractSearch(JSONObject json) {
        if(contractListFilter == null) {
            return;
        }

        int result = json.optInt("result", -1);
        int len = json.optInt("row_num", 0);
        CRMFilterMessage message = CRMFilterMessage.create(53);
        message.setSearchStr(json.optString("search_str", ""));

        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondContractList, " + result);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        if (len == 0) {
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len ){
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        message.setSuccess(true);
        if(len < contractListFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        for(int i = 0; i < len; i++) {
            JSONObject jsonObj = null;
            try {
                jsonObj = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(jsonObj == null) {
                Logger2.error(CRM_TAG, "NsCRMData,respondContractList, parse json error");
                return;
            }

            CRMContractData contractData = new CRMContractData();
            contractData.setDataByContractListJson(jsonObj);
            message.setSerializable(CRMContractData.class.getSimpleName() + i, contractData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Common result for visit record, contract, delivery and payback create and edit (sub ids 22,
     * 23, 25, 26 and 30 to 33). Posts type 58 with flag27 true for create, success only for result
     * 0, and a hint of create_success or modify_success, or getErrorMessage's text for any other
     * code; for example -5727 yields payback_amount_outnumber.
     */
    private void respondCreateOrEditResult(boolean isCreate, JSONObject json) {
        String resultStr;
        boolean success = false;
        int result = json.optInt("result", -1);

        CRMFilterMessage message = CRMFilterMessage.create(58);
        if(result == 0) {
            success = true;
            resultStr = isCreate ? m_service.getStringResource(R.string.create_success) : m_service.getStringResource(R.string.modify_success);
        } else {
            resultStr = getErrorMessage(result);
        }
        message.setFlag27(isCreate);
        message.setSuccess(success);
        message.setResultHint(resultStr);

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 16 with the same checks as respondContractList, page size from paymentListFilter;
     * each row is wrapped directly in a CRMPaymentData stored under its simple class name plus
     * index.
     */
    private void respondPaymentList(JSONObject json) {
        if(paymentListFilter == null) {
            return;
        }

        int result = json.optInt("result", -1);
        int len = json.optInt("row_num", 0);
        CRMFilterMessage message = CRMFilterMessage.create(16);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondPaymentList, " + result);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        if (len == 0) {
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len) {
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        message.setSuccess(true);
        if (len < paymentListFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        for(int i = 0; i < len; i++) {
            JSONObject object = null;
            try{
                object = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(object == null) {
                Logger2.error(CRM_TAG, "NsCRMData,respondPaymentList, parse json error");
                return;
            }

            CRMPaymentData paymentData = new CRMPaymentData(object);
            message.setSerializable(CRMPaymentData.class.getSimpleName() + i, paymentData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 54 and otherwise works exactly like respondPaymentList; no search_str is copied.
     */
    private void respondPaymentSearch(JSONObject json) {
        if(paymentListFilter == null) {
            return;
        }

        int result = json.optInt("result", -1);
        int len = json.optInt("row_num", 0);
        CRMFilterMessage message = CRMFilterMessage.create(54);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondPaymentList, " + result);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        if (len == 0) {
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len) {
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        message.setSuccess(true);
        if (len < paymentListFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        for(int i = 0; i < len; i++) {
            JSONObject object = null;
            try{
                object = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(object == null) {
                Logger2.error(CRM_TAG, "NsCRMData,respondPaymentList, parse json error");
                return;
            }

            CRMPaymentData paymentData = new CRMPaymentData(object);
            message.setSerializable(CRMPaymentData.class.getSimpleName() + i, paymentData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 34. A non-zero result is only logged and posts nothing, unlike the payment and
     * contract handlers; the empty, length and page checks follow the usual pattern. Each
     * DeliveryData is built with this instance's byteDecoder field as it stands.
     */
    private void respondDeliveryList(JSONObject json) {
        if(deliveryListFilter == null){
            return;
        }

        int result = json.optInt("result", -1);
        if(result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondDeliveryList, " + result);
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(34);
        int len = json.optInt("row_num", 0);
        if(len == 0) {
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len ) {
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        message.setSuccess(true);
        if(len < deliveryListFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setItemCount(len);

        for(int i = 0; i < len; i++){
            JSONObject jsonObject = null;
            try{
                jsonObject = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(jsonObject == null) {
                Logger2.error(CRM_TAG, "NsCRMData,respondDeliveryList, parse json error");
                return;
            }
            DeliveryData deliveryData = new DeliveryData(jsonObject,this.byteDecoder);
            message.setSerializable(DeliveryData.class.getSimpleName() + i, deliveryData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 56 with the same rules as respondDeliveryList; search_str is copied only onto
     * successful non-empty pages.
     */
    private void respondDeliverySearch(JSONObject json) {
        if(deliveryListFilter == null) {
            return;
        }

        int result = json.optInt("result", -1);
        if(result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondDeliveryList, " + result);
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(56);
        int len = json.optInt("row_num", 0);
        if(len == 0) {
            message.setItemCount(0);
            message.setSuccess(true);
            message.setFlag16(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        if(array == null || array.length() != len ){
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        message.setSuccess(true);
        if(len < deliveryListFilter.getPageCount()) {
            message.setFlag16(true);
        }
        message.setSearchStr(json.optString("search_str"));
        message.setItemCount(len);

        for(int i = 0; i < len; i++){
            JSONObject jsonObject = null;
            try{
                jsonObject = array.getJSONObject(i);
            }catch (JSONException e){
            }

            if(jsonObject == null) {
                Logger2.error(CRM_TAG, "NsCRMData,respondDeliveryList, parse json error");
                return;
            }

            DeliveryData deliveryData = new DeliveryData(jsonObject,this.byteDecoder);
            message.setSerializable(DeliveryData.class.getSimpleName() + i, deliveryData);

        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 11 only when result is 0 and infos is an object; it carries the current
     * statisticFilter and one CRMStatisticsData stored under its simple class name.
     */
    private void respondStatisticsData(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondStatisticsData, " + result);
            return;
        }

        JSONObject jsonObject = json.optJSONObject("infos");
        if(jsonObject != null) {
            CRMFilterMessage message = CRMFilterMessage.create(11);
            message.setStatisticFilter(statisticFilter);
            message.setSerializable(CRMStatisticsData.class.getSimpleName(), new CRMStatisticsData(jsonObject));
            m_service.postProcessMessage(message);
        }
    }

    /**
     * Reply to sub id 49, posted as type 13; a non-zero result or a missing infos object posts
     * nothing.
     */
    private void respondContactData(JSONObject json) {
    	int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondContactData, " + result);
            return;
        }

        Logger2.wtf(CRM_TAG, "NsCRMData,respondContactData, " + json.toString());
        JSONObject jsonObject = json.optJSONObject("infos");
        if(jsonObject == null) {
            return;
        }

        // One chart entry is built per key, in the parsed object's key order, stored as
        // CRMMoneyChartData0, 1, and so on, with the item count set to the number of keys.
        Iterator<String> it = jsonObject.keys();
        if (it == null) {
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(13);
        String key;
        int i = 0;
        while (it.hasNext()) {
            key = it.next();
            CRMMoneyChartData data = new CRMMoneyChartData(key, jsonObject.optJSONObject(key));
            message.setSerializable(CRMMoneyChartData.class.getSimpleName() + i, data);
            ++i;
        }

        message.setItemCount(i);
        Logger2.wtf(CRM_TAG, "NsCRMData,respondContactData, " + i);
        m_service.postProcessMessage(message);
    }

    /**
     * Reply to sub id 50, built like respondContactData but posted as type 15: one
     * CRMMoneyChartData per key of infos, in the order keys() returns them. For example infos with
     * keys a and b gives CRMMoneyChartData0 for a, CRMMoneyChartData1 for b and an item count of
     * 2.
     */
    private void respondPaymentData(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondPaymentData, " + result);
            return;
        }

        JSONObject jsonObject = json.optJSONObject("infos");
        if(jsonObject == null) {
            return;
        }

        Iterator<String> it = jsonObject.keys();
        if (it == null) {
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(15);
        String key;
        int i = 0;
        while (it.hasNext()) {
            key = it.next();
            CRMMoneyChartData data = new CRMMoneyChartData(key, jsonObject.optJSONObject(key));
            message.setSerializable(CRMMoneyChartData.class.getSimpleName() + i, data);
            ++i;
        }

        message.setItemCount(i);
        m_service.postProcessMessage(message);
    }

    /**
     * Reply to sub id 52, built like respondContactData but posted as type 40, with extra log
     * lines for a missing infos object.
     */
    private void respondCustomAddData(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondCustomAddData, " + result);
            return;
        }

        JSONObject jsonObject = json.optJSONObject("infos");
        if(jsonObject == null) {
            Logger2.wtf(CRM_TAG, "NsCRMData,respondCustomAddData, info is null");
            return;
        }

        Iterator<String> it = jsonObject.keys();
        if (it == null) {
            Logger2.wtf(CRM_TAG, "NsCRMData,respondCustomAddData, key is null");
            return;
        }

        Logger2.wtf(CRM_TAG, "NsCRMData,respondCustomAddData, " + jsonObject.toString());
        CRMFilterMessage message = CRMFilterMessage.create(40);
        String key;
        int i = 0;
        while (it.hasNext()) {
            key = it.next();
            CRMMoneyChartData data = new CRMMoneyChartData(key, jsonObject.optJSONObject(key));
            message.setSerializable(CRMMoneyChartData.class.getSimpleName() + i, data);
            ++i;
        }

        message.setItemCount(i);
        m_service.postProcessMessage(message);
    }

    /**
     * Reply to delivery statistics (51), posted as type 33 with select_time copied in. Each infos
     * element must be an array and becomes a ProductData; a missing infos gives an item count of
     * 0, and a non-array element ends the method without posting.
     */
    private void respondDefaultModel(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondDeliveryData, " + result);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        int len = 0;
        if(infos != null) {
            len = infos.length();
        }

        CRMFilterMessage message = CRMFilterMessage.create(33);
        message.setItemCount(len);
        message.setInt("select_time", json.optInt("select_time"));
        for (int i = 0; i < len; i++) {
            JSONArray jsonObj = infos.optJSONArray(i);

            if(jsonObj == null) {
                return;
            }
            ProductData salesModel = new ProductData(jsonObj);
            message.setSerializable(ProductData.class.getSimpleName() + i, salesModel);
        }
        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 18 only for result 0 with a non-empty infos array. Each element is an array of at
     * least three values read as member id, a number and a name, flattened into keys id0, data0,
     * name0 and so on. For example one element of 5, 120 and x sets id0 5, data0 120 and name0 x,
     * with item count 1. A short or unreadable element ends the method without posting.
     */
    private void respondExcellentStaffList(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondExcellentStaffList, " + result);
            return;
        }

        Logger2.wtf(CRM_TAG, "NsCRMData,respondExcellentStaffList, " + json.toString());
        JSONArray infos = json.optJSONArray("infos");
        if(infos == null || infos.length() < 1) {
            return;
        }

        int selectType = json.optInt("select_type");
        int selectTime = json.optInt("select_time");
        CRMFilterMessage message = CRMFilterMessage.create(18);
        message.setItemCount(infos.length());
        message.setInt("select_time", selectTime);
        message.setInt("select_type", selectType);

        for (int i = 0; i < infos.length(); i++) {
            try {
                JSONArray object = infos.getJSONArray(i);
                if(object.length() < 3){
                    Logger2.error(CRM_TAG, "NsCRMData,respondExcellentStaffList, length is low");
                    return;
                }
                
                int memberId = object.getInt(0);
                int data = object.getInt(1);
                String memberName = object.getString(2);
                message.setInt("id" + i, memberId);
                message.setString("name" + i, memberName);
                message.setInt("data" + i, data);

            } catch (JSONException e) {
                Logger2.error(CRM_TAG, "NsCRMData,respondExcellentStaffData, parse json error");
                return;
            }
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 19 with one CRMExcellentStaffDetail built from query_id and select_time, each 0
     * when absent, and filled from the infos object; a missing infos posts nothing.
     */
    private void respondExcellentStaffDetail(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondExcellentStaffDetailData, " + result);
            return;
        }

        JSONObject infos = json.optJSONObject("infos");
        if(infos == null) {
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(19);
        CRMExcellentStaffDetail detail = new CRMExcellentStaffDetail(json.optInt("query_id"),json.optInt("select_time"));
        detail.setDataByStaffDetailJson(infos);

        message.setSerializable(CRMExcellentStaffDetail.class.getSimpleName(), detail);
        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 35. The item count is row_num, forced to 0 when infos is missing or empty, and
     * flag16 is set whenever it is below a fixed 10 rather than the filter's page count; for
     * example row_num 7 sets flag16 and 10 does not. search_str is copied, empty if absent.
     */
    private void respondProductList(JSONObject json) {
        int result = json.optInt("result", -1);
        CRMFilterMessage message = CRMFilterMessage.create(35);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondGetProductList, " + result);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray infos = json.optJSONArray("infos");
        int len = json.optInt("row_num");
        if (infos == null || infos.length() < 1) {
            len = 0;
        }
        message.setItemCount(len);
        message.setSuccess(true);
        message.setSearchStr(json.optString("search_str", ""));
        if(len == 0 || len < 10){
            message.setFlag16(true);
        }

        for (int i = 0; i < len; i++) {
            message.setSerializable(ProductData.class.getSimpleName() + i, new ProductData(infos.optJSONObject(i)));
        }
        m_service.postProcessMessage(message);
    }

    /**
     * Reply to sub id 29, posted as type 36. Failure posts item count 0 and a row of 0 posts an
     * empty success. Otherwise the item count is taken from row_num, and each entry becomes a
     * CRMDeliveryData keyed by delivery_id and stored under its simple class name plus index.
     */
    private void respondDeliveryRecord(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondBusinessVisitRecord, " + result);
            CRMFilterMessage message = CRMFilterMessage.create(36);
            message.setItemCount(0);
            message.setSuccess(false);
            m_service.postProcessMessage(message);
            return;
        }

        int len = json.optInt("row", -1);
        if (len == 0) {
            CRMFilterMessage message = CRMFilterMessage.create(36);
            message.setItemCount(0);
            message.setSuccess(true);
            m_service.postProcessMessage(message);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        CRMFilterMessage message = CRMFilterMessage.create(36);
        len = json.optInt("row_num");
        message.setItemCount(len);
        message.setSuccess(true);

        JSONObject jsonObject = json;
        for (int i = 0; i < len; i++) {
            try {
                jsonObject = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int deliveryId = jsonObject.optInt("delivery_id");
            CRMDeliveryData businessDeliveryData = new CRMDeliveryData(deliveryId);
            businessDeliveryData.setDataByBusiness(jsonObject);
            message.setSerializable(CRMDeliveryData.class.getSimpleName() + i, businessDeliveryData);
        }

        m_service.postProcessMessage(message);
    }

    /**
     * Reply to sub id 47, posted as type 39 with the same steps as respondDeliveryRecord; each
     * entry becomes a CRMPaybackData filled by setDataFromBusiness and stored under the full class
     * name plus index.
     */
    private void respondPaybackList(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondBusinessVisitRecord, " + result);
            CRMFilterMessage msg = CRMFilterMessage.create(39);
            msg.setItemCount(0);
            msg.setSuccess(false);
            m_service.postProcessMessage(msg);
            return;
        }

        int len = json.optInt("row", -1);
        if (len == 0) {
            CRMFilterMessage msg = CRMFilterMessage.create(39);
            msg.setItemCount(0);
            msg.setSuccess(true);
            m_service.postProcessMessage(msg);
            return;
        }

        JSONArray array = json.optJSONArray("infos");
        CRMFilterMessage msg = CRMFilterMessage.create(39);
        len = json.optInt("row_num");
        msg.setItemCount(len);
        msg.setSuccess(true);

        JSONObject jsonObject = json;
        for (int i = 0; i < len; i++) {
            try {
                jsonObject = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int payBackId = jsonObject.optInt("payback_id");
            CRMPaybackData businessPayBackData = new CRMPaybackData(payBackId);
            businessPayBackData.setDataFromBusiness(jsonObject);
            msg.setSerializable(CRMPaybackData.class.getName() + i, businessPayBackData);
        }

        m_service.postProcessMessage(msg);
    }

    /**
     * Reply to sub id 34, posted as type 45 with the same steps as respondDeliveryRecord; entries
     * are CRMDynamicData filled by setDynamicData, not setDynamicByList as in
     * respondQueryLastDynamic.
     */
    private void respondDynamicList(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondBusinessVisitRecord, " + result);
            CRMFilterMessage msg = CRMFilterMessage.create(45);
            msg.setItemCount(0);
            msg.setSuccess(false);
            m_service.postProcessMessage(msg);
            return;
        }

        int len = json.optInt("row", -1);
        if (len == 0) {
            CRMFilterMessage msg = CRMFilterMessage.create(45);
            msg.setItemCount(0);
            msg.setSuccess(true);
            m_service.postProcessMessage(msg);
            return;
        }

        CRMFilterMessage msg = CRMFilterMessage.create(45);
        len = json.optInt("row_num");
        msg.setItemCount(len);

        JSONArray array = json.optJSONArray("infos");
        msg.setSuccess(true);

        JSONObject jsonObject = json;
        for (int i = 0; i < len; i++) {
            try {
                jsonObject = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            int noticeId = jsonObject.optInt("notice_id");
            CRMDynamicData businessDynamicData = new CRMDynamicData(noticeId);
            businessDynamicData.setDynamicData(jsonObject);
            msg.setSerializable(CRMDynamicData.class.getSimpleName() + i, businessDynamicData);
        }

        m_service.postProcessMessage(msg);
    }

    /**
     * Posts type 46: 0 succeeds with create_success, -5703 fails with this_product_is_existed, and
     * anything else fails with create_fail.
     */
    private void respondCreateProduct(JSONObject json) {
        int result = json.optInt("result", -1);
        boolean success;
        Logger2.info(CRM_TAG, "NsCRMData,respondCreateProduct, " + result);

        String tipString;
        switch (result) {
            case 0:
                success = true;
                tipString = m_service.getStringResource(R.string.create_success);
                break;

            case -5703:
                success = false;
                tipString = m_service.getStringResource(R.string.this_product_is_existed);
                break;

            default:
                success = false;
                tipString = m_service.getStringResource(R.string.create_fail);
                break;
        }

        CRMFilterMessage message = CRMFilterMessage.create(46);
        message.setSuccess(success);
        message.setResultHint(tipString);

        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 49 with the stored productId; 0 gives delete_success, -5721 gives
     * delete_fail_for_using and anything else delete_fail.
     */
    private void respondDeleteProduct(JSONObject json) {
        int result = json.optInt("result", -1);

        boolean success;
        CRMFilterMessage message = CRMFilterMessage.create(49);

        Logger2.info(CRM_TAG, "NsCRMData,respondDeleteProduct, " + result);
        String tipString;
        switch (result) {
            case 0:
                success = true;
                tipString = m_service.getStringResource(R.string.delete_success);
                break;

            case -5721:
                success = false;
                tipString = m_service.getStringResource(R.string.delete_fail_for_using);
                break;

            default:
                success = false;
                tipString = m_service.getStringResource(R.string.delete_fail);
                break;
        }

        message.setSuccess(success);
        message.setResultHint(tipString);
        message.setInt("product_id", this.productId);
        m_service.postProcessMessage(message);
    }

    /**
     * On success it first posts type 48 with the stored productId and the unencoded productName,
     * then always posts type 47 with modify_success or modify_fail.
     */
    private void respondModifyProduct(JSONObject json) {
        int result = json.optInt("result", -1);
        boolean success = (result == 0);

        if (success) {
            CRMFilterMessage message = CRMFilterMessage.create(48);
            message.setInt("product_id", this.productId);
            message.setString("product_name", this.productName);
            m_service.postProcessMessage(message);

        } else {
            Logger2.error(CRM_TAG, "NsCRMData,respondModifyProduct, " + result);
        }

        CRMFilterMessage message = CRMFilterMessage.create(47);
        message.setSuccess(success);
        message.setResultHint(m_service.getStringResource(success ? R.string.modify_success : R.string.modify_fail));
        m_service.postProcessMessage(message);
    }

    /**
     * Reply to sub id 55, posted as type 43 only for result 0 with an infos array; each element is
     * passed to SellerTargetData as an array, or as null when it is not one.
     */
    private void respondSellerTargetList(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondSellerTargetList, " + result);
            return;
        }

        CRMFilterMessage message = CRMFilterMessage.create(43);
        JSONArray jsonArray = json.optJSONArray("infos");
        if(jsonArray != null) {
            int len = jsonArray.length();
            Logger2.info(CRM_TAG, "NsCRMData,respondSellerTargetList, receive year target list: " + len);

            message.setItemCount(len);
            for (int i = 0; i < len; i++) {
                JSONArray object = jsonArray.optJSONArray(i);
                message.setSerializable(SellerTargetData.class.getSimpleName() + i, new SellerTargetData(object));
            }

            m_service.postProcessMessage(message);
        }
    }

    /**
     * Posts type 44 with setting_success or setting_fail and attaches the SellerTargetData stored
     * by the last requestSetSellerTarget, not data from the reply.
     */
    private void respondSetSellerTarget(JSONObject json) {
        int result = json.optInt("result", -1);
        CRMFilterMessage message = CRMFilterMessage.create(44);
        Logger2.info(CRM_TAG, "NsCRMData,respondSetSellerTarget, " + result);
        boolean success = (result == 0);

        message.setSuccess(success);
        message.setResultHint(m_service.getStringResource(success ? R.string.setting_success : R.string.setting_fail));
        message.setSerializable(SellerTargetData.class.getSimpleName(), this.sellerTargetData);
        m_service.postProcessMessage(message);
    }

    /**
     * Posts type 24 with the infos object passed on as JSON text through setText26 together with
     * delivery_switch, 0 if absent; a missing infos object throws, is printed, and nothing is
     * posted.
     */
    private void respondGetDefaultModel(JSONObject json) {
        int result = json.optInt("result", -1);
        if (result != 0) {
            Logger2.error(CRM_TAG, "NsCRMData,respondGetDefaultModel, " + result);
            return;
        }

        try {
            CRMFilterMessage message = CRMFilterMessage.create(24);
            message.setText26(json.getJSONObject("infos").toString());
            message.setInt("delivery_switch", json.optInt("delivery_switch"));
            m_service.postProcessMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps server result codes to string resources for create, edit and business state failures.
     * -5734 and -5730 share creator_is_not_follower, and any unlisted code, including -1 for a
     * missing result, yields data_error_please_retry. It reaches the service through
     * CoService.getInstance() because it is static.
     */
    private static String getErrorMessage(int result) {
        String errorStr;

        switch (result) {
            case -5735: {
                errorStr = CoService.getInstance().getStringResource(R.string.delivery_close_please_retry);
            }
            break;

            case -5734: {
                errorStr = CoService.getInstance().getStringResource(R.string.creator_is_not_follower);
            }
            break;

            case -5733: {
                errorStr = CoService.getInstance().getStringResource(R.string.amount_error_please_retry);
            }
            break;

            case -5732: {
                errorStr = CoService.getInstance().getStringResource(R.string.contract_already_exist_please_exit_check);
            }
            break;

            case -5730: {
                errorStr = CoService.getInstance().getStringResource(R.string.creator_is_not_follower);
            }
            break;

            case -5727: {
                errorStr = CoService.getInstance().getStringResource(R.string.payback_amount_outnumber);
            }
            break;

            case -5726: {
                errorStr = CoService.getInstance().getStringResource(R.string.product_num_error_please_retry);
            }
            break;

            case -5724: {
                errorStr = CoService.getInstance().getStringResource(R.string.contract_not_exist_please_create_contract);
            }
            break;

            case -5719: {
                errorStr = CoService.getInstance().getStringResource(R.string.business_already_close);
            }
            break;

            case -5718: {
                errorStr = CoService.getInstance().getStringResource(R.string.business_data_not_exist_please_retry);
            }
            break;

            case -5717: {
                errorStr = CoService.getInstance().getStringResource(R.string.custom_already_deprecate);
            }
            break;

            case -5703: {
                errorStr = CoService.getInstance().getStringResource(R.string.name_repeat_please_input);
            }
            break;

            default: {
                errorStr = CoService.getInstance().getStringResource(R.string.data_error_please_retry);
            }
            break;
        }

        return errorStr;
    }


}
