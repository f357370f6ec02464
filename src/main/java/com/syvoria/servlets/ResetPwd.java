/*
 * Answers a posted XML password-reset request with an XML status reply, using the shared
 * Preferences singleton and its ResponseNode. doPost parses the body with SAX, then checkUsername
 * registers this servlet as an observer of the ResponseNode, starts a RequestHandler thread and
 * blocks on join until it ends. update builds the reply into m_sResponseStr when notified with the
 * code string "10". After the join, doPost writes that text, or a fixed status 1 reply when
 * nothing was appended. The authenticating flag in Preferences is set before the request and
 * cleared in update, so a second reset is refused while one is outstanding.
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

/**
 * The reset password servlet
 */
public class ResetPwd extends HttpServlet implements Observer
{
	private Logger m_Log= Logger.getLogger("ResetPwd");
	private Preferences m_gPreferences=Preferences.getInstance();
	private ResponseNode oResnode=m_gPreferences.getResponseNode();
	/**
	 * Reply text built by update; one buffer per servlet instance, cleared at the start of each
	 * post and read after the request thread ends.
	 */
	private StringBuffer m_sResponseStr=new StringBuffer();
	/**
	 * Handler thread, non-null only while checkUsername waits on it.
	 */
	private Thread m_requestThread;
	/**
	 * Default Constructor
	 */
	public ResetPwd() 
	{
		m_Log.info("In UserService Constructor");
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
		
		m_Log.info("In UserService.doGet()");
		
		response.setContentType("text/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		// A GET never starts a reset; it always gets the failure status 1.
		response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
	}	
	
	
	/**
	 * HTTP Post Requests [Secure]
	 */
	protected synchronized void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
		// doPost is synchronized on the servlet, so only one post at a time clears, fills and
		// reads m_sResponseStr and registers as observer.
		m_Log.info("In UserService.doPost()");
		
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

			m_Log.info("request.getInputStream()="+request.getInputStream());
			//Process the reset password request
			checkUsername();
		} catch (SAXException saxe) {
			// A parse or read failure appends nothing, so the client receives the status 1 reply
			// written below.
			saxe.printStackTrace();
			m_Log.severe("SAXException In UserService.doPost()::"+saxe);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			m_Log.severe("IOException In UserService.doPost()::"+ioe);
		} catch (OutOfMemoryError ome) {
			ome.printStackTrace();
			m_Log.severe("OutOfMemoryError In UserService.doPost()::"+ome);
		} finally {
			//Release any resources used
			reqparser = null;
			parser = null;
			System.gc();
		}

		response.setContentType("text/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		String sResponse=m_sResponseStr.toString();
		// An empty buffer means no matching notification reached update, whatever the cause, and
		// the generic failure reply is sent.
		if(sResponse.equals(""))
			response.getWriter().println("<?xml version=\"1.0\"?><response><status>1</status></response>");
		else
			response.getWriter().println(sResponse);
	
	}	
	
		
	 
	/**
	 * Check for Resetpassword
	 */
	private void checkUsername(){
		m_Log.info("In UserService.checkUsername()");
		// While a reset is marked in progress, nothing is sent or appended, and doPost replies
		// with status 1.
		if(m_gPreferences.isAuthenticating()==true) //If authenticating is in progress then return.
			return;
		// Without a session ID the request is not sent either; the reply is again status 1.
		if (m_gPreferences.getSessionID() == null || m_gPreferences.getSessionID().equals("")) //Check for session
			return;
		// Only update clears this flag, and only on a notification carrying "10".
		m_gPreferences.setAuthenticating(true); 

			//Process the request.. synchronously
			m_Log.info("Processing Resetpassword request...");
			// Registering before the thread starts lets a notification sent while the handler runs
			// reach update.
			oResnode.addObserver(this);
			m_requestThread=new Thread(new RequestHandler(10));
			m_requestThread.start();
			try {
				// join blocks this post until the handler ends, so whatever update appended during
				// the run is in the buffer when doPost writes the reply.
				m_requestThread.join();
			} catch (InterruptedException ie) {	
				// On interrupt the wait ends early and the reply may still be empty.
				m_Log.severe("InterruptedException in Reset password exception"+ie);
			}
			finally{
				m_requestThread=null;
			}
			m_Log.info("Processed Resetpassword request.");	
	};   
 
   
	/**
	 * ReSets password by server  
	 * @param o
	 * @param arg
	 */
	@Override
	public void update(Observable o, Object arg) {
		m_Log.info("In UserService.update()");
		// Notifications from any other Observable are ignored.
		if(o == oResnode )
		{
					// Matches the number given to RequestHandler in checkUsername; other codes
					// leave the observer registered and the flag set.
					if (arg.equals(String.valueOf(10))) //Check for reset password request
					{
						// An empty Preferences status yields the failure reply with the stored
						// error message, and save is not called.
						if(!m_gPreferences.getStatus().equals(""))
						{		
							
							// save runs before the status test, whichever way that test goes.
							m_gPreferences.save();
							// Success requires the ResponseNode status to equal MSG_SUCCESS
							// converted to a string.
							if(m_gPreferences.getResponseNode().getStatus().equals(String.valueOf(ServerConstants.MSG_SUCCESS))) //If successfully logged in
							{
								m_sResponseStr.append("<?xml version=\"1.0\"?><response><status>0</status>"+
										"<session>"+m_gPreferences.getSessionID()+"</session>"+
										"<user>"+m_gPreferences.getUsername()+"</user>"+
										"<version>"+m_gPreferences.getVersion()+"</version>"+										
										"</response>");
								m_Log.info("Starting Ping Task: "+oResnode.getSessionID());
								// The ping task is started only on the success branch.
								m_gPreferences.StartPingTask(); //Start the ping task
							}
							else
							{
								m_sResponseStr.append("<?xml version=\"1.0\"?><response>"+
										"<status>1</status>"+
										"<user>"+m_gPreferences.getUsername()+"</user>"+
										"<version>"+m_gPreferences.getVersion()+"</version>"+
										"<errmsg>"+m_gPreferences.getErrMsg()+"</errmsg>"+
										"</response>");
								m_Log.warning("Failed: Password can't be reset!");
							}
						}else
						{
							m_sResponseStr.append("<?xml version=\"1.0\"?><response>"+
									"<status>1</status>"+
									"<user>"+m_gPreferences.getUsername()+"</user>"+
									"<version>"+m_gPreferences.getVersion()+"</version>"+
									"<errmsg>"+m_gPreferences.getErrMsg()+"</errmsg>"+
									"</response>");
							m_Log.warning("Failed: User can't Login!");	
						}
						
					   m_Log.info("m_sResponseStr="+m_sResponseStr.toString());
					   // Every reply built here also deregisters the observer and clears the flag,
					   // so the next reset can proceed.
					   oResnode.deleteObserver(this);	
					   m_gPreferences.setAuthenticating(false);
					}	
		}
	}	
}
