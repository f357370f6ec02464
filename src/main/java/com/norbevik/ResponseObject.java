/*
 * Holds one server response as a serializable bean: a version, a status, a session ID and a status
 * message, plus a Vector of per-file entries and one file-details record that is created on
 * demand. The two nested classes are non-static inner classes, so each instance is tied to an
 * enclosing ResponseObject. Callers get a file entry from createFileObject, fill it with setters,
 * then append it with addFileObject. All values are kept as strings, including sizes, counts and
 * timestamps, so any parsing is left to the reader.
 */
package com.norbevik;

import java.io.Serializable;
import java.util.Vector;

public class ResponseObject implements Serializable {

    /**
     * Fixed serialization version; changing it makes streams written with the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8712944722277662340L;
    /**
     * These header fields have no initializer, so unlike the nested classes' fields their getters
     * return null until a setter runs.
     */
    private String m_sVersion;
    private String m_sStatus;
    private String sSessionID;
    private String m_sStatusMsg;

    /**
     * Raw, untyped Vector, so elements are not type-checked; readers must cast each element back
     * to ResponseFiles. It starts empty rather than null, so addFileObject works on a fresh
     * object.
     */
    private Vector oFiles = new Vector();
    /**
     * Stays null until the first getM_fileDetails call creates it.
     */
    private ResponseFileDetails m_fileDetails = null;

    /**
     * One file entry. As a non-static inner class it holds a hidden reference to its enclosing
     * ResponseObject, which is also written out when an entry is serialized. It can only be built
     * from an existing outer instance, as createFileObject does.
     */
    public class ResponseFiles implements Serializable {

        private static final long serialVersionUID = -276158846053482432L;
        /**
         * These fields start non-null, as empty text or digit strings, so their getters return
         * null only if a setter stored null.
         */
        private String id = "";
        private String name = "";
        /**
         * description starts as a single space, not empty like its neighbours, so isEmpty() is
         * false on a fresh entry.
         */
        private String description = " ";
        private String status = "";
        /**
         * size and bytesProcessed start at "0" and priority at "1". They stay strings, so
         * Integer.parseInt(getSize()) on a fresh entry gives 0, and any arithmetic needs parsing
         * first.
         */
        private String size = "0";
        private String type = "";
        private String priority = "1";
        private String scheduledts = "";
        private String checksum = "";
        private String bytesProcessed = "0";
        private String CRTN_TS = "";
        private String UPDATE_TS = "";
        /**
         * The ns_ fields have no initializer and read as null until set.
         */
        private String ns_req_fid;
        private String ns_req_filename;
        private String ns_req_file_type;
        private String ns_res_fid;
        private String ns_res_filename;
        private String ns_res_file_type;
        private String ns_res_description;
        private String ns_req_createdate;
        private String ns_res_updatedate;
        private String ns_total_rec;
        private String ns_accpt_rec;
        private String ns_rej_rec;
        private String file_description = "";

        public String getFile_description() {
            return file_description;
        }

        public void setFile_description(String file_description) {
            this.file_description = file_description;
        }

        public String getNs_req_fid() {
            return ns_req_fid;
        }

        public void setNs_req_fid(String ns_req_fid) {
            this.ns_req_fid = ns_req_fid;
        }

        public String getNs_req_filename() {
            return ns_req_filename;
        }

        public void setNs_req_filename(String ns_req_filename) {
            this.ns_req_filename = ns_req_filename;
        }

        public String getNs_req_file_type() {
            return ns_req_file_type;
        }

        public void setNs_req_file_type(String ns_req_file_type) {
            this.ns_req_file_type = ns_req_file_type;
        }

        public String getNs_res_fid() {
            return ns_res_fid;
        }

        public void setNs_res_fid(String ns_res_fid) {
            this.ns_res_fid = ns_res_fid;
        }

        public String getNs_res_filename() {
            return ns_res_filename;
        }

        public void setNs_res_filename(String ns_res_filename) {
            this.ns_res_filename = ns_res_filename;
        }

        public String getNs_res_file_type() {
            return ns_res_file_type;
        }

        public void setNs_res_file_type(String ns_res_file_type) {
            this.ns_res_file_type = ns_res_file_type;
        }

        public String getNs_res_description() {
            return ns_res_description;
        }

        public void setNs_res_description(String ns_res_description) {
            this.ns_res_description = ns_res_description;
        }

        public String getNs_req_createdate() {
            return ns_req_createdate;
        }

        public void setNs_req_createdate(String ns_req_createdate) {
            this.ns_req_createdate = ns_req_createdate;
        }

        public String getNs_res_updatedate() {
            return ns_res_updatedate;
        }

        public void setNs_res_updatedate(String ns_res_updatedate) {
            this.ns_res_updatedate = ns_res_updatedate;
        }

        public String getNs_total_rec() {
            return ns_total_rec;
        }

        public void setNs_total_rec(String ns_total_rec) {
            this.ns_total_rec = ns_total_rec;
        }

        public String getNs_accpt_rec() {
            return ns_accpt_rec;
        }

        public void setNs_accpt_rec(String ns_accpt_rec) {
            this.ns_accpt_rec = ns_accpt_rec;
        }

        public String getNs_rej_rec() {
            return ns_rej_rec;
        }

        public void setNs_rej_rec(String ns_rej_rec) {
            this.ns_rej_rec = ns_rej_rec;
        }

        public String getCRTN_TS() {
            return CRTN_TS;
        }

        /**
         * The parameter name differs from the field, so the bare assignment reaches the field
         * without this; setUPDATE_TS works the same way.
         */
        public void setCRTN_TS(String cRTN_TS) {
            CRTN_TS = cRTN_TS;
        }

        public String getUPDATE_TS() {
            return UPDATE_TS;
        }

        public void setUPDATE_TS(String uPDATE_TS) {
            UPDATE_TS = uPDATE_TS;
        }

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id the id to set
         */
        public void setId(String id) {
            this.id = id;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the description
         */
        public String getDescription() {
            return description;
        }

        /**
         * @param description the description to set
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * @return the status
         */
        public String getStatus() {
            return status;
        }

        /**
         * @param status the status to set
         */
        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * @return the size
         */
        public String getSize() {
            return size;
        }

        /**
         * @param size the size to set
         */
        public void setSize(String size) {
            this.size = size;
        }

        /**
         * @return the type
         */
        public String getType() {
            return type;
        }

        /**
         * @param type the type to set
         */
        public void setType(String type) {
            this.type = type;
        }

        /**
         * @return the priority
         */
        public String getPriority() {
            return priority;
        }

        /**
         * @param priority the priority to set
         */
        public void setPriority(String priority) {
            this.priority = priority;
        }

        /**
         * @return the scheduledts
         */
        public String getScheduledts() {
            return scheduledts;
        }

        /**
         * @param scheduledts the scheduledts to set
         */
        public void setScheduledts(String scheduledts) {
            this.scheduledts = scheduledts;
        }

        /**
         * @return the checksum
         */
        public String getChecksum() {
            return checksum;
        }

        /**
         * @param checksum the checksum to set
         */
        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }

        /**
         * @return the bytesProcessed
         */
        public String getBytesProcessed() {
            return bytesProcessed;
        }

        /**
         * @param bytesProcessed the bytesProcessed to set
         */
        public void setBytesProcessed(String bytesProcessed) {
            this.bytesProcessed = bytesProcessed;
        }
    }

    /**
     * The single file-detail record reached through getM_fileDetails. Like ResponseFiles it is
     * bound to its enclosing response, and its fields start non-null, with size and bytesProcessed
     * at "0".
     */
    public class ResponseFileDetails implements Serializable {

        private static final long serialVersionUID = -1702148430143579690L;
        private String fileid = "";
        private String name = "";
        private String size = "0";
        private String bytesProcessed = "0";
        private String checksum = "";
        private String ns_download_decs = "";

        /**
         * @return the fileid
         */
        public String getFileid() {
            return fileid;
        }

        /**
         * @param fileid the fileid to set
         */
        public void setFileid(String fileid) {
            this.fileid = fileid;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the size
         */
        public String getSize() {
            return size;
        }

        /**
         * @param size the size to set
         */
        public void setSize(String size) {
            this.size = size;
        }

        /**
         * @return the ns_download_decs
         */
        public String getNs_download_decs() {
            return ns_download_decs;
        }

        /**
         * @param ns_download_decs the ns_download_decs to set
         */
        public void setNs_download_decs(String ns_download_decs) {
            this.ns_download_decs = ns_download_decs;
        }

        /**
         * @return the bytesProcessed
         */
        public String getBytesProcessed() {
            return bytesProcessed;
        }

        /**
         * @param bytesProcessed the bytesProcessed to set
         */
        public void setBytesProcessed(String bytesProcessed) {
            this.bytesProcessed = bytesProcessed;
        }

        public String getChecksum() {
            return checksum;
        }

        /**
         * @param checksum the checksum to set
         */
        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }
    }

    public String getM_sVersion() {
        return m_sVersion;
    }

    public void setM_sVersion(String mSVersion) {
        this.m_sVersion = mSVersion;
    }

    public String getM_sStatus() {
        return m_sStatus;
    }

    public void setM_sStatus(String mSStatus) {
        this.m_sStatus = mSStatus;
    }

    public void setsSessionID(String session_iD) {
        this.sSessionID = session_iD;
    }

    public String getsSessionID() {
        return sSessionID;
    }

    /**
     * The status message lives in m_sStatusMsg, but this accessor pair is named
     * getMessage/setMessage.
     */
    public String getMessage() {
        return m_sStatusMsg;
    }

    public void setMessage(String message) {
        this.m_sStatusMsg = message;
    }

    public ResponseFiles createFileObject() {
        // Builds an empty entry bound to this response without adding it; it appears in getoFiles
        // only after addFileObject.
        return new ResponseFiles();
    }

    public void addFileObject(ResponseFiles oFilesObj) {
        // Appends at the end, so entries keep insertion order; the same object added twice appears
        // twice. Vector's methods are synchronized, so concurrent appends do not corrupt the list.
        oFiles.add(oFilesObj);
    }

    /**
     * @return the oFiles
     */
    public Vector getoFiles() {
        // Returns the live Vector, not a copy, so a caller's changes show up in this response.
        return oFiles;
    }

    /**
     * @param oFiles the oFiles to set
     */
    public void setoFiles(Vector oFiles) {
        // Replaces the whole list; later addFileObject calls append to this Vector, and a null
        // argument makes them throw NullPointerException.
        this.oFiles = oFiles;
    }

    /**
     * @return the m_fileDetails
     */
    public ResponseFileDetails getM_fileDetails() {
        // The first call stores a new empty record; each later call returns that same object, so
        // callers fill it in place.
        if (m_fileDetails == null) {
            m_fileDetails = new ResponseFileDetails();
        }
        return m_fileDetails;
    }

    @Override
    public int hashCode() {
        // Both overrides delegate to Object, so hashing is by identity and toString gives the
        // class name plus a hash. With no equals override, two responses with equal contents still
        // compare unequal.
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
