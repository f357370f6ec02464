/*
 * Handles a credentials-update POST. The XML body is parsed by LSRHandler into the shared
 * Preferences singleton. A RequestHandler(2) then runs on its own thread while doPost waits with
 * join. As an Observer of the Preferences ResponseNode, update() turns the matching notification
 * into a status 0 or 1 reply in m_sResponseStr. doPost is synchronized because that buffer is one
 * servlet field shared by all requests.
 */
package com.syvoria.servlets;

import com.syvoria.comm.RequestHandler;
import com.syvoria.response.ResponseNode;
import com.syvoria.servlets.parsers.LSRHandler;
import com.syvoria.utils.Preferences;

import java.io.IOException;
import java.io.StringReader;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class UpdateCredentials extends HttpServlet implements Observer {
	private Logger m_Log = Logger.getLogger("UpdateCredentials");

	private Preferences m_gPreferences = Preferences.getInstance();
	private ResponseNode oResnode = m_gPreferences.getResponseNode();
	/**
	 * Reply text for the current POST. It is emptied at the start of doPost and appended to only
	 * by update(), so an empty buffer means no matching notification was handled.
	 */
	private StringBuffer m_sResponseStr = new StringBuffer();
	private Thread m_requestThread;

	public UpdateCredentials() {
		super();
		m_Log.info("In UpdateCredentials Constructor");
	}

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		m_Log.info("In UpdateCredentials.doGet()");
		// GET performs no update and always reports status 1.
		response.setContentType("text/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		response.getWriter().println(
				"<?xml version=\"1.0\"?>" + "<response>" + "<status>" + "1"
						+ "</status>" + "</response>");
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		m_Log.info("In UpdateCredentials.doPost()");
		XMLReader parser = null;
		LSRHandler reqparser = null;
		boolean bSuccess = false;
		try {
			parser = XMLReaderFactory.createXMLReader();
			reqparser = new LSRHandler();
			parser.setContentHandler(reqparser);
			// Do not resolve external entities from the request XML
			parser.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// Cleared before parsing, so a failed parse, which skips updateCredentials, leaves it
			// empty and produces the default status 1 reply.
			m_sResponseStr.delete(0, m_sResponseStr.length());
			parser.parse(new InputSource(request.getInputStream()));
			// Runs only after a successful parse, so Preferences already holds the username,
			// password and newpassword values read from the body.
			updateCredentials();
		} catch (SAXException saxe) {
			saxe.printStackTrace();
			m_Log.severe("SAXException In UpdateCredentials.doPost()::" + saxe.getMessage());
		} catch (IOException ioe) {
			ioe.printStackTrace();
			m_Log.severe("IOException In UpdateCredentials.doPost()::" + ioe.getMessage());
		} catch (OutOfMemoryError ome) {
			ome.printStackTrace();
			m_Log.severe("OutOfMemoryError In UpdateCredentials.doPost()::" + ome.getMessage());
		} finally {
			reqparser = null;
			parser = null;
			System.gc();
		}
		response.setContentType("text/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		String sResponse = m_sResponseStr.toString();
		// Empty when the request was skipped or no matching notification was handled; in that case
		// the reply is status 1.
		if (sResponse.equals("")) {
			response.getWriter()
					.println(
							"<?xml version=\"1.0\"?>" + "<response>"
									+ "<status>" + "1" + "</status>"
									+ "</response>");
		} else {
			response.getWriter().println(sResponse);
		}
	}

	/**
	 * This method sends the update credentials request and waits for it to finish.
	 */
	private void updateCredentials() {
		m_Log.info("In UpdateCredentials.updateCredentials()");
		// Skips the request while the authenticating flag is set or when no session ID is set. The
		// flag is set here and cleared only in update().
		if (m_gPreferences.isAuthenticating()) {
			return;
		} else {
			if(m_gPreferences.getSessionID() == null || m_gPreferences.getSessionID().equals("")) {
				return;
			} else {
				m_gPreferences.setAuthenticating(true);
			}//if..else 
		}//if..else.
		m_Log.info("Processing update credentials request...");
		// Registered before the thread starts, so a notification raised while the request runs is
		// not missed.
		oResnode.addObserver(this);
		// 2 is the same value update() requires as its notification argument.
		m_requestThread = new Thread(new RequestHandler(2));
		m_requestThread.start();
		try {
			// Blocks until the request thread ends; an interrupt is swallowed and the method
			// returns without waiting further.
			m_requestThread.join();
		} catch (InterruptedException ie) {
		} finally {
			m_requestThread = null;
		}
		m_Log.info("Processed update credentials request.");
	}

	/** This method handles the response from server */
	@Override
	public void update(Observable o, Object arg) {
		m_Log.info("In UpdateCredentials.update()" + m_gPreferences.getSignSessionId());
		// A notification with another argument belongs to another request; returning here leaves
		// this servlet registered so it still receives its own.
		if ((o == oResnode) && !arg.equals(String.valueOf(2))) return; //Another request's answer
		if ((o == oResnode) && (arg.equals(String.valueOf(2)))) {
			m_Log.info("In UpdateCredentials.update()  ");
			// Only a status of exactly "0" gives reply status 0; anything else, including null,
			// gives 1.
			if (!"0".equals(m_gPreferences.getResponseNode().getStatus())) {
				m_Log.info("In UpdateCredentials.update()  for checking status " + m_gPreferences.getResponseNode().getStatus());
				m_sResponseStr.append("<?xml version=\"1.0\"?>" + "<response>" + "<status>"
								+ "1" + "</status>"+ "</response>");
			}
			else
			{
				m_Log.info("In UpdateCredentials.update()  for checking status for 0 " + m_gPreferences.getResponseNode().getStatus());
				m_sResponseStr.append("<?xml version=\"1.0\"?>" + "<response>" + "<status>"
						+ "0" + "</status>"+ "</response>");	
			}	
		} else {
			// Reached only when the notifying object is not the ResponseNode.
			m_Log.info("Failed: Updating credentials!");
			m_sResponseStr.append("<?xml version=\"1.0\"?>" + "<response>"
					+ "<status>" + "1" + "</status>" + "</response>");
		}
		// Deregistering and clearing the flag let the next request through the guard in
		// updateCredentials.
		oResnode.deleteObserver(this);
		this.m_gPreferences.setAuthenticating(false);
	}
}
