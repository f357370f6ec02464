/*
 * Polls a per-user upload folder on a background thread, screens each file found there and asks a
 * local agent over HTTP to schedule the accepted ones for upload. Each pass of run sleeps, builds
 * the source folder from preferences plus the username, prepares a dated archive folder, then
 * walks the plain files in one directory snapshot. Files with a filtered extension are copied into
 * a dated failure folder and deleted. Files already archived today or already scheduled stay where
 * they are, and the rest must keep their size across a wait before validateFile and
 * validateSignatureFile judge them. Files passing both checks are archived and scheduled, failing
 * files go to the failure folder, and the static helpers log events to a shared file through
 * STeADYlogger.
 */
package com.syrano.ui;

import com.syvoria.comm.ServerConstants;
import com.syvoria.response.ResponseNode;
import com.syvoria.utils.Preferences;
import com.syrano.steady.FileType;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.mortbay.log.Log;

/**
 * Runs as its own thread. The loop only stops when stopRunning clears the flag, and the flag is
 * read only at the top of each pass, so a pass that has already begun, including its opening
 * sleep, still runs to the end.
 */
public final class ListFiles extends Thread {
	
	/**
	 * Java logger used for the detailed trace; business events also go to the separate file
	 * written by STeADYlogger.
	 */
	private static Logger m_Log2 = Logger.getLogger("ListFiles");
	/**
	 * Shared preferences object, read again on every pass, so a change to the upload, archive or
	 * failure directory is picked up at the next poll without restarting the thread.
	 */
	static private Preferences m_gPreferences =  Preferences.getInstance();
	
	/**
	 * Volatile so that a write made by the thread calling stopRunning is seen by the polling
	 * thread on its next loop check.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Milliseconds between passes (30000 ms = 30 s). The sleep comes before the scan, so even the
	 * first scan starts 30 s after the thread starts.
	 */
	private static final int POLL_INTERVAL = 30000;
	/**
	 * Milliseconds to wait between the two size readings of one file. The wait is paid once per
	 * candidate file, so a pass that meets five new files spends at least 50 s waiting.
	 */
	private static final int WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING = 10000;
	/**
	 * Captured once in the constructor and used by run to ask whether an archive path is already
	 * scheduled.
	 */
	private ResponseNode m_responseNode = null;
	/**
	 * Set on every pass to the archive directory plus today's folder name; isDuplicateFile lists
	 * this folder.
	 */
	private String archive_Todaysdate_folder="";
	/**
	 * Set to the failure directory plus the pass's date each time a file fails validation.
	 */
	private String invalfilename_FailureDir_Todaysdate_folder="";
	
	public ListFiles() {
		// The node reference is taken once here, so run keeps using this same object for the whole
		// life of the thread.
		m_responseNode = m_gPreferences.getResponseNode();
	}

	/**
	 * To set the isRunning variable to false, so that the polling loop exits
	 * and stops further processing of files for upload.
	 *
	 */
	public void stopRunning() {
		// Does not interrupt a sleep or a file already being handled; the loop ends at its next
		// condition check.
		isRunning = false;
	}

	/**
	 * One iteration is one poll. Files are never handled twice in one pass, but a file left in the
	 * upload folder (busy, skipped or failed to copy) is looked at again on the next pass.
	 */
	public void run() {
		m_Log2.info("*********** In ListFiles.run ***********");

		// The agent is always reached on localhost at the configured port; every scheduled file
		// gets the same fixed priority "2" and the same description string.
		String local_port = m_gPreferences.getLocalAgentPort();
		String uploadPriority = "2";
		String fileDesc = "NSDL Auto Upload";
		String hostname = "localhost:"+ local_port;		
		File monitoredFolder =null;
		File archivedFolder=null;
		File invalidfilenamearchiveFolder=null;

		// The whole pass repeats until stopRunning is called; no exit path is taken on errors.
		while(isRunning) {
			try {
				// Sleeping first spaces passes even when a pass ends early through continue.
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException ie) {
				// An interrupt is only logged and the pass goes ahead; interrupting the thread
				// does not stop it, only stopRunning does.
				Log.warn("Listfile: interrupted - " + ie.getMessage());
				m_Log2.severe("InterruptedException in ListFiles.run:"+ie.getMessage());
			}
			m_Log2.info("Polling upload folder for files...");
			String source= m_gPreferences.getUploadDir();
			// Without a configured upload directory the pass is skipped entirely, so nothing is
			// archived or rejected.
			if(source == null || source.equals("")) {
				// monitor directory not configured, skip this poll
				m_Log2.warning("Monitor folder not configured: " + monitoredFolder);
				continue;
			} else {
				if(!source.endsWith("/") && !source.endsWith("\\")) {
					source += File.separator;
				}
				// Each user watches a subfolder named after the username, for example "/data/up/"
				// with user "user1" gives "/data/up/user1/".
				source += m_gPreferences.getUsername() + File.separator;
				monitoredFolder = new File(source);
			}

			// The user's folder is never created here; until it exists every pass ends at this
			// point.
			if(!monitoredFolder.exists() ) {
				// monitor directory does not exist, skip this poll
				m_Log2.warning("Monitor folder does not exists: " + monitoredFolder);
				continue;
			}

			String archive= m_gPreferences.getArchiveDir();

			// separate archive folder per day
			String d = "";	
			// Computed once per pass, so all archive and invalid-file folders used in this pass
			// share one date even if the pass runs past midnight.
			d = getTodaysDate();
			// Archive files are split into one folder per day named dd-MM-yyyy under the
			// configured archive directory.
			archive = archive+File.separator+d;
			archive_Todaysdate_folder =archive;

			if(archive == null || archive.equals("")) {
				archive=System.getProperty("user.dir")+File.separator+ServerConstants.ARCHIVE_DIR ;
			}

			// A trailing separator lets archive + record form a path inside the dated folder.
			if(!archive.endsWith("/") && !archive.endsWith("\\")) {
				archive += File.separator;
			}
			archivedFolder = new File(archive);

			// mkdirs also creates any missing parent folders; its boolean result is not checked,
			// and the warning is logged either way.
			if(!archivedFolder.exists() ) {
				archivedFolder.mkdirs();
				m_Log2.warning("Archive folder created: " + archivedFolder);
			}
			m_Log2.info("Source: " + source + ", Archive: " + archive);
			m_Log2.info("TIMESTAMP WHILE HITTING UPLOAD FOLDER:::"+Preferences.getCurrentTimestamp());
			
			// One snapshot per pass; files arriving after this call wait for the next pass.
			File[] listOfFilesInMonitoredFolder = monitoredFolder.listFiles();
			// An empty folder ends the pass before the summary log, so the "Total files" entry is
			// written only for passes that found entries.
			if(listOfFilesInMonitoredFolder.length < 1) {
				m_Log2.info("No files in monitor folder");
				continue;
			}
			
			// Counts files successfully handed to scheduleUploadForTheUser in this pass; reset on
			// every pass.
			int count = 0;
			for(int i=0; i<listOfFilesInMonitoredFolder.length; i++) {
				// Subfolders and other non-regular entries are ignored.
				if(listOfFilesInMonitoredFolder[i].isFile()) {
					// Any exception while handling one file is caught below and logged, so one bad
					// file does not stop the rest of the pass.
					try {
						String record=null;
						// Only the bare file name is used from here on; paths are rebuilt from
						// source, archive or the failure directory.
						record = listOfFilesInMonitoredFolder[i].getName();
						
						//First Check for Unwanted File Extension
						if(!isAllowed(record)) {
							m_Log2.warning("Skipping, restricted extension filter applied on: " + record);
							try {
								// STeADYlogger can throw IOException; wrapping each call keeps a
								// logging failure from breaking the handling of the file.
								STeADYlogger("<Lid>2</Lid><description> Skipping, restricted extension filter applied on: "+record+"</description>");
							} catch(Exception e) {
								m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
							}
							System.err.println("IN SIDE IF");
							String file_source="";
							String destination="";
							String todays_date="";
							
							// source already ends with a separator, so this is the full path of
							// the rejected file.
							file_source = source+ record;
							File reject = new File(file_source);
							m_Log2.info("file_source="+file_source);
							
							// move the rejected file into today's folder under the failure directory
							destination = m_gPreferences.getFailureDir();
							// Rejected files go to failure directory plus a dd-MM-yyyy folder, for
							// example "<failure>/dd-MM-yyyy/name.ext".
							todays_date=getTodaysDate();
							destination = destination+File.separator+todays_date;
							m_Log2.info("dest 111="+destination);
							
							File failure_path = new File(destination);
							// mkdir creates only the last level and returns false both when the
							// folder already exists and when it cannot be made, for example
							// because the failure directory itself is missing; both cases log the
							// "already exists" message.
							if(failure_path.mkdir()){
								m_Log2.info("Date in Failure Folder Created");
							} else {
								m_Log2.info("Date in Failure Folder Already Exists");
							}
							// Same file name inside the dated folder; copyFile truncates and
							// overwrites any earlier file with this name.
							destination = destination+File.separator + record;
							m_Log2.info("dest 222="+destination);
							// Copy before delete: if copyFile throws, deleteFile is not reached,
							// the outer catch logs the error and the file stays in the upload
							// folder for the next pass.
							copyFile(reject, destination);
							m_Log2.info("File Copied to failure");
							deleteFile(file_source);
							m_Log2.info("File Deleted");
										
						}  else {
						
							// Candidate archive location, for example "<archive>/dd-MM-yyyy/" +
							// "name.ext".
							File arch= new File(archive + record);
							//Second Check is isAlreadyInProcess, means if the upload file has been rename 
							//to the same name which is existed in the Archive folder.
							if(arch.exists()) {
								m_Log2.info("Skipping, already in Process: " + record);
							} else if(m_responseNode.isFileAlreadyScheduled(archive + record)) {
								//Third Check isFileAlreadyScheduled, means if the upload files whose name are set
								//differently in the upload folder and that is currently set/unset in the Archive folder.
								m_Log2.info("Skipping, already scheduled: " + record);
							} else {
								// First size reading; together with the second reading after the
								// wait it guards against taking a file that is still being
								// written.
								long fileSize = listOfFilesInMonitoredFolder[i].length();
								try {
									m_Log2.info("Waiting for "+WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING+" milliseconds");
									// An interrupt cuts the wait short but the second reading is
									// still taken and compared.
									Thread.sleep(WAIT_FREQUENCY_TO_CALIM_FILE_NOT_CHANGING);
								} catch (InterruptedException ie2) {
									m_Log2.warning(ie2.getMessage());
									m_Log2.severe("InterruptedException ::" + ie2.getMessage());
								}
								//After waiting check for size again
								long fileSize1 = listOfFilesInMonitoredFolder[i].length();
								// Equal sizes are taken to mean the file is complete; a file that
								// happens to keep its size during the wait is accepted.
								if(fileSize == fileSize1) {
									m_Log2.info("Adding file to archive folder : " + archive + arch.getName());
									try {
										STeADYlogger("<Lid>1</Lid><description> Adding file to archive folder : " + archive + arch.getName()+"</description>");
									} catch(Exception e) {
										m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
									}

									// Both validators always run, even when the first already
									// failed, so each writes its own failure entries; validateFile
									// may also open a blocking dialog.
									String error	 	= validateFile	(listOfFilesInMonitoredFolder[i]);
									String Signerror 	= validateSignatureFile	(listOfFilesInMonitoredFolder[i]);
									System.out.println("Completed validating file");

									// Only a file with both a valid name and a signature block is
									// archived and scheduled.
									if((error == null )&&(Signerror == null )) 
									{
										try {
											// The archived copy is what makes the check above skip
											// this name for the rest of the day; the original
											// stays in the upload folder.
											copyFile(listOfFilesInMonitoredFolder[i], archive + File.separator+ arch.getName());
											// The agent is given the path in the upload folder,
											// not the archived copy. scheduleUploadForTheUser
											// catches its own errors, so count grows whenever this
											// call returns.
											scheduleUploadForTheUser(source + arch.getName(),fileDesc, uploadPriority,hostname);
											try {
												STeADYlogger("<Lid>1</Lid><description> files schedule for upload :" + source + arch.getName()+"</description>");
											} catch(Exception e) {
												m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
											}
											//count used for logs of the nuber of files scheduled for upload
											count += 1;
										} catch (Exception i3) {
											// If copying or scheduling throws, the archive copy is
											// removed so the name is not treated as already in
											// process on the next pass.
											m_Log2.severe(i3.getMessage());
											delete(arch);
										}
									}
									else{
										String invalidfilenamearchive;
										// Invalid files go to the failure directory plus the
										// pass's date d, not to the archive.
										invalidfilenamearchive= m_gPreferences.getFailureDir();
										String invalidfilename_todays_Date="";
										invalidfilename_todays_Date=getTodaysDate();
										invalidfilenamearchive = invalidfilenamearchive+File.separator+d;		
										invalfilename_FailureDir_Todaysdate_folder = invalidfilenamearchive;
										
										if(invalidfilenamearchive == null || invalidfilenamearchive.equals("")) 
										{
											invalidfilenamearchive = System.getProperty("user.dir")+ File.separator+ServerConstants.ARCHIVE_DIR +"Invalid_Upload_File_name"+File.separator+d ;
										}
										// Trailing separator so the folder path and the file name
										// join correctly.
										if(!invalidfilenamearchive.endsWith("/") && !invalidfilenamearchive.endsWith("\\")) 
										{
											invalidfilenamearchive += File.separator;
										}
										invalidfilenamearchiveFolder = new File(invalidfilenamearchive);

										// mkdirs creates the dated folder and any missing parents
										// on first use each day.
										if(!invalidfilenamearchiveFolder.exists() ) 
										{
											invalidfilenamearchiveFolder.mkdirs();
											m_Log2.warning("Archive folder created: " + invalidfilenamearchiveFolder);
										}
										try{
											// If the copy fails, continue skips the delete below,
											// so the file stays in the upload folder and is tried
											// again next pass.
											copyFile(listOfFilesInMonitoredFolder[i], invalidfilenamearchiveFolder+File.separator+arch.getName());										
											try {
												STeADYlogger("<Lid>3</Lid><description> Invalid File moved to " +invalidfilenamearchiveFolder+ File.separator+arch.getName()+"</description>");
											} catch(Exception e) {
												m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
											}
											}catch(Exception i4){
											m_Log2.severe(i4.getMessage());
											continue;
										}
										try{
											// The original is removed only after a successful copy
											// to the failure folder. delete reports failure by
											// returning false, which is not checked, so an
											// undeletable file is seen again next pass.
											delete(listOfFilesInMonitoredFolder[i]);
										}catch(Exception i5){
											m_Log2.severe(i5.getMessage());
										}

									}
								}
							}
						}
					} catch (Exception i2) {
						m_Log2.severe(i2.getMessage());
					}
				}
			}
			// Written once per pass that found at least one entry, even when the count is 0.
			m_Log2.info("Total files schedule for upload : " + count);
			try {
				STeADYlogger("<Lid>3</Lid><description> Total files schedule for upload :"  + count+"</description>");
			} catch(Exception e) {
				m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
			}
		}
		// Reached only after stopRunning has cleared the flag.
		m_Log2.info("Upload monitor stopped");
	}

	/**
	 * Copies source into the destination path, creating or truncating the target. Throws
	 * IOException on failure so run can decide whether to delete the original or remove a partial
	 * copy.
	 */
	public static void copyFile(File source, String destination) throws IOException {
		m_Log2.info("****************  In ListFiles.copyFile *****************");
		m_Log2.info("source="+source.getAbsolutePath());
		m_Log2.info("destination="+destination);
		File dest = new File(destination);
		// createNewFile throws IOException when the parent folder does not exist, so callers must
		// create dated folders first.
		if(!dest.exists()) {
			dest.createNewFile();
		}

		// Create channel on the source
		InputStream in = null;
		// Create channel on the destination
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);
			// Copy bytes from source to destination
			byte[] buf = new byte[10240];
			int len;
			// read returns -1 at end of stream, which ends the loop; only the bytes actually read
			// are written.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch(Exception oe) {
			m_Log2.severe("Exception in ListFiles.copyFile:::"+oe.getMessage());
			// Logged and rethrown so the caller still sees the failure.
			throw oe;
		} finally {
			// Both streams are closed whether the copy succeeded or threw.
			if(in != null) {
				in.close();
			}
			if(out != null) {
				out.close();
			}
			dest = null;			
		}

	}
	
	/**
	 * Deletes a file or a whole folder tree. Children are deleted first because File.delete cannot
	 * remove a non-empty directory. The result is the outcome of deleting the top resource only;
	 * failures on children are not reported.
	 */
	public static boolean delete(File resource) throws IOException {
		m_Log2.info("****************  In ListFiles.delete *****************");
		m_Log2.info("resource="+resource.getAbsolutePath());
		if (resource.isDirectory()){
			File[] childFiles = resource.listFiles();
			for (File child : childFiles){
				delete(child);;
			}
		}
		return resource.delete();
	}
	
	/**
	 * Deletes a single regular file. Returns false for a missing path or a directory; true means a
	 * regular file was found and File.delete was called, whose own boolean result is not
	 * consulted.
	 */
	public static boolean deleteFile(String fileName) {
		m_Log2.info("****************  In ListFiles.deleteFile *****************");
		m_Log2.info("fileName="+fileName);
		try {
			File resource = new File(fileName);
			if(!resource.isFile()){
				return false;
			} else {
				resource.delete();
				return true;
			}
		} catch(Exception df) {
		m_Log2.severe("Exception in ListFiles.deleteFile:::"+df.getMessage());
		return false;
		}
	}
	
	
	/**
	 * Checks the file's extension against the configured upload file filter.
	 * @param sFilename
	 * @return false if the extension is filtered out, true otherwise
	 */
	private boolean isAllowed(String sFilename) {
		// The extension is the text after the last dot, so "a.b.txt" gives "txt" and a name
		// without a dot gives "". The comparison is case-sensitive: a filter "exe,bat" blocks
		// "x.exe" but not "x.EXE".
		m_Log2.info(" In ListFiles.isAllowed() ");
		String filter = m_gPreferences.getUploadFileFilter();
		int index = sFilename.lastIndexOf(".");
		String ext = "";
		if(index != -1) {
			ext = sFilename.substring(index+1, sFilename.length());
		}
		// The filter is split on commas with no trimming, so "exe, bat" holds " bat" and does not
		// block "bat".
		if(Arrays.asList(filter.split(",")).contains(ext)) {
			return false;
		}
		return true;
	}	

	/**
	 * Returns null when exactly two lines contain either the BEGIN or the END PKCS7 marker,
	 * otherwise the "not signed" message. Zero markers, a lone marker or two signature blocks
	 * (four lines) all fail. A line holding both markers counts once.
	 */
	public static String validateSignatureFile(File file) throws FileNotFoundException {

		String Sign_result = null;
		System.out.println("validateSignatureFile " + file);

		String Sign_BEGIN_tag="-----BEGIN PKCS7-----";
		String Sign_END_tag="-----END PKCS7-----";
		int Sign_tag_count=0;
		try {
			FileInputStream fstream = new FileInputStream(file);

			DataInputStream in = new DataInputStream(fstream);
			// Lines are decoded with the platform default charset; only the ASCII markers are
			// looked for.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;

			while ((strLine = br.readLine()) != null) {
				if((strLine.contains(Sign_BEGIN_tag)||(strLine.contains(Sign_END_tag))))
				{		 
					System.out.println(strLine);
					Sign_tag_count=Sign_tag_count+1;
				}

			}
			in.close();

		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
		m_Log2.severe("Sign_tag_count : "+Sign_tag_count);
		System.err.println("Sign_tag_count : "+Sign_tag_count);
		// Example: a file with one BEGIN line and one END line gives 2 and a null result, which
		// run treats as signed.
		if (Sign_tag_count==2) {
			m_Log2.severe("file signed");
			m_Log2.severe(Sign_result);
		}
		else
		{
			// Any non-null string makes run send the file to the failure folder.
			Sign_result = "File is not Signed.";
			try{
				STeADYlogger("<Lid>2</Lid><description> File Verification failed : "+ file.getName()+"</description>");
			}catch(Exception e2) {
				m_Log2.severe("Exception in STeADYlogger:"+e2.getMessage());
			}
			m_Log2.severe(Sign_result);
		}

		return Sign_result;
	}

	/**
	 * Type is chosen from the text before the first underscore, for example "IOP_SP1_data.txt"
	 * gives "IOP" and a name with no underscore gives the whole name. StringTokenizer skips empty
	 * tokens, so "_A_B" gives "A"; a name made only of underscores makes nextToken throw.
	 */
	public static FileType getFileType(File file) {
		m_Log2.severe("Entering fileType of file " + file);
		String fileType = "";
		StringTokenizer stoken = new StringTokenizer(file.getName(), "_");
		fileType = stoken.nextToken();

		m_Log2.severe("Exiting fileType of file" + fileType);
		// FileType.getEnum maps the prefix to a type; validateFile treats a null result as an
		// invalid name.
		return FileType.getEnum(fileType);

	}


	/**
	 * Returns null for an acceptable file or a message naming the first rule it breaks. Checks run
	 * in order: a dot in the name, not ".exe", non-zero length, existence, then a per-type name
	 * rule chosen from the underscore prefix. Only the first four failures open a modal dialog,
	 * which blocks the polling thread until it is dismissed.
	 */
	public static String validateFile(File file) throws FileNotFoundException{
		System.out.println("Entering validateFile() with parameters file= " + file);
		m_Log2.severe("Entering validateFile() with parameters file=" + file);
		String result = null;
		System.out.println("result is "+result);
		System.out.println("1  :: "+!file.getName().contains("."));
		System.out.println("2 :: "+(file.getName().contains(".") && file.getName().substring(file.getName().lastIndexOf(".")).compareToIgnoreCase(".exe")==0));
		System.out.println("3 :: "+(file.length()==0));
		System.out.println("4 :: "+ !file.exists());
		// A name without any dot is rejected before any other check.
		if(!file.getName().contains(".")){
		    System.out.println("1 ");
	        	result = "Not a valid file type. File must have extension.";
		    try{
		    	STeADYlogger("<Lid>2</Lid><description> Not a valid file type. File must have extension."+ file.getName()+"</description>");
	        }catch(Exception e) {
	        	m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
	        }
		    JOptionPane.showMessageDialog(null, "Not a valid file type. File must have extension." + file);
		    m_Log2.severe(result);
	    }
	    else if(file.getName().substring(file.getName().lastIndexOf(".")).compareToIgnoreCase(".exe")==0){
	    	System.out.println("2 ");
	        result = "Not a valid file type. exe files can not be uploaded.";
	        try{
	        	STeADYlogger("<Lid>2</Lid><description> Not a valid file type. "+" exe files can not be uploaded."+ file.getName()+"</description>");
	        }catch(Exception e)
	        {
	        	m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
	        }
	        JOptionPane.showMessageDialog(null, "Not a valid file type. "+" exe files can not be uploaded." + file);
	        m_Log2.severe(result);
	    }
	    else if(file.length()==0){
	    	System.out.println("3 ");
	        result = "Empty File can not be uploaded.";
	        try{
	        	STeADYlogger("<Lid>2</Lid><description> Empty File can not be uploaded."+ file.getName()+"</description>");
	        } catch(Exception e) {
	        	m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
	        }
	        JOptionPane.showMessageDialog(null, "Empty File can not be uploaded. " + file);
	        m_Log2.severe(result);
	    }
	    else if( !file.exists() ){
	    	System.out.println("4 ");
	    	result="File not found.";
	    	try {
	    		STeADYlogger("<Lid>2</Lid><description> File not found."+ file.getName()+"</description>");
	    	}catch(Exception e) {
	    		m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
	    	}
	    	JOptionPane.showMessageDialog(null, "File not found. " + file);		
	    	m_Log2.severe(result);
	    }else {
	        	System.out.println("6");
	        	String filebpID="";
	            System.out.println("entering else condition");
	            // The prefix before the first underscore selects which name rule applies below.
	            FileType fileType = getFileType(file);
	            System.out.println("File Type -"+fileType);
		        List<String> tokens = new ArrayList<String>();
		        // Created up front but only consumed by a branch whose name check passes; the
		        // tokens and fileName it yields are only logged.
		        StringTokenizer stoken = new StringTokenizer(file.getName(), "_");
		        String fileName = "";

		        // A null type skips the switch and falls to the else branch at the end, which also
		        // reports "Invalid File Name."
		        if(fileType != null) switch(fileType){
		                    case IOP_FILE :

						         System.out.println("file " + file.getName() + " is IOP file.");
						         m_Log2.severe("file " + file.getName() + " is IOP file.");

									System.out.println("After tokenizing the file");
									// IOP names need at least three underscore parts with the
									// exact prefix "IOP".
									if(isValidIOPFile(file)){
										while(stoken.hasMoreTokens()){
											tokens.add(stoken.nextToken());
										}
										String sericeProvider = "";

										// Example: "IOP_SP1_data.txt" gives tokens [IOP, SP1,
										// data.txt], so the second part is read as the provider
										// and the third as the name.
										sericeProvider = tokens.get(1);
										fileName = tokens.get(2);
										
										System.out.println("tokens.System.out.println();get(0):fileType: " + tokens.get(0));
										System.out.println("tokens.get(1):sericeProvider: " + tokens.get(1));
										System.out.println("tokens.get(2):fileName: " + tokens.get(2));
										
										m_Log2.severe("tokens.System.out.println();get(0):fileType: " + tokens.get(0));
										m_Log2.severe("tokens.get(1):sericeProvider: " + tokens.get(1));
										m_Log2.severe("tokens.get(2):fileName: " + tokens.get(2));
										result = null;
										// Valid IOP files return here, so the exit logging at the
										// end of the method is skipped for them.
										return result;
									}else{
										result = "Invalid IOP Name.";
										try{
										STeADYlogger("<Lid>2</Lid><description> Invalid IOP File Name."+ file.getName()+"</description>");
										}catch(Exception e){
											m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
										}
										m_Log2.severe(result);
											System.out.println("result is "+result);
									}
								break;
						case ECOURIER_FILE:
							m_Log2.severe("file " + file.getName() + " is a Ecourier file.");
						    System.out.println("file " + file.getName() + " is a Ecourier file.");

							// ECOURIER names also need at least three parts; on success result
							// stays null and the switch breaks.
							if(isValidECOURIERFile(file)){
								while(stoken.hasMoreTokens()){
									tokens.add(stoken.nextToken());
								}

								fileName = tokens.get(2);
								m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
								m_Log2.severe("tokens.get(2):fileName: " + tokens.get(2));
								
								System.out.println("tokens.get(0):fileType: " + tokens.get(0));
								System.out.println("tokens.get(2):fileName: " + tokens.get(2));

							} else {
								result = "Invalid ECOURIER File Name.";
								try{
								STeADYlogger("<Lid>2</Lid><description> Invalid ECOURIER File Name."+ file.getName()+"</description>");
								}catch(Exception e){
									m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								}
									m_Log2.severe(result);
										System.out.println("result is "+result);
							}
						break;
						// Two-part rule: "CSCNFOFLAT_batch.txt" passes and gives fileName
						// "batch.txt"; acceptance depends only on the validator's result.
						case CSC_NFO_FLAT_FILE: if(isValidCSCNFOFLATFile(file)){
							while(stoken.hasMoreTokens()){
								tokens.add(stoken.nextToken());
							}
							fileName = tokens.get(1);
							m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
							m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
							
							System.out.println("tokens.get(0):fileType: " + tokens.get(0));
							System.out.println("tokens.get(1):fileName: " + tokens.get(1));

							}else{

									result = "Invalid File Name.";
									try{
									STeADYlogger("<Lid>2</Lid><description> Invalid CSC_NFO_FLAT_FILE File Name."+ file.getName()+"</description>");
									}catch(Exception e){
										m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
									}
										m_Log2.severe(result);
											System.out.println("result is "+result);
									}
								break;

						// Same two-part rule with the prefix "CSCFOFLAT".
						case CSC_FO_FLAT_FILE: if(isValidCSCFOFLATFile(file)){
							while(stoken.hasMoreTokens()){
								tokens.add(stoken.nextToken());
							}
							fileName = tokens.get(1);
							
							m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
							m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
							
							System.out.println("tokens.get(0):fileType: " + tokens.get(0));
							System.out.println("tokens.get(1):fileName: " + tokens.get(1));

							}else{

										result = "Invalid File Name.";
										try{
											STeADYlogger("<Lid>2</Lid><description> Invalid CSC_FO_FLAT_FILE File Name."+ file.getName()+"</description>");
										}catch(Exception e){
											m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
										}
											m_Log2.severe(result);
											System.out.println("result is "+result);
											}
								break;

					// Same two-part rule with the prefix "INSTREQTFLAT".
					case INSTR_EQT_FLAT_FILE: if(isValidINSTREQTFLATFile(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

						}else{
								result = "Invalid File Name.";
								try{
									STeADYlogger("<Lid>2</Lid><description> Invalid INSTR_EQT_FLAT_FILE File Name."+ file.getName()+"</description>");
								}catch(Exception e){
									m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								}
											m_Log2.severe(result);
											System.out.println("result is "+result);
								}
								break;
						// Same two-part rule with the prefix "CSCNFOMT598"; this failure branch
						// writes only to the Java logger, not to STeADYlogger.
						case CSC_NFO_MT598_FILE: if(isValidCSCNFOMT598File(file)){
							while(stoken.hasMoreTokens()){
								tokens.add(stoken.nextToken());
							}
							fileName = tokens.get(1);
							
							m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
							m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
							
							System.out.println("tokens.get(0):fileType: " + tokens.get(0));
							System.out.println("tokens.get(1):fileName: " + tokens.get(1));

						}else{
										result = "Invalid File Name.";
											m_Log2.severe(result);
											System.out.println("result is "+result);
										
								}
								break;
						// Same two-part rule with the prefix "CSCFOMT598".
						case CSC_FO_MT598_FILE: if(isValidCSCFOMT598File(file)){
							while(stoken.hasMoreTokens()){
								tokens.add(stoken.nextToken());
							}
							fileName = tokens.get(1);
							
							m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
							m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
							
							System.out.println("tokens.get(0):fileType: " + tokens.get(0));
							System.out.println("tokens.get(1):fileName: " + tokens.get(1));

							}else{
											result = "Invalid File Name.";
											try{
												STeADYlogger("<Lid>2</Lid><description> Invalid CSC_FO_MT598_FILE File Name. "+ file.getName()+"</description>");
											}catch(Exception e){
												m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
											}
											m_Log2.severe(result);
											System.out.println("result is "+result);
											
								}
								break;

						// Same two-part rule with the prefix "INSTREQTMTX".
						case INSTR_EQT_MTX_FILE: if(isValidINSTREQTMTXFile(file)){
							while(stoken.hasMoreTokens()){
								tokens.add(stoken.nextToken());
							}
							fileName = tokens.get(1);
							
							m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
							m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
							
							System.out.println("tokens.get(0):fileType: " + tokens.get(0));
							System.out.println("tokens.get(1):fileName: " + tokens.get(1));

							}else{
									result = "Invalid File Name.";
									try{
										STeADYlogger("<Lid>2</Lid><description> Invalid INSTR_EQT_MTX_FILE File Name. "+ file.getName()+"</description>");
									}catch(Exception e){
										m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
									}
										m_Log2.severe(result);
										System.out.println("result is "+result);
									
							}
							break;
					// Same two-part rule with the prefix "ECNNFOFLAT".
					case ECN_NFO_FLAT_FILE: if(isValidECNNFOFLATFile(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

						}else{
							result = "Invalid File Name.";
							try{
								STeADYlogger("<Lid>2</Lid><description> Invalid ECN_NFO_FLAT_FILE File Name. "+ file.getName()+"</description>");
							}catch(Exception e){
								m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
							}
								m_Log2.severe(result);
								System.out.println("result is "+result);
							
					}
						break;

					// Same two-part rule with the prefix "ECNFOFLAT".
					case ECN_FO_FLAT_FILE: if(isValidECNFOFLATFile(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

							}else{
									result = "Invalid File Name.";
									try{
										STeADYlogger("<Lid>2</Lid><description> Invalid ECN_FO_FLAT_FILE File Name. "+ file.getName()+"</description>");
									}catch(Exception e){
										m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
									}
										m_Log2.severe(result);
										System.out.println("result is "+result);
									
							}
							break;

					// Same two-part rule with the prefix "ECNNFOMT515".
					case ECN_NFO_MT515_FILE: if(isValidECNNFOMT515File(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

						}else{
								result = "Invalid File Name.";
								try{
									STeADYlogger("<Lid>2</Lid><description> Invalid ECN_NFO_MT515_FILE File Name. "+ file.getName()+"</description>");
								}catch(Exception e){
									m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								}
										m_Log2.severe(result);
										System.out.println("result is "+result);
									
							}
							break;

					// Same two-part rule with the prefix "ECNFOMT515"; its log entry uses the NFO
					// wording.
					case ECN_FO_MT515_FILE: if(isValidECNFOMT515File(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

						}else{
								result = "Invalid File Name.";
								try{
									STeADYlogger("<Lid>2</Lid><description> Invalid ECN_NFO_MT515_FILE File Name. "+ file.getName()+"</description>");
								}catch(Exception e){
									m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								}
										m_Log2.severe(result);
										System.out.println("result is "+result);
									
							}
							break;

					// Same two-part rule with the prefix "CUSTCSCNFOFLAT".
					case CUSTCSC_NFO_FLAT_FILE: if(isValidCUSTCSCNFOFLATFile(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

						}else{
								result = "Invalid File Name.";
								try{
								STeADYlogger("<Lid>2</Lid><description> Invalid CUSTCSC_NFO_FLAT_FILE File Name. "+ file.getName()+"</description>");
								}catch(Exception e){
									m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								}
										m_Log2.severe(result);
										System.out.println("result is "+result);
									
							}
							break;

					// Same two-part rule with the prefix "CUSTCSCFOFLAT".
					case CUSTCSC_FO_FLAT_FILE: if(isValidCUSTCSCFOFLATFile(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

						}else{
								result = "Invalid File Name.";
								try{
									STeADYlogger("<Lid>2</Lid><description> Invalid CUSTCSC_FO_FLAT_FILE File Name. "+ file.getName()+"</description>");
								}catch(Exception e){
									m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								}
										m_Log2.severe(result);
										System.out.println("result is "+result);
									
							}
							break;

					// Same two-part rule with the prefix "CUSTCSCNFOMT548".
					case CUSTCSC_NFO_MT548_FILE: if(isValidCUSTCSCNFOMT548File(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

						}else{
								result = "Invalid File Name.";
								try{
									STeADYlogger("<Lid>2</Lid><description> Invalid CUSTCSC_NFO_MT548_FILE File Name. "+ file.getName()+"</description>");
								}catch(Exception e){
									m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								}
										m_Log2.severe(result);
										System.out.println("result is "+result);
									
							}
							break;

					// Same two-part rule with the prefix "CUSTCSCFOMT548".
					case CUSTCSC_FO_MT548_FILE: if(isValidCUSTCSCFOMT548File(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

						}else{
								result = "Invalid File Name.";
								try{
									STeADYlogger("<Lid>2</Lid><description> Invalid CUSTCSC_FO_MT548_FILE File Name. "+ file.getName()+"</description>");
								}catch(Exception e){
									m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								}
										m_Log2.severe(result);
										System.out.println("result is "+result);
									
							}
							break;

					// Same two-part rule with the prefix "INSTREQTMT548".
					case INSTR_EQT_MT548_FILE:  if(isValidINSTREQTMT548File(file)){
						while(stoken.hasMoreTokens()){
							tokens.add(stoken.nextToken());
						}
						fileName = tokens.get(1);
						
						m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
						m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
						
						System.out.println("tokens.get(0):fileType: " + tokens.get(0));
						System.out.println("tokens.get(1):fileName: " + tokens.get(1));

							}else{
									result = "Invalid File Name.";
									try{
										STeADYlogger("<Lid>2</Lid><description> Invalid INSTR_EQT_MT548_FILE File Name. "+ file.getName()+"</description>");
									}catch(Exception e){
										m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
									}
											m_Log2.severe(result);
											System.out.println("result is "+result);
									
							}
							break;

					// Same two-part rule with the prefix "INSTRDBTMT548".
					case INSTR_DBT_MT548_FILE: if(isValidINSTRDBTMT548File(file)){
							while(stoken.hasMoreTokens()){
								tokens.add(stoken.nextToken());
							}
							fileName = tokens.get(1);
							
								m_Log2.severe("tokens.get(0):fileType: " + tokens.get(0));
								m_Log2.severe("tokens.get(1):fileName: " + tokens.get(1));
							
									System.out.println("tokens.get(0):fileType: " + tokens.get(0));
									System.out.println("tokens.get(1):fileName: " + tokens.get(1));

							}else{
								result = "Invalid File Name.";
								try{
									STeADYlogger("<Lid>2</Lid><description> Invalid INSTR_DBT_MT548_FILE File Name. "+ file.getName()+"</description>");
								}catch(Exception e){
									m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
								}
										m_Log2.severe(result);
										System.out.println("result is "+result);
								
									}
									break;
							// Any type that has no case of its own is rejected here.
							default :   result = "Invalid File Name.";
										try{
											STeADYlogger("<Lid>2</Lid><description> Invalid File Name. "+ file.getName()+"</description>");
										}catch(Exception e){
											m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
										}
								m_Log2.severe(result);
								System.out.println("result is "+result);
								System.out.println("Invalid File Name.");

					}else{
							result = "Invalid File Name.";
							try{
								STeADYlogger("<Lid>2</Lid><description> Invalid File Name. "+ file.getName()+"</description>");
							}catch(Exception e){
								m_Log2.severe("Exception in STeADYlogger:"+e.getMessage());
							}
									m_Log2.severe(result);
									System.out.println("result is "+result);
									System.out.println("Invalid File Name.");
						}


		}
		// Every path except a valid IOP file reaches this exit, with result null for an accepted
		// file.
		System.out.println("Exiting validateFile() with result"+result);
		m_Log2.severe("Exiting validateFile() with result"+result);
		return result;


}

	/**
	 * True when splitting the name on "_" yields at least three parts and the first is exactly
	 * "IOP" (case-sensitive). String.split drops trailing empty parts, so "IOP_a_" gives two parts
	 * and false.
	 */
	public static boolean isIOPFile(File file){
		m_Log2.severe("Entering isIOPFile with file " + file);
		System.out.println("Entering isIOPFile with file " + file);
		boolean isIOPFile = false;
		String[] tokens = file.getName().split("_");
		if(tokens.length >= 3){
			if(tokens[0].equals("IOP")){
				isIOPFile = true;
				m_Log2.severe("File is IOPFile " + file);
			}else{
				isIOPFile = false;
			}
		}else{
				isIOPFile = false;
		}
		m_Log2.severe("Exiting isIOPFile with isIOPFile" + isIOPFile);
		System.out.println("Exiting isIOPFile with isIOPFile" + isIOPFile);
		return isIOPFile;
	}


	/**
	 * Same rule as isIOPFile with the prefix "ECOURIER"; every part is also printed to standard
	 * output.
	 */
	public static boolean isECOURIERFile(File file){
		m_Log2.severe("Entering isECOURIERFile with file " + file);
		boolean isECOURIERFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		if(tokens.length >= 3){
			if(tokens[0].equals("ECOURIER")){
				isECOURIERFile = true;
				m_Log2.severe("File is isECOURIERFile " + file);
			}else{
				isECOURIERFile = false;
			}
		}else{
				isECOURIERFile = false;
		}
		m_Log2.severe("Exiting isEcourierFile with isECOURIERFile" + isECOURIERFile);
		return isECOURIERFile;
	}

	/**
	 * Applies the same rule as isIOPFile; this is the version validateFile calls.
	 */
	public static boolean isValidIOPFile(File file){
		m_Log2.severe("Entering isValidIopFile with file " + file);
		System.out.println("Entering isValidIOPFile with file " + file);
		boolean isValidIOPFile = false;
		String[] tokens = file.getName().split("_");
		if(tokens.length >= 3){
			if(tokens[0].equals("IOP")){
				isValidIOPFile = true;
				m_Log2.severe("File is isValidIOPFile " + file);
			}else{
				isValidIOPFile = false;
			}
		}else{
				isValidIOPFile = false;
		}
		m_Log2.severe("Exiting isValidIOPFile with isValidIOPFile" + isValidIOPFile);
		System.out.println("Exiting isIOPFile with isValidIOPFile" + isValidIOPFile);
		return isValidIOPFile;
	}

	/**
	 * Same three-part rule with the prefix "ECOURIER"; validateFile calls this one.
	 */
	public static boolean isValidECOURIERFile(File file){
		m_Log2.severe("Entering isValidECOURIERFile with file " + file);
		boolean isValidECOURIERFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		if(tokens.length >= 3){
			if(tokens[0].equals("ECOURIER")){
				isValidECOURIERFile = true;
				m_Log2.severe("File is isValidECOURIERFile " + file);
			}else{
				isValidECOURIERFile = false;
			}
		}else{
				isValidECOURIERFile = false;
		}
		m_Log2.severe("Exiting isValidECOURIERFile with isValidECOURIERFile" + isValidECOURIERFile);
		return isValidECOURIERFile;
	}

	/**
	 * At least two underscore parts with the first exactly "CSCNFOFLAT". "CSCNFOFLAT_x.txt"
	 * passes; "CSCNFOFLAT.txt" is one part and fails.
	 */
	public static boolean isValidCSCNFOFLATFile(File file){
		m_Log2.severe("Entering isValidCSCNFOFLATFile with file " + file);
		boolean isValidCSCNFOFLATFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);

		if(tokens.length >= 2){
			if(tokens[0].equals("CSCNFOFLAT")){
				isValidCSCNFOFLATFile = true;
				m_Log2.severe("File is isValidCSCNFOFLATFile " + file);
			}else{
				isValidCSCNFOFLATFile = false;
			}
		}else{
				isValidCSCNFOFLATFile = false;
		}
		m_Log2.severe("Exiting isValidCSCNFOFLATFile with isValidCSCNFOFLATFile" + isValidCSCNFOFLATFile);
		return isValidCSCNFOFLATFile;
	}

	/**
	 * At least two parts with the first exactly "CSCFOFLAT".
	 */
	public static boolean isValidCSCFOFLATFile(File file){
		m_Log2.severe("Entering isValidCSCFOFLATFile with file " + file);
		boolean isValidCSCFOFLATFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);

		if(tokens.length >= 2){
			if(tokens[0].equals("CSCFOFLAT")){
				isValidCSCFOFLATFile = true;
				m_Log2.severe("File is isValidCSCFOFLATFile " + file);
			}else{
				isValidCSCFOFLATFile = false;
			}
		}else{
				isValidCSCFOFLATFile = false;
		}
		m_Log2.severe("Exiting isValidCSCFOFLATFile with isValidCSCFOFLATFile" + isValidCSCFOFLATFile);
		return isValidCSCFOFLATFile;
	}

	/**
	 * At least two parts with the first exactly "INSTREQTFLAT".
	 */
	public static boolean isValidINSTREQTFLATFile(File file){
		m_Log2.severe("Entering isValidINSTREQTFLATFile with file " + file);
		boolean isValidINSTREQTFLATFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		
		if(tokens.length >= 2){
			if(tokens[0].equals("INSTREQTFLAT")){
				isValidINSTREQTFLATFile = true;
				m_Log2.severe("File is isValidINSTREQTFLATFile " + file);
			}else{
				isValidINSTREQTFLATFile = false;
			}
		}else{
				isValidINSTREQTFLATFile = false;
		}
		m_Log2.severe("Exiting isValidINSTREQTFLATFile with isValidINSTREQTFLATFile" + isValidINSTREQTFLATFile);
		return isValidINSTREQTFLATFile;
	}

	/**
	 * At least two parts with the first exactly "CSCNFOMT598"; its exit log line carries the
	 * INSTREQTFLAT wording.
	 */
	public static boolean isValidCSCNFOMT598File(File file){
		m_Log2.severe("Entering isValidCSCNFOMT598File with file " + file);
		boolean isValidCSCNFOMT598File = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		
		if(tokens.length >= 2){
			if(tokens[0].equals("CSCNFOMT598")){
				isValidCSCNFOMT598File = true;
				m_Log2.severe("File is isValidCSCNFOMT598File " + file);
			}else{
				isValidCSCNFOMT598File = false;
			}
		}else{
				isValidCSCNFOMT598File = false;
		}
		m_Log2.severe("Exiting isValidINSTREQTFLATFile with isValidINSTREQTFLATFile" + isValidCSCNFOMT598File);
		return isValidCSCNFOMT598File;
	}

	/**
	 * At least two parts with the first exactly "CSCFOMT598".
	 */
	public static boolean isValidCSCFOMT598File(File file){
		m_Log2.severe("Entering isValidCSCFOMT598File with file " + file);
		boolean isValidCSCFOMT598File = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);

		if(tokens.length >= 2){
			if(tokens[0].equals("CSCFOMT598")){
				isValidCSCFOMT598File = true;
				m_Log2.severe("File is isValidCSCFOMT598File " + file);
			}else{
				isValidCSCFOMT598File = false;
			}
		}else{
				isValidCSCFOMT598File = false;
		}
		m_Log2.severe("Exiting isValidINSTREQTFLATFile with isValidINSTREQTFLATFile" + isValidCSCFOMT598File);
		return isValidCSCFOMT598File;
	}

	/**
	 * At least two parts with the first exactly "INSTREQTMTX".
	 */
	public static boolean isValidINSTREQTMTXFile(File file){
		m_Log2.severe("Entering isValidINSTREQTMTXFile with file " + file);
		boolean isValidINSTREQTMTXFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		
		if(tokens.length >= 2){
			if(tokens[0].equals("INSTREQTMTX")){
				isValidINSTREQTMTXFile = true;
				m_Log2.severe("File is isValidINSTREQTMTXFile " + file);
			}else{
				isValidINSTREQTMTXFile = false;
			}
		}else{
				isValidINSTREQTMTXFile = false;
		}
		m_Log2.severe("Exiting isValidINSTREQTMTXFile with isValidINSTREQTMTXFile" + isValidINSTREQTMTXFile);
		return isValidINSTREQTMTXFile;
	}

	/**
	 * At least two parts with the first exactly "ECNNFOFLAT".
	 */
	public static boolean isValidECNNFOFLATFile(File file){
		m_Log2.severe("Entering isValidECNNFOFLATFile with file " + file);
		boolean isValidECNNFOFLATFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		
		if(tokens.length >= 2){
			if(tokens[0].equals("ECNNFOFLAT")){
				isValidECNNFOFLATFile = true;
				m_Log2.severe("File is isValidECNNFOFLATFile " + file);
			}else{
				isValidECNNFOFLATFile = false;
			}
		}else{
				isValidECNNFOFLATFile = false;
		}
		m_Log2.severe("Exiting isValidECNNFOFLATFile with isValidECNNFOFLATFile" + isValidECNNFOFLATFile);
		return isValidECNNFOFLATFile;
	}

	/**
	 * At least two parts with the first exactly "ECNFOFLAT".
	 */
	public static boolean isValidECNFOFLATFile(File file){
		m_Log2.severe("Entering isValidECNFOFLATFile with file " + file);
		boolean isValidECNFOFLATFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		
		if(tokens.length >= 2){
			if(tokens[0].equals("ECNFOFLAT")){
				isValidECNFOFLATFile = true;
				m_Log2.severe("File is isValidECNFOFLATFile " + file);
			}else{
				isValidECNFOFLATFile = false;
			}
		}else{
				isValidECNFOFLATFile = false;
		}
		m_Log2.severe("Exiting isValidECNFOFLATFile with isValidECNFOFLATFile" + isValidECNFOFLATFile);
		return isValidECNFOFLATFile;
	}

	/**
	 * At least two parts with the first exactly "ECNNFOMT515".
	 */
	public static boolean isValidECNNFOMT515File(File file){
		m_Log2.severe("Entering isValidECNNFOMT515File with file " + file);
		boolean isValidECNNFOMT515File = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		
		if(tokens.length >= 2){
			if(tokens[0].equals("ECNNFOMT515")){
				isValidECNNFOMT515File = true;
				m_Log2.severe("File is isValidECNNFOMT515File " + file);
			}else{
				isValidECNNFOMT515File = false;
			}			
		}else{
				isValidECNNFOMT515File = false;
		}
		m_Log2.severe("Exiting isValidECNNFOMT515File with isValidECNNFOMT515File" + isValidECNNFOMT515File);
		return isValidECNNFOMT515File;
	}

	/**
	 * At least two parts with the first exactly "ECNFOMT515".
	 */
	public static boolean isValidECNFOMT515File(File file){
		m_Log2.severe("Entering isValidECNFOMT515File with file " + file);
		boolean isValidECNFOMT515File = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		
		if(tokens.length >= 2){
			if(tokens[0].equals("ECNFOMT515")){
				isValidECNFOMT515File = true;
				m_Log2.severe("File is isValidECNFOMT515File " + file);
			}else{
				isValidECNFOMT515File = false;
			}
		}else{
				isValidECNFOMT515File = false;
		}
		m_Log2.severe("Exiting isValidECNFOMT515File with isValidECNFOMT515File" + isValidECNFOMT515File);
		return isValidECNFOMT515File;
	}

	/**
	 * At least two parts with the first exactly "CUSTCSCNFOFLAT".
	 */
	public static boolean isValidCUSTCSCNFOFLATFile(File file){
		m_Log2.severe("Entering isValidCUSTCSCNFOFLATFile with file " + file);
		boolean isValidCUSTCSCNFOFLATFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		
		if(tokens.length >= 2){
			if(tokens[0].equals("CUSTCSCNFOFLAT")){
				isValidCUSTCSCNFOFLATFile = true;
				m_Log2.severe("File is isValidCUSTCSCNFOFLATFile " + file);
			}else{
				isValidCUSTCSCNFOFLATFile = false;
			}
		}else{
				isValidCUSTCSCNFOFLATFile = false;
		}
		m_Log2.severe("Exiting isValidCUSTCSCNFOFLATFile with isValidCUSTCSCNFOFLATFile" + isValidCUSTCSCNFOFLATFile);
		return isValidCUSTCSCNFOFLATFile;
	}

	/**
	 * At least two parts with the first exactly "CUSTCSCFOFLAT".
	 */
	public static boolean isValidCUSTCSCFOFLATFile(File file){
		m_Log2.severe("Entering isValidCUSTCSCFOFLATFile with file " + file);
		boolean isValidCUSTCSCFOFLATFile = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);
		
		if(tokens.length >= 2){
			if(tokens[0].equals("CUSTCSCFOFLAT")){
				isValidCUSTCSCFOFLATFile = true;
				m_Log2.severe("File is isValidCUSTCSCFOFLATFile " + file);
			}else{
				isValidCUSTCSCFOFLATFile = false;
			}
		}else{
				isValidCUSTCSCFOFLATFile = false;
		}
		m_Log2.severe("Exiting isValidCUSTCSCFOFLATFile with isValidCUSTCSCFOFLATFile" + isValidCUSTCSCFOFLATFile);
		return isValidCUSTCSCFOFLATFile;
	}

	/**
	 * At least two parts with the first exactly "CUSTCSCNFOMT548".
	 */
	public static boolean isValidCUSTCSCNFOMT548File(File file){
		m_Log2.severe("Entering isValidCUSTCSCNFOMT548File with file " + file);
		boolean isValidCUSTCSCNFOMT548File = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);

		if(tokens.length >= 2){
			if(tokens[0].equals("CUSTCSCNFOMT548")){
				isValidCUSTCSCNFOMT548File = true;
				m_Log2.severe("File is isValidCUSTCSCNFOMT548File " + file);
			}else{
				isValidCUSTCSCNFOMT548File = false;
			}
		}else{
			isValidCUSTCSCNFOMT548File = false;
		}
		m_Log2.severe("Exiting isValidCUSTCSCNFOMT548File with isValidCUSTCSCNFOMT548File" + isValidCUSTCSCNFOMT548File);
		return isValidCUSTCSCNFOMT548File;
	}

	/**
	 * At least two parts with the first exactly "CUSTCSCFOMT548".
	 */
	public static boolean isValidCUSTCSCFOMT548File(File file){
		m_Log2.severe("Entering isValidCUSTCSCFOMT548File with file " + file);
		boolean isValidCUSTCSCFOMT548File = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);

		if(tokens.length >= 2){
			if(tokens[0].equals("CUSTCSCFOMT548")){
				isValidCUSTCSCFOMT548File = true;
				m_Log2.severe("File is isValidCUSTCSCFOMT548File " + file);
			}else{
				isValidCUSTCSCFOMT548File = false;
			}
		}else{
				isValidCUSTCSCFOMT548File = false;
		}
		m_Log2.severe("Exiting isValidCUSTCSCFOMT548File with isValidCUSTCSCFOMT548File" + isValidCUSTCSCFOMT548File);
		return isValidCUSTCSCFOMT548File;
	}

	/**
	 * At least two parts with the first exactly "INSTREQTMT548".
	 */
	public static boolean isValidINSTREQTMT548File(File file){
		m_Log2.severe("Entering isValidINSTREQTMT548File with file " + file);
		boolean isValidINSTREQTMT548File = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);

		if(tokens.length >= 2){
			if(tokens[0].equals("INSTREQTMT548")){
				isValidINSTREQTMT548File = true;
				m_Log2.severe("File is isValidINSTREQTMT548File " + file);
			}else{
				isValidINSTREQTMT548File = false;
			}
		}else{
				isValidINSTREQTMT548File = false;
		}
		m_Log2.severe("Exiting isValidINSTREQTMT548File with isValidINSTREQTMT548File" + isValidINSTREQTMT548File);
		return isValidINSTREQTMT548File;
	}

	/**
	 * At least two parts with the first exactly "INSTRDBTMT548".
	 */
	public static boolean isValidINSTRDBTMT548File(File file){
		m_Log2.severe("Entering isValidINSTRDBTMT548File with file " + file);
		boolean isValidINSTRDBTMT548File = false;
		String[] tokens = file.getName().split("_");
		for(int i=0;i<tokens.length;i++)
			System.out.println(tokens[i]);

		if(tokens.length >= 2){
			if(tokens[0].equals("INSTRDBTMT548")){
				isValidINSTRDBTMT548File = true;
				m_Log2.severe("File is isValidINSTRDBTMT548File " + file);
			}else{
				isValidINSTRDBTMT548File = false;
			}
		}else{
				isValidINSTRDBTMT548File = false;
		}
		m_Log2.severe("Exiting isValidINSTRDBTMT548File with isValidINSTRDBTMT548File" + isValidINSTRDBTMT548File);
		return isValidINSTRDBTMT548File;
	}


	/**
	 * Asks the local agent to schedule the file for upload.
	 * @param fileName
	 * @param fileDesc
	 * @param filePriority
	 * @param m_strHostName
	 */
	private static void scheduleUploadForTheUser(String fileName, String fileDesc, String filePriority, String m_strHostName) {
		m_Log2.info(" In ListFiles.scheduleUploadForTheUser() ");
		OutputStreamWriter wr = null;
		BufferedReader rd = null;
		// The same buffer first holds the request body and is then extended with the status line
		// and response, so the final log shows all three.
		StringBuffer data = new StringBuffer();
		try {
			m_Log2.info("Scheduling upload...");
			data.append("<?xml version=\"1.0\"?><request><files>")
					.append("<file><name>").append(fileName).append("</name><type>0</type><desc>").append(fileDesc).
					append("</desc><priority>").append(filePriority).append("</priority></file></files></request>");

			// Plain HTTP to the host:port string built in run.
			URL url = new URL("http://" + m_strHostName + "/PNCAgent/ScheduleUploadForTheUser");
			m_Log2.info("url="+url);
			URLConnection conn = url.openConnection();
			// With doOutput set, HttpURLConnection sends the request as a POST carrying the body
			// written below.
			conn.setDoOutput(true);
			wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data.toString());
			wr.flush();

			// For HTTP, header field 0 is the status line, for example "HTTP/1.1 200 OK".
			data.append("\nHEADER : "+conn.getHeaderField(0)).append("\n");
			// Get the response
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// Response lines are appended without separators; the response is only logged and
			// never parsed.
			while ((line = rd.readLine()) != null) {
				data.append(line);
			}
			m_Log2.info("data="+data.toString());
		} catch (Exception e) {
			m_Log2.severe(e.getMessage());
		} finally {
			// Both streams are closed whether or not the request succeeded.
			try {
				if(wr != null) {
					wr.close();
					wr = null;
				}
				if(rd != null) {
					rd.close();
					rd = null;
				}
				data = null;
			} catch(IOException ioe) {
				m_Log2.severe(ioe.getMessage());
			}
		}
	}

	/**
	 * Folder name for the current day in the default time zone, in dd-MM-yyyy form. A new
	 * formatter is made per call, so no formatter object is shared between threads.
	 */
	public static String getTodaysDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        
        return sdf.format(date);
	}

	/**
	 * Looks through the archive folder recorded by the latest pass. It is a plain substring test
	 * on the absolute path, so "a.txt" also matches "data.txt", and a name that occurs in the
	 * folder path matches every file in it.
	 */
	private boolean isDuplicateFile(String sFilename) {
		m_Log2.info(" In ListFiles.isDuplicateFile()");
		File file = new File(archive_Todaysdate_folder);
		File[] dup_file = file.listFiles();
		
		for (File files : dup_file) {
			if (files.getAbsoluteFile().toString().contains(sFilename)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds one entry to the top of the file at ServerConstants.STeADY_LOGGER_PATH, newest first.
	 * Only a failure of createNewFile reaches the caller as IOException; errors while rewriting
	 * are logged and swallowed.
	 */
	public static void STeADYlogger(String destination) throws IOException {
		m_Log2.info("****************  In SheduleFileRename.STeADYlogger *****************");
		m_Log2.info("String to add to logger = " + destination);
		String STeADYloggerfile = null;
		STeADYloggerfile=ServerConstants.STeADY_LOGGER_PATH;
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		File dest = new File(STeADYloggerfile);
		if(!dest.exists()) {
			dest.createNewFile();
		}
		
			try{
				// prepend the new entry: read existing content, rewrite from the start
				RandomAccessFile file = new RandomAccessFile(dest, "rws");
				// The whole existing log is read into memory on every call, so each entry costs
				// time in proportion to the file size; the int cast limits it to files under 2 GB.
				byte[] text = new byte[(int) file.length()];
			     file.readFully(text);
			     file.seek(0);
			     // writeBytes keeps only the low eight bits of each character, so non-Latin-1 text
			     // in an entry is altered. Each entry starts with an <Ldate> tag in yyyy/MM/dd
			     // HH:mm:ss form.
			     file.writeBytes("<Ldate>" + dateFormat.format(date)+ "</Ldate>" +destination + "\n");
			     // The old content is written back right after the new line, so the file grows by
			     // exactly one entry.
			     file.write(text);
			     file.close();
			} catch (Exception e) {
				 m_Log2.severe("not able to add text in STeADY logger " +e.getMessage());
			}
			
	}
}
