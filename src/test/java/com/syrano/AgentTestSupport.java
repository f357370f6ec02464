package com.syrano;

import static org.junit.Assert.fail;

import com.nsdl.standin.NSDLServer;
import com.syrano.ui.SyranoAgent;
import com.syvoria.utils.Preferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Shared by the tests: each test class runs in a JVM of its own, in the
 * scratch working folder target/test-work, which it empties first. The agent
 * listens on 18000 and the NSDL server stand-in on 19090.
 */
public class AgentTestSupport
{
	public static final File	WORK		= new File(System.getProperty("user.dir"));
	public static final int		AGENT_PORT	= 18000;
	public static final int		SERVER_PORT	= 19090;
	public static final File	SERVER_HOME	= new File(WORK, "nsdl-server");

	/** Empties the working folder and writes nsdl.properties with the test ports and these settings. */
	public static void newWorkFolder(String... sSettings) throws IOException
	{
		for (File f : WORK.listFiles()) {
			delete(f);
		}
		StringBuilder sb = new StringBuilder("LocalAgentPort=" + AGENT_PORT + "\nNSDLServerPort=" + SERVER_PORT + "\n");
		for (String s : sSettings) {
			sb.append(s.replace("\\", "\\\\")).append('\n');
			if (s.contains("Dir=")) {
				new File(s.substring(s.indexOf('=') + 1)).mkdirs();
			}
		}
		write(new File(WORK, "nsdl.properties"), sb.toString());
	}

	/** Folder settings under the working folder, as Settings would keep them. */
	public static String[] folders(String sUserType)
	{
		return new String[] { "SignDir=" + dir("sign"), "UploadDir=" + dir("upload"), "ArchiveDir=" + dir("archive"),
				"FailureDir=" + dir("failure"), "DownloadDir=" + dir("download"), "SteadyUserType=" + sUserType };
	}

	public static String dir(String sName)
	{
		return new File(WORK, sName).getAbsolutePath();
	}

	public static NSDLServer startServer() throws Exception
	{
		NSDLServer oServer = new NSDLServer(SERVER_PORT, SERVER_HOME);
		oServer.start();
		return oServer;
	}

	/** Starts the agent as its main does and waits for its web server. */
	public static void startAgent() throws Exception
	{
		SyranoAgent.main(new String[0]);
		waitFor("agent web server", 20000, () -> {
			try {
				get("/Status");
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	/** Settings and session as the agent has them after start, without the agent. */
	public static Preferences preferences()
	{
		Preferences oPrefs = Preferences.getInstance();
		oPrefs.loadProperties();
		oPrefs.load();
		return oPrefs;
	}

	public static String get(String sPath) throws IOException
	{
		return answer((HttpURLConnection) new URL("http://localhost:" + AGENT_PORT + sPath).openConnection());
	}

	public static String post(String sPath, String sBody) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + AGENT_PORT + sPath).openConnection();
		conn.setDoOutput(true);
		try (OutputStream os = conn.getOutputStream()) {
			os.write(sBody.getBytes(StandardCharsets.UTF_8));
		}
		return answer(conn);
	}

	private static String answer(HttpURLConnection conn) throws IOException
	{
		try (InputStream is = conn.getInputStream()) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	public static String login(String sUser, String sPassword) throws IOException
	{
		return post("/PNCAgent/Login", "<?xml version=\"1.0\"?><request><username>" + sUser + "</username><password>"
				+ sPassword + "</password></request>");
	}

	/** Parses an answer: fails the test when it is not well-formed XML. */
	public static Document xml(String sAnswer) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(sAnswer.getBytes(StandardCharsets.UTF_8)));
	}

	public static String text(Document oDoc, String sTag)
	{
		return oDoc.getElementsByTagName(sTag).getLength() == 0 ? null : oDoc.getElementsByTagName(sTag).item(0).getTextContent();
	}

	public static void waitFor(String sWhat, long lMillis, Callable<Boolean> oCondition) throws Exception
	{
		long lEnd = System.currentTimeMillis() + lMillis;
		while (!oCondition.call()) {
			if (System.currentTimeMillis() > lEnd) {
				fail("Timed out waiting for " + sWhat);
			}
			Thread.sleep(200);
		}
	}

	public static void write(File f, String sText) throws IOException
	{
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), sText.getBytes(StandardCharsets.UTF_8));
	}

	/** Puts a file where the server stand-in offers it for download (written whole before it appears). */
	public static void offer(String sPath, byte[] bContent) throws IOException
	{
		File oTemp = new File(WORK, "offer.tmp");
		Files.write(oTemp.toPath(), bContent);
		File oTarget = new File(SERVER_HOME, sPath);
		oTarget.getParentFile().mkdirs();
		Files.move(oTemp.toPath(), oTarget.toPath());
	}

	public static String read(File f) throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	public static String today()
	{
		return new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
	}

	private static void delete(File f)
	{
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		f.delete();
	}
}
