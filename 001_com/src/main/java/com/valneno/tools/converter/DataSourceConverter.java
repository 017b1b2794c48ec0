/*
 * Runs an interactive console tool that logs in over RMI as the system administrator and walks
 * every data source of every group, rewriting its properties into a newer layout. All the work
 * happens in the constructor. It loads the delivery types, shows the intro text, then for each
 * data source reads the old rich-content and list-management properties, prompts for new values,
 * prints a summary and lets the user save, redo or skip. Answers for one source live in locals
 * that are reset for each source, while counter fields add up across all sources and are printed
 * once the walk ends. main only checks and passes on four arguments and reports errors.
 */
package com.valneno.tools.converter;

import com.valneno.client.ClientException;
import com.valneno.clientcomms.common.AdminSession;
import com.valneno.clientcomms.common.ServerSession;
import com.valneno.clientcomms.common.ServerSessionFactory;
import com.valneno.common.ValnenoException;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.DeliveryType;
import com.valneno.common.Flags;
import com.valneno.common.Group;
import com.valneno.util.CmdLineUtils;
import com.valneno.util.WordWrap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.Naming;
import java.util.Properties;

public class DataSourceConverter {

	/**
	 * Assigned only when login returns an AdminSession; any other session makes the constructor
	 * throw before anything else runs.
	 */
	AdminSession session;
	BufferedReader in;

	/**
	 * Only dts[0] is read by name, to build the flag key prefix; the constructor refuses to go on
	 * when this array is null or empty.
	 */
	DeliveryType[] dts;
	/**
	 * Holds the IDs of dts in the same order and is sent with every save, so a save always names
	 * every delivery type.
	 */
	int[] dtIDs;

	/**
	 * Tallies for the final summary: converted counts saves, not_converted counts sources with
	 * nothing to change, not_needed counts sources that already hold new-format keys, and skipped
	 * counts the Skip choice.
	 */
	int converted = 0;
	int not_converted = 0;
	int not_needed = 0;
	int skipped = 0;

	public DataSourceConverter(String uid, String pw, String host, int port) throws Exception {

		ServerSessionFactory ssFactory = null;

		ssFactory = (ServerSessionFactory) Naming.lookup("rmi://" + host + ":" + port + "/SERVER-SESSION-FACTORY");

		ServerSession ss = ssFactory.login(uid, pw, "CURR_REV_8");
		if (ss instanceof AdminSession) {
			session = (AdminSession) ss;
		}
		else {
			throw new Exception("You must log in as the System Administrator.");
		}

		dts = session.getDeliveryTypeList();
		if ((dts == null) || (dts.length == 0)) {
			throw new Exception("No DeliveryTypes are defined.");
		}

		dtIDs = new int[dts.length];
		for (int i = 0; i < dts.length; i++) {
			dtIDs[i] = dts[i].getID();
		}

		in = new BufferedReader(new InputStreamReader(System.in));

		pln(WordWrap.wrap(splashMsg, 75));
		// Declining returns from the constructor before any data source is read, so no summary is
		// printed.
		if (CmdLineUtils.getBoolean("Ok to continue?", false, in) == false) {
			return;
		}

		clear(25);
		pln(WordWrap.wrap(usageMsg, 75));
		CmdLineUtils.getString("Press any key ", null, true, in);
		clear(25);

		Group[] groupList = session.getGroupList();
		if ((groupList == null) || (groupList.length == 0)) {
			throw new ClientException("No groups are currently configured.", 0);
		}

		for (int g = 0; g < groupList.length; g++) {

			// A group with no data sources is passed over and adds to no counter.
			DataSourceProperties[] dspList = session.getDataSourcePropertiesList(groupList[g].getID());
			if ((dspList == null) || (dspList.length == 0)) {
				continue;
			}

			for (int d = 0; d < dspList.length; d++) {

				Properties p = dspList[d].getProperties();
				// Copy taken before any edit, used by the error handler to put the properties back
				// as they were.
				Properties stored = (Properties) p.clone();

				// Prefix for every rich-content key; with a first delivery type named "email" it
				// is "email.flag.1".
				String f = dts[0].getName() + ".flag." + 1;

				// Declared outside the while loop so the answers survive a Redo or an error and
				// are passed back to the prompts on the next pass.
				String _unknown = null;
				String _text = null;
				String _html = null;
				String _subtable = null;
				String _pk1 = null;
				String _pk2 = null;
				String _pk3 = null;
				String _pk4 = null;
				String _fk = null;
				String _fk_ref_table = null;
				String _fk_ref_field = null;

				boolean richchanged = false;
				// True means auto-detect; each is cleared only when the user names a first primary
				// key or a foreign key.
				boolean pkauto = true;
				boolean fkauto = true;
				boolean break_loop = false;

				// Repeats until the source is saved, skipped, found already converted or found to
				// need nothing. Redo (choice 1) has no case in the switch, and a caught
				// ValnenoException also leaves break_loop false, so both run another pass over
				// the same source.
				while (!break_loop) {
					try {

						pln("---------------------------------------------------------"
						    + "\n GROUP:      " + groupList[g].getID() + "-" + groupList[g].getName()
						    + "\n DATASOURCE: " + dspList[d].getID() + "-" + dspList[d].getName()
						    + "\n---------------------------------------------------------\n");

						// Finding any of these three flag keys or a subscription table marks the
						// source as already converted, so it is counted in not_needed and never
						// edited again.
						_unknown = p.getProperty(f + "." + Flags.flagValues[3]);
						_text = p.getProperty(f + "." + Flags.flagValues[4]);
						_html = p.getProperty(f + "." + Flags.flagValues[5]);
						_subtable = p.getProperty("subscription.table");

						if ((_unknown != null)
						    || (_text != null)
						    || (_html != null)
						    || (_subtable != null)) {

							CmdLineUtils.getString(">>> This DataSource has already been converted." + "(press any key)", null, true, in);
							not_needed++;
							break_loop = true;
							continue;
						}

						String rc_flag = p.getProperty(f + ".supported");
						String sub_flag = p.getProperty("list.mgmt.type");

						// RICH CONTENT
						p(rpad("RICH CONTENT TRACKING:", 30));
						// The rich-content section only opens when the old supported flag is
						// "true", compared without regard to case; list management needs just a
						// non-blank list.mgmt.type.
						if ((rc_flag != null) && rc_flag.equalsIgnoreCase("true")) {
							pln("supported");

							pln(WordWrap.wrap(rcMsg, 75));

							pln("The current values are:"
							    + "\n   True   >" + p.getProperty(f + ".true")
							    + "\n   False  >" + p.getProperty(f + ".false")
							    + "\n");

							pln("Enter the values to be used for:");

							_unknown = CmdLineUtils.getString("  Unknown ", _unknown, true, in);
							_text = CmdLineUtils.getString("  Text    ", _text, true, in);
							_html = CmdLineUtils.getString("  HTML    ", _html, true, in);

							richchanged = true;
						}
						else {
							pln("not supported");
						}

						pln("");

						// LIST MANAGEMENT
						p(rpad("LIST MANAGEMENT:", 30));
						if ((sub_flag != null) && (sub_flag.trim().length() > 0)) {
							pln("supported");

							pln(WordWrap.wrap(subMsg, 75));

							_subtable = CmdLineUtils.getString("  SUBSCRIPTION table (leave blank to skip) ", _subtable, true, in);

							// When the table answer is null, no key prompts run and the source may
							// end up needing no conversion.
							if (_subtable != null) {

								_pk1 = CmdLineUtils.getString("  1st Primary key field (leave blank to auto-detect) ", _pk1, true, in);

								if (_pk1 != null) {
									pkauto = false;
									_pk2 = CmdLineUtils.getString("  2nd Primary key field (leave blank to auto-detect) ", _pk2, false, in);
									_pk3 = CmdLineUtils.getString("  3rd Primary key field (leave blank to auto-detect) ", _pk3, false, in);
									_pk4 = CmdLineUtils.getString("  4th Primary key field (leave blank to auto-detect) ", _pk4, false, in);
								}
								else {
									pkauto = true;
								}

								_fk = CmdLineUtils.getString("  Foreign key field (leave blank to auto-detect) ", _fk, true, in);

								if (_fk != null) {
									fkauto = false;
									_fk_ref_table = CmdLineUtils.getString("  Foreign key field references table ", _fk_ref_table, false, in);
									_fk_ref_field = CmdLineUtils.getString("  Foreign key field references field ", _fk_ref_field, false, in);
								}
								else {
									fkauto = true;
								}
							}
						}
						else {
							pln("not supported");
						}

						pln("");

						// Reached when the rich-content flag is unsupported and no table was
						// given; the source is counted in not_converted and left untouched.
						if ((richchanged == false) &&
						    (_subtable == null)) {
							CmdLineUtils.getString(">>> Datasource needs no conversion (press any key)", null, true, in);
							not_converted++;
							break_loop = true;
							clear(5);
							continue;
						}

						pln("THE FOLLOWING CHANGES WILL BE MADE TO THIS DATASOURCE:");

						if (richchanged) {
							pln("  Rich content 'unknown' value: " + _unknown + "\n" +
							    "  Rich content 'text' value:    " + _text + "\n" +
							    "  Rich content 'html' value:    " + _html);

						}

						if (_subtable != null) {
							pln("  Subscription table name:      " + _subtable);

							if (pkauto) {
								pln("  Primary keys:                 auto-detect");
							}
							else {
								pln("  1st primary key:              " + _pk1 + "\n" +
								    "  2nd primary key:              " + _pk2 + "\n" +
								    "  3rd primary key:              " + _pk3 + "\n" +
								    "  4th primary key:              " + _pk4);

							}

							if (fkauto) {
								pln("  Foreign key:                  auto-detect");
							}

							else {
								pln("  Foreign key field:            " + _fk + "\n" +
								    "  Foreign key references table: " + _fk_ref_table + "\n" +
								    "  Foreign key references field: " + _fk_ref_field);
							}
						}

						pln("");

						// Returned indexes follow the array order, so 0 is Save, 1 is Redo and 2
						// is Skip.
						int option = CmdLineUtils.getChoice("Make a selection", new String[] {
							"Save",
							"Redo",
							"Skip"
						}, 1, false, in);

						pln("");

						switch (option) {
							case 0:
								if (richchanged) {
									// The old true/false pair is replaced by three keys, and a
									// null answer is stored as an empty string because Properties,
									// being a Hashtable, rejects null values.
									p.remove(f + ".true");
									p.remove(f + ".false");
									p.put(f + ".unknown", _unknown == null ? "" : _unknown);
									p.put(f + ".text", _text == null ? "" : _text);
									p.put(f + ".html", _html == null ? "" : _html);
								}

								if (_subtable != null) {
									p.put("subscription.table", _subtable);

									if (!pkauto) {
										p.put(_subtable + ".pk.0", _pk1);
										p.put(_subtable + ".pk.1", _pk2);
										p.put(_subtable + ".pk.2", _pk3);
										p.put(_subtable + ".pk.3", _pk4);
									}

									if (!fkauto) {
										// With table "SUB", key "CUST_ID", referenced table
										// "CUSTOMER" and field "ID", this stores SUB.CUST_ID.fk =
										// CUSTOMER.ID.
										p.put(_subtable + "." + _fk + ".fk", _fk_ref_table + "." + _fk_ref_field);
									}
								}
								else {
									// Without a table, any subscription.table key is removed from
									// the properties.
									p.remove("subscription.table");
								}

								// A ValnenoException thrown here skips the counter and the success
								// prompt and goes to the handler below.
								session.updateDataSourceProperties(dspList[d], dtIDs);
								CmdLineUtils.getString(">>> Datasource converted successfully (press any key)", null, true, in);
								break_loop = true;
								converted++;
								break;

							case 2:
								CmdLineUtils.getString(">>> Datasource skipped (press any key)", null, true, in);
								break_loop = true;
								skipped++;
								break;
						}

						// Runs after every finished pass, including a Redo.
						clear(5);
					}
					catch (ValnenoException ex) {
						// After the error is shown, the loop retries the same DataSource from its
						// stored properties, without the keys of the refused save.
						p.clear();
						// Only the properties are reset; the typed answers stay in their locals
						// and are offered again on the retry.
						p.putAll(stored);
						CmdLineUtils.getString("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + "\n" +
						                           "ERROR" + "\n" +
						                       ex.getMessage() + "\n" +
						                           "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + "\n" +
						                           "(press a key)", null, true, in);
						clear(25);
					}
				}
			}
		}

		// Printed only when every group has been walked; the already converted figure comes from
		// not_needed and no conversion needed from not_converted.
		pln("DataSource conversion completed:" +
		    "\n  converted:            " + converted +
		    "\n  skipped:              " + skipped +
		    "\n  no conversion needed: " + not_converted +
		    "\n  already converted:    " + not_needed);
	}

	/**
	 * Prints x empty lines; zero or a negative count prints nothing.
	 */
	public static void clear(int x) {
		for (int i = 0; i < x; i++) {
			pln("");
		}
	}

	/**
	 * Pads with spaces up to size and never truncates; "LIST MANAGEMENT:" has 16 characters, so a
	 * size of 30 adds 14 spaces.
	 */
	public static String rpad(String in, int size) {
		if (in.length() >= size) {
			return in;
		}

		int tmp = size - in.length();
		char[] buf = new char[tmp];
		for (int i = 0; i < tmp; i++) {
			buf[i] = ' ';
		}

		return in + new String(buf);
	}

	public static void pln(String msg) {
		System.out.println(msg);
	}

	/**
	 * Prints without a newline, so a padded label and the following "supported" or "not supported"
	 * share one line.
	 */
	public static void p(String msg) {
		System.out.print(msg);
	}

	public static void main(String[] args) {

		// Fewer than four arguments print usage and exit with status 1; extra arguments are
		// ignored.
		if (args.length < 4) {
			System.out.println("usage: java com.valneno.tools.converter.DataSourceConverter <username> <password> <host> <port>");
			System.exit(1);
		}

		try {
			// A non-numeric port makes parseInt throw NumberFormatException, which ends in the
			// generic fatal-error branch.
			new DataSourceConverter(args[0], args[1], args[2], Integer.parseInt(args[3]));
		}
		catch (ValnenoException e) {
			// Server errors are shown in a banner with their code, while any other exception goes
			// to standard error with a stack trace.
			pln("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + "\n" + "ERROR! [" + e.getCode() + "] " + e.getMessage() + "\n" + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		catch (Exception e) {
			System.err.println("Fatal error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	//
	// Message strings
	//

	static String splashMsg =

	    "DataSourceConverter 2.x -> 2.5" + "\n" +
	    "---------------------------------" + "\n" +
	    "This program will convert your 2.0 DataSources to version 2.5." +
	    " Doing so will allow you to take advantage of some of the new features" +
	    " in Valneno 2.5, such as enhanced subscription logging and better rich" +
	    " content determination.\n\n" +

	    "Before performing this conversion make sure you have done the following" +
	    " things:\n\n"

	        + "1. Shutdown all Agent processes." + "\n"
	        + "2. Shutdown all Clickthru Servlets." + "\n"
	        + "3. Follow the procedures in the Valneno Upgrade Addendum to" + "\n"
	        + "   upgrade your installation to version 2.5." + "\n"
	        + "4. Make sure that only the Messaging Server and Kernel are" + "\n"
	        + "   running." + "\n"
	        + "5. Make sure you have no campaigns currently in progress." + "\n\n"

	    +
	    "If all of these steps have been completed you can continue. If not," +
	    " you should quit out of this program and complete all of the steps first." +
	    "\n";

	static String usageMsg =

	    "Usage:" + "\n"
	    + "------" + "\n"
	    + "This program will iterate through each DataSource for each Group in your" +
	    " system. You will be prompted to fill in the new values for the rich" +
	    " content flag (i.e. HTML Capability) and given the chance to create a" +
	    " SUBSCRIPTION table for storing list subscribe/unsubscribe detail data." + "\n\n" +

	    "If you make a mistake in entering a piece of data, continue entering data" +
	    " correctly and you will be given a chance to 'Redo' the modification when" +
	    " you get to the end." + "\n\n" +

	    "If you need to change a previously entered value to a null, enter hyphen" +
	    " (-) and press enter." + "\n";

	/**
	 * Shown, wrapped at 75 columns, only for sources whose rich-content flag is supported.
	 */
	static String rcMsg =

	    "In pre-2.5 versions of Valneno you could designate a field in your" +
	    " database in which to store a recipient's ability to read rich-content" +
	    " or HTML e-mail messages. In doing so, you configured Valneno to have" +
	    " a 'true' and a 'false' value for this field, where true meant the" +
	    " recipient could read HTML and false meant they could not." + "\n\n" +

	    "In Valneno 2.5 this functionality has been changed so that you can now" +
	    " specify three values for this field. UNKNOWN, meaning you don't know" +
	    " what the recipient can read, TEXT, meaning they only want plain text" +
	    " messages and HTML, meaning they can read HTML e-mail." + "\n";

	/**
	 * Shown, wrapped at 75 columns, only for sources whose list management is supported, before
	 * the table prompt.
	 */
	static String subMsg =

	    "In Valneno 2.5 you can designate a new table in your customer database" +
	    " called the SUBSCRIPTION table. This table is used to store the detail" +
	    " information about recipients who subscribe or unsubscribe to your campaigns." + "\n\n" +

	    "Before you can make this change you must create the SUBSCRIPTION table as" +
	    " defined in the Valneno Administrator's Reference." + "\n";
}
