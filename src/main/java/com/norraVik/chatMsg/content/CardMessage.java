/*
 * Message content of type 22 for a contact card: a cid, five text fields and a width/height pair.
 * writeTo and readFrom move them in one fixed order. The base class attaches a NameCardSpan built
 * from the cid, and applySpan adds a ContactCardSpan over the same range built from name, company,
 * post and phone.
 */
package com.norraVik.chatMsg.content;

import android.text.SpannableString;
import android.text.Spanned;

import com.norraVik.chatMsg.span.ContactCardSpan;
import com.norraVik.chatMsg.span.NameCardSpan;
import com.norraVik.core.MainApp;
import com.norraVik.misc.SimpleByteBuffer;

public class CardMessage extends MessageContent {
    /**
     * Every string starts as "", so a card serialized before any setter runs writes empty strings,
     * not nulls.
     */
    private String cid = "";
    private String name = "";
    private String company = "";
    private String post = "";
    private String phone = "";
    /**
     * Stays "" until setHeadHint runs; the default label only comes in through that setter.
     */
    private String headHint = "";
    private int width = 0;
    private int height = 0;


    public CardMessage() {
        super(22);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setHeadHint(String hint) {
        // A null or empty hint becomes the fixed default label; readFrom skips this, so a restored
        // card keeps whatever text was written.
        this.headHint = (hint == null || hint.equals("")) ? "客户名片分享" : hint;
    }

    public String getHeadHint() {
        return this.headHint;
    }

    @Override
    protected void writeTo(SimpleByteBuffer buffer) {
        // Order is cid, name, company, post, phone, headHint, then width and height; readFrom must
        // mirror it exactly, because nothing marks field boundaries.
        buffer.writeString(cid);
        buffer.writeString(name);
        buffer.writeString(company);
        buffer.writeString(post);
        buffer.writeString(phone);
        buffer.writeString(headHint);

        buffer.writeIntBigEndian(width);
        buffer.writeIntBigEndian(height);
    }

    @Override
    protected void readFrom(SimpleByteBuffer buffer) {
        cid = buffer.readString();
        name = buffer.readString();
        company = buffer.readString();
        post = buffer.readString();
        phone = buffer.readString();
        headHint = buffer.readString();

        width = buffer.readInt();
        height = buffer.readInt();
    }

    /**
     * Width and height are only stored and serialized here; neither span built in this class reads
     * them.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected Object createSpan(MainApp app) {
        // Only the cid goes into this span; the other fields reach the screen through
        // ContactCardSpan in applySpan.
        return new NameCardSpan(app, true, cid);
    }

    @Override
    public String toString() {
        // Width and height are left out of this text.
        return "CRMnamecard cid = " + cid
                + ",name =" + name
                + ",coname=" + company
                + ", post=" + post
                + ",phone=" + phone
                + ",m_headHint=" + headHint;

    }

    @Override
    public void applySpan(MainApp app, SpannableString span) {
        // The base NameCardSpan goes on first, then the ContactCardSpan on the same start/end;
        // unlike the base call, this setSpan is not wrapped in a try, so a bad range throws to the
        // caller.
        super.applySpan(app, span);

        span.setSpan(
                new ContactCardSpan(
                        app, this.getName(), this.getCompany(), this.getPost(),
                        this.getPhone()),
                this.getStart(), this.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
