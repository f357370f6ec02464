package com.syvoria.utils;

import com.syrano.steady.SheduleFileRename;
import com.syrano.ui.ListFiles;
import com.syvoria.comm.DummyHostnameVerifier;
import com.syvoria.response.ResponseNode;
import com.syvoria.tasks.PingTask;
import com.syvoria.tasks.SpaceObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

/**
 * The agent's settings (nsdl.properties in the working folder) and its
 * session (data/nsdata.dat), shared by all parts through getInstance().
 */
public final class Preferences
{
	private static Preferences	m_instance	= null;
	private Logger				m_Log		= Logger.getLogger("Preferences");

	public static String STR_PROPERTIES_PATH	= System.getProperty("user.dir") + File.separator + "nsdl.properties";
	public static String STR_DATA_PATH			= System.getProperty("user.dir") + File.separator + "data" + File.separator + "nsdata.dat";
	public static String STR_UPDATES_PATH		= System.getProperty("user.dir") + File.separator;
	public static String STR_DOWNLOADDIR_PATH	= "";
	public static String m_unzipFlag			= "N";

	private static final long PING_INTERVAL	= 10000L;	// 10 sec

	// settings
	public int		LOCALAGENTPORT				= 8000;
	private String	m_sNSDLServer				= "localhost";
	private String	m_sNSDLServerPort			= "9090";
	private boolean	m_bSecure					= false;
	private boolean	m_bProxySelected			= false;
	private String	m_sProxyServer				= "";
	private int		m_iProxyPort				= 0;
	private String	m_sProxyUsername			= "";
	private String	m_sProxyPassword			= "";
	private String	m_sNonProxyHosts			= "";
	private int		m_iConcurrentThreads		= 3;
	private String	m_sSignDir					= "";
	private String	m_sUploadDir				= "";
	private String	m_sArchiveDir				= "";
	private String	m_sFailureDir				= "";
	private String	m_sDownloadDir				= "";
	private String	m_sSteadyUserType			= "";
	private String	m_sNsdl_certificate_serial	= "";
	private String	m_sIssuer_dn				= "";
	private String	m_sUploadFileFilter			= "exe,bat,tmp";
	private String	m_sEtokenCfgPath			= "";

	// session
	private String	m_sUsername					= "";
	private String	m_sPassword					= "";
	private String	m_sVersion					= "1.0";
	private String	m_sLoginStatus				= "";
	private String	m_sErrMsg					= "";
	private String	m_sSignature				= "";
	private String	m_sDataForSignature			= "";
	private String	m_sSignSessionId			= "";
	private String	m_sCompletedFileList		= "";
	private String	m_sStartRow					= "";
	private String	m_sMaxRows					= "";
	private String	m_sDirection				= "";
	private String	m_sSearchtype				= "";
	private boolean	m_bAuthenticating			= false;

	private ResponseNode		m_oResponseNode		= new ResponseNode();
	private SpaceObserver		m_oSpaceObserver	= new SpaceObserver();
	private Timer				m_oPingTimer		= null;
	private PingTask			m_oPingTask			= null;
	private ListFiles			m_oListFiles		= null;
	private SheduleFileRename	m_oSheduleFileRename = null;

	private Preferences()
	{
		m_Log.info("In Preferences Constructor");
	}

	public static synchronized Preferences getInstance()
	{
		if (m_instance == null) {
			m_instance = new Preferences();
		}
		return m_instance;
	}

	/**
	 * Loads the settings from nsdl.properties; the defaults stay where it has none.
	 */
	public void loadProperties()
	{
		m_Log.info("In Preferences.loadProperties()");
		Properties oProps = new Properties();
		try (InputStream in = new FileInputStream(STR_PROPERTIES_PATH)) {
			oProps.load(in);
		} catch (IOException ioe) {
			m_Log.warning("No settings loaded: " + ioe.getMessage());
		}
		m_sNSDLServer				= oProps.getProperty("NSDLServer", m_sNSDLServer);
		m_sNSDLServerPort			= oProps.getProperty("NSDLServerPort", m_sNSDLServerPort);
		LOCALAGENTPORT				= number(oProps.getProperty("LocalAgentPort"), LOCALAGENTPORT);
		m_bProxySelected			= Boolean.parseBoolean(oProps.getProperty("UseProxy", String.valueOf(m_bProxySelected)));
		m_sProxyServer				= oProps.getProperty("ProxyServer", m_sProxyServer);
		m_iProxyPort				= number(oProps.getProperty("ProxyPort"), m_iProxyPort);
		m_sProxyUsername			= oProps.getProperty("ProxyUsername", m_sProxyUsername);
		m_sProxyPassword			= oProps.getProperty("ProxyPassword", m_sProxyPassword);
		m_sNonProxyHosts			= oProps.getProperty("NonProxyHosts", m_sNonProxyHosts);
		m_iConcurrentThreads		= number(oProps.getProperty("ConcurrentThreads"), m_iConcurrentThreads);
		m_sSignDir					= oProps.getProperty("SignDir", m_sSignDir);
		m_sUploadDir				= oProps.getProperty("UploadDir", m_sUploadDir);
		m_sArchiveDir				= oProps.getProperty("ArchiveDir", m_sArchiveDir);
		m_sFailureDir				= oProps.getProperty("FailureDir", m_sFailureDir);
		m_sSteadyUserType			= oProps.getProperty("SteadyUserType", m_sSteadyUserType);
		m_sNsdl_certificate_serial	= oProps.getProperty("nsdl_certificate_serial", m_sNsdl_certificate_serial);
		m_sIssuer_dn				= oProps.getProperty("issuer_dn", m_sIssuer_dn);
		m_sUploadFileFilter			= oProps.getProperty("UploadFileFilter", m_sUploadFileFilter);
		m_sEtokenCfgPath			= oProps.getProperty("EtokenCfgPath", m_sEtokenCfgPath);
		m_unzipFlag					= oProps.getProperty("UnzipFlag", m_unzipFlag);
		setDownloadDir(oProps.getProperty("DownloadDir", m_sDownloadDir));
		setSecure(Boolean.parseBoolean(oProps.getProperty("Secure", String.valueOf(m_bSecure))));
		applyProxy();
	}

	/**
	 * Saves the settings to nsdl.properties.
	 */
	public void saveProperties()
	{
		m_Log.info("In Preferences.saveProperties()");
		Properties oProps = new Properties();
		oProps.setProperty("NSDLServer", m_sNSDLServer);
		oProps.setProperty("NSDLServerPort", m_sNSDLServerPort);
		oProps.setProperty("Secure", String.valueOf(m_bSecure));
		oProps.setProperty("LocalAgentPort", String.valueOf(LOCALAGENTPORT));
		oProps.setProperty("UseProxy", String.valueOf(m_bProxySelected));
		oProps.setProperty("ProxyServer", m_sProxyServer);
		oProps.setProperty("ProxyPort", String.valueOf(m_iProxyPort));
		oProps.setProperty("ProxyUsername", m_sProxyUsername);
		oProps.setProperty("ProxyPassword", m_sProxyPassword);
		oProps.setProperty("NonProxyHosts", m_sNonProxyHosts);
		oProps.setProperty("ConcurrentThreads", String.valueOf(m_iConcurrentThreads));
		oProps.setProperty("SignDir", m_sSignDir);
		oProps.setProperty("UploadDir", m_sUploadDir);
		oProps.setProperty("ArchiveDir", m_sArchiveDir);
		oProps.setProperty("FailureDir", m_sFailureDir);
		oProps.setProperty("DownloadDir", m_sDownloadDir);
		oProps.setProperty("SteadyUserType", m_sSteadyUserType);
		oProps.setProperty("nsdl_certificate_serial", m_sNsdl_certificate_serial);
		oProps.setProperty("issuer_dn", m_sIssuer_dn);
		oProps.setProperty("UploadFileFilter", m_sUploadFileFilter);
		oProps.setProperty("EtokenCfgPath", m_sEtokenCfgPath);
		oProps.setProperty("UnzipFlag", m_unzipFlag);
		try (OutputStream out = new FileOutputStream(STR_PROPERTIES_PATH)) {
			oProps.store(out, "NSDL STeADY STP Navigator settings");
		} catch (IOException ioe) {
			m_Log.severe("IOException in Preferences.saveProperties()::" + ioe.getMessage());
		}
	}

	/**
	 * Loads the session (user, password, session id, version, files in transfer) from data/nsdata.dat.
	 */
	public void load()
	{
		m_Log.info("In Preferences.load()");
		File oData = new File(STR_DATA_PATH);
		if (!oData.isFile()) {
			return;
		}
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(oData))) {
			Hashtable oSession = (Hashtable) ois.readObject();
			m_sUsername	= (String) oSession.get("username");
			m_sPassword	= (String) oSession.get("password");
			m_sVersion	= (String) oSession.get("version");
			m_oResponseNode.setSessionID((String) oSession.get("session"));
			m_oResponseNode.setFiles((Hashtable) oSession.get("files"));
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			m_Log.severe("Exception in Preferences.load()::" + e.getMessage());
		}
	}

	/**
	 * Saves the session to data/nsdata.dat.
	 */
	public synchronized void save()
	{
		m_Log.info("In Preferences.save()");
		File oData = new File(STR_DATA_PATH);
		oData.getParentFile().mkdirs();
		Hashtable<String, Object> oSession = new Hashtable<String, Object>();
		oSession.put("username", m_sUsername);
		oSession.put("password", m_sPassword);
		oSession.put("version", m_sVersion);
		oSession.put("session", m_oResponseNode.getSessionID());
		oSession.put("files", m_oResponseNode.getFiles());
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(oData))) {
			synchronized (m_oResponseNode) {
				oos.writeObject(oSession);
			}
		} catch (IOException ioe) {
			m_Log.severe("IOException in Preferences.save()::" + ioe.getMessage());
		}
	}

	/**
	 * Starts the periodic ping with the upload-folder watch and the sign-folder
	 * watch; a second call while they run starts nothing.
	 */
	public synchronized void StartPingTask()
	{
		m_Log.info("In Preferences.StartPingTask()");
		if (m_oPingTimer != null) {
			return;
		}
		m_oPingTask = new PingTask();
		m_oResponseNode.addObserver(m_oPingTask);
		m_oPingTimer = new Timer("PingTask");
		m_oPingTimer.schedule(m_oPingTask, 1000L, PING_INTERVAL);
		m_oListFiles = new ListFiles();
		m_oListFiles.start();
		m_oSheduleFileRename = new SheduleFileRename();
		m_oSheduleFileRename.start();
	}

	public synchronized void StopPingTask()
	{
		m_Log.info("In Preferences.StopPingTask()");
		if (m_oPingTimer == null) {
			return;
		}
		m_oPingTimer.cancel();
		m_oResponseNode.deleteObserver(m_oPingTask);
		m_oListFiles.stopRunning();
		m_oSheduleFileRename.stopRunning();
		m_oPingTimer = null;
		m_oPingTask = null;
		m_oListFiles = null;
		m_oSheduleFileRename = null;
	}

	public synchronized boolean isPingOn()
	{
		return m_oPingTimer != null;
	}

	/**
	 * The transfer date of a file, the first download sub-folder, made sure to exist.
	 */
	public String CheckTransferDate(String sFileID)
	{
		String sDate = m_oResponseNode.getTransferDate(sFileID).trim();
		if (sDate.equals("")) {
			sDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		}
		new File(STR_DOWNLOADDIR_PATH + File.separator + sDate).mkdirs();
		return sDate;
	}

	/**
	 * The description of a file, the download sub-folder under its transfer date, made sure to exist.
	 */
	public String CheckFileDescription(String sFileID)
	{
		String sDesc = m_oResponseNode.getDescription(sFileID);
		new File(STR_DOWNLOADDIR_PATH + File.separator + CheckTransferDate(sFileID) + File.separator + sDesc).mkdirs();
		return sDesc;
	}

	/**
	 * Free space in the download folder (the working folder while none is set), -1 when it is missing.
	 */
	public static long CheckFreeSpace()
	{
		File oDir = new File(STR_DOWNLOADDIR_PATH.equals("") ? System.getProperty("user.dir") : STR_DOWNLOADDIR_PATH);
		return oDir.isDirectory() ? oDir.getUsableSpace() : -1;
	}

	public static String getCurrentTimestamp()
	{
		return new Timestamp(System.currentTimeMillis()).toString();
	}

	public String getNSDLServerUrl()
	{
		return (m_bSecure ? "https" : "http") + "://" + m_sNSDLServer + ":" + m_sNSDLServerPort;
	}

	/**
	 * Points the connections at the proxy, when one is set.
	 */
	private void applyProxy()
	{
		String[] sProtocols = { "http", "https" };
		for (String sProtocol : sProtocols) {
			if (m_bProxySelected && !m_sProxyServer.equals("")) {
				System.setProperty(sProtocol + ".proxyHost", m_sProxyServer);
				System.setProperty(sProtocol + ".proxyPort", String.valueOf(m_iProxyPort));
			} else {
				System.clearProperty(sProtocol + ".proxyHost");
				System.clearProperty(sProtocol + ".proxyPort");
			}
		}
		if (m_bProxySelected && !m_sNonProxyHosts.equals("")) {
			System.setProperty("http.nonProxyHosts", m_sNonProxyHosts);
		} else {
			System.clearProperty("http.nonProxyHosts");
		}
		if (m_bProxySelected && !m_sProxyUsername.equals("")) {
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() != RequestorType.PROXY) {
						return null;
					}
					return new PasswordAuthentication(m_sProxyUsername, m_sProxyPassword.toCharArray());
				}
			});
		}
	}

	private static int number(String sValue, int iDefault)
	{
		try {
			return Integer.parseInt(sValue.trim());
		} catch (NullPointerException | NumberFormatException e) {
			return iDefault;
		}
	}

	private static String value(String sValue)
	{
		return (sValue == null) ? "" : sValue;
	}

	public ResponseNode getResponseNode()			{ return m_oResponseNode; }
	public SpaceObserver getSpaceObserver()			{ return m_oSpaceObserver; }

	public String getNSDLServer()					{ return m_sNSDLServer; }
	public void setNSDLServer(String s)				{ m_sNSDLServer = value(s); }
	public String getNSDLServerPort()				{ return m_sNSDLServerPort; }
	public void setNSDLServerPort(String s)			{ m_sNSDLServerPort = value(s); }
	public boolean isSecure()						{ return m_bSecure; }

	public void setSecure(boolean bSecure)
	{
		m_bSecure = bSecure;
		if (bSecure) {
			HttpsURLConnection.setDefaultHostnameVerifier(new DummyHostnameVerifier());
		}
	}

	public String getLocalAgentPort()				{ return String.valueOf(LOCALAGENTPORT); }
	public void setLocalAgentPort(int iPort)		{ LOCALAGENTPORT = iPort; }
	public boolean isProxySelected()				{ return m_bProxySelected; }
	public void setProxySelection(boolean b)		{ m_bProxySelected = b; }
	public String getProxyServer()					{ return m_sProxyServer; }
	public void setProxyServer(String s)			{ m_sProxyServer = value(s); }
	public String getProxyPort()					{ return (m_iProxyPort == 0) ? "" : String.valueOf(m_iProxyPort); }
	public void setProxyPort(int iPort)				{ m_iProxyPort = iPort; }
	public String getProxyUsername()				{ return m_sProxyUsername; }
	public void setProxyUsername(String s)			{ m_sProxyUsername = value(s); }
	public String getProxyPassword()				{ return m_sProxyPassword; }
	public void setProxyPassword(String s)			{ m_sProxyPassword = value(s); }
	public String getNonProxyHosts()				{ return m_sNonProxyHosts; }
	public void setNonProxyHosts(String s)			{ m_sNonProxyHosts = value(s); }
	public int getConcurrentThreads()				{ return m_iConcurrentThreads; }
	public void setConcurrentThreads(int i)			{ m_iConcurrentThreads = i; }

	public String getSignDir()						{ return m_sSignDir; }
	public void setSignDir(String s)				{ m_sSignDir = value(s); }
	public String getUploadDir()					{ return m_sUploadDir; }
	public void setUploadDir(String s)				{ m_sUploadDir = value(s); }
	public String getArchiveDir()					{ return m_sArchiveDir; }
	public void setArchiveDir(String s)				{ m_sArchiveDir = value(s); }
	public String getFailureDir()					{ return m_sFailureDir; }
	public void setFailureDir(String s)				{ m_sFailureDir = value(s); }
	public String getDownloadDir()					{ return m_sDownloadDir; }

	public void setDownloadDir(String s)
	{
		m_sDownloadDir			= value(s);
		STR_DOWNLOADDIR_PATH	= m_sDownloadDir;
	}

	public String getSteadyUserType()				{ return m_sSteadyUserType; }
	public void setSteadyUserType(String s)			{ m_sSteadyUserType = value(s); }
	public String getM_sNsdl_certificate_serial()	{ return m_sNsdl_certificate_serial; }
	public void setM_sNsdl_certificate_serial(String s) { m_sNsdl_certificate_serial = value(s); }
	public String getM_sIssuer_dn()					{ return m_sIssuer_dn; }
	public void setM_sIssuer_dn(String s)			{ m_sIssuer_dn = value(s); }
	public String getUploadFileFilter()				{ return m_sUploadFileFilter; }
	public String getEtokenCfgPath()				{ return m_sEtokenCfgPath; }
	public void setEtokenCfgPath(String s)			{ m_sEtokenCfgPath = value(s); }

	public String getUsername()						{ return m_sUsername; }
	public void setUsername(String s)				{ m_sUsername = value(s); }
	public String getPassword()						{ return m_sPassword; }
	public void setPassword(String s)				{ m_sPassword = value(s); }
	public void setUpdatedPassword(String s)		{ m_oResponseNode.setNewPassword(s); }
	public String getSessionID()					{ return m_oResponseNode.getSessionID(); }
	public String getStatus()						{ return m_oResponseNode.getStatus(); }
	public String getVersion()						{ return m_sVersion; }
	public void setVersion(String s)				{ m_sVersion = value(s); }
	public String getLoginStatus()					{ return m_sLoginStatus; }
	public void setLoginStatus(String s)			{ m_sLoginStatus = value(s); }
	public String getErrMsg()						{ return m_sErrMsg; }
	public void setErrMsg(String s)					{ m_sErrMsg = value(s); }
	public String getSign()							{ return m_sSignature; }
	public String getSignature()					{ return m_sSignature; }
	public void setSignature(String s)				{ m_sSignature = value(s); }
	public String getDataForSignature()				{ return m_sDataForSignature; }
	public void setDataForSignature(String s)		{ m_sDataForSignature = value(s); }
	public String getSignSessionId()				{ return m_sSignSessionId; }
	public void setSignSessionId(String s)			{ m_sSignSessionId = value(s); }
	public String getCompletedFileList()			{ return m_sCompletedFileList; }
	public void setCompletedFileList(String s)		{ m_sCompletedFileList = value(s); }
	public String getStartRow()						{ return m_sStartRow; }
	public void setStartRow(String s)				{ m_sStartRow = value(s); }
	public String getMaxRows()						{ return m_sMaxRows; }
	public void setMaxRows(String s)				{ m_sMaxRows = value(s); }
	public String getDirection()					{ return m_sDirection; }
	public void setDirection(String s)				{ m_sDirection = value(s); }
	public String getSearchtype()					{ return m_sSearchtype; }
	public void setSearchtype(String s)				{ m_sSearchtype = value(s); }
	public boolean isAuthenticating()				{ return m_bAuthenticating; }
	public void setAuthenticating(boolean b)		{ m_bAuthenticating = b; }
}
