package com.norraVik.objects;

import android.text.Editable;

/**
 * Minimal wrapper for an Editable text buffer.
 */
public class EditableHolder {
    private Editable text = null;

    public EditableHolder(Editable text) {
        // Keeps the given reference; getText returns that same object.
        this.text = text;
    }

    public Editable getText() {
        return this.text;
    }
}
