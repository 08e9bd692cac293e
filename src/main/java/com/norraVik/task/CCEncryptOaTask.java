/*
 * Encrypts a key string with an RSA public key built from the modulus and exponent held in
 * LSParser, and writes the ciphertext to a hidden file named .ioa. onHandle builds the key, stores
 * it in LSParser.m_oaPublicKey, encrypts, replaces any existing file and logs the path. A null or
 * empty key does nothing, and any exception is logged rather than thrown. The finish step does
 * nothing.
 */
package com.norraVik.task;

import android.content.Context;
import android.os.Environment;

import com.norraVik.core.CoService;
import com.zallarix.pushservice.sdk.misc.CCLog;
import com.norraVik.objmgr.LSParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 用OA公钥加密密钥并写入文件的任务
 */

public class CCEncryptOaTask extends CCTask
{
	private CoService m_server = null;
	private String m_key = "";
	
	public CCEncryptOaTask(CoService _srv, String _key)
	{
		super(_key);
		m_server = _srv;
		m_key = _key;
	}	

	@Override
	public void onHandle()
	{
		// Nothing is built or written for a null or empty key, and a file from an earlier run is
		// left as it is.
		if( (m_key == null) || (m_key.equals("")))
		{
			return;
		}

		try
		{
			CCLog.i("CCEncryptOaTask start");
			// getPublicKey returns null on failure; that null is still stored in LSParser, and
			// cipher init then throws, which the outer catch logs.
			RSAPublicKey publicKey = getPublicKey();
			LSParser.m_oaPublicKey = publicKey;
			
			byte[] en;
			en = encrypt(m_key, publicKey);
			
			File file = createFile();

			// The old file is removed and recreated so only the new ciphertext remains.
			if (file.exists())
			{
				file.delete();
			}
			
			file.createNewFile();
			OutputStream ow = new FileOutputStream(file);
			// The stream is closed even if the write fails, and the exception still reaches the
			// outer catch.
			try
			{
				ow.write(en, 0, en.length);
			}
			finally
			{
				ow.close();
			}
			CCLog.i("CCEncryptOaTask " + file.getAbsolutePath());
		}
		catch (Exception e)
		{
			CCLog.e("CCEncryptOaTask " + e.getMessage());
		}
	}
	
	public static File createFile()
	{
		File _dir;
		// Uses external storage when its state is mounted, and the device data directory
		// otherwise, so the file sits at the root of one of those.
		if (Environment.getExternalStorageState().equals("mounted"))
		{
			_dir = Environment.getExternalStorageDirectory();
		}
		else
		{
			_dir = Environment.getDataDirectory();
		}

		String path = _dir.getPath() + File.separator + ".ioa";
		return new File(path);
	}

	public static byte[] encrypt(String _str, RSAPublicKey _key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
	{
		// The transformation RSA uses the provider's default mode and padding, getBytes uses the
		// platform default charset, and the input must fit in one RSA block.
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, _key);
		return cipher.doFinal(_str.getBytes());
	}
	
	private static RSAPublicKey getPublicKey()
	{
        RSAPublicKey key;
		try
		{
			KeyFactory kf = KeyFactory.getInstance("RSA");
			// Both values are read from LSParser statics at call time; a bad spec or a missing RSA
			// algorithm prints the stack trace and returns null.
			RSAPublicKeySpec ks = new RSAPublicKeySpec(LSParser.m_oaModulus, LSParser.m_oaPublicExponent);
			key = (RSAPublicKey) kf.generatePublic(ks);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			key = null;
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
			key = null;
		}
		return key;
	}

	@Override
	public void onTaskFinishNotify(Context _service)
	{
	}
}
