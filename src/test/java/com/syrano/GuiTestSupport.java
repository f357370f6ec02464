package com.syrano;

import static com.syrano.AgentTestSupport.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the agent's desktop as a user does: menu items of the main window,
 * items of the tray popup, buttons of the dialogs they open. Clicks are
 * queued on the event thread, since the dialogs are modal.
 */
public class GuiTestSupport
{
	public static JFrame mainFrame()
	{
		for (Frame f : Frame.getFrames()) {
			if (f.getTitle().equals("NSDL STeADY STP Navigator")) {
				return (JFrame) f;
			}
		}
		throw new AssertionError("no main window");
	}

	/** Clicks an item of the main window's "Window" menu. */
	public static void clickMenu(String sLabel)
	{
		JMenuItem oItem = null;
		for (Component c : mainFrame().getJMenuBar().getMenu(0).getMenuComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(sLabel)) {
				oItem = (JMenuItem) c;
			}
		}
		if (oItem == null) {
			throw new AssertionError("no menu item " + sLabel);
		}
		click(oItem);
	}

	public static PopupMenu popup()
	{
		return SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
	}

	/** Chooses an item of the tray icon's popup menu. */
	public static void choosePopupItem(String sLabel)
	{
		PopupMenu oPopup = popup();
		for (int i = 0; i < oPopup.getItemCount(); i++) {
			MenuItem oItem = oPopup.getItem(i);
			if (oItem.getLabel().equals(sLabel)) {
				ActionEvent e = new ActionEvent(oItem, ActionEvent.ACTION_PERFORMED, oItem.getActionCommand());
				for (ActionListener l : oItem.getActionListeners()) {
					SwingUtilities.invokeLater(() -> l.actionPerformed(e));
				}
				return;
			}
		}
		throw new AssertionError("no popup item " + sLabel);
	}

	public static void click(AbstractButton oButton)
	{
		SwingUtilities.invokeLater(oButton::doClick);
	}

	/** The visible dialog that holds a component of this type and kind. */
	public static <T extends Component> JDialog waitForDialog(Class<T> oType, Predicate<T> oKind) throws Exception
	{
		JDialog[] oFound = new JDialog[1];
		waitFor("a dialog with a " + oType.getSimpleName(), 15000, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !find(w, oType, oKind).isEmpty()) {
					oFound[0] = (JDialog) w;
					return true;
				}
			}
			return false;
		});
		return oFound[0];
	}

	public static JDialog waitForDialog(Class<? extends Component> oType) throws Exception
	{
		return waitForDialog(oType, c -> true);
	}

	/** Waits for a message box whose text holds sText, closes it with its first button and returns its text. */
	public static String answerMessage(String sText) throws Exception
	{
		JDialog oDialog = waitForDialog(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(sText));
		JOptionPane oPane = find(oDialog, JOptionPane.class, p -> true).get(0);
		click(find(oPane, AbstractButton.class, b -> true).get(0));
		waitFor("the message to close", 10000, () -> !oDialog.isShowing());
		return String.valueOf(oPane.getMessage());
	}

	/** Picks a file or folder in the file chooser that is open. */
	public static void choose(File oFile) throws Exception
	{
		JFileChooser oChooser = find(waitForDialog(JFileChooser.class), JFileChooser.class, c -> true).get(0);
		SwingUtilities.invokeLater(() -> {
			oChooser.setSelectedFile(oFile);
			oChooser.approveSelection();
		});
	}

	public static <T extends Component> List<T> find(Container oParent, Class<T> oType, Predicate<T> oKind)
	{
		List<T> oList = new ArrayList<T>();
		for (Component c : oParent.getComponents()) {
			if (oType.isInstance(c) && oKind.test(oType.cast(c))) {
				oList.add(oType.cast(c));
			}
			if (c instanceof Container) {
				oList.addAll(find((Container) c, oType, oKind));
			}
		}
		return oList;
	}

	/** The component of this type in the row of the label with this text. */
	public static <T extends Component> T inRow(Container oParent, String sLabel, Class<T> oType)
	{
		JLabel oLabel = find(oParent, JLabel.class, l -> sLabel.equals(l.getText())).get(0);
		Container oPanel = oLabel.getParent();
		GridBagLayout oLayout = (GridBagLayout) oPanel.getLayout();
		int iRow = oLayout.getConstraints(oLabel).gridy;
		return find(oPanel, oType, c -> c.getParent() == oPanel && oLayout.getConstraints(c).gridy == iRow).get(0);
	}

	public static void onEventThread(Runnable oAction) throws Exception
	{
		SwingUtilities.invokeAndWait(oAction);
	}

	/** Makes System.exit throw instead, so that a test can see the agent exit; answers the status it exited with. */
	public static int[] trapExit()
	{
		int[] iStatus = { -1 };
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int i) {
				iStatus[0] = i;
				throw new SecurityException("exit " + i);
			}
			public void checkPermission(Permission p) {
			}
			public void checkPermission(Permission p, Object o) {
			}
		});
		return iStatus;
	}

	public static <T extends AbstractButton> T button(Container oParent, String sText)
	{
		return (T) find(oParent, AbstractButton.class, b -> sText.equals(b.getText())).get(0);
	}
}
