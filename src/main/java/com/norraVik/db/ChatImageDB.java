/*
 * Stores chat image records (id, name, time, url) in a table of its own for each hash key, and
 * reads them back as ChatImage lists in several windows: all rows newest first, the newest N, N
 * rows after an id, up to 30 rows at or before an id, the 30 oldest, and N rows before an id. Each
 * reader builds its query with readAllKeyByCmd, which returns null for an empty table, so every
 * reader then returns an empty list. Each reader builds a ChatImage with the encoded URL and a
 * thumbnail URL made from the raw stored URL. readLastIndex and getSeqLocation give the highest id
 * and an id's position for paging.
 */
package com.norraVik.db;

import android.database.Cursor;
import android.util.Log;

import com.norraVik.misc.CCURLEncoder;
import com.norraVik.objects.ChatImage;
import com.norraVik.task.CCDownloadThumImageTask;

import java.util.ArrayList;

public class ChatImageDB extends DBbase {

    private static final String IMG_ID="image_id";
    private static final String IMG_NAME="image_name";
    private static final String IMG_TIME="image_time";
    private static final String IMG_URL="image_url";
    
    private static final String[] ALL_KEYS={
            IMG_ID,
            IMG_NAME,
            IMG_TIME,
            IMG_URL
       };

    /**
     * Prefix only; the constructor appends the hash key, so key 42 gives the table "img_42".
     */
    private String m_tableName="img_";
    
    /**
     * Row cap for the readOld overloads that take no size argument.
     */
    public static final int MAX_IMG_REQUIRE=30;
    
    public ChatImageDB(CCDatabaseManager _dbmgr, int _hashKeyID){
        
        m_tableName+=_hashKeyID;
        // Because image_id is the primary key, "replace into" overwrites an existing row with the
        // same id instead of failing. The four placeholders follow the column order of the create
        // statement.
        String _insertCMD="replace into "+m_tableName+" values(?,?,?,?)";
        
        String _createCMD="create table if not exists "+m_tableName+" (image_id integer primary key, image_name nvarchar(128), image_time integer, image_url nvarchar(128));";
        // Uses the base no-arg constructor plus init, because the table name is only complete
        // after the hash key is appended above.
        init(_dbmgr, m_tableName, _createCMD, _insertCMD);
    }
    
    public void insert(ChatImage _pic){
        // Order must match the table columns: id, name, time, url.
        Object[] _param={
                _pic.getIndex(),
                _pic.getName(),
                _pic.getTime(),
                _pic.getUrl()
                };
        super.replace(_param);
    }
    
    public ArrayList<ChatImage> readAll(){
        
        ArrayList<ChatImage> _res=new ArrayList<>();
        
        // Every row, highest id first, with no limit.
        String _query="select * from "+m_tableName+" order by image_id desc";
        Cursor _cursor=readAllKeyByCmd(_query);
        
        if(_cursor!=null){
            
            while(_cursor.moveToNext()){
                int id=_cursor.getInt(_cursor.getColumnIndex(IMG_ID));
                String name=_cursor.getString(_cursor.getColumnIndex(IMG_NAME));
                int time=_cursor.getInt(_cursor.getColumnIndex(IMG_TIME));
                String url=_cursor.getString(_cursor.getColumnIndex(IMG_URL));
                
                // The stored URL stays raw; the object gets its encoded form, and the thumbnail
                // URL is derived from the raw value. Every reader in this class does the same.
                ChatImage _tmp=new ChatImage(id, name, CCURLEncoder.encode(url), time, CCDownloadThumImageTask.makeThumURL(url));
                _res.add(_tmp);
            }
            
            _cursor.close();
        }
        
        return _res;
        
    }
    
    /**
     * Returns the newest _size rows in descending id order; with ids 1..5 and _size 3 the result
     * is 5, 4, 3. The size check runs after each add, so a _size of 0 or less still yields one row
     * when the table has any.
     */
    public ArrayList<ChatImage> readNew(int _size){
        
        ArrayList<ChatImage> _res=new ArrayList<>();
        
        String _query="select * from "+m_tableName+" order by image_id desc";
        Cursor _cursor=readAllKeyByCmd(_query);
        
        if(_cursor!=null){
            
            while(_cursor.moveToNext()){
                int id=_cursor.getInt(_cursor.getColumnIndex(IMG_ID));
                String name=_cursor.getString(_cursor.getColumnIndex(IMG_NAME));
                int time=_cursor.getInt(_cursor.getColumnIndex(IMG_TIME));
                String url=_cursor.getString(_cursor.getColumnIndex(IMG_URL));
                
                ChatImage _tmp=new ChatImage(id, name, CCURLEncoder.encode(url), time, CCDownloadThumImageTask.makeThumURL(url));
                _res.add(_tmp);
                
                if(_res.size()>=_size)
                    break;
            }
            
            _cursor.close();
        }
        
        return _res;
        
    }
    
    /**
     * Walks ids in ascending order and skips any id not greater than _index, so it returns up to
     * _size rows that come after _index. With ids 1..10, _index 4 and _size 3, the result is 5, 6,
     * 7.
     */
    public ArrayList<ChatImage> readNew(int _size, int _index){
        
        ArrayList<ChatImage> _res=new ArrayList<>();
        
        String _query="select * from "+m_tableName+" order by image_id asc";
        Cursor _cursor=readAllKeyByCmd(_query);
        
        if(_cursor!=null){
            
            while(_cursor.moveToNext()){
                int id=_cursor.getInt(_cursor.getColumnIndex(IMG_ID));
                if(id<=_index)
                    continue;
                
                String name=_cursor.getString(_cursor.getColumnIndex(IMG_NAME));
                int time=_cursor.getInt(_cursor.getColumnIndex(IMG_TIME));
                String url=_cursor.getString(_cursor.getColumnIndex(IMG_URL));
                
                ChatImage _tmp=new ChatImage(id, name, CCURLEncoder.encode(url), time, CCDownloadThumImageTask.makeThumURL(url));
                _res.add(_tmp);
                
                if(_res.size()>=_size)
                    break;
            }
            
            _cursor.close();
        }
        
        return _res;
        
    }
    
    /**
     * Includes _index itself (only ids greater than it are skipped) and walks downward, up to
     * MAX_IMG_REQUIRE rows. With ids 1..50 and _index 40, the result is 40 down to 11.
     */
    public ArrayList<ChatImage> readOld(int _index){
        
        ArrayList<ChatImage> _res=new ArrayList<>();
        
        String _query="select * from "+m_tableName+" order by image_id desc";
        Cursor _cursor=readAllKeyByCmd(_query);
        
        if(_cursor!=null){
            
            while(_cursor.moveToNext()){
                int id=_cursor.getInt(_cursor.getColumnIndex(IMG_ID));
                if(id>_index)
                    continue;
                
                String name=_cursor.getString(_cursor.getColumnIndex(IMG_NAME));
                int time=_cursor.getInt(_cursor.getColumnIndex(IMG_TIME));
                String url=_cursor.getString(_cursor.getColumnIndex(IMG_URL));
                
                ChatImage _tmp=new ChatImage(id, name, CCURLEncoder.encode(url), time, CCDownloadThumImageTask.makeThumURL(url));
                _res.add(_tmp);
                
                if(_res.size()>=MAX_IMG_REQUIRE)
                    break;
            }
            
            _cursor.close();
        }
        
        return _res;
        
    }
    
    /**
     * Ascending order with no filter, so this gives the 30 oldest rows, oldest first.
     */
    public ArrayList<ChatImage> readOld(){
        
        ArrayList<ChatImage> _res=new ArrayList<>();
        
        String _query="select * from "+m_tableName+" order by image_id asc";
        Cursor _cursor=readAllKeyByCmd(_query);
        
        if(_cursor!=null){
            
            while(_cursor.moveToNext()){
                int id=_cursor.getInt(_cursor.getColumnIndex(IMG_ID));
                
                String name=_cursor.getString(_cursor.getColumnIndex(IMG_NAME));
                int time=_cursor.getInt(_cursor.getColumnIndex(IMG_TIME));
                String url=_cursor.getString(_cursor.getColumnIndex(IMG_URL));
                
                ChatImage _tmp=new ChatImage(id, name, CCURLEncoder.encode(url), time, CCDownloadThumImageTask.makeThumURL(url));
                _res.add(_tmp);
                
                if(_res.size()>=MAX_IMG_REQUIRE)
                    break;
            }
            
            _cursor.close();
        }
        
        return _res;
        
    }
    
    
    /**
     * Unlike readOld(int), this skips _index itself (id >= _index), so it returns up to _size rows
     * strictly older than _index, newest first. With ids 1..10, _index 6 and _size 2, the result
     * is 5, 4.
     */
    public ArrayList<ChatImage> readOld(int _size, int _index){
        
        ArrayList<ChatImage> _res=new ArrayList<>();
        
        String _query="select * from "+m_tableName+" order by image_id desc";
        Cursor _cursor=readAllKeyByCmd(_query);
        
        if(_cursor!=null){
            
            while(_cursor.moveToNext()){
                int id=_cursor.getInt(_cursor.getColumnIndex(IMG_ID));
                if(id>=_index)
                    continue;
                
                String name=_cursor.getString(_cursor.getColumnIndex(IMG_NAME));
                int time=_cursor.getInt(_cursor.getColumnIndex(IMG_TIME));
                String url=_cursor.getString(_cursor.getColumnIndex(IMG_URL));
                
                ChatImage _tmp=new ChatImage(id, name, CCURLEncoder.encode(url), time, CCDownloadThumImageTask.makeThumURL(url));
                _res.add(_tmp);
                
                if(_res.size()>=_size)
                    break;
            }
            
            _cursor.close();
        }
        
        return _res;
        
    }
    
    /**
     * Returns the highest image_id, or 0 when the table is empty because readAllKeyByCmd then
     * returns null.
     */
    public int readLastIndex(){
        String _query="select image_id from "+m_tableName+" order by image_id desc";
        int _index;
        
        Cursor _cursor=readAllKeyByCmd(_query);
        
        if(_cursor==null){
            _index=0;
        }else{
            _cursor.moveToFirst();
            
            _index=_cursor.getInt(_cursor.getColumnIndex(IMG_ID));
            
            // The last row in descending order holds the lowest id; it is read only for the log
            // line.
            _cursor.moveToLast();
            int _test=_cursor.getInt(_cursor.getColumnIndex(IMG_ID));
            
            Log.d("QiSH", "last index Min: "+_test+ " Max: "+_index);
            _cursor.close();
        }
        
        return _index;
    }
    
    /**
     * Returns {1-based position of _seq in ascending id order, total row count}. With ids 3, 7, 9
     * and _seq 7 the result is {2, 3}. An id that is absent gives {0, count}, and an empty table
     * gives {0, 0}.
     */
    public int[] getSeqLocation(int _seq){
        
        int[] _res={0,0};
        
        String _query="select image_id from "+m_tableName+" order by image_id asc";
        Cursor _cursor=readAllKeyByCmd(_query);
        
        if(_cursor!=null){
            int _pos=0;
            // The count is taken before the scan, so it always covers every row even when the loop
            // stops early.
            int _count=_cursor.getCount();
            while(_cursor.moveToNext()){
                if(_cursor.getInt(_cursor.getColumnIndex(IMG_ID))==_seq){
                    _pos=_cursor.getPosition()+1;
                    break;
                }
            }
            
            _cursor.close();
            _res[0]=_pos;
            _res[1]=_count;
        }
        
        return _res;
        
    }
    
}
