/*
 * Builds and reads type-13 messages about creating discussion groups, with all fields kept in the
 * inherited bundle. The factories fix the type at 13 and set a sub-command, optionally with a hash
 * key, and fromBundle wraps a received bundle. sendGroupHashKey and sendGroupMembers resolve a
 * discussion group through the CoService object manager and post a message only when that group
 * exists. Per-member values use indexed keys such as "m_member0" and "m_member1", and the count is
 * stored separately under "m_member_num".
 */
package com.norraVik.processPM;

import android.os.Bundle;

import com.norraVik.core.CoService;
import com.norraVik.objects.BaseChatObject;
import com.norraVik.objects.DiscussGroup;

public class GroupCreateRequest extends TypedPM
{
    private GroupCreateRequest(int type)
    {
        super(type);
    }
    
    private GroupCreateRequest(Bundle bundle)
    {
        super(bundle);
    }
    
    public static GroupCreateRequest ofNameAndKey(int subCMD, String hashKey)
    {
        // Both factories use type 13. This one also stores the hash key that the receiver reads
        // back through getHashKey.
        GroupCreateRequest gcr = new GroupCreateRequest(13);
        gcr.setSubCMD(subCMD);
        gcr.setHashKey(hashKey);
        return gcr;
    }
    
    public static GroupCreateRequest ofSubCmd(int subCMD)
	{
		GroupCreateRequest pm = new GroupCreateRequest(13);
		pm.setSubCMD(subCMD);
		return pm;
	}
	
    public static GroupCreateRequest fromBundle(Bundle bundle)
    {
        return new GroupCreateRequest(bundle);
    }

    public static GroupCreateRequest createLimitCheck(boolean success, String fail_reason)
    {
        // Sub-command 8 carries the outcome of a creation-limit check as a success flag and a
        // failure reason.
        GroupCreateRequest pm = GroupCreateRequest.ofSubCmd(8);
        pm.setResult(success);
        pm.setFailReason(fail_reason);
        return pm;
    }
        
    public static void sendGroupHashKey(CoService coService, String hashKey)
    {
    	// Element 1 of the parsed hash key is used as the discussion-group id. If the object
    	// manager has no such group, nothing is posted.
    	int disGroupID = BaseChatObject.parseHashKey(hashKey)[1];
        if(coService.getObjectManager().hasDisGroup(disGroupID))
        {
            GroupCreateRequest gcr = GroupCreateRequest.ofNameAndKey(0, hashKey);
            // Sub-command 0 carries the group's draft text in the name field.
            gcr.setName(coService.getObjectManager().getDisGroup(disGroupID).getDraftText());
            coService.postProcessMessage(gcr);
        }
    }
    
    public static void sendGroupMembers(CoService coService, String hashKey)
    {    	
        int disGroupID = BaseChatObject.parseHashKey(hashKey)[1];
        if(coService.getObjectManager().hasDisGroup(disGroupID))
        {
            DiscussGroup disGroup = coService.getObjectManager().getDisGroup(disGroupID);
            
            GroupCreateRequest gcr = GroupCreateRequest.ofNameAndKey(1, hashKey);
            // The member count and the loop bound both come from the group's resetUnreadCount
            // return value. Each loop pass calls it again.
            gcr.setMemberNum(disGroup.resetUnreadCount());
            
            for (int i=0; i<disGroup.resetUnreadCount(); i++)
            {
            	int uid = disGroup.getMember(i);
                // 99 marks the logged-in user, 0 any other member
                int tagType = uid == coService.getMsgKeyHolder().userId ? 99 : 0;
            	// Member i is stored under "m_member" + i as a hash key built from the tag and the
            	// uid. A reader iterates getMemberName(i) for i below getMemberNum().
            	gcr.setMemberName(i, BaseChatObject.makeHashKey(tagType, uid));
            }
            coService.postProcessMessage(gcr);
        }
    }
    
    public void setHashKey(String hashKey)
    {
        m_bundle.putString("m_hk", hashKey);
    }
    
    public String getHashKey()
    {
        // An absent hash key reads as "" rather than null.
        return m_bundle.getString("m_hk", "");
    }
    
    public void setName(String name)
    {
        m_bundle.putString("m_name", name);
    }
    
    public String getName()
    {
        return m_bundle.getString("m_name");
    }
    
    public void setMemberNum(int size)
    {
        m_bundle.putInt("m_member_num", size);
    }
    
    public int getMemberNum()
    {
        return m_bundle.getInt("m_member_num");
    }
    
    public void setMemberName(int index, String hashKey)
    {
        m_bundle.putString("m_member" + index, hashKey);
    }
    
    public String getMemberName(int index)
    {
        return m_bundle.getString("m_member" + index);
    }
	
	public void setMemberUid(int index, int uid)
    {
        m_bundle.putInt("m_memberUID" + index, uid);
    }
    
    public int getMemberUid(int index)
    {
        return m_bundle.getInt("m_memberUID" + index);
    }
    
    public void setSingleHashKey(String singleHashKey)
    {
        m_bundle.putString("m_singlehashkey", singleHashKey);
    }
    
    public String getSingleHashKey()
    {
        return m_bundle.getString("m_singlehashkey");
    }

    public void setLimitToCreateDisGroup(boolean hasLimit)
    {
        m_bundle.putBoolean("m_hasLimitToCreateDisGroup", hasLimit);
    }
    
    public boolean isLimitToCreateDisGroup()
    {
        return m_bundle.getBoolean("m_hasLimitToCreateDisGroup");
    }

    public String getFailReason()
    {
        return m_bundle.getString("fail_reason");
    }

    private void setFailReason(String fail_reason)
    {
        m_bundle.putString("fail_reason", fail_reason);
    }

    public void setResult(boolean success)
    {
        m_bundle.putBoolean("result", success);
    }

    public boolean isResult()
    {
        // An absent result reads as true. A message that never called setResult therefore looks
        // successful.
        return m_bundle.getBoolean("result", true);
    }

    public void setTaskId(int task_id)
    {
        m_bundle.putInt("task_id", task_id);
    }

    public int getTaskId()
    {
        return m_bundle.getInt("task_id", 0);
    }

    public void setAppId(int app_id)
    {
        m_bundle.putInt("app_id", app_id);
    }

    public int getAppId()
    {
        return m_bundle.getInt("app_id");
    }
}
