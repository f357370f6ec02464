package com.norbevik;

import java.io.Serializable;
import java.util.Vector;

public class RequestObject implements Serializable {

    private static final long serialVersionUID = 9112778230268119569L;
    private String m_sVersion;
    private String m_sUsername;
    private String m_sPassword;
    private String m_sNewPassword;
    private String m_sSessionid;
    private String m_sQueryString;
    private String m_signSessionId;
    private String m_Sign;

    public String getM_signSessionId() {
        return m_signSessionId;
    }

    public void setM_signSessionId(String m_signSessionId) {
        this.m_signSessionId = m_signSessionId;
    }

    public String getM_Sign() {
        return m_Sign;
    }

    public void setM_Sign(String m_Sign) {
        this.m_Sign = m_Sign;
    }
    private Vector oFiles = new Vector();
    private RequestedFileDetails m_fileDetails = null;

    /**
     * @return the m_sVersion
     */
    public String getM_sVersion() {
        return m_sVersion;
    }

    /**
     * @param mSVersion the m_sVersion to set
     */
    public void setM_sVersion(String mSVersion) {
        m_sVersion = mSVersion;
    }

    /**
     * @return the m_sUsername
     */
    public String getM_sUsername() {
        return m_sUsername;
    }

    /**
     * @param mSUserName the m_sUsername to set
     */
    public void setM_sUsername(String mSUserName) {
        m_sUsername = mSUserName;
    }

    /**
     * @return the m_sPassword
     */
    public String getM_sPassword() {
        return m_sPassword;
    }

    /**
     * @param mSPassword the m_sPassword to set
     */
    public void setM_sPassword(String mSPassword) {
        m_sPassword = mSPassword;
    }

    /**
     * @return the m_sNewPassword
     */
    public String getM_sNewPassword() {
        return m_sNewPassword;
    }

    /**
     * @param mSNewPassword the m_sNewPassword to set
     */
    public void setM_sNewPassword(String mSNewPassword) {
        m_sNewPassword = mSNewPassword;
    }

    /**
     * @return the m_sSessionid
     */
    public String getM_sSessionid() {
        return m_sSessionid;
    }

    /**
     * @param mSSessionid the m_sSessionid to set
     */
    public void setM_sSessionid(String mSSessionid) {
        m_sSessionid = mSSessionid;
    }

    /**
     * @return the QueryString
     */
    public String getQueryString() {
        return m_sQueryString;
    }

    /**
     * @param mQueryString the m_sQueryString to set
     */
    public void setsQueryString(String mQueryString) {
        m_sQueryString = mQueryString;
    }

    /**
     * @return the oFiles
     */
    public Vector getoFiles() {
        return oFiles;
    }

    /**
     * @param oFiles the oFiles to set
     */
    public void setoFiles(Vector oFiles) {
        this.oFiles = oFiles;
    }

    /**
     * @return a new file entry
     */
    public RequestFiles createFileObject() {

        return new RequestFiles();
    }

    /**
     * @param oFilesObj the file entry to add to oFiles
     */
    public void addFileObject(RequestFiles oFilesObj) {
        oFiles.add(oFilesObj);
    }

    public class RequestFiles implements Serializable {

        private static final long serialVersionUID = 2737305745902981678L;
        private String name = "";
        private String description = " ";
        private String size = "0";
        private String type = "";
        private String priority = "1";
        private String checksum = "";
        private String bytesProcessed = "0";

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
         * @param bytesProcessed the bytesProcessed to set
         */
        public void setBytesProcessed(String bytesProcessed) {
            this.bytesProcessed = bytesProcessed;
        }

        /**
         * @return the bytesProcessed
         */
        public String getBytesProcessed() {
            return bytesProcessed;
        }
    }

    /**
     * @return the m_fileDetails
     */
    public RequestedFileDetails getM_fileDetails() {
        if (m_fileDetails == null) {
            m_fileDetails = new RequestedFileDetails();
        }
        return m_fileDetails;
    }

    public class RequestedFileDetails implements Serializable {

        private static final long serialVersionUID = 5674981760118683449L;
        private String fileid = "";
        private String fpos = "0";
        private String fStatus = "0";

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
         * @return the fpos
         */
        public String getFpos() {
            return fpos;
        }

        /**
         * @param fpos the fpos to set
         */
        public void setFpos(String fpos) {
            this.fpos = fpos;
        }

        public String getFStatus() {
            return fStatus;
        }

        /**
         * @param fStatus the fStatus to set
         */
        public void setFStatus(String fStatus) {
            this.fStatus = fStatus;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
