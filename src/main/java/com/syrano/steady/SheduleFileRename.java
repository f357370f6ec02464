/*
 * Runs a background loop that every 15 seconds reads the sign and upload folder settings from the
 * shared Preferences, makes sure the upload folder exists, and then hands the pass to one of three
 * renaming helpers chosen by the configured user type. An unrecognised type is logged and shown in
 * an error dialog, and the next pass tries again. stopRunning clears a volatile flag that the loop
 * checks before each pass. A static helper puts timestamped lines at the top of a log file, and
 * another formats today's date.
 */
package com.syrano.steady;

import com.syvoria.comm.ServerConstants;
import com.syvoria.response.ResponseNode;
import com.syvoria.utils.Preferences;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.mortbay.log.Log;

/**
 * Periodically polls the configured folders and runs the file renaming
 * for the configured STeADY user type.
 * 
 */
public final class SheduleFileRename extends Thread {

	// Logger
	private static Logger m_Log2 = Logger.getLogger("SheduleFileRename");
	
	private static Preferences m_gPreferences = Preferences.getInstance();
	// Node response by the server.
	private ResponseNode m_responseNode = null;
	// Indicates whether the thread is running or not.
	private volatile boolean isRunning = true;

	// Interval between polls.
	private static final int POLL_INTERVAL = 15000; // 15 sec in milliseconds
	/**
	 * Static, so it is shared by all instances and overwritten on every pass with the upload path
	 * plus separators.
	 */
	private static String archive_Todaysdate_folder = "";

	private String invalfilename_FailureDir_Todaysdate_folder = "";
	private String[] STeADYUserType = {"Trading Members", "Fund Managers", "Custodian"};

	public SheduleFileRename() {
		// The response node is read once, at construction, and is not refreshed by the loop.
		m_responseNode = m_gPreferences.getResponseNode();
	}

	public void stopRunning() {
		// The loop only sees this between passes, so a pass still in progress, or its sleep of up
		// to 15 seconds, finishes first.
		isRunning = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		m_Log2.info("*********** In SheduleFileRename.run ***********");

		File monitoredFolder = null;
		File FileSignTempFolder = null;

		// One frame is made for the whole run and used as the dialog parent; keeping it on top
		// stops the error dialog from being hidden.
		JFrame frame = new JFrame("ErrorDialog");
		frame.setAlwaysOnTop(true);

		while (isRunning) {

			try {
				// Sleeping first means the first pass starts 15 seconds after the thread starts;
				// an interrupt is only logged and that pass goes ahead.
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				Log.warn("Listfile: interrupted - " + e.getMessage());
				m_Log2.severe("InterruptedException in ListFiles.run:"
						+ e.getMessage());
			}
			m_Log2.info("Polling Sign folder for files...");
			String source = m_gPreferences.getSignDir();
			System.out.println(source);

			if (source == null || source.equals("")) {
				m_Log2.warning("Sign folder not configured: "
						+ monitoredFolder);
				// A missing setting skips the whole pass, so the upload folder is not touched.
				continue;
			}
			// A separator is added so paths can be joined later, e.g. "C:\sign" becomes
			// "C:\sign\".
			if (!source.endsWith("/") && !source.endsWith("\\")) {
				source += File.separator;
			}

			monitoredFolder = new File(source);
			System.out.println(monitoredFolder);
			// A missing sign folder is only warned about, and the pass continues.
			if (!monitoredFolder.exists()) {
				m_Log2.warning("Sign folder does not exists: "
						+ monitoredFolder);
			}
			String upload = m_gPreferences.getUploadDir();
			String UserType = m_gPreferences.getSteadyUserType();
			String FileSignTemp = upload + File.separator;
			System.out.println(FileSignTemp);

			String todays_Date = "";

			todays_Date = getTodaysDate();
			// The separator is added a second time, e.g. "/data/up" becomes "/data/up//".
			FileSignTemp += File.separator;
			System.out.println(FileSignTemp);
			
			archive_Todaysdate_folder = FileSignTemp;

			if (FileSignTemp == null || FileSignTemp.equals("")) {
				FileSignTemp = System.getProperty("user.dir")
						+ File.separator + ServerConstants.FILESIGNTEMP_DIR;
			}
			if (!FileSignTemp.endsWith("/") && !FileSignTemp.endsWith("\\")) {
				FileSignTemp += File.separator;
			}

			FileSignTempFolder = new File(FileSignTemp);
			if (!FileSignTempFolder.exists()) {
				// mkdirs also creates any missing parent folders.
				FileSignTempFolder.mkdirs();
				m_Log2.warning("FileSignTempFolder folder created: "
						+ FileSignTempFolder);
			}
			m_Log2.info("Source: " + source + ", FileSignTemp: "
					+ FileSignTempFolder);
			m_Log2.info("TIMESTAMP WHILE FileSignTemp:::"
					+ Preferences.getCurrentTimestamp());

			// The comparison is exact and case-sensitive after trimming. Each helper's run is
			// called directly on this thread, so the next pass waits until it ends.
			if (UserType.trim().equals("Trading Member")) {
				TMFileRename FileRenameTM = new TMFileRename();
				FileRenameTM.run();
			} else if (UserType.trim().equals("Fund Manager")) {
				FMFileRename FileRenameFM = new FMFileRename();
				FileRenameFM.run();
			} else if (UserType.trim().equals("Custodian")) {
				CUSTFileRename FileRenameCUST = new CUSTFileRename();
				FileRenameCUST.run();
			} else {
				m_Log2.warning("User Type is not defined");
				// The dialog is modal, so polling stops until the user closes it.
				JOptionPane.showMessageDialog(frame,
						"User Type is not defined in Properties file",
						"User Type error", JOptionPane.ERROR_MESSAGE);
			}

			m_Log2.info("STeADY User Type " + UserType);
		} // while ends here..
	}

	/**
	 * The date is day-month-year with dashes and a four-digit year.
	 */
	public static String getTodaysDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		return sdf.format(date);
	}


	/**
	 * Each call puts a new line before the existing contents, so the newest entry comes first.
	 */
	public static void STeADYlogger(String destination) throws IOException {
		m_Log2.info("****************  In SheduleFileRename.STeADYlogger *****************");
		m_Log2.info("String to add to logger = " + destination);
		String STeADYloggerfile = null;
		RandomAccessFile file = null;
		STeADYloggerfile = ServerConstants.STeADY_LOGGER_PATH;
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		File dest = new File(STeADYloggerfile);
		if (!dest.exists()) {
			dest.createNewFile();
		}
		try {
			file = new RandomAccessFile(dest, "rws");
			// The whole file is read into memory; its length is cast to int.
			byte[] text = new byte[(int) file.length()];
			file.readFully(text);
			file.seek(0); // to the beginning, so the new entry comes first
			// writeBytes keeps only the low byte of each character.
			file.writeBytes("<Ldate>" + dateFormat.format(date) + "</Ldate>"
					+ destination + "\n");
			// Writing the old bytes back after the new entry only makes the file longer, so no
			// truncation is needed.
			file.write(text);
			file.close();
		} catch (Exception e) {
			m_Log2.severe("not able to add text in STeADY logger "
					+ e.getMessage());
			if (file != null) {
				file.close();
			}
		}
	}
}
