/*
 * Searches enterprises by keyword under command 0x838. The static sender stores the keyword on the
 * registered instance and sends it as a UTF-8 string. The reply is read into a list of
 * SearchedEnterprise objects, which is posted to the service inside an EnterpriseInfoRequest with
 * sub-command 0.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.other.SearchedEnterprise;
import com.norraVik.processPM.EnterpriseInfoRequest;

import java.util.ArrayList;
import java.util.List;

public class SearchCompanyProtocol extends ProtocolBase {

    /**
     * Null until the first search; onSend writes whichever keyword was set last.
     */
    private String searchKeyword = null;
    private int lastCount = 0;


    public SearchCompanyProtocol(CoService coService) {
        super(0x838, coService);
    }

    public static void sendSearchCompanyList(CoService coService, String searchKeyword) {
        Logger2.wtf("debugTest", "DEV NsSearchCompanyList(sendNsQueryCompanyList) : str=" + searchKeyword);
        SearchCompanyProtocol protocol = (SearchCompanyProtocol) coService.getProtocolHandler().getCCProtocol(0x838);

        protocol.setKeyword(searchKeyword);

        protocol.send();
    }

    private void setKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }


    @Override
    public boolean onSend(WriteBuffer writeBuffer) {
        writeBuffer.writeUtf8String(searchKeyword);
        return true;
    }

    @Override
    public void onRespond(ReadBuffer readBuffer) {
        // The leading int is read only to move the buffer on to the count.
        readBuffer.readInt(); //暂时没用

        // The count is a single unsigned byte, so one reply holds at most 255 enterprises.
        int len = readBuffer.readUnsignedByte();
        Logger2.wtf("debugTest", "DEV NsSearchCompanyList(onRespond) : len=" + len);

        List<SearchedEnterprise> enterpriseList = new ArrayList<SearchedEnterprise>();

        for (int i = 0; i < len; ++i) {
            SearchedEnterprise enterprise = new SearchedEnterprise();

            // Each record is read in this fixed order: int id, UTF-8 name, UTF-8 icon, byte state,
            // int admin id, UTF-8 admin name. Reading any field out of order would misalign every
            // record after it.
            enterprise.setEnterpriseId(readBuffer.readInt());
            enterprise.setName(readBuffer.readUtf8String());
            enterprise.setIcon(readBuffer.readUtf8String());
            enterprise.setState(readBuffer.readByte());
            enterprise.setAdminId(readBuffer.readInt());
            enterprise.setAdminName(readBuffer.readUtf8String());
            enterpriseList.add(enterprise);


            Logger2.wtf("debugTest", "DEV NsSearchCompanyList(onRespond) : id=" + enterprise.getEnterpriseId());
        }


        EnterpriseInfoRequest req = EnterpriseInfoRequest.ofSubCmd(0);
        req.setEnterpriseList(enterpriseList);

        // When the count is 0, an empty list is still posted.
        m_service.postProcessMessage(req);
    }
}
