/*
 * Handles a signed login POST the same way as a plain login. The XML body is parsed with a SAX
 * reader, then a RequestHandler with code 11 runs on a separate thread that doPost waits on. The
 * result arrives through the Observer callback on the ResponseNode shared via the Preferences
 * singleton. That callback appends an XML reply with session, user, signature data and version,
 * which doPost writes back after the thread ends. The Preferences authenticating flag and stored
 * session ID stop a new request while one is running or a session exists, and any POST without a
 * reply, like every GET, receives status 1.
 */
package com.syvoria.servlets;

import com.syvoria.comm.RequestHandler;
import com.syvoria.comm.ServerConstants;
import com.syvoria.response.ResponseNode;
import com.syvoria.servlets.parsers.LSRHandler;
import com.syvoria.utils.Preferences;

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

public class LoginSignCertVerity extends HttpServlet implements Observer {

	private Logger m_Log;
	private Preferences m_gPreferences = Preferences.getInstance();
	private ResponseNode oResnode = m_gPreferences.getResponseNode();
	/**
	 * Filled by update() and written by doPost; it is shared across calls on this instance, so
	 * doPost is synchronized.
	 */
	private StringBuffer m_sResponseStr = new StringBuffer();
	private Thread m_requestThread;
	
	public LoginSignCertVerity() {
		super();
		m_Log = Logger.getLogger("LoginSign");
		m_Log.info("In LoginSign Constructor");
	}
	
    /**
     * Only POST performs the signed login; a GET always returns status 1.
     */
    protected void doGet(HttpServletRequest request, 
    		HttpServletResponse response) throws ServletException, IOException {

    	 m_Log.info("In LoginSign.doGet()");
    	 response.setContentType("text/xml");
         response.setStatus(HttpServletResponse.SC_OK);
         response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
    }
	
    /**
     * synchronized because the reply buffer and thread field are instance fields used across the
     * whole request.
     */
    protected synchronized void doPost(HttpServletRequest request, 
    		HttpServletResponse response) throws ServletException, IOException {
    	
    	m_Log.info("In LoginSign.doPost()");
    	
    	XMLReader parser = null;
    	LSRHandler reqparser = null; 
    	boolean bSuccess = false;
    	
    	try {
    		
    		parser = XMLReaderFactory.createXMLReader();
    		// Do not resolve external entities from the request body
    		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		m_Log.info("In LoginSign checking Parse"+parser);
    		reqparser = new LSRHandler();  
    		m_Log.info("In LoginSign checking reqparser"+reqparser.toString());
    		parser.setContentHandler(reqparser);
    		
    		// Cleared first so that an error or early return leaves it empty and the fallback
    		// reply below is sent instead of a previous one.
    		m_sResponseStr.delete(0, m_sResponseStr.length());
    		parser.parse(new InputSource(request.getInputStream()));
    		
    		m_Log.info("request.getInputStream()=" + request.getInputStream());
    		
    		// Reached only when parsing did not throw.
    		loginSign();
    		
    	} catch (SAXException saxe) {
    	
    		// Errors are logged and swallowed, and the client still gets HTTP 200 with an XML
    		// body.
    		saxe.printStackTrace();
    		m_Log.severe("SAXException In loginSign.doPost()::" + saxe); 
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    		m_Log.severe("IOException In loginSign.doPost()::" + ioe); 	
    	} catch (OutOfMemoryError ome) {
    		ome.printStackTrace();
    		m_Log.severe("OutOfMemoryError In loginSign.doPost()::" + ome);
    	} finally {
    		reqparser = null;
    		parser = null;
    		System.gc();
    	}
    	
    	response.setContentType("text/xml");
    	response.setStatus(HttpServletResponse.SC_OK);
    	
    	String sResponse = m_sResponseStr.toString();
    	// Empty when update() appended nothing for this request, in which case status 1 is sent.
    	if (sResponse.equals("")) {
    		response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
    	} else { 		
    		response.getWriter().println(sResponse);
    	}	
    }
    
    private void loginSign() {

    		m_Log.info("In loginSign.loginSign()");
    		// A login already in progress, or a non-empty stored session checked below, ends the
    		// call without a request and leaves the buffer empty.
    		if (m_gPreferences.isAuthenticating()) return;
    	    
    	    if (m_gPreferences.getSessionID() != null && 
    	    		!m_gPreferences.getSessionID().equals("")) return;
    	    
    	    // Cleared only in update() once a notification with "11" arrives.
    	    m_gPreferences.setAuthenticating(true);
    	    
    	    m_Log.info("Processing loginsign request...");
    	    
    	    // Registered before starting the thread so no notification sent during the request is
    	    // missed.
    	    oResnode.addObserver(this);
    	    
    	    m_requestThread = new Thread(new RequestHandler(11));
    	    m_requestThread.start();
    	    
    	    try {
    	    	// Waits for the handler thread so doPost reads the buffer only after the request
    	    	// has finished.
    	    	m_requestThread.join();
    	    } catch (InterruptedException ie) {
    	    	m_Log.severe("InterruptedException in LOgin sign exception"+ie); 
    	    } finally {
    	    	m_requestThread = null;
    	    }
    	    m_Log.info("Processed LoginSign request.");
    	}
    
    public void update(Observable o, Object arg) {
        
    	m_Log.info("In loginsign.update()");
		if (o == oResnode) {
			// Only the argument "11", matching the code given to RequestHandler, is handled; the
			// plain login servlet's "8" is ignored here.
			if (arg.equals(String.valueOf(11))) {
	    		// A non-empty session means the login produced a session; Preferences are saved
	    		// before the reply is built.
	    		if (!m_gPreferences.getSessionID().equals("")) {
	    			m_gPreferences.save();
	    			// MSG_SUCCESS gives status 0; for any other status with a session, the status
	    			// from Preferences is sent instead, and the ping task starts in both cases.
	    			if (m_gPreferences.getResponseNode().getStatus().equals(String.valueOf(ServerConstants.MSG_SUCCESS))) 
	    			{
	    				m_sResponseStr.append("<?xml version=\"1.0\"?><response><status>0</status><session>"+
			    		m_gPreferences.getSessionID() + "</session>" + 
			    		"<user>" + m_gPreferences.getUsername() + "</user>" +
			    		"<siganature>" + m_gPreferences.getSign() + "</siganature>" +
			    		"<dataForSignature>" + m_gPreferences.getDataForSignature() + "</dataForSignature>" +
			    		"<version>" + m_gPreferences.getVersion() + "</version></response>");
			    		m_Log.info("Starting Ping Task: "+oResnode.getSessionID());
			    		m_gPreferences.StartPingTask();
	    			}else
	    			{
	    				m_sResponseStr.append("<?xml version=\"1.0\"?><response><status>"+m_gPreferences.getStatus()+"</status><session>"+
	    			    	    		m_gPreferences.getSessionID() + "</session>" + 
	    			    	    		"<user>" + m_gPreferences.getUsername() + "</user>" +
	    			    	    		"<siganature>" + m_gPreferences.getSign() + "</siganature>" +
	    			    	    		"<dataForSignature>" + m_gPreferences.getDataForSignature() + "</dataForSignature>" +
	    			    	    		"<version>" + m_gPreferences.getVersion() + "</version></response>");
	    			    		m_Log.info("Starting Ping Task: "+oResnode.getSessionID());
	    			    		m_gPreferences.StartPingTask();
	    			}
			    	    
			    } else {
			    		// With no session, the reply is status 1 with the error message, the
			    		// signature fields are still included, and no ping task starts.
			    		m_sResponseStr.append("<?xml version=\"1.0\"?><response><status>1</status>" + 
			    				"<user>" + m_gPreferences.getUsername() + "</user>" +
			    				"<siganature>" + m_gPreferences.getSign() + "</siganature>" +
			    				"<dataForSignature>" + m_gPreferences.getDataForSignature() + "</dataForSignature>" +
			    				"<version>" + m_gPreferences.getVersion() + "</version>" +
			    	    		"<errmsg>"+ m_gPreferences.getErrMsg() + "</errmsg></response>");
			    		m_Log.warning("Failed: User can't Login!");
			    	}
				m_Log.info("m_sResponseStr="+m_sResponseStr.toString());
	    		// Detached so later notifications from the shared node do not add to this
	    		// servlet's buffer.
	    		oResnode.deleteObserver(this);
	            m_gPreferences.setAuthenticating(false);
	        }
	    }
	}
}
