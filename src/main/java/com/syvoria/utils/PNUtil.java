/*
 * Static helpers that build RequestObject instances for the agent's server calls, filling
 * username, session ID and other fields from the shared Preferences singleton and its
 * ResponseNode. Most builders reuse the stored session ID, while registration and signed login
 * generate a fresh one with genGUID. Upload scheduling attaches each file's size and an MD5
 * checksum produced by getMD5Checksum from createChecksum. processUpdates unpacks an update
 * archive into the working directory, and the class cannot be instantiated.
 */
package com.syvoria.utils;

import com.syvoria.servlets.parsers.LSRNode;
import com.norbevik.RequestObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class PNUtil
{
    private static Logger m_Log                    = Logger
                                                         .getLogger( "PNUtil" );
    /**
     * Captured once when the class loads, so every builder reads the same Preferences instance.
     */
    private static Preferences m_gPreferences   = Preferences.getInstance();

    /**
     * Sets how many characters genGUID produces; the character choice itself uses the full length
     * of CHARS.
     */
    private static final int   NUM_CHARS           = 36;
    private static String      CHARS               = "abcdefghijklmonpqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * SecureRandom supplies the index for each generated character.
     */
    private static Random      RANDOM              = new SecureRandom();

    /**
     * Creates a new instance of PNUtil
     * 
     */

    private PNUtil()
    {
        m_Log.info("In PNUtil Constructor");
    }
    
    /**
    * This function creates a Login Request Object that needs to be exported 
    * to XML. 
     * @return 
    */
    
    public static RequestObject getLoginRequest()
    {
        m_Log.info("In PNUtil.getLoginRequest()");
        RequestObject reqObject= new RequestObject();
        
        reqObject.setM_sUsername(m_gPreferences.getUsername());
        reqObject.setM_sPassword(m_gPreferences.getPassword());
        // Login sends the stored password together with the current session ID.
        reqObject.setM_sSessionid(m_gPreferences.getSessionID());
        
        return reqObject;
    }
    
    /**
    * This function creates a Registration Request Object that needs to be exported 
    * to XML. 
     * @return 
    */
    
    public static RequestObject getRegistrationRequest()
    {
        m_Log.info("In PNUtil.getRegistrationRequest()");
        RequestObject reqObject= new RequestObject();
        
        reqObject.setM_sUsername(m_gPreferences.getUsername());
        reqObject.setM_sPassword(m_gPreferences.getPassword());
        reqObject.setM_sNewPassword(m_gPreferences.getResponseNode().getNewPassword());
        // Registration gets a newly generated 36-character session ID instead of the stored one,
        // alongside the new password held by the response node.
        reqObject.setM_sSessionid(genGUID());
        return reqObject;
    }

    /**
    * This function creates a Ping Request Object that needs to be exported 
    * to XML. 
     * @return 
    */
    
    public static RequestObject getPingRequest()
    {
        m_Log.info("In PNUtil.getPingRequest()");
        RequestObject reqObject= new RequestObject();
        
        reqObject.setM_sUsername(m_gPreferences.getUsername());
        reqObject.setM_sSessionid(m_gPreferences.getSessionID());
        
        return reqObject;
    }
    
    /**
    * This function creates a Get File List Request Object that needs to be exported 
    * to XML. 
     * @return 
    */
    
    public static RequestObject getGetCompleteFileListRequest()
    {
        m_Log.info("In PNUtil.getGetCompleteFileListRequest()");
        RequestObject reqObject= new RequestObject();
        
        reqObject.setM_sUsername(m_gPreferences.getUsername());
        reqObject.setM_sSessionid(m_gPreferences.getSessionID());
        
        String sStart 			= m_gPreferences.getStartRow();
        String sMax 			= m_gPreferences.getMaxRows();
        String sDir 			= m_gPreferences.getDirection();
        String sSearchtype 		= m_gPreferences.getSearchtype();
        String sQueryString		= "";
        
        m_Log.info("sStart="+sStart);
        m_Log.info("sMax="+sMax);
        m_Log.info("sDir="+sDir);
        m_Log.info("sSearchtype="+sSearchtype);
        
        // The four paging values are parsed only to check them; a value that fails (including
        // null, which Integer.parseInt and Long.parseLong reject the same way) is replaced by a
        // default: start 0, max 50, dir 1, searchtype 1.
        try
        {
        	long iStart 			= Long.parseLong( sStart );
        }
        catch(NumberFormatException nfe)
        {
            m_Log.severe("NumberFormatException in PNUtil.getGetCompleteFileListRequest() iStart::"+nfe);
            sStart="0";
        }
        
        try
        {
        	int iMax 				= Integer.parseInt( sMax );
        }
        catch(NumberFormatException nfe)
        {
            m_Log.severe("NumberFormatException in PNUtil.getGetCompleteFileListRequest() iMax::"+nfe);
            sMax="50";
        }
        
        try
        {
        	int iDir 				= Integer.parseInt( sDir );
        }
        catch(NumberFormatException nfe)
        {
            m_Log.severe("NumberFormatException in PNUtil.getGetCompleteFileListRequest() iDir::"+nfe);
            sDir="1";
        }
        
        try
        {
        	int iSearchtype 		= Integer.parseInt( sSearchtype );
        }
        catch(NumberFormatException nfe)
        {
            m_Log.severe("NumberFormatException in PNUtil.getGetCompleteFileListRequest() iDir::"+nfe);
            sSearchtype="1";
        }
                
        // With start "abc" and the other values valid, for example max "20", dir "2", searchtype
        // "1", the result is "start=0&max=20&dir=2&searchtype=1".
        sQueryString= "start="+sStart+"&max="+sMax+"&dir="+sDir+"&searchtype="+sSearchtype;
        
        m_Log.info("sQueryString="+sQueryString);

        reqObject.setsQueryString(sQueryString);
        
        return reqObject;
    }
    
    public static RequestObject getUpdateCredentialsRequest()
    {
        m_Log.info("In PNUtil.getUpdateCredentialsRequest()");
        RequestObject reqObject= new RequestObject();
        
        reqObject.setM_sUsername(m_gPreferences.getUsername());
        reqObject.setM_sSessionid(m_gPreferences.getSessionID());
        reqObject.setM_sNewPassword(m_gPreferences.getResponseNode().getNewPassword());
        m_Log.info("In PNUtil.getUpdateCredentialsRequest() new password set");
        
        return reqObject;
    }

    public static RequestObject getUserLogOut(){
        m_Log.info("In PNUtil.getUserLogOut()");
        RequestObject reqObject= new RequestObject();
        
        reqObject.setM_sUsername(m_gPreferences.getUsername());
        reqObject.setM_sSessionid(m_gPreferences.getSessionID());
        
        return reqObject;
        
    }
    
    public static RequestObject getDownloadRequest( String sFileID, String sBytePos )
    {
        m_Log.info("In PNUtil.getDownloadRequests()");
        RequestObject reqObject = new RequestObject();
        
    	reqObject.setM_sUsername(m_gPreferences.getUsername());
        reqObject.setM_sSessionid( m_gPreferences.getSessionID() );
        
        // The file ID and byte position are written into the details object owned by the request,
        // which the builder does not create itself.
        RequestObject.RequestedFileDetails reqFileDetails	= reqObject.getM_fileDetails();
        reqFileDetails.setFileid( sFileID );
        reqFileDetails.setFpos( sBytePos );
        return reqObject;
    }
    
    public static RequestObject getFileStatusRequest( String sFileID )
    {
        m_Log.info("In PNUtil.getFileStatusRequest()");
        RequestObject reqObject= new RequestObject();

        // Only the session ID and file ID are set; no username goes into this request.
        reqObject.setM_sSessionid( m_gPreferences.getSessionID() );
        
        RequestObject.RequestedFileDetails reqFileDetailsObject = reqObject.getM_fileDetails();
        reqFileDetailsObject.setFileid( sFileID );
        
        return reqObject;
 
    }
    
    public static RequestObject getScheduleUploadRequest( LSRNode oNode )
    {
        m_Log.info("In PNUtil.getScheduleUploadRequest()");
        RequestObject requestObj = new RequestObject();
        
        requestObj.setM_sUsername(m_gPreferences.getUsername());
        requestObj.setM_sSessionid(m_gPreferences.getSessionID());
        
        // Each key of the node's file list is used as a local path; Hashtable iteration order is
        // unspecified, so file entries are added in no fixed order.
        Hashtable oTable = oNode.getFileList();
        
        Iterator itr = oTable.keySet().iterator();
        File oFile = null;
        
        long   iFileLength 		= 0;
        String sChecksum 		= "";
        while (itr.hasNext())
        {
        	// get all elements
        	String sFilename = (String)itr.next();
        	oFile 		= new File( sFilename );
        	// File.length() returns 0 for a missing file, and the checksum is then an empty
        	// string, so unreadable files are still listed.
        	iFileLength = oFile.length();
        	sChecksum 	= getMD5Checksum( sFilename );
        	RequestObject.RequestFiles oRequestFileObject = requestObj.createFileObject();
        	oRequestFileObject.setName( sFilename );
        	oRequestFileObject.setDescription( oNode.getDescription( sFilename ) );
        	oRequestFileObject.setSize( String.valueOf(iFileLength) );
        	// Every scheduled upload entry is marked with type "0".
        	oRequestFileObject.setType( "0" );
        	oRequestFileObject.setPriority( oNode.getPriority( sFilename ) );
            oRequestFileObject.setChecksum( sChecksum );
            oFile = null;
        	
            requestObj.addFileObject( oRequestFileObject );
        }
        
        return requestObj;
    }
    
    public static RequestObject getScheduleDownloadRequest( LSRNode oNode )
    {
        m_Log.info("In PNUtil.getScheduleDownloadRequest()");
        RequestObject requestObj = new RequestObject();
        
        requestObj.setM_sUsername(m_gPreferences.getUsername());
        requestObj.setM_sSessionid(m_gPreferences.getSessionID());
        
        Hashtable oTable = oNode.getFileList();
        
        Iterator itr = oTable.keySet().iterator();
        File oFile = null;
        
        long  iFileLength 	= 0;
        long  iPriority 	= 1;
        String sChecksum 	= "";
        
        while (itr.hasNext())
        {
        	String sFilename = (String)itr.next();
        	
        	try
        	{
        		// A missing or non-numeric priority falls back to 1; a value such as "07" is sent
        		// back as "7".
        		iPriority 	=  Integer.parseInt( oNode.getPriority( sFilename ) ); 
        	}
        	catch(NumberFormatException nfe)
        	{
        		iPriority	= 1;
        		m_Log.severe("NumberFormatException in PNUtil.getScheduleDownloadRequest()::"+nfe.getMessage());
        	}
        	
        	// get all elements
        	oFile = new File( sFilename );
        	iFileLength = oFile.length();
        	sChecksum = getMD5Checksum( sFilename );
        	RequestObject.RequestFiles oRequestFileObject = requestObj.createFileObject();
        	oRequestFileObject.setName( sFilename );
        	oRequestFileObject.setDescription( oNode.getDescription( sFilename ) );
        	oRequestFileObject.setPriority( String.valueOf( iPriority ) );
            requestObj.addFileObject( oRequestFileObject );
            oFile = null;
        }
        
        return requestObj;
    }
    
    public static RequestObject getCheckForUpdatesRequest()
    {
        m_Log.info("In PNUtil.getCheckForUpdatesRequest()");
        RequestObject reqObject = new RequestObject();
        
        reqObject.setM_sUsername(m_gPreferences.getUsername());
        reqObject.setM_sSessionid( m_gPreferences.getSessionID() );
        
        return reqObject;
    }
    
    public static String getMD5Checksum( String filename )
    {
        m_Log.info("In PNUtil.getMD5Checksum()");
    	m_Log.info("filename="+filename);
        byte[] b = createChecksum(filename);
        String result = "";

        if ( b != null )
        {
            for (int i=0; i < b.length; i++)
            {
                // Each byte becomes two lowercase hex digits: adding 0x100 forces a three-digit
                // string, and the leading "1" is dropped, so 0x0a gives "10a" then "0a", and -1
                // gives "1ff" then "ff".
                result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
            }
        }
        
        // A null digest leaves the result empty, so callers receive "" for any file that could not
        // be read.
        b = null;
        System.gc();
        return result;
    }
    
    
    private static byte[] createChecksum( String filename )
    {
        m_Log.info("In PNUtil.createChecksum()");
    	m_Log.info("filename="+filename);
        
        MessageDigest complete = null;
        InputStream fis = null;
        // The file is hashed in 50 KB chunks instead of being read into memory at once.
        byte[] buffer = new byte[ 50*1024 ];
        
        try
        {
            fis     = new FileInputStream( filename );
        	complete =  MessageDigest.getInstance("MD5");
            int numRead;
            // The loop stops only at end of stream (-1); a read of 0 bytes adds nothing to the
            // digest and reads again.
            do
            {
                numRead = fis.read(buffer);
                if ( numRead > 0 )
                {
                    complete.update(buffer, 0, numRead);
                }
            }
            while ( numRead != -1 );
        }
    	catch(IOException ioe)
    	{
    	    m_Log.info("IOException in PNUtil.createChecksum()::"+ioe);
    	    // Dropping the digest makes a partly read file return null instead of a hash of the
    	    // bytes read so far.
    	    complete = null;
    	}
    	catch(NoSuchAlgorithmException nsae)
    	{
    	    m_Log.info("NoSuchAlgorithmException in PNUtil.createChecksum()::"+nsae);
    	}
        finally
        {
            buffer = null;
        	try
        	{
        		if (fis !=null) fis.close();
        	} 
	        catch(IOException ioe)
	        {
	    	    m_Log.info("IOException in PNUtil.createChecksum() finally::"+ioe);
	        }
        }
        
        // If MessageDigest.getInstance failed, complete was never assigned, so that case also
        // returns null.
        if ( complete != null )
        {
            return complete.digest();
        }
        
        return null;
    }
    
    public static boolean processUpdates()
    {
        
        m_Log.info("In PNUtil.processUpdates()");
    	// The trailing separator lets entry names be appended directly to build target paths.
    	final String destDir = System.getProperty( "user.dir" ) + File.separator ;
        
        final String strZipfile = Preferences.STR_UPDATES_PATH + "SyranoAgent.zip";
        
        File zipfile 	= new File ( strZipfile );
        
        boolean bStatus = false;
        
        // With no update archive present the method returns false without touching any files.
        if( !zipfile.exists() )  { 
            m_Log.info("No Updates available!");
            zipfile = null;
            return bStatus;
        } 
        
        FileInputStream 	fis = null;
        FileOutputStream 	fos = null;
        byte[] 				outBuffer = null;
        
        try
        {
            fis = new FileInputStream( zipfile );
        	ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        	ZipEntry zipentry;
        	boolean bUnzipfile;
        	// Canonical form resolves "." and ".." segments; with destRoot "/opt/app/", an entry
        	// "../x" resolves to "/opt/x", does not start with the root, and is skipped, and the
        	// trailing separator stops a sibling such as "/opt/app2/" from matching.
        	String destRoot = new File( destDir ).getCanonicalPath() + File.separator;
			
        	while ((zipentry = zis.getNextEntry()) != null)
        	{
				
			    bUnzipfile = true;
				
        		m_Log.info("Unzipping: "+zipentry.getName());
				
				if ( zipentry.isDirectory() )
				{
            		// Directory entries end in '/', so cutting at the last '/' gives the folder
            		// path, for example "lib/ext/" becomes "lib/ext".
            		String filename = destDir + zipentry.getName().substring(0, zipentry.getName().lastIndexOf('/'));
            		File f = new File( filename );
            		if ( !f.exists() )
            			f.mkdirs();
            		bUnzipfile = false;
				}
				
        		// entries resolving outside the target directory are skipped
        		if ( bUnzipfile && !new File( destDir + zipentry.getName() ).getCanonicalPath().startsWith( destRoot ) )
        		{
        			m_Log.warning("Skipping entry outside target directory: "+zipentry.getName());
        			bUnzipfile = false;
        		}
				
        		//extract file if not a directory
        		if ( bUnzipfile )
        		{
        			// Parent folders are created first because an archive may list a file before,
        			// or without, its directory entry; an existing file at the target is
        			// overwritten.
        			new File( destDir + zipentry.getName() ).getParentFile().mkdirs();
        			fos = new FileOutputStream(destDir + zipentry.getName() );
        			outBuffer = new byte[10*1024];
        			for ( int len=0 ; (len = zis.read(outBuffer)) != -1 ; )
        				fos.write( outBuffer,0,len );
        			outBuffer = null;
        			fos.close();
        			fos = null;
        		}
        	}
        	
        	// True is reached only if every entry was read and written without an IOException.
        	bStatus = true;
        	m_Log.info("SyranoAgent is Updated.");
        }
        
        catch(FileNotFoundException e)
        {
        	m_Log.warning("Resource update not found!");
            m_Log.severe("FileNotFoundException in PNUtil.processUpdates()::"+e.getMessage());
        }
        
        catch( IOException e )
        {
        	m_Log.warning("Error opening resource update!");
            m_Log.severe("IOException in PNUtil.processUpdates()::"+e.getMessage());
        }
         
        finally
        {
        	{
                try
                {
                	// Whichever streams are still open after an exception are closed here; fos is
                	// non-null only when a failure happened mid-entry.
                	if (fis !=null) fis.close();
                 	if (fos !=null) fos.close();

                } 
                catch(IOException ioe)
                {
                	outBuffer = null;
                	fis = null;
                	fos = null;
                }
            }
        	
        	zipfile = null;
        } 
    	
        return bStatus;
    }
    

    /**
     * Builds a random identifier of NUM_CHARS characters.
     */
    
    public static String genGUID()
    {
        m_Log.info("In PNUtil.genGUID()");
        StringBuffer oUidBuff 	= new StringBuffer();
        int i					= 0;

        for ( i = 0; i < NUM_CHARS; i++ )
        {
            // Each character is picked by a random index into the 62-character CHARS string, so
            // every result has exactly NUM_CHARS (36) characters from letters and digits.
            oUidBuff.append( CHARS.charAt( RANDOM.nextInt( CHARS.length() ) ) );
        }

        return oUidBuff.toString();
    }

    public static RequestObject getForgotPasswordRequest()
    {
        m_Log.info("In PNUtil.getForgotPasswordRequest()");
        RequestObject reqObject = new RequestObject();
        m_Log.info("In PNUtil.getForgotPasswordRequest() of setM_sUsername of reqObject "+m_gPreferences.getUsername());
        reqObject.setM_sUsername(m_gPreferences.getUsername());
        m_Log.info("In PNUtil.getForgotPasswordRequest() of setM_sUsername "+m_gPreferences.getUsername());
        // This request carries the sign session ID from Preferences rather than the regular
        // session ID.
        reqObject.setM_signSessionId( m_gPreferences.getSignSessionId() );
        return reqObject;
        
    }
    
    public static RequestObject getLoginSignRequest()
    {
        m_Log.info("In PNUtil.getLoginSignRequest()");
        RequestObject reqObject = new RequestObject();
        m_Log.info("In PNUtil.getForgotPasswordRequest() of setM_sUsername of reqObject "+m_gPreferences.getUsername());
        reqObject.setM_sUsername(m_gPreferences.getUsername());
        reqObject.setM_Sign(m_gPreferences.getSignature());
        m_Log.info("In PNUtil.getForgotPasswordRequest() of setM_sUsername "+m_gPreferences.getUsername());
        // Like registration, signed login sends a freshly generated session ID, together with the
        // stored signature.
        reqObject.setM_sSessionid(genGUID());
    	return reqObject;
    }
}
