/*
 * Keeps a JSON object of key/value settings in one file whose content is DES-encrypted hex text,
 * via DesUtil. Both constructors resolve the path and load at once. The putters change only memory
 * and mark it dirty; save writes the whole object back when dirty, and getString reads from
 * memory. Puts, gets and save are synchronized on the instance.
 */
package com.norraVik.misc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedJsonStore
{
    /**
     * Either empty or ending in a separator, so directory + fileName forms the full path.
     */
    private String directory = null;
    private String fileName = null;
    
    private JSONObject data = null;
    
    /**
     * Set by the putters and cleared only after a successful write, so save skips the file when
     * nothing has changed.
     */
    private boolean dirty = false;
    /**
     * True until a file loads or a value is put; a missing, unreadable or undecryptable file
     * leaves it true.
     */
    private boolean empty = true;
    
    /** 文件所在目录 + 文件名 */
    public EncryptedJsonStore(String dest)
    {
        // For "a/b/c.dat" this gives directory "a/b/" and fileName "c.dat"; without a slash the
        // whole string is the file name.
        int offset = dest.lastIndexOf("/");
        if (offset != -1)
        {
            directory = dest.substring(0, offset + 1);
            fileName = dest.substring(offset + 1);
        }
        else
        {
            directory = "";
            fileName = dest;
        }
        
        load();
    }
    
    /** 文件所在目录 + 文件名 */
    public EncryptedJsonStore(String directory, String mapFileName)
    {
        this.directory = directory;
        this.fileName = mapFileName;
        load();
    }
    
    private void load()
    {
        File file = new File(directory + fileName);
        boolean loaded = false;
        
        if (file.exists())
        {
            RandomAccessFile f = null;
            try
            {
                f = new RandomAccessFile(file, "rw");
                // The whole file is read into one buffer and treated as hex text, which is
                // decrypted before JSON parsing.
                byte[] bytes = new byte[(int) file.length()];
                f.read(bytes);
                String _str = DesUtil.decryptHex(new String(bytes), "DES_KEY_PLACEHOLDER");
                
                data = new JSONObject(_str);
                loaded = true;
                
                Logger2.wtf("loginInfo", "MapFile(init) : _str size = " + _str.length());
            }
            catch (Exception e)
            {
                // Any read, decrypt or parse failure is only printed; the store then starts from
                // an empty object below.
                e.printStackTrace();
            }
            finally
            {
                if (f != null)
                {
                    try
                    {
                        f.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        if (!loaded)
        { // 加载失败
            data = new JSONObject();
        }
        else
        { // 文件已存在
            this.empty = false;
        }
    }

    public boolean isEmpty()
    {
        return empty;
    }

    public synchronized void putString(String key, String value)
    {
        try
        {
            // A key keeps only its latest value; putting it again replaces the old one.
            data.put(key, value);
            dirty = true;
            this.empty = false;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    public synchronized void putBoolean(String key, boolean value)
    {
        try
        {
            data.put(key, value);
            dirty = true;
            this.empty = false;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    public synchronized void putStringAndSave(String key, String value)
    {
        putString(key, value);
        // The put and the write run under one lock, so no other synchronized call can slip between
        // them.
        save();
    }
    
    public synchronized String getString(String key)
    {
        String val = null;
        try
        {
            // A missing key throws JSONException, which is dropped, so callers get null.
            val = data.getString(key);
        }
        catch (JSONException e)
        {
        }
        return val;
    }
    
    public synchronized void save()
    {
        if (dirty)
        { // 数据已经被修改 才需要重新存档
            File file = new File(directory + fileName);
            RandomAccessFile f = null;
            try
            {
                f = new RandomAccessFile(file, "rw");
                f.write(DesUtil.encryptHex(data.toString(), "DES_KEY_PLACEHOLDER").getBytes());
                // Truncates at the end of the new data, so bytes left by a longer earlier save
                // cannot trail the new content.
                f.setLength(f.getFilePointer());
                // 只有写入成功才清除修改标记
                dirty = false;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (InvalidKeyException e)
            {
                e.printStackTrace();
            }
            catch (InvalidKeySpecException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchPaddingException e)
            {
                e.printStackTrace();
            }
            catch (IllegalBlockSizeException e)
            {
                e.printStackTrace();
            }
            catch (BadPaddingException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (f != null)
                {
                    try
                    {
                        f.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Only removes the file; the loaded data and the dirty and empty flags stay as they are, so a
     * later save with pending changes writes it again.
     */
    public void delete()
    {
        File file = new File(directory + fileName);
        if (file.exists())
        {
            file.delete();
        }
    }
}
