/*
 * Holds a group's members in a HashList keyed by member id, so members can be found either by id
 * or by position; every method passes straight through to that list.
 */
package com.norraVik.objects;

import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByObject;

public class Group extends CCobject {
    /**
     * Created in the constructor and shared with subclasses; addMember here appends, so positions
     * follow insertion order until a sort reorders them.
     */
    protected HashList<Integer, GroupMember> m_memberArr = null;

    public Group(CoService _service, int _type, int _id) {
        super(_service, _type, _id);

        m_memberArr = new HashList<Integer, GroupMember>();
    }

    public int getMemberSize() {
        return (m_memberArr.size());
    }

    public void addMember(int _id) {
        GroupMember _member = new GroupMember();
        _member.putMemberID(_id);
        m_memberArr.append(_member.getMemberID(), _member);
    }

    public boolean containsMember(int _id) {
        return m_memberArr.containsKey(_id);
    }

    public GroupMember getMemberByPos(int _pos) {
        return m_memberArr.getAt(_pos);
    }

    public GroupMember getMemberByID(int _id) {
        return m_memberArr.get(_id);
    }

    public void removeMemberByID(int _id) {
        m_memberArr.remove(_id);
    }

    public void removeMemberByPos(int _pos) {
        m_memberArr.removeAt(_pos);
    }

    /**
     * Positions seen earlier through getMemberByPos may point at other members after this call.
     */
    public void sortMember(OnHashListSortByObject<GroupMember> _comparator) {
        m_memberArr.sortByValue(_comparator);
    }

    public void cleanMember() {
        m_memberArr.clear();
    }

}
