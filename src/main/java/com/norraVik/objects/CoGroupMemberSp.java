/*
 * Holds one category of a cogroup's members, mapping each user ID to the Friend object fetched
 * from the service's object manager. Members are ordered online first, then by ascending ID within
 * each group. addMember keeps that order on insert, and sortMember restores it after online states
 * change. The type also selects a display name from the string resources.
 */
package com.norraVik.objects;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.OnHashListSortByObject;

public class CoGroupMemberSp {
    public static final int TYPE_COMMON = 0;
    public static final int TYPE_UNSET = 1;
    public static final int TYPE_ADMIN = 2;
    public static final int TYPE_VISITOR = 3;
    public static final int TYPE_LOWER_COGROUP = 99;

    private int m_type = -1;
    private String m_name = "";
    private HashList<Integer, Friend> m_member = null;
    private CoService m_service = null;

    public CoGroupMemberSp(CoService _coservice, int _type)
    {
        this.m_service = _coservice;
        setType(_type);
        this.m_member = new HashList<>();
    }

    /**
     * Folds the lower-cogroup type into the common type: 99 gives 0, and any other value is
     * returned unchanged.
     */
    public static int getProcessedType(int _type)
    {
        return _type == TYPE_LOWER_COGROUP ? 0 : _type;
    }

    /**
     * Types 0, 2 and 3 take a localized name; 1, 99 and any other value get an empty name.
     */
    public void setType(int _type)
    {
        this.m_type = _type;
        switch (_type)
        {
            case TYPE_COMMON:
                this.m_name = this.m_service.getString(R.string.common);
                break;
            case TYPE_ADMIN:
                this.m_name = this.m_service.getString(R.string.admin);
                break;
            case TYPE_VISITOR:
                this.m_name = this.m_service.getString(R.string.visitor);
                break;
            default:
                this.m_name = "";
                break;
        }
    }

    public int getType()
    {
        return this.m_type;
    }

    public String getName()
    {
        return this.m_name;
    }

    public Friend getMemberByPosition(int _pos)
    {
        return this.m_member.getAt(_pos);
    }

    public int getMemberIDByPosition(int _pos)
    {
        return this.m_member.keyAt(_pos);
    }

    public int getMemberNum()
    {
        return this.m_member.size();
    }

    /**
     * Copies the IDs in their current display order.
     */
    public int[] getMemberInArray()
    {
        int _arr[] = new int[this.m_member.size()];
        for (int _i = 0; _i < this.m_member.size(); _i++)
        {
            _arr[_i] = this.m_member.keyAt(_i);
        }

        return _arr;
    }

    /**
     * Re-adding an ID that is already present removes it first, so the member is repositioned by
     * its current online state. Returns the insert position. Example: with online 5, online 9,
     * offline 3, adding online 7 stops at index 1 (7 < 9); adding offline 4 passes every entry and
     * lands at index 3.
     */
    public int addMember(int _fid)
    {
        if (this.m_member.containsKey(_fid) == true)
        {
            this.m_member.remove(_fid);
        }

        Friend _member = this.m_service.getObjectManager().getUser(_fid);
        int _pos = -1;

        for (int _i = 0; _i < this.m_member.size(); _i++)
        {
            Friend _fr = this.m_member.getAt(_i);
            if (_fr.isOnline())
            {
                if (_member.isOnline() && _fid < _fr.getID())
                {
                    _pos = _i;
                    break;
                }
            }
            else
            {
                if (_member.isOnline() || _fid < _fr.getID())
                {
                    _pos = _i;
                    break;
                }
            }
        }

        if (_pos == -1)
        {
            _pos = this.m_member.size();
        }

        this.m_member.insert(_fid, _pos, _member);
        return _pos;
    }

    /**
     * True only if the ID was present.
     */
    public boolean removeMember(int _fid)
    {
        Friend _member = this.m_member.remove(_fid);
        return _member != null ? true : false;
    }

    /**
     * Uses the same order that addMember keeps on insert: online before offline, then ascending
     * ID.
     */
    public void sortMember()
    {
        this.m_member.sortByValue(new OnHashListSortByObject<Friend>()
        {
            @Override
            public int compare(Friend _obj1, Friend _obj2)
            {
                boolean _online1 = _obj1.isOnline();
                boolean _online2 = _obj2.isOnline();

                return _online1 == _online2 ? _obj1.getID() - _obj2.getID() : _online1 ? -1 : 1;
            }
        });
    }

    public boolean containMember(int _fid)
    {
        return this.m_member.containsKey(_fid);
    }
}
