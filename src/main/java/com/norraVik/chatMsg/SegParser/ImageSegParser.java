/*
 * Splits an image segment's GBK text at NUL characters and turns each entry into a face span, an
 * image span or an image placeholder. Every entry adds a marker built by
 * SegPacker.makeOriginalSpanStr plus one space to the original string. The span covers only the
 * marker, not the space. Image entries also register their base name and extension with the
 * message data.
 */
package com.norraVik.chatMsg.SegParser;

import com.norraVik.chatMsg.ChatMsg;
import com.norraVik.chatMsg.SegPacker.SegPacker;
import com.norraVik.chatMsg.SpanData.FaceSpanData;
import com.norraVik.chatMsg.SpanData.ImageSpanData;

import java.io.UnsupportedEncodingException;

public class ImageSegParser extends SegParser {
	/**
	 * Suffix stripped from image names before their extension is looked up.
	 */
	public static final String IMG_END_WITH = "_impic";
	
	private static final String FACE_TEXT = "[表情]";
	private static final String IMG_TEXT = "[图片]";
	
	/**
	 * Face entries are recognized by this path prefix; the doubled backslashes are Java escapes
	 * for single ones.
	 */
	private static final String FACE_ST_WITH = "image\\EMOTION\\";
	
	public static void parse(MsgSegment _seg, ParseMsgData _msgData, int _posOffset, ChatMsg _msg){
		String _tmp = null;
		try {
			_tmp = new String(_seg.getData(), "GBK");
		} catch(UnsupportedEncodingException e) { e.printStackTrace(); }
		
		String[] _list = _tmp.split("\0");

		for(int i = 0; i < _list.length; ++i){
			// Face entries keep only the file name after the last backslash.
			if(_list[i].startsWith(ImageSegParser.FACE_ST_WITH)){	// image\EMOTION\W_006_bg.png
                String _fn = _list[i];
                int _i = _fn.lastIndexOf('\\') + 1;
                if (_i != 0) {
                    _fn = _fn.substring(_i);
                }

				_tmp = SegPacker.makeOriginalSpanStr(1, _fn);
				
				FaceSpanData _sp = new FaceSpanData(false);
				_sp.setPos(_posOffset, _tmp.length() + _posOffset);
				_sp.setFaceFn(_fn);
				_msgData.addSpanData(_sp);
			} else {

                String _fn = _list[i];
                // Example: "abc.jpg_impic" becomes "abc.jpg", so base "abc" and extension ".jpg"
                // are stored separately.
                if (_fn.endsWith(IMG_END_WITH)) {
                    _fn = _fn.substring(0, _fn.length() - IMG_END_WITH.length());
                }

				int index = _fn.lastIndexOf(".");
				if (index != -1) {
                    String _fullfn = _fn;
					_fn = _fn.substring(0, index);
					_tmp = SegPacker.makeOriginalSpanStr(2, _fn);
			
					ImageSpanData _sp = new ImageSpanData();
					_sp.setImageFn(_fullfn);
					_sp.setIsMemoPhoto(_msg.isMemoPhoto());
					_sp.setPos(_posOffset, _tmp.length() + _posOffset);
					_msgData.addSpanData(_sp);
					
					_msgData.addImgFn(_fn);
                    _msgData.addImagePostFix(_fn, _fullfn.substring(index));
				} else {
					_tmp = SegPacker.makeOriginalSpanStr(3, IMG_TEXT);
				}
			}
			// The extra 1 counts the space appended after each marker, keeping the next entry's
			// offset aligned with the original string.
			_posOffset = _posOffset	+ _tmp.length() + 1;
			addOriginalString(_tmp + " ", _msgData);
		}
	}
}
