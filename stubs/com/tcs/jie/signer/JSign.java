package com.tcs.jie.signer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.logging.Logger;

/**
 * STAND-IN for the vendor's token signer (com.tcs.jie.signer.JSign), which
 * signs with a certificate on a USB token or in the Windows store and cannot
 * be had here. It has only the members the agent calls. It really signs
 * (SHA256withRSA) with a key pair of its own, made in memory on first use;
 * its one "certificate" has a serial derived from that key and a fixed
 * issuer name. The signature comes back as Base64 text in 64-character lines,
 * starting and ending with a line break, as the body of a PKCS7 block is.
 */
public class JSign
{
	private static Logger	m_Log		= Logger.getLogger("JSign");
	private static KeyPair	m_oKeyPair	= null;
	private static String	m_sStoreType = "";

	public static final String STR_ISSUER_DN = "CN=JSign Stand-in CA, O=Syrano";

	private byte[]	m_bData			= null;
	private boolean	m_bSelected		= false;
	private String	m_sErrorMessage	= "";

	public static boolean setStoreType(String sStoreType)
	{
		m_Log.info("In JSign.setStoreType() " + sStoreType);
		m_sStoreType = (sStoreType == null) ? "" : sStoreType;
		return !m_sStoreType.equals("");
	}

	public static void setLoggingEnabled(boolean bEnabled)
	{
		m_Log.info("In JSign.setLoggingEnabled() " + bEnabled);
	}

	private static synchronized KeyPair getKeyPair() throws Exception
	{
		if (m_oKeyPair == null) {
			KeyPairGenerator oGenerator = KeyPairGenerator.getInstance("RSA");
			oGenerator.initialize(2048);
			m_oKeyPair = oGenerator.generateKeyPair();
		}
		return m_oKeyPair;
	}

	/** The store holds one certificate: it is the one selected. */
	public boolean selectSigningCertFromUI()
	{
		m_bSelected = true;
		return true;
	}

	public boolean setSigningCertFromStore(String sIssuerDN, String sSerial)
	{
		m_bSelected = STR_ISSUER_DN.equals(sIssuerDN) && getSelectedSignerCertDetails(3).equals(sSerial);
		if (!m_bSelected) {
			m_sErrorMessage = "Certificate not found in store: " + sSerial;
		}
		return m_bSelected;
	}

	/** 2 = issuer DN, 3 = serial number. */
	public String getSelectedSignerCertDetails(int iDetail)
	{
		try {
			if (iDetail == 2) {
				return STR_ISSUER_DN;
			}
			byte[] bHash = MessageDigest.getInstance("SHA-1").digest(getKeyPair().getPublic().getEncoded());
			StringBuffer sSerial = new StringBuffer();
			for (int i = 0; i < 8; i++) {
				sSerial.append(String.format("%02X", bHash[i]));
			}
			return sSerial.toString();
		} catch (Exception e) {
			m_sErrorMessage = e.getMessage();
			return null;
		}
	}

	public boolean updateData(byte[] bData)
	{
		m_bData = bData;
		return bData != null;
	}

	public boolean updateDataFile(String sFileName)
	{
		try {
			m_bData = Files.readAllBytes(Paths.get(sFileName));
			return true;
		} catch (Exception e) {
			m_sErrorMessage = "Cannot read " + sFileName + ": " + e.getMessage();
			return false;
		}
	}

	/** 0 is the only format: PKCS7 text. */
	public boolean setSignatureFormat(int iFormat)
	{
		if (iFormat != 0) {
			m_sErrorMessage = "Unsupported signature format: " + iFormat;
		}
		return iFormat == 0;
	}

	public void setDetached(boolean bDetached)
	{
		m_Log.info("In JSign.setDetached() " + bDetached);
	}

	/** The signature of the data as text lines, or null when there is no data. */
	public byte[] sign()
	{
		if (m_bData == null) {
			m_sErrorMessage = "No data to sign";
			return null;
		}
		try {
			Signature oSignature = Signature.getInstance("SHA256withRSA");
			oSignature.initSign(getKeyPair().getPrivate());
			oSignature.update(m_bData);
			String sText = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(oSignature.sign());
			return ("\n" + sText + "\n").getBytes();
		} catch (Exception e) {
			m_sErrorMessage = e.getMessage();
			return null;
		}
	}

	public String getErrorMessage()
	{
		return m_sErrorMessage;
	}
}
