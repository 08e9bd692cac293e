/*
 * Wraps one Apache Commons Net FTPClient for a single server whose host and credentials SetFtp
 * stores. connectServer builds, connects and logs in that client on demand, and the other
 * operations call it first, so callers only need SetFtp to run beforehand. The client is kept in a
 * field and reused across calls until closeConnect logs out and clears it; the next operation then
 * connects afresh. Errors are printed rather than thrown: boolean and list methods report them as
 * false or null, and void methods return quietly.
 */
package com.norraVik.misc;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class BugReporterFtp{

	/**
	 * Null until connectServer succeeds, and null again after a failed connect or closeConnect; a
	 * non-null value is what marks the session as open.
	 */
	private FTPClient ftpClient = null;
	private String m_host = null; 
	private String m_username = null;
	private String m_pwd = null;
	public BugReporterFtp()
	{

	}
	
	/**
	 * Only stores the values; a client that is already open keeps its old host and login until
	 * closeConnect clears it.
	 */
	public void SetFtp(String _add, String _username, String _pwd)
	{
		m_host = _add;
		m_username = _username;
		m_pwd =  _pwd;
	}
	
	/**
	 * Returns true at once when a client is already held, without checking that its connection is
	 * still alive. Returns false when no host was set or when connect, login or the reply check
	 * fails; each of those paths drops the half-built client so the next call starts over.
	 */
	public  boolean connectServer()
	{
		boolean _ret = false;
		if(m_host != null)
		{		
			if ( ftpClient == null)
			{
				ftpClient = new FTPClient();
				// Port 21 and a 4000 ms connect timeout apply to the connect below; the GBK
				// control encoding governs how file and directory names are sent and read.
				ftpClient.setDefaultPort(21);
				ftpClient.configure(getFtpConfig());						
				ftpClient.setConnectTimeout(4000);
				ftpClient.setControlEncoding("gbk");
	
				try {
					ftpClient.connect(m_host);	
				} catch (SocketException e) {
					e.printStackTrace();
					ftpClient = null;
	                return _ret;
				} catch (IOException e) {
					e.printStackTrace();
					ftpClient = null;
	                return _ret;
				}
				try {
					// The boolean from login is not read; the reply code checked below is the last
					// one from the login exchange, so a rejected login (a non-2xx code) still ends
					// in disconnect and false.
					ftpClient.login(m_username, m_pwd);
				} catch (IOException e) {
					e.printStackTrace();
					try {
						ftpClient.disconnect();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					ftpClient = null;
					Log.e("zjj", "BugReporterFtp, connectServer(), exception3 encountered, return false");
	                return _ret;
				}
				ftpClient.setDefaultPort(21);
				int _reply = ftpClient.getReplyCode();
				if ( !FTPReply.isPositiveCompletion( _reply) ){
					try {
						ftpClient.disconnect();
						ftpClient = null;
						return _ret;
					} catch (IOException e) {
						e.printStackTrace();
						ftpClient = null;
						Log.e("zjj", "BugReporterFtp, connectServer(), exception4 encountered, return false");
		                return _ret;
					}
				}
				// Passive mode makes each later data transfer open its connection from this side
				// to the server.
				ftpClient.enterLocalPassiveMode();
			}
			_ret = true;
		}
		return _ret;
	}

	
    /**
     * 上传文件
     * 
     * @param filePath
     *            上传文件路径
     * @param newName
     *            上传后新文件名
     * @return
     */
    public  boolean uploadFile(String filePath, String newName)
    {
    	boolean _ret = false;
    	connectServer();
        BufferedInputStream buffIn = null;
        try
        {
            buffIn = new BufferedInputStream(new FileInputStream(filePath));
            // Binary type keeps the bytes unchanged during the store; the result is true only when
            // storeFile reports success, and any exception, such as a missing local file, leaves
            // it false.
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            _ret = ftpClient.storeFile(newName, buffIn);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(buffIn != null)
            {
                try
                {
                    buffIn.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return _ret;
    }

    /**
     * 下载文件
     * 
     * @param newName
     *            服务器文件名
     * @param filePath
     *            下载后文件路径
     */
    public  void loadFile(String newName, String filePath)
    {
    	// The output file is opened before retrieveFile runs, so a failed transfer can leave it
    	// empty or partial; the outcome is not returned to the caller.
    	connectServer();
        BufferedOutputStream buffOut = null;
        try
        {
            buffOut = new BufferedOutputStream(new FileOutputStream(filePath));
            ftpClient.retrieveFile(newName, buffOut);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(buffOut != null)
            {
                try
                {
                    buffOut.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Tells the client to parse listings as UNIX-style output, which listFiles and listDirectories
     * below depend on to extract names.
     */
    private static FTPClientConfig getFtpConfig() {
        FTPClientConfig ftpConfig = new FTPClientConfig(
                FTPClientConfig.SYST_UNIX);
        ftpConfig
                .setServerLanguageCode("ISO-8859-1");
        return ftpConfig;
    }

    /**
     * 关闭ftp
     */
    public void closeConnect() {
        // The field is cleared even when logout or disconnect throws, so the next connectServer
        // always builds a new client.
        try {
            if (ftpClient != null) {
            	ftpClient.logout();
                ftpClient.disconnect();
            }
        } catch (Exception e) {
        	Log.e("zjj","ftpClient close connect Fail " 
        		+ (e.getMessage() == null ? "null" : e.getMessage()));
            e.printStackTrace();
        }
        ftpClient = null;
    }
    
    
     public ArrayList<String> ListDirectory()
     {
    	 ArrayList<String> _ret = null;
    	 if (!connectServer()) {
    		 return _ret;
    	 }
    	 try {
			FTPFile[] _sub = ftpClient.listDirectories();
			// Returns null both when the listing is empty and when connecting or listing fails,
			// and a non-empty list of names otherwise.
			if(_sub.length != 0)
			{
				_ret = new ArrayList<String>();
		      	 for( int i=0; i<_sub.length; i++)
		    	 {
		    		 _ret.add(_sub[i].getName());
		    	 }
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
    	 return _ret;
     }
     
     public  ArrayList<String> ListFile()
     {
    	 ArrayList<String> _ret = null;
    	 if (!connectServer()) {
    		 return _ret;
    	 }
    	 try {
			FTPFile[] _sub = ftpClient.listFiles();
			if(_sub.length != 0)
			{
				_ret = new ArrayList<String>();
		      	 for( int i=0; i<_sub.length; i++)
		    	 {
		    		 // Null entries are skipped, so the result can be an empty list, while an
		    		 // empty listing gives null.
		    		 if(_sub[i]!=null)
		    		 {
		    			 _ret.add(_sub[i].getName());
		    		 }
		    	 }
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
    	 return _ret;
     }
     
     public void SetCurrentDirectory(String _path)
     {
    	 if (!connectServer()) {
    		 return;
    	 }
    	 try {
			// The directory change persists on the held client, so later listings, uploads and
			// deletes resolve relative names against it until closeConnect.
			ftpClient.cwd(_path);
		} catch (IOException e) {
			e.printStackTrace();
		}
     }
          
     public void CreateDirectory(String name)
     {
    	 if (!connectServer()) {
    		 return;
    	 }
    	 try {
			ftpClient.mkd(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
     }
     
     public String getCurrentWorkingDirectory()
     {
    	 String _cwd = null;
    	 if (!connectServer()) {
    		 return _cwd;
    	 }
    	 try {
			_cwd = ftpClient.printWorkingDirectory();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	 return _cwd;
     }
     
     public void deleteFile(String _fileName)
     {
     	// Null or empty names return before any connection attempt is made.
     	if(_fileName == null || _fileName.equals(""))
    	{
    		return;
    	}
    	 if (!connectServer()) {
    		 return;
    	 }
    	 try {
			ftpClient.deleteFile(_fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
     }
  
}
