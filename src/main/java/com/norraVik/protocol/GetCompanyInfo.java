/*
 * Requests the profile details of one enterprise under command 1808 and copies them into that
 * enterprise's ProfileData. sendGetCompanyInfo stores the id on the protocol instance before
 * calling send, and onSend writes it as the only body field. On result 0 the reply fields are read
 * in a fixed order, stored, and the profile is passed to EnterpriseInfoRequest. Any other result
 * posts an enterprise query message for the id read from the reply.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.ProfileData;
import com.norraVik.processPM.EnterpriseInfoRequest;

public class GetCompanyInfo extends ProtocolBase {
    private static final String TAG = GetCompanyInfo.class.getSimpleName();
    
    /**
     * Stays -1 until sendGetCompanyInfo sets it; onSend writes whatever value is stored at that
     * moment.
     */
    private int enterpriseId = -1;
    
    public GetCompanyInfo(CoService coService) {
        super(1808, coService);
    }
    
    public static void sendGetCompanyInfo(CoService coService, int enterpriseId) {
        GetCompanyInfo pInstance = (GetCompanyInfo) coService.getProtocolHandler().getCCProtocol(1808);
        
        Logger2.info(TAG, "NsGetCompanyInfo(sendNsGetCompanyInfo): " + enterpriseId);
        
        pInstance.setEnterpriseId(enterpriseId);
        pInstance.send();
    }
    
    private void setEnterpriseId(int value) {
        enterpriseId = value;
    }
    
    @Override
    public boolean onSend(WriteBuffer bw) {
        bw.writeInt(enterpriseId);
        
        return true;
    }
    
    @Override
    public void onRespond(ReadBuffer br) {
        byte result = br.readByte();
        // The id is read from the reply before the result check, so both branches use the reply's
        // id and not the field.
        int enterpriseId = br.readInt();
        Logger2.info("protocolInfo", "NsGetCompanyInfo result=" + result + ", enterpriseId=" + enterpriseId);
        if (result == 0) {
            String companyName = br.readUtf8String();
            String address = br.readUtf8String();
            // Each read moves the buffer forward, so fields that are not used, such as emailCount
            // and encryptSyn, still have to be read in sequence. This field is decoded as GBK
            // while the others are UTF-8.
            String company_url = br.readGbkString();
            byte emailMailBindVerify = br.readByte();
            int emailCount = br.readInt();
            String identifyBind = br.readUtf8String();
            int status = br.readShort();
            String supportEmail = br.readUtf8String();
            String supportPhone = br.readUtf8String();
            String supportUrl = br.readUtf8String();
            byte encryptSyn = br.readByte();
            // A byte of 0 counts as verified: 0 gives setEnabled(true) and any other value gives
            // false.
            boolean adminVerify = br.readByte() == 0;

            ProfileData profileData = CoService.getInstance().getObjectManager().getEnterpriseInfo(enterpriseId);
            profileData.setName(companyName);
            profileData.setDescription(address);
            profileData.setEmail(company_url);
            profileData.setStatus((byte) status);
            profileData.setSummary(supportEmail);
            profileData.setTitle(supportPhone);
            profileData.setUrl(supportUrl);
            profileData.setEnabled(adminVerify);

            EnterpriseInfoRequest.sendEnterpriseInfo(profileData);
        } else {            
            m_service.postProcessMessage(EnterpriseInfoRequest.ofQuery(enterpriseId));
        }
    }
}
