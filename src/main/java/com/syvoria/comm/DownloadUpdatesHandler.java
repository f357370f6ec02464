package com.syvoria.comm;

import com.syvoria.response.ResponseNode;
import com.syvoria.utils.PNUtil;
import com.syvoria.utils.Preferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

public class DownloadUpdatesHandler implements Runnable{
	
	private Logger m_Log = Logger.getLogger("DownloadUpdatesHandler");
	
	private Preferences m_gPreferences = Preferences.getInstance();
	private ResponseNode responseNode = null;
	   
	@Override
	public void run()
	{
		m_Log.info("In DownloadUpdatesHandler.run()");
		
		URL url					= null;
		OutputStreamWriter osw 	= null;
		BufferedInputStream bis = null; 
		File oZipFile 			= null;
		FileOutputStream fos 	= null;
		int bytesread 			= 0;
		long iTotalbytesread 	= 0;
		byte[] buffer			= null;
		String strZipfile 		= Preferences.STR_UPDATES_PATH + "SyranoAgent.zip";
		boolean bStatus			= false;
		
		try {
	
			url = new URL(m_gPreferences.getNSDLServerUrl() + "/PNCManager/DownloadUpdatesService");
			m_Log.info("url="+url);
		
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("PNCOMMUNICATIONTYPE", "2");					
     
			osw = new OutputStreamWriter(conn.getOutputStream());
			osw.flush();
			
			String sHeader = conn.getHeaderField(0);
			bytesread 			= 0;
			iTotalbytesread 	= 0;
			buffer = new byte[10240];
				
	      	if (sHeader.endsWith("200 OK")) {
				oZipFile = new File(strZipfile);
				bis = new BufferedInputStream(conn.getInputStream());
				
				fos = new FileOutputStream(oZipFile, false);
				while((bytesread = bis.read(buffer)) != -1) //Read chunk of file
				{
					fos.write(buffer,0,bytesread);//Write to a chunk to a file
					iTotalbytesread += bytesread;			 
				}
		        bStatus = true;
	      	}
	      	else if (sHeader.endsWith("200 200")){
	      		oZipFile = new File(strZipfile);
				bis = new BufferedInputStream(conn.getInputStream());
				
				fos = new FileOutputStream(oZipFile, false);
				while((bytesread = bis.read(buffer)) != -1) //Read chunk of file
				{
					fos.write(buffer,0,bytesread);//Write to a chunk to a file
					iTotalbytesread += bytesread;			 
				}
		        bStatus = true;
	      	}
		} catch (IOException e) {
			m_Log.severe("Error download Syrano updates:"+ e);
		}
		finally{
		   
			try{
		        if(osw != null)    osw.close();
		     }catch(IOException ioe){}
		     
		     try{
		        if(bis != null) bis.close();
		     }catch(IOException e){}
		     
		     try{
		    	 if(fos != null) fos.close();
		     }catch(IOException e){}
		     
		     osw = null; bis = null; fos = null;buffer = null;
		     
		     if (oZipFile != null && bStatus) {	
		    	 
		    	 responseNode = m_gPreferences.getResponseNode();
					
			     if (responseNode.getUpdatesChecksum().equals(PNUtil.getMD5Checksum(strZipfile))) {
			    	// request processUpdate function
			    	m_Log.info("Processing updates...");
			 		bStatus = PNUtil.processUpdates();
			 		
			 		oZipFile.delete();
					oZipFile = null;
					
					if (bStatus) {
						m_Log.info("Processing updates done.");
						
						responseNode.setUpdatesProcessed(1);
						responseNode.notifyObservers(String.valueOf(7));
					}
					else
						m_Log.severe("Processing updates failed in DownloadUpdatesHandler.run().");
			     }
			  }
			
		  }
	}
  	
}
