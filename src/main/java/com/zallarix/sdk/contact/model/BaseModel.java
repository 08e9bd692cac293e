package com.zallarix.sdk.contact.model;

import java.io.Serializable;

/**
 * Base of the contact models. id is the local row id (0 while unsaved); deleted marks a value the
 * editor removed, so the database drops its row; sync marks a value already stored on the server.
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 2926364718153520393L;
	private long id;
	private boolean deleted = false;
	private boolean sync = false;

	public BaseModel(long id) {
		this.id = id;
	}

	public BaseModel() {
		this(0);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSync(boolean sync) {
		this.sync = sync;
	}
}
