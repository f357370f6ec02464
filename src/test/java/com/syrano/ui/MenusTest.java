package com.syrano.ui;

import static com.syrano.AgentTestSupport.*;
import static com.syrano.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.syvoria.comm.RequestHandler;
import com.syvoria.utils.Preferences;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The items of the main window's menu and of the tray popup, and the dialogs they open. */
public class MenusTest
{
	private static final Preferences m_gPreferences = Preferences.getInstance();

	@BeforeClass
	public static void startAgentAndServer() throws Exception
	{
		newWorkFolder(folders("Trading Member"));
		startServer();
		startAgent();
	}

	private static Properties saved() throws Exception
	{
		Properties oProps = new Properties();
		oProps.load(new java.io.FileInputStream(new File(WORK, "nsdl.properties")));
		return oProps;
	}

	private static JTextField field(JDialog oDialog, String sLabel)
	{
		return inRow(oDialog, sLabel, JTextField.class);
	}

	@Test
	public void settingsKeepTheFoldersAndTheUserType() throws Exception
	{
		File oNewDownload = new File(WORK, "download2");
		oNewDownload.mkdirs();
		clickMenu("Settings");
		JDialog oDialog = waitForDialog(JComboBox.class);
		onEventThread(() -> find(oDialog, JComboBox.class, c -> true).get(0).setSelectedItem("Fund Manager"));
		click(inRow(oDialog, "Select Download Folder:", javax.swing.JButton.class));
		choose(oNewDownload);
		waitFor("the chosen folder", 10000, () -> field(oDialog, "Select Download Folder:").getText().equals(oNewDownload.getAbsolutePath()));
		onEventThread(() -> field(oDialog, "Select Signing Folder: ").setText(""));
		click(button(oDialog, "Ok"));
		answerMessage("Please Restart the Utility");

		assertEquals(oNewDownload.getAbsolutePath(), saved().getProperty("DownloadDir"));
		assertEquals("Fund Manager", saved().getProperty("SteadyUserType"));
		assertEquals(dir("sign"), saved().getProperty("SignDir"));

		clickMenu("Settings");
		JDialog oAgain = waitForDialog(JComboBox.class);
		assertEquals(oNewDownload.getAbsolutePath(), field(oAgain, "Select Download Folder:").getText());
		assertEquals("Fund Manager", find(oAgain, JComboBox.class, c -> true).get(0).getSelectedItem());
		click(button(oAgain, "Cancel"));
	}

	@Test
	public void proxySettingsAreKeptAndUsedOnTheConnections() throws Exception
	{
		clickMenu("ProxySetting");
		JDialog oDialog = waitForDialog(JCheckBox.class, c -> c.getText().equals("Use Proxy"));
		onEventThread(() -> {
			button(oDialog, "Use Proxy").setSelected(true);
			field(oDialog, "Enter Proxy Server IP: ").setText("localhost");
			field(oDialog, "Enter Proxy Server Port: ").setText("18888");
			field(oDialog, "Enter Proxy Username: ").setText("puser");
			field(oDialog, "Enter Proxy Password: ").setText("ppass");
			field(oDialog, "Enter Non Proxy Host: ").setText("nothing.example");
		});
		click(button(oDialog, "Ok"));
		answerMessage("Please restart the Agent");
		assertEquals("true", saved().getProperty("UseProxy"));
		assertEquals("18888", saved().getProperty("ProxyPort"));
		assertEquals("puser", saved().getProperty("ProxyUsername"));
		assertEquals("nothing.example", saved().getProperty("NonProxyHosts"));

		clickMenu("ProxySetting");
		JDialog oAgain = waitForDialog(JCheckBox.class, c -> c.getText().equals("Use Proxy"));
		assertTrue(button(oAgain, "Use Proxy").isSelected());
		assertEquals("localhost", field(oAgain, "Enter Proxy Server IP: ").getText());
		click(button(oAgain, "Cancel"));

		// the connection goes to the proxy, which is asked for the NSDL server (not localhost: Java never proxies that)
		try (ServerSocket oProxy = new ServerSocket(18888)) {
			oProxy.setSoTimeout(20000);
			m_gPreferences.loadProperties();
			m_gPreferences.setNSDLServer("nsdl.example");
			new Thread(new RequestHandler(6)).start();
			try (Socket s = oProxy.accept()) {
				String sRequestLine = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				assertEquals("POST http://nsdl.example:" + SERVER_PORT + "/PNCManager/CheckUpdatesService HTTP/1.1", sRequestLine);
				OutputStream os = s.getOutputStream();
				os.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes());
			}
		} finally {
			m_gPreferences.setNSDLServer("localhost");
			m_gPreferences.setProxySelection(false);
			m_gPreferences.saveProperties();
			m_gPreferences.loadProperties();
		}
	}

	@Test
	public void serverSettingsAreKeptAndANonNumberKeepsThreeTransfers() throws Exception
	{
		for (String sConcurrent : new String[] { "abc", "5" }) {
			clickMenu("ServerSettings");
			JDialog oDialog = waitForDialog(JLabel.class, l -> "NSDL Server: ".equals(l.getText()));
			JLabel oLabel = find(oDialog, JLabel.class, l -> "Concurrent Downloads / Uploads: ".equals(l.getText())).get(0);
			onEventThread(() -> find(oLabel.getParent(), JTextField.class, t -> true).get(0).setText(sConcurrent));
			click(button(oDialog, "Ok"));
			answerMessage("Please restart the Agent");
			assertEquals(sConcurrent.equals("abc") ? "3" : "5", saved().getProperty("ConcurrentThreads"));
		}
		assertEquals("localhost", saved().getProperty("NSDLServer"));
		assertEquals(String.valueOf(SERVER_PORT), saved().getProperty("NSDLServerPort"));
		assertEquals(String.valueOf(AGENT_PORT), saved().getProperty("LocalAgentPort"));
		assertEquals("false", saved().getProperty("Secure"));

		clickMenu("ServerSettings");
		JDialog oAgain = waitForDialog(JLabel.class, l -> "NSDL Server: ".equals(l.getText()));
		assertEquals(String.valueOf(SERVER_PORT), field(oAgain, "NSDL Server Port: ").getText());
		click(button(oAgain, "Cancel"));
	}

	@Test
	public void aPortThatIsNoNumberIsToldAndNothingIsChanged() throws Exception
	{
		Properties oBefore = saved();
		clickMenu("ProxySetting");
		JDialog oProxy = waitForDialog(JCheckBox.class, c -> c.getText().equals("Use Proxy"));
		onEventThread(() -> {
			button(oProxy, "Use Proxy").setSelected(true);
			field(oProxy, "Enter Proxy Server IP: ").setText("proxy.example");
			field(oProxy, "Enter Proxy Server Port: ").setText("");
		});
		click(button(oProxy, "Ok"));
		answerMessage("Please enter a valid Proxy Server Port");
		click(button(oProxy, "Cancel"));

		clickMenu("ServerSettings");
		JDialog oServer = waitForDialog(JLabel.class, l -> "NSDL Server: ".equals(l.getText()));
		onEventThread(() -> {
			field(oServer, "NSDL Server: ").setText("nsdl.example");
			button(oServer, "Use Proxy").setSelected(true);
			field(oServer, "Proxy Server Port: ").setText("abc");
		});
		click(button(oServer, "Ok"));
		answerMessage("Please enter a valid port number");
		click(button(oServer, "Cancel"));
		assertEquals(oBefore, saved());
		assertEquals("localhost", m_gPreferences.getNSDLServer());
		assertFalse(m_gPreferences.isProxySelected());
	}

	@Test
	public void folderItemsKeepTheChosenFolderAndTheUploadOneNeedsALogin() throws Exception
	{
		choosePopupItem("Select Upload Folder to monitor");
		answerMessage("User needs to be logged in.");

		File oDownload = new File(WORK, "download5");
		oDownload.mkdirs();
		choosePopupItem("Select Download Folder");
		choose(oDownload);
		waitFor("the download folder", 10000, () -> m_gPreferences.getDownloadDir().equals(oDownload.getAbsolutePath()));

		login("tm1", "tm1pass");
		try {
			File oUpload = new File(WORK, "upload5");
			oUpload.mkdirs();
			choosePopupItem("Select Upload Folder to monitor");
			choose(oUpload);
			waitFor("the upload folder", 10000, () -> m_gPreferences.getUploadDir().equals(oUpload.getAbsolutePath()));
		} finally {
			post("/PNCAgent/UserLogout", "<request/>");
		}
	}

	@Test
	public void scheduleUploadSucceedsForAPickedFileOnly() throws Exception
	{
		File oFile = new File(WORK, "files/ECNNFOFLAT_PICKED.txt");
		write(oFile, "picked\n-----BEGIN PKCS7-----\nc2ln\n-----END PKCS7-----");
		login("tm1", "tm1pass");
		try {
			clickMenu("ScheduleUpload");
			JDialog oDialog = waitForDialog(JTextArea.class);
			JTextArea oMessages = find(oDialog, JTextArea.class, t -> true).get(0);
			click(button(oDialog, "Upload"));
			waitFor("the message", 10000, () -> oMessages.getText().equals("Please select file to upload."));

			click(button(oDialog, "Browse..."));
			choose(oFile);
			Thread.sleep(500);
			click(button(oDialog, "Upload"));
			waitFor("Success.", 20000, () -> oMessages.getText().equals("Success."));
			click(button(oDialog, "Cancel"));
		} finally {
			post("/PNCAgent/UserLogout", "<request/>");
		}
	}

	@Test
	public void etokenDialogKeepsTheDriverPath() throws Exception
	{
		File oCfg = new File(WORK, "token/pkcs11.cfg");
		write(oCfg, "library=/usr/lib/token.so\n");
		clickMenu("EtokenDriverPath");
		JDialog oDialog = waitForDialog(JLabel.class, l -> l.getText().startsWith("Select pkcs11.cfg"));
		click(button(oDialog, "Browse"));
		choose(oCfg);
		waitFor("the path in the field", 10000, () -> find(oDialog, JTextField.class, t -> true).get(0).getText().equals(oCfg.getAbsolutePath()));
		click(button(oDialog, "Ok"));
		waitFor("the dialog to close", 10000, () -> !oDialog.isShowing());
		assertEquals(oCfg.getAbsolutePath(), saved().getProperty("EtokenCfgPath"));

		clickMenu("EtokenDriverPath");
		JDialog oAgain = waitForDialog(JLabel.class, l -> l.getText().startsWith("Select pkcs11.cfg"));
		assertEquals(oCfg.getAbsolutePath(), find(oAgain, JTextField.class, t -> true).get(0).getText());
		click(button(oAgain, "Cancel"));
	}

	@Test
	public void loginItemTellsTheAddressWhereNoBrowserCanBeOpened() throws Exception
	{
		assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		clickMenu("Login");
		assertEquals("Copy & Paste http://localhost:" + AGENT_PORT + " in your browser.", answerMessage("Copy & Paste"));
		choosePopupItem("Login");
		answerMessage("Copy & Paste");
	}
}
