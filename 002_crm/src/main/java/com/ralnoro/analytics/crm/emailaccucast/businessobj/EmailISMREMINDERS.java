package com.ralnoro.analytics.crm.emailaccucast.businessobj;

import com.ralnoro.analytics.crm.emailaccucast.DBPersistence.DbPersISMREMINDERS;
import com.ralnoro.analytics.crm.emailaccucast.I18NResource.SQLLocales;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionParms;
import com.ralnoro.analytics.crm.emailaccucast.appui.SessionStatusWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JFrame;

/**
 * EmailISMREMINDERS.java
 *
 * Object containing the attributes of the SASCMREMINDER table (ISMREMINDERS).
 *
 *
 */
public class EmailISMREMINDERS {

    /**
     * Strings stay null and the int IDs stay 0 until their setters are called.
     */
    private String owner;
    private String creator;
    private int reminderID;
    /**
     * Held as an already formatted SQL datetime string, not as a Date.
     */
    private String createTime;
    private String taskName;
    private String shortMessage;
    private String longMessage;
    private int taskID;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        //Instantiate the SessionParms
        SessionParms ourSess = new SessionParms(args[0]);
        // Needs at least one argument, since args[0] is read above. With none,
        // ArrayIndexOutOfBoundsException is thrown before this line.
        SessionStatusWindow tmpSessWin = new SessionStatusWindow(new JFrame(), false);
        // Places the window at x 250, y 250 with size 500 by 200. Nothing in main makes it
        // visible.
        tmpSessWin.setBounds(250, 250, 500, 200);

        ourSess.bindUI(tmpSessWin);
        ourSess.setSessionOwner("UserA");

        //Instantiate the DataBusObj EmailISMREMINDERS
        EmailISMREMINDERS ourTestReminder = new EmailISMREMINDERS();
        ourTestReminder.setCreator("SOMETHING LIKE: TESTCOMM2:SASEMASC:1");

        // Pattern: two-digit day, abbreviated month name, four-digit year. The "d" appended below
        // prints as a literal letter after the date.
        DateFormat myformat = new SimpleDateFormat("ddMMMyyyy");
        System.out.println("My Format:  " + myformat.format(new java.util.Date()) + "d");

        SQLLocales ourfmt = new SQLLocales();
        // Set the SQL DB Locale to be Oracle US Format
        ourfmt.setDBLocale("ORA_US");
        // The locale is set first so getSQLDateTime formats for it. createTime keeps the returned
        // string.
        ourTestReminder.setCreateTime(ourfmt.getSQLDateTime(new java.util.Date()));

        ourTestReminder.setLongMessage("EMAIL Integration unit test longmessage");
        // Read back from the session, so it follows the value given to setSessionOwner above.
        ourTestReminder.setOwner(ourSess.getSessionOwner());
        
        
        // Fixed IDs: every run saves a reminder with ID 999 and task ID 7.
        ourTestReminder.setReminderID(999);
        ourTestReminder.setShortMessage("?");
        ourTestReminder.setTaskID(7);
        ourTestReminder.setTaskName(
                "SOMETHING LIKE: Communication CAMP212:COM2122 (Contact History)");

        DbPersISMREMINDERS dbReminder = new DbPersISMREMINDERS(ourSess);
        dbReminder.save(ourTestReminder);
    }

    /**
     * Creates a new instance of EmailISMREMINDERS
     */
    public EmailISMREMINDERS() {
    }

    /**
     * Getter for property owner.
     *
     * @return Value of property owner.
     */
    public String getOwner() {
        return this.owner;
    }

    /**
     * Setter for property owner.
     *
     * @param newOwner New value of property owner.
     */
    public void setOwner(String newOwner) {
        this.owner = newOwner;
    }

    /**
     * Getter for property creator.
     *
     * @return Value of property creator.
     */
    public String getCreator() {
        return this.creator;
    }

    /**
     * Setter for property creator.
     *
     * @param newCreator New value of property creator.
     */
    public void setCreator(String newCreator) {
        this.creator = newCreator;
    }

    /**
     * Getter for property reminderID.
     *
     * @return Value of property reminderID.
     */
    public int getReminderID() {
        return this.reminderID;
    }

    /**
     * Setter for property reminderID.
     *
     * @param newReminderID New value of property reminderID.
     */
    public void setReminderID(int newReminderID) {
        this.reminderID = newReminderID;
    }

    /**
     * Getter for property createTime.
     *
     * @return Value of property createTime.
     */
    public String getCreateTime() {
        return this.createTime;
    }

    /**
     * Setter for property createTime.
     *
     * @param newCreateTime New value of property createTime.
     */
    public void setCreateTime(String newCreateTime) {
        this.createTime = newCreateTime;
    }

    /**
     * Getter for property taskName.
     *
     * @return Value of property taskName.
     */
    public String getTaskName() {
        return this.taskName;
    }

    /**
     * Setter for property taskName.
     *
     * @param newTaskName New value of property taskName.
     */
    public void setTaskName(String newTaskName) {
        this.taskName = newTaskName;
    }

    /**
     * Getter for property shortMessage.
     *
     * @return Value of property shortMessage.
     */
    public String getShortMessage() {
        return this.shortMessage;
    }

    /**
     * Setter for property shortMessage.
     *
     * @param newShortMessage New value of property shortMessage.
     */
    public void setShortMessage(String newShortMessage) {
        this.shortMessage = newShortMessage;
    }

    /**
     * Getter for property longMessage.
     *
     * @return Value of property longMessage.
     */
    public String getLongMessage() {
        return this.longMessage;
    }

    /**
     * Setter for property longMessage.
     *
     * @param newLongMessage New value of property longMessage.
     */
    public void setLongMessage(String newLongMessage) {
        this.longMessage = newLongMessage;
    }

    /**
     * Getter for property taskID.
     *
     * @return Value of property taskID.
     */
    public int getTaskID() {
        return this.taskID;
    }

    /**
     * Setter for property taskID.
     *
     * @param newtaskID New value of property taskID.
     */
    public void setTaskID(int newtaskID) {
        this.taskID = newtaskID;
    }
}
