/*
 * Shows a settings dialog where the user picks six folders and a user type, then writes the
 * choices back to the shared Preferences singleton. The constructor builds a settings panel and an
 * Ok/Cancel panel, then shows the dialog; this instance is the one ActionListener for every button
 * and the combo box. When modal, construction returns only after the dialog is hidden, so callers
 * read getAnswer() afterward. Folder text fields are read-only and change only through the Browse
 * choosers. On Ok, each non-empty field overwrites its preference, the properties are saved, and
 * the user is told to restart.
 */
package com.syrano.ui;

import com.syvoria.utils.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Acts as its own listener, so actionPerformed tells events apart by comparing the event source
 * with each component reference.
 */
public class PNConfigurationDlg extends JDialog implements ActionListener
{
	/**
	 * Outer container stacked top to bottom, with the settings panel first and the Ok/Cancel panel
	 * below it.
	 */
	private JPanel myPanel = null;
	/**
	 * Stays null until populateConfigurationPanel runs, so the constructor must call that method
	 * before adding this panel.
	 */
	private JPanel m_NSDLServerSettingsPanel = null;
	
	private JLabel m_lbSignFolder = new JLabel("Select Signing Folder: ");
	private JTextField m_tfSignFolder = new JTextField("", 20);
	private JButton m_btSignFolder = new JButton("Browse");

	private JLabel m_lbDownloadFolder = new JLabel("Select Download Folder:");
	private JTextField m_tfDownloadFolder = new JTextField("", 20);
	private JButton m_btDownloadFolder = new JButton("Browse");
	private static Logger m_Log2 = Logger.getLogger("PNConfigurationDlg");
	 
	private JLabel m_lbUploadMonitoringFolder = new JLabel("Select Upload Folder: ");
	private JTextField m_tfUploadMonitoringFolder = new JTextField("", 20);
	private JButton m_btUploadMonitoringFolder = new JButton("Browse");
	
	private JLabel m_lbUploadArchiveFolder = new JLabel("Select Archive Folder: ");
	private JTextField m_tfUploadArchiveFolder = new JTextField("", 20);
	private JButton m_btUploadArchiveFolder = new JButton("Browse");
	
	/**
	 * Static, so every dialog instance reads and writes the same settings object. It fills the
	 * fields when the panel is built and receives the values on Ok.
	 */
	private static Preferences m_gPreferences = Preferences.getInstance();
	
	private JPanel m_AcceptSettingsPanel = null;
	private JButton yesButton = new JButton("Ok");
    private JButton noButton = new JButton("Cancel");
	
    private JLabel m_lbFailureFolder = new JLabel("Select Failure Folder: ");
	private JTextField m_tfFailureFolder = new JTextField("", 20);
	private JButton m_btFailureFolder = new JButton("Browse");
	
	/**
	 * Index 0 is a dash placeholder meaning no type is chosen. The strings at indices 1 to 3 must
	 * match those compared in populateConfigurationPanel, or a saved type will not be preselected.
	 */
	String[] STeADTUser_type = { "----------------------------------------------", "Trading Member", "Fund Manager", "Custodian"};
    private JLabel m_lbSteadyUserType = new JLabel("STeADY User Type: ");
    JComboBox<String> m_cbSteadyUserType = new JComboBox<String>(STeADTUser_type);
    /**
     * Never added to a panel. It carries the chosen type text from the combo box handler to the Ok
     * handler, and is empty while the placeholder is selected.
     */
    private JTextField m_tfSteadyUserType = new JTextField("", 20);
    /**
     * The starting value is replaced in populateConfigurationPanel before the combo box is shown.
     */
    private int JBoxIndex = 1;

	
	/**
	 * Set true by Ok and false by Cancel. Hiding the dialog any other way leaves its last value,
	 * which is false at start.
	 */
	private boolean answer = false;
	public boolean getAnswer()
    {
        return answer;
    }
	
	/**
	 * Builds both panels in order, sizes the window to fit them, centres it over frame and shows
	 * it. With modal true, setVisible blocks until Ok or Cancel hides the dialog, so the answer is
	 * ready when the constructor returns.
	 */
	public PNConfigurationDlg( JFrame frame, boolean modal, String myMessage )
	{
	    super(frame, modal);
	    m_Log2.info("In PNConfigurationDlg.PNConfigurationDlg()");
	    myPanel = new JPanel();
	    getContentPane().add( myPanel);
	    myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.PAGE_AXIS));	      
		
		populateConfigurationPanel();
	    myPanel.add( m_NSDLServerSettingsPanel );      
	    populateAcceptSettingsPanel();
		myPanel.add( m_AcceptSettingsPanel );
	    pack();
	    setLocationRelativeTo(frame);
	    setVisible(true);
	}
	
	 /**
	  * Ok saves, Cancel closes, each Browse button fills its own field from a folder chooser, and
	  * the combo box copies its choice into the hidden type field. A fresh chooser is made for
	  * each event, so no chooser state carries over between clicks.
	  */
	 @Override
	 public void actionPerformed(ActionEvent e)
	    {
		 m_Log2.info("In PNConfigurationDlg.actionPerformed()");
		    JFileChooser fc = new JFileChooser(); 
		 
		 if ( yesButton == e.getSource() )
	        {
	            answer = true;
	           
	            // Empty fields are skipped, so a blank field keeps the stored value instead of
	            // clearing it. For example, picking the placeholder type leaves the saved user
	            // type unchanged.
	            if( ! m_tfDownloadFolder.getText().equals("") )
	            	m_gPreferences.setDownloadDir(m_tfDownloadFolder.getText());
	            
	            if( ! m_tfUploadMonitoringFolder.getText().equals("") )
	            	m_gPreferences.setUploadDir(m_tfUploadMonitoringFolder.getText());
	            
	            if( ! m_tfUploadArchiveFolder.getText().equals("") )
	            	m_gPreferences.setArchiveDir(m_tfUploadArchiveFolder.getText());
	            
	            if( ! m_tfFailureFolder.getText().equals("") )
	            	m_gPreferences.setFailureDir(m_tfFailureFolder.getText());  
	            
	            if( ! m_tfSignFolder.getText().equals("") )
	            	m_gPreferences.setSignDir(m_tfSignFolder.getText());  
	            
	            if( ! m_tfSteadyUserType.getText().equals("") )
	            	m_gPreferences.setSteadyUserType(m_tfSteadyUserType.getText());  

	            // Runs after every setter, so one save covers all the changed values.
	            m_gPreferences.saveProperties();
	            
	            // The message box is modal and parented to this dialog, so the user dismisses it
	            // before the dialog hides.
	            JOptionPane.showMessageDialog  ( this, "Please Restart the Utility" );
	            
	            setVisible( false );
	        }
	        else if ( noButton == e.getSource() )
	        {
	            answer = false;
	            setVisible( false );
	        }
	        
	        else if(m_btSignFolder == e.getSource())
	        { 
	        	// With no stored folder the chooser keeps its default start directory. Otherwise
	        	// it opens at the stored folder, not at the text now in the field, so a choice not
	        	// yet saved with Ok is not the starting point.
	        	if ( ( m_gPreferences.getSignDir() == null ) )
			    	fc.setCurrentDirectory( fc.getCurrentDirectory() );
				else
					fc.setCurrentDirectory( new File(m_gPreferences.getSignDir()) );
					fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			
			
				int returnVal = fc.showOpenDialog( this );

				// Cancelling the chooser leaves the field as it was.
				if ( returnVal == JFileChooser.APPROVE_OPTION ) 
				{
					File file = fc.getSelectedFile();
					// Only the field changes here; preferences are written on Ok.
					m_tfSignFolder.setText( file.getAbsolutePath() );
				}
	        }
	        else if(m_btDownloadFolder == e.getSource())
	        { 
	        	if ( ( m_gPreferences.getDownloadDir() == null ) )
			    	fc.setCurrentDirectory( fc.getCurrentDirectory() );
				else
					fc.setCurrentDirectory( new File(m_gPreferences.getDownloadDir()) );
					fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			
			
				int returnVal = fc.showOpenDialog( this );

				if ( returnVal == JFileChooser.APPROVE_OPTION ) 
				{
					File file = fc.getSelectedFile();
					m_tfDownloadFolder.setText( file.getAbsolutePath() );
				}
	        }
	        else if ( m_btUploadMonitoringFolder == e.getSource() )
	        {
	        	if ( ( m_gPreferences.getUploadDir() == null ) )
			    	fc.setCurrentDirectory( fc.getCurrentDirectory() );
				else
					fc.setCurrentDirectory( new File(m_gPreferences.getUploadDir()) );
					fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			
			
				int returnVal = fc.showOpenDialog( this );

				if ( returnVal == JFileChooser.APPROVE_OPTION ) 
				{
					File file = fc.getSelectedFile();
					m_tfUploadMonitoringFolder.setText( file.getAbsolutePath() );
				}	        	
	        	
	        }
	        else if(m_btUploadArchiveFolder == e.getSource())
	        { 
	        	if ( ( m_gPreferences.getArchiveDir() == null ) )
			    	fc.setCurrentDirectory( fc.getCurrentDirectory() );
				else
					fc.setCurrentDirectory( new File(m_gPreferences.getArchiveDir() ));
					fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			
			
				int returnVal = fc.showOpenDialog( this );

				if ( returnVal == JFileChooser.APPROVE_OPTION ) 
				{
					File file = fc.getSelectedFile();
					m_tfUploadArchiveFolder.setText( file.getAbsolutePath() );
				}
	        }	 
	        
	        else if ( m_btFailureFolder == e.getSource() )
	        {
	        	if ( ( m_gPreferences.getFailureDir() == null ) )
			    	fc.setCurrentDirectory( fc.getCurrentDirectory() );
				else
					fc.setCurrentDirectory( new File( m_gPreferences.getFailureDir()) );
					fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
			
			
				int returnVal = fc.showOpenDialog( this );

				if ( returnVal == JFileChooser.APPROVE_OPTION ) 
				{
					File file = fc.getSelectedFile();
					m_tfFailureFolder.setText( file.getAbsolutePath() );
				}	        	
	        	
	        }
	        else if ( m_cbSteadyUserType == e.getSource() )
	        {
	        	JBoxIndex= m_cbSteadyUserType.getSelectedIndex();
	        	
	        	// Index 0 is the placeholder, so the text is cleared and Ok will not overwrite the
	        	// saved type. For example, choosing index 2 puts Fund Manager in the hidden field.
	        	if(JBoxIndex == 0)
	        		m_tfSteadyUserType.setText("");
	        	else
	        		m_tfSteadyUserType.setText((String) ((JComboBox) e.getSource()).getSelectedItem());
	        }
	        
	    }

	/**
	 * Builds the bordered settings grid. Each folder row has a label in column 0, a read-only
	 * field spanning columns 1 to 5 and a Browse button in column 6. The user type is on row 0 and
	 * the folders are on rows 2 to 6. Field values are loaded from Preferences at build time.
	 */
	private void populateConfigurationPanel()
	{
		m_Log2.info("In PNConfigurationDlg.populateConfigurationPanel()");
	    // One constraints object is reused for every add. GridBagLayout copies it on add, so later
	    // edits do not move earlier components, but insets, weightx and gridwidth carry into each
	    // later add until they are reset.
	    GridBagLayout m_gridBagLayout = new GridBagLayout();
	    GridBagConstraints m_gbConstraints = new GridBagConstraints();
	    
	    m_NSDLServerSettingsPanel = new JPanel();
	    m_NSDLServerSettingsPanel.setLayout( m_gridBagLayout );
	    m_NSDLServerSettingsPanel.setBorder( 
	            new CompoundBorder( 
	                    new TitledBorder( null, "Configuration Settings", TitledBorder.LEFT, TitledBorder.TOP ),
	                    new EmptyBorder( 5,5,5,5 ) ) );
	    
	    m_gbConstraints.weightx = 0.5;
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 0;
	    m_gbConstraints.gridy   = 6;	    
	    m_NSDLServerSettingsPanel.add( m_lbDownloadFolder, m_gbConstraints );
	    
	    m_gbConstraints.insets = new Insets( 1,1,1,1 );
	    m_gbConstraints.weightx = 1.0;
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 1;
	    m_gbConstraints.gridy   = 6;
	    m_gbConstraints.gridwidth = 5;	    
	    m_tfDownloadFolder.setText(m_gPreferences.getDownloadDir());
	    // Read-only, so this folder can only be changed through Browse.
	    m_tfDownloadFolder.setEditable(false);	    
	    m_NSDLServerSettingsPanel.add( m_tfDownloadFolder, m_gbConstraints );
	    
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 6;
	    m_gbConstraints.gridy   = 6;	    
	    m_NSDLServerSettingsPanel.add( m_btDownloadFolder, m_gbConstraints );
	    m_btDownloadFolder.addActionListener(this);
	    
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 0;
	    m_gbConstraints.gridy   = 2;	    
	    m_NSDLServerSettingsPanel.add( m_lbSignFolder, m_gbConstraints );
	    
	    
	    m_gbConstraints.insets = new Insets( 1,1,1,1 );
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 1;
	    m_gbConstraints.gridy   = 2;
	    m_gbConstraints.gridwidth = 5;	    
	    m_tfSignFolder.setText(m_gPreferences.getSignDir());
	    m_tfSignFolder.setEditable(false);	    
	    m_NSDLServerSettingsPanel.add( m_tfSignFolder, m_gbConstraints );
	    
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 6;
	    m_gbConstraints.gridy   = 2;	    
	    m_NSDLServerSettingsPanel.add( m_btSignFolder, m_gbConstraints );
	    m_btSignFolder.addActionListener(this);
	    
	    
	    
	    
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 0;
	    m_gbConstraints.gridy   = 3;	    
	    m_NSDLServerSettingsPanel.add( m_lbUploadMonitoringFolder, m_gbConstraints );
	    
	    
	    m_gbConstraints.insets = new Insets( 1,1,1,1 );
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 1;
	    m_gbConstraints.gridy   = 3;
	    m_gbConstraints.gridwidth = 5;	    
	    m_tfUploadMonitoringFolder.setText(m_gPreferences.getUploadDir());
	    m_tfUploadMonitoringFolder.setEditable(false);	    
	    m_NSDLServerSettingsPanel.add( m_tfUploadMonitoringFolder, m_gbConstraints );
	    
	    
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 6;
	    m_gbConstraints.gridy   = 3;	    
	    m_NSDLServerSettingsPanel.add( m_btUploadMonitoringFolder, m_gbConstraints );
	    m_btUploadMonitoringFolder.addActionListener(this);
	    
	    
	    
	    
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 0;
	    m_gbConstraints.gridy   = 4;	    
	    m_NSDLServerSettingsPanel.add( m_lbUploadArchiveFolder, m_gbConstraints );
	    
	    
	    m_gbConstraints.insets = new Insets( 1,1,1,1 );
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 1;
	    m_gbConstraints.gridy   = 4;
	    m_gbConstraints.gridwidth = 5;	    
	    m_tfUploadArchiveFolder.setText(m_gPreferences.getArchiveDir());
	    m_tfUploadArchiveFolder.setEditable(false);	    
	    m_NSDLServerSettingsPanel.add( m_tfUploadArchiveFolder, m_gbConstraints );
	    
	    
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 6;
	    m_gbConstraints.gridy   = 4;	    
	    m_NSDLServerSettingsPanel.add( m_btUploadArchiveFolder, m_gbConstraints );
	    m_btUploadArchiveFolder.addActionListener(this);
	    
	    
	    
	    
	    m_gbConstraints.weightx = 0.5;
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 0;
	    m_gbConstraints.gridy   = 5;	    
	    m_NSDLServerSettingsPanel.add( m_lbFailureFolder, m_gbConstraints );
	    
	    
	    
	    m_gbConstraints.insets = new Insets( 1,1,1,1 );
	    m_gbConstraints.weightx = 1.0;
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 1;
	    m_gbConstraints.gridy   = 5;
	    m_gbConstraints.gridwidth = 5;	    
	    m_tfFailureFolder.setText(m_gPreferences.getFailureDir());
	    m_tfFailureFolder.setEditable(false);	    
	    m_NSDLServerSettingsPanel.add( m_tfFailureFolder, m_gbConstraints );
	    
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 6;
	    m_gbConstraints.gridy   = 5;	    
	    m_NSDLServerSettingsPanel.add( m_btFailureFolder, m_gbConstraints );
	    m_btFailureFolder.addActionListener(this);
	    
	    
	    
	    
	    m_gbConstraints.weightx = 0.5;
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 0;
	    m_gbConstraints.gridy   = 0;	    
	    m_NSDLServerSettingsPanel.add( m_lbSteadyUserType, m_gbConstraints );
	    
	    
	    
	    m_gbConstraints.insets = new Insets( 1,1,1,1 );
	    m_gbConstraints.weightx = 1.0;
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 1;
	    m_gbConstraints.gridy   = 0;
	    m_gbConstraints.gridwidth = 5;	    
	    m_tfSteadyUserType.setText(m_gPreferences.getSteadyUserType());  

	    // Maps the stored text to a combo index by exact match. Any other value, including one
	    // with different case, selects the placeholder at 0; for example, Custodian gives 3.
	    String SteadyUserType = m_gPreferences.getSteadyUserType();
		
	    if (SteadyUserType.equals("Trading Member"))
			JBoxIndex = 1;
		else if (SteadyUserType.equals("Fund Manager"))
			JBoxIndex = 2;
		else if (SteadyUserType.equals("Custodian"))
			JBoxIndex = 3;
		else
			JBoxIndex = 0;
	    
	    // Selected before the listener is added at the end, so this first selection does not run
	    // actionPerformed, and the hidden field keeps the value loaded from Preferences.
	    m_cbSteadyUserType.setSelectedIndex(JBoxIndex);
	    
	    // Reuses the constraints set for the hidden type field, so the combo box spans columns 1
	    // to 5 of row 0.
	    m_NSDLServerSettingsPanel.add( m_cbSteadyUserType, m_gbConstraints );
	    
	    m_cbSteadyUserType.addActionListener(this);
	}
	
	/**
	 * Lays out Ok in column 0 and Cancel in column 1 of a single row; both are handled by
	 * actionPerformed.
	 */
	private void populateAcceptSettingsPanel()
	{
		m_Log2.info("In PNConfigurationDlg.populateAcceptSettingsPanel()");
        GridBagLayout m_gridBagLayout = new GridBagLayout();
        GridBagConstraints m_gbConstraints = new GridBagConstraints();
        
        m_AcceptSettingsPanel = new JPanel();
        m_AcceptSettingsPanel.setLayout( m_gridBagLayout );
        
        
        m_gbConstraints.weightx = 0.5;
        m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
        m_gbConstraints.gridx   = 0;
        m_gbConstraints.gridy   = 0;        
        m_AcceptSettingsPanel.add( yesButton, m_gbConstraints );
        yesButton.addActionListener(this);
        
        m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
        m_gbConstraints.gridx   = 1;
        m_gbConstraints.gridy   = 0;        
        m_AcceptSettingsPanel.add( noButton, m_gbConstraints );
        noButton.addActionListener(this);

	}
}
