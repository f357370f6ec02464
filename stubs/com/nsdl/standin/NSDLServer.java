/*
 * NSDLServer - a stand-in for the NSDL STeADY server (PNCManager), which can't be had here.
 *
 * It answers the Syrano agent's requests under http://localhost:<port>/PNCManager/ the way
 * the real server does (serialized com.norbevik.RequestObject / ResponseObject, Blowfish
 * when the request carries PNCYPHERCHECK: 1): login, sign-in, logout, password change and
 * reset, ping, scheduling of uploads and downloads, gzip-chunked uploads with MD5 check,
 * downloads with resume and acknowledgement, the completed file list and agent updates.
 * Sessions and transfers are kept in memory, files on disk under the home folder:
 *   <home>/users.properties                     users (copied from the users file on first start)
 *   <home>/inbox/<user>/<file>                  uploaded files
 *   <home>/outbox/<user>/[<description>/]<file> files offered for download
 *   <home>/sent/<user>/[<description>/]<file>   downloads the agent acknowledged
 *   <home>/updates/SyranoAgent.zip, version.txt agent update on offer
 *   <home>/mail.log                             "mails" (password resets)
 *
 * Started with:
 *   java -cp <classes>:<jetty 6 jars> [-Dnsdl.port=9090] [-Dnsdl.home=nsdl-server]
 *        [-Dnsdl.users=stubs/nsdl-users.properties] com.nsdl.standin.NSDLServer
 * or in-process (tests): new NSDLServer(iPort, oHome).start() ... stop().
 */
package com.nsdl.standin;

import com.norbevik.RequestObject;
import com.norbevik.ResponseObject;
import com.syvoria.comm.ServerConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

public class NSDLServer {
	private Logger m_Log = Logger.getLogger("NSDLServer");

	static final String[] SERVICES = {"LoginService", "LogoutService", "UpdateCredentialsService",
			"PingService", "ScheduleUploadService", "ScheduleDownloadService", "CheckUpdatesService",
			"CompletedFileListService", "ForgotPasswordService", "LoginSignService",
			"GetUploadFileStatus", "UploadService", "DownloadService", "DownloadUpdatesService"};
	private static final List<String> NO_SESSION_SERVICES =
			Arrays.asList("LoginService", "ForgotPasswordService", "LoginSignService");
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

	private int m_iPort;
	private File m_oHome;
	private Server m_oJetty;
	private Properties m_oUsers = new Properties();
	private Map<String, String> m_oSessions = new ConcurrentHashMap<String, String>();
	private Map<String, Transfer> m_oTransfers = new LinkedHashMap<String, Transfer>();
	private AtomicLong m_oNextId = new AtomicLong(System.currentTimeMillis());
	private SecureRandom m_oRandom = new SecureRandom();

	/** One scheduled upload (agent to server) or offered download (server to agent). */
	static class Transfer {
		String m_sId;
		String m_sUser;
		boolean m_bUpload;
		String m_sName;			// uploads: the agent's path; downloads: path under outbox/<user>
		String m_sDescription = "";
		String m_sPriority = "1";
		String m_sChecksum = "";
		String m_sDate;			// transfer date dd-MM-yyyy
		long m_lSize;
		long m_lReceived;		// uploads: bytes received so far
		File m_oFile;			// uploads: inbox file; downloads: outbox file, then sent file
		boolean m_bDone;
		long m_lDoneTime;
	}

	public NSDLServer(int iPort, File oHome) {
		m_iPort = iPort;
		m_oHome = oHome;
	}

	public static void main(String[] args) throws Exception {
		int iPort = Integer.parseInt(System.getProperty("nsdl.port", "9090"));
		NSDLServer oServer = new NSDLServer(iPort, new File(System.getProperty("nsdl.home", "nsdl-server")));
		oServer.start();
		System.out.println("NSDL server stand-in listening on http://localhost:" + iPort + "/PNCManager");
		oServer.m_oJetty.join();
	}

	public synchronized void start() throws Exception {
		m_Log.info("In NSDLServer.start()");
		for (String sDir : new String[] {"inbox", "outbox", "sent", "updates"}) {
			new File(m_oHome, sDir).mkdirs();
		}
		loadUsers();

		m_oJetty = new Server();
		Connector connector = new SocketConnector();
		connector.setPort(m_iPort);
		connector.setHost("localhost");
		m_oJetty.setConnectors(new Connector[] {connector});

		Context oContext = new Context(m_oJetty, "/PNCManager", Context.NO_SESSIONS);
		for (String sService : SERVICES) {
			oContext.addServlet(new ServletHolder(new NSDLServlet(this)), "/" + sService);
		}
		m_oJetty.start();
		m_Log.info("NSDL server stand-in started on port " + m_iPort + ", home " + m_oHome.getAbsolutePath());
	}

	public synchronized void stop() throws Exception {
		m_Log.info("In NSDLServer.stop()");
		if (m_oJetty != null) {
			m_oJetty.stop();
			m_oJetty = null;
		}
	}

	/* ---------------- users and sessions ---------------- */

	private void loadUsers() throws IOException {
		File oUsers = new File(m_oHome, "users.properties");
		if (!oUsers.exists()) {
			File oSource = new File(System.getProperty("nsdl.users", "stubs/nsdl-users.properties"));
			if (!oSource.exists()) {
				throw new FileNotFoundException("Users file not found: " + oSource.getAbsolutePath());
			}
			Files.copy(oSource.toPath(), oUsers.toPath());
		}
		m_oUsers = new Properties();
		try (InputStream in = new FileInputStream(oUsers)) {
			m_oUsers.load(in);
		}
	}

	private void saveUsers() throws IOException {
		try (OutputStream out = new FileOutputStream(new File(m_oHome, "users.properties"))) {
			m_oUsers.store(out, "NSDL server stand-in users: username=password");
		}
	}

	private String newSession(String sUser) {
		String sSession = Long.toHexString(m_oRandom.nextLong()) + Long.toHexString(m_oRandom.nextLong());
		m_oSessions.put(sSession, sUser);
		return sSession;
	}

	String getSessionUser(String sSession) {
		return sSession == null ? null : m_oSessions.get(sSession);
	}

	/* ---------------- services answered with a ResponseObject ---------------- */

	synchronized ResponseObject handle(String sService, RequestObject oReq) {
		ResponseObject oResp = new ResponseObject();
		String sUser = null;
		if (!NO_SESSION_SERVICES.contains(sService)) {
			sUser = getSessionUser(oReq.getM_sSessionid());
			if (sUser == null) {
				return fail(oResp, ServerConstants.ERR_ON_SESSIONID, "Invalid session");
			}
		}
		try {
			switch (sService) {
			case "LoginService":				return login(oResp, oReq);
			case "LogoutService":				m_oSessions.remove(oReq.getM_sSessionid()); return ok(oResp);
			case "UpdateCredentialsService":	return updateCredentials(oResp, oReq, sUser);
			case "PingService":					return ping(oResp, sUser);
			case "ScheduleUploadService":		return scheduleUpload(oResp, oReq, sUser);
			case "ScheduleDownloadService":		return scheduleDownload(oResp, oReq, sUser);
			case "CheckUpdatesService":			return checkUpdates(oResp);
			case "CompletedFileListService":	return completedFileList(oResp, oReq, sUser);
			case "ForgotPasswordService":		return forgotPassword(oResp, oReq);
			case "LoginSignService":			return loginSign(oResp, oReq);
			case "GetUploadFileStatus":			return uploadFileStatus(oResp, oReq, sUser);
			default:							return fail(oResp, ServerConstants.ERR_FAILED, "Unknown service " + sService);
			}
		} catch (IOException ioe) {
			m_Log.severe(sService + " failed: " + ioe);
			return fail(oResp, ServerConstants.ERR_FAILED, "Server error: " + ioe.getMessage());
		}
	}

	private ResponseObject login(ResponseObject oResp, RequestObject oReq) {
		String sUser = oReq.getM_sUsername();
		String sPassword = sUser == null ? null : m_oUsers.getProperty(sUser);
		if (sPassword == null) {
			return fail(oResp, ServerConstants.ERR_NOT_REGISTERED, "Unknown user");
		}
		if (!sPassword.equals(oReq.getM_sPassword())) {
			return fail(oResp, ServerConstants.ERR_ON_PASSWORD, "Invalid password");
		}
		oResp.setsSessionID(newSession(sUser));
		m_Log.info("User " + sUser + " logged in");
		return ok(oResp);
	}

	private ResponseObject loginSign(ResponseObject oResp, RequestObject oReq) {
		String sUser = oReq.getM_sUsername();
		if (sUser == null || m_oUsers.getProperty(sUser) == null) {
			return fail(oResp, ServerConstants.ERR_NOT_REGISTERED, "Unknown user");
		}
		if (oReq.getM_Sign() == null || oReq.getM_Sign().trim().isEmpty()) {
			return fail(oResp, ServerConstants.ERR_FAILED, "Signature missing");
		}
		oResp.setsSessionID(newSession(sUser));
		m_Log.info("User " + sUser + " signed in");
		return ok(oResp);
	}

	private ResponseObject updateCredentials(ResponseObject oResp, RequestObject oReq, String sUser) throws IOException {
		String sNew = oReq.getM_sNewPassword();
		if (sNew == null || sNew.isEmpty()) {
			return fail(oResp, ServerConstants.ERR_FAILED, "New password is empty");
		}
		m_oUsers.setProperty(sUser, sNew);
		saveUsers();
		m_Log.info("Password of " + sUser + " changed");
		return ok(oResp);
	}

	private ResponseObject forgotPassword(ResponseObject oResp, RequestObject oReq) throws IOException {
		String sUser = oReq.getM_sUsername();
		if (sUser == null || m_oUsers.getProperty(sUser) == null) {
			return fail(oResp, ServerConstants.ERR_NOT_REGISTERED, "Unknown user");
		}
		StringBuilder oPassword = new StringBuilder();
		int iLength = 8 + m_oRandom.nextInt(3);
		for (int i = 0; i < iLength; i++) {
			oPassword.append(CHARS.charAt(m_oRandom.nextInt(CHARS.length())));
		}
		m_oUsers.setProperty(sUser, oPassword.toString());
		saveUsers();
		String sMail = "To: " + sUser + " Subject: STeADY password reset New password: " + oPassword;
		try (FileWriter oWriter = new FileWriter(new File(m_oHome, "mail.log"), StandardCharsets.UTF_8, true)) {
			oWriter.write(sMail + System.lineSeparator());
		}
		m_Log.info("Mail: " + sMail);
		return ok(oResp);
	}

	private ResponseObject ping(ResponseObject oResp, String sUser) throws IOException {
		scanOutbox(sUser);
		for (Transfer t : m_oTransfers.values()) {
			if (t.m_sUser.equals(sUser) && !t.m_bDone) {
				ResponseObject.ResponseFiles f = oResp.createFileObject();
				f.setId(t.m_sId);
				f.setName(t.m_sName);
				f.setDescription(t.m_sDescription);
				f.setFile_description(t.m_sDescription);
				f.setStatus("0");
				f.setSize(String.valueOf(t.m_lSize));
				f.setType(t.m_bUpload ? "0" : "1");
				f.setPriority(t.m_sPriority);
				f.setScheduledts(t.m_sDate);
				f.setChecksum(t.m_sChecksum);
				f.setBytesProcessed(t.m_bUpload ? String.valueOf(t.m_lReceived) : "0");
				oResp.addFileObject(f);
			}
		}
		return ok(oResp);
	}

	private ResponseObject scheduleUpload(ResponseObject oResp, RequestObject oReq, String sUser) throws IOException {
		Vector<?> oFiles = oReq.getoFiles();
		if (oFiles == null || oFiles.isEmpty()) {
			return fail(oResp, ServerConstants.ERR_FAILED, "No files to schedule");
		}
		for (Object o : oFiles) {
			if (lastPart(((RequestObject.RequestFiles) o).getName()).isEmpty()) {
				return fail(oResp, ServerConstants.ERR_FILE_NOT_FOUND, "File name missing");
			}
		}
		for (Object o : oFiles) {
			RequestObject.RequestFiles f = (RequestObject.RequestFiles) o;
			Transfer t = newTransfer(sUser, true);
			t.m_sName = f.getName();
			t.m_sDescription = f.getDescription() == null ? "" : f.getDescription().trim();
			t.m_sPriority = f.getPriority();
			t.m_sChecksum = f.getChecksum() == null ? "" : f.getChecksum();
			try {
				t.m_lSize = Long.parseLong(f.getSize());
			} catch (NumberFormatException nfe) {
				t.m_lSize = 0;
			}
			t.m_oFile = new File(userDir("inbox", sUser), lastPart(t.m_sName));
			m_Log.info("Upload " + t.m_sId + " scheduled: " + t.m_sName + " (" + t.m_lSize + " bytes)");
			if (t.m_lSize == 0) {
				appendChunk(new ResponseObject(), t, new byte[0]);
			}
		}
		return ok(oResp);
	}

	private ResponseObject scheduleDownload(ResponseObject oResp, RequestObject oReq, String sUser) throws IOException {
		Vector<?> oFiles = oReq.getoFiles();
		if (oFiles == null || oFiles.isEmpty()) {
			return fail(oResp, ServerConstants.ERR_FAILED, "No files to schedule");
		}
		File oOutbox = userDir("outbox", sUser);
		File oSentDir = userDir("sent", sUser);
		String sMissing = null;
		for (Object o : oFiles) {
			RequestObject.RequestFiles f = (RequestObject.RequestFiles) o;
			String sName = lastPart(f.getName());
			File oFile = findFile(oOutbox, sName);
			if (oFile == null) {
				File oSent = findFile(oSentDir, sName);
				if (oSent != null) {
					oFile = new File(oOutbox, relativePath(oSentDir, oSent));
					oFile.getParentFile().mkdirs();
					Files.copy(oSent.toPath(), oFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			if (oFile == null) {
				if (sMissing == null) {
					sMissing = f.getName();
				}
				continue;
			}
			Transfer t = pendingDownload(sUser, oFile);
			if (t == null) {
				t = offer(sUser, oFile);
			}
			t.m_sDescription = f.getDescription() == null ? "" : f.getDescription().trim();
			t.m_sPriority = f.getPriority();
			m_Log.info("Download " + t.m_sId + " requested: " + t.m_sName);
		}
		if (sMissing != null) {
			return fail(oResp, ServerConstants.ERR_FILE_NOT_FOUND, "File not found: " + sMissing);
		}
		return ok(oResp);
	}

	private ResponseObject checkUpdates(ResponseObject oResp) throws IOException {
		File oZip = getUpdateZip();
		File oVersion = new File(m_oHome, "updates" + File.separator + "version.txt");
		if (!oZip.isFile() || !oVersion.isFile()) {
			return fail(oResp, ServerConstants.ERR_FILE_NOT_FOUND, "No updates");
		}
		oResp.setM_sVersion(new String(Files.readAllBytes(oVersion.toPath()), StandardCharsets.UTF_8).trim());
		oResp.getM_fileDetails().setChecksum(md5(oZip));
		return ok(oResp);
	}

	private ResponseObject completedFileList(ResponseObject oResp, RequestObject oReq, String sUser) {
		int iStart = -1, iMax = 50, iDir = 1;
		String sQuery = oReq.getQueryString() == null ? "" : oReq.getQueryString();
		for (String sPair : sQuery.split("&")) {
			String[] aPair = sPair.split("=", 2);
			try {
				if (aPair[0].equals("start")) iStart = Integer.parseInt(aPair[1].trim());
				if (aPair[0].equals("max")) iMax = Integer.parseInt(aPair[1].trim());
				if (aPair[0].equals("dir")) iDir = Integer.parseInt(aPair[1].trim());
			} catch (RuntimeException re) {
				m_Log.warning("Bad query part ignored: " + sPair);
			}
		}
		List<Transfer> oDone = new ArrayList<Transfer>();
		for (Transfer t : m_oTransfers.values()) {
			if (t.m_sUser.equals(sUser) && t.m_bDone) {
				oDone.add(t);
			}
		}
		oDone.sort((a, b) -> a.m_lDoneTime != b.m_lDoneTime ? Long.compare(a.m_lDoneTime, b.m_lDoneTime)
				: Long.compare(Long.parseLong(a.m_sId), Long.parseLong(b.m_sId)));
		if (iDir == 1) {
			Collections.reverse(oDone);
		}
		int iFrom = Math.min(Math.max(iStart, 0), oDone.size());
		int iTo = iMax > 0 ? Math.min(iFrom + iMax, oDone.size()) : oDone.size();
		SimpleDateFormat oFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		for (Transfer t : oDone.subList(iFrom, iTo)) {
			ResponseObject.ResponseFiles f = oResp.createFileObject();
			String sFile = lastPart(t.m_sName);
			String sType = sFile.indexOf('_') >= 0 ? sFile.substring(0, sFile.indexOf('_')) : sFile;
			String sDate = oFormat.format(new Date(t.m_lDoneTime));
			f.setId(t.m_sId);
			f.setName(t.m_sName);
			f.setType(t.m_bUpload ? "0" : "1");
			f.setStatus("3");
			f.setSize(String.valueOf(t.m_lSize));
			f.setDescription(t.m_sDescription);
			f.setFile_description(t.m_sDescription);
			if (t.m_bUpload) {
				f.setNs_req_fid(t.m_sId);
				f.setNs_req_filename(sFile);
				f.setNs_req_file_type(sType);
				f.setNs_req_createdate(sDate);
			} else {
				f.setNs_res_fid(t.m_sId);
				f.setNs_res_filename(sFile);
				f.setNs_res_file_type(sType);
				f.setNs_res_description(t.m_sDescription);
				f.setNs_res_updatedate(sDate);
			}
			oResp.addFileObject(f);
		}
		return ok(oResp);
	}

	private ResponseObject uploadFileStatus(ResponseObject oResp, RequestObject oReq, String sUser) {
		String sId = oReq.getM_fileDetails().getFileid();
		Transfer t = sId == null ? null : m_oTransfers.get(sId);
		if (t == null || !t.m_bUpload || !t.m_sUser.equals(sUser)) {
			return fail(oResp, ServerConstants.ERR_FILE_NOT_FOUND, "Unknown file id " + sId);
		}
		oResp.getM_fileDetails().setFileid(sId);
		oResp.getM_fileDetails().setBytesProcessed(String.valueOf(t.m_lReceived));
		oResp.getM_fileDetails().setSize(String.valueOf(t.m_lSize));
		return ok(oResp);
	}

	/* ---------------- uploads and downloads (called by NSDLServlet) ---------------- */

	/** Appends one (already unpacked) chunk to upload sFileId. */
	synchronized ResponseObject upload(String sSession, String sFileId, byte[] aChunk) {
		ResponseObject oResp = new ResponseObject();
		String sUser = getSessionUser(sSession);
		if (sUser == null) {
			return fail(oResp, ServerConstants.ERR_ON_SESSIONID, "Invalid session");
		}
		Transfer t = sFileId == null ? null : m_oTransfers.get(sFileId);
		if (t == null || !t.m_bUpload || !t.m_sUser.equals(sUser)) {
			return fail(oResp, ServerConstants.ERR_FILE_NOT_FOUND, "Unknown file id " + sFileId);
		}
		if (t.m_bDone) {
			return fail(oResp, ServerConstants.ERR_FAILED, "Upload already complete");
		}
		return appendChunk(oResp, t, aChunk);
	}

	private ResponseObject appendChunk(ResponseObject oResp, Transfer t, byte[] aChunk) {
		try {
			t.m_oFile.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(t.m_oFile, t.m_lReceived > 0)) {
				out.write(aChunk);
			}
			t.m_lReceived += aChunk.length;
			if (t.m_lReceived >= t.m_lSize) {
				String sMD5 = md5(t.m_oFile);
				if (t.m_lReceived == t.m_lSize && sMD5.equalsIgnoreCase(t.m_sChecksum)) {
					t.m_bDone = true;
					t.m_lDoneTime = System.currentTimeMillis();
					m_Log.info("Upload " + t.m_sId + " complete, MD5 ok");
				} else {
					m_Log.warning("Upload " + t.m_sId + " failed the check (" + t.m_lReceived + " bytes, MD5 "
							+ sMD5 + ", expected " + t.m_sChecksum + "), it has to be sent again");
					t.m_oFile.delete();
					t.m_lReceived = 0;
					return fail(oResp, ServerConstants.ERR_ON_CHECKSUM, "Checksum mismatch");
				}
			}
			return ok(oResp);
		} catch (IOException ioe) {
			m_Log.severe("Upload " + t.m_sId + " write failed: " + ioe);
			return fail(oResp, ServerConstants.ERR_ON_FILE_WRITE, "Could not write file");
		}
	}

	/** The download sFileId of sUser, or null. */
	synchronized Transfer getDownload(String sUser, String sFileId) {
		Transfer t = sFileId == null ? null : m_oTransfers.get(sFileId);
		return (t == null || t.m_bUpload || !t.m_sUser.equals(sUser)) ? null : t;
	}

	/** The file of a download as it is now (outbox, or sent once acknowledged). */
	synchronized File getDownloadFile(Transfer t) {
		return t.m_oFile;
	}

	/** The agent got the file: done, and the outbox file moves to sent/. */
	synchronized void acknowledge(Transfer t) throws IOException {
		if (t.m_bDone) {
			return;
		}
		File oSent = new File(userDir("sent", t.m_sUser), t.m_sName);
		if (t.m_oFile.exists()) {
			oSent.getParentFile().mkdirs();
			Files.move(t.m_oFile.toPath(), oSent.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		t.m_oFile = oSent;
		t.m_bDone = true;
		t.m_lDoneTime = System.currentTimeMillis();
		m_Log.info("Download " + t.m_sId + " acknowledged, moved to " + oSent);
	}

	File getUpdateZip() {
		return new File(m_oHome, "updates" + File.separator + "SyranoAgent.zip");
	}

	/* ---------------- helpers ---------------- */

	private Transfer newTransfer(String sUser, boolean bUpload) {
		Transfer t = new Transfer();
		t.m_sId = String.valueOf(m_oNextId.incrementAndGet());
		t.m_sUser = sUser;
		t.m_bUpload = bUpload;
		t.m_sDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		m_oTransfers.put(t.m_sId, t);
		return t;
	}

	/** Offers every file of the user's outbox (and its sub-folders) not offered yet. */
	private void scanOutbox(String sUser) throws IOException {
		File oOutbox = userDir("outbox", sUser);
		File[] aFiles = oOutbox.listFiles();
		if (aFiles == null) {
			return;
		}
		Arrays.sort(aFiles);
		for (File oFile : aFiles) {
			File[] aInner = oFile.isDirectory() ? oFile.listFiles() : new File[] {oFile};
			if (aInner == null) {
				continue;
			}
			Arrays.sort(aInner);
			for (File oInner : aInner) {
				if (oInner.isFile() && pendingDownload(sUser, oInner) == null) {
					offer(sUser, oInner);
				}
			}
		}
	}

	private Transfer offer(String sUser, File oFile) throws IOException {
		Transfer t = newTransfer(sUser, false);
		t.m_oFile = oFile;
		t.m_sName = relativePath(userDir("outbox", sUser), oFile);
		t.m_sDescription = t.m_sName.contains("/") ? t.m_sName.substring(0, t.m_sName.lastIndexOf('/')) : "";
		t.m_lSize = oFile.length();
		t.m_sChecksum = md5(oFile);
		m_Log.info("Download " + t.m_sId + " offered to " + sUser + ": " + t.m_sName);
		return t;
	}

	private Transfer pendingDownload(String sUser, File oFile) {
		for (Transfer t : m_oTransfers.values()) {
			if (!t.m_bUpload && !t.m_bDone && t.m_sUser.equals(sUser) && t.m_oFile.equals(oFile)) {
				return t;
			}
		}
		return null;
	}

	/** sName directly in oDir or in one of its sub-folders. */
	private File findFile(File oDir, String sName) {
		File oFile = new File(oDir, sName);
		if (oFile.isFile()) {
			return oFile;
		}
		File[] aDirs = oDir.listFiles(File::isDirectory);
		if (aDirs != null) {
			Arrays.sort(aDirs);
			for (File oSub : aDirs) {
				oFile = new File(oSub, sName);
				if (oFile.isFile()) {
					return oFile;
				}
			}
		}
		return null;
	}

	private File userDir(String sArea, String sUser) {
		return new File(new File(m_oHome, sArea), sUser);
	}

	private static String relativePath(File oDir, File oFile) {
		return oDir.toPath().relativize(oFile.toPath()).toString().replace(File.separatorChar, '/');
	}

	/** The file name of a path written with / or \ (the agent may run on Windows). */
	static String lastPart(String sPath) {
		if (sPath == null) {
			return "";
		}
		return sPath.substring(Math.max(sPath.lastIndexOf('/'), sPath.lastIndexOf('\\')) + 1);
	}

	static String md5(File oFile) throws IOException {
		try (InputStream in = new FileInputStream(oFile)) {
			MessageDigest oDigest = MessageDigest.getInstance("MD5");
			byte[] aBuffer = new byte[64 * 1024];
			int iRead;
			while ((iRead = in.read(aBuffer)) != -1) {
				oDigest.update(aBuffer, 0, iRead);
			}
			StringBuilder oHex = new StringBuilder();
			for (byte b : oDigest.digest()) {
				oHex.append(String.format("%02x", b & 0xff));
			}
			return oHex.toString();
		} catch (NoSuchAlgorithmException nsae) {
			throw new IOException(nsae);
		}
	}

	private static ResponseObject ok(ResponseObject oResp) {
		oResp.setM_sStatus(String.valueOf(ServerConstants.MSG_SUCCESS));
		return oResp;
	}

	private ResponseObject fail(ResponseObject oResp, int iCode, String sMessage) {
		m_Log.info("Answer " + iCode + ": " + sMessage);
		oResp.setM_sStatus(String.valueOf(iCode));
		oResp.setMessage(sMessage);
		return oResp;
	}
}
