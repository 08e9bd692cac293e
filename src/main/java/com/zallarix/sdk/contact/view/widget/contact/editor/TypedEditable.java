/*
 * Adds setting a type together with a string, which TypedEditor stores as the label.
 */
package com.zallarix.sdk.contact.view.widget.contact.editor;

public interface TypedEditable<T> extends Editable2<T>  {
  void setTypeAndValue(int type, String value);
}
