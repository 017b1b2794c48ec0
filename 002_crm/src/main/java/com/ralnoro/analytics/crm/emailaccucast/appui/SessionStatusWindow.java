package com.ralnoro.analytics.crm.emailaccucast.appui;

import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This class defines a simple Dialog window with text oriented scrollable capability
 * to display any session status output that may be of interest while running the
 * SAS Analytics Email Integration for ValneNo application.
 */
public class SessionStatusWindow extends JDialog {
    
    /**
     * Starts as RET_CANCEL, so a dialog that is never closed through doClose still reports cancel.
     */
    private int returnStatus = RET_CANCEL;
    /** A return status code - returned if Cancel button has been pressed */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if OK button has been pressed */
    public static final int RET_OK = 1;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;
	/**
	 * Set true by doClose whether the Shut Down button or the window close box was used; nothing
	 * shown here resets it after construction.
	 */
	public boolean cancelSelected = false;
    /** Creates new form SessionStatusWindow */
    public SessionStatusWindow(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Runs after initComponents, so these localized strings replace the literal title and
        // button label set there.
        this.setTitle(LangResCtrl.resStr(3301,"SAS Email Integration (ValneNo)") );
        this.cancelButton.setText(LangResCtrl.resStr(3302,"Shut Down") );
        cancelSelected = false;
    }
    
    /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
    public int getReturnStatus() {
        return returnStatus;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        buttonPanel = new JPanel();
        cancelButton = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();

        setTitle("SAS Email Integration (ValneNo)");
        // Closing the window takes the same path as the Shut Down button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        cancelButton.setText("Shut Down");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        jScrollPane1.setName("scrlStatus");
        jScrollPane1.setViewportView(jTextArea1);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    /** Closes the dialog */
    final void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }    
    
    /**
     * Both callers pass RET_CANCEL, so getReturnStatus never yields RET_OK from the code in this
     * class.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        cancelSelected = true;
        dispose();
    }
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        SessionStatusWindow dialog = new SessionStatusWindow(new JFrame(), false);
        dialog.show();
    }
    
    public void updateStatusText(String sToAdd){
        // Appends one line per call, prefixed by Date.toString() and two spaces. The area is never
        // cleared, so text keeps growing for the life of the window.
        jTextArea1.append(new Date() + "  " +sToAdd + "\n" );
    }
    
    public void updateTitleText(String sTitleText){

        // Binds the %1 token to sTitleText, so with the default text "Sales" gives "SAS Email
        // Integration (ValneNo) : DS (Sales)".
        HashMap mapArgs = new HashMap();
        mapArgs.put("%1",sTitleText);
                
        this.setTitle(LangResCtrl.resTKNStr(3303,"SAS Email Integration (ValneNo) : DS (%1)", mapArgs) );
    }
}
