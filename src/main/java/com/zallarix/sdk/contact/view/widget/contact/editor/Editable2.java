package com.zallarix.sdk.contact.view.widget.contact.editor;

/**
 * This interface should be implemented by inline editors (name, company, job, etc...)
 * in order to standardize access of information.
 *
 * <p>Those editors will also be used to hold a copy of original information</p>
 * See {@link BaseEditor} for more info
 */
public interface Editable2<T> {

  void setValue(String value);

  boolean hasValue();

  void commit();

  boolean isDirty();

  /**
   * In BaseEditor, null means the field holds nothing to save.
   */
  T getValue();
}
