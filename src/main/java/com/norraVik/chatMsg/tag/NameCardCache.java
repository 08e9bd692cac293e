/*
 * Keeps customer name-card tags: buildTag stores six text fields once per cid and returns a
 * bracketed placeholder for the message text. NameCardData writes the fields as extras and
 * restores them by position, and the base TagSpanCache resolves placeholders back to these entries
 * for stats, selection, stripping and serialization.
 */
package com.norraVik.chatMsg.tag;

import com.norraVik.core.MainApp;

/**
 * 用于对客户名片标签进行解析
 */
public class NameCardCache extends TagSpanCache<NameCardCache.NameCardData>
{
    //----------------------------------------------------------------------
    // Type
    //----------------------------------------------------------------------

    public static class NameCardData extends TagEntry
    {
        private String cid = "";
        private String name = "";
        private String company = "";
        private String position = "";
        private String headHint = "";
        private String phone = "";
        
        void setCid(String cid)
        {
            this.cid = cid;
        }
        
        public String getCid()
        {
            return cid;
        }
        
        void setName(String name)
        {
            this.name = name;
        }
        
        public String getName()
        {
            return name;
        }
        
        void setCompany(String company)
        {
            this.company = company;
        }
        
        public String getCompany()
        {
            return company;
        }
        
        void setPosition(String position)
        {
            this.position = position;
        }
        
        public String getPosition()
        {
        	return position;
        }
        
        void setPhone(String phone)
        {
            this.phone = phone;
        }
        
        public String getPhone()
        {
            return phone;
        }
        
        void setHeadHint(String headHint)
        {
            this.headHint = headHint;
        }

        @Override
        protected String[] extraFields()
        {
            // The serialized order puts phone before headHint, which differs from the order the
            // fields are declared in. restoreExtras follows this serialized order.
            return new String[] {cid, name, company, position, phone, headHint};
        }

        @Override
        protected void restoreExtras(String[] extras)
        {
            // Exactly six extras are required. With any other count the entry keeps its current
            // values.
            if (extras != null && extras.length == 6)
            {
                this.cid = extras[0];
                this.name = extras[1];
                this.company = extras[2];
                this.position = extras[3];
                this.phone = extras[4];
                this.headHint = extras[5];
            }
        }
        
        /**
         * Prints every field, headHint included, which has no getter.
         */
        @Override
        public String toString()
        {
            return "CRMNameCardDataHolder cid" + "=" + this.cid +
                    ",m_name" + "=" + this.name +
                    ",coname" + "=" + this.company +
                    ",post" + "=" + this.position +
                    ",phone" + "=" + this.phone +
                    ",m_headHint" + "=" + this.headHint;
        }
    }

    //----------------------------------------------------------------------
    // Method
    //----------------------------------------------------------------------

    NameCardCache(MainApp inApp)
    {
        // Tag type 5 is passed to encodeTag, and dispatchTag sends it to NameCardSegPacker.
        super(inApp, "\\[客户名片[^\\]]+?\\]", 5);
    }
    
    /**
     * displayName becomes the entry title. The remaining arguments go into the array in the order
     * fillEntry reads them.
     */
    public String buildTag(String displayName, String cid, String name, String company, String position, String phone, String headHint)
    {
    	return this.obtainTag(displayName, new Object[] { cid, name, company, position, phone, headHint });
    }

    @Override
    protected String buildKey(Object... params)
    {
        // Concatenation turns a null cid into the key "null".
        return params[0] + "";
    }

    @Override
    protected String buildPlaceholder(Object... params)
    {
        // Each call uses up one mark, so later placeholders grow by one mark each.
        return String.format("[客户名片%s]", takeBidiMark(true));
    }

    @Override
    protected NameCardData createEntry(Object... params)
    {
        return fillEntry(params);
    }

    /**
     * Index 4 is phone and index 5 is headHint, the same order as buildTag.
     */
    protected NameCardData fillEntry(Object... params)
    {
        NameCardData entry = new NameCardData();
        entry.setCid((String) params[0]);
        entry.setName((String) params[1]);
        entry.setCompany((String)params[2]);
        entry.setPosition((String)params[3]);
        entry.setPhone((String)params[4]);
        entry.setHeadHint((String)params[5]);
        
        return entry;
    }

    @Override
    protected void accumulate(NameCardData entry, TagStats stats)
    {
        stats.cards++;
    }
}
