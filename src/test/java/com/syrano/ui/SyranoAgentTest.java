package com.syrano.ui;

import static com.syrano.AgentTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.syrano.GuiTestSupport;
import com.syvoria.utils.Preferences;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.lang.reflect.Field;

import org.junit.Test;
import org.w3c.dom.Document;

/** The agent started as its main does, with saved credentials. */
public class SyranoAgentTest
{
	@Test
	public void startsLoggedInWithSavedCredentialsAndAnswersOnItsPort() throws Exception
	{
		newWorkFolder();
		startServer();
		Preferences.getInstance().setUsername("tm1");
		Preferences.getInstance().setPassword("tm1pass");
		Preferences.getInstance().save();

		startAgent();

		Document oStatus = xml(get("/Status"));
		assertEquals("0", text(oStatus, "status"));
		assertEquals("tm1", text(oStatus, "user"));
		assertEquals("0", text(xml(get("/FileStatus")), "status"));

		TrayIcon[] oIcons = SystemTray.getSystemTray().getTrayIcons();
		assertEquals(1, oIcons.length);
		Field oConnected = SyranoAgent.class.getDeclaredField("connectedIcon");
		oConnected.setAccessible(true);
		assertSame(oConnected.get(null), oIcons[0].getImage());

		// a second agent on the same port tells so and exits
		int[] iExit = GuiTestSupport.trapExit();
		try {
			new Thread(() -> SyranoAgent.main(new String[0])).start();
			GuiTestSupport.answerMessage("Another instance of application running.");
			waitFor("the exit", 10000, () -> iExit[0] == 1);
		} finally {
			System.setSecurityManager(null);
		}
	}
}
