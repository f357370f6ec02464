package com.syvoria.comm;

import com.norbevik.RequestObject;
import com.norbevik.ResponseObject;
import com.syvoria.response.ResponseNode;
import com.syvoria.utils.PNUtil;
import com.syvoria.utils.Preferences;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Sends one request to the NSDL server, applies its answer to the
 * ResponseNode and Preferences, and tells the ResponseNode's observers
 * with the request type.
 * Types: 0 login at start, 1 logout, 2 change password, 3 ping,
 * 4 schedule upload, 5 schedule download, 6 check for updates,
 * 8 login from the page, 9 completed-file list, 10 forgotten password,
 * 11 login with a signature.
 */
public class RequestHandler implements Runnable
{
	private Logger			m_Log			= Logger.getLogger("RequestHandler");
	private Preferences		m_gPreferences	= Preferences.getInstance();
	private ResponseNode	m_oResponseNode	= m_gPreferences.getResponseNode();
	private RequestObject	m_oRequestObj	= null;
	private int				m_iType;

	private static final String[] STR_SERVICES = { "LoginService", "LogoutService", "UpdateCredentialsService",
			"PingService", "ScheduleUploadService", "ScheduleDownloadService", "CheckUpdatesService", "",
			"LoginService", "CompletedFileListService", "ForgotPasswordService", "LoginSignService" };

	public RequestHandler(int iType)
	{
		this(null, iType);
	}

	public RequestHandler(RequestObject oRequestObj, int iType)
	{
		m_Log.info("In RequestHandler.RequestHandler() type=" + iType);
		m_oRequestObj	= oRequestObj;
		m_iType			= iType;
	}

	@Override
	public void run()
	{
		m_Log.info("In RequestHandler.run() type=" + m_iType);
		if (m_oRequestObj == null) {
			m_oRequestObj = getRequest();
		}
		parseResponse(sendRequest());
		m_oResponseNode.notifyObservers(String.valueOf(m_iType));
	}

	private RequestObject getRequest()
	{
		switch (m_iType) {
			case 0:
			case 8:		return PNUtil.getLoginRequest();
			case 1:		return PNUtil.getUserLogOut();
			case 2:		return PNUtil.getUpdateCredentialsRequest();
			case 3:		return PNUtil.getPingRequest();
			case 6:		return PNUtil.getCheckForUpdatesRequest();
			case 9:		return PNUtil.getGetCompleteFileListRequest();
			case 10:	return PNUtil.getForgotPasswordRequest();
			case 11:	return PNUtil.getLoginSignRequest();
			default:	return new RequestObject();
		}
	}

	/**
	 * Writes the request object to the server, through Blowfish when not on
	 * HTTPS, and reads its answer; null when there is none.
	 */
	private ResponseObject sendRequest()
	{
		Cipher			oCIPHER		= null;
		SecretKeySpec	oKeySpec	= null;
		byte[]			key			= { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		ObjectInputStream ois		= null;
		try {
			URL url = new URL(m_gPreferences.getNSDLServerUrl() + "/PNCManager/" + STR_SERVICES[m_iType]);
			m_Log.info("url=" + url);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("PNCOMMUNICATIONTYPE", "2");
			OutputStream os = null;
			if (!m_gPreferences.isSecure()) {
				oKeySpec	= new SecretKeySpec(key, "Blowfish");
				oCIPHER		= Cipher.getInstance("Blowfish");
				oCIPHER.init(Cipher.ENCRYPT_MODE, oKeySpec);
				conn.setRequestProperty("PNCYPHERCHECK", "1");
				os = new CipherOutputStream(conn.getOutputStream(), oCIPHER);
			} else {
				os = conn.getOutputStream();
			}
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(m_oRequestObj);
			oos.close();

			String sHeader = conn.getHeaderField(0);
			if (sHeader == null || !(sHeader.endsWith("200 OK") || sHeader.endsWith("200 200"))) {
				m_Log.severe("Request type " + m_iType + " failed, Invalid Response: " + sHeader);
				m_gPreferences.setErrMsg("Invalid Response: " + sHeader);
				return null;
			}
			InputStream is = conn.getInputStream();
			if (oCIPHER != null) {
				oCIPHER.init(Cipher.DECRYPT_MODE, oKeySpec);
				is = new CipherInputStream(is, oCIPHER);
			}
			ois = new ObjectInputStream(is);
			ois.setObjectInputFilter(ServerConstants.RESPONSE_FILTER);
			return (ResponseObject) ois.readObject();
		} catch (Exception e) {
			m_Log.severe("Request type " + m_iType + " failed: " + e);
			m_gPreferences.setErrMsg("Cannot reach the NSDL server: " + e.getMessage());
			return null;
		} finally {
			try {
				if (ois != null) ois.close();
			} catch (Exception e) {
				m_Log.warning(e.getMessage());
			}
		}
	}

	/**
	 * Applies the answer; no answer counts as ERR_FAILED.
	 */
	private void parseResponse(ResponseObject oResponse)
	{
		m_Log.info("In RequestHandler.parseResponse()");
		String sStatus = String.valueOf(ServerConstants.ERR_FAILED);
		if (oResponse != null) {
			sStatus = (oResponse.getM_sStatus() == null) ? sStatus : oResponse.getM_sStatus();
			m_gPreferences.setErrMsg(oResponse.getMessage());
		}
		boolean bSuccess = sStatus.equals(String.valueOf(ServerConstants.MSG_SUCCESS));
		m_Log.info("type=" + m_iType + " status=" + sStatus);

		switch (m_iType) {
			case 0:
			case 8:
			case 11:
				String sSession = (oResponse == null) ? null : oResponse.getsSessionID();
				if ((bSuccess || sStatus.equals(String.valueOf(ServerConstants.ERR_NEED_PWD_CHANGE)))
						&& sSession != null && !sSession.equals("")) {
					m_oResponseNode.setSessionID(sSession);
					m_gPreferences.setLoginStatus("0");
					if (m_iType == 11) {
						m_gPreferences.setSignSessionId(sSession);
					}
				} else {
					m_oResponseNode.setSessionID("");
					m_gPreferences.setLoginStatus("1");
				}
				break;
			case 1:
				m_oResponseNode.setSessionID("");
				m_gPreferences.setLoginStatus("1");
				m_gPreferences.StopPingTask();
				break;
			case 2:
				if (bSuccess) {
					m_gPreferences.setPassword(m_oResponseNode.getNewPassword());
					m_gPreferences.save();
				}
				break;
			case 3:
				if (bSuccess) {
					m_oResponseNode.updateFileList(oResponse.getoFiles());
				}
				m_gPreferences.setLoginStatus(bSuccess ? "0" : "1");
				break;
			case 6:
				if (bSuccess) {
					m_oResponseNode.setUpdatedVersion(oResponse.getM_sVersion());
					m_oResponseNode.setUpdatesChecksum(oResponse.getM_fileDetails().getChecksum());
				}
				break;
			case 9:
				m_gPreferences.setCompletedFileList(getCompletedFileList(sStatus, oResponse));
				break;
			default:
				break;
		}
		m_oResponseNode.setStatus(sStatus);
	}

	/**
	 * The completed transfers the server reported, as the XML that GetFileListForTheUser answers.
	 */
	private String getCompletedFileList(String sStatus, ResponseObject oResponse)
	{
		StringBuffer sList = new StringBuffer("<?xml version=\"1.0\"?><response><status>").append(sStatus).append("</status>");
		if (oResponse != null) {
			sList.append("<files>");
			for (Object o : oResponse.getoFiles()) {
				ResponseObject.ResponseFiles oFile = (ResponseObject.ResponseFiles) o;
				sList.append("<file>")
					.append(tag("id", oFile.getId())).append(tag("name", oFile.getName()))
					.append(tag("type", oFile.getType())).append(tag("status", oFile.getStatus()))
					.append(tag("size", oFile.getSize())).append(tag("description", oFile.getFile_description()))
					.append(tag("ns_req_fid", oFile.getNs_req_fid())).append(tag("ns_req_filename", oFile.getNs_req_filename()))
					.append(tag("ns_req_file_type", oFile.getNs_req_file_type())).append(tag("ns_req_createdate", oFile.getNs_req_createdate()))
					.append(tag("ns_res_fid", oFile.getNs_res_fid())).append(tag("ns_res_filename", oFile.getNs_res_filename()))
					.append(tag("ns_res_file_type", oFile.getNs_res_file_type())).append(tag("ns_res_description", oFile.getNs_res_description()))
					.append(tag("ns_res_updatedate", oFile.getNs_res_updatedate())).append(tag("ns_total_rec", oFile.getNs_total_rec()))
					.append(tag("ns_accpt_rec", oFile.getNs_accpt_rec())).append(tag("ns_rej_rec", oFile.getNs_rej_rec()))
					.append("</file>");
			}
			sList.append("</files>");
		}
		return sList.append("</response>").toString();
	}

	private static String tag(String sName, String sValue)
	{
		String s = (sValue == null) ? "" : sValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + sName + ">" + s + "</" + sName + ">";
	}
}
