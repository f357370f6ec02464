/*
 * Runs as a timer task that periodically launches a RequestHandler thread, and as an Observer that
 * reacts when the shared ResponseNode reports a result tagged "3". On a success status it walks
 * the node's sorted file list and submits DownloadHandler or UploadHandler jobs to its own thread
 * pool, or finishes files whose status is "2" by deleting the local copy. Before each file it
 * checks free disk space, and on shortage it signals the SpaceObserver and stops the pass. An
 * AtomicBoolean keeps passes from overlapping, and Preferences are saved before and after each
 * pass.
 */
package com.syvoria.tasks;

import com.syvoria.comm.DownloadHandler;
import com.syvoria.comm.RequestHandler;
import com.syvoria.comm.UploadHandler;
import com.syvoria.response.ResponseNode;
import com.syvoria.utils.Preferences;
import com.norbevik.RequestObject;
import com.syrano.ui.ListFiles;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

public class PingTask extends TimerTask implements Observer
{
    private Logger			m_Log					= Logger.getLogger( "PingTask" );

    private Preferences 	m_gPreferences 	= Preferences.getInstance();

    private ResponseNode 	m_responseNode; 
    private SpaceObserver 	m_spaceNode;
    /**
     * Starts at 3 core and 5 maximum threads, with idle extra threads ending after 10 seconds and
     * waiting jobs held in an unbounded queue; the constructor then resizes it from the response
     * node's concurrency setting.
     */
    private ThreadPoolExecutor m_tPool 				= new ThreadPoolExecutor(3,5,10,TimeUnit.SECONDS, new LinkedBlockingQueue());
    /**
     * True while update() is walking the file list, so a notification that arrives mid-pass is
     * ignored instead of submitting the same files twice.
     */
    private AtomicBoolean 	bBusy 					= new AtomicBoolean(false); 
	
    private RequestObject 	m_oRequestObj 			= null;
    
    public PingTask()
    {
        m_Log.info(" In PingTask.PingTask()");
        m_responseNode 	= m_gPreferences.getResponseNode();
        m_spaceNode 	= m_gPreferences.getSpaceObserver();
        
    	// The maximum is raised before the core size so that the core size never exceeds the
    	// current maximum, which ThreadPoolExecutor can reject; with 4 configured threads the pool
    	// ends at core 4, maximum 6.
    	m_tPool.setMaximumPoolSize( m_responseNode.getConcurrentThreads() + 2 );
        m_tPool.setCorePoolSize( m_responseNode.getConcurrentThreads() );
    }
    
    public void run()
    {
    	
        m_Log.info(" In PingTask.run()");
    	m_Log.info("Processing ping task request...");
    	m_Log.info("bBusy="+bBusy);
    	// Each tick only starts the request on a new thread and returns, so the timer thread is
    	// not held up; the results arrive later through update().
    	Thread t = new Thread( new RequestHandler( 3 ) );
    	t.start();
    }
    
    public void update( Observable o, Object arg )
    {
        m_Log.info(" In PingTask.update()");
    	m_Log.info("bBusy="+bBusy);
        if ( !bBusy.get() )
        {
	        
	        // Only notifications from this task's own response node tagged "3" are handled; the
	        // same node may notify other observers with other tags.
	        if ( o == m_responseNode && arg.equals( String.valueOf( 3 ) ) )
	        {
	        	m_Log.info("Processed ping task request.");

	            // The && evaluates the status first, so the busy flag is claimed only on a "0"
	            // status, and compareAndSet lets just one caller enter when two notifications
	            // race.
	            if (m_responseNode.getStatus().equals("0") && bBusy.compareAndSet(false, true))
	            {
	                m_Log.info(" in ifff m_responseNode.getStatus().equals(Preferences.STATUS_SUCCESS");
	                m_gPreferences.save();
	                // Each entry's key is a file ID; status, type, size and name are all looked up
	                // from the response node by that ID.
	                List oFileSortedList = m_responseNode.getSortedFileList();
	                // iterate through list and process each file object: 
	                Iterator itr = oFileSortedList.iterator();
	                String sStatus = "";
	        	    while ( itr.hasNext() )
	        	    {
	        	        m_Log.info("in itr.hasNext");
	        	        Map.Entry e = (Map.Entry) itr.next();
	        	        String sFileID = (String) e.getKey();
	        	        sStatus = m_responseNode.getFileStatus(sFileID);
	        	        String sType =  m_responseNode.getType(sFileID);
	        	        
	        	        m_Log.info("sFileID="+sFileID);
	        	        m_Log.info("sStatus="+sStatus);
	        	        m_Log.info("sType="+sType);

	        	        long iFileLength = 0;
	        	        try
	        	        {
	        	        	// If the size is not a number the length stays 0, so the disk check
	        	        	// below only requires some free space.
	        	        	iFileLength = Long.valueOf( m_responseNode.getSize(sFileID) );
	        		        m_Log.info("iFileLength="+iFileLength);
	        	        }
	        	        catch (NumberFormatException nfe)
	        	        {
	        	        	m_Log.severe("NumberFormatException in PingTask.update:::"+nfe);
	        	        }
	        	        
	        	        long iDiskFreeSpace = Preferences.CheckFreeSpace();
	        	        
	        	        // A file is processed only when free space is known and strictly larger
	        	        // than its size: 1000 bytes free with a 400-byte file passes, but with a
	        	        // 1000-byte file the difference is 0 and the pass stops.
	        	        if ( iDiskFreeSpace != -1 && ( iDiskFreeSpace - iFileLength ) > 0 )
	        	        {
	        	            m_Log.info("Free ["+iDiskFreeSpace+"] - File: " + sFileID + ", Type: " + sType);
	        	            m_Log.info("before sType.equals(Preferences.FT_DOWNLOAD");
	        	            
	        	            // Type "1" is handled as a download; every other type goes to the
	        	            // upload branch.
	        	            if ( sType.equals( "1" ) )
	        	            {
	        	                m_Log.info("BP ID VALIDATION PASSES");
	        	                if ( sStatus.equals( "0" ) )
	            	            {
	            	                m_Log.info("sStatus.equals(Preferences.FS_BEGIN before DownloadHandler");
	            	            	try
	            	            	{
	            	            		m_tPool.execute( new DownloadHandler( m_responseNode, sFileID, m_tPool ) );
	            	            		// The status moves to "1" only after the pool accepts the
	            	            		// job; if execute throws, the status stays "0" and the
	            	            		// file is tried again on the next pass.
	            	            		m_responseNode.setFileStatus( sFileID, "1" );
	            	                	m_Log.info( "Processing download request for " + sFileID );
	            	                	
	            	            	}
	            	            	catch(RejectedExecutionException ree)
	            	            	{
	            	            		m_Log.severe("RejectedExecutionException in PingTask.update:::"+ree);
	            	            	}
	            	            }
	        	            }
	        	            else
	        	            {
	        	                m_Log.info("In else 155");
	        	                if ( sStatus.equals( "0" ) )
	            	            {
	        	                	try
	        						{
	        	                		m_Log.info("sStatus.equals(Preferences.FS_BEGIN before UploadHandler");
									      	m_tPool.execute( new UploadHandler( m_responseNode, sFileID, m_tPool ) );
									      	m_responseNode.setFileStatus( sFileID, "1" );
									      	m_Log.info( "Processing upload request for " + sFileID );
	        						}
	        						catch(RejectedExecutionException ree)
	        						{
	        							m_Log.severe("RejectedExecutionException in PingTask.update::::::::"+ree);
	        						}
	            	            }
	            	            else if ( sStatus.equals( "2" ) )
			        			{
	            	            	m_Log.info("In sStatus.equals(Preferences.FS_CHECKSUMDONE");
			        				m_Log.info("File ID: " + sFileID + "\tStatus: " + sStatus + "\tSent: " + m_responseNode.getBytesProcessed( sFileID ));
			        	          	m_responseNode.setFileStatus( sFileID, "3" );
			        	          	String sFileName = m_responseNode.getFilename( sFileID );
			        	          	m_Log.info("sFileName="+sFileName);
			        	          	
		        	                if (m_responseNode.getFileStatus(sFileID)=="3" )
		        	                {
		        	                
		        	                	m_Log.info("FileName:"+ sFileName);
		        
		        	                	boolean bFileDelete=ListFiles.deleteFile(sFileName);
		        	                	if(bFileDelete)
		        	                	{
		        	                		m_Log.info("File deleted:"+ sFileName);
		        	                	}
		        	                	else
		        	                	{
		        	                		m_Log.info("File not deleted:"+ sFileName);
		        	                	}
		        	          
		        	                }
			        	          
			        			}
	        	            }
	        
	        	            try
	        	            {
	        	            	// Pauses one second between files, so each pass takes at least one
	        	            	// second per file that had enough space.
	        	            	Thread.sleep(1000);
	        	            }
	        	            catch (InterruptedException ie)
	        	            {
	        	            	m_Log.severe("InterruptedException in PingTask.update:::"+ie);
	        	            }
	        	        }
	        	        else
	        	        {
	        	        	m_Log.info("iDiskFreeSpace == -1");
	        	        	System.out.println( "user.dir" + System.getProperty( "user.dir" ));
	        	        	System.out.println( "File.separator" + System.getProperty( "file.separator" ));
	        	            m_Log.warning( "Insufficient disk space. Cannot process File: " + sFileID + ", Type: " + sType );
	        	            m_Log.severe( "Insufficient disk space. Cannot process File: " + sFileID + ", Type: " + sType );
	        	            // Status 0 and tag "8" report the shortage to the space observer's
	        	            // listeners; the break leaves the remaining files unprocessed until a
	        	            // later pass.
	        	            m_spaceNode.setStatus( 0 );
	        	            m_spaceNode.notifyObservers( String.valueOf( 8 ) );
	        	            break;
	        	        }
	        	    }
	        	    // The list is emptied after the pass, so the next notification works only on
	        	    // whatever list the response node holds by then.
	        	    oFileSortedList.clear();
	        	    oFileSortedList = null;
	        	    m_gPreferences.save();
	        	    // Clearing the flag last lets the next "3" notification start a new pass.
	        	    bBusy.set(false);
	            }
	        }
        }
    }

}
