package com.syvoria.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded zip file into a folder.
 */
public class FileZipUtil
{
	private Logger m_Log = Logger.getLogger("FileZipUtil");

	public void unzip(String zipFile, String destFolder) throws IOException
	{
		m_Log.info("In FileZipUtil.unzip() " + zipFile + " to " + destFolder);
		byte[] buffer = new byte[10 * 1024];
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry zipentry;
			while ((zipentry = zis.getNextEntry()) != null) {
				File oFile = new File(destFolder, zipentry.getName());
				if (zipentry.isDirectory()) {
					oFile.mkdirs();
					continue;
				}
				oFile.getParentFile().mkdirs();
				try (OutputStream fos = new FileOutputStream(oFile)) {
					for (int len; (len = zis.read(buffer)) != -1; ) {
						fos.write(buffer, 0, len);
					}
				}
			}
		}
	}
}
