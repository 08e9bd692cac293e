/*
 * Pairs a major and a minor number with the string key that BaseChatObject builds from them, plus
 * a mutable index, count and flags.
 */
package com.norraVik.objects;

public class PairCode
{
    private int major = -1;
    private int minor = -1;
    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;
    private String code = "";
    private int count = 0;
    private int flags = 0;

    public PairCode(int major, int minor)
    {
        this.minor = minor;
        this.major = major;
        this.code = BaseChatObject.makeHashKey(this.major, this.minor);
    }

    /**
     * Takes the first two values that parseHashKey returns and keeps pair itself as the code
     * instead of rebuilding it, so getCode returns exactly the string given.
     */
    public PairCode(String pair)
    {
        int[] pairs = BaseChatObject.parseHashKey(pair);
        major = pairs[0];
        minor = pairs[1];
        code = pair;
    }

    public int getMajor()
    {
        return major;
    }

    public int getMinor()
    {
        return minor;
    }

    public String getCode()
    {
        return code;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public boolean hasFlags()
    {
        return flags!=0;
    }

    public int getFlags()
    {
        return flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
}
