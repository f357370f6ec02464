package com.syvoria.comm;

import static com.syrano.AgentTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrano.ui.ListFiles;
import com.syvoria.response.ResponseNode;
import com.syvoria.servlets.parsers.LSRNode;
import com.syvoria.utils.PNUtil;
import com.syvoria.utils.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the transfers rest on: resume offsets, the download's checksum, upload name and signature checks. */
public class TransferRulesTest
{
	private static Preferences			m_gPreferences;
	private static ResponseNode			m_oNode;
	private static ThreadPoolExecutor	m_tPool = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	@BeforeClass
	public static void loggedIn() throws Exception
	{
		newWorkFolder(folders("Trading Member"));
		startServer();
		m_gPreferences = preferences();
		m_oNode = m_gPreferences.getResponseNode();
		m_gPreferences.setUsername("tm1");
		m_gPreferences.setPassword("tm1pass");
		new RequestHandler(8).run();
		assertEquals("0", m_gPreferences.getLoginStatus());
	}

	private static byte[] random(int iSize)
	{
		byte[] b = new byte[iSize];
		new Random(iSize).nextBytes(b);
		return b;
	}

	/** Pings and answers the id of the file in transfer with this name. */
	private static String fileInTransfer(String sName)
	{
		new RequestHandler(3).run();
		for (Object o : m_oNode.getSortedFileList()) {
			String sFileID = (String) ((Map.Entry) o).getKey();
			if (m_oNode.getFilename(sFileID).equals(sName)) {
				return sFileID;
			}
		}
		throw new AssertionError(sName + " is not in transfer");
	}

	@Test
	public void interruptedUploadResumesFromTheServersOffset() throws Exception
	{
		byte[] bFull = random(1536 * 1024);
		File oFile = new File(WORK, "upload/tm1/ECNNFOFLAT_BIG.txt");
		write(oFile, "");
		Files.write(oFile.toPath(), bFull);
		LSRNode oRequest = new LSRNode();
		oRequest.setFileObject(oFile.getPath());
		oRequest.setDescription(oFile.getPath(), "big");
		oRequest.setPriority(oFile.getPath(), "1");
		new RequestHandler(PNUtil.getScheduleUploadRequest(oRequest), 4).run();
		assertEquals("0", m_oNode.getStatus());
		String sFileID = fileInTransfer(oFile.getPath());

		// the first run only gets the first MiB across
		Files.write(oFile.toPath(), Arrays.copyOf(bFull, 1024 * 1024));
		new UploadHandler(m_oNode, sFileID, m_tPool).run();
		File oInbox = new File(SERVER_HOME, "inbox/tm1/ECNNFOFLAT_BIG.txt");
		assertEquals(1024 * 1024, oInbox.length());

		Files.write(oFile.toPath(), bFull);
		m_oNode.setFileStatus(sFileID, "0");
		new UploadHandler(m_oNode, sFileID, m_tPool).run();
		assertEquals(String.valueOf(1024 * 1024 + 512 * 1024), m_oNode.getBytesProcessed(sFileID));
		assertEquals("2", m_oNode.getFileStatus(sFileID));
		assertArrayEquals(bFull, Files.readAllBytes(oInbox.toPath()));
		new RequestHandler(PNUtil.getGetCompleteFileListRequest(), 9).run();
		assertTrue(m_gPreferences.getCompletedFileList().contains("<ns_req_filename>ECNNFOFLAT_BIG.txt</ns_req_filename>"));
	}

	@Test
	public void uploadTheServerHasNotWhollyAcceptedIsNotDone() throws Exception
	{
		File oGone = new File(WORK, "upload/tm1/ECNNFOFLAT_GONE.txt");
		File oChanged = new File(WORK, "upload/tm1/ECNNFOFLAT_CHANGED.txt");
		write(oGone, "never sent\n");
		write(oChanged, "as scheduled\n");
		LSRNode oRequest = new LSRNode();
		for (File f : new File[] { oGone, oChanged }) {
			oRequest.setFileObject(f.getPath());
			oRequest.setDescription(f.getPath(), "rules");
			oRequest.setPriority(f.getPath(), "1");
		}
		new RequestHandler(PNUtil.getScheduleUploadRequest(oRequest), 4).run();
		String sGone = fileInTransfer(oGone.getPath());
		String sChanged = fileInTransfer(oChanged.getPath());

		// the file went missing before its upload
		oGone.delete();
		new UploadHandler(m_oNode, sGone, m_tPool).run();
		assertEquals("-1", m_oNode.getFileStatus(sGone));
		// the file changed after it was scheduled: the server refuses it for its checksum
		write(oChanged, "changed since\n");
		new UploadHandler(m_oNode, sChanged, m_tPool).run();
		assertEquals("0", m_oNode.getFileStatus(sChanged));
	}

	@Test
	public void cutDownloadResumesFromTheBytesAlreadyWritten() throws Exception
	{
		byte[] bFull = random(300 * 1024);
		offer("outbox/tm1/Resume/R2.dat", bFull);
		String sFileID = fileInTransfer("Resume/R2.dat");
		File oLocal = new File(WORK, "download/" + today() + "/Resume/R2.dat");
		write(oLocal, "");
		Files.write(oLocal.toPath(), Arrays.copyOf(bFull, 100 * 1024));
		m_oNode.setBytesProcessed(sFileID, String.valueOf(100 * 1024));
		m_oNode.setFileSubStatus(sFileID, "1");

		new DownloadHandler(m_oNode, sFileID, m_tPool).run();
		assertArrayEquals(bFull, Files.readAllBytes(oLocal.toPath()));
		assertEquals("3", m_oNode.getFileStatus(sFileID));
		assertTrue(new File(SERVER_HOME, "sent/tm1/Resume/R2.dat").exists());
	}

	@Test
	public void checksumFailureRestartsTheDownload() throws Exception
	{
		offer("outbox/tm1/Bad/R3.dat", random(2048));
		String sFileID = fileInTransfer("Bad/R3.dat");
		m_oNode.getFiles().get(sFileID).put("checksum", "0123456789abcdef0123456789abcdef");

		new DownloadHandler(m_oNode, sFileID, m_tPool).run();
		assertFalse(new File(WORK, "download/" + today() + "/Bad/R3.dat").exists());
		assertEquals("0", m_oNode.getFileStatus(sFileID));
		assertEquals("0", m_oNode.getBytesProcessed(sFileID));
		assertFalse(new File(SERVER_HOME, "sent/tm1/Bad/R3.dat").exists());
	}

	@Test
	public void uploadNamesNeedAKnownTypeAndFilesTwoSignatureMarks() throws Exception
	{
		String[] sGood = { "ECNNFOFLAT_TM1.txt", "CUSTCSCFOMT548_C1.txt", "IOP_NSE.IT_F1.txt", "ECOURIER_TM_1.txt" };
		for (String sName : sGood) {
			File f = new File(WORK, "names/" + sName);
			write(f, "data\n");
			assertNull(sName, ListFiles.validateFile(f));
		}
		String[][] sBad = { { "IOP_F1.txt", "Invalid IOP Name." }, { "ECOURIER_1.txt", "Invalid ECOURIER File Name." },
				{ "UNKNOWN_TM1.txt", "Invalid File Name." }, { "ECNNFOFLAT.txt", "Invalid File Name." } };
		for (String[] sCase : sBad) {
			File f = new File(WORK, "names/" + sCase[0]);
			write(f, "data\n");
			assertEquals(sCase[0], sCase[1], ListFiles.validateFile(f));
		}

		File oSigned = new File(WORK, "names/signed.txt");
		write(oSigned, "data-----BEGIN PKCS7-----\nc2ln\n-----END PKCS7-----");
		assertNull(ListFiles.validateSignatureFile(oSigned));
		File oOneLine = new File(WORK, "names/oneline.txt");
		write(oOneLine, "data-----BEGIN PKCS7-----c2ln-----END PKCS7-----");
		assertEquals("File is not Signed.", ListFiles.validateSignatureFile(oOneLine));
	}
}
