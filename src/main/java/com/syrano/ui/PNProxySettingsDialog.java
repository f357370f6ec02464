/*
 * Builds a settings dialog that loads the current proxy values from the shared Preferences
 * singleton into editable fields and writes them back when Ok is pressed. The constructor builds
 * the proxy panel and then the Ok/Cancel panel, stacks them vertically and shows the dialog. When
 * the dialog is modal, the constructor blocks until actionPerformed hides it. On Ok, the port is
 * checked first, then every proxy value is written (or cleared when the proxy is off), then the
 * preferences are saved. Cancel hides the dialog without touching the preferences, and getAnswer
 * reports which way it closed.
 */
package com.syrano.ui;

import com.syvoria.utils.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class PNProxySettingsDialog extends JDialog implements ActionListener {
	// gui components
	private JPanel myPanel = null;
	private JPanel m_NSDLServerSettingsPanel = null;
	private JLabel m_lbNSDLServer = new JLabel("NSDL Server: ");
	private JTextField m_tfNSDLServer = new JTextField("eservices.nsdl.com");
	private JLabel m_lbNSDLServerPort = new JLabel("NSDL Server Port: ");
	private JTextField m_tfNSDLServerPort = new JTextField("443");
	private JCheckBox m_tfNSDLSecure = new JCheckBox("Enable HTTPS");

	private JPanel m_LocalAgentSettingsPanel = null;
	private JLabel m_lbNSDLAgentPort = new JLabel("NSDL Agent Port: ");
	private JTextField m_tfNSDLAgentPort = new JTextField("8000");

	private JPanel m_ProxyNetworkSettingsPanel = null;
	private JCheckBox m_cbUseProxy = new JCheckBox("Use Proxy");
	private JLabel m_lbProxyServer = new JLabel("Enter Proxy Server IP: ");
	private JTextField m_tfProxyServer = new JTextField("", 20);

	private JLabel m_lbProxyServerPort = new JLabel("Enter Proxy Server Port: ");
	private JTextField m_tfProxyServerPort = new JTextField("", 20);

	private JLabel m_lbProxyUsername = new JLabel("Enter Proxy Username: ");
	private JTextField m_tfProxyUsername = new JTextField("", 20);

	private JLabel m_lbProxyPassword = new JLabel("Enter Proxy Password: ");
	private JPasswordField m_tfProxyPassword = new JPasswordField("", 20);

	private JLabel m_lbNonProxyHosts = new JLabel("Enter Non Proxy Host: ");
	private JTextField m_tfNonProxyHosts = new JTextField("", 20);

	private JPanel m_LoadbalancerSettingsPanel = null;
	
	private JLabel m_lbMaxNumberOfThreads = new JLabel("Concurrent Downloads / Uploads: ");
	private JTextField m_tfMaxNumberOfThreads = new JTextField("3");


	private GridBagLayout m_gridBagLayout = new GridBagLayout();
	private GridBagConstraints m_gbConstraints = new GridBagConstraints();

	/**
	 * One shared instance: the populate methods read from it to fill the fields, and
	 * actionPerformed writes the edited values back to it.
	 */
	private static Preferences m_gPreferences = Preferences.getInstance();

	private JPanel m_AcceptSettingsPanel = null;
	private JButton yesButton = new JButton("Ok");
	private JButton noButton = new JButton("Cancel");;
	/**
	 * Stays false unless Ok passes the port check, so Cancel, or closing the window from its title
	 * bar, leaves it false.
	 */
	private boolean answer = false;

	private static Logger m_Log2=Logger.getLogger("PNPoxySettingsDialog");

	/**
	 * Only meaningful once the dialog has been hidden; for a modal dialog that is as soon as the
	 * constructor returns.
	 */
	public boolean getAnswer() {
		return (answer);
	}

	/**
	 * With modal true, the setVisible(true) call at the end blocks the constructor until
	 * actionPerformed hides the dialog, so the caller can read getAnswer right after construction.
	 * With modal false the constructor returns at once and answer is still false.
	 */
	public PNProxySettingsDialog(JFrame frame, boolean modal, String myMessage) {
		super(frame, modal);
		m_Log2.info("In PNSettingsDialog Constructor");


		myPanel = new JPanel();

		// set the content pane
		this.getContentPane().add(myPanel);

		// Y_AXIS stacks the panels in the order they are added, so the proxy fields sit above the
		// Ok/Cancel row.
		myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));

		populateProxyNetworkSettingsPanel();
		myPanel.add(m_ProxyNetworkSettingsPanel);
		
		populateAcceptSettingsPanel();
		myPanel.add(m_AcceptSettingsPanel);

		// pack must run before setLocationRelativeTo so the dialog is centred using its final
		// size, and both must run before setVisible.
		pack();
		this.setLocationRelativeTo(frame);
		this.setVisible(true); // show the dialog

	}

	/**
	 * Tells the two buttons apart by comparing object identity with the event source. Both buttons
	 * register this dialog as their listener in populateAcceptSettingsPanel.
	 */
	public void actionPerformed(ActionEvent e) {
		m_Log2.info("In PNSettingsDialog actionPerformed()");


			if (yesButton == e.getSource()) {
				// The port text is parsed only when Use Proxy is ticked, and only to check it. For
				// example, "8080" passes, while "" or "80a" throws. The handler then shows a
				// message and returns, so the dialog stays open, answer is unchanged and nothing
				// is saved. When the box is unticked, whatever is in the port field is ignored.
				try {
					if (m_cbUseProxy.isSelected()) {
						Integer.parseInt(m_tfProxyServerPort.getText());
					}
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(this, "Please enter a valid Proxy Server Port");
					return;
				}
				answer = true;
				// Records the checkbox state on its own; the proxy values themselves are written
				// in the next block.
				if (m_cbUseProxy.isSelected())
				{
					m_gPreferences.setProxySelection(true);
				}
				else
				{
					m_gPreferences.setProxySelection(false);
				}

				// The text fields stay editable whatever the checkbox shows; the checkbox matters
				// only here, where it decides whether the field values are stored or cleared.
				if (m_cbUseProxy.isSelected())
				{
					String s_InUserName = m_tfProxyUsername.getText();
					String s_InProxyServer = m_tfProxyServer.getText();
					String s_InProxyServerPort = m_tfProxyServerPort.getText();
					char[] c_InPassword = m_tfProxyPassword.getPassword();
					// The password setter takes a String, so the char array from the password
					// field is turned into one here.
					String s_InPassword = new String(c_InPassword);
					String s_nonProxyHosts = m_tfNonProxyHosts.getText();

					m_gPreferences.setProxyServer(s_InProxyServer);
					// This parse cannot fail, because the same text already passed the check above
					// in this same call.
					m_gPreferences.setProxyPort(Integer.parseInt(s_InProxyServerPort));
					m_gPreferences.setProxyUsername(s_InUserName);
					m_gPreferences.setProxyPassword(s_InPassword);
					m_gPreferences.setNonProxyHosts(s_nonProxyHosts);
				}
				else
				{
					// With the proxy off, all stored proxy values are replaced with empty strings
					// and port 0, so earlier entries are not kept for the next time the proxy is
					// turned on.
					m_gPreferences.setProxyServer("");
					m_gPreferences.setProxyPort(0);
					m_gPreferences.setProxyUsername("");
					m_gPreferences.setProxyPassword("");
					m_gPreferences.setNonProxyHosts("");
				}


				
				// Saving happens only after every setter has run, so one save writes the full set.
				// The message that follows asks for an Agent restart, which suggests the new
				// values are only read at startup.
				m_gPreferences.saveProperties();
				JOptionPane.showMessageDialog(this, "Please restart the Agent");
				setVisible(false);
			}
			else if (noButton == e.getSource()) {
				answer = false;
			setVisible(false);

		}

	}

	private void populateNSDLServerSettingsPanel() {
		m_Log2.info("In PNSettingsDialog.populateNSDLServerSettingsPanel()");

		// These locals shadow the fields of the same name, so each panel gets its own
		// GridBagLayout; one layout instance holds the constraints for a single container.
		GridBagLayout m_gridBagLayout = new GridBagLayout();
		GridBagConstraints m_gbConstraints = new GridBagConstraints();

		m_NSDLServerSettingsPanel = new JPanel();
		m_NSDLServerSettingsPanel.setLayout(m_gridBagLayout);
		m_NSDLServerSettingsPanel.setBorder(new CompoundBorder(new TitledBorder(
				null, "NSDL Server Settings", TitledBorder.LEFT,
				TitledBorder.TOP), new EmptyBorder(5, 5, 5, 5)));
		// setting constraints for preference panel
		m_gbConstraints.weightx = 0.5;
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 0;
		m_NSDLServerSettingsPanel.add(m_lbNSDLServer, m_gbConstraints);

		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 1;
		m_gbConstraints.gridy = 0;
		// The value from preferences replaces the default text given when the field was created.
		m_tfNSDLServer.setText(m_gPreferences.getNSDLServer());
		m_NSDLServerSettingsPanel.add(m_tfNSDLServer, m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 1;
		m_NSDLServerSettingsPanel.add(m_lbNSDLServerPort, m_gbConstraints);

		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 1;
		m_gbConstraints.gridy = 1;
		m_tfNSDLServerPort.setText(m_gPreferences.getNSDLServerPort());
		m_NSDLServerSettingsPanel.add(m_tfNSDLServerPort, m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 2;
		// The HTTPS checkbox goes in the left column of row 2, with nothing to its right.
		m_tfNSDLSecure.setSelected(m_gPreferences.isSecure());
		m_NSDLServerSettingsPanel.add(m_tfNSDLSecure, m_gbConstraints);
	}
	
	private void populateLocalAgentSettingsPanel() {
		m_Log2.info("In PNSettingsDialog.populateLocalAgentSettingsPanel()");

		GridBagLayout m_gridBagLayout = new GridBagLayout();
		GridBagConstraints m_gbConstraints = new GridBagConstraints();

		m_LocalAgentSettingsPanel = new JPanel();
		m_LocalAgentSettingsPanel.setLayout(m_gridBagLayout);
		m_LocalAgentSettingsPanel.setBorder(new CompoundBorder(new TitledBorder(
				null, "Syrano Agent Settings", TitledBorder.LEFT,
				TitledBorder.TOP), new EmptyBorder(5, 5, 5, 5)));
		// setting constraints for preference panel
		m_gbConstraints.weightx = 0.5;
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 0;
		m_LocalAgentSettingsPanel.add(m_lbNSDLAgentPort, m_gbConstraints);

		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 1;
		m_gbConstraints.gridy = 0;
		// Overwrites the "8000" default with the port stored in preferences.
		m_tfNSDLAgentPort.setText(m_gPreferences.getLocalAgentPort());
		m_LocalAgentSettingsPanel.add(m_tfNSDLAgentPort, m_gbConstraints);
		
	}
	
	private void populateProxyNetworkSettingsPanel() {
		m_Log2.info("In PNSettingsDialog.populateProxyNetworkSettingsPanel()");

		// A fresh layout and constraints object for this panel alone; the class-level fields of
		// the same name are not used here.
		GridBagLayout m_gridBagLayout = new GridBagLayout();
		GridBagConstraints m_gbConstraints = new GridBagConstraints();

		m_ProxyNetworkSettingsPanel = new JPanel();
		m_ProxyNetworkSettingsPanel.setLayout(m_gridBagLayout);
		m_ProxyNetworkSettingsPanel.setBorder(new CompoundBorder(new TitledBorder(
				null, "Proxy Settings", TitledBorder.LEFT,
				TitledBorder.TOP), new EmptyBorder(5, 5, 5, 5)));
		
		// setting constraints for preference panel
		m_gbConstraints.weightx = 0.5;
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 0;
		
		
		// The checkbox takes the stored on/off state, while the rows below are filled from the
		// stored values whatever that state is.
		m_cbUseProxy.setSelected(m_gPreferences.isProxySelected());
		m_ProxyNetworkSettingsPanel.add(m_cbUseProxy, m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 1;
		m_ProxyNetworkSettingsPanel.add(m_lbProxyServer, m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 1;
		m_gbConstraints.gridy = 1;
		m_tfProxyServer.setText(m_gPreferences.getProxyServer());
		m_ProxyNetworkSettingsPanel.add(m_tfProxyServer,m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 2;
		m_ProxyNetworkSettingsPanel.add(m_lbProxyServerPort,m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 1;
		m_gbConstraints.gridy = 2;
		// After a save with the proxy off this shows whatever getProxyPort returns for the stored
		// port 0; with the proxy on, an unchanged value passes the port check on Ok.
		m_tfProxyServerPort.setText(m_gPreferences.getProxyPort());
		m_ProxyNetworkSettingsPanel.add(m_tfProxyServerPort,m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 3;
		m_ProxyNetworkSettingsPanel.add(m_lbProxyUsername, m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 1;
		m_gbConstraints.gridy = 3;
		m_tfProxyUsername.setText(m_gPreferences.getProxyUsername());
		m_ProxyNetworkSettingsPanel.add(m_tfProxyUsername, m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 4;
		m_ProxyNetworkSettingsPanel.add(m_lbProxyPassword, m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 1;
		m_gbConstraints.gridy = 4;
		// The stored password is put straight into the masked field, so pressing Ok without
		// editing writes the same password back.
		m_tfProxyPassword.setText(m_gPreferences.getProxyPassword());
		m_ProxyNetworkSettingsPanel.add(m_tfProxyPassword, m_gbConstraints);
		
		// non proxy hosts row
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 5;
		m_ProxyNetworkSettingsPanel.add(m_lbNonProxyHosts, m_gbConstraints);
		
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 1;
		m_gbConstraints.gridy = 5;
		// The non-proxy hosts text is stored exactly as typed; this class does not split or check
		// it.
		m_tfNonProxyHosts.setText(m_gPreferences.getNonProxyHosts());
		m_ProxyNetworkSettingsPanel.add(m_tfNonProxyHosts, m_gbConstraints);
	}
	
	private void populateLoadbalancerSettingsPanel() {
		m_Log2.info("In PNSettingsDialog.populateLoadbalancerSettingsPanel()");

		GridBagLayout m_gridBagLayout = new GridBagLayout();
		GridBagConstraints m_gbConstraints = new GridBagConstraints();

		m_LoadbalancerSettingsPanel = new JPanel();
		m_LoadbalancerSettingsPanel.setLayout(m_gridBagLayout);
		m_LoadbalancerSettingsPanel.setBorder(new CompoundBorder(new TitledBorder(
				null, "Load balancer Settings", TitledBorder.LEFT,
				TitledBorder.TOP), new EmptyBorder(5, 5, 5, 5)));
		// setting constraints for preference panel
		m_gbConstraints.weightx = 0.5;
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 0;
		// This label takes row 0 and the field below it takes row 1, both in column 0, so they are
		// stacked rather than side by side like the other panels.
		m_LoadbalancerSettingsPanel.add(m_lbMaxNumberOfThreads, m_gbConstraints);

		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 1;
		m_LoadbalancerSettingsPanel.add(m_tfMaxNumberOfThreads, m_gbConstraints);
		// The stored thread count is converted to text for the field, replacing the "3" default.
		m_tfMaxNumberOfThreads.setText(String.valueOf(m_gPreferences.getConcurrentThreads()));
	}
	/**
	 * Puts Ok and Cancel side by side in columns 0 and 1 of a single row and registers this dialog
	 * as their listener, which is the only way actionPerformed receives their clicks.
	 */
	private void populateAcceptSettingsPanel() {
		m_Log2.info("In PNSettingsDialog.populateAcceptSettingsPanel()");

		GridBagLayout m_gridBagLayout = new GridBagLayout();
		GridBagConstraints m_gbConstraints = new GridBagConstraints();

		m_AcceptSettingsPanel = new JPanel();
		m_AcceptSettingsPanel.setLayout(m_gridBagLayout);
		// setting constraints for preference panel
		m_gbConstraints.weightx = 0.5;
		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 0;
		m_gbConstraints.gridy = 0;
		m_AcceptSettingsPanel.add(yesButton, m_gbConstraints);
		yesButton.addActionListener(this);

		m_gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		m_gbConstraints.gridx = 1;
		m_gbConstraints.gridy = 0;
		m_AcceptSettingsPanel.add(noButton, m_gbConstraints);
		noButton.addActionListener(this);
	}

}
