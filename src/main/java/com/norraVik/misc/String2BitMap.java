/*
 * Renders a short label into a fixed 60 by 30 pixel bitmap: a blue background, a white line down
 * the left edge, and the text in bold black at 20 pixels.
 */
package com.norraVik.misc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class String2BitMap
{
	public static Bitmap createBitmap(String text) { 
	    Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888); 
	    Canvas canvas = new Canvas(bitmap); 
	  
	    // 新建画笔，并设置为合适的参数 
	    Paint paint_rect = new Paint();              // 创建一个画笔对象 

	    paint_rect.setColor(Color.BLACK); 
	  
	  
	    canvas.drawColor(Color.BLUE); 
	  
	    // 设置画栏边框 
	    Paint paint_border = new Paint();              // 创建一个画笔对象 
	    paint_border.setColor(Color.WHITE); 
	    paint_border.setStrokeWidth(1);              // 设置画笔的宽度为1个像素 
	    canvas.drawLine(0, 0, 0, 30, paint_border);   // 画线 
	  
	    // 新建画笔，用来绘制文字 
	      Paint pFont = new Paint(); 
	      pFont.setTextSize(20);            // 设置文字的大小，单位为像素 
	      pFont.setColor(Color.BLACK);      // 设置文字的颜色为黑色 
	      pFont.setFakeBoldText(true);      // 是否采用伪粗体 
	      pFont.setTextSkewX(0);        // 设置文字的斜体效果 
	      pFont.setTextAlign(Paint.Align.CENTER); // 设置文字的对齐方式 
	      // 画文字 
	      canvas.drawText(text, 30, 20, pFont); 
	  
	     
	    canvas.save(Canvas.ALL_SAVE_FLAG); 
	    canvas.restore(); 
	          return bitmap;         // 返回位图 
	    }   

	
}
