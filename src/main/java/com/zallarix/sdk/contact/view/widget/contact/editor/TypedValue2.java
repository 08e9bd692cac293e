/*
 * ContactValue that also carries an integer type and a label, which ContactInfoWriter copies into
 * phone and email records.
 */
package com.zallarix.sdk.contact.view.widget.contact.editor;

public class TypedValue2 extends ContactValue {
  private int type;
  private String label;

  public TypedValue2(long id, int type, String label, String value) {
    super(id, value);
    this.type = type;
    this.label = label;
  }

  public TypedValue2(int type, String label, String value) {
    this(0, type, label, value);
  }

  /**
   * Starts with id 0, type 0, and a null label and value.
   */
  public TypedValue2() {
    this(0, null, null);
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }
}
