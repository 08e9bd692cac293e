/*
 * Converts a marked-up chat string into one byte buffer of segments. pack scans for spans
 * delimited by @!# and #!@ and packs the plain text between them as type 0.
 * SegPacker.parseOriginalSpanStr turns each span body into a type number and a payload, and
 * packSpan dispatches them to the matching packer class. Every packer appends to the same
 * SimpleBuffer, so segments appear in the order their text occurs.
 */
package com.norraVik.chatMsg.SegPacker;

import com.norraVik.misc.SimpleBuffer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatDataPacker
{
    /**
     * The lazy quantifier ends each span at the first #!@ after its @!#, and [\s\S] lets a body
     * cross line breaks.
     */
    private static final String SPAN_REGEX = "@!#([\\s\\S]+?)#!@";
    private static final int SIZE = 16384;
    private static Pattern s_purl = null;

    public static byte[] pack(String _originalStr)
    {
        if (s_purl == null)
        {
            s_purl = Pattern.compile(SPAN_REGEX);
        }

        SimpleBuffer _ret = new SimpleBuffer(SIZE);
        Matcher _m = s_purl.matcher(_originalStr);
        int _strPos = 0;
        while (_m.find())
        {
            int _st = _m.start();
            int _ed = _m.end();
            String _tmp = _m.group(1);
            // Example: "hi@!#X#!@yo" packs "hi" here, then the span for X, then "yo" after the
            // loop.
            if (_strPos != _st)
            {
                packSpan(0, _originalStr.substring(_strPos, _st), _ret);
            }
            String[] _arr = SegPacker.parseOriginalSpanStr(_tmp);
            if (_arr != null)
            {
                packSpan(Integer.valueOf(_arr[0]), _arr[1], _ret);
            }
            else
            {
                // A span that cannot be parsed is kept as text, with its delimiters included.
                packSpan(0, _originalStr.substring(_st, _ed), _ret);
            }
            _strPos = _ed;
        }
        if (_strPos != _originalStr.length())
        {
            packSpan(0, _originalStr.substring(_strPos), _ret);
        }

        return _ret.getBuffer();
    }

    private static void packSpan(int _tp, String _str, SimpleBuffer _ret)
    {
        // Types with no case, such as 3, append nothing.
        switch(_tp)
        {
            case 0:
                TextSegPacker.packText(_str, _ret);
                break;
            case 1:
                FaceSegPacker.packFace(_str, _ret);
                break;
            case 2:
                ImageSegPacker.packImage(_str, _ret);
                break;
            case 4:
                AmrSegPacker.packAmr(_str, _ret);
                break;
            case 5:
                AtSegPacker.packAt(_str, _ret);
                break;
            case 6:
                CallSegPacker.packCall(_str, _ret);
                break;
            case 7:
                WebFileSegPacker.packWebFile(_str, _ret);
                break;
            case 8:
                UnnotifyTextSegPacker.packText(_str, _ret);
                break;
            case 9:
                QuoteSegPacker.packQuote(_str, _ret);
                break;
            case 10:
                NameCardSegPacker.packNameCard(_str, _ret);
                break;
        }
    }
}
