/*
 * Serves lines from the STeADYConsole.Logger file in the process working directory as an XML list,
 * but only when Preferences hold a non-empty session ID. doGet reads the "maxlog" parameter, wraps
 * each non-blank line read in a file element, stores the result through setCompletedFileList and
 * writes it to the response. It also registers itself on the shared ResponseNode. When that node
 * notifies with the argument "9", update appends the Preferences file list to the field buffer and
 * stops observing.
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
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetLoggerForTheUser extends HttpServlet implements Observer {

	private static final long serialVersionUID = -5993926436298644674L;
	private Logger m_Log;
	private Preferences m_gPreferences = Preferences.getInstance();
	private ResponseNode oResnode = m_gPreferences.getResponseNode();
	private Thread m_requestThread;
	/**
	 * Field buffer that update appends to; doGet clears it but builds its reply in a local buffer
	 * of the same name.
	 */
	private StringBuffer m_sResponseStr = new StringBuffer();
	
	public GetLoggerForTheUser() {
		super();
		m_Log = Logger.getLogger("GetLoggerForTheUser");
		m_Log.info("In GetLoggerForTheUser constructor");
	}
	
	protected void doGet(HttpServletRequest request, 
    		HttpServletResponse response) throws ServletException, IOException {
		
		m_Log.info("In GetFileListForTheUser.doGet()");
		
		String strFile = null;
		strFile = System.getProperty("user.dir")+File.separator+"STeADYConsole.Logger";
		
		String max = request.getParameter("maxlog");
		m_Log.info("max="+max);
		
		// Defaults to 50 lines when the parameter is absent; a non-numeric value makes parseInt
		// throw inside the try below, which leaves an empty files element.
		if (max == null)
			max = "50";
	
		// An empty session ID gets a bare status-1 reply with no content type set.
		if (m_gPreferences.getSessionID().equals("")) {
			response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
		} else {
			
			m_sResponseStr.delete(0, m_sResponseStr.length());
			
			m_Log.info("In GetFileListForTheUser.doGetFileListForTheUser");
		    
		    if (m_gPreferences.getSessionID() == null || 
		    		m_gPreferences.getSessionID().equals("")) return;
		        
		    m_Log.info("Processing fetch completed file request...");
		    
		    m_gPreferences.setMaxRows(max);
		    
		    oResnode.addObserver(this);
		    
		    m_Log.info("In RequestHandler.parseResponse");
		    ResponseNode oRespObj = m_gPreferences.getResponseNode();
		    
		    StringBuffer m_sResponseStr = new StringBuffer();
		    
		    int loggercount = 0;
		    m_sResponseStr.append("<response><files>");
		    try{
		    	  FileInputStream fstream = new FileInputStream(strFile);
		    	  // Get the object of DataInputStream
		    	  DataInputStream in = new DataInputStream(fstream);
		    	  BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    	  String strLine = br.readLine();
		    	  // loggercount also rises for blank lines, so max caps lines read, not entries
		    	  // written: with max=3 and lines "a", "", "b", "c", only a and b are sent.
		    	  while (strLine != null && loggercount < Integer.parseInt(max)) {
		    	  
		      		  if (!strLine.trim().equals(""))
		    	  {
		      			  m_sResponseStr.append("<file>").append(strLine).append("</file>");
		    	  }
		      		  loggercount++;
		      		  strLine = br.readLine();
		    	 }
		    	  
		    	 in.close();
		    }catch (Exception e){
		    	  System.err.println("Error: " + e.getMessage());
		    	}
		    m_sResponseStr.append("</files></response>");

		    // Each '&' becomes '-', so a line "x&y" is stored and sent as "x-y".
		    m_gPreferences.setCompletedFileList(m_sResponseStr.toString().replace('&', '-'));
		    
		    m_Log.info("m_sResponseStr 501"+m_sResponseStr.toString().replace('&', '-'));
	
		    m_Log.info("Processed fetching of completed file request.");
		    
		    response.setContentType("text/xml");
		    response.setStatus(HttpServletResponse.SC_OK);
		    response.getWriter().println(m_sResponseStr.toString().replace('&', '-'));
		}
	    
	}

	public void update(Observable o, Object arg) {
		
		m_Log.info("In GetLoggerForTheUser.update");
		
		// Reacts only to the shared node with argument "9", then deregisters, so later
		// notifications are ignored.
		if (o == oResnode) {
			if (arg.equals(String.valueOf(9))) {
				m_sResponseStr.append(m_gPreferences.getCompletedFileList());
				oResnode.deleteObserver(this);
			}
		}
		
	}
	
}
