package com.syvoria.servlets.parsers;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.logging.Logger;

public class LSRNode implements Serializable {

	private Hashtable m_oFiles;

	public LSRNode() {
		m_oFiles = new Hashtable();
	}// LSRNode.

	/** This method returns the file entry list. **/
	public Hashtable getFileList() {
		return m_oFiles;
	}

	/** This method puts a new file entry in to the list. **/
	public boolean setFileObject(String sName) {
		if (!m_oFiles.containsKey(sName)) {
			BPFiles oBPFile = new BPFiles();
			oBPFile.m_sName = sName;
			m_oFiles.put(sName, oBPFile);
			return true;
		} else {
			return false;
		}
	}// setFileObject().

	/**
	 * This method returns the value of name node in
	 * the file entry for the given id
	 **/
	public String getFilename(String sID) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		return oBPFile.m_sName;
	}

	/**
	 * This method sets the value of name node in
	 * the file entry for the given id.
	 **/
	public void setFilename(String sID, String sName) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		if (oBPFile != null) {
			oBPFile.m_sName = sName;
		}
	}// setFilename.

	/**
	 * This method returns the value of desc node in
	 * the file entry for the given id.
	 **/
	public String getDescription(String sID) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		return oBPFile.m_sDescription;
	}// getDescription()

	/**
	 * This method sets the value of desc node in
	 * the file entry for the given id.
	 **/
	public void setDescription(String sID, String sDescription) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		if (oBPFile != null) {
			oBPFile.m_sDescription = sDescription;
		}
	}// setDescription().

	/**
	 * This method returns the value of type node in
	 * the file entry for the given id
	 **/
	public String getType(String sID) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		return oBPFile.m_sType;
	}// getType().

	/**
	 * This method sets the value of type node in
	 * the file entry for the given id.
	 **/
	public void setType(String sID, String sType) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		if (oBPFile != null) {
			oBPFile.m_sType = sType;
		}
	}// setType().

	/**
	 * This method returns the value of priority node in
	 * the file entry for the given id
	 **/
	public String getPriority(String sID) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		return oBPFile.m_sPriority;
	}// getPriority.

	/**
	 * This method sets the value of priority node in
	 * the file entry for the given id.
	 **/
	public void setPriority(String sID, String sPriority) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		if (oBPFile != null) {
			oBPFile.m_sPriority = sPriority;
		}
	}// setPriority().

	/**
	 * This method returns the value of ScheduledDate node in
	 * the file entry for the given id
	 **/
	public String getScheduledDate(String sID) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		return oBPFile.m_sScheduledDate;
	}// getScheduledDate

	/**
	 * This method sets the value of ScheduledDate node in
	 * the file entry for the given id.
	 **/
	public void setScheduledDate(String sID, String sScheduleDate) {
		BPFiles oBPFile = (BPFiles) m_oFiles.get(sID);
		if (oBPFile != null) {
			oBPFile.m_sScheduledDate = sScheduleDate;
		}
	}// setScheduledDate().

	class BPFiles implements Serializable {
		String m_sName;
		String m_sDescription;
		String m_sType;
		String m_sPriority;
		String m_sScheduledDate;
		private Logger m_Log = Logger.getLogger("BPFiles");			
		public BPFiles()
		{
			m_Log.info("In LSRNode inner class BPFiles constructor");			
		}
	}//class BPFiles.
}
