package com.syvoria.comm;

import com.syvoria.response.ResponseNode;
import com.syvoria.utils.PNUtil;
import com.syvoria.utils.Preferences;
import com.norbevik.RequestObject;
import com.norbevik.ResponseObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class UploadHandler implements Runnable {
    private Logger m_Log = Logger.getLogger("UploadHandler");
    private Preferences m_gPreferences = Preferences.getInstance();
    private ResponseNode m_response;
    private ThreadPoolExecutor m_tPool;
    private String m_sFileID;
    private String m_sFilename;
    private int MAX_CHUNK_SIZE = 1024 * 1024;

    public UploadHandler(ResponseNode response, String sFileID, ThreadPoolExecutor tPool) {
        m_Log.info("In UploadHandler.UploadHandler()");
        m_response = response;
        m_sFileID = sFileID;
        m_tPool = tPool;
        m_sFilename = m_response.getFilename(m_sFileID);

        m_Log.info("m_sFileID=" + m_sFileID);
        m_Log.info("m_sFilename=" + m_sFilename);
    }

    @Override
    public void run() {
        boolean bFileNotFound = false;
        // stays true only when no chunk was left to send or the last one sent was accepted
        boolean bChunkSent = true;

        Thread.currentThread().setName(UploadHandler.class.getName() + "_" + m_sFileID);
        m_Log.info("In UploadHandler.run()");
        if (!"".equals(m_sFilename) && getFileSize()) {
            Cipher oCIPHER = null;
            SecretKeySpec oKeySpec = null;
            byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            File oFile = new File(m_sFilename);
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            ResponseObject responseObj = null;
            ObjectInputStream ois = null;
            CipherInputStream cis = null;
            
            if(!oFile.exists())
            {
                File fArchivalFile = new File(m_gPreferences.getArchiveDir() + File.separator+getTodaysDate() +File.separator+ oFile.getName());
                System.out.println("fArchivalFile          ---------------        "+fArchivalFile);
                if(fArchivalFile.exists())
                {
                    try {
                        copyFile(fArchivalFile,m_gPreferences.getUploadDir() +File.separator+m_gPreferences.getUsername()+ File.separator+ File.separator + oFile.getName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            URLConnection connection = null;
            GZIPOutputStream gzipbos = null;
            CipherOutputStream cos = null;
            byte[] bytes = null;
            int bytesReadInSession = 0;
            int bytesread = 0;
            int iChunkSize = 0;
            int count = 0;
            long iFileSize = oFile.length();
            long iBytesOffset = Long.valueOf(m_response.getBytesProcessed(m_sFileID));
            long iTotalbytesSent = iBytesOffset;
            
            if (!m_gPreferences.isSecure()) {
                try {
                    oKeySpec = new SecretKeySpec(key, "Blowfish");
                    oCIPHER = Cipher.getInstance("Blowfish");
                } catch (NoSuchAlgorithmException nsae) {
                    m_Log.warning(nsae.getMessage());
                } catch (NoSuchPaddingException nspe) {
                    m_Log.warning(nspe.getMessage());
                }
            }
            try {
                fis = new FileInputStream(oFile);
                bis = new BufferedInputStream(fis);
                // Resume from the offset the server has already received
                bis.skip(iBytesOffset);
                long bytesRemaning = iFileSize - iBytesOffset;
                int nChunks = (int) (bytesRemaning / MAX_CHUNK_SIZE);
                if ((bytesRemaning % MAX_CHUNK_SIZE) > 0)
                        {
                    nChunks++;
                        }
                bytes = new byte[MAX_CHUNK_SIZE];
                String sResponseStatus = "";
                for (count = 0; count < nChunks; count++) {              	
                    bChunkSent = false;
                    iChunkSize = (int) (bytesRemaning > MAX_CHUNK_SIZE ? MAX_CHUNK_SIZE : bytesRemaning);
                    bytesRemaning -= iChunkSize;
                    String sUploadURL = m_gPreferences.getNSDLServerUrl()
                                + "/PNCManager/UploadService?fid=" + m_sFileID
                                + "&sid=" + m_response.getSessionID();
                    URL url = new URL(sUploadURL);
                    m_Log.info("url=" + url);
                    connection = url.openConnection();   
                    connection.setDoOutput(true);        	
                    connection.setRequestProperty("PNCOMMUNICATIONTYPE", "2");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setRequestProperty("Content-Length", String.valueOf(iChunkSize));
                    if (oCIPHER != null) {
                        connection.setRequestProperty("PNCYPHERCHECK", "1");
                    }
                    connection.connect();
                    if (oCIPHER != null) {
                        oCIPHER.init(Cipher.ENCRYPT_MODE, oKeySpec);
                        cos = new CipherOutputStream(new BufferedOutputStream(connection.getOutputStream()), oCIPHER);
                        gzipbos = new GZIPOutputStream(cos);
                    } else {
                        gzipbos = new GZIPOutputStream(new BufferedOutputStream(connection.getOutputStream()));
                    }
                    bytesReadInSession = 0;
                    while (bytesReadInSession < iChunkSize) {
                        bytesread = bis.read(bytes, 0, iChunkSize - bytesReadInSession);
                        if (bytesread == -1) {
                            break;
                        }
                        gzipbos.write(bytes, 0, bytesread);
                        gzipbos.flush();
                        bytesReadInSession += bytesread;
                        iTotalbytesSent += bytesread;
                        m_response.setBytesProcessed(m_sFileID, String.valueOf(iTotalbytesSent));
                    }
                    gzipbos.close();
                    gzipbos = null;    
                    if (cos != null) {
                        cos.close();
                    }
                    cos = null;
                    sResponseStatus = connection.getHeaderField(0);
System.out.println("sResponseStatus======================" + sResponseStatus);
                    if (sResponseStatus.endsWith("200 OK")) {
                        if (oCIPHER != null) {
                            try {
                                oCIPHER.init(Cipher.DECRYPT_MODE, oKeySpec);
                                cis = new CipherInputStream(connection.getInputStream(), oCIPHER);
                                ois = new ObjectInputStream(cis);
                            } catch (InvalidKeyException ike) {
                                m_Log.warning(ike.getMessage());
                                ois = new ObjectInputStream(connection.getInputStream());
                            }
                        }
                        else {
                            ois = new ObjectInputStream(connection.getInputStream());
                        }
                        ois.setObjectInputFilter(ServerConstants.RESPONSE_FILTER);
                        responseObj = (ResponseObject) ois.readObject();
                        if (cis != null) {
                            cis.close();
                        }
                        cis = null;
                        if (ois != null) {
                            ois.close();
                        }
                        ois = null;
                        if (responseObj != null) {
                            m_response.setStatus(responseObj.getM_sStatus());
                            if (m_response.getStatus().equals("0")) {  
                                bChunkSent = true;
                            }
                        }
                    } else if (sResponseStatus.endsWith("200 200")) {
                        if (oCIPHER != null) {
                            try {
                                oCIPHER.init(Cipher.DECRYPT_MODE, oKeySpec);
                                cis = new CipherInputStream(connection.getInputStream(), oCIPHER);
                                ois = new ObjectInputStream(cis);
                            } catch (InvalidKeyException ike) {
                                m_Log.warning(ike.getMessage());
                                ois = new ObjectInputStream(connection.getInputStream());
                            }
                        }
                        else {
                            ois = new ObjectInputStream(connection.getInputStream());
                        }
                        ois.setObjectInputFilter(ServerConstants.RESPONSE_FILTER);
                        responseObj = (ResponseObject) ois.readObject();
                        if (cis != null) {
                            cis.close();
                        }
                        cis = null;
                        if (ois != null) {
                            ois.close();
                        }
                        ois = null;
                        if (responseObj != null) {
                            m_response.setStatus(responseObj.getM_sStatus());
                            if (m_response.getStatus().equals("0")) {  
                                bChunkSent = true;
                            }
                        }
                    }
                    responseObj = null;
                    connection = null;
                    url = null;       	        		
                    try {
                        Thread.sleep(100);	// 100ms delay
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    System.gc();
                    if (bChunkSent == false) {
                        break;
                    }
                }
            } catch (ClassNotFoundException cnfe) {
                m_Log.warning("Upload request [" + m_sFileID + "] failed, CNFEError: " + cnfe.getMessage());
            } catch (InvalidKeyException ike) {
                m_Log.warning("Upload request [" + m_sFileID + "] failed, IKError: " + ike.getMessage());
            } catch (FileNotFoundException fnfe) {
                bFileNotFound = true;
                m_Log.severe("Upload request [" + m_sFileID + "] failed, FNFError: " + fnfe.getMessage());
            } catch (MalformedURLException mue) {
                m_Log.severe("Upload request [" + m_sFileID + "] failed, MUEError: " + mue.getMessage());
            } catch (ProtocolException pe) {
                m_Log.severe("Upload request [" + m_sFileID + "] failed, PEError: " + pe.getMessage());
            } catch (IOException ioe) {
                m_Log.severe("Upload request [" + m_sFileID + "] failed, IOError: " + ioe.getMessage());
            } finally {
                if (!bFileNotFound && bChunkSent && iTotalbytesSent == iFileSize) {
                    m_response.setFileStatus(m_sFileID, "2");
                } else if (bFileNotFound) {
                    if (iTotalbytesSent == Long.parseLong(m_response.getSize(m_sFileID))) {  
                        m_response.setFileStatus(m_sFileID, "2");
                    } else {
                        m_Log.warning("FileID: " + m_sFileID + " broken upload.");
                        m_response.setFileStatus(m_sFileID, "-1");
                    }
                } else {
                    m_response.setFileStatus(m_sFileID, "0");
                }
                bytes = null;

                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (cos != null) {
                        cos.close();
                    }
                    if (gzipbos != null) {
                        gzipbos.close();
                    }
                    if (cis != null) {
                        cis.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException ioe) {
                    m_Log.severe(ioe.getMessage());
                }

                oFile = null;
                fis = null;
                bis = null;
                cos = null;
                cis = null;
                ois = null;
                gzipbos = null;
                URL url = null;
                connection = null;
                responseObj = null;
                key = null;
                oCIPHER = null;
                oKeySpec = null;

                m_tPool.remove(this);
                System.gc();
            }
        }
    }

    private boolean getFileSize() {
        m_Log.info("In UploadHandler.getFileSize()");
        ObjectOutputStream oos = null;
        ObjectInputStream ois = null;
        CipherOutputStream cos = null;
        CipherInputStream cis = null;
        Cipher oCIPHER = null;
        SecretKeySpec oKeySpec = null;
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        URL url = null;
        URLConnection conn = null;
        String sHeader = "";
        boolean bStatus = false;
        RequestObject reqObject = null;
        ResponseObject responseObj = null;
        ResponseNode responseNode = null;

        if (!m_gPreferences.isSecure()) {
            try {
                oKeySpec = new SecretKeySpec(key, "Blowfish");
                oCIPHER = Cipher.getInstance("Blowfish");
            } catch (NoSuchAlgorithmException nsae) {
                m_Log.warning(nsae.getMessage());
            } catch (NoSuchPaddingException nspe) {
                m_Log.warning(nspe.getMessage());
            }
        }
        try {
            url = new URL(m_gPreferences.getNSDLServerUrl() + "/PNCManager/GetUploadFileStatus");
            reqObject = PNUtil.getFileStatusRequest(m_sFileID);        	
            if (url != null) {
                m_Log.info("url=" + url);
                conn = url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("PNCOMMUNICATIONTYPE", "2");
                if (reqObject != null) {                 	
                    if (oCIPHER != null)                 			
                            {
                        conn.setRequestProperty("PNCYPHERCHECK", "1");
                        try {
                            oCIPHER.init(Cipher.ENCRYPT_MODE, oKeySpec);
                            cos = new CipherOutputStream(conn.getOutputStream(), oCIPHER);
                            oos = new ObjectOutputStream(cos);
                        } catch (InvalidKeyException ike) {
                            m_Log.warning(ike.getMessage());
                            oos = new ObjectOutputStream(conn.getOutputStream());
                        }
                    } else {
                        oos = new ObjectOutputStream(conn.getOutputStream());
                    }
                    oos.writeObject(reqObject);
                    oos.flush();
                    if (cos != null) {
                        cos.close();
                    }
                    cos = null;
                }
                sHeader = conn.getHeaderField(0);
                if (sHeader.endsWith("200 OK")) {
                    if (reqObject != null) {
                        if (oCIPHER != null) {
                            try {
                                oCIPHER.init(Cipher.DECRYPT_MODE, oKeySpec);
                                cis = new CipherInputStream(conn.getInputStream(), oCIPHER);
                                ois = new ObjectInputStream(cis);
                            } catch (InvalidKeyException ike) {
                                m_Log.warning(ike.getMessage());
                                ois = new ObjectInputStream(conn.getInputStream());
                            }
                        }
                        else {
                            ois = new ObjectInputStream(conn.getInputStream());
                        }
                        ois.setObjectInputFilter(ServerConstants.RESPONSE_FILTER);
                        responseObj = (ResponseObject) ois.readObject();
                        if (responseObj != null) {
                            responseNode = m_gPreferences.getResponseNode();
                            responseNode.setStatus(responseObj.getM_sStatus());
                            if (responseNode.getStatus().equals("0")) {
                                ResponseObject.ResponseFileDetails resFileDetailsObject =
                                                responseObj.getM_fileDetails();
                                if (resFileDetailsObject != null) {
                                    responseNode.setBytesProcessed(m_sFileID, resFileDetailsObject.getBytesProcessed());  
                                    bStatus = true;
                                }
                            } else {
                                m_Log.warning("Failed to processed request for " + m_sFileID);
                            }
                        }
                    }
                } else if (sHeader.endsWith("200 200")) {
                    if (reqObject != null) {
                        if (oCIPHER != null) {
                            try {
                                oCIPHER.init(Cipher.DECRYPT_MODE, oKeySpec);
                                cis = new CipherInputStream(conn.getInputStream(), oCIPHER);
                                ois = new ObjectInputStream(cis);
                            } catch (InvalidKeyException ike) {
                                m_Log.warning(ike.getMessage());
                                ois = new ObjectInputStream(conn.getInputStream());
                            }
                        }
                        else {
                            ois = new ObjectInputStream(conn.getInputStream());
                        }
                        ois.setObjectInputFilter(ServerConstants.RESPONSE_FILTER);
                        responseObj = (ResponseObject) ois.readObject();
                        if (responseObj != null) {
                            responseNode = m_gPreferences.getResponseNode();
                            responseNode.setStatus(responseObj.getM_sStatus());
                            if (responseNode.getStatus().equals("0")) {
                                ResponseObject.ResponseFileDetails resFileDetailsObject =
                                                responseObj.getM_fileDetails();
                                if (resFileDetailsObject != null) {
                                    responseNode.setBytesProcessed(m_sFileID, resFileDetailsObject.getBytesProcessed());  
                                    bStatus = true;
                                }
                            } else {
                                m_Log.warning("Failed to processed request for " + m_sFileID);
                            }
                        }
                    }
                } else {
                    m_Log.severe("getFileSize request [" + m_sFileID + "] failed, Invalid Response: " + sHeader);
                }

            }
            else {
                m_Log.severe("getFileSize Request [" + m_sFileID + "] failed, Invalid URL.");
            }
        } catch (Exception ne) {
            m_Log.severe(ne.getMessage());
        } finally {
            try {
                if (cos != null) {
                    cos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException ioe) {
                m_Log.severe(ioe.getMessage());
            }

            try {
                if (cis != null) {
                    cis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                m_Log.severe(e.getMessage());
            }
            cis = null;
            ois = null;
            cos = null;
            oos = null;
            conn = null;
            url = null;
            key = null;
            oCIPHER = null;
            oKeySpec = null;
            reqObject = null;
            responseObj = null;
        }
        return bStatus;
    }

    public void copyFile (File source, String destination ) throws IOException {
        File dest=new File(destination);
        if(!dest.exists())
        {
            dest.createNewFile();
        }
        InputStream in = null;
        OutputStream  out=null;
        try {
           
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[10240];
            int len;
            while ((len = in.read(buf)) > 0){
              out.write(buf, 0, len);
            }
         }
          catch( Exception e ) {
                m_Log.severe("Exception in UploadHandler.copyFile:::"+e.getMessage());
                throw e;
        }
        finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            dest = null;
        }
    }
    
    public boolean deleteFile(File fArchivalFile){
        m_Log.severe("****************  In UploadHandler.deleteFile *****************");
        m_Log.severe("fileName="+fArchivalFile);
        try{            
            if(!fArchivalFile.isFile()){                
                return false;
            }
            return fArchivalFile.delete();
        }catch( Exception e ) {
            m_Log.severe("Exception in SheduleFileRename.deleteFile:::"+e.getMessage());
            return false;
        }

    }
    
    public static String getTodaysDate() {
   
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // now format the date
        return sdf.format(date);
    }
}
