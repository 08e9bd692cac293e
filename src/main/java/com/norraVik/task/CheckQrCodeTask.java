/*
 * Decodes a QR code from the image at path in reset and posts the text in onFinish, so reset must
 * run first. The decoder is tried once plainly and, only when that yields null, once more with its
 * boolean flag set; a result that is still null is sent as an empty string.
 */
package com.norraVik.task;

import android.content.Context;

import com.norraVik.core.CoService;
import com.norraVik.misc.Logger2;
import com.norraVik.processPM.QrCodeResultPM;
import com.norraVik.task.taskMgr.BaseTask;

public class CheckQrCodeTask extends BaseTask
{
	private String path = null;
	private String qrResult = null;
	
	public CheckQrCodeTask(String path)
	{
		super(path);
		this.path = path;
	}
	
	@Override
	public void reset()
	{
		qrResult = zxing.util.QrCodeDecoder.decodeFile(path);
		if(qrResult == null)
		{
			qrResult = zxing.util.QrCodeDecoder.decodeFile(path, true);
		}
		
		Logger2.info("qrcode", "CheckQRCodeTask, path=" + path + ", result=" + qrResult);
	}
	
	@Override
	public void onFinish(Context context)
	{
		if(qrResult == null)
		{
			qrResult = "";
		}
		
		CoService.sendMessage(QrCodeResultPM.createWithFirstAndSecondText(path, qrResult));
	}
}
