/*
 * Reports login state over GET as XML: status 0 when Preferences holds a non-empty session ID,
 * status 1 otherwise, each with the stored user name and version.
 */
package com.syvoria.servlets;

import com.syvoria.utils.Preferences;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Status servlet
 */
public class Status extends HttpServlet
{
	private static final long serialVersionUID = 2520426294170599823L;
	private Logger m_Log= Logger.getLogger("Status");
	/**
	 * Shared settings singleton; the session ID, user name and version it holds decide the reply.
	 */
	private Preferences m_gPreferences=Preferences.getInstance();
	/**
	 * Default Constructor
	 */
	public Status() 
	{
		m_Log.info("In Status Constructor");
	}
	/**
	 * HTTP Get Requests [Unsecure]
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	protected void doGet(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException 
	{
		
		m_Log.info("In Status.doGet()");
		
		m_Log.info("Processing Status request...");
		response.setContentType("text/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		String sUsername=m_gPreferences.getUsername();
		m_Log.info("sUsername="+sUsername);
		// Only the empty string counts as not logged in. The user and version are sent in both
		// cases, so a client can show them before login.
		if(m_gPreferences.getSessionID().equals("")) //If not logged in
			response.getWriter().println("<?xml version=\"1.0\"?>"+
					"<response><status>1</status>"+
					"<user>"+sUsername+"</user>"+"<version>"+m_gPreferences.getVersion()+"</version></response>");
		else //If Logged in
			response.getWriter().println("<?xml version=\"1.0\"?>"+
					"<response><status>0</status>"+
					"<user>"+sUsername+"</user>"+"<version>"+m_gPreferences.getVersion()+"</version></response>");
			
	}	
	
	
}
