/*
 * Keeps business-card tags for chat text. buildTag stores a card's ten fields once per key and
 * returns a short bracketed placeholder to put in the message, and the base TagSpanCache later
 * finds those placeholders by pattern to count, select, strip or serialize them. BusinessCardData
 * holds the fields, and extraFields and restoreExtras write and read them in one fixed order, so
 * the two must change together. buildTag and fillEntry share the same argument positions, from the
 * id at index 0 to the priority at index 9.
 */
package com.norraVik.chatMsg.tag;

import com.norraVik.core.MainApp;

public class BusinessCardCache extends TagSpanCache<BusinessCardCache.BusinessCardData>
{
    //----------------------------------------------------------------------
    // Type
    //----------------------------------------------------------------------

    public static class BusinessCardData extends TagEntry
    {
        int cardId = 0;
        int version = 0;
        String name = "";
        String company = "";
        boolean starred = false;
        String phone = "";
        String email ="";
        String address = "";
        String website ="";
        int priority = 0;

        public int getCardId()
        {
            return cardId;
        }

        void setCardId(int id)
        {
            cardId = id;
        }

        void setVersion(int ver)
        {
            version = ver;
        }

        public int getVersion()
        {
            return version;
        }

        void setName(String arg0)
        {
            name = arg0;
        }

        public String getName()
        {
            return name;
        }

        void setCompany(String arg0)
        {
            company = arg0;
        }

        public String getCompany()
        {
            return company;
        }

        void setPhone(String arg0)
        {
            phone = arg0;
        }

        public String getPhone()
        {
            return phone;
        }

        void setStarred(boolean arg0)
        {
            starred = arg0;
        }

        public String getEmail()
        {
            return email;
        }

        void setEmail(String arg0)
        {
            email = arg0;
        }

        public String getAddress()
        {
            return address;
        }

        void setAddress(String arg0)
        {
            address = arg0;
        }

        public String getWebsite()
        {
            return website;
        }

        void setWebsite(String arg0)
        {
            website = arg0;
        }

        public int getPriority()
        {
            return priority;
        }

        void setPriority(int arg0)
        {
            priority = arg0;
        }

        public boolean isStarred()
        {
            return starred;
        }
        
        /**
         * Numbers and the flag are turned into text by string concatenation. The index of each
         * value here is the index restoreExtras reads it back from.
         */
        @Override
        protected String[] extraFields()
        {
            return new String[] { cardId + "", version + "", name, company, starred + "", phone, email, address, website, priority + ""};
        }
        
        @Override
        protected void restoreExtras(String[] extras)
        {
            // Only an array of exactly ten extras is applied. Any other count leaves every field
            // at its current value.
            if (extras != null && extras.length == 10)
            {
            	// Integer.valueOf throws NumberFormatException on non-numeric text, and that
            	// exception leaves TagEntry.parse unhandled.
            	this.cardId = Integer.valueOf(extras[0]);
            	this.version = Integer.valueOf(extras[1]);
            	this.name = extras[2];
            	this.company = extras[3];
            	// Boolean.valueOf gives true only for the text "true" in any letter case. Anything
            	// else, including an empty string, gives false.
            	this.starred = Boolean.valueOf(extras[4]);
            	this.phone = extras[5];
            	this.email = extras[6];
            	this.address = extras[7];
            	this.website = extras[8];
            	this.priority = Integer.valueOf(extras[9]);
            }
        }
    }

    //----------------------------------------------------------------------
    // Member
    //----------------------------------------------------------------------

    public int sourceId = 0;
    public int sourceType = 0;
    public String lastTitle = null;
    public String lastSummary = "";

    //----------------------------------------------------------------------
    // Method
    //----------------------------------------------------------------------

    BusinessCardCache(MainApp inApp)
    {
        // Tag type 0 is what replaceTags passes to TagManager.encodeTag. The pattern needs at
        // least one character between the prefix and the closing bracket, and the mark from
        // takeBidiMark supplies it.
        super(inApp, "\\[名片[^\\]]+?\\]", 0);
    }

    /**
     * Primitive arguments are autoboxed into the array, so the Integer and Boolean casts in
     * fillEntry match. The order here must match the indexes fillEntry reads.
     */
    public String buildTag(String displayText, int id, int version, String name, String company, boolean starred, String phone, String email, String address, String website, int priority)
    {
        return obtainTag(displayText, new Object[] {id, version, name, company, starred, phone, email, address, website, priority});
    }

    @Override
    protected String buildKey(Object... params)
    {
        // Index 3 holds the company argument. obtainTag returns the stored placeholder, without
        // creating a new entry, whenever an entry with this key already exists.
        return (String) params[3];
    }

    @Override
    protected String buildPlaceholder(Object... params)
    {
        // takeBidiMark(true) returns the current marks and then adds one. On a fresh cache the
        // first placeholder carries one mark and the second carries two, so each placeholder
        // differs from the others.
        return String.format("[名片%s]", this.takeBidiMark(true));
    }

    @Override
    protected BusinessCardData createEntry(Object... params)
    {
        return this.fillEntry(params);
    }
    
    /**
     * Reads the array in buildTag's order. A wrong element type here raises ClassCastException.
     */
    protected BusinessCardData fillEntry(Object... params)
    {
    	BusinessCardData entry = new BusinessCardData();
        entry.setCardId((Integer) params[0]);
        entry.setVersion((Integer) params[1]);
        entry.setName((String) params[2]);
        entry.setCompany((String) params[3]);
        entry.setStarred((Boolean) params[4]);
        entry.setPhone((String) params[5]);
        entry.setEmail((String) params[6]);
        entry.setAddress((String) params[7]);
        entry.setWebsite((String) params[8]);
        entry.setPriority((Integer) params[9]);
        
        return entry;
    }

    @Override
    protected void accumulate(BusinessCardData entry, TagStats stats)
    {
        // Called by parseStats only for placeholders that resolve to a stored entry.
        ++stats.cards;
    }
}
