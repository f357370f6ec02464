package com.syrano.ui;

import static com.syrano.AgentTestSupport.*;
import static com.syrano.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvoria.comm.DownloadUpdatesHandler;
import com.syvoria.utils.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;

/** A newer agent on the server is fetched, checked and unpacked into the working folder, then the agent exits. */
public class AgentUpdateTest
{
	@After
	public void allowExit()
	{
		System.setSecurityManager(null);
	}

	@Test
	public void newerVersionIsAppliedOnlyWithItsChecksum() throws Exception
	{
		newWorkFolder();
		File oZip = new File(SERVER_HOME, "updates/SyranoAgent.zip");
		oZip.getParentFile().mkdirs();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(oZip))) {
			zos.putNextEntry(new ZipEntry("updated.txt"));
			zos.write("version 1.1\n".getBytes());
			// no folder entries: a file without extension in a folder, and one in a folder with a dot
			zos.putNextEntry(new ZipEntry("bin/run"));
			zos.write("#!/bin/sh\n".getBytes());
			zos.putNextEntry(new ZipEntry("conf.d/agent.cfg"));
			zos.write("a=1\n".getBytes());
		}
		write(new File(SERVER_HOME, "updates/version.txt"), "1.1\n");
		startServer();
		Preferences oPrefs = Preferences.getInstance();
		oPrefs.setUsername("tm1");
		oPrefs.setPassword("tm1pass");
		oPrefs.save();
		int[] iExit = trapExit();

		startAgent();
		answerMessage("NSDLAgent - 1.1 available for update.");
		answerMessage("Updates successfully applied");
		waitFor("the exit", 20000, () -> iExit[0] != -1);
		assertEquals(0, iExit[0]);
		File oUpdated = new File(WORK, "updated.txt");
		assertEquals("version 1.1\n", read(oUpdated));
		assertEquals("#!/bin/sh\n", read(new File(WORK, "bin/run")));
		assertEquals("a=1\n", read(new File(WORK, "conf.d/agent.cfg")));
		assertFalse(new File(WORK, "SyranoAgent.zip").exists());
		oPrefs.load();
		assertEquals("1.1", oPrefs.getVersion());

		oUpdated.delete();
		oPrefs.getResponseNode().setUpdatesChecksum("0123456789abcdef0123456789abcdef");
		new DownloadUpdatesHandler().run();
		assertFalse(oUpdated.exists());
	}
}
