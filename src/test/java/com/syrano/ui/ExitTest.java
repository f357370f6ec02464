package com.syrano.ui;

import static com.syrano.AgentTestSupport.*;
import static com.syrano.GuiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.syvoria.utils.Preferences;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;

/** Exit removes the console log, stops the transfers and the web server and exits. */
public class ExitTest
{
	@After
	public void allowExit()
	{
		System.setSecurityManager(null);
	}

	@Test
	public void exitEndsTheProgram() throws Exception
	{
		newWorkFolder(folders("Trading Member"));
		startServer();
		startAgent();
		login("tm1", "tm1pass");
		File oLog = new File(WORK, "STeADYConsole.Logger");
		write(oLog, "<Ldate>now</Ldate><Lid>1</Lid><description>before exit</description>\n");
		int[] iExit = trapExit();

		clickMenu("Exit");
		waitFor("the exit", 20000, () -> iExit[0] != -1);
		assertEquals(0, iExit[0]);
		assertFalse(oLog.exists());
		assertFalse(Preferences.getInstance().isPingOn());
		try {
			get("/Status");
			fail("the web server still answers");
		} catch (IOException e) {
			// stopped
		}
	}
}
