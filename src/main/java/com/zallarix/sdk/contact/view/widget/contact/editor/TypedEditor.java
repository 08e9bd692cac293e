package com.zallarix.sdk.contact.view.widget.contact.editor;

/**
 * An inline editor for values carrying a type and a label, such as phone numbers
 * and e-mail addresses.
 */
public class TypedEditor extends BaseEditor implements TypedEditable {

  private String pendingLabel;
  private int pendingType;
  /**
   * A value of -1 means the original type has not yet been read from contact.
   */
  private int cachedType = -1;
  private boolean typeChanged = false;

  /**
   * Constructor for an {@link BaseEditor} that should hold a {@link TypedValue2}. If value is null,
   * a new one is created.
   */
  public TypedEditor(TypedValue2 contact) {
    super(contact);
  }

  @Override
  protected ContactValue createValue() {
    return createTypedValue();
  }

  @Override
  public ContactValue buildValue() {
    return buildTypedValue();
  }
  @Override
  public Object getValue() {
    return buildTypedValue();
  }

  public int getCachedType() {
    if (cachedType == -1) {
      cachedType = ((TypedValue2) contact).getType();
    }
    return cachedType;
  }

  @Override
  public void setTypeAndValue(int type, String value) {
    pendingType = type;
    // The text itself comes only from setValue.
    pendingLabel = value;
    // Changed only if the type differs from the original one
    typeChanged = (type != getCachedType());
  }

  public TypedValue2 buildTypedValue() {
    TypedValue2 result = (TypedValue2) super.buildValue();
    // For a stored entry, a type change alone is enough to return it, even when its text is
    // unchanged.
    if (result != null || hasId()) {
      if (typeChanged) {
        ((TypedValue2)contact).setType(pendingType);
        ((TypedValue2)contact).setLabel(pendingLabel);
        result = ((TypedValue2) contact);
      }
    }
    return result;
  }

  @Override
  public boolean isDirty() {
    // A change to the text or to the type counts as an edit.
    return dirty | typeChanged;
  }

  protected TypedValue2 createTypedValue() {
    return new TypedValue2();
  }
}
