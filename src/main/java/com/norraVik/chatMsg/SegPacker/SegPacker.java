/*
 * Defines the numeric span types and the marker string that embeds a typed span in text.
 */
package com.norraVik.chatMsg.SegPacker;

public class SegPacker
{
	public static final int STR_SPAN_TEXT_TP = 0;
	public static final int STR_SPAN_FACE_TP = 1;
	public static final int STR_SPAN_IMG_TP = 2;
	public static final int STR_SPAN_SYSIMG_TP = 3;
	public static final int STR_SPAN_AUD_TP = 4;
	public static final int STR_SPAN_AT_TP = 5;
	public static final int STR_SPAN_CALL_TP = 6;
	public static final int STR_SPAN_WEBFILE_TP = 7;
	public static final int STR_SPAN_UNNOTIFY_TP = 8;
	public static final int STR_SPAN_QUOTE_TP = 9;
	public static final int STR_SPAN_NAME_CARD_TP = 10;
	
	
	public static String makeOriginalSpanStr(int _tp, String _def)
	{
		// For example, type 0 with text hi gives @!#0&hi#!@.
		return "@!#"+_tp+"&"+_def+"#!@";
	}
	
	public static String[] parseOriginalSpanStr(String _def)
	{
		String[] _arr = null;

		// Splits on every &, so the markers are not stripped; input without & or with fewer than
		// two pieces yields null.
		if(_def.contains("&"))
		{
			_arr = _def.split("&");
			if(_arr == null || _arr.length < 2)
				_arr = null;
		}

		return _arr;
	}
}
