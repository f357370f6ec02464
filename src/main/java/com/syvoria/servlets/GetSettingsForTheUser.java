/*
 * Returns the user's stored settings from Preferences as an XML reply. There are fourteen values:
 * user name, user type, certificate serial, five folders, the server URL and port, and the proxy
 * host, port, user name and password. doGet reads every value first and puts "-----" in place of
 * any blank one. When a session ID is set, it writes the values as child elements of a single file
 * element and stores the same text through setCompletedFileList. It also registers on the shared
 * ResponseNode, and update appends the Preferences file list and deregisters when notified with
 * "9".
 */
package com.syvoria.servlets;

import com.syvoria.response.ResponseNode;
import com.syvoria.utils.Preferences;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetSettingsForTheUser extends HttpServlet implements Observer {

	private static final long serialVersionUID = -5993926436298644674L;
	private Logger m_Log;
	private Preferences m_gPreferences = Preferences.getInstance();
	private ResponseNode oResnode = m_gPreferences.getResponseNode();
	private Thread m_requestThread;
	private StringBuffer m_sResponseStr = new StringBuffer();
	
	public GetSettingsForTheUser() {
		super();
		// Uses the same logger name as GetLoggerForTheUser, so records from both servlets appear
		// under that one name.
		m_Log = Logger.getLogger("GetLoggerForTheUser");
		m_Log.info("In GetLoggerForTheUser constructor");
	}
	
	protected void doGet(HttpServletRequest request, 
    		HttpServletResponse response) throws ServletException, IOException {
		
		m_Log.info("In GetFileListForTheUser.doGet()");
		
		// Every getter here must return a non-null string, because trim() is called on each value
		// before any other check.
		String Username = m_gPreferences.getUsername();
		String UserType = m_gPreferences.getSteadyUserType();
		String SignFolder = m_gPreferences.getSignDir();
		String UploadFolder = m_gPreferences.getUploadDir();
		String DownloadFolder = m_gPreferences.getDownloadDir();
		String FailureFolder = m_gPreferences.getFailureDir();
		String ArchivalFolder = m_gPreferences.getArchiveDir();
		String STeADYURL = m_gPreferences.getNSDLServerUrl();
		String STeADYPort = m_gPreferences.getNSDLServerPort();
		String LocalHost = m_gPreferences.getProxyServer();
		String LocalPort = m_gPreferences.getProxyPort();
		String ProxyUsername = m_gPreferences.getProxyUsername();
		String ProxyPass = m_gPreferences.getProxyPassword();
		String UserCert = m_gPreferences.getM_sNsdl_certificate_serial();
		
		// A value that is empty or spaces only, such as "  ", trims to "" and is replaced by
		// "-----"; the same test repeats for each value below.
		if (Username.trim().equals(null) || Username.trim().equals(""))
			Username = "-----";
		
		if (UserType.trim().equals(null) || UserType.trim().equals(""))
			UserType = "-----";
		
		if (SignFolder.trim().equals(null) || SignFolder.trim().equals(""))
			SignFolder = "-----";
		
		if (UploadFolder.trim().equals(null) || UploadFolder.trim().equals(""))
			UploadFolder = "-----";
		
		if (DownloadFolder.trim().equals(null) || DownloadFolder.trim().equals(""))
			DownloadFolder = "-----";
		
		if (FailureFolder.trim().equals(null) || FailureFolder.trim().equals(""))
			FailureFolder = "-----";
		
		if (ArchivalFolder.trim().equals(null) || ArchivalFolder.trim().equals(""))
			ArchivalFolder = "-----";
		
		if (STeADYURL.trim().equals(null) || STeADYURL.trim().equals(""))
			STeADYURL = "-----";
		
		if (STeADYPort.trim().equals(null) || STeADYPort.trim().equals(""))
			STeADYPort = "-----";
		
		if (LocalHost.trim().equals(null) || LocalHost.trim().equals(""))
			LocalHost = "-----";
		
		if (LocalPort.trim().equals(null) || LocalPort.trim().equals(""))
			LocalPort = "-----";
		
		if (ProxyUsername.trim().equals(null) || ProxyUsername.trim().equals(""))
			ProxyUsername = "-----";
		
		if (ProxyPass.trim().equals(null) || ProxyPass.trim().equals(""))
			ProxyPass = "-----";
				
		if (UserCert.trim().equals(null) || UserCert.trim().equals(""))
			UserCert = "-----";
			
	
		// Settings are read and defaulted before this check, yet an empty session ID still returns
		// only the bare status-1 reply.
		if (m_gPreferences.getSessionID().equals("")) {
			response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
		} else {
			
			m_sResponseStr.delete(0, m_sResponseStr.length());
			
			m_Log.info("In GetFileListForTheUser.doGetFileListForTheUser");
		    
		    if (m_gPreferences.getSessionID() == null || 
		    		m_gPreferences.getSessionID().equals("")) return;
		        
		    m_Log.info("Processing fetch completed file request...");
		    
		    oResnode.addObserver(this);
		    
		    m_Log.info("In RequestHandler.parseResponse");
		    ResponseNode oRespObj = m_gPreferences.getResponseNode();
		    
		    // The reply is built in this local buffer; the field of the same name, cleared above,
		    // only receives what update appends.
		    StringBuffer m_sResponseStr = new StringBuffer();
		    
		    	m_sResponseStr.append("<response><files>");
		    	// Element order here differs from the read order: UserCert is written third, right
		    	// after UserType.
		    	m_sResponseStr.append("<file>").append("<Username>").append(Username).append("</Username>");
		    	m_sResponseStr.append("<UserType>").append(UserType).append("</UserType>");
		    	m_sResponseStr.append("<UserCert>").append(UserCert).append("</UserCert>");
		    	m_sResponseStr.append("<SignFolder>").append(SignFolder).append("</SignFolder>");
		    	m_sResponseStr.append("<UploadFolder>").append(UploadFolder).append("</UploadFolder>");
		    	m_sResponseStr.append("<DownloadFolder>").append(DownloadFolder).append("</DownloadFolder>");
		    	m_sResponseStr.append("<FailureFolder>").append(FailureFolder).append("</FailureFolder>");
		    	m_sResponseStr.append("<ArchivalFolder>").append(ArchivalFolder).append("</ArchivalFolder>");
		    	m_sResponseStr.append("<STeADYURL>").append(STeADYURL).append("</STeADYURL>");
		    	m_sResponseStr.append("<STeADYPort>").append(STeADYPort).append("</STeADYPort>");
		    	m_sResponseStr.append("<LocalHost>").append(LocalHost).append("</LocalHost>");
		    	m_sResponseStr.append("<LocalPort>").append(LocalPort).append("</LocalPort>");
		    	m_sResponseStr.append("<ProxyUsername>").append(ProxyUsername).append("</ProxyUsername>");
		    	m_sResponseStr.append("<ProxyPass>").append(ProxyPass).append("</ProxyPass>");
		    	m_sResponseStr.append("</file>");
		    	m_sResponseStr.append("</files></response>");
		   

		    // Each '&' in any value becomes '-' in both the stored and the sent copy, so a folder
		    // "a&b" is sent as "a-b".
		    m_gPreferences.setCompletedFileList(m_sResponseStr.toString().replace('&', '-'));
		    
		    // The response holds the proxy password, so only its size is logged
		    m_Log.info("m_sResponseStr 501 length="+m_sResponseStr.length());
	
		    m_Log.info("Processed fetching of completed file request.");
		    
		    response.setContentType("text/xml");
		    response.setStatus(HttpServletResponse.SC_OK);
		    response.getWriter().println(m_sResponseStr.toString().replace('&', '-'));
		}
	    
	}

	public void update(Observable o, Object arg) {
		
		m_Log.info("In GetLoggerForTheUser.update");
		
		if (o == oResnode) {
			// Only argument "9" from the shared node is handled, and the observer is removed at
			// once, so one registration handles one notification.
			if (arg.equals(String.valueOf(9))) {
				m_sResponseStr.append(m_gPreferences.getCompletedFileList());
				oResnode.deleteObserver(this);
			}
		}
		
	}
	
}
