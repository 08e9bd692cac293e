package com.zallarix.sdk.contact.model;

/**
 * 图片信息. A row of the data table holding an image path: type 1 is the card image (mimetype 7,
 * see VCardInfo), any other type an avatar (mimetype 6). The path is a local file until the image
 * is uploaded, then the id the server gave it; sync says which.
 */
public class PhotoInfo extends BaseModel {
	private static final long serialVersionUID = 8829713377025641850L;
	private long contactId;
	private long serviceId;
	private int type;
	private String path;

	public PhotoInfo(long id, int type, String path) {
		super(id);
		this.type = type;
		this.path = path;
	}

	public PhotoInfo() {
		this(0, 0, null);
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public long getServiceId() {
		return serviceId;
	}

	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
