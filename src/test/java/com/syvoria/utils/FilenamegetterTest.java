package com.syvoria.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Program 2: Filenamegetter prints the parent folder, the name and the id part of its sample path. */
public class FilenamegetterTest
{
	@Test
	public void printsParentNameAndId()
	{
		PrintStream oOut = System.out;
		ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(oBytes));
		try {
			Filenamegetter.main(new String[0]);
		} finally {
			System.setOut(oOut);
		}
		assertEquals("/prod/tmp\n8846_TM3999928190850.zip\nTM3999928190850.zip\n", oBytes.toString().replace("\r", ""));
	}
}
