/*
 * Signs files dropped into a fixed set of subfolders under the configured sign folder and hands
 * them to a per-user upload folder. run() makes one pass over the folders. For each regular file
 * it either moves the file to a dated failure folder because of its extension, or waits to see
 * that its size has stopped changing. It then copies the file into SignTemp, usually under a
 * folder-type prefix, appends a detached PKCS7 signature, copies the result to the upload folder
 * and deletes the original. Files already present in the upload folder or in today's archive
 * folder are moved to the failure folder instead. The signing certificate is chosen through the UI
 * only while the stored issuer DN or serial is blank, and SignTemp is emptied at the end of every
 * pass.
 */
package com.syrano.steady;

import com.syvoria.comm.ServerConstants;
import com.syvoria.utils.Preferences;
import com.tcs.jie.signer.JSign;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JFrame;

/**
 * Runs as a thread. Each start() performs exactly one polling and signing pass and then returns,
 * so any repeated scheduling has to come from the caller.
 */
public final class CUSTFileRename extends Thread {

    /**
     * Static logger shared by run() and the static file helpers, so every log line from this class
     * lands under one logger name.
     */
    private static Logger m_Log2 = Logger.getLogger("SheduleFileRename");
    JFrame frame = new JFrame("ErrorDialog");
    /**
     * Singleton preferences. These supply every folder path, the extension filter and the stored
     * certificate identity, and they receive a newly selected certificate's identity.
     */
    private static Preferences m_gPreferences = Preferences.getInstance();	
    /**
     * Pause in milliseconds between the two size readings of a candidate file. The pause is taken
     * once per candidate file, so ten new files in one folder add about 100 seconds to the pass.
     */
    private static final int WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING = 10000; // 10 Sec

    /**
     * Subfolder names under the sign folder, scanned in this order by the loop in run(). They are
     * index-aligned with CUSTFileTypeList, and the loop's fixed bound of 10 depends on both arrays
     * holding ten entries.
     */
    private String[] CUSTFileFolderList = { "CUSTCSCFlat(Equity)",
											"CUSTCSCFlat(F&O)",
											"CUSTCSCISOMT548(Equity)",
											"CUSTCSCISOMT548(F&O)",
											"CUSTMT54X(instructions)",
											"CUSTDEBTMT54X(instructions)",
											"ECOURIERFILE",
											"IOPFILE\\NSEIT",
											"IOPFILE\\FT", 
											"IOPFILE\\BSE"	};
	
   /**
    * Prefix written before a file's name when it is staged from the folder at the same index. Only
    * indices 0-5 and 7-9 use a prefix; index 6 keeps the original name.
    */
   private String[] CUSTFileTypeList = {    "CUSTCSCNFOFLAT",
											"CUSTCSCFOFLAT",
											"CUSTCSCNFOMT548",
											"CUSTCSCFOMT548",
											"INSTREQTMT548",
											"INSTRDBTMT548",
											"ECOURIERFILE",
											"IOP_NSE.IT",
											"IOP_FT",
											"IOP_BSE"	};
    /**
     * Read once, when the object is constructed. If either value is blank, run() asks for a
     * certificate through the UI and overwrites both fields, so later folders in the same pass use
     * the newly chosen certificate.
     */
    private String nsdl_certificate_serial = m_gPreferences.getM_sNsdl_certificate_serial();
    private String issuer_dn = m_gPreferences.getM_sIssuer_dn();
    /**
     * Set only when a file is diverted to the failure folder; it holds the failure directory plus
     * the run's date.
     */
    private String invalfilename_FailureDir_Todaysdate_folder = "";
    /**
     * Reused for each diverted file and points at the last failure folder created or found.
     */
    File invalidfilenamearchiveFolder = null;
    /**
     * Set by run() to the SignTemp path ending with a separator; isDuplicateFile() lists this
     * folder.
     */
    private String FileSignTemp_Todaysdate_folder = "";

    @Override
    public void run() {

        m_Log2.info("*********** In SheduleFileRenameForTradingMember.run ***********");

        File monitoredFolder = null;
        File FileSignTempFolder = null;
        File CUSTCSCNFOFLAT = null;
		File CUSTCSCFOFLAT = null;
		File CUSTCSCNFOMT548 = null;
		File CUSTCSCFOMT548 = null;
		File INSTREQTMT548 = null;
		File ECOURIERFILE = null;
		File IOPFILE = null;
		
		
        /*
         * Monitored folder
         */
        m_Log2.info("Polling Sign folder for files...");
        // The sign folder's path is given a trailing separator so that subfolder names can be
        // appended directly. An unset value ends the pass before anything else happens.
        String source = m_gPreferences.getSignDir();
	    System.out.println(source);

        if (source == null || source.equals("")) {
            m_Log2.warning("Sign folder not configured: " + source);
            return;
        }
        if (!(source.endsWith("/") || source.endsWith("\\"))) {
            source = source + File.separator;
        } 
        
        // The archive folder is only read here: a file named archive/<today>/<staged name> marks
        // an input as already handled.
        String archival_folder = m_gPreferences.getArchiveDir();
	    System.out.println(archival_folder);

        if (archival_folder == null || archival_folder.equals("")) {
            m_Log2.warning("archival folder not configured: " + source);
            return;
        }
        if (!(archival_folder.endsWith("/") || archival_folder.endsWith("\\"))) {
            archival_folder = archival_folder + File.separator;
        } 
	    
	CUSTCSCNFOFLAT = new File(source + File.separator + "CUSTCSCNFOFLAT" + File.separator);
	CUSTCSCFOFLAT = new File(source + File.separator + "CUSTCSCFOFLAT" + File.separator);
	CUSTCSCNFOMT548 = new File(source + File.separator + "CUSTCSCNFOMT548" + File.separator);
	CUSTCSCFOMT548 = new File(source + File.separator + "CUSTCSCFOMT548" + File.separator);
	INSTREQTMT548 = new File(source + File.separator + "INSTREQTMT548" + File.separator);
	ECOURIERFILE = new File(source + File.separator + "ECOURIERFILE" + File.separator);
	IOPFILE = new File(source + File.separator + "IOPFILE" + File.separator);
	

        monitoredFolder = new File(source);

	    System.out.println(monitoredFolder);
        // A missing sign folder is reported but does not end the pass. Each subfolder is checked
        // for existence below, so none of them are processed in that case.
        if (!monitoredFolder.exists()) {
           m_Log2.warning("Sign folder does not exists: " + monitoredFolder);
           
           try{
        	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Sign folder does not exists.</description>");
    		} catch (Exception e) {
    			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
    		}
        }

        // The upload folder is required. Without it the pass ends before any file is touched.
        String upload = m_gPreferences.getUploadDir();
	    System.out.println(upload);
        if (upload == null || upload.equals("")) {
            m_Log2.warning("Upload folder not configured: " + upload);
        	try{
         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Upload folder not configured.</description>");
     		} catch (Exception e) {
     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
     		}
            return;
        }
        if (!(upload.endsWith("/") || upload.endsWith("\\"))) {
            upload = upload + File.separator;
        }
        // Signed files end up in upload/<username>/. The same location is checked later to
        // recognise a file that was already handed over.
        File fUploadFolder = new File(upload + m_gPreferences.getUsername() + File.separator);
        if (!fUploadFolder.exists()) {
            fUploadFolder.mkdirs();
            m_Log2.warning("FileSignTempFolder folder created: " + fUploadFolder);
        }

        /*
         * Local Temp folder
         */
        
        String FileSignTemp = monitoredFolder + File.separator + "SignTemp";
	    System.out.println(FileSignTemp);
        String todays_Date = "";
	    // The date is computed once per pass. A pass that runs past midnight still uses the start
	    // date for the archive and failure subfolders.
	    todays_Date = getTodaysDate();
	    FileSignTemp = FileSignTemp + File.separator;
	    System.out.println(FileSignTemp);
	    FileSignTemp_Todaysdate_folder = FileSignTemp;
        
        if (FileSignTemp == null || FileSignTemp.equals("")) {
            FileSignTemp = System.getProperty("user.dir") + File.separator + ServerConstants.FILESIGNTEMP_DIR;

        }
        if (!(FileSignTemp.endsWith("/") || FileSignTemp.endsWith("\\"))) {
        	FileSignTemp = FileSignTemp + File.separator;
        }

        // mkdirs creates any missing parents, so SignTemp exists before the first copy into it.
        FileSignTempFolder = new File(FileSignTemp);
        if (!FileSignTempFolder.exists()) {
            FileSignTempFolder.mkdirs();
            m_Log2.warning("FileSignTempFolder folder created: " + FileSignTempFolder);
        }

        m_Log2.info("Source: " + source + ", FileSignTemp: " + FileSignTempFolder);

        m_Log2.info("TIMESTAMP WHILE FileSignTemp:::" + Preferences.getCurrentTimestamp());

        
        // Selects "WINDOWS-MY", the store name Windows uses for the current user's personal
        // certificates, as the JSign certificate store. If this fails, the pass ends before any
        // folder is scanned.
        if (!JSign.setStoreType("WINDOWS-MY")) {
            System.out.println("Error setting the store type... Refer to logs for details");
            try{
         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error setting the store type... Refer to logs for details </description>");
     		} catch (Exception e) {
     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
     		}
            return;
        }
        
        boolean ret = false;
        JSign objSign = null ;
        // A single JSign instance is reused for the optional test signature and for every file in
        // the pass. Each file resets its data and certificate before calling sign().
        objSign = new JSign();
        
        // Walks the ten folders by index. fo selects the subfolder name here and, further down,
        // the name prefix and which staging branch is taken.
        for(int fo=0; fo < 10;fo++){
        	
        	// source already ends with a separator, so the path holds a doubled separator.
        	// java.io.File collapses repeated separators when it normalises the path.
        	File CUSTFolderName = new File(source + File.separator + CUSTFileFolderList[fo] + File.separator);
    	    System.out.println(CUSTFolderName);
            
            if(CUSTFolderName.exists()){
        
	            File[] listOfFilesInMonitoredFolder = CUSTFolderName.listFiles();
	    
		        if (listOfFilesInMonitoredFolder.length < 1) {
		            m_Log2.info("No files in monitor folder");
		            System.out.println("No files in monitor folder");
		        } else {
		
			        /*############################################################
			         * Check Signing certificate if not set
			         ############################################################*/
			        // find signing key in UI
			        if (issuer_dn.trim().equals("") || nsdl_certificate_serial.trim().equals("")) {
			
			            try {
			                ret = objSign.selectSigningCertFromUI(); // set signer cert

			                if (ret == false) {
			                    System.out.println("Error while setting the signer certificate : " + objSign.getErrorMessage());
			                    try{
			                 	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while setting the signer certificate : "+  objSign.getErrorMessage() +"</description>");
			             		} catch (Exception e) {
			             			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
			             		}
			                }
			
			                // Get the nsdl_certificate_serial and store it in preference
			                nsdl_certificate_serial = objSign.getSelectedSignerCertDetails(3);// get the certificate serial of the selected cert as per required format
			                issuer_dn = objSign.getSelectedSignerCertDetails(2); // get the issuer DN of the selected cert as per required format
			                m_gPreferences.setM_sNsdl_certificate_serial(nsdl_certificate_serial);
			                m_gPreferences.setM_sIssuer_dn(issuer_dn);
			                
			                /*##################################################
					         * Signing a test data
					         ###################################################*/
					        String strSignatureFileName = "Test_file.sig";
					        byte[] signature = null;
					        ret = objSign.updateData("test data".getBytes()); // set data to be signed
					
					        if (ret == false) {
					            System.out.println("Error while updating the data : " + objSign.getErrorMessage());
					            try{
					         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while updating the data : "+  objSign.getErrorMessage() +"</description>");
					     		} catch (Exception e) {
					     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
					     		}
					        }
					        // Detached mode means sign() returns only the signature, not the data
					        // wrapped with it.
					        objSign.setDetached(true); //this is detach signature
					        signature = objSign.sign(); // sign the data
					
					        if (signature != null && signature.length > 0) {
					            try {
					                FileOutputStream fos = new FileOutputStream(strSignatureFileName);
					                fos.write(signature);
					                fos.close();
					                System.out.println("Signature <" + strSignatureFileName + "> is successfully generated.");
					            } catch (Exception e) {
					                e.printStackTrace();
					                try{
							         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description>"+  objSign.getErrorMessage() +"</description>");
							     		} catch (Exception e1) {
							     			m_Log2.severe("Exception in STeADYlogger:"+e1.getMessage());
							     		}
					            }
					        } else {
					            System.out.println("Error while signing : " + objSign.getErrorMessage());
					            try{
				             	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while signing : "+  objSign.getErrorMessage() +"</description>");
				         		} catch (Exception e) {
				         			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
				         		}
					        }
			                
			            } catch (Exception e) {
			                e.printStackTrace();
			                try{
			         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while setting the signer certificate : "+  objSign.getErrorMessage() +"</description>");
			     		} catch (Exception e1) {
			     			m_Log2.severe("Exception in STeADYlogger:"+e1.getMessage());
			     		}
			            }
			        }
			
			        /*
			        ##################################################################
			        	Sign the files in folder
			        ##################################################################
			         */
			       
			        try{
		         	   // Logged once per non-empty folder before its files are examined.
		         	   SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> folder Name :"+ source + CUSTFileFolderList[fo] + File.separator +"</description>");
		     		} catch (Exception e) {
		     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
		     		}
		        
			        // Counts files that reached the signing step in this folder, whether or not
			        // signing succeeded. It is reset for every folder.
			        int count = 0;
			        for (int i = 0; i < listOfFilesInMonitoredFolder.length; i++) {
			
			            // Only regular files are handled; subdirectories inside a monitored folder
			            // are ignored.
			            if (listOfFilesInMonitoredFolder[i].isFile()) {
			                try {
			                    String record = listOfFilesInMonitoredFolder[i].getName();
			        		    System.out.println(record);
			
			                    // isAllowed returns false when the extension appears in the
			                    // configured filter, so a listed extension leads into this
			                    // rejection branch.
			                    if (!isAllowed(record)) { // restricted extension: move the file to the failure folder
			                        m_Log2.warning("Skipping, restricted extension filter applied on: " + record);
			                        
			                        String file_source ="", destination ="", todays_date = "" ;
			                        
			                        file_source = CUSTFolderName + File.separator + record ;
			                        File reject = new File(file_source);
			                        
			                        m_Log2.info("file_source="+file_source) ;
			                        // Rejected files go to <failureDir>/<date>/<name>. mkdir
			                        // creates only the last level, so a missing failure directory
			                        // makes the copy throw, and the outer catch logs the error and
			                        // leaves the file in place.
			                        String dest = m_gPreferences.getFailureDir();
			                        todays_date = getTodaysDate();
			                        dest = dest+ File.separator + todays_date ;
			                        m_Log2.info("dest 111="+dest);
			                        File failure_path = new File(dest);
			                        if(failure_path.mkdir()){
			                          m_Log2.info("Date in Failure Folder Created");
			                        }
			                        else{
			                        	m_Log2.info("Date in Failure Folder Already Exists");
			                        }
				                       
			                        dest = dest + File.separator + record;
			                        m_Log2.info("dest 222="+dest);
			                        // A copy followed by a delete acts as a move. The delete runs
			                        // only if copyFile did not throw.
			                        copyFile(reject,dest);
			                        
			                        m_Log2.info("File Copied to failure");
			                        deleteFile(file_source);
			                        m_Log2.info("File Deleted");
			                        try{
					         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Skipping, restricted extension filter applied on: "+ record +"</description>");
					     		} catch (Exception e) {
					     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
					     		}
			                        
			                    } 
			                    else 
			                    {
			                    	// A file already in SignTemp under its unprefixed name is
			                    	// treated as in progress and left in the monitored folder for
			                    	// a later pass.
			                    	File FileSign = new File(FileSignTemp + record); 
		                    		  
		                            if (FileSign.exists()) { // pickup only files not already present in SignTemp directory
		                                m_Log2.info("Skipping, already in Process: " + record);
		                            } else { // pickup

		                                // length() is read before and after the pause on the same
		                                // File object, so the second reading reflects the file's
		                                // current size on disk. Example: 2048 bytes, then 4096
		                                // bytes after the pause; the sizes differ, nothing is
		                                // staged, and the file is reconsidered on the next pass.
		                                long fileSize = listOfFilesInMonitoredFolder[i].length();
		                                
		                                try {
		                                    m_Log2.info("Waiting for " + WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING + " milliseconds");
		                                    Thread.sleep(WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING);
		                                } catch (InterruptedException e) {
		                                    m_Log2.warning(e.getMessage());
		                                    m_Log2.severe("InterruptedException ::" + e.getMessage());
		                                }
		                                long fileSize1 = listOfFilesInMonitoredFolder[i].length();
		
		                                // To make sure that file size are same before and after sleep operation. If sizes are same, that means file has not been updated or changes
		                                if (fileSize == fileSize1) {

		                                    m_Log2.info("Adding file to archive folder : " + FileSignTemp + FileSign.getName());
		                                    
		                                    try{
		                                     	  
		                                        String Sourcefilename= null;
		                                        
		                                        // Folders 0-5 and 7-9 stage under "<type>_<name>".
		                                        // For example, "a.txt" in folder 0 becomes
		                                        // "CUSTCSCNFOFLAT_a.txt". Folder 6 falls to the
		                                        // final else and keeps "a.txt". Sourcefilename
		                                        // carries this staged name into every later step.
		                                        if(fo<=5){
		                                        	
		                                            copyFile(listOfFilesInMonitoredFolder[i], FileSignTemp + CUSTFileTypeList[fo] + "_" + FileSign.getName());
		                            			    System.out.println(listOfFilesInMonitoredFolder[i]);
		                                            Sourcefilename = CUSTFileTypeList[fo] + "_" + FileSign.getName(); 
		                                            try{
		                                         	   SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+ Sourcefilename +"</description>");
		                                     		} catch (Exception e) {
		                                     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
		                                     		}
		                                        }
		
		                                        else if(fo>6){
		                                        	
		                                            copyFile(listOfFilesInMonitoredFolder[i], FileSignTemp + CUSTFileTypeList[fo] + "_" + FileSign.getName());
		                            			    System.out.println(listOfFilesInMonitoredFolder[i]);
		                                            Sourcefilename = CUSTFileTypeList[fo] + "_" + FileSign.getName(); 
		                                            try{
		                                         	   SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+ Sourcefilename +"</description>");
		                                     		} catch (Exception e) {
		                                     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
		                                     		}
		                                        }
		                                        
		                                        else{
		                                        	
		                                        	copyFile(listOfFilesInMonitoredFolder[i], FileSignTemp + FileSign.getName());
		                            			    System.out.println(listOfFilesInMonitoredFolder[i]);
		                                            Sourcefilename = FileSign.getName();
		                                            try{
		                                         	   SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Adding file to Signtemp folder."+ Sourcefilename +"</description>");
		                                     		} catch (Exception e) {
		                                     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
		                                     		}
		                                        }
		                                        
		                                         // Duplicate test on the staged name. The file is
		                                         // signed only if neither upload/<username>/<name>
		                                         // nor archive/<date>/<name> exists; otherwise it is
		                                         // diverted to the failure folder.
		                                         File upload_file = new File(fUploadFolder + File.separator + Sourcefilename);						
						                           	 File archival_file = new File(archival_folder + File.separator + todays_Date + File.separator + Sourcefilename);						
		                                            
						                           	 if ( !upload_file.exists() && !archival_file.exists() ) {
		                               			    	
						                           		 String err_FileSignTemp_failed = FileSignTemp + Sourcefilename;	
						                               	 File err_FileSignTemp_failedfile = new File(err_FileSignTemp_failed);	
				                                         
				                                         try{
				                                                   // Turns on JSign's own debug logging before each
				                                                   // file is signed.
				                                                   JSign.setLoggingEnabled(true); // enabling logging of the jsign, Debug mode
				                                                   byte[] signature = null;
				                        
				                                                   String strDataFileName = FileSignTemp + Sourcefilename;
				                                                   File Source_filename = new File(FileSignTemp + Sourcefilename);
				                                                   // The staged copy, not the original, is what gets
				                                                   // signed. On failure, continue jumps to the next
				                                                   // file without counting this one, and the staged
				                                                   // copy waits for the end-of-pass cleanup.
				                                                   ret = objSign.updateDataFile(strDataFileName); // set the file as data
				                                                   if (ret == false) {
				                                                       System.out.println("Error while updating the data : " + objSign.getErrorMessage());
				                                                       try{
				                                                    	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while updating the data : "+  objSign.getErrorMessage() +" - " + Sourcefilename + "</description>");
				                                                		} catch (Exception e1) {
				                                                			m_Log2.severe("Exception in STeADYlogger:"+e1.getMessage());
				                                                		}
				                                                       continue;
				                                                   }
				                                                   // The certificate is located by issuer DN and
				                                                   // serial, which come either from preferences or from
				                                                   // the UI selection above.
				                                                   ret = objSign.setSigningCertFromStore(issuer_dn, nsdl_certificate_serial); // set signer cert
				                                                   ret = objSign.setSignatureFormat(0); // set signature format
				                                                   if (ret == false) {
				                                                       System.out.println("Error while setting the set Signature Format : " + objSign.getErrorMessage());
				                                                       try{
					                                                	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Error while setting the set Signature Format : "+  objSign.getErrorMessage() +" - " + Sourcefilename + "</description>");
					                                            		} catch (Exception e1) {
					                                            			m_Log2.severe("Exception in STeADYlogger:"+e1.getMessage());
					                                            		} 
				                                                   }
				                                                   objSign.setDetached(true); //this is detach signature
				                                                   // Signs the data set by updateDataFile. A null or
				                                                   // empty result is handled as a signing failure
				                                                   // below.
				                                                   signature = objSign.sign();// sign the data

				                                                   if (signature != null && signature.length > 0) {
				                                                       try {
				                                                    	 
				                                                    	 // Opened in append mode, so the signature text goes
				                                                    	 // after the file's own bytes, between BEGIN and END
				                                                    	 // markers. new String(signature) decodes the bytes
				                                                    	 // with the platform default charset.
				                                                    	 PrintWriter fos = new PrintWriter(new FileOutputStream(strDataFileName, true));
				                                                    	 
				                                                    	 fos.print("-----BEGIN PKCS7-----");
				                                                    	 fos.print(new String(signature));
				                                                    	 fos.print("-----END PKCS7-----");
				                                                    	 
				                                                    	 fos.close();
				                                                    	 
				                                                         System.out.println("Signature datta is successfully generated.");
				                                                         
				                                                     	 // The signed staged file is copied to the upload
				                                                     	 // folder first, and only then is the original
				                                                     	 // deleted. If the copy throws, the original stays in
				                                                     	 // the monitored folder and is seen again on a later
				                                                     	 // pass.
				                                                     	 copyFile(Source_filename , fUploadFolder + File.separator + Sourcefilename );
				                                                    	 delete(listOfFilesInMonitoredFolder[i]);
				                                                    	 
				                                                    	 try{
								                                         	   SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> File Signing Completed : "+ Sourcefilename +"</description>");
								                                     		} catch (Exception e) {
								                                     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								                                     		}
				                                                    	 } catch (Exception e) {
				                                                       		e.printStackTrace();
				                                                          
				                                                       		m_Log2.warning(e.getMessage());
				                                                       		try{
							                                         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> File Signing Failed : "+  e.getMessage() +" - " + Sourcefilename + "</description>");
							                                     		} catch (Exception e1) {
							                                     			m_Log2.severe("Exception in STeADYlogger:"+e1.getMessage());
							                                     		} 
				                                                   }
				                                                 
				                                               } else {
				                                                   System.out.println("Error while signing : " + objSign.getErrorMessage());
				                                                   try{
					                                         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> File Signing Failed : "+  objSign.getErrorMessage() +" - " + Sourcefilename +"</description>");
					                                     			} catch (Exception e1) {
					                                     				m_Log2.severe("Exception in STeADYlogger:"+e1.getMessage());
					                                     		} 
				                                               }
				
				                                           } catch (Exception e) {
				                                               e.printStackTrace();
				                                               m_Log2.warning(e.getMessage());
				                                               try{
					                                         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> File Signing Failed : "+  e.getMessage() +" - " + Sourcefilename +"</description>");
					                                     		} catch (Exception e1) {
					                                     			m_Log2.severe("Exception in STeADYlogger:"+e1.getMessage());
					                                     		} 
				                                           }
		                                            
		                                            
						                                // Incremented for every file that passed the
						                                // duplicate test, including files whose signing
						                                // failed.
						                                count++;
						                           }
						                            else {
							                            	// The staged name already exists in the upload
							                            	// folder or in today's archive, so the file is not
							                            	// signed again. It is moved to the failure folder
							                            	// under its staged name.
							                            	try{
							                         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Skipping, File already sheduled for upload : "+  Sourcefilename +"</description>");
							                     		} catch (Exception e) {
							                     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
							                     		}
							                                // The staged copy is removed at once, so it does not
							                                // take part in the "already in process" check later
							                                // in this pass.
							                                File skiped_file_name = new File(FileSignTemp + Sourcefilename);
							                               delete(skiped_file_name);
							                              												
							                             String invalidfilenamearchive = m_gPreferences.getFailureDir();						
							                             String invalidfilename_todays_Date = "";						
							                             invalidfilename_todays_Date = getTodaysDate();								
						                             // Uses the run's start date (todays_Domain below),
						                             // not a fresh date, so all diverted files of one
						                             // pass share one dated subfolder.
						                             invalidfilenamearchive = invalidfilenamearchive  + File.separator + todays_Date;								
						                             invalfilename_FailureDir_Todaysdate_folder = invalidfilenamearchive;					
						                            						
						                             if (invalidfilenamearchive == null || invalidfilenamearchive.equals("")) {								
						                                 invalidfilenamearchive = System.getProperty("user.dir") + File.separator + ServerConstants.ARCHIVE_DIR +"Invalid_Upload_File_name" + File.separator + todays_Date;						
						                               }						
						                            								
						                             if (!(invalidfilenamearchive.endsWith("/") || invalidfilenamearchive.endsWith("\\"))) {								
						                                 invalidfilenamearchive = invalidfilenamearchive + File.separator;							
						                              }							
						                            							
						                             // mkdirs creates the failure folder and any missing
						                             // parents before the copy.
						                             invalidfilenamearchiveFolder = new File(invalidfilenamearchive);
						                             if (!invalidfilenamearchiveFolder.exists()) {
							                                 invalidfilenamearchiveFolder.mkdirs();		
							                                 m_Log2.warning("Archive folder created: " + invalidfilenamearchiveFolder);											
							                             }
							                            /*  add to archive folder	*/				
							 												
							                         	  try {				
							                         		 // The unsigned original is copied under its staged
							                         		 // name. If this copy fails, continue leaves the
							                         		 // original in the monitored folder and skips the
							                         		 // delete below.
							                         		 copyFile(listOfFilesInMonitoredFolder[i], invalidfilenamearchiveFolder + File.separator + Sourcefilename);		
							                         		 try{
					    		                         	   SheduleFileRename.STeADYlogger("<Lid>2</Lid><description> Skipping, File moved to "+  invalidfilenamearchiveFolder + File.separator + Sourcefilename +"</description>");
					    		                     		} catch (Exception e) {
					    		                     			m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
					    		                     		} 
							                                     								
							                         	  } catch (Exception e) {								
							                                    m_Log2.severe(e.getMessage());							
							                                    continue;
							                            						
							                        	   }					
							                         	  try {				
							                         		 // The original is deleted only after its copy in the
							                         		 // failure folder exists.
							                         		 delete(listOfFilesInMonitoredFolder[i]);							
							                         	  } catch (Exception e) {	
							                         		  m_Log2.severe(e.getMessage());																	
							                         	    }				
						                           }	
		                                                
		                                        
		                                    } catch (Exception e) {
		
			                                        // Any unexpected error while staging or checking
			                                        // duplicates removes the SignTemp entry with the
			                                        // unprefixed name, so the file is not treated as in
			                                        // progress later in the pass.
			                                        m_Log2.severe(e.getMessage());
			                                        delete(FileSign);
			
			                                    }
			                                   } 	
		                            }
			                    }
			                    
			                } catch (Exception e) {
			                    m_Log2.severe(e.getMessage());
			                }
			
			             
			
			            }
			        
			        }
			        // Logged once per non-empty folder with that folder's count.
			        m_Log2.info("Total files schedule for Sign : " + count);
			        try{
	         	   SheduleFileRename.STeADYlogger("<Lid>1</Lid><description> Total files schedule for Sign : "+  count +"</description>");
	     		} catch (Exception e1) {
	     			m_Log2.severe("Exception in STeADYlogger:"+e1.getMessage());
	     		} 
	 
		        }
            }  
            else{
            	System.out.println("Folder doese not exists"+ CUSTFolderName);
            }
  
        }

        /*
        ##########################################################
           Clean signTemp folder
        ##########################################################
         */
        if (FileSignTempFolder.exists()) {
            
            // End-of-pass cleanup. Every regular file in SignTemp is deleted, including signed
            // copies already sent to the upload folder, so staged files never carry over to the
            // next pass.
            File[] listOfFilesSignTemp = FileSignTempFolder.listFiles();
            
            if (listOfFilesSignTemp.length < 1) {
            m_Log2.info("No files in Sign folder");
            System.out.println("No files in Sign folder");
            } else {
            	
			int SignFileCount = 0;
			
			for (int i = 0; i < listOfFilesSignTemp.length; i++) {
				
			    if (listOfFilesSignTemp[i].isFile()) {
			        	try {
			        		delete(listOfFilesSignTemp[i]);
			        	} catch (Exception e) {
			        		m_Log2.warning(e.getMessage());
			        	}
			        } else {
			        		m_Log2.info(listOfFilesSignTemp[i] + "is not file");
			        		System.out.println(listOfFilesSignTemp[i] + "is not file");
						}
			// The counter advances for every entry, files and non-files alike, and whether or not
			// the delete succeeded.
			SignFileCount++;
				
			}
            
			m_Log2.info("Total files removed from Sign temp folder : " + SignFileCount);			
			
            }    
                
        }

    }
  
  
    /**
     * Byte-for-byte copy through a 10 KB buffer. The destination is created if missing and
     * truncated if present. Errors are logged and rethrown, and the finally block closes whichever
     * streams were opened. The destination's parent folder must already exist, or createNewFile
     * throws IOException.
     */
    public static void copyFile(File source, String destination) throws IOException {

        m_Log2.info("****************  In SheduleFileRename.copyFile *****************");
        m_Log2.info("source=" + source.getAbsolutePath());
        m_Log2.info("destination=" + destination);

        File dest = new File(destination);
        if (!dest.exists()) {
            dest.createNewFile();
        }
        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[10240];
            int len;
            // read returns -1 at end of stream, so the loop ends there. Only the first len bytes
            // of the buffer are written, because the last read is usually shorter than 10240.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (Exception e) {
     			m_Log2.severe("Exception in SheduleFileRename.copyFile:::"+e.getMessage());
     			throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            dest = null;
        }
    }

    /**
     * Recursive delete. A directory's children are deleted depth-first before the directory
     * itself, since File.delete removes only empty directories.
     */
    public static boolean delete(File resource) throws IOException {
    

        m_Log2.info("****************  In SheduleFileRename.delete *****************");
        m_Log2.info("resource=" + resource.getAbsolutePath());
		System.out.println("quentin-----------------"+resource);

        if (resource.isDirectory()) {
            File[] childFiles = resource.listFiles();
            for (File child : childFiles) {
                delete(child);
            }
        }
        try {
            if (resource.isFile())
            {
            	resource.delete();
            	return true;
            }
           
        } catch (Exception e) {
            m_Log2.severe("Exception in SheduleFileRename.deleteFile:::" + e.getMessage());
            return false;
        }
        return resource.delete();
    }

    /**
     * Deletes by path and returns false for a path that does not name a regular file, such as a
     * directory or a missing file. run() uses it to remove a rejected file after copying it to the
     * failure folder.
     */
    public static boolean deleteFile(String fileName) {

        m_Log2.info("****************  In SheduleFileRename.deleteFile *****************");
        m_Log2.info("fileName=" + fileName);

        try {
            File resource = new File(fileName);
            if (resource.isFile()) {
                resource.delete();

            } else {
                return false;
            }
        } catch (Exception e) {
            m_Log2.severe("Exception in SheduleFileRename.deleteFile:::" + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Creates path/folder_name one level deep, adding a separator to path when it lacks one. The
     * method returns true on every path through it, so the result cannot signal failure.
     */
    public static boolean folderCreation(String path, String folder_name) {
        m_Log2.info("****************  In SheduleFileRename.folderCreation *****************");
        m_Log2.info("path=" + path);
        m_Log2.info("folder_name=" + folder_name);

        if (!(path.endsWith("/") || path.endsWith("\\"))) {
            path = path + File.separator;
        }

        File NewFolderName = new File(path + folder_name + File.separator);

        if (!NewFolderName.exists()) {
            m_Log2.warning("folder does not exists: " + NewFolderName);
            if (NewFolderName.mkdir()) {
                m_Log2.info("Folder Created : " + NewFolderName);
            } else {
                m_Log2.info(NewFolderName + "Folder Already Exists");
			}

        }
        return true;

    }

    /**
     * checks if the file name with allowed extension can be accepted
     *
     * @param sFilename
     * @return true/false
     */
    private boolean isAllowed(String sFilename) {
    	m_Log2.info(" In SheduleFileRename.isAllowed() ");
        // The filter is a comma-separated list of blocked extensions.
        String filter = m_gPreferences.getUploadFileFilter();
        String ext = "";

        // The extension is the text after the last dot. Example: "report.final.exe" gives "exe",
        // and a name with no dot gives "".
        int index = sFilename.lastIndexOf(".");

        if (index != -1) {
            ext = sFilename.substring(index + 1, sFilename.length());
        }

        // Matching is exact and case-sensitive against each comma-separated entry. With filter
        // "exe,bat", "x.exe" is blocked but "x.EXE" is allowed. An entry with a leading space, as
        // in "exe, bat", never matches "bat".
        if (Arrays.asList(filter.split(",")).contains(ext)) {
            return false;
        }

        return true;
    }
    
    /**
     * Returns the current date in the default time zone as a two-digit day, two-digit month and
     * four-digit year separated by dashes. run() uses this string to name the dated archive and
     * failure subfolders.
     */
    public static String getTodaysDate() {     
    	Date date = new Date();     
    	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");    
    	return sdf.format(date); 
    }
    
    /**
     * checks if the file name with is duplicate
     *
     * @param sFilename
     * @return true/false
     */
    
    private boolean isDuplicateFile(String sFilename) {
    	m_Log2.info(" In SheduleFileRename.isDuplicateFile()");    
    	
    	// Lists SignTemp and reports a duplicate when any entry's absolute path contains sFilename
    	// as a substring. For example, "a.txt" matches a staged "CUSTCSCFOFLAT_a.txt", and text
    	// found in the folder path itself also matches.
    	File file = new File(FileSignTemp_Todaysdate_folder);
    	File [] dup_file = file.listFiles();
		for (File files: dup_file){     		
			if(files.getAbsoluteFile().toString().contains(sFilename)){     			
				return true;     		
			}     	
		}
    	
    	return false;
    }
}
