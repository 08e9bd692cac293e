/*
 * Accepts files whose name contains a match of a regular expression, which is compiled once at
 * construction.
 */
package com.zallarix.sdk.contact.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class RegexFileFilter implements FileFilter
{
	private final Pattern pattern;

	public RegexFileFilter(String pattern)
	{
		this.pattern = Pattern.compile(pattern);
	}

	
	@Override
	public boolean accept(File file)
	{
		String name = file.getName();
		// find matches anywhere in the name; for example, "jpg" accepts "a.jpg.bak".
		return this.pattern.matcher(name).find();
	}
}
