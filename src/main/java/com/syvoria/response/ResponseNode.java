package com.syvoria.response;

import com.norbevik.ResponseObject;
import com.syvoria.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The last answer of the NSDL server (status, session, update details) and
 * the table of files in transfer. One object for the program's life: its
 * observers are told of each answer with the request type as argument.
 */
public class ResponseNode extends Observable
{
	private Logger	m_Log				= Logger.getLogger("ResponseNode");

	private static final String	FILE_NAME		= "name";
	private static final String	FILE_TYPE		= "type";
	private static final String	FILE_STATUS		= "status";
	private static final String	FILE_SUBSTATUS	= "substatus";
	private static final String	FILE_SIZE		= "size";
	private static final String	FILE_BYTES		= "bytes";
	private static final String	FILE_CHECKSUM	= "checksum";
	private static final String	FILE_PRIORITY	= "priority";
	private static final String	FILE_DATE		= "date";
	private static final String	FILE_DESC		= "description";

	private String	m_sStatus			= "";
	private String	m_sSessionID		= "";
	private String	m_sNewPassword		= "";
	private String	m_sUpdatedVersion	= null;
	private String	m_sUpdatesChecksum	= "";
	private int		m_iUpdatesProcessed	= 0;

	// file id -> (field -> value)
	private Hashtable<String, Hashtable<String, String>> m_oFiles = new Hashtable<String, Hashtable<String, String>>();

	public String getStatus() {
		return m_sStatus;
	}

	/** Keeps the status as given and marks the node changed for the next notifyObservers. */
	public void setStatus(String sStatus) {
		m_sStatus = (sStatus == null) ? "" : sStatus;
		setChanged();
	}

	public String getSessionID() {
		return m_sSessionID;
	}

	public void setSessionID(String sSessionID) {
		m_sSessionID = (sSessionID == null) ? "" : sSessionID;
	}

	public String getNewPassword() {
		return m_sNewPassword;
	}

	public void setNewPassword(String sNewPassword) {
		m_sNewPassword = (sNewPassword == null) ? "" : sNewPassword;
	}

	/** The agent's own version. */
	public String getVersion() {
		return Preferences.getInstance().getVersion();
	}

	/** The version the server offers, null until an update check answered. */
	public String getUpdatedVersion() {
		return m_sUpdatedVersion;
	}

	public void setUpdatedVersion(String sUpdatedVersion) {
		m_sUpdatedVersion = sUpdatedVersion;
	}

	public String getUpdatesChecksum() {
		return m_sUpdatesChecksum;
	}

	public void setUpdatesChecksum(String sUpdatesChecksum) {
		m_sUpdatesChecksum = (sUpdatesChecksum == null) ? "" : sUpdatesChecksum;
	}

	public void setUpdatesProcessed(int iUpdatesProcessed) {
		m_iUpdatesProcessed = iUpdatesProcessed;
		setChanged();
	}

	public int getConcurrentThreads() {
		return Preferences.getInstance().getConcurrentThreads();
	}

	/** The table of files in transfer, as Preferences saves and loads it. */
	public Hashtable<String, Hashtable<String, String>> getFiles() {
		return m_oFiles;
	}

	public void setFiles(Hashtable<String, Hashtable<String, String>> oFiles) {
		m_oFiles = oFiles;
	}

	/**
	 * Takes the files a ping answered: new ones are added to begin, those
	 * already known keep their local progress, and those the server no longer
	 * lists are dropped unless they are being transferred or wait for PingTask.
	 */
	public synchronized void updateFileList(Vector oServerFiles) {
		m_Log.info("In ResponseNode.updateFileList()");
		List<String> oListed = new ArrayList<String>();
		for (Object o : oServerFiles) {
			ResponseObject.ResponseFiles oFile = (ResponseObject.ResponseFiles) o;
			oListed.add(oFile.getId());
			if (m_oFiles.containsKey(oFile.getId())) {
				continue;
			}
			String sDesc = value(oFile.getFile_description()).equals("") ? value(oFile.getDescription()).trim() : oFile.getFile_description();
			Hashtable<String, String> oEntry = new Hashtable<String, String>();
			oEntry.put(FILE_NAME, value(oFile.getName()));
			oEntry.put(FILE_TYPE, value(oFile.getType()));
			oEntry.put(FILE_STATUS, "0");
			oEntry.put(FILE_SUBSTATUS, "0");
			oEntry.put(FILE_SIZE, value(oFile.getSize()));
			oEntry.put(FILE_BYTES, value(oFile.getBytesProcessed()));
			oEntry.put(FILE_CHECKSUM, value(oFile.getChecksum()));
			oEntry.put(FILE_PRIORITY, value(oFile.getPriority()));
			oEntry.put(FILE_DATE, value(oFile.getScheduledts()));
			oEntry.put(FILE_DESC, sDesc);
			m_oFiles.put(oFile.getId(), oEntry);
			m_Log.info("File in transfer: " + oFile.getId() + " " + oFile.getName());
		}
		Iterator<Map.Entry<String, Hashtable<String, String>>> itr = m_oFiles.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, Hashtable<String, String>> e = itr.next();
			String sStatus = e.getValue().get(FILE_STATUS);
			if (!oListed.contains(e.getKey()) && !sStatus.equals("1") && !sStatus.equals("2")) {
				itr.remove();
			}
		}
	}

	/** The files in transfer as Map.Entry keyed by file id, highest priority first. */
	public synchronized List getSortedFileList() {
		List<Map.Entry<String, Hashtable<String, String>>> oList = new ArrayList<Map.Entry<String, Hashtable<String, String>>>(m_oFiles.entrySet());
		Collections.sort(oList, (a, b) -> Long.compare(number(b.getValue().get(FILE_PRIORITY)), number(a.getValue().get(FILE_PRIORITY))));
		return oList;
	}

	public boolean isFileAlreadyScheduled(String sFilename) {
		for (Hashtable<String, String> oEntry : m_oFiles.values()) {
			if (oEntry.get(FILE_NAME).equals(sFilename)) {
				return true;
			}
		}
		return false;
	}

	public String getFilename(String sFileID)		{ return get(sFileID, FILE_NAME); }
	public String getType(String sFileID)			{ return get(sFileID, FILE_TYPE); }
	public String getFileStatus(String sFileID)		{ return get(sFileID, FILE_STATUS); }
	public String getFileSubStatus(String sFileID)	{ return get(sFileID, FILE_SUBSTATUS); }
	public String getSize(String sFileID)			{ return get(sFileID, FILE_SIZE); }
	public String getBytesProcessed(String sFileID)	{ return get(sFileID, FILE_BYTES); }
	public String getChecksum(String sFileID)		{ return get(sFileID, FILE_CHECKSUM); }
	public String getTransferDate(String sFileID)	{ return get(sFileID, FILE_DATE); }
	public String getDescription(String sFileID)	{ return get(sFileID, FILE_DESC); }

	public void setFileStatus(String sFileID, String sStatus)			{ set(sFileID, FILE_STATUS, sStatus); }
	public void setFileSubStatus(String sFileID, String sSubStatus)		{ set(sFileID, FILE_SUBSTATUS, sSubStatus); }
	public void setBytesProcessed(String sFileID, String sBytes)		{ set(sFileID, FILE_BYTES, sBytes); }
	public void setPriority(String sFileID, String sPriority)			{ set(sFileID, FILE_PRIORITY, sPriority); }

	private String get(String sFileID, String sField) {
		Hashtable<String, String> oEntry = m_oFiles.get(sFileID);
		return (oEntry == null) ? "" : oEntry.get(sField);
	}

	private void set(String sFileID, String sField, String sValue) {
		Hashtable<String, String> oEntry = m_oFiles.get(sFileID);
		if (oEntry != null) {
			oEntry.put(sField, value(sValue));
		}
	}

	private static String value(String s) {
		return (s == null) ? "" : s;
	}

	/** A number the table keeps as text, 0 when it is none. */
	public static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
}
