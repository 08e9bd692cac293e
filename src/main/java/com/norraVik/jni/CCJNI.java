/*
 * Wraps a native cipher object from the ccjni library: each instance asks native code for a handle
 * in its constructor and passes that handle with every later call for keys, index and range
 * operations.
 */
package com.norraVik.jni;

public class CCJNI {
    private int cryptorId = -1;

    private native void DecryptRangeN(int cryptorId, byte[] data, int startIndex, int length);

    private native void EncryptRangeN(int cryptorId, byte[] data, int startIndex, int length);

    private native int GetIndexN(int cryptorId);

    private native int GetNewObject();

    private native void SetIndexN(int cryptorId, int index);

    private native void SetKeyN(int cryptorId, byte[] key);

    static {
        // Loads the library when the class is first initialised, before any native method can run.
        System.loadLibrary("ccjni");
    }

    public CCJNI() {
        this.cryptorId = GetNewObject();
    }

    public void setKey(byte[] pbyKey) {
        SetKeyN(this.cryptorId, pbyKey);
    }

    public void setIndex(int index) {
        SetIndexN(this.cryptorId, index);
    }

    public int getIndex() {
        return GetIndexN(this.cryptorId);
    }

    /**
     * The native range methods return nothing, so any result can only come back through the array
     * passed in; startIndex and length choose the range handed over.
     */
    public void encryptRange(byte[] data, int startIndex, int length) {
        EncryptRangeN(this.cryptorId, data, startIndex, length);
    }

    public void decryptRange(byte[] data, int startIndex, int length) {
        DecryptRangeN(this.cryptorId, data, startIndex, length);
    }
}
