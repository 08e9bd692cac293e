/*
 * Parses an RSA public key from PEM text and encrypts data of any length with it by splitting the
 * data into chunks. loadPublicKey strips the PEM header and footer, decodes the Base64 body and
 * builds an X.509 key, logging any failure and returning null. encrypt takes such a key and writes
 * one ciphertext block per chunk, in order.
 */
package com.zallarix.statisticscollectorlib.util;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密
 *
 */
public class RsaUtil {

    /**
     * 加载公钥
     *
     * @param publicKeyStr 公钥数据字符串
     */
    public static RSAPublicKey loadPublicKey(String publicKeyStr) {
        // Empty or null input gives null here. Every exception that follows is caught, and the
        // method then returns null.
        String publicKey = stripPemHeaders(publicKeyStr);
        RSAPublicKey rsaPublicKey = null;
        try {
            byte[] buffer = Base64Decoder.decodeToBytes(publicKey);
            Log.d("loadPublicKey", "buffer : " + new String(buffer));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            // Any failure before this point leaves rsaPublicKey null, and that null is the return
            // value.
            rsaPublicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            Log.e("loadPublicKey", "无此算法");
        } catch (InvalidKeySpecException e) {
            Log.e("loadPublicKey", "公钥非法");
        } catch (NullPointerException e) {
            Log.e("loadPublicKey", "公钥数据为空");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("loadPublicKey", "publicKey : " + rsaPublicKey);
        return rsaPublicKey;
    }

    private static String stripPemHeaders(String pemData) {
        String stripped = null;

        if(TextUtils.isEmpty(pemData))
            stripped = null;
        else{
            String beginTag = "-----BEGIN PUBLIC KEY-----";
            String endTag = "-----END PUBLIC KEY-----";

            // Both tags must be present. Taking the end index minus one also drops the character
            // just before the end tag, such as the line break in standard PEM; the line break
            // after the begin tag is kept.
            int packageStart = pemData.indexOf(beginTag);
            int packageEnd = pemData.indexOf(endTag);
            stripped = pemData.substring(packageStart + beginTag.length(), packageEnd - 1);
        }

        return stripped;
    }

    /**
     * 公钥分块加密
     * @param publicKey 公钥对象
     * @param originData 需要加密的数据
     * @return  加密结果byte[]
     * @throws Exception 加密时异常
     */
    @SuppressLint("GetInstance")
    @NonNull
    public static byte[] encrypt(@NonNull RSAPublicKey publicKey, @NonNull byte[] originData) throws Exception {
        int totalLength = 0;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // A 2048-bit modulus gives 256-byte ciphertext blocks.
        int blockSize = publicKey.getModulus().bitLength() / 8 ;     // 获取公钥分块长度
        // PKCS#1 v1.5 padding uses at least 11 bytes of each block, so a 256-byte block holds at
        // most 245 plaintext bytes.
        int originBlockSize = blockSize - 11 ;

        int bytesLength = originData.length;
        Log.d("RsaUtils encrypt", "bytesLength : " + bytesLength);
        int partLength = bytesLength / originBlockSize;
        // Each chunk, full or partial, becomes one full block. With a 2048-bit key, 500 bytes give
        // 2 chunks of 245 plus 10 bytes, so 3 blocks and a 768-byte result.
        int remainLength = bytesLength % originBlockSize;

        // 这里处理的的密文的总长度，
        byte[] result = new byte[(remainLength > 0 ? partLength + 1 : partLength) * blockSize];
        int destinationOffset = 0;
        for(int i=0; i<partLength; i++){
            // doFinal resets the cipher to its initialized state, so one instance encrypts every
            // chunk. Its return value moves the write offset on by one block.
            destinationOffset += cipher.doFinal(originData, i * originBlockSize, originBlockSize, result, destinationOffset);
        }

        //最后一段单独处理
        if(remainLength>0){
            int packageLenghth = cipher.doFinal(originData, partLength * originBlockSize, remainLength, result, destinationOffset);
            totalLength = destinationOffset + packageLenghth;
        }

        return result;
    }
}
