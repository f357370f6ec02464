package com.syvoria.servlets;

import static com.syrano.AgentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tcs.jie.signer.JSign;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/** The agent's page and the views its web server answers. */
public class WebApiTest
{
	private static final String[] VIEWS = { "/Status", "/FileStatus", "/GetLoggerForTheUser?maxlog=2", "/GetSettingsForTheUser",
			"/UpdateCertificateDetails?certpassword=secret", "/GetErrorReasonForTheUser?fodate=01-01-2026&Resfilename=x&Resfilenametyp=IOPRES" };

	@BeforeClass
	public static void startAgentWithItsPageAndErrorCodes() throws Exception
	{
		newWorkFolder(folders("Trading Member"));
		File oProject = new File(System.getProperty("basedir"));
		for (String sFile : new String[] { "web/index.html", "error_codes/Flat_error_codes.txt", "error_codes/ISO_error_codes.txt", "error_codes/ErrCodes.txt" }) {
			new File(WORK, sFile).getParentFile().mkdirs();
			Files.copy(new File(oProject, sFile).toPath(), new File(WORK, sFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		write(new File(WORK, "STeADYConsole.Logger"), "<Ldate>d3</Ldate><Lid>1</Lid><description>third</description>\n"
				+ "<Ldate>d2</Ldate><Lid>1</Lid><description>second</description>\n<Ldate>d1</Ldate><Lid>1</Lid><description>first</description>\n");
		startServer();
		startAgent();
	}

	@Test
	public void pageIsServedAtTheRoot() throws Exception
	{
		String sPage = get("/");
		assertTrue(sPage.contains("<title>NSDL STeADY STP Navigator</title>"));
		assertTrue(sPage.contains("/PNCAgent/Login"));
	}

	@Test
	public void everyViewAnswersWellFormedXmlWithStatusOneWhenNotLoggedInAndItsDataOnceLoggedIn() throws Exception
	{
		for (String sView : VIEWS) {
			assertEquals(sView, "1", text(xml(get(sView)), "status"));
		}

		login("tm1", "tm1pass");
		try {
			for (String sView : VIEWS) {
				xml(get(sView));
			}
			assertEquals("0", text(xml(get("/Status")), "status"));
			assertEquals("0", text(xml(get("/FileStatus")), "status"));
			Document oLog = xml(get("/GetLoggerForTheUser?maxlog=2"));
			assertEquals(2, oLog.getElementsByTagName("file").getLength());
			assertEquals("third", text(oLog, "description"));

			assertEquals("0", text(xml(get("/UpdateCertificateDetails?certpassword=secret")), "status"));
			Document oSettings = xml(get("/GetSettingsForTheUser"));
			assertEquals("tm1", text(oSettings, "Username"));
			assertEquals("Trading Member", text(oSettings, "UserType"));
			assertEquals(new JSign().getSelectedSignerCertDetails(3), text(oSettings, "UserCert"));
			assertTrue(read(new File(WORK, "nsdl.properties")).contains("issuer_dn=" + JSign.STR_ISSUER_DN.replace("=", "\\=")));
		} finally {
			post("/PNCAgent/UserLogout", "<request/>");
		}
	}

	/** A record of a response file: spaces with the values at their positions. */
	private static String record(int iLength, Object... oFields)
	{
		char[] c = new char[iLength];
		java.util.Arrays.fill(c, ' ');
		for (int i = 0; i < oFields.length; i += 2) {
			String s = (String) oFields[i + 1];
			s.getChars(0, s.length(), c, (Integer) oFields[i]);
		}
		return new String(c);
	}

	private static NodeList rejectedRecords(String sType, String sFile, String... sRecords) throws Exception
	{
		write(new File(WORK, "download/05-06-2026/Response_file/" + sFile), String.join("\n", sRecords) + "\n");
		Document oDoc = xml(get("/GetErrorReasonForTheUser?fodate=05-06-2026&Resfilename=Response_file/" + sFile + "&Resfilenametyp=" + sType));
		return oDoc.getElementsByTagName("file");
	}

	private static String field(NodeList oFiles, int i, String sTag)
	{
		return ((org.w3c.dom.Element) oFiles.item(i)).getElementsByTagName(sTag).item(0).getTextContent();
	}

	@Test
	public void errorReasonsGiveHeadersAndRejectedRecordsWithTheirReasonTexts() throws Exception
	{
		login("tm1", "tm1pass");
		try {
			NodeList oFlat = rejectedRecords("RESECNNFOFLAT", "TM1.tcl",
					record(47, 0, "0000001", 7, "11", 28, "00003"),
					record(104, 0, "0000001", 7, "15", 15, "00001", 20, "CN00000000000001", 56, "99", 72, "00001", 77, "99999"),
					record(104, 0, "0000001", 7, "15", 15, "00002", 20, "CN00000000000002", 56, "00"),
					record(64, 0, "0000001", 7, "13", 9, "00003", 28, "CN00000000000003", 44, "00007"));
			assertEquals(3, oFlat.getLength());
			assertEquals("00003", field(oFlat, 0, "Total_Records"));
			assertEquals("CN00000000000001", field(oFlat, 1, "CN_Number"));
			assertEquals("Invalid batch number", field(oFlat, 1, "Reason_code1"));
			assertEquals("99999", field(oFlat, 1, "Reason_code2"));
			assertEquals("Duplicate contract note", field(oFlat, 2, "Reason_code1"));

			NodeList oIso = rejectedRecords("RESECNNFOMT515", "TM2.tcl",
					record(38, 0, "0000002", 7, "11"),
					record(66, 0, "0000002", 7, "15", 28, "ISOREF0000000001", 44, "99", 46, "00006"),
					record(66, 0, "0000002", 7, "15", 28, "ISOREF0000000002", 44, "00"));
			assertEquals(2, oIso.getLength());
			assertEquals("ISO", field(oIso, 1, "File_type"));
			assertEquals("Invalid quantity", field(oIso, 1, "Reason_code1"));

			String sIopHeader = record(38, 0, "0000003", 7, "11");
			String sIopRejected = record(66, 0, "0000003", 7, "15", 44, "99", 46, "00005");
			NodeList oIop = rejectedRecords("IOPRES", "TM3.tcl", "File Rejected", sIopHeader, sIopRejected);
			assertEquals(2, oIop.getLength());
			assertEquals("Signature verification failed", field(oIop, 1, "Reason_code1"));
			assertEquals(0, rejectedRecords("IOPRES", "TM4.tcl", "File Accepted", sIopHeader, sIopRejected).getLength());
		} finally {
			post("/PNCAgent/UserLogout", "<request/>");
		}
	}
}
