package com.syvoria.tasks;

import static com.syrano.AgentTestSupport.*;
import static com.syrano.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvoria.utils.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The background work a Trading Member's login starts, against the server stand-in. */
public class TransfersTest
{
	private static final Preferences m_gPreferences = Preferences.getInstance();

	@BeforeClass
	public static void loggedInAgent() throws Exception
	{
		newWorkFolder(folders("Trading Member"));
		write(new File(WORK, "nsdl.properties"), read(new File(WORK, "nsdl.properties")) + "UnzipFlag=Y\n");
		startServer();
		startAgent();
		assertEquals("0", text(xml(login("tm1", "tm1pass")), "status"));
	}

	private static String log() throws Exception
	{
		return read(new File(WORK, "STeADYConsole.Logger"));
	}

	@Test
	public void fileInTheSignFolderIsSignedScheduledAndUploaded() throws Exception
	{
		File oSource = new File(WORK, "sign/ECNFlat(Equity)/TM0001.txt");
		write(oSource, "ECN contract notes\n");
		File oUploadCopy = new File(WORK, "upload/tm1/ECNNFOFLAT_TM0001.txt");
		waitFor("the signed file in the upload folder", 60000, () -> oUploadCopy.exists());
		waitFor("the upload to complete", 120000, () -> !oUploadCopy.exists());

		String sArrived = read(new File(SERVER_HOME, "inbox/tm1/ECNNFOFLAT_TM0001.txt"));
		assertTrue(sArrived.startsWith("ECN contract notes\n-----BEGIN PKCS7-----\n"));
		assertTrue(sArrived.endsWith("\n-----END PKCS7-----"));
		assertFalse(oSource.exists());
		assertEquals(sArrived, read(new File(WORK, "archive/" + today() + "/ECNNFOFLAT_TM0001.txt")));
		assertTrue(get("/GetFileListForTheUser").contains("<ns_req_filename>ECNNFOFLAT_TM0001.txt</ns_req_filename>"));

		assertTrue(log().contains("File Signing Completed : ECNNFOFLAT_TM0001.txt"));
		assertTrue(log().contains("files schedule for upload :" + oUploadCopy.getPath()));
		assertTrue(get("/GetLoggerForTheUser?maxlog=100").contains("File Signing Completed : ECNNFOFLAT_TM0001.txt"));
	}

	@Test
	public void uploadFolderMovesFilteredAndUnsignedFilesToFailure() throws Exception
	{
		write(new File(WORK, "upload/tm1/notes.tmp"), "filtered\n");
		write(new File(WORK, "upload/tm1/ECNNFOFLAT_UNSIGNED.txt"), "no signature\n");
		File oFailure = new File(WORK, "failure/" + today());
		waitFor("both in the failure folder", 90000, () -> new File(oFailure, "notes.tmp").exists()
				&& new File(oFailure, "ECNNFOFLAT_UNSIGNED.txt").exists() && !new File(WORK, "upload/tm1/ECNNFOFLAT_UNSIGNED.txt").exists());
		assertFalse(new File(WORK, "upload/tm1/notes.tmp").exists());
		assertFalse(new File(WORK, "archive/" + today() + "/ECNNFOFLAT_UNSIGNED.txt").exists());
		assertTrue(log().contains("restricted extension filter applied on: notes.tmp"));
		assertTrue(log().contains("File Verification failed : ECNNFOFLAT_UNSIGNED.txt"));
	}

	@Test
	public void offeredFilesLandUnderDateAndDescriptionAndZipsAreUnpacked() throws Exception
	{
		ByteArrayOutputStream oZip = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(oZip)) {
			zos.putNextEntry(new ZipEntry("inner.txt"));
			zos.write("inside\n".getBytes());
		}
		offer("outbox/tm1/Response_file/R1.tcl", "response\n".getBytes());
		offer("outbox/tm1/Zips/pack.zip", oZip.toByteArray());
		waitFor("both acknowledged", 60000, () -> new File(SERVER_HOME, "sent/tm1/Response_file/R1.tcl").exists()
				&& new File(SERVER_HOME, "sent/tm1/Zips/pack.zip").exists());

		File oDate = new File(WORK, "download/" + today());
		assertEquals("response\n", read(new File(oDate, "Response_file/R1.tcl")));
		waitFor("the zip unpacked", 10000, () -> !new File(oDate, "Zips/pack.zip").exists());
		assertEquals("inside\n", read(new File(oDate, "Zips/inner.txt")));
	}

	@Test
	public void lowDiskSpacePausesTransfersUntilResumed() throws Exception
	{
		m_gPreferences.setDownloadDir(new File(WORK, "missing").getAbsolutePath());
		offer("outbox/tm1/paused.tcl", "after the pause\n".getBytes());

		answerMessage("You are running low on disk space!");
		assertFalse(m_gPreferences.isPingOn());
		assertEquals("Resume Download", popup().getItem(0).getLabel());

		m_gPreferences.setDownloadDir(dir("download"));
		choosePopupItem("Resume Download");
		waitFor("the download after the resume", 60000, () -> new File(WORK, "download/" + today() + "/paused.tcl").exists());
		assertTrue(m_gPreferences.isPingOn());
		assertFalse(popup().getItem(0).getLabel().equals("Resume Download"));
	}
}
