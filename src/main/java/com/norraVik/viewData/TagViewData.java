package com.norraVik.viewData;

/**
 * Setting item with an extra byte tag that stays 0 until set.
 */
public class TagViewData extends SettingItem
{

    private byte tag;

    public TagViewData(String text)
    {
        super(text);
    }

    /**
     * Not getTag, which the inherited String tag already takes.
     */
    public byte getByteTag()
    {
        return this.tag;
    }

    public void setTag(byte tag)
    {
        this.tag = tag;
    }
}
