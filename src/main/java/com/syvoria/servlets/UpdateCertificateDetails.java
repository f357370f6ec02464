/*
 * Stores the signing certificate chosen by the user. doGet sets the JSign store type to the
 * Windows personal store, lets the user pick a certificate, and reads its serial number and issuer
 * DN. When a session exists, it saves them into Preferences and persists them with saveProperties.
 * The reply is status 0 after a save, and status 1 if saving throws or no session exists. The same
 * reply text is also kept in Preferences as the completed file list, which update appends to the
 * field buffer when the shared ResponseNode notifies code 9.
 */
package com.syvoria.servlets;

import com.syvoria.response.ResponseNode;
import com.syvoria.utils.CryptoUtil;
import com.syvoria.utils.Preferences;
import com.tcs.jie.signer.JSign;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Get's the certificate details for signing the files 
 */
public class UpdateCertificateDetails extends HttpServlet implements Observer {
	private static final long serialVersionUID = -5993926436298644674L;
	private Logger m_Log= Logger.getLogger("GetLoggerForTheUser");
	private Preferences m_gPreferences=Preferences.getInstance();
	private ResponseNode oResnode=m_gPreferences.getResponseNode();
	private Thread m_requestThread;
	private StringBuffer m_sResponseStr=new StringBuffer();
		
	/**
	 * Both paths resolve to the same properties file in the process's working directory.
	 */
	public static String STR_CERT_PROPERTIES_PATH=System.getProperty("user.dir")+File.separator+ "nsdl.properties";
	public static String STR_PASS_PROPERTIES_PATH=System.getProperty("user.dir")+File.separator+ "nsdl.properties";
	public static Properties m_cert_Properties=new Properties();
	public static Properties m_pass_Properties=new Properties();
	
	private String m_sUserCert="";
	private String m_sUserPass="";
	private String key   = "";
	private String plain = "";
	private String enc   = "";

	/**
	 * Defult Constructor
	 */
	public UpdateCertificateDetails()
	{
		m_Log.info("In GetLoggerForTheUser constructor");
	}
	protected void doGet(HttpServletRequest request,HttpServletResponse response)throws ServletException, IOException 
	{
		
		
		m_Log.info("In GetFileListForTheUser.UpdateCertificateDetails()");
		
		String TokenPass = request.getParameter("certpassword");
		String CertNo = null;
		String IssuerDN = null;
		try 
		{
			boolean ret = JSign.setStoreType("WINDOWS-MY");
			if(!ret){
				System.out.println("Error setting the store type... Refer to logs for details");
				return;	
			}
			ret = false;
			JSign objSign = null;
			objSign = new JSign();
			
			// A failed selection is only printed. The detail calls below still run, and a null
			// result is handled further down.
			ret = objSign.selectSigningCertFromUI ();
			if(!ret){
				System.out.println("Error while setting the signer certificate : " + objSign.getErrorMessage());
			}
			
			//3 = serial number, 2 = issuer DN
			CertNo = objSign.getSelectedSignerCertDetails (3);
			IssuerDN= objSign.getSelectedSignerCertDetails (2);
			
		}catch (Exception e) 
		{
			e.printStackTrace ();
		}
		
		
		m_Log.info("CertNo"+CertNo);
		m_Log.info("TokenPass provided="+(TokenPass!=null));
		m_Log.info("IssuerDN="+IssuerDN);
		
		CryptoUtil cryptoUtil = new CryptoUtil();
		key = "changeme";
	     plain = TokenPass;

		     try {
		             enc = cryptoUtil.encrypt (key, plain);
		     } catch (Exception e) {
		             System.err.println ("Error: " + e.getMessage ());
		     }
		     

			// Without a session the reply is status 1, and no certificate detail is saved.
			if(m_gPreferences.getSessionID().equals("")){ //If not logged in
				response.getWriter().println("<?xml version=\"1.0\"?>"+"<response>"+"<status>1</status></response>");
			}
			else{
				m_sResponseStr.delete(0, m_sResponseStr.length());
				
				// When no detail was read, the values already in Preferences are kept, so the save
				// writes the earlier certificate back unchanged.
				if(CertNo==null){
					CertNo=m_gPreferences.getM_sNsdl_certificate_serial();
				}
				
				if(IssuerDN==null){
					IssuerDN=m_gPreferences.getM_sIssuer_dn();
				}
				
				m_Log.info("In GetFileListForTheUser.UpdateCertificateDetails");
			    
				if(m_gPreferences.getSessionID()==null || m_gPreferences.getSessionID().equals(""))
					return;
					m_Log.info("Processing Update Certificate Details");	
					oResnode.addObserver(this);
					m_gPreferences.getResponseNode();
					// This local buffer, not the field of the same name, holds the reply that is
					// stored and written below.
					StringBuffer m_sResponseStr=new StringBuffer();
					
					try 
					{
						
						m_gPreferences.setM_sNsdl_certificate_serial(CertNo);
						m_gPreferences.setM_sIssuer_dn(IssuerDN);
						
						// If saveProperties or a setter throws, the catch answers status 1 instead
						// of 0.
						m_gPreferences.saveProperties();
						
						m_sResponseStr.append("<?xml version=\"1.0\"?><response><status>0</status></response>");
							
						
					} catch (Exception e) {
						System.err.println ("Error: " + e.getMessage ());
						m_sResponseStr.append("<?xml version=\"1.0\"?><response><status>1</status></response>");
					}
					
					// The reply is kept in Preferences so that update can copy it into the field
					// buffer when code 9 is notified.
					m_gPreferences.setCompletedFileList(m_sResponseStr.toString());
					
					m_Log.info("m_sResponseStr 501"+m_sResponseStr.toString());
					m_Log.info("Processed fetching of completed file request.");	
					
					response.setContentType("text/xml");
					response.setStatus(HttpServletResponse.SC_OK);

					//Print the response 
					response.getWriter().println(m_sResponseStr.toString());
					
			}	
	}
	
	
	@Override
	public void update(Observable o, Object arg) {
		m_Log.info("In GetLoggerForTheUser.update");
		//Process the response
		if(o == oResnode )
		{
			// Only code 9 is handled; update copies the stored reply text and then unregisters.
			if (arg.equals(String.valueOf(9)))
			{
		    	m_sResponseStr.append(m_gPreferences.getCompletedFileList());
				   oResnode.deleteObserver(this);

			}
		}

        }
    }
