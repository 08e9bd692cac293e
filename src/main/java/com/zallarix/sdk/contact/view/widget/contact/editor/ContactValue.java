/*
 * Mutable holder for one editable contact field: a store id, where 0 means not yet stored (see
 * BaseEditor.hasId), the text value, and a deleted flag that starts false.
 */
package com.zallarix.sdk.contact.view.widget.contact.editor;

public class ContactValue {

    private long id;
    private String value;
    private boolean deleted;

    public ContactValue(long id, String value) {
        this.id = id;
        this.value = value;
        this.deleted = false;
    }

    public ContactValue(String value) {
        this(0, value);
    }

    public ContactValue() {
        this(null);
    }

    public long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
