/*
 * Contact card content holding name, phone, email and address strings, each with a getter and
 * setter. The four are written and read back in that order, and the card renders as a
 * BaseClickSpan, with applySpan only delegating to the base.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;

import com.norraVik.chatMsg.span.BaseClickSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class ShareCardMsg extends MessageContent
{

    private String name;
    private String phone;
    private String email;
    private String address;

    public ShareCardMsg()
    {
        super(14);
        // Empty defaults mean a card with only some fields set still serializes all four strings,
        // keeping the positional format intact.
        this.name = "";
        this.phone = "";
        this.email = "";
        this.address = "";
    }

    @Override
    protected void writeTo(SimpleByteBuffer buf)
    {
        // Strings are positional with no field tags, so reordering these writes without matching
        // readFrom would swap fields, for example reading the phone into name.
        buf.writeString(this.name);
        buf.writeString(this.phone);
        buf.writeString(this.email);
        buf.writeString(this.address);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buf)
    {
        this.name = buf.readString();
        this.phone = buf.readString();
        this.email = buf.readString();
        this.address = buf.readString();
    }

    @Override
    protected Object createSpan(MainApp app)
    {
        return new BaseClickSpan(app);
    }

    @Override
    public void applySpan(MainApp app, SpannableString text)
    {
        super.applySpan(app, text);
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPhone()
    {
        return this.phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getEmail()
    {
        return this.email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getAddress()
    {
        return this.address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }
}
