/*
 * For a fixed sample path, prints the parent directory, the file name, and the name's tail from
 * its last underscore with underscores removed.
 */
package com.syvoria.utils;

import java.io.File;

public class Filenamegetter {

	public static void main(String args[]) {
		String sResFilePath = "/prod/tmp/8846_TM3999928190850.zip";
		
		File fResFileName = new File(sResFilePath);
		System.out.println(fResFileName.getParent());
		System.out.println(fResFileName.getName());
		String sResFileName = fResFileName.getName().substring(
				fResFileName.getName().lastIndexOf("_"));
		sResFileName = sResFileName.replaceAll("_", "");
		System.out.println(sResFileName);

	}
}
