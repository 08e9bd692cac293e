/*
 * Turns a recorded audio file into an obscured copy and back. encrypt reads the whole source into
 * memory, XORs it with four random mask bytes through Audio_Xor, and prepends a six-byte header
 * holding those masks plus a two-byte duration. decrypt reads that header back and applies the
 * same XOR, which undoes itself. encryptAudioFile and decryptAudioFile wrap these with the naming
 * between the two extensions, and getEncryptedAudioDuration reads only the header.
 */
package com.norraVik.misc;


import com.zallarix.pushservice.sdk.misc.CCLog;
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

/**
 * 音频文件加密、解密工具类
 */
public class CCAudioEncryptUtil {

    /**
     * encryptAudioFile swaps this four-character suffix for ENCRYPT_FORMAT, and decryptAudioFile
     * gives its temporary files this suffix; encrypted files are recognised by ENCRYPT_FORMAT,
     * both here and in CCAudioPlayer.
     */
    public static final String DECRYPT_FORMAT = ".amr";
    public static final String ENCRYPT_FORMAT = ".dya";

    /**
     * 音频文件加密
     *
     * @param filePath 源文件路径
     * @param duration 音频时长
     * @return 返回掩码、音频时长和加密的Byte[]
     */
    public static byte[] encrypt(String filePath, int duration) {

        Random random = new Random();
        byte[] masks = new byte[4];
        // A fresh random mask is drawn on each call, so encrypting the same file twice gives
        // different output; the masks travel in the header, which is the only way decrypt can
        // recover them.
        random.nextBytes(masks);
        byte[] durations = new byte[2];
        // Duration is stored big-endian in 16 bits, so only values 0 to 65535 survive: 300 becomes
        // {0x01, 0x2C}, and 70000 is cut to 4464.
        durations[0] = (byte) ((duration >> 8) & 0XFF);
        durations[1] = (byte) (duration & 0XFF);
        byte[] output, _bb, _tmp;
        List<byte[]> _list = new ArrayList<byte[]>();
        List<Integer> _numList = new ArrayList<Integer>();
        byte[] _bytes;
        int _length = 0;// 文件大小
        int _numReadByte = 0;
        int _index = 0;
        try {
            File _file = new File(filePath);
            FileInputStream _fileInputStream = new FileInputStream(_file);
            try {
                _bytes = new byte[1024];
                while ((_numReadByte = _fileInputStream.read(_bytes, 0, 1024)) > -1) {
                    _length += _numReadByte;
                    // The read buffer is reused, so each chunk is cloned. Its byte count is kept
                    // in _numList so the final short chunk contributes only the bytes actually
                    // read.
                    _list.add(_bytes.clone());
                    _numList.add(_numReadByte);

                }
            } finally {
                _fileInputStream.close();
            }
            output = new byte[_length];

            for (int i = 0; i < _list.size(); i++) {
                _bb = _list.get(i);
                for (int j = 0; j < _numList.get(i); j++) {
                    output[_index + j] = _bb[j];
                }
                _index += _numList.get(i);
            }

            _tmp = Audio_Xor(output, masks[0], masks[1], masks[2], masks[3]);

            // Output layout is bytes 0-3 for the masks, 4-5 for the duration, then the XORed
            // audio, so a 1000-byte file encrypts to 1006 bytes.
            byte[] bs = new byte[masks.length + durations.length + _tmp.length];

            for (int i = 0; i < masks.length; i++)
                bs[i] = masks[i];
            for (int i = 0; i < durations.length; i++)
                bs[masks.length + i] = durations[i];
            for (int i = 0; i < _tmp.length; i++)
                bs[masks.length + durations.length + i] = _tmp[i];

            CCLog.d("录音文件加密");
            return bs;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects the layout written by encrypt: the first four bytes are the masks, the next two (the
     * duration) are read and discarded, and the rest is payload. Returns null on any exception.
     */
    public static byte[] decrypt(String filename) {

        byte[] output, _bb;
        List<byte[]> list = new ArrayList<byte[]>();
        List<Integer> numList = new ArrayList<Integer>();
        byte[] _bytes;
        int length = 0;
        int numReadByte = 0;
        int index = 0;
        try {
            File file = new File(filename);
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] mask = new byte[4];
            try {
                fileInputStream.read(mask, 0, 4);
                byte[] durations = new byte[2];
                fileInputStream.read(durations);
                _bytes = new byte[1024];
                // Stops at end of stream; chunks are cloned and counted as in encrypt.
                while ((numReadByte = fileInputStream.read(_bytes, 0, 1024)) > 0) {
                    length += numReadByte;
                    list.add(_bytes.clone());
                    numList.add(numReadByte);
                }
            } finally {
                fileInputStream.close();
            }
            output = new byte[length];
            for (int i = 0; i < list.size(); i++) {
                _bb = list.get(i);
                for (int j = 0; j < numList.get(i); j++) {
                    output[index + j] = _bb[j];
                }
                index += numList.get(i);
            }
            CCLog.d("录音文件解密");
            return Audio_Xor(output, mask[0], mask[1], mask[2], mask[3]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Positions 0-6 all use mask1; from position 7 on, the mask cycles with i % 3, so 7 uses
     * mask3, 8 uses mask2 and 9 uses mask4. XOR with the same masks reverses itself, so this one
     * method both encrypts and decrypts. Positions count from the start of the payload, not of the
     * file.
     */
    public static byte[] Audio_Xor(byte[] input, byte mask1, byte mask2, byte mask3, byte mask4) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            if (i < 7) {
                output[i] = (byte) (input[i] ^ mask1);
            } else {
                if (i % 3 == 0) {
                    output[i] = (byte) (input[i] ^ mask4);
                } else if (i % 3 == 1) {
                    output[i] = (byte) (input[i] ^ mask3);
                } else {
                    output[i] = (byte) (input[i] ^ mask2);
                }
            }
        }
        return output;
    }

    /**
     * 解密后的音频文件，便于播放
     *
     * @param filename
     * @return
     */
    public static File decryptAudioFile(String filename, File cachePath) {
        File tempFile;
        try {
            // The file is created before decrypting, so every failure path below must delete it;
            // with a null cachePath, the platform's default temporary directory is used.
            tempFile = File.createTempFile("temp", DECRYPT_FORMAT, cachePath);
            FileOutputStream _fos = new FileOutputStream(tempFile);
            BufferedOutputStream _bos = new BufferedOutputStream(_fos);

            boolean _done = false;
            try {
                byte[] _tmp = decrypt(filename);
                // A null or empty decryption result removes the temporary file and yields null, so
                // callers receive either a non-empty file or null.
                if (_tmp != null && _tmp.length > 0) {
                    _bos.write(_tmp);
                    _bos.flush();
                    _bos.close();
                    _fos.close();
                } else {
                    _bos.close();
                    _fos.close();
                    tempFile.delete();
                    tempFile = null;
                }
                // Set only after the streams closed normally, so the finally block closes and
                // deletes only when an exception interrupted the write.
                _done = true;
            } finally {
                if (!_done) {
                    try {
                        _bos.close();
                    } finally {
                        _fos.close();
                        tempFile.delete();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            tempFile = null;
        } catch (IOException e) {
            e.printStackTrace();
            tempFile = null;
        }
        // The caller owns the returned file and must delete it; CCAudioPlayer does so in
        // deleteTempFile.
        return tempFile;
    }

    // 加密后的音频文件路径
    public static String encryptAudioFile(String filePath, int duration) {
        String newPath = null;
        if (!filePath.endsWith(DECRYPT_FORMAT)) {
            newPath = null;
        } else {
            // Drops the four-character DECRYPT_FORMAT suffix and appends ENCRYPT_FORMAT, e.g.
            // rec.amr becomes rec.dya; the source file stays in place.
            newPath = filePath.substring(0, filePath.length() - 4) + ENCRYPT_FORMAT;

            try {
                byte[] encryStr = encrypt(filePath, duration);
                // Returns the new path when the write succeeds, and null on IOException or when
                // the input does not end in DECRYPT_FORMAT.
                FileUtil3.writeBytesToFile(encryStr, newPath);
            } catch (IOException e) {
                e.printStackTrace();
                newPath = null;
            }

        }
        return newPath;
    }

    /**
     * 获取音频的需要的播放时长
     *
     * @param _filePath 音频文件名
     * @return 音频文件的播放时长
     */
    public static int getEncryptedAudioDuration(String _filePath) {
        // Only the suffix is checked before reading; any other suffix gives -1 without opening the
        // file.
        if (!_filePath.endsWith(ENCRYPT_FORMAT)) {
            return -1;
        }
        byte[] _durations = new byte[2];
        int _ret = -1;
        try {
            RandomAccessFile _file = new RandomAccessFile(_filePath, "r");
            int _beginIndex = 4;
            _file.seek(_beginIndex);
            _file.read(_durations);
            // The two bytes at offset 4, just past the masks, form a big-endian unsigned value:
            // {0x01, 0x2C} gives 300. Any IOException gives -1.
            _ret = (_durations[1] & 0xff) + ((_durations[0] & 0xff) << 8);
            _file.close();
        } catch (IOException e) {
            e.printStackTrace();
            _ret = -1;
        }
        return _ret;

    }
}
