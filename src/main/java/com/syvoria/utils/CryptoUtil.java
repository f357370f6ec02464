package com.syvoria.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with a key phrase (AES, key from the phrase's SHA-256), Base64 out.
 */
public class CryptoUtil
{
	private Logger m_Log = Logger.getLogger("CryptoUtil");

	public String encrypt(String key, String plain) throws Exception
	{
		m_Log.info("In CryptoUtil.encrypt()");
		byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
		Cipher oCIPHER = Cipher.getInstance("AES");
		oCIPHER.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		return Base64.getEncoder().encodeToString(oCIPHER.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}
}
