/*
 * Keeps the members of one group role as a map from user id to the FriendEntry fetched from the
 * object manager, with a display name picked from string resources by role number. GroupInfo3
 * holds one instance per role. addMember keeps the ids ascending, so index-based readers such as
 * getMemberAt and getMemberIds see sorted ids.
 */
package com.norraVik.objects;

import com.zallarix.iminc.R;
import com.norraVik.core.CoService;
import com.norraVik.misc.HashList;
import com.norraVik.misc.ObjectComparator;

/**
 * Group members that share one role (common, admin or visitor),
 * kept in ascending id order.
 */
public class GroupRole {
    private int role = -1;
    private String roleName = "";
    private HashList<Integer, FriendEntry> members = null;
    private CoService service = null;

    public GroupRole(CoService service, int role) {
        this.service = service;
        applyRole(role);
        this.members = new HashList<>();
    }

    /** 将role 99 规范化为0。 */
    public static int normalizeRole(int role) {
        if (role == 99) {
            return 0;
        }

        return role;
    }

    /**
     * Roles 0, 2 and 3 get resource names; any other role, including 99 before normalizeRole, gets
     * an empty name.
     */
    private void applyRole(int role) {
        this.role = role;
        switch (role) {
            case 0:
                roleName = service.getString(R.string.common);
                break;
            case 2:
                roleName = service.getString(R.string.admin);
                break;
            case 3:
                roleName = service.getString(R.string.visitor);
                break;
            default:
                roleName = "";
                break;
        }
    }

    public int getRole() {
        return this.role;
    }
    public String getRoleName() {
        return this.roleName;
    }

    public int getMemberAt(int index) {
        return this.members.keyAt(index).intValue();
    }

    public int getMemberCount() {
        return this.members.size();
    }

    public int[] getMemberIds() {
        int count = this.members.size();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = this.members.keyAt(i).intValue();
        }
        return ids;
    }

    /** Inserts the member before the first member with a larger id and returns its index. */
    public int addMember(int id) {
        // An existing id is removed first, so adding it again moves it to its sorted position
        // instead of duplicating it.
        if (this.members.containsKey(Integer.valueOf(id))) {
            this.members.remove(Integer.valueOf(id));
        }

        FriendEntry user = this.service.getObjectManager().getUser(id);
        int index = -1;
        // Linear scan over the stored FriendEntry ids; for members 3, 8 and 12, adding 10 gives
        // index 2, and adding 20 runs past the end and gives index 3.
        for (int i = 0; i < this.members.size(); i++) {
            if (id < this.members.getAt(i).getId()) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            index = this.members.size();
        }

        this.members.insert(Integer.valueOf(id), index, user);
        return index;
    }

    /** Removes the member; true if it was present. */
    public boolean hasMemberInfo(int id) {
        return this.members.remove(Integer.valueOf(id)) != null;
    }

    /**
     * Reorders by FriendEntry id ascending, the same order addMember keeps.
     */
    public void sortMembers() {
        this.members.sortByValue(new ObjectComparator<FriendEntry>() {
            @Override
            public int compare(FriendEntry u1, FriendEntry u2) {
                return u1.getId() - u2.getId();
            }
        });
    }

    public boolean containsMember(int id) {
        return this.members.containsKey(Integer.valueOf(id));
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashList<Integer, FriendEntry> getMembers() {
        return this.members;
    }
}
