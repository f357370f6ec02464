/*
 * A Swing dialog where the user picks a file, a priority and a description, then posts an XML
 * request to an HTTP service to schedule a transfer of that file. The constructor builds the
 * server address from the stored username and port, lays out the grid through addComponentsToPane
 * and shows the dialog. actionPerformed handles Browse, Upload and Cancel. Upload starts a
 * background thread that calls scheduleDownload or scheduleUpload depending on m_sRole. The path
 * chosen by Browse is kept in m_SelectedFilePath until the upload step reads it, and both request
 * methods write their outcome into the status text area.
 */
package com.syrano.ui;

import com.syvoria.utils.Preferences;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Registers itself as the listener for all three buttons, so one actionPerformed tells them apart
 * by action command.
 */
public class ScheduleUploadDlg extends JDialog implements ActionListener {

	static final boolean shouldFill = true;
	static final boolean shouldWeightX = true;
	static final boolean RIGHT_TO_LEFT = false;

	private JPanel m_Panel = null;
	private JLabel m_Title = null;

	private JLabel m_FileField = null;

	private JButton m_BrowseButton;
	private JLabel m_PriorityLabel = null;
	private JComboBox m_PriorityField = null;
	private JLabel m_DescriptionLabel = null;

	private JTextField m_DescriptionField = null;
	private JLabel m_lbMessages = null;
	private JTextArea m_Messages = null;

	private JButton m_Upload = null;

	private JButton m_Cancel = null;

	/**
	 * Serves as both the Browse button's label and its action command, which is what
	 * actionPerformed compares against.
	 */
	private final String m_SelectDir = "Browse...";

	/**
	 * The default is replaced in the constructor by the username from Preferences, and it appears
	 * in the title and the download request.
	 */
	private String m_sUserID = "0";

	/**
	 * Used as the host part of both request URLs; with a stored port of "8080" it becomes
	 * "localhost:8080".
	 */
	private String m_sServerAddress = "localhost";

	/**
	 * "0" selects the download title and scheduleDownload; any other value selects the upload
	 * title and scheduleUpload.
	 */
	private String m_sRole = "1";

	/**
	 * An empty string means no file is chosen, and Upload refuses to start in that case.
	 */
	private String m_SelectedFilePath = "";

	private static Preferences m_gPreferences = Preferences.getInstance();
	private Logger m_Log = Logger.getLogger("ScheduleUploadDlg");

	/**
	 * setVisible(true) runs last, so every field is built before display; when modal is true, the
	 * call blocks until the dialog closes.
	 */
	public ScheduleUploadDlg(Frame frame, boolean modal) {

		super(frame, modal);

		m_Log.info("In ScheduleUploadDlg Constructor");
		m_sUserID = m_gPreferences.getUsername();
		// A port is appended only when one is stored; otherwise requests go to the bare host on
		// the default HTTP port.
		if (!m_gPreferences.getLocalAgentPort().equals("")) {
			m_sServerAddress += ":" + m_gPreferences.getLocalAgentPort();
		}
		m_Panel = new JPanel();
		m_Panel.setBorder(new CompoundBorder(new TitledBorder(null,
				"Select File", TitledBorder.LEFT, TitledBorder.TOP),
				new EmptyBorder(5, 5, 5, 5)));
		m_Panel.setBackground(new Color(255, 255, 255));
		addComponentsToPane(m_Panel);
		getContentPane().add(m_Panel);
		m_Panel.setSize(400, 300);
		pack();
		setLocationRelativeTo(frame);
		setVisible(true);
		m_Log.info("m_sServerAddress=" + m_sServerAddress);
		m_Log.info("m_sUserID=" + m_sUserID);
	}

	/**
	 * A single GridBagConstraints is reused for every component, so each block resets the fields
	 * it needs; any value not reset carries over from the previous add. The grid is four columns
	 * wide.
	 */
	public void addComponentsToPane(Container pane) {
		m_Log.info("In ScheduleUploadDlg.addComponentsToPane()");

		pane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		if (shouldFill) {
			// natural height, maximum width
			c.fill = GridBagConstraints.HORIZONTAL;
		}

		if (shouldWeightX) {
			c.weightx = 0.5;
		}
		// To move vertical spaces around
		c.weighty = 1.0;
		// Title:
		m_Title = new JLabel("");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		pane.add(m_Title, c);
		// m_sRole must already hold its value here, because the title text is chosen only once,
		// when the dialog is built.
		if (m_sRole.equals("0")) {
			m_Title.setText("Schedule Download for UserID: " + m_sUserID);
		} else {
			m_Title.setText("Schedule Upload for UserID: " + m_sUserID);
		}
		
		// Priority:
		m_PriorityLabel = new JLabel("Priority");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		pane.add(m_PriorityLabel, c);
		
		// Item order fixes the priority code sent to the server: Low is index 0, Medium 1 and High
		// 2.
		m_PriorityField = new JComboBox();		
		m_PriorityField.addItem("Low");
		m_PriorityField.addItem("Medium");
		m_PriorityField.addItem("High");						
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 2;
		pane.add(m_PriorityField, c);
		
		// Description:
		m_DescriptionLabel = new JLabel("Description");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		pane.add(m_DescriptionLabel, c);
		
		m_DescriptionField = new JTextField();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 2;
		pane.add(m_DescriptionField, c);
		
		// Select File:
		m_FileField = new JLabel("Select File");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 3;
		pane.add(m_FileField, c);
		// Browse Button
		m_BrowseButton = new JButton(m_SelectDir);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 3;
		c.gridy = 3;
		c.gridwidth = 1;
		m_BrowseButton.setActionCommand(m_SelectDir);
		m_BrowseButton.addActionListener(this);
		pane.add(m_BrowseButton, c);
		
		// Upload Button
		m_Upload = new JButton("Upload");
		c.fill = GridBagConstraints.HORIZONTAL;
		// A weightx of zero keeps the button row from taking extra horizontal space when the
		// dialog widens.
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 2;
		c.gridheight = 1;
		m_Upload.addActionListener(this);
		pane.add(m_Upload, c);

		// Cancel Button
		m_Cancel = new JButton("Cancel");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridx = 2;
		c.gridy = 4;
		c.gridwidth = 2;
		c.gridheight = 1;
		m_Cancel.addActionListener(this);
		pane.add(m_Cancel, c);
		
		m_lbMessages = new JLabel("Status:");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 4;
		c.gridheight = 1;
		pane.add(m_lbMessages, c);
		
		m_Messages = new JTextArea("");
		m_Messages.setEditable(false);
		m_Messages.setLineWrap(true);
		m_Messages.setAutoscrolls(true);
		
		// The status area fills both directions and spans three rows at the bottom, so it absorbs
		// resizing.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 4;
		c.gridheight = 3;		
		pane.add(m_Messages, c);
	}

	public void actionPerformed(ActionEvent e) {
		m_Log.info("In ScheduleUploadDlg.actionPerformed()");
		// Upload and Cancel set no explicit action command, so their commands default to their
		// button text.
		if (e.getActionCommand().equals(m_SelectDir)) {
			m_Messages.setText("");
			// Show open dialog; this method does not return until the dialog
			// is closed i.e. either Cancel or Open is done.
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int returnVal = fc.showOpenDialog(this);
			// If the chooser is cancelled, any earlier selection is left as it was.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();				
				m_SelectedFilePath = file.getAbsolutePath();				
			}
		} else if (e.getActionCommand().equals("Upload")) {
			if (!m_SelectedFilePath.equals("")) {
				// Disabling Upload stops a second click from starting another request while one
				// runs; scheduleUpload turns it back on in its finally block.
				m_Upload.setEnabled(false);
				m_Messages.setText("Please wait...");
					// The request runs on its own thread so the blocking network I/O does not
					// freeze the event thread.
					new Thread(new Runnable() {
					public void run() {
						if (m_sRole.equals("0")) {
							// The priority is sent as the index in text form; choosing High sends
							// "2".
							scheduleDownload(m_SelectedFilePath, m_DescriptionField.getText(), String.valueOf(m_PriorityField.getSelectedIndex()));
						}else{
							scheduleUpload(m_SelectedFilePath, m_DescriptionField.getText(), String.valueOf(m_PriorityField.getSelectedIndex()));
						}
					}
				}).start();
				
			} else {
				m_Messages.setText("Please select file to upload.");
			}

		} else if (e.getActionCommand().equals("Cancel")) {
			this.dispose();
		}
	}

	/**
	 * Posts an XML request that carries the admin credentials, the user ID and the file name and
	 * description to the ScheduleDownloadForTheUser endpoint, then reports Success or Failed from
	 * the reply.
	 */
	private void scheduleDownload(String sFilePath, String sDescription,
			String sPriority) {
		m_Log.info("In ScheduleUploadDlg.scheduleDownload()");
		m_Log.info("sFilePath=" + sFilePath);
		m_Log.info("sDescription=" + sDescription);
		m_Log.info("sPriority=" + sPriority);
		OutputStreamWriter wr = null;
		BufferedReader rd = null;
		try {
			// Encoding also keeps characters like < and & out of the XML. For example, "/tmp/a
			// b.txt" becomes "%2Ftmp%2Fa+b.txt". If encoding fails, the raw values are used.
			sFilePath = URLEncoder.encode(sFilePath, "UTF-8");
			sDescription = URLEncoder.encode(sDescription, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			String data = "<?xml version=\"1.0\"?><request>"
					+ "<adminuser>ADMIN_USER</adminuser><adminpassword>ADMIN_PASSWORD</adminpassword>"
					+ "<userid>"
					+ m_sUserID
					+ "</userid>"
					+ "<files>"
					+ "<file><name>"
					+ sFilePath
					+ "</name><desc>"
					+ sDescription
					+ "</desc>"
					+ "</file></files></request>";

			URL url = new URL("http://" + m_sServerAddress
					+ "/PNSManager/ScheduleDownloadForTheUser");
			m_Log.info("url=" + url);
			// The non-greedy pattern masks only the password element's content before the request
			// is logged.
			m_Log.info("data" + data.replaceAll("<adminpassword>.*?</adminpassword>", "<adminpassword>***</adminpassword>"));
			// send the data
			URLConnection conn = url.openConnection();

			// Enabling output means writing the body makes the HTTP request a POST.
			conn.setDoOutput(true); // For write to Server
			wr = new OutputStreamWriter(conn.getOutputStream());

			wr.write(data); // write the data
			wr.flush();

			// Opening the input stream completes the request; lines are joined with no separators.
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String sResponse = "";
			String line = "";

			while ((line = rd.readLine()) != null) {
				sResponse += line;

			}
			// Lowercasing makes the status match case-insensitive, so "<STATUS>0</STATUS>" also
			// counts as success.
			sResponse = sResponse.toLowerCase();
			m_Log.info("sResponse" + sResponse);
			// Any reply without a zero status, including one with no status element at all, is
			// shown as Failed.
			if (sResponse.indexOf("<status>0</status>") != -1) {
				m_Messages.setText("Success.");
			} else {
				m_Messages.setText("Failed!");
			}

		} catch (Exception e) {
			// Any failure during the connection or the exchange replaces the status text with the
			// exception message.
			m_Messages.setText(e.getMessage());
			m_Log.severe("Exception in ScheduleUploadDlg.scheduleDownload()::"+ e);
		} finally {
			try {
				if (wr != null)
					wr.close();
				if (rd != null)
					rd.close();
			} catch (IOException ioe) {
				m_Messages.setText(ioe.getMessage());
			}
		}

	}

	/**
	 * Posts the file name, a fixed type of 0, the description and the priority to the
	 * ScheduleUploadForTheUser endpoint, with no credentials or user ID, and reports the result
	 * the same way as scheduleDownload.
	 */
	private void scheduleUpload(String sFilePath, String sDescription,
			String sPriority) {
		m_Log.info("In ScheduleUploadDlg.scheduleUpload()");
		m_Log.info("sFilePath=" + sFilePath);
		m_Log.info("sDescription=" + sDescription);
		m_Log.info("sPriority=" + sPriority);
		OutputStreamWriter wr = null;
		BufferedReader rd = null;
		
		try {
			sFilePath = URLEncoder.encode(sFilePath, "UTF-8");
			sDescription = URLEncoder.encode(sDescription, "UTF-8");
		}catch (UnsupportedEncodingException uee) {
			m_Log.severe("UnsupportedEncodingException in ScheduleUploadDlg.scheduleUpload():::"+ uee);
		}
		try {
			String data = "<?xml version=\"1.0\"?><request>"
					+ "<files>"
					+ "<file><name>"
					+ sFilePath
					+ "</name>"
					+ "<type>0</type>"
					+ "<desc>" + sDescription + "</desc>"
					+ "<priority>" + sPriority + "</priority>"
					+ "</file></files></request>";
			
			URL url = new URL("http://" + m_sServerAddress
					+ "/PNCAgent/ScheduleUploadForTheUser");
			m_Log.info("url=" + url);
			// This request carries no password, so it is logged in full.
			m_Log.info("data=" + data);
			// send the data
			URLConnection conn = url.openConnection();

			conn.setDoOutput(true); // For write to Server
			
			wr = new OutputStreamWriter(conn.getOutputStream());

			wr.write(data); // write the data
			wr.flush();

			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String sResponse = "";
			String line = "";

			while ((line = rd.readLine()) != null) {
				sResponse += line;

			}
			sResponse = sResponse.toLowerCase();
			m_Log.info("sResponse=" + sResponse);
			if (sResponse.indexOf("<status>0</status>") != -1) {
				m_Messages.setText("Success.");
			} else {
				m_Messages.setText("Failed!");
			}

		} catch (Exception e) {
			m_Messages.setText(e.getMessage());
			m_Log.severe("Exception in  ScheduleUploadDlg.scheduleUpload():::"+ e);
		} finally {
			try {
				if (wr != null)
					wr.close();
				if (rd != null)
					rd.close();
			} catch (IOException ioe) {
				m_Messages.setText(ioe.getMessage());
			}
			// Clearing the path means the next Upload needs a new Browse, and re-enabling the
			// button allows another request whatever the outcome.
			m_SelectedFilePath = "";
			m_Upload.setEnabled(true);
		}
	}

}
