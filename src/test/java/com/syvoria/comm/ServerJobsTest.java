package com.syvoria.comm;

import static com.syrano.AgentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvoria.response.ResponseNode;
import com.syvoria.utils.Preferences;

import java.io.File;
import java.net.URLEncoder;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** The page's requests that RequestHandler carries to the NSDL server stand-in. */
public class ServerJobsTest
{
	@BeforeClass
	public static void startAgentAndServer() throws Exception
	{
		newWorkFolder(folders("Trading Member"));
		startServer();
		startAgent();
	}

	@After
	public void logout() throws Exception
	{
		post("/PNCAgent/UserLogout", "<request/>");
	}

	private static String serverPassword(String sUser) throws Exception
	{
		Properties oUsers = new Properties();
		oUsers.load(new java.io.FileInputStream(new File(SERVER_HOME, "users.properties")));
		return oUsers.getProperty(sUser);
	}

	@Test
	public void loginAnswersASessionOrTheServersMessage() throws Exception
	{
		Document oWrong = xml(login("tm1", "wrong"));
		assertEquals("1", text(oWrong, "status"));
		assertEquals("Invalid password", text(oWrong, "errmsg"));
		assertEquals("1", text(xml(get("/Status")), "status"));

		Document oRight = xml(login("tm1", "tm1pass"));
		assertEquals("0", text(oRight, "status"));
		assertEquals(Preferences.getInstance().getSessionID(), text(oRight, "session"));
		assertFalse(text(oRight, "session").equals(""));
		assertEquals("0", text(xml(get("/Status")), "status"));
		assertEquals("1", text(xml(post("/PNCAgent/Login", "<request>")), "status"));
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception
	{
		login("fm1", "fm1pass");
		assertEquals("0", text(xml(post("/PNCAgent/UpdateCredentials", "<request><newpassword>fm1new</newpassword></request>")), "status"));
		assertEquals("fm1new", serverPassword("fm1"));
		logout();
		assertEquals("1", text(xml(login("fm1", "fm1pass")), "status"));
		assertEquals("0", text(xml(login("fm1", "fm1new")), "status"));

		assertEquals("0", text(xml(post("/PNCAgent/UpdateCredentials", "<request><newpassword>fm1&amp;new</newpassword></request>")), "status"));
		assertEquals("fm1&new", serverPassword("fm1"));
		logout();
		assertEquals("0", text(xml(login("fm1", "fm1&amp;new")), "status"));
	}

	@Test
	public void logoutEndsTheSessionOnBothSides() throws Exception
	{
		login("tm1", "tm1pass");
		String sSession = Preferences.getInstance().getSessionID();
		assertTrue(new File(WORK, "data/nsdata.dat").isFile());

		assertEquals("0", text(xml(post("/PNCAgent/UserLogout", "<request/>")), "status"));
		assertFalse(new File(WORK, "data/nsdata.dat").exists());
		assertEquals("1", text(xml(get("/Status")), "status"));
		assertFalse(Preferences.getInstance().isPingOn());

		ResponseNode oNode = Preferences.getInstance().getResponseNode();
		oNode.setSessionID(sSession);
		new RequestHandler(3).run();
		oNode.setSessionID("");
		assertEquals(String.valueOf(ServerConstants.ERR_ON_SESSIONID), oNode.getStatus());
	}

	@Test
	public void forgottenPasswordIsResetAndMailed() throws Exception
	{
		login("cust1", "cust1pass");
		assertEquals("0", text(xml(post("/PNCAgent/ForgotPassword", "<request><username>cust1</username></request>")), "status"));
		String sNew = serverPassword("cust1");
		assertFalse(sNew.equals("cust1pass"));
		assertTrue(read(new File(SERVER_HOME, "mail.log")).contains("To: cust1 ") );
		assertTrue(read(new File(SERVER_HOME, "mail.log")).contains(sNew));
		assertEquals("1", text(xml(post("/PNCAgent/ForgotPassword", "<request>")), "status"));
		assertEquals("1", text(xml(post("/PNCAgent/ForgotPassword", "<request><username>nobody</username></request>")), "status"));
	}

	@Test
	public void signatureLoginGivesASessionToAKnownUserOnly() throws Exception
	{
		String sUnknown = post("/PNCAgent/signCertVerity", "<request><username>nobody</username><Signature>c2ln</Signature><dataForSignature>data</dataForSignature></request>");
		assertNull(text(xml(sUnknown), "session"));
		assertEquals("1", text(xml(get("/Status")), "status"));

		Document oKnown = xml(post("/PNCAgent/signCertVerity", "<request><username>fm1</username><Signature>c2ln</Signature><dataForSignature>data</dataForSignature></request>"));
		assertEquals("0", text(oKnown, "status"));
		assertFalse(text(oKnown, "session").equals(""));
		assertEquals("fm1", text(xml(get("/Status")), "user"));
	}

	@Test
	public void scheduledTransfersAreRecordedAndCompletedOnesListed() throws Exception
	{
		login("tm1", "tm1pass");
		File oUpload = new File(WORK, "files/ECNNFOFLAT_BYHAND.txt");
		write(oUpload, "scheduled by hand\n");
		String sUpload = "<request><files><file><name>" + URLEncoder.encode(oUpload.getAbsolutePath(), "UTF-8")
				+ "</name><type>0</type><desc>ByHand</desc><priority>1</priority></file></files></request>";
		assertEquals("0", text(xml(post("/PNCAgent/ScheduleUploadForTheUser", sUpload)), "status"));

		write(new File(SERVER_HOME, "outbox/tm1/offered.tcl"), "offered\n");
		String sDownload = "<request><files><file><name>%s</name><type>1</type><desc>Again</desc><priority>1</priority></file></files></request>";
		assertEquals("0", text(xml(post("/PNCAgent/ScheduleDownloadForTheUser", String.format(sDownload, "offered.tcl"))), "status"));
		assertEquals("1", text(xml(post("/PNCAgent/ScheduleDownloadForTheUser", "<request>")), "status"));
		assertEquals(String.valueOf(ServerConstants.ERR_FILE_NOT_FOUND),
				text(xml(post("/PNCAgent/ScheduleDownloadForTheUser", String.format(sDownload, "missing.tcl"))), "status"));

		waitFor("both transfers to complete", 60000, () -> get("/GetFileListForTheUser").contains("<ns_res_filename>offered.tcl")
				&& get("/GetFileListForTheUser").contains("<ns_req_filename>ECNNFOFLAT_BYHAND.txt"));
		assertEquals("scheduled by hand\n", read(new File(SERVER_HOME, "inbox/tm1/ECNNFOFLAT_BYHAND.txt")));
		assertEquals("0", text(xml(get("/GetFileListForTheUser")), "status"));
	}

	@Test
	public void uploadWithoutAFileNameIsRefusedAndNothingIsInTransfer() throws Exception
	{
		login("tm1", "tm1pass");
		String sUpload = "<request><files><file><name></name><type>0</type><desc>x</desc><priority>1</priority></file></files></request>";
		assertEquals(String.valueOf(ServerConstants.ERR_FILE_NOT_FOUND), text(xml(post("/PNCAgent/ScheduleUploadForTheUser", sUpload)), "status"));
		new RequestHandler(3).run();
		assertFalse(get("/FileStatus").contains("<name></name>"));
	}

	@Test
	public void requestsWithoutASessionAreRefused() throws Exception
	{
		String sUpload = "<request><files><file><name>x</name><type>0</type><desc>x</desc><priority>1</priority></file></files></request>";
		assertEquals("1", text(xml(post("/PNCAgent/ScheduleUploadForTheUser", sUpload)), "status"));
		assertEquals("1", text(xml(post("/PNCAgent/UpdateCredentials", "<request><newpassword>x</newpassword></request>")), "status"));
		assertEquals("1", text(xml(post("/PNCAgent/ForgotPassword", "<request><username>tm1</username></request>")), "status"));
		assertEquals("1", text(xml(get("/GetFileListForTheUser")), "status"));
		login("tm1", "tm1pass");
		Preferences.getInstance().getResponseNode().setSessionID("unknown to the server");
		assertEquals("1", text(xml(post("/PNCAgent/UpdateCredentials", "<request><newpassword>x</newpassword></request>")), "status"));
		assertEquals("tm1pass", serverPassword("tm1"));
	}
}
