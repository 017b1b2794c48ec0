/*
 * Starts one e-mail integration engine for each data source defined in the XML config. A first
 * SessionParms reads the list of data source types, and each type then gets its own SessionParms
 * bound to that data source id. Each session logs either to a status window in GUI mode or to the
 * file out_DS_<name>.log in the working directory. EmaMailSchedulingServices is then created with
 * that session and started.
 */
package com.ralnoro.analytics.crm.emailaccucast.appui;

import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailDataSourceConfig;
import com.ralnoro.analytics.crm.emailaccucast.services.EmaMailSchedulingServices;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;

public class SASACCUMAIN {
	static SessionStatusWindow tmpSessWin;
	static PrintWriter  tmpSessFile;
	public static void main(String[] args) 
	{
		if (args.length != 1)
		{
			System.out.println(LangResCtrl.resStr(3101L,"SASACCUMAIN  SAS-ValneNo Integration   .. BLD 5Jul2002 9:00GMT"));
			System.out.println(LangResCtrl.resStr(3102L,"Usage SASACCUMAIN <path of XML config file>"));
		} else {
				try {
						SessionParms appParms=new SessionParms(args[0]);
						LangResCtrl.init("./SAS_JAVA_Resources/LangBundle");
						appParms.getXMLConf();
						ArrayList DSConfDefs=appParms.getDSConfigTypes();
						// Failures are caught per data source, so a bad definition is printed and
						// the loop goes on to the next one.
						for ( int i=0; i<DSConfDefs.size();i++)
						{
							try {
							SessionParms objInstParms=new SessionParms(args[0]);
							objInstParms.getXMLConf();
							EmailDataSourceConfig objDBSetUp=objInstParms.getDSConfig((String)DSConfDefs.get(i));
							objInstParms.setReqDSID(objDBSetUp.getDSID());
							if (objInstParms.getGUIMode())
							{
							SessionStatusWindow  tmpSessWin=new SessionStatusWindow(new JFrame(),false);
							// Windows are cascaded by 20 pixels per data source, so the third one
							// (i=2) opens at 290,290.
							tmpSessWin.setBounds(250+20*i,250+20*i,500,200);
							objInstParms.bindUI(tmpSessWin);
							HashMap mapArgs=new HashMap();
							mapArgs.put("%1",objInstParms.getDSConfig(objInstParms.getReqDSID()).getDSName());
							objInstParms.updateLog(LangResCtrl.resTKNStr(3303L,"SAS-VALNENO DS Console (" + objInstParms.getDSConfig(objInstParms.getReqDSID()).getDSName() + ")", mapArgs));
							} else {
								File  f   = new File( "." ,"out_DS_" + objInstParms.getDSConfig(objInstParms.getReqDSID()).getDSName() + ".log");
								System.out.println("Log File created :./out_DS_" + objInstParms.getDSConfig(objInstParms.getReqDSID()).getDSName() + ".log");
								PrintWriter tmpSessFile =  new PrintWriter(new FileWriter(f));
								objInstParms.bindUI(tmpSessFile);
								}
							objInstParms.updateLog(LangResCtrl.resStr(3103L,"SAS CM/Email Integration Engine Started.."));
							EmaMailSchedulingServices ObjServ=new EmaMailSchedulingServices(objInstParms);
							ObjServ.start();
							} catch (java.lang.Exception e) {
								System.out.println(e.toString());
							}
						}
					
			  }catch (java.lang.Exception e)	{
					System.out.println(e.toString());
			  }
		}
	}	
}
