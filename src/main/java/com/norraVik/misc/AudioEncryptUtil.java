/*
 * Converts AMR audio files to and from a masked format. encryptAudioFile reads a .amr file through
 * encryptFile and writes a sibling .dya file. decryptToAmrFile runs decryptFile on a .dya file and
 * writes the result to a new temporary .amr file, and readEncryptedHeader reads back only the
 * stored duration. The .dya layout is a 4-byte random mask, then a 2-byte big-endian duration,
 * then the audio bytes passed through xorMask. XOR with the same keys undoes itself, so both
 * directions share xorMask and differ only in writing or skipping the 6-byte header; I/O failures
 * are printed and reported as null or -1.
 */
package com.norraVik.misc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AudioEncryptUtil {
    /**
     * 对文件进行加密操作
     * 
     * @param inFileName
     *            输入文件地址
     * @param originDurationInt
     *            音频时长
     * @return 加密后的数据
     */

    private static byte[] encryptFile(String inFileName, int originDurationInt) {
        // Stays null if opening or reading the file throws, so callers get null rather than a
        // partial result; on success it is 6 bytes longer than the input.
        byte[] ret = null;
        FileInputStream in = null;
        FileNotFoundException ex1 = null;
        IOException ex2 = null;
        Random random = new Random();
        byte[] mask = new byte[4]; // 4*8位异或的掩码
        // A new random mask is drawn on every call, so the same input gives different output each
        // time; decryptFile needs no separate key because the mask is stored at the front of the
        // output.
        random.nextBytes(mask);
        byte[] extraHeader = new byte[2]; // 8*2位记录原始音频长度,unsigned
        // Only the low 16 bits of the duration are kept, big-endian: 300 becomes 0x01, 0x2C, while
        // 70000 wraps to 4464.
        extraHeader[0] = (byte) ((originDurationInt >> 8) & 0xff);
        extraHeader[1] = (byte) (originDurationInt & 0xff);

        List<byte[]> bytes = new ArrayList<byte[]>();// 读取的数据块
        List<Integer> len = new ArrayList<Integer>();// 每块的有效长度
        final int maxBufLen = 1024;
        try {
            File f = new File(inFileName);
            in = new FileInputStream(f);
            byte[] tmpBuffer = null;
            int tmpLen = 0;
            int allLen = 0;
            tmpBuffer = new byte[maxBufLen];
            while ((tmpLen = in.read(tmpBuffer, 0, maxBufLen)) > -1) {
                allLen += tmpLen;
                // The shared buffer is overwritten by the next read, so each chunk is copied; len
                // records how many bytes of that copy are real, since the last read usually fills
                // only part of it.
                bytes.add(tmpBuffer.clone());
                len.add(tmpLen);
            }

            // The chunks are joined into one array so that xorMask counts byte positions from the
            // start of the audio, which its position-based key choice depends on.
            byte[] srcBytes = new byte[allLen];

            // 重组整个amr文件到srcBytes
            int tmpP = 0;
            for (int j = 0; j < bytes.size(); j++) {
                tmpBuffer = bytes.get(j);
                for (int k = 0; k < len.get(j).intValue(); k++) {
                    srcBytes[tmpP + k] = tmpBuffer[k];
                }
                tmpP += len.get(j).intValue();
            }
            byte[] desBytes = xorMask(srcBytes, mask[0], mask[1], mask[2],
                    mask[3]);
            ret = new byte[desBytes.length + mask.length + extraHeader.length];

            // This order must match decryptFile and readEncryptedHeader: mask at offsets 0 to 3,
            // duration at 4 and 5, masked audio from 6 on.
            for (int i = 0; i < mask.length; i++) { // mask放在文件开头
                ret[i] = mask[i];
            }
            for (int i = 0; i < extraHeader.length; i++) { // 音频时长放在文件第二部分
                ret[mask.length + i] = extraHeader[i];
            }
            for (int i = 0; i < desBytes.length; i++) { // 音频数据放在第三部分
                ret[mask.length + extraHeader.length + i] = desBytes[i];
            }

            Logger2.debug("录音文件加密");

        } catch (FileNotFoundException e) {
            ex1 = e;
            ex1.printStackTrace();
        } catch (IOException el) {
            ex2 = el;
            ex2.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException ex3) {
                    ex3.printStackTrace();
                }
        }
        return ret;
    }

    /**
     * Takes the mask from the first 4 bytes, reads the 2 duration bytes only to move past them,
     * then reads the rest in 1024-byte chunks, joins them and unmasks them with the same xorMask
     * call; any exception leaves the result null.
     */
    private static byte[] decryptFile(String inFileName) {
        FileInputStream in = null;
        byte[] ret = null;
        List<byte[]> bytes = new ArrayList<byte[]>();// 读取的数据块
        List<Integer> len = new ArrayList<Integer>();// 每块的有效长度
        final int maxBufLen = 1024;
        try {
            File f = new File(inFileName);
            in = new FileInputStream(f);

            // 前四个字节获得异或掩码
            byte[] mask = new byte[4];
            in.read(mask, 0, 4);

            // 接下来2个字节为原文件音频长度
            byte[] fileLen = new byte[2];
            in.read(fileLen);

            // 读取数字文件
            byte[] tmpBuffer = null;
            int tmpLen = 0;
            int allLen = 0;
            tmpBuffer = new byte[maxBufLen];
            // Reading stops when read returns 0 or -1; a file holding only the header yields an
            // empty array, which decryptToAmrFile treats as a failure.
            while ((tmpLen = in.read(tmpBuffer, 0, maxBufLen)) > 0) {
                allLen += tmpLen;
                bytes.add(tmpBuffer.clone());
                len.add(tmpLen);
            }

            byte[] desBytes = new byte[allLen];

            // 重组整个文件到内存,注意，这时desBytes中已经去除了前六个字节
            int tmpP = 0;
            for (int j = 0; j < bytes.size(); j++) {
                tmpBuffer = bytes.get(j);
                for (int k = 0; k < len.get(j).intValue(); k++) {
                    desBytes[tmpP + k] = tmpBuffer[k];
                }
                tmpP += len.get(j).intValue();
            }

            Logger2.debug("录音文件解密");
            ret = xorMask(desBytes, mask[0], mask[1], mask[2], mask[3]); // 返回已经解密好的字节数组

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException el) {
            el.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException ex3) {
                    ex3.printStackTrace();
                }
        }

        return ret;
    }

    /**
     * Bytes 0 to 6 are all XOR-ed with mask1; from index 7 on, the key cycles by index mod 3, so
     * index 7 uses mask3, 8 uses mask2 and 9 uses mask4. The result is a new array of the same
     * length, and running it twice with the same masks restores the input.
     */
    private static byte[] xorMask(byte[] bytes, byte mask1, byte mask2,
            byte mask3, byte mask4) {
        byte[] ret = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            if (i < 7)
                ret[i] = (byte) (bytes[i] ^ mask1);
            else {
                if (i % 3 == 0)
                    ret[i] = (byte) (bytes[i] ^ mask4); // 按位置轮换使用其余三个掩码
                else if (i % 3 == 1)
                    ret[i] = (byte) (bytes[i] ^ mask3);
                else
                    ret[i] = (byte) (bytes[i] ^ mask2);
            }
        }
        return ret;
    }

    /**
     * 解密文件，还原为amr文件
     * 
     * @param encryptFileName
     *            加密的文件名
     * @return 解密后的文件描述
     */
    public static File decryptToAmrFile(String encryptFileName, File dirTemp) {
        File temp = null;
        FileOutputStream fos = null;
        try {
            // The temporary file exists before decryption runs, which is why the empty-result path
            // below must delete it again; a null dirTemp makes createTempFile use the system
            // temporary directory.
            temp = File.createTempFile("temp", ".amr", dirTemp);
            fos = new FileOutputStream(temp);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            byte[] recordData = decryptFile(encryptFileName);

            // A null result (read failure) or an empty one (header only) deletes the new file and
            // returns null instead of an empty .amr file.
            if (recordData != null && recordData.length > 0) {
                bos.write(recordData);
                bos.flush();
                bos.close();
                fos.close();
            } else {
                bos.close();
                fos.close();
                temp.delete();
                temp = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            temp = null;
        } catch (IOException e) {
            e.printStackTrace();
            temp = null;
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException ex3) {
                    ex3.printStackTrace();
                }
        }
        return temp;
    }

    /**
     * 对amr文件进行加密
     * 
     * @param fileName
     *            源文件的全路径地址
     * @param originalDurationInt
     *            录音持续时间
     * @return 被加密文件地址，失败返回null
     */
    public static String encryptAudioFile(String fileName,
            int originalDurationInt) {
        // The suffix check is case-sensitive, and the output name replaces those last four
        // characters, so /x/rec.amr becomes /x/rec.dya in the same directory.
        if (!fileName.endsWith(".amr")) {
            Logger2.error("mirror_zh", "CCAudioEncryptUtil:encryptAudioFile:169:");
            return null;
        }
        String outfn = fileName.substring(0, fileName.length() - 4) + ".dya";

        try {
            byte[] desBytes = encryptFile(fileName, originalDurationInt);
            // encryptFile catches its own I/O errors and declares none, so the IOException handled
            // below can only come from FileUtil3.writeBytesToFile; a null from encryptFile is
            // handed to that call as it is.
            if (!FileUtil3.writeBytesToFile(desBytes, outfn)) {
                Logger2.error("mirror_zh", "CCAudioEncryptUtil:encryptAudioFile:176:");
                return null;
            }
        } catch (IOException e) {
            Logger2.error("mirror_zh", "CCAudioEncryptUtil:encryptAudioFile:180:");
            e.printStackTrace();
            return null;
        }

        return outfn;
    }

    /**
     * 读出音频加密文件的头部信息size
     */
    public static int readEncryptedHeader(String encryptedFile) {
        // -1 means the name does not end in .dya or the read threw; otherwise offsets 4 and 5 are
        // combined big-endian and unsigned, so 0x01, 0x2C gives 300, and the result lies between 0
        // and 65535.
        int size = -1;

        if (encryptedFile.endsWith(".dya")) {
            RandomAccessFile raf = null;
            byte[] bytes = new byte[2];
            try {
                raf = new RandomAccessFile(encryptedFile, "r");
                // Skips the 4 mask bytes that encryptFile writes first.
                raf.seek(4);
                raf.read(bytes);
                size = (bytes[0] & 0xFF) << 8;
                size += bytes[1] & 0xFF;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

}
