/*
 * Loads group applications under command 2080. Sub 1 fetches a page from an offset and posts it at
 * once as a GroupApplyPM with apply type 0. Sub 2 replies can arrive over several pages; they are
 * collected in resultList and counted down in remaining until the announced total has come in,
 * then posted with apply type 1. packBody for sub 2 resets that paging state, so a new request
 * restarts collection.
 */
package com.norraVik.protocol;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.FriendEntry;
import com.norraVik.processPM.GroupApplyPM;
import com.norraVik.viewData.ListRowData;

import java.util.LinkedList;
import java.util.List;

public class ApplyGroupInfoProtocol extends MultiSubProtocol {
    private int startIndex = -1;
    private int num = 0;
    /**
     * Shared across sub 2 reply pages. A value of 0 or below means the next page starts a new
     * count.
     */
    private int remaining = 0;// 还剩多少个没接收
    /**
     * Rows from sub 2 pages accumulate here until remaining reaches 0. The list is cleared when
     * sub 2 is sent and again after posting.
     */
    private List<ListRowData> resultList = null;

    public ApplyGroupInfoProtocol(CoService coService) {
        super(2080, coService);
        resultList = new LinkedList<>();
    }

    private void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    private void setNum(int num) {
        this.num = num;
    }

    /**
     * The arguments come as count then offset. packBody writes num, the count, as an int and
     * startIndex as a short.
     */
    public static void requestApplyList(CoService cs, int count, int offset) {
        ApplyGroupInfoProtocol protocol = (ApplyGroupInfoProtocol) cs.getProtocolHandler().getCCProtocol(2080);
        protocol.setStartIndex(offset);
        protocol.setNum(count);
        protocol.sendWithSub(1);
    }

    /**
     * This request carries no parameters. Sending it still resets the paging state in packBody.
     */
    public static void requestMineApplyList(CoService cs) {
        ApplyGroupInfoProtocol protocol = (ApplyGroupInfoProtocol) cs.getProtocolHandler().getCCProtocol(2080);
        protocol.sendWithSub(2);
    }

    @Override
    public boolean packBody(int subCMD, WriteBuffer wb) {
        // Only subs 1 and 2 set true, so any other sub-command makes packBody return false.
        boolean result = false;
        switch (subCMD) {
            case 1:
                wb.writeInt(num);
                wb.writeShort(startIndex);
                wb.writeByte((byte) 2);
                result = true;
                break;
            case 2:
                // Reset here so rows or a count left from an earlier, incomplete sequence do not
                // mix into this one.
                remaining = 0;
                resultList.clear();
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onRespond(ReadBuffer rb) {
        int result = rb.readByte();
        Logger2.debug("apply_group", "NsGetApplyGroupInfo _subid=" + result);
        switch (result) {
            case 1: {
                int num = rb.readShort();
                GroupApplyPM pm = GroupApplyPM.ofSubCmd(7);
                pm.setApplyType(0);
                for (int i = 0; i < num; i++) {

                    int uid = rb.readInt();
                    // The entry is fetched before the rest of the record is read. Its name,
                    // remark, head bytes and image path are overwritten below.
                    FriendEntry entry = m_service.getObjectManager().getUser(uid);
                    int applyId = rb.readInt();
                    int gid = rb.readInt();// gid
                    String cidName = rb.readUtf8String();// 群聊天名
                    byte applyType = rb.readByte();
                    int applyFid = rb.readInt();
                    int applyTime = rb.readInt();
                    String reason = rb.readUtf8String();
                    // The user code is read as GBK while the other strings are UTF-8.
                    String code = rb.readGbkString();
                    String name = rb.readUtf8String();

                    byte heads[] = rb.readBytes(2);
                    String headTag = rb.readUtf8String();

                    entry.setDraftText(name);
                    entry.setRemark(code);
                    entry.setImageFile(heads);
                    entry.setImagePath(headTag);

                    // The enterprise id comes from the locally cached group for gid, not from the
                    // reply.
                    int enterpriseId = m_service.getObjectManager().getNorGroup(gid).getSourceId();
                    Logger2.wtf("realTimeVoice ", "测试 " + "NsGetApplyGroupInfo(onRespond) : enterpriseID=" + enterpriseId + ",gid=" + gid);
                    // The head bytes map to a path as in the friend protocol. For example, {1, 42}
                    // gives 0/042.jpg.
                    String headImgPath = (heads[0] - 1) + "/"
                            + String.format("%03d", heads[1]) + ".jpg";


                    // post
                    pm.setApplyUid(i, uid);
                    pm.setApplyId(i, applyId);
                    pm.setApplyGid(i, gid);
                    pm.setEnterpriseId(i, enterpriseId);
                    pm.setApplyGroupName(i, cidName);// Name
                    pm.setApplyStatus(i, mapApplyType(applyType));
                    pm.setApplyManagerId(i, applyFid);
                    pm.setApplyTime(i, applyTime);
                    pm.setApplyInfo(i, reason);// reason
                    pm.setApplyDigitId(i, code);// userCode
                    pm.setApplyNick(i, name);// userReName
                    pm.setApplyIconFile(i, headImgPath);// headImagePath
                    pm.setApplyIconId(i, entry.getImagePath());
                }
                Logger2.debug("apply_group", "NsGetApplyGroupInfo num=" + num);
                pm.setApplyNum(num);
                m_service.postProcessMessage(pm);
                break;
            }
            case 2: {
                // Each page starts with the total and the page size. The total is taken only when
                // no count is running, and each page subtracts its size. For example, a total of 5
                // sent as pages of 3 and 2 takes remaining through 5, 2 and 0, and the post
                // follows the second page.
                int totalNum = rb.readShort();
                if (remaining <= 0)// 第一次读，设置remaining
                    remaining = totalNum;
                int num = rb.readShort();
                Logger2.debug("apply_group", "NsGetApplyGroupInfo GET_MINE_APPLY_GROUP totalNum = " + totalNum + " num=" + num);
                remaining -= num;
                for (int i = 0; i < num; i++) {

                    int applyID = rb.readInt();
                    int groupId = rb.readInt();
                    ListRowData row = new ListRowData(groupId);
                    String name = rb.readUtf8String();
                    byte status = rb.readByte();
                    int managerFid = rb.readInt();
                    int limit = rb.readInt();
                    String reason = rb.readUtf8String();
                    String reviewerReason = rb.readUtf8String();
                    row.setApplyId(applyID);
                    row.setDisplayName(name);
                    row.setApplyStatus(status);
                    row.setManagerFid(managerFid);
                    row.setLimit(limit);
                    row.setReason(reason);
                    row.setReviewerReason(reviewerReason);
                    resultList.add(row);
                }
                if (remaining <= 0) {
                    // 读取完毕
                    GroupApplyPM pm = GroupApplyPM.ofSubCmd(7);
                    pm.setApplyNum(resultList.size());
                    pm.setApplyType(1);
                    for (int i = 0; i < resultList.size(); i++) {
                        ListRowData row = resultList.get(i);
                        // The enterprise id is looked up per row at post time from the cached
                        // group.
                        int enterpriseId = m_service.getObjectManager().getNorGroup(row.getGroupId()).getSourceId();
                        pm.setApplyId(i, row.getApplyId());
                        pm.setApplyGid(i, row.getGroupId());
                        pm.setApplyGroupName(i, row.getDisplayName());
                        pm.setApplyStatus(i, row.getApplyStatus());
                        pm.setEnterpriseId(i, enterpriseId);
                        pm.setApplyManagerId(i, row.getManagerFid());
                        // Row fields carry other values here: the limit goes into ApplyTime and
                        // the reviewer reason into ApplyHostName.
                        pm.setApplyTime(i, row.getLimit());
                        pm.setApplyInfo(i, row.getReason());
                        pm.setApplyHostName(i, row.getReviewerReason());
                    }
                    m_service.postProcessMessage(pm);
                    // Cleared after posting so the next sequence starts empty; remaining is
                    // already at or below 0 here.
                    resultList.clear();
                }

            }
        }
    }

    // apply status 映射到 PM
    private byte mapApplyType(byte applyType) {
        // Folds the wire type into four PM statuses: 0 and 3 become 0, 1 and 5 become 1, 2 stays
        // 2, 4 and 6 become 3, and anything else becomes -1. Only sub 1 maps its status; sub 2
        // passes the raw byte.
        switch (applyType) {
            case 0:
            case 3:
                return 0;
            case 1:
            case 5:
                return 1;
            case 2:
                return 2;
            case 4:
            case 6:
                return 3;
            default:
                return -1;
        }
    }
}
