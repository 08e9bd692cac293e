/*
 * Holds a contact note and reads it from "pct_note", cutting it to at most NOTE_LIMIT characters.
 */
package com.zallarix.sdk.contact.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteInfo extends BaseModel {
	public static final int NOTE_LIMIT = 1000;
	private String note;
	
	public NoteInfo(long noteId, String note) {
		super(noteId);
		this.note = note;
	}
	
	public NoteInfo(String note) {		
		this(0, note);
	}
	
	public NoteInfo() {
		this(null);
	}	
	
	public static NoteInfo parseJson(JSONObject json) throws JSONException {
        // getString throws when the key is missing, which is why ContactInfo checks has() first.
        // An empty note returns null rather than an object.
        String note = json.getString("pct_note");
        if(TextUtils.isEmpty(note))
            return null;
        // The literal 1000 equals NOTE_LIMIT. Example: a 1500-character note keeps only its first
        // 1000 characters.
        if(note.length() > 1000)
            note = note.substring(0, 1000);
        return new NoteInfo(note);
    }

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
