/*
 * DES decryption and encryption helpers over strings. decryptBase64Des turns the content into
 * UTF-8 bytes, Base64-decodes them in decryptBytes, then decrypts with the UTF-8 key bytes: ECB
 * mode when no IV is given, CBC mode with that IV otherwise. encryptHex and decryptHex are a
 * separate pair that exchange ciphertext as strings of two hex digits per byte and use the
 * platform default charset for key and text. The private decrypt methods catch failures, print
 * them and return null, and that null reaches the public caller.
 */
package com.norraVik.misc;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.net.util.Base64;

public class DesUtil
{
    /**
     * DESKeySpec uses the first 8 key bytes and rejects a shorter key; that exception lands in the
     * catch and the result is null.
     */
    private static byte[] decryptDesEcb(byte[] src, byte[] key)
    {
        byte[] realDesCbcval = null;
        try
        {
            //实例化安全随机数
            SecureRandom sr = new SecureRandom();
            //从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key);
            //创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            //Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            //用密钥初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
            //执行解密操作
            realDesCbcval = cipher.doFinal(src);
        } catch (Exception e)
        {
            System.err.println("DES算法，解密出错。");
            e.printStackTrace();
        }
        return realDesCbcval;
    }

    /**
     * The cipher expects exactly 8 IV bytes; any other length makes init throw, and null is
     * returned.
     */
    private static byte[] decryptDesCbc(byte[] src, byte[] key, byte[] iv)
    {
        byte[] realDesCbcval = null;
        try
        {
            //从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key);
            //创建一个密匙工厂，然后用它把DESKeySpec对象转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(dks);
            //Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            //用密钥和一组算法参数初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, securekey, new IvParameterSpec(iv));
            //执行解密操作
            realDesCbcval = cipher.doFinal(src);
        } catch (Exception e)
        {
            System.err.println("DES算法，解密出错。");
            e.printStackTrace();
        }
        return realDesCbcval;
    }

    /**
     * Returns null on any failure: when decryption yields null, new String(null, ...) throws and
     * the catch leaves value null.
     */
    public static String decryptBase64Des(String content, String desKey, String desIv)
    {
        String value = null;
        try
        {
            byte[] realContentBytes = content.getBytes("utf-8");
            byte[] bytes = decryptBytes(realContentBytes, desKey, desIv);
            value = new String(bytes, "utf-8");
        } catch (Exception ignored) {
        }
        return value;
    }

    private static byte[] decryptBytes(byte[] data, String desKey, String desIv)
    {
        byte[] bytesRealCbcVal = null;
        try
        {
            byte[] bytesDotNetDesCbcVal = Base64.decodeBase64(data);
            byte[] bytesDesKey = desKey.getBytes("utf-8");
            byte[] bytesDesIv = (desIv == null ? null : desIv.getBytes("utf-8"));
            // A null IV is the only switch between the modes; an empty IV string still takes the
            // CBC path.
            bytesRealCbcVal = (bytesDesIv == null ? decryptDesEcb(bytesDotNetDesCbcVal, bytesDesKey) : decryptDesCbc(bytesDotNetDesCbcVal, bytesDesKey, bytesDesIv));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return bytesRealCbcVal;
    }

    /*
     * 加密数据
     *
     * @param data
     * 待加密数据
     * @param key
     * 密钥
     * @return 加密后的数据
     */
    public static String encryptHex(String data, String key)
            throws InvalidKeySpecException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
    {
        Cipher cipher = null;
        StringBuffer sb = new StringBuffer();

        // DESKeySpec是一个DES的KeySpec
        DESKeySpec desKey = new DESKeySpec(key.getBytes());

        SecretKeyFactory keyFactory = null;
        try
        {
            keyFactory = SecretKeyFactory.getInstance(
                    "DES");// 算法
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        // 用指定的KEY来初始化Cipher对象

        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(desKey));
        byte[] retByte = cipher.doFinal(data.getBytes());

        // Each byte is masked with 0xFF so negative bytes become 0..255, then padded to two hex
        // digits; bytes 0x0A and 0xF3 give "0a" and "f3", upper-cased at the end to "0AF3".
        for (int i = 0; i < retByte.length; i++)
        {
            String initStr = Integer.toHexString(retByte[i] & 0xFF);
            if (initStr.length() == 1)
            {
                sb.append("0" + initStr);
            } else
            {
                sb.append(initStr);
            }
        }
        return sb.toString().toUpperCase();
    }

    /*
     * 解密数据
     *
     * @param data
     * 待解密数据
     * @param key
     * 密钥
     * @return 解密后的数据
     */
    public static String decryptHex(String data, String key)
            throws InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
    {
        Cipher cipher = null;
        // key.getBytes() uses the platform default charset, unlike the UTF-8 key bytes on the
        // Base64 path, so a non-ASCII key can give different key bytes on the two paths.
        DESKeySpec desKey = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = null;
        try
        {
            keyFactory = SecretKeyFactory.getInstance(
                    "DES");// 算法
            cipher = Cipher.getInstance("DES");
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(desKey));
        // Each byte comes from two hex digits, so data must have even length; for odd length the
        // last substring would run past the end.
        byte obData[] = new byte[data.length()/2];

        for (int i = 0,len = data.length(); i < len; i+=2)
        {
            // parseInt gives 0..255 and the byte cast wraps values above 127, so "F3" becomes -13,
            // undoing the masking in encryptHex.
            obData[i/2] = (byte) Integer.parseInt(data.substring(i,i+2),16);
        }
        // The decrypted bytes are read with the platform default charset, matching data.getBytes()
        // in encryptHex.
        return new String(cipher.doFinal(obData));
    }

}
