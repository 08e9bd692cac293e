/*
 * Plain-text editor using BaseEditor's logic unchanged; a null contact becomes an unsaved
 * ContactValue.
 */
package com.zallarix.sdk.contact.view.widget.contact.editor;

public class SimpleEditor extends BaseEditor<ContactValue> {

    public SimpleEditor(ContactValue contact) {
        super(contact);
    }

    @Override
    protected ContactValue createValue() {
        return new ContactValue();
    }
}
