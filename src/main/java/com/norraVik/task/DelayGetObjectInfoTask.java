/*
 * Sends follow-up protocol requests for one chat object once the task finishes, choosing the
 * request by the object's type code. reset() does no work, so all effects happen in onFinish,
 * which looks the object up by the task key. The forceRefresh flag given to the constructor feeds
 * only the friend-flag request. Unknown type codes and unknown keys send nothing.
 */
package com.norraVik.task;

import android.content.Context;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.DiscussGroup;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.GroupInfo3;
import com.norraVik.objmgr.CCObjectManager;
import com.norraVik.protocol.LoginQueryProtocol;
import com.norraVik.protocol.QueryNickNamesProtocol;
import com.norraVik.protocol.UserInfoUpdateProtocol;
import com.norraVik.protocol.group.GroupQueryProtocol;
import com.norraVik.protocol.group.NormalGroupQueryProtocol;
import com.norraVik.task.taskMgr.BaseTask;

import java.util.LinkedList;
import java.util.List;

public class DelayGetObjectInfoTask extends BaseTask {
    private boolean forceRefresh = false;

    public DelayGetObjectInfoTask(String taskKey, boolean forceRefresh) {
        super(taskKey);
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void reset() {
    }

    @Override
    public void onFinish(Context context) {
        // The task key doubles as the object key, so the task must be created with the key of the
        // object to refresh; if the manager has no such key, nothing is sent.
        String key = getTaskKey();
        // The context must be the CoService itself; any other Context makes this cast throw
        // ClassCastException.
        CoService coService = (CoService) context;
        CCObjectManager objMgr = coService.getObjectManager();
        if (objMgr.hasObjectKey(key)) {
            BaseChatObject chatObject = objMgr.getObjectByKey(key);
            switch (chatObject.getType()) {
                case 0: { // friend
                    FriendEntry friendEntry = (FriendEntry) chatObject;
                    // Dirty friends get no request at all. For a clean friend in group 103, a user
                    // query is sent for that one id, plus a content update when the subject is
                    // non-empty. The set-friend-flag call goes out for every clean friend,
                    // whatever its group.
                    if (!friendEntry.isDirty()) {
                        if (friendEntry.getGroupId() == 103) {
                            // The query takes a list of ids, so the single id is wrapped in a
                            // one-element list.
                            List<Integer> l = new LinkedList<>();
                            l.add(friendEntry.getId());
                            LoginQueryProtocol.sendQueryUsers(coService.getProtocolHandler(), l);
                            if (!TextUtils.isEmpty(friendEntry.getSubject())) {
                                UserInfoUpdateProtocol.sendContent(coService, friendEntry.getSubject());
                            }
                        }
                        LoginQueryProtocol.sendSetFriendFlag(friendEntry.getId(), forceRefresh);
                    }
                    break;
                }
                case 1: { // group
                    GroupInfo3 group = (GroupInfo3) chatObject;
                    NormalGroupQueryProtocol.sendQueryGroupAdmin(coService.getProtocolHandler(), group.getId());
                    break;
                }
                case 2: // discuss group
                    DiscussGroup discussGroup = (DiscussGroup) chatObject;
                    break;
                case 3: { // department
                    int deptID = chatObject.getId();
                    // Ids -1, 0 and -2 are rejected with an error log before any request. For
                    // example, id 0 logs and stops, while a clean department with id 57 gets a
                    // group-name request.
                    if (deptID == -1 || deptID == 0 || deptID == -2) {
                        Logger2.error("department~", "CCDelayGetObjectInfoTask(onTaskFinishNotify) : coGroup id error");
                        break;
                    }
                    if (!chatObject.isDirty()) {
                        GroupQueryProtocol.requestGroupName(coService.getProtocolHandler(), chatObject.getId());
                    }
                    break;
                }
                case 105: // enterprise
                    int enterprise_id = chatObject.getId();
                    // Negative enterprise ids are ignored. A non-negative id, including 0, is
                    // wrapped in a one-element list because the name query takes a list.
                    if (enterprise_id >= 0) {
                        ConcurrentObjectList<Integer> idList = new ConcurrentObjectList<>();
                        idList.add(enterprise_id);
                        QueryNickNamesProtocol.sendQueryEnterpriseName(idList);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
