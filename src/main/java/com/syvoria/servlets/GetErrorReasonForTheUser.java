/*
 * Answers a GET request by opening one response file from the user's download folder and turning
 * its fixed-width records into an XML list of header, rejected-detail and trailer entries. The
 * request names the date subfolder, the file and its type. The type picks one of three line
 * layouts and the error-code table used to turn reason codes into text. Each record is recognised
 * by its exact line length together with the two-character record type at offsets 7-8. Only the
 * Trading Member user type produces entries. The finished XML is stored in the shared Preferences
 * object and also written to the client.
 */
package com.syvoria.servlets;

import com.syvoria.response.ResponseNode;
import com.syvoria.utils.Preferences;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetErrorReasonForTheUser extends HttpServlet implements Observer
{
	private static final long serialVersionUID = -5993926436298644674L;

	private Logger m_Log = Logger.getLogger("GetErrorReasonForTheUser");
	/**
	 * Shared singleton that supplies the session ID, user type and folder paths, and that receives
	 * the finished list.
	 */
	private Preferences m_gPreferences = Preferences.getInstance();
	/**
	 * Taken once when the servlet is built; doGet registers on this node, and update compares the
	 * notifying object to it by identity.
	 */
	private ResponseNode oResnode = m_gPreferences.getResponseNode();
	private Thread m_requestThread;
	/**
	 * Cleared at the start of each request that has a session, and appended to only by update;
	 * doGet builds its reply in a separate local buffer.
	 */
	private StringBuffer m_sResponseStr = new StringBuffer();
	/**
	 * Folder of error-code tables under the JVM working directory, ending in a separator; the
	 * three lookup files are read from here each time a matching record is found.
	 */
	private String STeADY_ERROR_CODE_PATH=System.getProperty( "user.dir" )+File.separator+"error_codes"+File.separator;
    /**
     * One static table shared by every instance and request. Properties.load adds or overwrites
     * keys without clearing, so entries loaded for another file type stay visible to later
     * lookups.
     */
    public static Properties m_cert_Properties = new Properties();
    
    /**
     * Descriptions for the four reason codes of the record being written; each is set again for
     * every matching record and falls back to the raw code.
     */
    private String CN_Error1="";
    private String CN_Error2="";
    private String CN_Error3="";
    private String CN_Error4="";
    
	public GetErrorReasonForTheUser()
	{
		m_Log.info("In GetErrorReasonForTheUser constructor");
	}

	/**
	 * Only the file choice comes from the request, through fodate, Resfilename and Resfilenametyp;
	 * the user type and folders come from Preferences. A missing Resfilenametyp makes the trim
	 * call throw inside the try, and the reply is then an empty list.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		m_Log.info("In GetErrorReasonForTheUser.doGet()");

		
		String folder_date=request.getParameter("fodate");
		String Res_filename=request.getParameter("Resfilename");
		String Res_filename_typ=request.getParameter("Resfilenametyp");
				

		m_Log.info("folder_date : "+folder_date);
		m_Log.info("Res_filename : "+Res_filename);
		m_Log.info("Res_filename_typ : "+Res_filename_typ);
		
		String Username = m_gPreferences.getUsername();
		String UserType = m_gPreferences.getSteadyUserType();
		
		String SignFolder = m_gPreferences.getSignDir();
		String UploadFolder = m_gPreferences.getUploadDir();
		String DownloadFolder = m_gPreferences.getDownloadDir();
		String FailureFolder = m_gPreferences.getFailureDir();
		String ArchivalFolder = m_gPreferences.getArchiveDir();
		
		m_Log.info("Username : "+Username);
		m_Log.info("UserType : "+UserType);
		m_Log.info("SignFolder : "+SignFolder);
		m_Log.info("UploadFolder : "+UploadFolder);
		m_Log.info("DownloadFolder : "+DownloadFolder);
		m_Log.info("FailureFolder : "+FailureFolder);
		m_Log.info("ArchivalFolder : "+ArchivalFolder);
		
		// Only this path and the download folder are used below; the other folder values are
		// logged and not read again.
		String Error_File=STeADY_ERROR_CODE_PATH;
		
		m_Log.info("ArchivalFolder : "+Error_File);
		
		// Holders for the fields of the current record, reused from line to line, so each record
		// sets only the fields its layout carries.
		String Batch_Number = null;
		String Line_Number = null;
		String CN_Number=null;
		String Target_code=null;
		String Date_time=null;
		String Status_flag=null;
		String Reason_code1 =null;
		String Reason_code2 =null;
		String Reason_code3=null;
		String Reason_code4=null;
		String Record_Type=null;
		String Total_Records = null;

		// An empty session ID ends the request with status 1, and nothing is read from disk.
		if(m_gPreferences.getSessionID().equals("")){
			response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
		}
		else {
			// Clears the field buffer, which is separate from the local buffer declared below.
			m_sResponseStr.delete(0, m_sResponseStr.length());
			
			m_Log.info("In GetFileListForTheUser.doGetFileListForTheUser"); 

			if (m_gPreferences.getSessionID() == null || m_gPreferences.getSessionID().equals("")) return;

			m_Log.info("Processing fetch completed file request..."); 
			// Registers for response-node events; update removes the registration only when it
			// receives event 9.
			oResnode.addObserver(this);

			m_Log.info("In RequestHandler.parseResponse"); 

			m_gPreferences.getResponseNode();

			// Local buffer that shadows the field; every entry below and the final reply come from
			// this buffer.
			StringBuffer m_sResponseStr=new StringBuffer();
			m_sResponseStr.append("<response><files>");
			try 
			{
				m_Log.info(".............try..."); 
				// Only this user type reads a file; Fund Manager and Custodian, and any other
				// type, get an empty files element.
				if(UserType.trim().equals("Trading Member")){
					m_Log.info(".............UserType..."); 
					// FLAT layout: header lines are 47 characters with type 11, detail lines are
					// 104 with type 15, and trailer lines are 64 with type 13. A line with a known
					// type but a different length is skipped.
					if(Res_filename_typ.trim().equals("RESECNNFOFLAT") || Res_filename_typ.trim().equals("RESECNFOFLAT") ){
						m_Log.info(".............flat..."); 
						// The path is the download folder, then the date subfolder, then the file
						// name; a missing file throws FileNotFoundException, which the catch below
						// handles.
						FileInputStream fstream = new FileInputStream(DownloadFolder + File.separator + folder_date + File.separator + Res_filename);
						DataInputStream in = new DataInputStream(fstream);
						BufferedReader br = new BufferedReader(new InputStreamReader(in));
						String strLine;
						//Read File Line By Line
						while ((strLine = br.readLine()) != null)   {

						// Lines under 9 characters are skipped because the record type is read
						// from offsets 7 and 8. For example, a line starting 000012311 gives batch
						// 0000123 and type 11.
						if(strLine.length() >= 9 )
						{
							Record_Type =strLine.substring(7, 9); 

							if(strLine.length() == 47 && Record_Type.trim().equals("11"))
							{
							   /**************************************************************************************************************************************
							    * Header record
							    * 1-7	Batch_Number - 7 digit
							    * 8-9	Record Type - 11
							    * 29-33	No of Records - 5 Digit
							    ***************************************************************************************************************************************/
								System.out.println (strLine);
								Batch_Number =strLine.substring(0, 7);
								// Characters 28-32, a five-digit count, copied as text without
								// parsing.
								Total_Records=strLine.substring(28, 33);
								m_Log.info("header record");
								m_sResponseStr.append("<file><File_type>FLAT</File_type>");
								m_sResponseStr.append("<Batch_Number>").append(Batch_Number).append("</Batch_Number>");
								m_sResponseStr.append("<Record_Type>").append(Record_Type).append("</Record_Type>");
								m_sResponseStr.append("<Total_Records>").append(Total_Records).append("</Total_Records>");
								m_sResponseStr.append("</file>");
								
								}
							if(strLine.length() == 104 && Record_Type.trim().equals("15"))
							{
								// Detail record; status 99 marks a rejected entry
								System.out.println (strLine);
								// The status is read before the other fields, so a detail line
								// with any other status adds nothing.
								Status_flag=strLine.substring(56, 58);
								if(Status_flag.trim().equals("99")){
									
								Batch_Number =strLine.substring(0, 7);
								Line_Number=strLine.substring(15, 20);
								// CN_Number is 16 characters, and the four reason codes are
								// consecutive five-character fields at 72-91.
								CN_Number=strLine.substring(20, 36);
								Target_code=strLine.substring(48, 56);
								Date_time=strLine.substring(58, 72);
								Reason_code1 =strLine.substring(72, 77);
								Reason_code2 =strLine.substring(77, 82);
								Reason_code3=strLine.substring(82, 87);
								Reason_code4=strLine.substring(87, 92);
								m_Log.info("Detail record");
								
								FileInputStream cert_os_in = null;
						  	    // The table file is reopened and reloaded for every rejected
						  	    // record; if it is missing, the exception ends the whole read.
						  	    cert_os_in = new FileInputStream (Error_File + File.separator + "Flat_error_codes.txt");
							    m_cert_Properties.load (cert_os_in);
						  	    cert_os_in.close();
						  	   
						  	    
						  	    // The lookup key is the untrimmed five-character slice, so a key
						  	    // in the table must match those exact characters; when no key
						  	    // matches, the raw code is shown instead.
						  	    CN_Error1=(String) m_cert_Properties.get (Reason_code1);
							    if (CN_Error1 == null)
							    {
							    	CN_Error1 =Reason_code1;
							    }
							    CN_Error2=(String) m_cert_Properties.get (Reason_code2);
							    if (CN_Error2 == null)
							    {
							    	CN_Error2 =Reason_code2;
							    }
							    
							    CN_Error3=(String) m_cert_Properties.get (Reason_code3);
							    if (CN_Error3 == null)
							    {
							    	CN_Error3 =Reason_code3;
							    }
							    
							    CN_Error4=(String) m_cert_Properties.get (Reason_code4);
							    if (CN_Error4 == null)
							    {
							    	CN_Error4 =Reason_code4;
							    }
							    
								System.out.println ( Reason_code1+" "+Reason_code2+" "+Reason_code3+" "+Reason_code4);
								m_sResponseStr.append("<file><File_type>FLAT</File_type>");
								m_sResponseStr.append("<Batch_Number>").append(Batch_Number).append("</Batch_Number>");
								m_sResponseStr.append("<Record_Type>").append(Record_Type).append("</Record_Type>");
								m_sResponseStr.append("<Line_Number>").append(Line_Number).append("</Line_Number>");
								m_sResponseStr.append("<CN_Number>").append(CN_Number).append("</CN_Number>");
								m_sResponseStr.append("<Target_code>").append(Target_code).append("</Target_code>");
								m_sResponseStr.append("<Status_flag>").append(Status_flag).append("</Status_flag>");
								m_sResponseStr.append("<Date_time>").append(Date_time).append("</Date_time>");
								m_sResponseStr.append("<Reason_code1>").append(CN_Error1).append("</Reason_code1>");
								m_sResponseStr.append("<Reason_code2>").append(CN_Error2).append("</Reason_code2>");
								m_sResponseStr.append("<Reason_code3>").append(CN_Error3).append("</Reason_code3>");
								m_sResponseStr.append("<Reason_code4>").append(CN_Error4).append("</Reason_code4>");
								m_sResponseStr.append("</file>");
								}
								
							}
							// Trailer fields sit at fixed offsets: line number 9-13, CN number
							// 28-43, reason codes 44-63. There is no status field in the line, so
							// the value is written as a literal.
							if(strLine.length() == 64 && Record_Type.trim().equals("13"))
							{
								// Trailer record, always reported with status 99
								System.out.println (strLine);
								Batch_Number =strLine.substring(0, 7);
								Line_Number=strLine.substring(9, 14);
								CN_Number=strLine.substring(28, 44);
								Reason_code1 =strLine.substring(44, 49);
								Reason_code2 =strLine.substring(49, 54);
								Reason_code3=strLine.substring(54, 59);
								Reason_code4=strLine.substring(59, 64);
								
								m_Log.info("trailer record");
								FileInputStream cert_os_in = null;
						  	    // Uses the same FLAT table as the detail records.
						  	    cert_os_in = new FileInputStream (Error_File + File.separator + "Flat_error_codes.txt");
							    m_cert_Properties.load (cert_os_in);
						  	    cert_os_in.close();
						  	    
						  	    CN_Error1=(String) m_cert_Properties.get (Reason_code1);
							    if (CN_Error1 == null)
							    {
							    	CN_Error1 =Reason_code1;
							    }
							    CN_Error2=(String) m_cert_Properties.get (Reason_code2);
							    if (CN_Error2 == null)
							    {
							    	CN_Error2 =Reason_code2;
							    }
							    
							    CN_Error3=(String) m_cert_Properties.get (Reason_code3);
							    if (CN_Error3 == null)
							    {
							    	CN_Error3 =Reason_code3;
							    }
							    
							    CN_Error4=(String) m_cert_Properties.get (Reason_code4);
							    if (CN_Error4 == null)
							    {
							    	CN_Error4 =Reason_code4;
							    }
							    
								System.out.println ( Reason_code1+" "+Reason_code2+" "+Reason_code3+" "+Reason_code4);
								m_sResponseStr.append("<file><File_type>FLAT</File_type>");
								m_sResponseStr.append("<Batch_Number>").append(Batch_Number).append("</Batch_Number>");
								m_sResponseStr.append("<Record_Type>").append(Record_Type).append("</Record_Type>");
								m_sResponseStr.append("<Line_Number>").append(Line_Number).append("</Line_Number>");
								m_sResponseStr.append("<CN_Number>").append(CN_Number).append("</CN_Number>");
								m_sResponseStr.append("<Status_flag>").append("99").append("</Status_flag>");
								m_sResponseStr.append("<Reason_code1>").append(CN_Error1).append("</Reason_code1>");
								m_sResponseStr.append("<Reason_code2>").append(CN_Error2).append("</Reason_code2>");
								m_sResponseStr.append("<Reason_code3>").append(CN_Error3).append("</Reason_code3>");
								m_sResponseStr.append("<Reason_code4>").append(CN_Error4).append("</Reason_code4>");
								m_sResponseStr.append("</file>");
							}
							
							
						}
												
					}
					//Close the input stream
					in.close();
					}
					else if(Res_filename_typ.trim().equals("RESECNNFOMT515") || Res_filename_typ.trim().equals("RESECNFOMT515") ){
						m_Log.info(".............515..."); 
						FileInputStream fstream = new FileInputStream(DownloadFolder + File.separator + folder_date + File.separator + Res_filename);
						DataInputStream in = new DataInputStream(fstream);
						BufferedReader br = new BufferedReader(new InputStreamReader(in));
						String strLine;
						//Read File Line By Line
						while ((strLine = br.readLine()) != null)   {
						m_Log.info(".............strLine not null..."); 	
						if(strLine.length() >= 9 )
						{
							Record_Type =strLine.substring(7, 9); 
							m_Log.info(".............Record_Type..."+Record_Type); 
							if(strLine.length() == 38 && Record_Type.trim().equals("11"))
							{
								// Header record
								m_Log.info(".............11..."); 
								System.out.println (strLine);
								Batch_Number =strLine.substring(0, 7);
								
								m_sResponseStr.append("<file><File_type>ISO</File_type>");
								m_sResponseStr.append("<Batch_Number>").append(Batch_Number).append("</Batch_Number>");
								m_sResponseStr.append("<Record_Type>").append(Record_Type).append("</Record_Type>");
								m_sResponseStr.append("</file>");
								
								}
							if(strLine.length() == 66 && Record_Type.trim().equals("15"))
							{
								// Detail record; status 99 marks a rejected entry
								m_Log.info(".............15..."); 
								System.out.println (strLine);
								Status_flag=strLine.substring(44, 46);
								m_Log.info(".............Status_flag..."+Status_flag); 
								if(Status_flag.trim().equals("99")){
									m_Log.info(".............99..."); 
								Batch_Number =strLine.substring(0, 7);
								CN_Number=strLine.substring(28, 45);
								Reason_code1 =strLine.substring(46, 51);
								Reason_code2 =strLine.substring(51, 56);
								Reason_code3=strLine.substring(56, 61);
								Reason_code4=strLine.substring(61, 66);
								
								m_Log.info("Detail record");
								
								FileInputStream cert_os_in = null;
						  	    // ISO entries are translated with their own table file, loaded
						  	    // into the same shared table.
						  	    cert_os_in = new FileInputStream (Error_File + File.separator + "ISO_error_codes.txt");
							    m_cert_Properties.load (cert_os_in);
						  	    cert_os_in.close();
						  	   
						  	    
						  	    CN_Error1=(String) m_cert_Properties.get (Reason_code1);
							    if (CN_Error1 == null)
							    {
							    	CN_Error1 =Reason_code1;
							    }
							    CN_Error2=(String) m_cert_Properties.get (Reason_code2);
							    if (CN_Error2 == null)
							    {
							    	CN_Error2 =Reason_code2;
							    }
							    
							    CN_Error3=(String) m_cert_Properties.get (Reason_code3);
							    if (CN_Error3 == null)
							    {
							    	CN_Error3 =Reason_code3;
							    }
							    
							    CN_Error4=(String) m_cert_Properties.get (Reason_code4);
							    if (CN_Error4 == null)
							    {
							    	CN_Error4 =Reason_code4;
							    }
							    
								System.out.println ( Reason_code1+" "+Reason_code2+" "+Reason_code3+" "+Reason_code4);
								// ISO detail entries carry no line number, target code or
								// date-time elements.
								m_sResponseStr.append("<file><File_type>ISO</File_type>");
								m_sResponseStr.append("<Batch_Number>").append(Batch_Number).append("</Batch_Number>");
								m_sResponseStr.append("<Record_Type>").append(Record_Type).append("</Record_Type>");
								m_sResponseStr.append("<CN_Number>").append(CN_Number).append("</CN_Number>");
								m_sResponseStr.append("<Status_flag>").append(Status_flag).append("</Status_flag>");
								m_sResponseStr.append("<Reason_code1>").append(CN_Error1).append("</Reason_code1>");
								m_sResponseStr.append("<Reason_code2>").append(CN_Error2).append("</Reason_code2>");
								m_sResponseStr.append("<Reason_code3>").append(CN_Error3).append("</Reason_code3>");
								m_sResponseStr.append("<Reason_code4>").append(CN_Error4).append("</Reason_code4>");
								m_sResponseStr.append("</file>");
								}
								
							
						}
						
						}
												
					}
				
					in.close();
					}
					else if(Res_filename_typ.trim().equals("IOPRES") ){
						FileInputStream fstream = new FileInputStream(DownloadFolder + File.separator + folder_date + File.separator + Res_filename);
						DataInputStream in = new DataInputStream(fstream);
						BufferedReader br = new BufferedReader(new InputStreamReader(in));
						String strLine;
						//Read File Line By Line
						strLine = br.readLine();
							
						// The first line decides everything: without the text File Rejected, the
						// file yields no entries. With it, that first line is also checked as a
						// record. An empty file leaves strLine null, and the exception that
						// follows is caught below.
						if(strLine.contains("File Rejected")){
						// The next line is read at the end of the loop body, so the first line,
						// already read, is processed first.
						while (strLine != null)   {
						if(strLine.length() >= 9 )
						{
							Record_Type =strLine.substring(7, 9); 
							if(strLine.length() == 38 && Record_Type.trim().equals("11"))
							{
								// Header record
								System.out.println (strLine);
								Batch_Number =strLine.substring(0, 7);
								
								m_sResponseStr.append("<file><Batch_Number>").append(Batch_Number).append("</Batch_Number>");
								m_sResponseStr.append("<Record_Type>").append(Record_Type).append("</Record_Type>");
								m_sResponseStr.append("</file>");
								}
							if(strLine.length() == 66 && Record_Type.trim().equals("15"))
							{
								// Detail record; status 99 marks a rejected entry
								System.out.println (strLine);
								Status_flag=strLine.substring(44, 46);
								if(Status_flag.trim().equals("99")){
								Batch_Number =strLine.substring(0, 7);
								CN_Number=strLine.substring(28, 45);
								Reason_code1 =strLine.substring(46, 51);
								Reason_code2 =strLine.substring(51, 56);
								Reason_code3=strLine.substring(56, 61);
								Reason_code4=strLine.substring(61, 66);
								
								m_Log.info("Detail record");
								
								FileInputStream cert_os_in = null;
						  	    cert_os_in = new FileInputStream (Error_File + File.separator + "ErrCodes.txt");
							    m_cert_Properties.load (cert_os_in);
						  	    cert_os_in.close();
						  	   
						  	    
						  	    CN_Error1=(String) m_cert_Properties.get (Reason_code1);
							    if (CN_Error1 == null)
							    {
							    	CN_Error1 =Reason_code1;
							    }
							    CN_Error2=(String) m_cert_Properties.get (Reason_code2);
							    if (CN_Error2 == null)
							    {
							    	CN_Error2 =Reason_code2;
							    }
							    
							    CN_Error3=(String) m_cert_Properties.get (Reason_code3);
							    if (CN_Error3 == null)
							    {
							    	CN_Error3 =Reason_code3;
							    }
							    
							    CN_Error4=(String) m_cert_Properties.get (Reason_code4);
							    if (CN_Error4 == null)
							    {
							    	CN_Error4 =Reason_code4;
							    }
							    
								System.out.println ( Reason_code1+" "+Reason_code2+" "+Reason_code3+" "+Reason_code4);
								m_sResponseStr.append("<file><Batch_Number>").append(Batch_Number).append("</Batch_Number>");
								m_sResponseStr.append("<Record_Type>").append(Record_Type).append("</Record_Type>");
								m_sResponseStr.append("<CN_Number>").append(CN_Number).append("</CN_Number>");
								m_sResponseStr.append("<Status_flag>").append(Status_flag).append("</Status_flag>");
								m_sResponseStr.append("<Date_time>").append(Date_time).append("</Date_time>");
								m_sResponseStr.append("<Reason_code1>").append(CN_Error1).append("</Reason_code1>");
								m_sResponseStr.append("<Reason_code2>").append(CN_Error2).append("</Reason_code2>");
								m_sResponseStr.append("<Reason_code3>").append(CN_Error3).append("</Reason_code3>");
								m_sResponseStr.append("<Reason_code4>").append(CN_Error4).append("</Reason_code4>");
								m_sResponseStr.append("</file>");
								}
								
							}
							
							
						}
						strLine = br.readLine();
						}
						in.close();
						}
						
					}
				
				}
				else if(UserType.trim().equals("Fund Manager") || UserType.trim().equals("Custodian")){
				}
		
			} catch(Exception e) {
				// Any failure, such as a missing file or parameter, only prints its message.
				// Entries appended before the failure stay, and the reply is still sent with
				// status 200.
				System.err.println("Error: " + e.getMessage());
			}
			// Closes the wrapper even after a caught failure, so the reply is a complete element.
			m_sResponseStr.append("</files></response>");
			// Every & becomes - because file values are appended without escaping; the same text
			// is stored in Preferences and written to the client.
			m_gPreferences.setCompletedFileList(m_sResponseStr.toString().replace('&', '-')); 
			m_Log.info("m_sResponseStr 501" + m_sResponseStr.toString().replace('&', '-'));
			m_Log.info("Processed fetching of completed file request."); 
			
			response.setContentType("text/xml");
			response.setStatus(HttpServletResponse.SC_OK);
			response.getWriter().println(m_sResponseStr.toString().replace('&', '-'));
			
		}
	}
	
	/**
	 * Called by the response node. When that node reports event 9, it appends the shared completed
	 * list to the field buffer and unregisters; other events and other observables are ignored.
	 */
	public void update(Observable o,Object arg)
	{
		m_Log.info("In GetLoggerForTheUser.update");
		
		if(o==oResnode && arg.equals(String.valueOf(9)))
		{
			m_sResponseStr.append(m_gPreferences.getCompletedFileList());
			oResnode.deleteObserver(this);
		}
	}
}//class
