/*
 * Command-line tool that logs into a remote admin session over RMI and moves data source settings
 * between the server and local files. Saving writes each data source's properties to a file named
 * by its ID plus ".props"; loading reads those files back and pushes them to the server with the
 * group's delivery type IDs. The constructor connects first, then runs the chosen direction for
 * one group or, with group ID -1, for every group the session lists. Saving adds the ID and name
 * under reserved keys; loading strips them, takes the name from the file and keeps the server's
 * ID.
 */
package com.valneno.tools;

import com.valneno.clientcomms.common.AdminSession;
import com.valneno.clientcomms.common.ServerSessionFactory;
import com.valneno.common.DataSourceInfo;
import com.valneno.common.DataSourceProperties;
import com.valneno.common.Group;
import com.valneno.common.GroupDeliveryType;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.rmi.Naming;
import java.util.Properties;

public class DataSourceUpdater
{
  public AdminSession sess;

  public DataSourceUpdater(String host, int port, String user, String pass,
    boolean loading,
    int groupID)
    throws Exception
 {
   connect(host, port, user, pass);
   if (loading) {
     if (groupID == -1)
       loadAllDataSources();
     else
       loadAllDataSources(groupID);
   }
   else
   {
     if (groupID == -1)
       saveAllDataSources();
     else
       saveAllDataSources(groupID);
   }
 }

 public void connect(String host, int port, String user, String pass)
   throws Exception
 {
   ServerSessionFactory factory  = (ServerSessionFactory)Naming.lookup("rmi://" + host + ":" + port +"/SERVER-SESSION-FACTORY" );
   // sess must be set here before any save or load method runs, since all of them call through it.
   sess = (AdminSession) factory.login(user, pass, "CURR_REV_8" );

 }

 public void saveAllDataSources(int groupID) throws Exception
 {
   log("retrieving data sources for group " + groupID);
   DataSourceProperties[] pp = sess.getDataSourcePropertiesList(groupID);
   if(pp == null)
   {
     log( "none found!" );
     return;
   }
   log(pp.length + " data sources found.");
   for(int a=0; a<pp.length; a++)
   {
     DataSourceProperties p = pp[a];
     log("Saving data source " + p.getID() );
     Properties mp = p.getProperties();
     // The reserved keys are put into the object getProperties returned, so the name can be
     // restored on a later load.
     mp.put("x.datasource.id" , "" + p.getID());
     mp.put("x.datasource.name" , p.getName() );

     // Files go to the current working directory, for example ID 42 gives 42.props, and an
     // existing file is overwritten.
     String filename = p.getID() + ".props";
     FileOutputStream fos = new FileOutputStream(filename);
     try {
       mp.store( fos, null );
       fos.flush();
     } finally {
       fos.close();
     }
   }
 }

 public void saveAllDataSources() throws Exception
 {
   Group[] gg = sess.getGroupList();
   for (int a=0; a<gg.length; a++ ){
     saveAllDataSources( gg[a].getID() );
   }
 }

 public void loadAllDataSources(int groupID) throws Exception
 {
   DataSourceProperties[] pp = sess.getDataSourcePropertiesList(groupID);
   GroupDeliveryType[] ddtId = sess.getGroupDeliveryTypeList(groupID);
   // If either list is null the group is skipped without any log line.
   if (ddtId == null || pp == null)
     return;

   log("Trying to load " + pp.length + " data sources for group " + groupID);
   // Every update in this group is sent the same array of delivery type IDs, so it is built once
   // here.
   int[] ddtIdInt = new int[ ddtId.length ];
   for(int a=0; a<ddtId.length; a++)
     ddtIdInt[a] = ddtId[a].getDeliveryTypeID();

   for(int a=0; a<pp.length; a++)
   {
     DataSourceInfo p = pp[a];
     String filename = p.getID() + ".props";
     try {
       Properties mp = new Properties();
       FileInputStream fis = new FileInputStream(filename);
       try {
         mp.load(fis);
       } finally {
         fis.close();
       }
       String name = mp.getProperty("x.datasource.name");
       mp.remove("x.datasource.name");
       mp.remove("x.datasource.id");
       // The ID comes from the server's list, not the file, so a file's x.datasource.id value
       // never changes which data source is updated.
       DataSourceProperties p2 = new DataSourceProperties( p.getID(), name, mp );
       sess.updateDataSourceProperties( p2, ddtIdInt );
       log("Updated data source " + p.getID() );
     } catch(Exception ex) {
       log("Didn't update data source " + p.getID() );
     }
   }
 }

 public void loadAllDataSources() throws Exception
 {
   Group[] gg = sess.getGroupList();
   for (int a=0; a<gg.length; a++ ){
     loadAllDataSources( gg[a].getID() );
   }
 }

 public void log(String data)
 {
   System.out.println(data);
 }

 public void log(Throwable ex)
 {
   ex.printStackTrace(System.out);
 }

 public static void main(String[] args)
 {
   try
   {
     if( args.length != 5 && args.length != 6)
     {
       System.out.println("Usage: java com.valneno.tools.DataSourceUpdater <host> <port> <uname> <password> <load|save> [group-id]");
       return;
     }
     String host = args[0];
     int port = Integer.parseInt(args[1]);
     String uname = args[2];
     String password = args[3];
     // Any word other than load, in any letter case, means save.
     boolean loading = "load".equalsIgnoreCase(args[4]);
     // the group id is optional; -1 means all groups
     int groupID = -1;
     // With five arguments args[5] throws and the catch leaves -1; a non-numeric group ID likewise
     // falls back to all groups.
     try {
       groupID = Integer.parseInt(args[5]);
     } catch(Exception ex){}

     new DataSourceUpdater(host, port, uname, password, loading, groupID);
   }
   catch(Exception ex)
   {
     // Errors from the lookup, login or a save end the run with a stack trace.
     ex.printStackTrace();
   }

 }

}
