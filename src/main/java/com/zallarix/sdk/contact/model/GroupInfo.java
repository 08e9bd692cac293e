package com.zallarix.sdk.contact.model;

/**
 * 分组信息. A contact keeps a list of these; no group data is read or written yet.
 */
public class GroupInfo extends BaseModel {
	private static final long serialVersionUID = 4415982306274905516L;
}
