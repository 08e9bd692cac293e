/*
 * Reads a file.db listing in 10 KB blocks and rebuilds its records as OfflineFileItem objects with
 * a resumable state machine. parseFile() puts the unread tail of the previous block in front of
 * each new block. parseBuffer() moves through states 0 to 10 until a field does not fit, then
 * returns how many bytes it consumed, and the rest is carried to the next block. A field that does
 * not fit leaves offset where the field began, so the same state retries it with more data. The
 * result is true only when state 10 has been reached by the time the file is exhausted.
 */
package com.norraVik.offlinefile.parser.binary;

import com.norraVik.misc.ByteSizeUtils;
import com.norraVik.misc.Logger2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;

/*
 * file.db 文件解析，按 10KB 分块读取，状态机逐段解析（小端序）：
 * 4字节标志 | 4字节标记 | 4字节文件数量 |
 * 每个文件：文件名(2字节字符数 + unicode) | 文件id(2字节长度 + GBK) | 8字节文件大小 | 4字节创建时间 |
 * 4字节路径数量 | 每条路径：2字节长度 + UTF8
 */

public class WpDownloadParser {
    
    /**
     * States: 0 signature, 1 flags, 2 item count, 3 to 6 the name, id, size and time of item
     * itemIndex, 7 path count, 8 paths, 9 and 10 done. The state persists across blocks, which is
     * what lets a field split over two blocks be resumed.
     */
    private int parseState = -1; // 当前解析状态
    
    private int signature = -1; // 标志
    private int flags = -1;
    
    private int itemCount = -1; // 文件总数量
    private int nameCount = -1; // 路径数量
    
    /**
     * Both indexes are 1-based positions in items; 0 means the matching count was zero.
     */
    private int itemIndex = -1;
    private int nameIndex = -1;
    
    private LinkedList<OfflineFileItem> items = null;
    /**
     * Read position inside the current block, reset to 0 at the start of every parseBuffer() call.
     */
    private int offset = 0;
    
    public WpDownloadParser() {
        items = new LinkedList<OfflineFileItem>();
        
        parseState = 0;
    }
    
    public LinkedList<OfflineFileItem> getItems() {
        return items;
    }
    
    public boolean parseFile(String filePath) {
        BufferedInputStream inputStream = null;
        boolean isValidFile = false;
        try {
            File f = new File(filePath);
            Logger2.debug("WPDownOpt, filePath=" + filePath + " size=" + f.length());
            
            // 读文件
            inputStream = new BufferedInputStream(new FileInputStream(f));
            
            byte[] buf = new byte[0];
            while (true) {
                // Returns null only at end of file; otherwise it holds the carried bytes followed
                // by up to 10 KB of new data.
                byte[] curBuf = readChunk(inputStream, buf);
                if (curBuf == null) {
                    break;
                }
                
                // 解析节点值
                int validlength = parseBuffer(curBuf, curBuf.length);
                
                int remainLen = curBuf.length - validlength;
                // Keeps the unconsumed bytes. For example, a 10240-byte block that stops 3 bytes
                // into a 4-byte creation time returns 10237 and carries those 3 bytes into a
                // 10243-byte next buffer.
                buf = Arrays.copyOfRange(curBuf, validlength, validlength + remainLen);
            }
            
            // A file that ends partway through a record leaves the state below 10 and returns
            // false, yet items still holds the records read so far, including a partly filled one.
            if (parseState == 10) {
                isValidFile = true;
            }
            
        } catch (Exception e) {
            Logger2.debug("WPDownOpt, parseFile, error = " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return isValidFile;
    }
    
    private byte[] readChunk(BufferedInputStream inputStream, byte[] remainBuff) throws IOException {
        
        int nBlock = 1024 * 10;
        // Makes room for the carried bytes plus a full block and copies the carried bytes to the
        // front.
        byte[] buf = new byte[remainBuff.length + nBlock];
        
        System.arraycopy(remainBuff, 0, buf, 0, remainBuff.length);
        
        int realSize = inputStream.read(buf, remainBuff.length, nBlock);
        
        // -1 means end of stream. A shorter read trims the array so its length equals the valid
        // bytes, which parseBuffer() uses as its limit.
        if (realSize == -1) {
            buf = null;
        } else if (realSize != nBlock) {
            buf = Arrays.copyOfRange(buf, 0, realSize + remainBuff.length);
        }
        
        return buf;
    }
    
    private int parseBuffer(byte[] buf, int bytesRead) {
        // Each block is parsed from its first byte, because the caller has already dropped what
        // earlier calls consumed.
        offset = 0;
        
        boolean bBreak = false;
        
        while (bBreak == false) {
            switch (parseState) {
                case 0: {
                    signature = readInt(buf, bytesRead);
                    
                    // -100 is the shortage marker from readInt(): the loop stops and this state is
                    // kept for the next block.
                    if (signature == -100) {
                        bBreak = true;
                    } else {
                        parseState = 1;
                    }
                }
                    break;
                
                case 1: {
                    flags = readInt(buf, bytesRead);
                    
                    if (flags == -100) {
                        bBreak = true;
                    } else {
                        parseState = 2;
                    }
                }
                    break;
                
                case 2: {
                    // 文件数量
                    itemCount = readInt(buf, bytesRead);
                    
                    if (itemCount == -100) {
                        bBreak = true;
                    } else if (itemCount == 0) {
                        // A zero count skips straight to the path section.
                        itemIndex = 0;
                        parseState = 7;
                    } else {
                        itemIndex = 1;
                        parseState = 3;
                    }
                }
                    break;
                
                case 3: {
                    // The item is added only on the first entry for this index. A retry after a
                    // name that did not fit reuses the item added before, so no duplicate is
                    // created.
                    if (itemIndex > items.size()) {
                        items.add(new OfflineFileItem("", "", "", 0L, 0));
                    }
                    
                    // 文件名，unicode
                    String fileName = readUnicodeString(buf, bytesRead);
                    OfflineFileItem item = items.get(itemIndex - 1);
                    item.fileName = fileName;
                    
                    // null means the name did not fit in this block; the item's name stays null
                    // until the retry succeeds.
                    if (item.fileName == null) {
                        bBreak = true;
                    } else {
                        parseState = 4;
                    }
                }
                    break;
                
                case 4: {
                    OfflineFileItem item = items.get(itemIndex - 1);
                    // 文件id，GBK
                    String fileId = readGbkString(buf, bytesRead);
                    item.fileId = fileId;
                    
                    if (item.fileId == null) {
                        bBreak = true;
                    } else {
                        parseState = 5;
                    }
                }
                    break;
                
                case 5: {
                    // 文件大小，8字节
                    byte[] fileSizeBuf = readBytes(buf, bytesRead, 8);
                    
                    // The 8 bytes go to ByteSizeUtils.bytesToLong; nothing is consumed when fewer
                    // than 8 remain.
                    if (fileSizeBuf == null) {
                        bBreak = true;
                    } else {
                        long fileSizeLong = ByteSizeUtils.bytesToLong(fileSizeBuf);
                        items.get(itemIndex - 1).fileSize = fileSizeLong;
                        parseState = 6;
                    }
                }
                    break;
                
                case 6: {
                    items.get(itemIndex - 1).createTime = readInt(buf, bytesRead);
                    
                    if (items.get(itemIndex - 1).createTime == -100) {
                        bBreak = true;
                    } else {
                        // After item number itemCount the path count follows; otherwise the next
                        // item starts again at state 3.
                        if (itemIndex >= itemCount) {
                            parseState = 7;
                        } else {
                            itemIndex++;
                            parseState = 3;
                        }
                    }
                }
                    break;
                
                case 7: {
                    // 路径数量
                    nameCount = readInt(buf, bytesRead);
                    
                    if (nameCount == -100) {
                        bBreak = true;
                    } else if (nameCount == 0) {
                        nameIndex = 0;
                        parseState = 9;
                    } else {
                        nameIndex = 1;
                        parseState = 8;
                    }
                }
                    break;
                
                case 8: {
                    // 相对路径，UTF8
                    String ddirName = readUtf8String(buf, bytesRead);
                    
                    if (ddirName == null) {
                        bBreak = true;
                    } else {
                        // Paths are matched to items by position; a path whose index is past the
                        // last item is read and dropped.
                        if (nameIndex <= items.size()) {
                            OfflineFileItem item = items.get(nameIndex - 1);
                            item.relativePath = ddirName;
                        }
                        
                        if (nameIndex >= nameCount) {
                            parseState = 9;
                        } else {
                            // The state stays 8, so the loop reads the next path at once.
                            ++nameIndex;
                        }
                    }
                }
                    break;
                
                case 9: {
                    // State 9 reads nothing and only moves on to 10, where the loop stops.
                    parseState = 10;
                }
                    break;
                case 10: {
                    // Once state 10 is reached, each later call stops before reading and returns
                    // 0, so any further bytes are carried forward unparsed.
                    bBreak = true;
                }
                    break;
                default: {
                    
                }
                    break;
            }
            
        }
        
        return offset;
    }
    
    /** 检查剩余字节数是否足够 */
    private boolean hasEnoughBytes(int totalIndex, int needBytes) {
        // totalIndex is the count of valid bytes in the block; for example, offset 10238 with 4
        // bytes needed fails against 10240.
        return offset + needBytes <= totalIndex;
    }
    
    /** 读入4字节，按照小端序解析int，不足时返回-100 */
    private int readInt(byte[] buf, int totalCount) {
        // Nothing is consumed on a shortage, so offset still points at the start of the int.
        if (!hasEnoughBytes(totalCount, 4)) {
            return -100;
        }
        
        byte[] bytes = Arrays.copyOfRange(buf, offset, offset + 4);
        int value = bytes[0] & 0xFF | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
        
        offset += 4;
        return value;
    }
    
    /** 读入2字节，按照小端序解析short */
    private int readShort(byte[] buf, int totalCount) {
        // Results range from 0 to 65535, so -100 from this method can only mean a shortage.
        if (!hasEnoughBytes(totalCount, 2)) {
            return -100;
        }
        
        int value = buf[offset] & 0xFF | (buf[offset + 1] & 0xFF) << 8;
        
        offset += 2;
        return value;
    }
    
    private String readUnicodeString(byte[] buf, int totalCount) {
        // The length counts 2-byte UTF-16 units, so the byte length is twice that value.
        int nameLength = readShort(buf, totalCount);
        if (nameLength == -100) {
            return null;
        }
        
        String value = "";
        int readLength = nameLength * 2;
        if (readLength == 0) {
            value = "";
        } else {
            if (!hasEnoughBytes(totalCount, readLength)) {
                // Rolls back the 2-byte length so the retry reads it again together with the
                // string.
                offset -= 2;
                return null;
            }
            
            byte[] buffer = Arrays.copyOfRange(buf, offset, offset + readLength);
            offset += readLength;
            
            try {
                // 小端序转为大端序后再解码
                for (int index = 0; index < buffer.length; index += 2) {
                    byte temp = buffer[index];
                    buffer[index] = buffer[index + 1];
                    buffer[index + 1] = temp;
                }
                // Java maps the charset name "unicode" to UTF-16, which decodes as big-endian when
                // no byte-order mark leads. For example, stored bytes 41 00 are swapped to 00 41
                // and decode to "A".
                value = new String(buffer, "unicode");
            } catch (UnsupportedEncodingException e) {
                // A decoding failure returns an empty name, which is not null, so parsing moves on
                // with the bytes already consumed.
                e.printStackTrace();
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            
            // CRLF becomes two spaces and NUL one space, as in the UTF-8 reader.
            value = value.replaceAll("\r\n", "  ").replaceAll("\000", " ");
        }
        
        return value;
    }
    
    private String readGbkString(byte[] buf, int totalCount) {
        int valueSize = readShort(buf, totalCount);
        
        if (valueSize == -100) {
            return null;
        } else if (valueSize == 0) {
            return "";
        }
        
        if (!hasEnoughBytes(totalCount, valueSize)) {
            offset -= 2;
            return null;
        }
        
        byte[] bytes = Arrays.copyOfRange(buf, offset, offset + valueSize);
        offset += valueSize;
        
        String value = "";
        try {
            value = new String(bytes, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        
        // Trailing CRLF pairs are removed rather than replaced, and any inside the id are kept.
        while (value.endsWith("\r\n")) {
            value = value.substring(0, value.length() - 2);
        }
        
        return value;
    }
    
    private byte[] readBytes(byte[] buf, int totalCount, int length) {
        // Used for the 8-byte size; returns null on a shortage with offset unchanged.
        if (!hasEnoughBytes(totalCount, length)) {
            return null;
        }
        
        byte[] bytes = Arrays.copyOfRange(buf, offset, offset + length);
        offset += length;
        return bytes;
    }
    
    private String readUtf8String(byte[] buf, int totalCount) {
        int nameLength = readShort(buf, totalCount);
        
        if (nameLength == -100) {
            return null;
        } else if (nameLength == 0) {
            return "";
        }
        
        // As in the other string readers, a body that does not fit undoes the length read and
        // returns null.
        if (!hasEnoughBytes(totalCount, nameLength)) {
            offset -= 2;
            return null;
        }
        
        byte[] bytes = Arrays.copyOfRange(buf, offset, offset + nameLength);
        offset += nameLength;
        
        String name = "";
        try {
            name = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        
        return name.replaceAll("\r\n", "  ").replaceAll("\000", " ");
    }
}
