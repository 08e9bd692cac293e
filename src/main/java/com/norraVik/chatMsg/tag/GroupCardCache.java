/*
 * Keeps group-card tags: buildTag stores a group id, name and hint once per group id and returns a
 * bracketed placeholder, which the base TagSpanCache resolves back to the entry. GroupCardData
 * writes its three fields as extras in the same order restoreExtras reads them.
 */
package com.norraVik.chatMsg.tag;

import com.norraVik.core.MainApp;

/**
 * 用于对群名片标签进行解析
 */
public class GroupCardCache extends TagSpanCache<GroupCardCache.GroupCardData>
{
    //----------------------------------------------------------------------
    // Type
    //----------------------------------------------------------------------
    
    public static class GroupCardData extends TagEntry
    {
        int groupId = 0;	// 群号
        String name = "";		// 群名称
        String hint = "";		// 群公告

        @Override
        protected String[] extraFields()
        {
            // The order here (id, name, hint) must stay in step with the indexes used in
            // restoreExtras.
            return new String[] { String.valueOf(groupId), name, hint };
        }
        
        void setGroupId(int gid)
        {
            this.groupId = gid;
        }
        
        public int getGroupId()
        {
            return this.groupId;
        }
        
        void setName(String name)
        {
            this.name = name;
        }
        
        public String getName()
        {
            return this.name;
        }
        
        void setHint(String hint)
        {
            this.hint = hint;
        }
        
        public String getHint()
        {
            return this.hint;
        }

        @Override
        protected void restoreExtras(String[] extras)
        {
            // Exactly three extras are required. Integer.valueOf throws on a non-numeric first
            // extra.
            if (extras != null && extras.length == 3)
            {
            	this.groupId = Integer.valueOf(extras[0]);
            	this.name = extras[1];
            	this.hint = extras[2];
            }
        }
    }

    //----------------------------------------------------------------------
    // Member
    //----------------------------------------------------------------------

    public int lastId = 0;
    public String lastGroupName = null;
    public String lastDisplay = "";
    
    //----------------------------------------------------------------------
    // Method
    //----------------------------------------------------------------------

    GroupCardCache(MainApp inApp)
    {
        // Tag type 4 is passed to encodeTag, and TagManager.dispatchTag sends it to GidPacker.
        super(inApp, "\\[群名片[^\\]]+?\\]", 4);
    }
    
    public String buildTag(String displayText, int groupId, String groupName, String groupHint)
    {
        return obtainTag(displayText, new Object[] {groupId, groupName, groupHint});
    }

    @Override
    protected String buildKey(Object... params)
    {
        // The boxed group id becomes the key as text, so group 12345 is stored under "12345", and
        // a second buildTag for that id reuses the first entry.
        return params[0] + "";
    }

    @Override
    protected String buildPlaceholder(Object... params)
    {
        // Works like the other caches: each new placeholder carries one more mark than the one
        // before it.
        return String.format("[群名片%s]", this.takeBidiMark(true));
    }

    @Override
    protected GroupCardData createEntry(Object... params)
    {
        return fillEntry(params);
    }
    
    /**
     * Reads the array in the order buildTag builds it: id, name, hint.
     */
    protected GroupCardData fillEntry(Object... params)
    {
        GroupCardData entry = new GroupCardData();
        entry.setGroupId((Integer) params[0]);
        entry.setName((String) params[1]);
        entry.setHint((String)params[2]);
        
        return entry;
    }

    @Override
    protected void accumulate(GroupCardData entry, TagStats stats)
    {
        // Counted only for placeholders that findEntry resolves.
        stats.cards++;
    }
}
