/*
 * Generates a 2048-bit RSA key pair and returns it as a map keyed by "RSAPublicKey" and
 * "RSAPrivateKey"; the two encode methods read those same keys back and Base64-encode the key's
 * standard encoded form. Callers should pass the map from generateKeyPair, since a missing entry
 * makes getEncoded fail with a NullPointerException.
 */
package com.norraVik.misc;

import Decoder.BASE64Encoder;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

public class RsaKeyUtil
{
	public static String encodePublicKey(Map<String, Object> keyPairForEncode) throws Exception
	{
		Key publicKey = (Key)keyPairForEncode.get("RSAPublicKey");
		// For RSA keys getEncoded gives the X.509 SubjectPublicKeyInfo form; the private key below
		// gives PKCS#8.
		byte[] publicKeyBytes = publicKey.getEncoded();
		return encodeKeyBytes(publicKeyBytes);
	}

	public static String encodePrivateKey(Map<String, Object> keyPair) throws Exception
	{
		Key privateKey = (Key)keyPair.get("RSAPrivateKey");
		byte[] privateKeyBytes = privateKey.getEncoded();
		return encodeKeyBytes(privateKeyBytes);
	}

	private static String encodeKeyBytes(byte[] bytes) throws Exception
	{
		BASE64Encoder encoder = new BASE64Encoder();
		return encoder.encodeBuffer(bytes);
	}

	public static Map<String, Object> generateKeyPair() throws Exception
	{
		KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
		keyPairGen.initialize(2048);
		KeyPair keyPair = keyPairGen.generateKeyPair();
		RSAPublicKey publicKey = (RSAPublicKey)keyPair.getPublic();
		RSAPrivateKey privateKey = (RSAPrivateKey)keyPair.getPrivate();
		Map<String, Object> map = new HashMap(2);
		map.put("RSAPublicKey", publicKey);
		map.put("RSAPrivateKey", privateKey);
		return map;
	}
}
