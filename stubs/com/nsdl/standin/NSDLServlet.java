/*
 * NSDLServlet - part of the stand-in for the NSDL STeADY server (see NSDLServer), which cannot be had here.
 */
package com.nsdl.standin;

import com.norbevik.RequestObject;
import com.norbevik.ResponseObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The wire side of the NSDL server stand-in: reads what the agent POSTs to /PNCManager/<service>
 * (serialized RequestObject, Blowfish with an all-zero key when PNCYPHERCHECK is 1), lets
 * NSDLServer do the work and writes the answer back the same way.
 */
public class NSDLServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final byte[] KEY = new byte[16];

	private Logger m_Log = Logger.getLogger("NSDLServer");
	private NSDLServer m_oServer;

	public NSDLServlet(NSDLServer oServer) {
		m_oServer = oServer;
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String sService = request.getServletPath().substring(1);
		boolean bCipher = "1".equals(request.getHeader("PNCYPHERCHECK"));
		m_Log.info("In NSDLServer." + sService + "()");
		try {
			if (sService.equals("DownloadService")) {
				download(request, response);
			} else if (sService.equals("DownloadUpdatesService")) {
				downloadUpdates(response);
			} else if (sService.equals("UploadService")) {
				// the query string is parsed by hand: getParameter() could eat the body
				String sQuery = request.getQueryString();
				byte[] aChunk = readChunk(request.getInputStream(), bCipher);
				writeResponse(response, m_oServer.upload(queryParam(sQuery, "sid"), queryParam(sQuery, "fid"), aChunk), bCipher);
			} else {
				writeResponse(response, m_oServer.handle(sService, readRequest(request.getInputStream(), bCipher)), bCipher);
			}
		} catch (IOException | ClassNotFoundException | ClassCastException | GeneralSecurityException e) {
			m_Log.warning(sService + ": bad request: " + e);
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad request: " + e.getMessage());
			}
		}
	}

	/** Body of DownloadService: a plain RequestObject asking for bytes from fpos, or acknowledging (fStatus 3). */
	private void download(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ClassNotFoundException, GeneralSecurityException {
		RequestObject oReq = readRequest(request.getInputStream(), false);
		String sUser = m_oServer.getSessionUser(oReq.getM_sSessionid());
		if (sUser == null) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "Invalid session");
			return;
		}
		RequestObject.RequestedFileDetails oDetails = oReq.getM_fileDetails();
		NSDLServer.Transfer t = m_oServer.getDownload(sUser, oDetails.getFileid());
		if (t == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown file id " + oDetails.getFileid());
			return;
		}
		if ("3".equals(oDetails.getFStatus())) {
			m_oServer.acknowledge(t);
			response.setContentType("text/xml");
			response.setStatus(HttpServletResponse.SC_OK);
			response.getWriter().print("<?xml version=\"1.0\"?><response><status>0</status></response>");
			return;
		}
		long lPos = 0;
		try {
			lPos = Math.max(0, Long.parseLong(oDetails.getFpos()));
		} catch (NumberFormatException nfe) {
			m_Log.warning("Bad fpos " + oDetails.getFpos() + ", sending from 0");
		}
		File oFile = m_oServer.getDownloadFile(t);
		if (!oFile.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "File gone: " + t.m_sName);
			return;
		}
		try (RandomAccessFile oIn = new RandomAccessFile(oFile, "r")) {
			lPos = Math.min(lPos, oIn.length());
			oIn.seek(lPos);
			response.setContentType("application/octet-stream");
			response.setStatus(HttpServletResponse.SC_OK);
			response.setHeader("Content-Length", String.valueOf(oIn.length() - lPos));
			OutputStream out = response.getOutputStream();
			byte[] aBuffer = new byte[64 * 1024];
			int iRead;
			while ((iRead = oIn.read(aBuffer)) != -1) {
				out.write(aBuffer, 0, iRead);
			}
			out.flush();
		}
	}

	private void downloadUpdates(HttpServletResponse response) throws IOException {
		File oZip = m_oServer.getUpdateZip();
		if (!oZip.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No updates");
			return;
		}
		response.setContentType("application/octet-stream");
		response.setStatus(HttpServletResponse.SC_OK);
		response.setHeader("Content-Length", String.valueOf(oZip.length()));
		java.nio.file.Files.copy(oZip.toPath(), response.getOutputStream());
	}

	private RequestObject readRequest(InputStream in, boolean bCipher)
			throws IOException, ClassNotFoundException, GeneralSecurityException {
		if (bCipher) {
			in = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE));
		}
		ObjectInputStream ois = new ObjectInputStream(in);
		return (RequestObject) ois.readObject();
	}

	/** One upload chunk: gzip, through Blowfish when bCipher. */
	private byte[] readChunk(InputStream in, boolean bCipher) throws IOException, GeneralSecurityException {
		if (bCipher) {
			in = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE));
		}
		GZIPInputStream gis = new GZIPInputStream(in);
		ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
		byte[] aBuffer = new byte[64 * 1024];
		int iRead;
		while ((iRead = gis.read(aBuffer)) != -1) {
			oBytes.write(aBuffer, 0, iRead);
		}
		return oBytes.toByteArray();
	}

	private void writeResponse(HttpServletResponse response, ResponseObject oResp, boolean bCipher)
			throws IOException, GeneralSecurityException {
		response.setContentType("application/octet-stream");
		response.setStatus(HttpServletResponse.SC_OK);
		OutputStream out = response.getOutputStream();
		if (bCipher) {
			out = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE));
		}
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(oResp);
		oos.close();	// also closes the cipher stream, which writes the last block
	}

	private static Cipher cipher(int iMode) throws GeneralSecurityException {
		Cipher oCipher = Cipher.getInstance("Blowfish");
		oCipher.init(iMode, new SecretKeySpec(KEY, "Blowfish"));
		return oCipher;
	}

	private static String queryParam(String sQuery, String sName) {
		if (sQuery == null) {
			return null;
		}
		for (String sPair : sQuery.split("&")) {
			if (sPair.startsWith(sName + "=")) {
				return URLDecoder.decode(sPair.substring(sName.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
