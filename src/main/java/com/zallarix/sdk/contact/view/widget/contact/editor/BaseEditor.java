package com.zallarix.sdk.contact.view.widget.contact.editor;

import android.text.TextUtils;

/**
 * Basic inline editor, in charge of:
 * <li>holding a {@link ContactValue} and modifying it when needed</li>
 * <li>returning updated {@link ContactValue} on exit</li>
 */
public abstract class BaseEditor<T extends ContactValue> implements Editable2 {
  protected T contact;

  protected String pendingValue;
  protected boolean dirty;

  private String cachedOriginal;

  public BaseEditor(T contact) {
    this.contact = (contact == null ? createValue() : contact);
  }

  /**
   * Returns the value to save, or null when there is nothing to write, such as an unchanged stored
   * value or a new value left empty.
   */
  public T buildValue() {
    T result = null;
    if (dirty) {
      // We are either an existing contact entry, or adding a new non-empty value
      if (hasId() || (!TextUtils.isEmpty(pendingValue) && !contact.isDeleted())) {
        contact.setValue(pendingValue);
        // Clearing a stored value becomes a delete rather than a write of an empty string.
        if (TextUtils.isEmpty(pendingValue)) {
          contact.setDeleted(true);
        }
        result = contact;
      }
    } else {
      if (!hasId() && !TextUtils.isEmpty(contact.getValue())) {
        // we need to insert the unchanged value
        result = contact;
      }
    }

    return result;
  }


  @Override
  public Object getValue() {
    return buildValue();
  }

  protected String getOriginalValue() {
    // Read once on first use, so later writes to contact by buildValue do not move the baseline.
    // Null becomes "" so the equals check in setValue never sees null.
    if (cachedOriginal == null) {
      cachedOriginal = contact.getValue();
      if (TextUtils.isEmpty(cachedOriginal)) {
        cachedOriginal = "";
      }
    }
    return cachedOriginal;
  }

  protected abstract T createValue();


  /**
   * Sets the value, changing editor state to "modified" if new value differs from original one
   */
  @Override
  public void setValue(String value) {
    // Typing again undoes an earlier delete from commit().
    if (contact.isDeleted()) {
      contact.setDeleted(false);
    }
    pendingValue = value;
    dirty = !getOriginalValue().equals(value);
  }

  public boolean hasId() {
    return contact.getId() != 0;
  }

  @Override
  public boolean hasValue() {
    return hasId() || !TextUtils.isEmpty(getOriginalValue());
  }

  /**
   * Marks an existing value as deleted
   */
  @Override
  public void commit() {
    // A new field with no text is left as is and is not marked deleted.
    if (hasValue()) {
      dirty = true;
      contact.setDeleted(true);
    }
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }
}
