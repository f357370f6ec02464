/*
 * Shows a dialog for choosing a single driver configuration file path and storing it in the shared
 * Preferences singleton. The constructor builds a one-row settings panel and an Ok/Cancel row,
 * then shows the dialog; this instance listens on all three buttons. When modal, it returns only
 * after the dialog is hidden, so callers then read getAnswer(). The path field is read-only and
 * changes only through the Browse chooser; Ok saves it and closes the dialog.
 */
package com.syrano.ui;

import com.syvoria.utils.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PNEtokenConfigurationDlg extends JDialog implements ActionListener
{
	private JPanel myPanel = null;
	private JPanel m_NSDLServerSettingsPanel = null;
	
	private static Logger m_Log2 = Logger.getLogger("PNEtokenConfigurationDlg");
	 
	private JLabel m_lbcfgFilepath = new JLabel("Select pkcs11.cfg file Path: ");
	private JTextField m_tfcfgFilepath = new JTextField("", 20);
	private JButton m_btcfgFilepath = new JButton("Browse");
		
	private static Preferences m_gPreferences = Preferences.getInstance();
	
	private JPanel m_AcceptSettingsPanel = null;
	private JButton yesButton = new JButton("Ok");
    private JButton noButton = new JButton("Cancel");
    
    
	
	/**
	 * True only when the dialog was closed through Ok; starts false.
	 */
	private boolean answer = false;
	public boolean getAnswer()
    {
        return answer;
    }
	
	public PNEtokenConfigurationDlg( JFrame frame, boolean modal, String myMessage )
	{
	    super(frame, modal);
	    m_Log2.info("In populatePNEtokenConfigurationDlg.PNEtokenConfigurationDlg()");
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
	  * Tells events apart by comparing the event source with each button reference.
	  */
	 @Override
	 public void actionPerformed(ActionEvent e)
	    {
		 m_Log2.info("In PNEtokenConfigurationDlg.actionPerformed()");
		 if ( yesButton == e.getSource() )
		 {
			 answer = true;
			 // The field text is stored as shown, with no emptiness test, and saved at once, so an
			 // empty field replaces the stored path.
			 m_gPreferences.setEtokenCfgPath(m_tfcfgFilepath.getText());
			 m_gPreferences.saveProperties();
			 setVisible( false );
		 }
		 else if ( noButton == e.getSource() )
		 {
			 answer = false;
			 setVisible( false );
		 }
		 else if ( m_btcfgFilepath == e.getSource() )
		 {
			 // A new chooser is made on each click and starts in its default directory, not at the
			 // current path.
			 JFileChooser fc = new JFileChooser();
			 fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
			 // The filter lists directories and files ending in .cfg; the first argument is only
			 // the description shown to the user.
			 fc.setFileFilter( new FileNameExtensionFilter( "pkcs11.cfg", "cfg" ) );
			 // Cancelling leaves the field unchanged; preferences change only on Ok.
			 if ( fc.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
			 {
				 m_tfcfgFilepath.setText( fc.getSelectedFile().getAbsolutePath() );
			 }
		 }
	    }

	private void populateConfigurationPanel()
	{
		m_Log2.info("In PNConfigurationDlg.populatePNEtokenConfigurationDlg()");
	    GridBagLayout m_gridBagLayout = new GridBagLayout();
	    GridBagConstraints m_gbConstraints = new GridBagConstraints();
	    
	    m_NSDLServerSettingsPanel = new JPanel();
	    m_NSDLServerSettingsPanel.setLayout( m_gridBagLayout );
	    m_NSDLServerSettingsPanel.setBorder( 
	            new CompoundBorder( 
	                    new TitledBorder( null, "Token Driver Settings", TitledBorder.LEFT, TitledBorder.TOP ),
	                    new EmptyBorder( 5,5,5,5 ) ) );
	    
	    // One constraints object is reused, so the insets and gridwidth set for the field carry
	    // over to the Browse button in column 6.
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 0;
	    m_gbConstraints.gridy   = 0;	    
	    m_NSDLServerSettingsPanel.add( m_lbcfgFilepath, m_gbConstraints );
	    
	    
	    m_gbConstraints.insets = new Insets( 1,1,1,1 );
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 1;
	    m_gbConstraints.gridy   = 0;
	    m_gbConstraints.gridwidth = 5;	    
	    // Loaded from Preferences each time the dialog is built, so it opens showing the saved
	    // path.
	    m_tfcfgFilepath.setText(m_gPreferences.getEtokenCfgPath());
	    m_tfcfgFilepath.setEditable(false);	    
	    m_NSDLServerSettingsPanel.add( m_tfcfgFilepath, m_gbConstraints );
	    
	    m_gbConstraints.fill    = GridBagConstraints.HORIZONTAL;
	    m_gbConstraints.gridx   = 6;
	    m_gbConstraints.gridy   = 0;	    
	    m_NSDLServerSettingsPanel.add( m_btcfgFilepath, m_gbConstraints );
	    m_btcfgFilepath.addActionListener(this);
	}
	
	/**
	 * Places Ok in column 0 and Cancel in column 1 of a single row.
	 */
	private void populateAcceptSettingsPanel()
	{
		m_Log2.info("In PNConfigurationDlg.populatePNEtokenConfigurationDlg()");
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
