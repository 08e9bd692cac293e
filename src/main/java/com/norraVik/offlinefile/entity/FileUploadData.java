/*
 * Holds the state of one file transfer: an open RandomAccessFile handle, a long read position, a
 * byte buffer with a separate length, send counters, and string metadata such as name, directory
 * id, size, compression, flag and two digests. Each field is reached only through a plain getter
 * and setter. No setter validates its input or updates another field, and nothing here opens,
 * reads, resizes or closes anything. Callers must keep related fields consistent themselves, such
 * as the buffer and its length, or the position and the remaining count.
 */
package com.norraVik.offlinefile.entity;

import java.io.RandomAccessFile;

public class FileUploadData {
    /**
     * BUF_LEN is public, static and not final. BUFFER_SIZE_BASE and BUFFER_SIZE_MAX copy its value
     * once at class initialisation, so reassigning BUF_LEN later leaves them unchanged.
     */
    public static int BUF_LEN = 1024;
    public static int BUFFER_SIZE_BASE = BUF_LEN;
    /**
     * With the default BUF_LEN this is 512 * 1024 = 524288.
     */
    public static int BUFFER_SIZE_MAX = 512 * BUF_LEN;

    /**
     * This stays null until setM_raf is called; this class never opens or closes the handle.
     */
    private RandomAccessFile m_raf = null;
    private long m_llNextReadPos = 0;
    private long m_createTime = 0;
    private byte[] m_writebuf = null;
    /**
     * This takes BUF_LEN's value when the object is created, while m_writebuf starts null, so the
     * length and the buffer are not kept in step.
     */
    private int m_writebuflen = BUF_LEN;
    private int m_sendsize = 0;
    private long m_leftsendsize = 0;
    private String m_filename = null;
    private String m_hDirId = null;
    /**
     * The file size is kept as an unparsed String, unlike the long counters above.
     */
    private String m_fileSize = null;
    private String m_compress = null;
    private String m_flag = null;
    private String m_md5 = null;
    private String m_sha1 = null;

    public RandomAccessFile getM_raf() {
        return m_raf;
    }

    public void setM_raf(RandomAccessFile m_raf) {
        this.m_raf = m_raf;
    }

    public long getM_llNextReadPos() {
        return m_llNextReadPos;
    }

    public void setM_llNextReadPos(long m_llNextReadPos) {
        this.m_llNextReadPos = m_llNextReadPos;
    }

    public long getM_createTime() {
        return m_createTime;
    }

    public void setM_createTime(long m_createTime) {
        this.m_createTime = m_createTime;
    }

    /**
     * This returns the stored array reference itself, so a caller writing into it changes this
     * object's buffer.
     */
    public byte[] getM_writebuf() {
        return m_writebuf;
    }

    public void setM_writebuf(byte[] m_writebuf) {
        this.m_writebuf = m_writebuf;
    }

    public int getM_writebuflen() {
        return m_writebuflen;
    }

    public void setM_writebuflen(int m_writebuflen) {
        this.m_writebuflen = m_writebuflen;
    }

    public int getM_sendsize() {
        return m_sendsize;
    }

    public void setM_sendsize(int m_sendsize) {
        this.m_sendsize = m_sendsize;
    }

    public long getM_leftsendsize() {
        return m_leftsendsize;
    }

    public void setM_leftsendsize(long m_leftsendsize) {
        this.m_leftsendsize = m_leftsendsize;
    }

    public String getM_filename() {
        return m_filename;
    }

    public void setM_filename(String m_filename) {
        this.m_filename = m_filename;
    }

    public String getM_hDirId() {
        return m_hDirId;
    }

    public void setM_hDirId(String m_hDirId) {
        this.m_hDirId = m_hDirId;
    }

    public String getM_fileSize() {
        return m_fileSize;
    }

    public void setM_fileSize(String m_fileSize) {
        this.m_fileSize = m_fileSize;
    }

    public String getM_compress() {
        return m_compress;
    }

    public void setM_compress(String m_compress) {
        this.m_compress = m_compress;
    }

    public String getM_flag() {
        return m_flag;
    }

    public void setM_flag(String m_flag) {
        this.m_flag = m_flag;
    }

    public String getM_md5() {
        return m_md5;
    }

    public void setM_md5(String m_md5) {
        this.m_md5 = m_md5;
    }

    public String getM_sha1() {
        return m_sha1;
    }

    public void setM_sha1(String m_sha1) {
        this.m_sha1 = m_sha1;
    }
}
