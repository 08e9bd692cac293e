/*
 * Copies editor results into a ContactInfo, one record per field that has something to store. Each
 * write method calls getValue on its editors. With BaseEditor, that returns null for an untouched
 * stored value, so only changed, deleted or new non-empty entries reach the ContactInfo. Deleted
 * entries go out with just their id and deleted flag, and live ones with their content. Every
 * write that adds a record also marks the ContactInfo valid.
 */
package com.zallarix.sdk.contact.view.widget.contact.editor;

import com.zallarix.sdk.contact.model.ContactInfo;
import com.zallarix.sdk.contact.model.EmailInfo;
import com.zallarix.sdk.contact.model.NameInfo;
import com.zallarix.sdk.contact.model.NoteInfo;
import com.zallarix.sdk.contact.model.OrganizationInfo;
import com.zallarix.sdk.contact.model.PhoneInfo;

import java.util.List;

/**
 * This utility class is responsible of fetching all modified values in {@link Editable2}
 * instances, and add them to {@link ContactInfo}.
 */
public class ContactInfoWriter {

  /**
   * A null editor result leaves the name untouched. A deleted result keeps only its id, and
   * otherwise the text becomes the display name.
   */
  public static void writeName(ContactInfo info, Editable2<ContactValue> nameEditor) {
    ContactValue nameValue = nameEditor.getValue();
    if (nameValue != null) {
      NameInfo nameInfo = new NameInfo();
      nameInfo.setId(nameValue.getId());
      if (nameValue.isDeleted()) {
        nameInfo.setDeleted(true);
      } else {
        nameInfo.setDisplayName(nameValue.getValue());
      }
      info.setNameInfo(nameInfo);
      info.setValid(true);
    }
  }

  public static void writeNote(ContactInfo info, Editable2<ContactValue> noteEditor) {
    ContactValue noteValue = noteEditor.getValue();
    if (noteValue != null) {
      NoteInfo noteInfo = new NoteInfo();
      noteInfo.setId(noteValue.getId());
      if (noteValue.isDeleted()) {
        noteInfo.setDeleted(true);
      } else {
        noteInfo.setNote(noteValue.getValue());
      }
      info.setNoteInfo(noteInfo);
      info.setValid(true);
    }
  }

  /**
   * The five organization fields are edited separately but stored as one record, so the new record
   * starts as a copy of orgInfo. Each editor with a non-null result then overwrites only its own
   * field, and a deleted result sets that field to null.
   */
  public static void writeOrganization(ContactInfo info, OrganizationInfo orgInfo,
      Editable2<ContactValue> titleEditor, Editable2<ContactValue> departmentEditor,
      Editable2<ContactValue> companyEditor, Editable2<ContactValue> addressEditor,
      Editable2<ContactValue> urlEditor) {
    OrganizationInfo newInfo = new OrganizationInfo();

    // pre-populate with existing info
    if(orgInfo != null) {
      newInfo.setId(orgInfo.getId());
      newInfo.setTitle(orgInfo.getTitle());
      newInfo.setDepartment(orgInfo.getDepartment());
      newInfo.setCompany(orgInfo.getCompany());
      newInfo.setAddress(orgInfo.getAddress());
      newInfo.setUrl(orgInfo.getUrl());
    }

    // Set when any of the five editors returned a result; untouched editors leave their copied
    // field as it was.
    boolean modified = false;

    ContactValue titleValue = titleEditor.getValue();
    if (titleValue != null) {
      newInfo.setTitle(titleValue.isDeleted() ? null : titleValue.getValue() );
      modified = true;
    }

    ContactValue departmentValue = departmentEditor.getValue();
    if (departmentValue != null) {
      newInfo.setDepartment(departmentValue.isDeleted() ? null : departmentValue.getValue());
      modified = true;
    }

    ContactValue companyValue = companyEditor.getValue();
    if (companyValue != null) {
      newInfo.setCompany(companyValue.isDeleted() ? null : companyValue.getValue());
      modified = true;
    }

    ContactValue addressValue = addressEditor.getValue();
    if (addressValue != null) {
      newInfo.setAddress(addressValue.isDeleted() ? null : addressValue.getValue());
      modified = true;
    }


    ContactValue urlValue = urlEditor.getValue();
    if (urlValue != null) {
      newInfo.setUrl(urlValue.isDeleted() ? null : urlValue.getValue());
      modified = true;
    }


    if (modified) {
      // A stored record (non-zero id) that isEmpty reports as empty after the edits is flagged
      // deleted. For example, id 7 holding only a title, whose title editor returns a deleted
      // value, ends up with a null title and the deleted flag.
      if (newInfo.getId() != 0 &&newInfo.isEmpty() ) {
        // all fields in org info are deleted, so we tag it as delete
        newInfo.setDeleted(true);
      }

      // A new record (id 0) left empty is not flagged deleted, so it is dropped rather than
      // written.
      if (!newInfo.isEmpty() || newInfo.isDeleted()) {
        info.setOrganizationInfo(newInfo);
        info.setValid(true);
      }
    }
  }

  /**
   * Each editor is handled on its own, so one list can mix additions, updates and deletions; an
   * empty list writes nothing.
   */
  public static void writePhones(ContactInfo contactInfo, List<TypedEditable<TypedValue2>> phoneEditors) {
    TypedValue2 phoneValue;
    for (TypedEditable<TypedValue2> phoneEditor : phoneEditors) {
      phoneValue = phoneEditor.getValue();
      if (phoneValue != null) {
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.setId(phoneValue.getId());
        // A deleted entry carries only its id and the deleted flag; type, label and number are
        // copied only for live entries.
        if (phoneValue.isDeleted()) {
          phoneInfo.setDeleted(true);
        } else {
          phoneInfo.setType(phoneValue.getType());
          phoneInfo.setLabel(phoneValue.getLabel());
          phoneInfo.setNumber(phoneValue.getValue());
        }

        contactInfo.addPhoneInfo(phoneInfo);
        contactInfo.setValid(true);
      }
    }
  }

  public static void writeEmails(ContactInfo contactInfo, List<TypedEditable<TypedValue2>> emailEditors) {
    TypedValue2 emailValue;
    for (TypedEditable<TypedValue2> emailEditor : emailEditors) {
      emailValue = emailEditor.getValue();
      if (emailValue != null) {
        EmailInfo emailInfo = new EmailInfo();
        emailInfo.setId(emailValue.getId());

        // Same split as for phones: type, label and address are copied only when the entry is not
        // deleted.
        if (emailValue.isDeleted()) {
          emailInfo.setDeleted(true);
        } else {
          emailInfo.setType(emailValue.getType());
          emailInfo.setLabel(emailValue.getLabel());
          emailInfo.setAddress(emailValue.getValue());
        }

        contactInfo.addEmailInfo(emailInfo);
        contactInfo.setValid(true);
      }
    }
  }
}
