/*
 * Requests one page of a user's sign-in records, command 0x786, and stores the answer in the sign
 * background manager. requestSignInfo fills user, start index and page size on the shared instance
 * and sends with the user id as identity, which returns as identityNum in onRespond. Each returned
 * record updates its AddressInfo from a JSON payload. The ids are collected with their sequence
 * numbers, sorted and handed to updateUserSignInfo. When the reply is for the signed-in user and
 * today's date, a count message is also posted.
 */
package com.norraVik.protocol;

import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.misc.TimeUtil;
import com.norraVik.net.ReadBuffer;
import com.norraVik.net.WriteBuffer;
import com.norraVik.objects.AddressInfo;
import com.norraVik.objmgr.background.SignBg;
import com.norraVik.processPM.ChatGroupCmd;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSignInfoProtocol extends ProtocolBase {
    private int userId;
    private int startIndex;
    private int pageSize;

    public UserSignInfoProtocol(CoService coService) {
        super(0x786, coService);
        this.userId = -1;
        this.startIndex = -1;
        this.pageSize = 0;
    }

    public static void requestSignInfo(int index, int userId, int size) {
        UserSignInfoProtocol protocol = (UserSignInfoProtocol) CoService.getInstance().
                getProtocolHandler().getCCProtocol(0x786);
        protocol.startIndex = index;
        protocol.userId = userId;
        protocol.pageSize = size;
        protocol.sendWithIdentity(userId);
    }

    @Override
    public boolean onSend(WriteBuffer wb) {
        // Wire order is user id, start index, then page size, each four bytes.
        wb.writeInt(userId);
        wb.writeInt(startIndex);
        wb.writeInt(pageSize);
        return true;
    }

    @Override
    public boolean onRespond(int identityNum, ReadBuffer rb) {
        byte result = rb.readByte();
        int toId = rb.readInt();
        int chatDate = rb.readInt();
        if (result == 0) {
            // totalSize is the number of records in this reply, read as a short.
            int totalSize = rb.readShort();
            Logger2.info("sign~", "NsGetUserSignInfo, UserSignNum:" + totalSize
                         + " , " + chatDate + " , " + toId);
            SignBg bg = m_service.getObjectManager().getBgA();
            final HashList<Integer, Integer> signs = new HashList<>();
            for (int i = 0; i < totalSize; i++) {
                int signId = rb.readInt();
                int sequence = rb.readInt();
                String signInfo = rb.readUtf8String();
                // getSignItem returns the record kept for this id, and the setters below change it
                // in place.
                AddressInfo info = bg.getSignItem(signId);
                info.setSortIndex(sequence);
                try {
                    JSONObject infoObject = new JSONObject(signInfo);
                    // optString yields an empty string for a missing key, so an absent key clears
                    // the matching field.
                    info.setLabel(infoObject.optString("remark"));
                    info.setCountryName(infoObject.optString("longitude"));
                    info.setStateName(infoObject.optString("latitude"));
                    info.setCityName(infoObject.optString("country"));
                    info.setRuralArea(infoObject.optString("province"));
                    info.setDistrictName(infoObject.optString("city"));
                    info.setStreetName(infoObject.optString("district"));
                    info.setHouseNumber(infoObject.optString("street"));
                    info.setProvinceName(infoObject.optString("placeName"));
                    // If imageUrls is absent, optString gives an empty string and the JSONArray
                    // constructor throws. The catch below then leaves the code list unchanged,
                    // while the fields already set remain set.
                    JSONArray codesArray = new JSONArray(infoObject.optString("imageUrls"));
                    ConcurrentObjectList<String> codeUrls = new ConcurrentObjectList<>();
                    int length = codesArray.length();
                    for (int j = 0; j < length; j++) {
                        String code = codesArray.getString(j);
                        // Empty entries are logged and left out, so the list can be shorter than
                        // the array.
                        if (TextUtils.isEmpty(code)) {
                            Logger2.error("sign~", "NsGetUserSignInfo(onRespond) :" + i
                                          + " , " + j + " , url is null");
                        } else {
                            codeUrls.add(code);
                        }
                    }
                    info.setCodeList(codeUrls);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                signs.addFirst(signId, sequence);
            }
            // Sorts by sequence from high to low, so sequences 3, 7, 5 end up in the order 7, 5,
            // 3.
            signs.sortByValue(new ObjectComparator<Integer>() {
                @Override
                public int compare(final Integer left, final Integer right) {
                    return right - left;
                }
            });
            // The count is posted only for the signed-in user's own records dated today.
            if (identityNum == m_service.getMsgKeyHolder().userId
                    && chatDate == TimeUtil.getStartOfDay(TimeUtil.getElapsedSeconds())) {
                ChatGroupCmd pm = ChatGroupCmd.createSlot12(toId);
                pm.setValueAt(0, totalSize);
                m_service.postProcessMessage(pm);
            }
            bg.updateUserSignInfo(toId, identityNum, chatDate, signs);
        } else {
            Logger2.error("sign~", "NsGetUserSignInfo,respond,fail: " + result);
        }
        // The reply is reported as handled on both the success path and the failure path.
        return true;
    }
}
