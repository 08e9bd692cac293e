package com.norraVik.misc;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The crypto object a fingerprint authentication is bound to: an AES key kept in the Android key
 * store (made on first use, usable only after the user authenticated) and a cipher initialised
 * with it.
 */
@TargetApi(Build.VERSION_CODES.M)
public class CryptoObjectHelper {
	private static final String KEY_NAME = "com.norraVik.fingerprint";
	private static final String KEYSTORE_NAME = "AndroidKeyStore";

	public FingerprintManagerCompat.CryptoObject createCryptoObject() throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KEYSTORE_NAME);
		keyStore.load(null);
		if (!keyStore.containsAlias(KEY_NAME)) {
			KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME);
			generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			generator.generateKey();
		}
		SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
		Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
				+ KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return new FingerprintManagerCompat.CryptoObject(cipher);
	}
}
