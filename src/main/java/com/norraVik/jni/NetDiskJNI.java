/*
 * Exposes one process-wide native cipher from the netdiskjni library through static methods. The
 * static initializer loads the library and creates the single handle, and setKey and encrypt both
 * use it, so a key set by one caller applies to every caller.
 */
package com.norraVik.jni;

import com.norraVik.misc.Logger2;

public class NetDiskJNI {
    private static int sCryptorID = -1;

    private static native void EncryptN(int cryptorId, byte[] data, int length);

    private static native int GetNewObject();

    private static native void SetKeyN(int cryptorId, byte[] key);

    static {
        System.loadLibrary("netdiskjni");
        sCryptorID = GetNewObject();
        Logger2.wtf("realTimeVoice ", "测试 NetDiskJNI(static initializer) : sCryptorID=" + sCryptorID);
    }

    public static void setKey(byte[] pbyKey) {
        Logger2.wtf("realTimeVoice ", "测试 NetDiskJNI(setKey) : sCryptorID=" + sCryptorID);
        SetKeyN(sCryptorID, pbyKey);
    }

    /**
     * Returns nothing, so any output can only come back through data.
     */
    public static void encrypt(byte[] data, int length) {
        EncryptN(sCryptorID, data, length);
    }
}
