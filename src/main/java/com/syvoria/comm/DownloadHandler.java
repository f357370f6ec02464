package com.syvoria.comm;

import com.syvoria.response.ResponseNode;
import com.syvoria.utils.FileZipUtil;
import com.syvoria.utils.PNUtil;
import com.syvoria.utils.Preferences;
import com.norbevik.RequestObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

/**
 * The common downloader class to download the files from NSDL server.
 * This class implements Runnable and makes an http request directly.
 * Runs under a ThreadPoolExecutor, which it removes itself from when done.
 */
public class DownloadHandler implements Runnable {
	private Logger m_Log = Logger.getLogger(DownloadHandler.class.getName());
	private Preferences m_gPreferences = Preferences.getInstance();
	private ResponseNode m_response;
	private ThreadPoolExecutor m_tPool;	
	private String m_sFileID, IdoExport;
	private String m_sFilename;
	private int MAX_CHUNK_SIZE = 1048576;
	
	private static final int READ_TIME_OUT = 30000;
	private String destpath;
	private String zipFilePath ="";	
	FileZipUtil fileZipUtil = new FileZipUtil();	
	/**
	 * Object creation for the given fileid using Response Manager.
	 * @param response - ResponseNode
	 * @param sFileID - fileID to be downloaded
	 * @param tPool - ThreadPoolExecutor managing the downloads.
	 */
	public DownloadHandler(ResponseNode response,String sFileID,ThreadPoolExecutor tPool) {
		
		m_response = response;		
		m_sFileID = sFileID;
		m_tPool = tPool;
		IdoExport="IDOExport";
		m_sFilename = m_response.getFilename(m_sFileID);
		String sPath=Preferences.STR_DOWNLOADDIR_PATH + File.separator;
		boolean flag = false;
		flag = m_sFilename.contains(IdoExport);
		
		if (flag) { // IDOExport files
			int index = m_sFilename.lastIndexOf("/");
			if (index != -1) {
				m_sFilename = sPath+ File.separator	+ m_sFilename.substring((index + 1), m_sFilename.length());
			} else {
				index = m_sFilename.lastIndexOf("\\");
				m_sFilename = sPath+ File.separator	+ m_sFilename.substring((index + 1), m_sFilename.length());
			}
			System.out.println("Download File: " + m_sFilename);
			Thread.currentThread().setName(DownloadHandler.class.getName());
		}else{	
			String sTransferDate=m_gPreferences.CheckTransferDate(m_sFileID);
			String sFile_description=m_gPreferences.CheckFileDescription(m_sFileID);
			
			sPath=sPath+sTransferDate+File.separator+sFile_description;
			destpath = sPath;
			
			int index = m_sFilename.lastIndexOf("/");
			if (index != -1) {
				m_sFilename = sPath + File.separator	+ m_sFilename.substring((index + 1), m_sFilename.length());
			} else {
				index = m_sFilename.lastIndexOf("\\");
				m_sFilename = sPath + File.separator	+ m_sFilename.substring((index + 1), m_sFilename.length());
			}
			System.out.println("Download File: " + m_sFilename);
			Thread.currentThread().setName(DownloadHandler.class.getName() + '_' + m_sFileID);
		}
		
	} // ctor
	
	/**
	 * The real downloader task governed under ThreadPoolExecutor.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		
		
		String sFileSubStatus = m_response.getFileSubStatus(m_sFileID);
		if (sFileSubStatus != null) {
			/*
			 * 0	File of current response not downloaded (initial) or Corrupted
			 * 1	File of current response partially downloaded (some more KBs)
			 * 2	File of current response downloaded(not reconciled)
			 */
			if (sFileSubStatus.equals("1")) { 
				m_Log.info("Recovering Download from previous error for FileID: " + m_sFileID);
				downloadFile();
			} else if (sFileSubStatus.equals("2")) { 
				sendAck();
			} else if (!sFileSubStatus.equals("0")) {
				// default download inspite of previous downloads!
				downloadFile();
			} else { // file to be downloaded from scratch
				downloadFile();
			}
		} else { // in case the file substatus is null
			downloadFile();
		}
	} // run
	
	/**
	 * Downloads the file from NSDL server.
	 * can recover a failed download as as well!
	 */
	public void downloadFile() {
		ObjectOutputStream		oos				= null;
		FileOutputStream		fileOut			= null;
		BufferedInputStream		responseIn		= null;
		RequestObject 			oRequestObj 	= null;
		
		long iFileSize 		= Long.parseLong(m_response.getSize(m_sFileID));
		int bytesread 	= 0;
		
		long bytesPosition 	= Long.valueOf(m_response.getBytesProcessed(m_sFileID));
		if (bytesPosition > iFileSize) {
			m_Log.severe("FileID: " + m_sFileID + " incorrect offset, will restart...");
			File oFile = new File(m_sFilename);				
			m_response.setBytesProcessed(m_sFileID, "0");			
			m_response.setFileStatus(m_sFileID, "0");
			m_response.setFileSubStatus(m_sFileID, "0");
			m_response.setPriority(m_sFileID, "0");
			oFile.delete();
			oFile = null;
			m_tPool.remove(this);	
			return;
		}
				
		byte[] buffer = new byte[MAX_CHUNK_SIZE];
		
		// resume from the bytes already processed
		long iTotalbytesread = bytesPosition;
		  	
		m_response.setFileSubStatus(m_sFileID, "0");
		try {
			
			oRequestObj = PNUtil.getDownloadRequest(m_sFileID,String.valueOf(bytesPosition));
			URL url = new URL(m_gPreferences.getNSDLServerUrl() + "/PNCManager/DownloadService");
			
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("PNCOMMUNICATIONTYPE", "2");				
			
			if (oRequestObj != null) {
				oos = new ObjectOutputStream(conn.getOutputStream());
				// send the request to the server		
				oos.writeObject(oRequestObj);
				oos.flush();		
			}
			
			if (oRequestObj != null) {
				// read the response from the server
				responseIn = new BufferedInputStream(conn.getInputStream());
				
				if (responseIn != null) {
					fileOut = new FileOutputStream(new File(m_sFilename), true);
	
					while ((bytesread = responseIn.read(buffer)) != -1) { //Read chunk of file
						if ((iTotalbytesread + bytesread) > iFileSize) {						
							m_Log.severe("FileID: " + m_sFileID + " needs restart.");
							File oFile = new File(m_sFilename);
							m_response.setBytesProcessed(m_sFileID, "0");
							m_response.setFileStatus(m_sFileID, "0");
							iTotalbytesread = 0;
							oFile.delete();
							oFile = null;
							return;
						}
						fileOut.write(buffer, 0, bytesread); //Write to a chunk to a file
						iTotalbytesread += bytesread;
						m_response.setBytesProcessed(m_sFileID, String.valueOf(iTotalbytesread));
					} // while
				} // if responseIn
			} else {
				m_Log.warning("Download request [" + m_sFileID + "] cannot be processed.");
			}
		} catch (SocketTimeoutException ste) {
			m_Log.severe("Download request [" + m_sFileID + "] timed out, STError: " + ste.getMessage());
		} catch (IOException ioe) {
			m_Log.severe("Download request [" + m_sFileID + "] failed, IOError: " + ioe.getMessage());
		} catch (Exception e) {
			m_Log.severe("Download request [" + m_sFileID + "] failed, Error: " + e.getMessage());
		} finally {			
			try {
				if (oos != null){
					oos.close();
				}		
			} catch (IOException ioe) {
				m_Log.severe(ioe.getMessage());
			}		
			
			try {
				if (responseIn != null){				
					responseIn.close();
			    }
		    } catch (IOException ioe) {
		    	m_Log.severe(ioe.getMessage());
		    }			
			
			try {
				if (fileOut != null){
					fileOut.close();
				}
			} catch (IOException ioe) {
				m_Log.severe(ioe.getMessage());
			}	
			
			oos = null; responseIn = null; fileOut = null; buffer = null;
			
			/**
			 * Download verification part after finish the download
			 * If the checksum matches, the file substatus is set to 2
			 */
			boolean bDownloadComplete = false;
				if (iTotalbytesread == (iFileSize)) {
					m_response.setBytesProcessed(m_sFileID, m_response.getSize(m_sFileID));		
					m_response.setFileStatus(m_sFileID, "2");					
					if (PNUtil.getMD5Checksum(m_sFilename).equals(m_response.getChecksum(m_sFileID))) {	
               m_response.setFileSubStatus(m_sFileID,"2");
               bDownloadComplete = true;
               m_Log.info("File ID: " + m_sFileID + "\tStatus: " + m_response.getFileStatus(m_sFileID) + "\tReceived: " + m_response.getBytesProcessed(m_sFileID));
					} else { // checksum failed and restart download
						m_Log.severe("FileID: " + m_sFileID + " checksum failed, will restart download.");
						File oFile = new File(m_sFilename);				
						m_response.setBytesProcessed(m_sFileID, "0");			
						m_response.setFileStatus(m_sFileID, "0");
						m_response.setFileSubStatus(m_sFileID, "0");
						m_response.setPriority(m_sFileID, "0");	
						iTotalbytesread = 0;
						oFile.delete();
						oFile = null;
					}
				} 
				if (!bDownloadComplete) {
					File oFile = new File(m_sFilename);
					m_Log.warning("FileID: " + m_sFileID + " broken download, size: " + oFile.length());
					m_response.setBytesProcessed(m_sFileID, String.valueOf(oFile.length()));
					m_response.setFileStatus(m_sFileID, "0");
					m_response.setFileSubStatus(m_sFileID, "0");
					oFile = null;
				}
			oRequestObj = null;
			if(bDownloadComplete) { 
				sendAck();  // acknowledge the download to the server
				// unzip file after MD5 Checksum done
				if(Preferences.m_unzipFlag.equalsIgnoreCase("Y")){					
					try {
						if(m_sFilename.toUpperCase().endsWith(".ZIP")){
							fileZipUtil.unzip(m_sFilename, destpath);					
							File originalFile = new File(m_sFilename);
							originalFile.delete();
						}	
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			m_tPool.remove(this);			
		}
	} // download
	
  /**
   * Sends the acknoledgement of download completion to the server.
   */
	private boolean sendAck () {
    ObjectOutputStream      oos     = null;
    BufferedReader          bis     = null;
    URL                     url     = null;
    URLConnection conn = null;
    
    String sHeader = "";
    boolean bStatus = false;
    RequestObject reqObject = null;
    char[] buffer = new char[MAX_CHUNK_SIZE];
    
    try {    	
      url = new URL( m_gPreferences.getNSDLServerUrl() + "/PNCManager/DownloadService");
      reqObject = PNUtil.getFileStatusRequest(m_sFileID);
	  reqObject.getM_fileDetails().setFStatus("3");
      if (url != null) {
    	conn = url.openConnection();
        conn.setReadTimeout(READ_TIME_OUT);
        conn.setDoOutput(true);
        conn.setRequestProperty("PNCOMMUNICATIONTYPE", "2");
        
        // send the request to the server
        if (reqObject != null) {
        	    oos = new ObjectOutputStream(conn.getOutputStream());
				oos.writeObject(reqObject);
				oos.flush();			
        }
                         
        sHeader = conn.getHeaderField(0);
        if (sHeader.endsWith("200 OK")) {
        	StringBuffer sStatusResp = new StringBuffer();
			bis = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			long bytesread = 0;
			while ((bytesread = bis.read(buffer)) != -1) {//Read chunk of response
				sStatusResp.append(buffer);
			}			
			if (sStatusResp.toString().contains("<status>0</status>")) {
				m_response.setFileStatus(m_sFileID, "3");
				m_response.setFileSubStatus(m_sFileID, "0");
				m_Log.info("sendAck request [" + m_sFileID + "] successful");
			}

        } else if (sHeader.endsWith("200 200")) {
        	StringBuffer sStatusResp = new StringBuffer();
			bis = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			long bytesread = 0;
			while ((bytesread = bis.read(buffer)) != -1) {//Read chunk of response
				sStatusResp.append(buffer);
			}			
			if (sStatusResp.toString().contains("<status>0</status>")) {
				m_response.setFileStatus(m_sFileID, "3");
				m_response.setFileSubStatus(m_sFileID, "0");
				m_Log.info("sendAck request [" + m_sFileID + "] successful");
			}
		}
      } else {
			m_Log.severe("sendAck request [" + m_sFileID + "] failed, Invalid Response: " + sHeader);
      }  
    } catch (Exception e) {
      m_Log.severe(e.getMessage());
    } finally {
    	try {
			if (oos != null){
				oos.close();
			}		
		} catch (IOException ioe) {
			m_Log.severe(ioe.getMessage());
		}
        try {
            if (bis != null)
                bis.close();
        } catch (IOException e) {m_Log.severe(e.getMessage());}
        
        buffer = null; bis = null; oos = null; conn = null; url = null; reqObject = null;
    } // finally
    return bStatus;
  } // sendAck
  
} // DownloadHandler
