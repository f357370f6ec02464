/*
 * Answers a posted XML download-scheduling request with an XML status reply. doPost parses the
 * body with SAX into an LSRHandler. doScheduleDownloadFiles then turns its LSR node into a
 * RequestObject through PNUtil, registers this servlet as an observer of the shared ResponseNode
 * and runs a RequestHandler with code 5 on a thread it joins. update appends a reply carrying the
 * ResponseNode status when notified with the string "5". doPost writes it after the join, or a
 * fixed status 1 reply when nothing was appended.
 */
package com.syvoria.servlets;

import com.syvoria.comm.RequestHandler;
import com.syvoria.response.ResponseNode;
import com.syvoria.servlets.parsers.LSRHandler;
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

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Schedules file downloads for the user
 */
public class ScheduleDownloadForTheUser extends HttpServlet implements Observer {
	private Logger m_Log= Logger.getLogger("ScheduleDownloadForTheUser");
	private Preferences m_gPreferences=Preferences.getInstance();
	private ResponseNode oResnode=m_gPreferences.getResponseNode();
	private Thread m_requestThread;
	/**
	 * Reply text built by update; one buffer per servlet instance, cleared each post and read
	 * after the handler thread ends.
	 */
	private StringBuffer m_sResponseStr=new StringBuffer();
	/**
	 * GET is not supported; always answers with status 1
	 */
	protected void doGet(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException 
	{
		
		m_Log.info("In ScheduleDownloadForTheUser.doGet()");
		
		response.setContentType("text/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		// GET never schedules anything; the reply is always status 1.
		response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
	}	
	
	
	/**
	 * Schedules the downloads described in the posted request. 
	 */
	protected synchronized void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
		// doPost is synchronized on the servlet, so only one post at a time uses the buffer and
		// the observer registration.
		m_Log.info("In ScheduleDownloadForTheUser.doPost()");
		m_Log.info("Processing ScheduleDownloadForTheUser request...");
		XMLReader parser = null;
		LSRHandler reqparser = null;		

		boolean bSuccess = false;
		
		try {
			//Create a JAXP SAXParser
			parser = XMLReaderFactory.createXMLReader();

			//Do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			//Create the handler to handle each of the requests.
			reqparser = new LSRHandler();
			parser.setContentHandler(reqparser);

			// Clearing first keeps a reply left from an earlier post out of this one.
			m_sResponseStr.delete(0, m_sResponseStr.length());
			//Parse the request 
			parser.parse(new InputSource(request.getInputStream()));
			if(reqparser!=null){
				// Scheduling runs only when parse returns without throwing.
				doScheduleDownloadFiles(reqparser);
			}
			
		} catch (SAXException saxe) {
			// A parse or read failure appends nothing, so the client receives the status 1 reply
			// below.
			saxe.printStackTrace();
			m_Log.severe("SAXException in ScheduleDownloadForTheUser.doPost()::"+saxe.toString());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			m_Log.severe("IOException in ScheduleDownloadForTheUser.doPost()::"+ioe.toString());
		} catch (OutOfMemoryError ome) {
			ome.printStackTrace();
			m_Log.severe("OutOfMemoryError in ScheduleDownloadForTheUser.doPost()::"+ome.toString());
		}
		finally {
			//Release any resources used
			reqparser = null;
			parser = null;
			System.gc();
		}

		response.setContentType("text/xml");
		response.setStatus(HttpServletResponse.SC_OK);

		String sResponse=m_sResponseStr.toString();
		m_Log.info("sResponse="+sResponse);
		// An empty buffer means update built no reply, and the generic failure status is sent.
		if(sResponse.equals(""))
			response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
		else
			response.getWriter().println(sResponse);
	}	
	
	
	
	/**
	 * Schedule Download of the files 
	 * @param reqparser
	 */
	public void doScheduleDownloadFiles(LSRHandler reqparser)
	{
		m_Log.info("In ScheduleDownloadForTheUser.doScheduleDownloadFiles()");
		//Call the Common Method 
		if(m_gPreferences.getSessionID()!=null && !m_gPreferences.getSessionID().equals("")){
			m_Log.info("Processing file download request...");	
			// Registering before the thread starts lets a notification sent while the handler runs
			// reach update.
			oResnode.addObserver(this);
			// The request content comes entirely from the LSR node collected during parsing.
			RequestObject requestObject=PNUtil.getScheduleDownloadRequest(reqparser.getLSRNode());
			m_requestThread=new Thread(new RequestHandler(requestObject,5));
			m_requestThread.start();
			try {
				// join blocks this post until the handler ends, so a reply appended by update is
				// in the buffer when doPost reads it.
				m_requestThread.join();
			} catch (InterruptedException ie) {	
				m_Log.severe("InterruptedException in ScheduleDownloadForTheUser.doScheduleDownloadFiles()::"+ie);
			}
			finally{
				m_requestThread=null;
			}
			m_Log.info("Processed file download request...");	
			
		}
	}
	
	/**
	 * Send the response
	 */
	@Override
	public void update(Observable o, Object arg) {
		m_Log.info("In ScheduleDownloadForTheUser.update()");
		//Process the response
		if(o == oResnode )
		{
			// Matches the code 5 given to RequestHandler; other codes leave the observer
			// registered.
			if (arg.equals(String.valueOf(5)))
			{
				// The status is copied as it stands from the ResponseNode, so success and failure
				// both come through this one branch.
				m_sResponseStr.append("<?xml version=\"1.0\"?>"+
						"<response>"+
						"<status>"+oResnode.getStatus()+"</status>"+
						"</response>");
				
				// Deregistering here keeps later notifications from appending to the buffer of
				// another post.
				oResnode.deleteObserver(this);
			}
		}

	}	
	

}
