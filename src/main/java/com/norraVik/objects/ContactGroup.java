/*
 * Keeps a chat-list entry's members in an id-keyed HashList ordered by GroupInfo3.compareByName,
 * and supplies the entry's display name and list packet to BaseChatObject. addMember preserves
 * that order on insertion, and sortMembers restores it after names change. getDraftText picks the
 * title that writeFieldsToPacket and needsRefreshTask use.
 */
package com.norraVik.objects;

import android.text.TextUtils;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ObjectComparator;
import com.norraVik.processPM.ItemListMessage;

import java.util.ArrayList;
import java.util.List;

public class ContactGroup extends BaseChatObject
{
    private HashList<Integer, GroupInfo3> members = new HashList<Integer, GroupInfo3>();
    public ContactGroup(CoService coService, int type)
    {
        super(coService, 105, type);
    }

    /**
     * A linear scan inserts the new member before the first existing member it compares less than
     * or equal to, so ties go ahead of existing equals. A member whose id is already present is
     * ignored, not replaced. For example, with members B and D, a new C that compares after B and
     * not after D lands at index 1.
     */
    public void addMember(GroupInfo3 member)
    {
        if(!members.containsKey(member.getId()))
        {
            for(int i=0; i<members.size(); i++)
            {
                int result = member.compareByName(members.getAt(i));
                if(result<=0)
                {
                    members.insert(member.getId(), i, member);
                    return;
                }
            }
            members.append(member.getId(), member);
        }
        else
        {
            // already have
        }
    }

    public void removeMember(int uid)
    {
        members.remove(uid);
    }

    public void clearMembers()
    {
        members.clear();
    }

    public boolean containsMember(int uid)
    {
        return members.containsKey(uid);
    }

    public void sortMembers()
    {
        members.sortByValue(new ObjectComparator<GroupInfo3>()
        {
            @Override
            public int compare(GroupInfo3 leftItem, GroupInfo3 rightItem)
            {
                return leftItem.compareByName(rightItem);
            }
        });
    }

    @Override
    public String getDraftText()
    {
        String name = null;

        // Id 2 takes its name from the personal string resource, and any other id is looked up as
        // an enterprise. A null name becomes "" so needsRefreshTask sees it as empty.
        if(id==2)
        {
            name = service.getStringResource(R.string.personal);
        }
        else
        {
            name = service.getObjectManager().getEnterpriseInfo(id).getName();
        }

        return name==null ? "" : name;
    }

    @Override
    protected boolean needsRefreshTask()
    {
        return TextUtils.isEmpty(getDraftText());
    }

    @Override
    protected void writeFieldsToPacket(ItemListMessage packet, int infoIndex, boolean isForBar)
    {
        packet.setTextInfo(infoIndex, hashKey);
        packet.setTitle(infoIndex, getDraftText());
    }

    public List<Integer> getMemberIds()
    {
        List<Integer> list = new ArrayList<Integer>();
        for(int i=0; i<members.size(); i++)
        {
            list.add(members.keyAt(i));
        }
        return list;
    }


    public int getMemberCount()
    {
        return members.size();
    }

    public GroupInfo3 getMember(int index)
    {
        return members.getAt(index);
    }

    @Override
    public ItemListMessage createPacketIfDirty(boolean isForBar)
    {
        // Every id other than 2 triggers a refresh task before the packet is built.
        if(getId()!=2)
        {
            sendRefreshTask(isForBar);
        }

        return buildPacket(isForBar, false);
    }

}
