/*
 * Reformats the text of a phone-number field after each edit, using PhoneNumbers.normalize and
 * then PhoneNumbers.format. Reformatting is skipped once an edit inserts a character that is not a
 * digit, apart from a leading plus sign.
 */
package com.zallarix.sdk.contact.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 电话号码EditText的TextWatcher
 */
public class PhoneNumberWatcher
		implements TextWatcher
{
	private boolean replacing = false;
	/**
	 * Set by onTextChanged when inserted text holds an invalid character. afterTextChanged keeps
	 * it set while any text remains, so reformatting resumes only after the field is emptied.
	 */
	private boolean formatted = false;
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (!replacing && !formatted && count > 0 && hasInvalidChars(s, start, count))
		{
			formatted = true;
		}
	}

	
	@Override
	public void afterTextChanged(Editable s)
	{
		if (formatted)
		{
			formatted = s.length() != 0;
		}
		else if (!replacing)
		{
			// Validate and format the input text.
			String normalizedText    = PhoneNumbers.normalize(s.toString());
			String formattedText     = PhoneNumbers.format(normalizedText);

			// Replace the formatted text, guarding against re-entry from our own change.
			replacing = true;
			// With replacing set, the nested TextWatcher callbacks caused by this replace skip
			// both checks.
			s.replace(0, s.length(), formattedText);
			replacing = false;
		}
	}

	
	private boolean hasInvalidChars(CharSequence s, int start, int count)
	{
		for (int k = start; k < start + count; k++)
		{
			char c = s.charAt(k);
			// Only index 0 may also hold '+'; for example, "+86" passes, but in "1+2" the '+' at
			// index 1 is flagged.
			if ((k > 0 && !Character.isDigit(c)) || (k == 0 && c != '+' && !Character.isDigit(c)))
			{
				return true;
			}
		}
		return false;
	}
}
