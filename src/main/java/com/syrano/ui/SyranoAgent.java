/*
 * Runs a desktop agent that shows a tray icon and menus, hosts a local Jetty web server of
 * servlets and static files, and logs in at startup. main builds the UI on the Swing event thread,
 * loads Preferences, then calls startService, which starts Jetty on its own thread and logs in on
 * the calling thread. Login results, update downloads and low-disk events arrive through update()
 * from the observed ResponseNode and SpaceObserver. Two java.util.Timer fields drive a one-minute
 * login retry and a daily update check, and both are reset to null when cancelled. The
 * bActionPending and bUpdateMessageOnScreen flags keep menu actions and update prompts from
 * overlapping.
 */
package com.syrano.ui;

import com.syvoria.comm.DownloadUpdatesHandler;
import com.syvoria.comm.RequestHandler;
import com.syvoria.response.ResponseNode;
import com.syvoria.servlets.FileStatus;
import com.syvoria.servlets.GetErrorReasonForTheUser;
import com.syvoria.servlets.GetFileListForTheUser;
import com.syvoria.servlets.GetLoggerForTheUser;
import com.syvoria.servlets.GetSettingsForTheUser;
import com.syvoria.servlets.Login;
import com.syvoria.servlets.LoginSignCertVerity;
import com.syvoria.servlets.ResetPwd;
import com.syvoria.servlets.ScheduleDownloadForTheUser;
import com.syvoria.servlets.ScheduleUploadForTheUser;
import com.syvoria.servlets.Status;
import com.syvoria.servlets.UpdateCertificateDetails;
import com.syvoria.servlets.UpdateCredentials;
import com.syvoria.servlets.UserLogout;
import com.syvoria.tasks.SpaceObserver;
import com.syvoria.utils.Preferences;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.handler.ContextHandler;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.handler.DefaultHandler;
import org.mortbay.jetty.handler.HandlerCollection;
import org.mortbay.jetty.handler.ResourceHandler;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/**
 * Desktop agent: system tray UI plus an embedded local Jetty server.
 */
public class SyranoAgent implements Runnable, ActionListener, Observer {
	/**
	 * Single instance created in main and handed to SwingUtilities.invokeAndWait, so run() builds
	 * the UI before any service starts.
	 */
	private static SyranoAgent m_instance	= null;
	private JFrame 		mainFrame;
	private JLabel 		m_TitleLabel;
	private JLabel 		m_MessagesLabel;
	private JMenu		m_menu;
	private PopupMenu 	m_popup;

	private Logger				m_Log	= Logger.getLogger(SyranoAgent.class.getName());
	private static Preferences	m_gPreferences	= Preferences.getInstance();
    /**
     * Static files for the "/" context are served from the "web" folder under the working
     * directory, so the agent must be launched from its install folder.
     */
    public static String STR_WEBDIR_PATH = System.getProperty("user.dir") + File.separator + "web/";

	/**
	 * Login retry timer and its task; both are null when no retry is scheduled, and update()
	 * cancels them once a login succeeds.
	 */
	private Timer m_lt = null;
	private LoginRetryTask m_lrt = null;
	/**
	 * Daily update-check timer; startCheckUpdatesTask creates it only while it is null, so at most
	 * one such timer runs at a time.
	 */
	private Timer m_checkUpdates = null;
	private CheckUpdatesTask m_lcheckUpdateTask = null;
	private Server				server	= null;

	/**
	 * Icons are loaded once per class through createImage, which returns null when the resource is
	 * missing.
	 */
	private static final Image	connectingIcon	= createImage("images/connecting.png", "Connecting...");
	private static final Image	connectedIcon	= createImage("images/connected.png", "Connected...");
	private static final Image	transitIcon	= createImage("images/transit.png", "Please check your network connection...");
	/**
	 * Starts with the connecting image; doLogin and update() switch it to the connected or transit
	 * image as the login status changes.
	 */
	private	final TrayIcon		trayIcon = new TrayIcon(connectingIcon);

	/**
	 * While true, actionPerformed ignores further menu commands; each handled branch resets it
	 * before returning.
	 */
	private	boolean				bActionPending	= false;
	/**
	 * Observables taken from Preferences in startService; update() compares the event source
	 * against these references by identity.
	 */
	private	ResponseNode		oResnode = null;
	private	SpaceObserver		oSpacenode = null;
	
	/**
	 * Update-check period of 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	private static final long lCheckUpdatesTick = (long)24 * 60 * 60 * 1000;

	/**
	 * True while a modal update or low-disk prompt is open; CheckUpdatesTask skips its check while
	 * it is set.
	 */
	private	boolean	bUpdateMessageOnScreen = false;

	/**
	 * These strings serve both as menu labels and as the action commands that actionPerformed
	 * compares against.
	 */
	private static final String STR_SELECT_DOWNLOAD_FOLDER = "Select Download Folder";
	private static final String STR_MONITOR_UPLOAD_FOLDER = "Select Upload Folder to monitor";

	/**
	 * Invoked by SwingUtilities.invokeAndWait in the main() function.
	 */
	public void run()
	{
		// Builds the frame and both menus on the event thread; the frame is only shown here when
		// there is no system tray to reach the menus from.
		m_Log.info("In SyranoAgent.run()");
		mainFrame = new JFrame("NSDL STeADY STP Navigator");
		mainFrame.setLayout( new FlowLayout() );

		m_TitleLabel = new JLabel("Connecting...");
		m_TitleLabel.setFont(new Font("SansSerif", Font.PLAIN, 22));
		m_MessagesLabel = new JLabel("");
		m_MessagesLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		// Closing the window must not end the process; the listener below hides it, or iconifies
		// it when there is no tray, and only the Exit command quits.
		mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		createMenus();
		createSystemTrayPopup();

		mainFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (SystemTray.isSupported()) {
					// Hide the main window
					mainFrame.setVisible(false);
				} else {
					// Minimize the main window
					mainFrame.setState(java.awt.Frame.ICONIFIED);
				}
			}
		});

		// Title at index 0 and messages at index 1; later code only changes the text of the
		// labels, not their positions.
		mainFrame.add(m_TitleLabel, 0);
		mainFrame.add(m_MessagesLabel, 1);
		mainFrame.setPreferredSize(new Dimension(250, 400));
		mainFrame.pack();
		mainFrame.setLocationRelativeTo(null);
		if (!SystemTray.isSupported()) {
			mainFrame.setVisible(true);
		}
	}

	/**
	 * Order matters: the UI must exist before startService writes to mainFrame and m_TitleLabel,
	 * and Preferences must be loaded before startService reads username, download folder and port.
	 */
	public static void main(String args[]) {
		m_instance = new SyranoAgent();

		try {
			SwingUtilities.invokeAndWait(m_instance);
			m_gPreferences.loadProperties();
			m_gPreferences.load();
			m_instance.startService();
		} catch (InvocationTargetException ex) {
		ex.printStackTrace();
		} catch (InterruptedException ex) {
		ex.printStackTrace();
		}
	}

	/**
	 * This is used for the main window and not for the systemtray popup
	 */
	private void createMenus()
	{
		m_Log.info("In SyranoAgent.createMenus()");
		JMenuItem menuItem;
		JMenuBar menuBar	= new JMenuBar();

		// Creating the configuration menu:
		m_menu	= new JMenu("Window");
		// Alt+W opens the menu; each item below uses its own label as the action command that
		// actionPerformed compares against.
		m_menu.setMnemonic(KeyEvent.VK_W);
		m_menu.getAccessibleContext().setAccessibleDescription("Configuration Settings...");
		menuBar.add(m_menu);

		menuItem	= new JMenuItem("Settings");
		menuItem.addActionListener(this);
		m_menu.add(menuItem);

		menuItem	= new JMenuItem("ProxySetting");
		menuItem.addActionListener(this);
		m_menu.add(menuItem);

		menuItem	= new JMenuItem("ServerSettings");
		menuItem.addActionListener(this);
		m_menu.add(menuItem);

		menuItem	= new JMenuItem("EtokenDriverPath");
		menuItem.addActionListener(this);
		m_menu.add(menuItem);

		menuItem	= new JMenuItem("ScheduleUpload");
		menuItem.addActionListener(this);
		m_menu.add(menuItem);

		menuItem	= new JMenuItem("Login");
		menuItem.addActionListener(this);
		m_menu.add(menuItem);
		
		m_menu.addSeparator();

		// Exit also responds to Alt+X and goes through the same actionPerformed branch as the tray
		// Exit item.
		menuItem	= new JMenuItem("Exit", KeyEvent.VK_X);
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK));
		menuItem.getAccessibleContext().setAccessibleDescription("shutdown the Agent");
		menuItem.addActionListener(this);
		m_menu.add(menuItem);

		mainFrame.setJMenuBar(menuBar);
	}

	/**
	 * Returns early without a tray, leaving m_popup null; addResumeSupport and removeResumeSupport
	 * check for that before touching the popup.
	 */
	private void createSystemTrayPopup()
	{
		m_Log.info("In SyranoAgent.createSystemTrayPopup()");
		MenuItem	settingsItem;
		MenuItem	downloadfolderItem;
		MenuItem	scheduleUploadItem;
		MenuItem	exitItem;
		MenuItem	ProxyDetails;
		MenuItem	serverSettingsItem;
		MenuItem	etokenItem;
		MenuItem	uploadFileItem;
		MenuItem	loginItem;

		if ( ! SystemTray.isSupported() ) {
			System.out.println("SystemTray is not supported");
			return;
		}

		m_popup = new PopupMenu();

		SystemTray  tray = SystemTray.getSystemTray();
		trayIcon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String sAgentAddress	= "http://localhost:" + m_gPreferences.getLocalAgentPort();
				try {
					Desktop.getDesktop().browse(new URI(sAgentAddress));
				} catch ( IOException | URISyntaxException e1 ) {
					m_Log.warning(e1.getMessage());
				}
			}
		});
		settingsItem	= new MenuItem("Settings");
		settingsItem.addActionListener(this);
		ProxyDetails  	= new MenuItem("ProxySetting");
		ProxyDetails.addActionListener(this);
		// The two folder-selection items exist only in the tray popup, not in the window menu.
		downloadfolderItem	= new MenuItem(STR_SELECT_DOWNLOAD_FOLDER);
		downloadfolderItem.addActionListener(this);
		exitItem	= new MenuItem("Exit");
                exitItem.addActionListener(this);
		scheduleUploadItem = new MenuItem(STR_MONITOR_UPLOAD_FOLDER);
		scheduleUploadItem.addActionListener(this);
		serverSettingsItem	= new MenuItem("ServerSettings");
		serverSettingsItem.addActionListener(this);
		etokenItem	= new MenuItem("EtokenDriverPath");
		etokenItem.addActionListener(this);
		uploadFileItem	= new MenuItem("ScheduleUpload");
		uploadFileItem.addActionListener(this);
		loginItem	= new MenuItem("Login");
		loginItem.addActionListener(this);

		m_popup.add(settingsItem);
		m_popup.add(ProxyDetails);
		m_popup.add(serverSettingsItem);
		m_popup.add(etokenItem);
		m_popup.add(downloadfolderItem);
		m_popup.add(scheduleUploadItem);
		m_popup.add(uploadFileItem);
		m_popup.add(loginItem);
                m_popup.addSeparator();
		m_popup.add(exitItem);

		// If the tray refuses the icon, the error is printed and the agent keeps running without a
		// tray entry.
		try {
			trayIcon.setImageAutoSize(true);
			trayIcon.setPopupMenu(m_popup);
			trayIcon.setToolTip("NSDL STeADY STP Navigator");
			tray.add(trayIcon);
		} catch ( AWTException e ) {
			System.out.println("TrayIcon could not be added.");
		}
	}

	/**
	 * Puts a "Resume Download" item at index 0 of both menus; removeResumeSupport removes index 0,
	 * so the two calls must stay paired or a regular item would be removed instead.
	 */
	private void addResumeSupport()
	{
		m_Log.info("In SyranoAgent.addResumeSupport()");
		MenuItem	resumeSupportItem;
		JMenuItem	jresumeSupportItem;

		resumeSupportItem	= new MenuItem("Resume Download");
		resumeSupportItem.addActionListener(this);
		if (m_popup != null) {
			m_popup.insert(resumeSupportItem, 0);
		}

		jresumeSupportItem	= new JMenuItem("Resume Download");
		jresumeSupportItem.addActionListener(this);
		m_menu.insert(jresumeSupportItem, 0);
	}

	private void removeResumeSupport()
	{
		m_Log.info("In SyranoAgent.removeResumeSupport()");
		if (m_popup != null) {
			m_popup.remove(0);
		}
		m_menu.remove(0);
	}

        /**
         * Dispatches on the action command string; labels and commands must match exactly, e.g.
         * "ProxySetting" with no space.
         */
        @Override
	public void actionPerformed(ActionEvent e)
	{		
		m_Log.info("In SyranoAgent.actionPerformed()");
		// A command that arrives while another is pending is ignored rather than queued.
		if ( ! bActionPending) {
			bActionPending	= true;

			if (e.getActionCommand().equals("Login")) {
				String	sAgentAddress;

				sAgentAddress	= "http://localhost:" + m_gPreferences.getLocalAgentPort();
				// Falls back to a dialog asking the user to paste the address when the platform
				// cannot open a browser.
				if ( Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE) ) {
					try {
						Desktop.getDesktop().browse(new URI(sAgentAddress));
					} catch (IOException e1) {
						m_Log.warning("IO error: " + e1.getMessage());
					} catch ( URISyntaxException e1 ) {
						m_Log.warning(e1.getMessage());
					}
				} else {
					JOptionPane.showMessageDialog(mainFrame, "Copy & Paste " + sAgentAddress + " in your browser.");
				}

				bActionPending	= false;
			} else if (e.getActionCommand().equals("Settings")) {
				// Creating the dialog is the whole action; the instance is not kept after
				// construction.
				PNConfigurationDlg aSettings = new PNConfigurationDlg(mainFrame, true, "Settings");
				bActionPending	= false;
			} else if (e.getActionCommand().equals("ProxySetting")) {
				PNProxySettingsDialog ProxyDetails = new PNProxySettingsDialog(mainFrame, true,"ProxySetting");
				bActionPending	= false;
			} else if (e.getActionCommand().equals("ServerSettings")) {
				PNSettingsDialog aSettings = new PNSettingsDialog(mainFrame, true, "ServerSettings");
				bActionPending	= false;
			} else if (e.getActionCommand().equals("ScheduleUpload")) {
				ScheduleUploadDlg aUpload = new ScheduleUploadDlg(mainFrame, true);
				bActionPending	= false;
			} else if (e.getActionCommand().equals("EtokenDriverPath")) {
				PNEtokenConfigurationDlg aSettings = new PNEtokenConfigurationDlg(mainFrame, true, "EtokenDriverPath");
				bActionPending	= false;
			} else if (e.getActionCommand().equals("Select Upload Folder to monitor")) {
				// Choosing an upload folder needs a non-empty session ID, meaning a login has
				// already succeeded.
				if(m_gPreferences.getSessionID().equals("")) {
					JOptionPane.showMessageDialog(mainFrame, "User needs to be logged in.");
				}
				else {
                    JFileChooser fc = new JFileChooser();
                    // With no saved folder the chooser stays in its default directory; otherwise
                    // it opens in the saved one.
                    if(m_gPreferences.getUploadDir() == null)
                    	fc.setCurrentDirectory(fc.getCurrentDirectory());
                    else
                    	fc.setCurrentDirectory(new File(m_gPreferences.getUploadDir()));
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    int returnVal = fc.showOpenDialog(mainFrame);

                    // Only an approved choice is saved; cancelling leaves the stored folder
                    // unchanged.
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = fc.getSelectedFile();
                        m_gPreferences.setUploadDir(file.getAbsolutePath());
                    }
				}
                         bActionPending	= false;
			} else if (e.getActionCommand().equals(STR_SELECT_DOWNLOAD_FOLDER)) {
                    JFileChooser fc = new JFileChooser();
                    if(m_gPreferences.getDownloadDir() == null)
                    	fc.setCurrentDirectory(fc.getCurrentDirectory());
                    else
                    	fc.setCurrentDirectory(new File(m_gPreferences.getDownloadDir()));
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    int returnVal = fc.showOpenDialog(mainFrame);

                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = fc.getSelectedFile();
                        m_gPreferences.setDownloadDir(file.getAbsolutePath());

			// The title switches to a smaller font with an HTML two-line text so the welcome line
			// and the folder path both fit.
			m_TitleLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
			String	sMsg = "<html><body>Welcome: " + m_gPreferences.getUsername() + "<BR>" +
                        	"Download Folder set to " + m_gPreferences.getDownloadDir() + "</body></html>";
			m_TitleLabel.setText(sMsg);
                    }
                         bActionPending	= false;
			} else if (e.getActionCommand().equals("Resume Download"))  {
				// Takes out the item added by addResumeSupport, then restarts the ping task that
				// the low-disk handler in update() stopped.
				removeResumeSupport();
				m_gPreferences.StartPingTask();
				bActionPending	= false;
			} else if (e.getActionCommand().equals("Exit"))  {
				bActionPending	= false;
				System.out.println("Exit!");
				try {
					// Shutdown order: delete the console log file, stop the ping task, stop the
					// update timer and Jetty, then exit the JVM.
					ListFiles.deleteFile(System.getProperty("user.dir") + File.separator + "STeADYConsole.Logger");
				}catch(Exception e1){
					m_Log.severe("Exception in STeADYlogger:"+e1.getMessage());
				}
				
				m_gPreferences.StopPingTask();
				stopService();
				System.exit(0);
			}
		}
	}
	
	/**
	 * Runs the same shutdown sequence as the Exit command, for callers outside the menu handler.
	 */
	public void ApplicationExit() {
		bActionPending	= false;
		System.out.println("Exit!");
		try {
			ListFiles.deleteFile(System.getProperty("user.dir") + File.separator + "STeADYConsole.Logger");
		}catch(Exception e1){
			m_Log.severe("Exception in STeADYlogger:"+e1.getMessage());
		}
		
		m_gPreferences.StopPingTask();
		stopService();
		System.exit(0);
	}
	/**
	 * Loads an image resource; returns null if it is not found.
	 */
	private static Image createImage(String path, String description) {
		// The path is resolved relative to this class's package, so the images must sit under an
		// images folder next to the class.
		URL imageURL = SyranoAgent.class.getResource(path);

		if (imageURL == null) {
			System.err.println("Resource not found: " + path);
			return null;
		} else {
		return new ImageIcon(imageURL, description).getImage();
		}
	}

	/**
	 * Jetty runs on its own thread because startJettyServer blocks in join; login then runs on the
	 * calling thread, and the update check starts only if a session ID exists afterwards.
	 */
	public void startService() {
		m_Log.info("In SyranoAgent.startService()");
		try {
			oResnode	= m_gPreferences.getResponseNode();
			oSpacenode	= m_gPreferences.getSpaceObserver();

			// A missing or empty download folder forces the window open with a prompt to configure
			// settings.
			if ((m_gPreferences.getDownloadDir() == null) || (m_gPreferences.getDownloadDir().equals(""))) {
				m_TitleLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
				String	sMsg = "<html><body>Welcome: " + m_gPreferences.getUsername() + "<BR>" +
                                "Please configure Utility settings<BR>from the Menu option</body></html>";
				m_TitleLabel.setText(sMsg);
				mainFrame.setVisible(true);
			}else{
				m_TitleLabel.setText("Welcome: " + m_gPreferences.getUsername());
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					try
					{
						startJettyServer();
					}catch(Exception e){
						m_Log.severe(e.getMessage());
						// Any startup failure, such as the port already being bound, is reported
						// as another running instance and ends the process with status 1.
						JOptionPane.showMessageDialog(mainFrame, "Another instance of application running.");
						System.exit(1);
					}
					
				}
			}).start();
			
			// Blocks until the first login attempt finishes, so the session check below sees its
			// result.
			doLogin();

			// Without a session after login, update checks start later from update() once a retry
			// succeeds.
			if ((m_gPreferences.getSessionID() != null) && ( ! m_gPreferences.getSessionID().equals(""))) {
				startCheckUpdatesTask();
			}
		} catch (Exception e) {
			m_Log.severe(e.getMessage());
			JOptionPane.showMessageDialog(mainFrame, "Another instance of application running.");
			System.exit(1);
		}
	}

	/**
	 * Does nothing if Jetty was never created; otherwise it stops the update timer before the
	 * server so no check runs during shutdown.
	 */
	public void stopService() {
		m_Log.info("In SyranoAgent.stopService()");
		if (server != null) {
			try {
				stopCheckUpdatesTask();
				server.stop();
			} catch (Exception e) {
				m_Log.warning(e.getMessage());
			}
		}
	}

	public void startJettyServer() throws Exception {
		m_Log.info("In SyranoAgent.startJettyServer()");
		String sConfig	= "";

		server = new Server();

		// Binding to localhost means only connections from this machine can reach the agent.
		Connector connector = new SocketConnector();
		connector.setPort(m_gPreferences.LOCALAGENTPORT);
		connector.setHost("localhost");
		server.setConnectors(new Connector[] {connector});
		
		// Static files from STR_WEBDIR_PATH are served at the root context.
		ContextHandler fileResourceHandler = new ContextHandler();
		fileResourceHandler.setContextPath( "/" );

		ResourceHandler resource_handler = new ResourceHandler();
		resource_handler.setResourceBase(STR_WEBDIR_PATH);
		fileResourceHandler.setHandler(resource_handler);
		
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		contexts.setHandlers(new Handler[] {fileResourceHandler});
		
	        // Normal servlet requests
		Context rootContext = new Context(contexts,"/",Context.SESSIONS);

		rootContext.addServlet(new ServletHolder(new Status()),"/Status");
		rootContext.addServlet(new ServletHolder(new FileStatus()),"/FileStatus");
		rootContext.addServlet(new ServletHolder(new GetFileListForTheUser()),"/GetFileListForTheUser");
		rootContext.addServlet(new ServletHolder(new GetLoggerForTheUser()),"/GetLoggerForTheUser");
		rootContext.addServlet(new ServletHolder(new GetSettingsForTheUser()),"/GetSettingsForTheUser");
		rootContext.addServlet(new ServletHolder(new GetErrorReasonForTheUser()),"/GetErrorReasonForTheUser");
		rootContext.addServlet(new ServletHolder(new UpdateCertificateDetails()),"/UpdateCertificateDetails");

                // Servlets in this context are reached under its prefix, e.g. the Login servlet at
                // /PNCAgent/Login.
                Context agentContext	= new Context(contexts,"/PNCAgent",Context.SESSIONS);

		agentContext.addServlet(new ServletHolder(new Login()),"/Login");

		agentContext.addServlet(new ServletHolder(new UpdateCredentials()),"/UpdateCredentials");
		agentContext.addServlet(new ServletHolder(new UserLogout()),"/UserLogout");
		agentContext.addServlet(new ServletHolder(new ScheduleUploadForTheUser()),"/ScheduleUploadForTheUser");
		agentContext.addServlet(new ServletHolder(new ScheduleDownloadForTheUser()),"/ScheduleDownloadForTheUser");
		agentContext.addServlet(new ServletHolder(new ResetPwd()),"/ForgotPassword");
		agentContext.addServlet(new ServletHolder(new LoginSignCertVerity()),"/signCertVerity");

		HandlerCollection handlers = new HandlerCollection();
		// The contexts are tried first; DefaultHandler answers requests that none of them handled.
		handlers.setHandlers(new Handler[] { contexts, new DefaultHandler() });
		server.setHandler(handlers);
		server.start();
		// join blocks until the server stops, which is why startService calls this from a separate
		// thread.
		server.join();
	}

	/**
	 * Returns at once if a login is already in progress; otherwise it registers for ResponseNode
	 * events and, when both username and password are non-empty, runs RequestHandler(0) on a
	 * thread and waits for it.
	 */
	private void doLogin() {
		m_Log.info("In SyranoAgent.doLogin");
		Thread m_requestThread = null;
		if (m_gPreferences.isAuthenticating()) return;
		oResnode.addObserver(this);

		if (( ! m_gPreferences.getUsername().equals("")) && ( ! m_gPreferences.getPassword().equals(""))) {
			m_gPreferences.setAuthenticating(true);
			m_Log.info("Processing login request...");
			m_requestThread = new Thread(new RequestHandler(0));
			m_requestThread.start();
			try {
				// Joining makes the request synchronous; an interrupt is ignored and the status is
				// read anyway.
				m_requestThread.join();
			} catch (InterruptedException e) {
			} finally {
				m_requestThread = null;
			}
			// Status "0" switches to the connected icon and starts the ping task; any other
			// status, including null, clears the authenticating flag and schedules a retry.
			if ((m_gPreferences.getLoginStatus() != null) &&
			    (m_gPreferences.getLoginStatus().equals(String.valueOf(0)))) {
				m_Log.info("Processed login request.");
				trayIcon.setImage(connectedIcon);
                                m_gPreferences.StartPingTask();
			} else {
				m_gPreferences.setAuthenticating(false);
				oResnode.addObserver(this);
				m_Log.info(m_gPreferences.getLoginStatus() + ", No internet connection, retry login in 1 min.");
				retryLogin();
			}
		}
	}

        /**
         * The first retry fires after 60,000 ms; LoginRetryTask cancels its own timer on that
         * first run, so each failed attempt creates a new timer.
         */
        public void retryLogin() {
		m_Log.info("In SyranoAgent.retryLogin()");
                m_lt = new Timer();
                m_lrt = new LoginRetryTask();
                m_lt.schedule(m_lrt, 60000L, 60000L);
        }

	private void startCheckUpdatesTask() {
		m_Log.info("In SyranoAgent.startCheckUpdatesTask()");
		if (m_checkUpdates == null) {
			m_checkUpdates = new Timer();
			m_lcheckUpdateTask = new CheckUpdatesTask();
			// The first check runs after one second, then once every lCheckUpdatesTick.
			m_checkUpdates.schedule(m_lcheckUpdateTask, 1000L, lCheckUpdatesTick);
		}
	}

	private void stopCheckUpdatesTask() {
		m_Log.info("In SyranoAgent.stopCheckUpdatesTask()");
		if (m_checkUpdates != null) {
			// Cancelling and nulling both fields lets startCheckUpdatesTask create a fresh timer
			// later.
			m_checkUpdates.cancel();
			m_lcheckUpdateTask = null;
			m_checkUpdates = null;
		}
	}

	/**
	 * Dispatches on the event source and a string argument; every path ends by clearing the
	 * authenticating flag, including arguments that match no branch.
	 */
	public void update(Observable o, Object arg) {
		m_Log.info("In SyranoAgent.update()");
		// On "0" or "8" from the response node with login status "0", the retry timer is
		// cancelled, the icon shows connected, update checks start, and disk-space events are
		// subscribed.
		if ((o == oResnode) && ((arg.equals(String.valueOf(0)) || arg.equals(String.valueOf(8))))) {
			if (m_gPreferences.getLoginStatus().equals(String.valueOf(0))) {
				if (m_lt != null) {
					m_lt.cancel();
					m_lrt = null;
					m_lt = null;
				}
				trayIcon.setImage(connectedIcon);
				startCheckUpdatesTask();
				oSpacenode.addObserver(this);
			}
		} else if ((o == oResnode) && arg.equals(String.valueOf(3))) {
			if (m_gPreferences.getLoginStatus().equals(String.valueOf(0))) {
				trayIcon.setImage(connectedIcon);
			} else if (m_gPreferences.getLoginStatus().equals(String.valueOf(1))) {
				trayIcon.setImage(transitIcon);
			}
		} else if ((o == oResnode) && arg.equals(String.valueOf(7))) {
			JOptionPane.showMessageDialog(mainFrame, "Updates successfully applied; NSDLAgent will shut down now.");
			m_gPreferences.setVersion(oResnode.getUpdatedVersion());
			m_gPreferences.save();
			m_MessagesLabel.setText("");
                        try {
                               ListFiles.deleteFile(System.getProperty("user.dir") + File.separator + "STeADYConsole.Logger");
			} catch(Exception e1){
				m_Log.severe("Exception in STeADYlogger:"+e1.getMessage());
			}

			oResnode.deleteObserver(this);
			oSpacenode.deleteObserver(this);
			stopService();
			System.exit(0);
		} else if ((o == oSpacenode) && arg.equals(String.valueOf(8))) {
			if (m_gPreferences.isPingOn() == true) {
                		m_gPreferences.StopPingTask();
				// Setting the flag around the modal warning keeps CheckUpdatesTask from opening a
				// second prompt at the same time.
				bUpdateMessageOnScreen	= true;
				addResumeSupport();
				JOptionPane.showMessageDialog(mainFrame,
					"You are running low on disk space!\n"
					+ "Kindly free some disk space and then select 'Resume Download' from menu to continue.",
					"NSDLAgent", JOptionPane.WARNING_MESSAGE);
				bUpdateMessageOnScreen	= false;
			}
		}

		m_gPreferences.setAuthenticating(false);
	}

	/**
	 * Runs RequestHandler(6) on a thread and waits; an update is offered only when both versions
	 * are non-null and the installed one compares lower than the offered one.
	 */
	private void CheckForAgentUpdates() {
		m_Log.info("In SyranoAgent.CheckForAgentUpdates()");
		Thread m_requestThread = null;
		String	sMsg;

		m_requestThread = new Thread(new RequestHandler(6));
		m_requestThread.start();
		try {
			m_requestThread.join();
		} catch (InterruptedException e) {
		} finally {
			m_requestThread = null;
		}

		if ((oResnode.getVersion() != null) && (oResnode.getUpdatedVersion() != null) &&
		    (oResnode.getVersion().compareTo(oResnode.getUpdatedVersion()) < 0)) {
			bUpdateMessageOnScreen = true;
			sMsg = "NSDLAgent - " + oResnode.getUpdatedVersion() + " available for update.\nDo you want to update now?";
			int confirmation = JOptionPane.showConfirmDialog(mainFrame, sMsg, "Updates Available", JOptionPane.YES_NO_OPTION);

			// 0 is JOptionPane.YES_OPTION; on yes the window shows progress and the download runs
			// while this timer thread waits for it.
			if (confirmation == 0) {
				m_MessagesLabel.setText("Downloading, please wait...");
				mainFrame.setVisible(true);
				// Registering as observer lets update() receive the response node's events during
				// the download.
				oResnode.addObserver(this);
				Thread downloadUpdate = new Thread(new DownloadUpdatesHandler());
				downloadUpdate.start();
				try {
					downloadUpdate.join();
				} catch (InterruptedException ie) {
					m_Log.warning(ie.getMessage());
				} finally {
					downloadUpdate = null;
				}
			}
			bUpdateMessageOnScreen = false;
		}
	}

	public class LoginRetryTask extends TimerTask {
		public void run() {
			m_Log.info("In SyranoAgent.java inner class LoginRetryTask.run()");
                	// The timer is cancelled and cleared before doLogin so that a further failure
                	// can install a new timer in m_lt through retryLogin.
                	m_lt.cancel();
                	m_lrt = null;
                	m_lt = null;
			doLogin();
		}
	}

	public class CheckUpdatesTask extends TimerTask {
		public void run() {
			m_Log.info("In SyranoAgent.java inner class CheckUpdatesTask.run()");
			// Skips the check while a prompt is on screen; the next run comes one period later.
			if (bUpdateMessageOnScreen == false) {
				m_Log.info("Checking for updates...");
				CheckForAgentUpdates();
			}
		}
	}
}
