/*
 * Returns one page of the user's completed-file list as XML by sending request 9 through a
 * RequestHandler thread and collecting the reply through observer callbacks. doGet fills in paging
 * defaults and stores them in the shared Preferences. It then waits for the handler thread to
 * finish and writes whatever update has appended to the instance buffer.
 */
package com.syvoria.servlets;

import com.syvoria.comm.RequestHandler;
import com.syvoria.response.ResponseNode;
import com.syvoria.utils.PNUtil;
import com.syvoria.utils.Preferences;
import com.norbevik.RequestObject;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetFileListForTheUser extends HttpServlet implements Observer
{
	private static final long serialVersionUID = -5993926436298644674L;

	private Logger m_Log = Logger.getLogger("GetFileListForTheUser");
	private Preferences m_gPreferences = Preferences.getInstance();
	private ResponseNode oResnode = m_gPreferences.getResponseNode();
	private Thread m_requestThread;
	private StringBuffer m_sResponseStr = new StringBuffer();

	public GetFileListForTheUser()
	{
		m_Log.info("In GetFileListForTheUser constructor");
	}

	/**
	 * Synchronized, so requests on this instance run one at a time and do not mix in the shared
	 * buffer. Missing parameters default to start -1, max 50, dir 1 and searchtype 1; values are
	 * passed on as strings without checks.
	 */
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		m_Log.info("In GetFileListForTheUser.doGet()");

		String start = request.getParameter("start");
		String max = request.getParameter("max");
		String dir = request.getParameter("dir");
		String searchtype = request.getParameter("searchtype");
		m_Log.info("start="+start);
		m_Log.info("max="	+max);
		m_Log.info("dir="		+dir);
		m_Log.info("searchtype="	+searchtype);


		if(searchtype==null)
			searchtype = "1";

		if(start==null)
			start = "-1";

		if(max==null)
			max = "50";

		if(dir==null)
			dir = "1";

		if(m_gPreferences.getSessionID().equals("")){
			response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
		}
		else {
			// Must be cleared before the request, because update only appends.
			m_sResponseStr.delete(0, m_sResponseStr.length());

			doGetFileListForTheUser(start, max, dir, searchtype);

			response.setContentType("text/xml");
			response.setStatus(HttpServletResponse.SC_OK);
			response.getWriter().println(m_sResponseStr.toString());

		}
	}

	public void doGetFileListForTheUser(String start, String max, String dir, String searchtype)
	{
		m_Log.info("In GetFileListForTheUser.doGetFileListForTheUser"); 

		if(m_gPreferences.getSessionID()==null || m_gPreferences.getSessionID().equals("")) return;

		m_Log.info("Processing fetch completed file request..."); 

		// Paging values travel through Preferences, and they are stored before the request object
		// is built.
		m_gPreferences.setStartRow(start);
		m_gPreferences.setMaxRows(max);
		m_gPreferences.setDirection(dir);
		m_gPreferences.setSearchtype(searchtype);

		oResnode.addObserver(this);

		RequestObject requestObject = PNUtil.getGetCompleteFileListRequest();
		// Request id 9 matches the event update waits for. Join blocks until the handler finishes,
		// so doGet sends only what update appended by then. An interrupt is logged, and the buffer
		// may be empty.
		m_requestThread = new Thread(new RequestHandler(requestObject, 9));
		m_requestThread.start();

		try { m_requestThread.join(); }
		catch(InterruptedException ie) { m_Log.severe("InterruptedException in GetFileListForTheUser.doGetFileListForTheUser:::"+ie); }
		finally { m_requestThread = null; }

		m_Log.info("Processed fetching of completed file request."); 
	}

	public void update(Observable o,Object arg)
	{
		m_Log.info("In GetFileListForTheUser.update");

		// Appends the list only for event 9 from the node registered above, then unregisters so
		// later events add nothing.
		if(o==oResnode && arg.equals(String.valueOf(9))) {
			m_sResponseStr.append(m_gPreferences.getCompletedFileList());
			oResnode.deleteObserver(this);
		}
	}

}//class
