/*
 * Extends a list row with reply details: counters, paging, mode, title, phone and a list of
 * replies kept as strings. addReply encodes each reply as its index, an ampersand and the text.
 * splitReply is the static reverse and cuts such a string on the ampersand. convertType translates
 * a byte add type into this class's reply codes.
 */
package com.norraVik.viewData;

import android.text.TextUtils;

import java.util.ArrayList;

public class ReplyData extends ListRowData {
	private String phone = "";

    /**
     * Starts at 2 rather than 0 until setMode is called.
     */
    private int mode = 2;
    private int count;
    private int maxCount;

    private int pageSize;
    private String title4;
    private int duration;
    private String extra;

    private int replyType;
    private ArrayList<String> replyList;

    private int retryCount;

    private String replyText;

    public ReplyData(int startTime) {
        super(startTime);
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public int getReplyType() {
        return this.replyType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void setMaxCount(int count) {
        maxCount = count;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    /**
     * Overrides the parent's title with the value stored by setTitle4, so it is null until
     * setTitle4 runs.
     */
    @Override
    public String getTitle() {
        return title4;
    }

    @Override
    public void setTitle4(String title) {
        this.title4 = title;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setPageSize(int paegSize) {
        pageSize = paegSize;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int reCount) {
        retryCount = reCount;
    }

    public String getReplyText() {
        return this.replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Creates the list on first use and appends at the end. A null or empty text becomes "-", and
     * replyText tracks the last text added, e.g. addReply(3, "") stores "3&-" and sets replyText
     * to "-".
     */
    public void addReply(int index, String string) {
        if (replyList == null) {
            replyList = new ArrayList<String>();
        }

        if (TextUtils.isEmpty(string)) {
            string = "-";
        }
        replyText = string;
        String temp = String.valueOf(index) + "&" + string;
        replyList.add(replyList.size(), temp);
    }

    /**
     * Returns the live list, creating it if needed, so changes made by the caller show up in this
     * object.
     */
    public ArrayList<String> getReplyList() {
        if (replyList == null) {
            replyList = new ArrayList<String>();
        }
        return replyList;
    }

    /**
     * Empties the list but leaves replyText as it was.
     */
    public void clearReplies() {
        if (replyList != null) {
            replyList.clear();
        }
    }

    /**
     * Splits on every ampersand: "3&ok" gives {"3", "ok"}, a text holding an ampersand such as
     * "3&a&b" gives three parts, and a null argument throws from split.
     */
    public static String[] splitReply(String string) {
        String[] array = string.split("&");
        if (array.length != 2) {
            NullPointerException e = new NullPointerException("验证回复消息解析不正确");
        }
        return string.split("&");
    }

    /**
     * Swaps 1 and 2, keeps 0 and 3, and returns -1 for any other byte.
     */
    public static int convertType(byte addType) {
        int code;
        switch (addType) {
            case 3:
                code = 3;
                break;
            case 1:
                code = 2;
                break;
            case 0:
                code = 0;
                break;
            case 2:
                code = 1;
                break;
            default:
                code = -1;
                break;
        }
        return code;
    }

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
