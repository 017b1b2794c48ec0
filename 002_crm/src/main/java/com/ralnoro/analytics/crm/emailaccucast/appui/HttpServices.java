/*
 * Runs a line-based service broker on a TCP port. main accepts each connection and hands it to its
 * own ClientThread, which first writes a plain-text HTTP/1.0 200 header and then scans the request
 * lines for a service tag. Parameters found on any line are kept in one map for the whole
 * connection. Each recognised service builds a fresh SessionParms from the XML config path and
 * passes it to a content builder or to the e-mail scheduler. Replies are written as tagged lines
 * on the same socket, and the connection closes at the first empty line or at end of input.
 */
package com.ralnoro.analytics.crm.emailaccucast.appui;

import com.ralnoro.analytics.crm.emailaccucast.I18NResource.LangResCtrl;
import com.ralnoro.analytics.crm.emailaccucast.businessobj.EmailSchedBean;
import com.ralnoro.analytics.crm.emailaccucast.sasaccubuilder.Accu2ContentBuilder;
import com.ralnoro.analytics.crm.emailaccucast.services.EmaMailSchedulingServices;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class HttpServices 
{

	/**
	 * Serves one connection per instance; main must call setXMLFilePath before start, because
	 * getSessionParms reads the path for every service call.
	 */
	static class ClientThread extends Thread  
	{
		Socket client;
		String sXMLFilePath; 
		private void setXMLFilePath(String newVal)
		{
			sXMLFilePath=newVal;
		}
		
		ClientThread(Socket client)  
		{
			this.client = client;
		}

		// The session of one request selects the data source given by DSID (else the first one
		// configured) with its SQL locale, and the first media configured
		private SessionParms getSessionParms(HashMap hmParms)
		{
			// A new SessionParms is read from the config path on each call, so every service
			// request in a connection gets its own session object.
			SessionParms objParms=new SessionParms(sXMLFilePath);
			String sDSID=(String)hmParms.get(LangResCtrl.resStr(3050L,"DSID"));
			if (sDSID!=null) objParms.setReqDSID(Integer.parseInt(sDSID)); else objParms.getDSConfig((String)objParms.getDSConfigTypes().get(0));
			objParms.getSQLLocales().setDBLocale(objParms.getDSConfig(objParms.getReqDSID()).getDBSQLLocale());
			objParms.getMediaParms((String)objParms.getMediaTypes().get(0));
			return objParms;
		}
	
		public void run() 
		{
			String s;
			// A request line holds <SERVICEREQ>name</SERVICEREQ>, optionally followed by <PARMS>[name=value;]</PARMS>
			// An empty line ends the request
			String sServReq;
			// Parameters collect across all request lines of one connection, so a key sent on a
			// later line replaces the value sent on an earlier one.
			HashMap hmParms=new HashMap();
			PrintWriter out=null;
			try
			{
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			out= new PrintWriter( new OutputStreamWriter( client.getOutputStream() ) );
			// The status header is written before any input is read, so every connection gets a
			// 200 reply, even one that carries no valid service tag.
			out.print(LangResCtrl.resStr(3007L,"HTTP/1.0 200\nContent-Type: text/plain\n\n"));
			while((s = in.readLine()) != null)
			{
				  if (s.length() == 0) {
					  break;
				  } 
				// The tag must appear after the first character of the line (index greater than
				// 0), so a line that begins with the tag is ignored. Each matching line is echoed
				// back in a SERVRESP element before it is parsed.
				if  (s.indexOf(LangResCtrl.resStr(3008L,"<SERVICEREQ>"),0)>0)
			    {
						  HashMap mapArgs = new HashMap();
						  mapArgs.put("%1",s);
						  System.out.println(LangResCtrl.resTKNStr(3009L,"XML Service Request Tag located in :" + s, mapArgs));
						  mapArgs.clear();
						  mapArgs.put("%1",s);
						  out.println(LangResCtrl.resTKNStr(3010L,"<SERVRESP>Valid Service Request Tag Passed : " + s + "</SERVRESP>", mapArgs));
			              int startTag=s.indexOf(LangResCtrl.resStr(3008L,"<SERVICEREQ>"),0);
			              int endTag=s.indexOf(LangResCtrl.resStr(3011L,"</SERVICEREQ>"),startTag);
			              if (endTag>0)
			              {
			                  // 12 and 13 are the lengths of the opening and closing service tags.
			                  // For "GET /<SERVICEREQ>GETCONTENTLIST</SERVICEREQ>" the name is
			                  // GETCONTENTLIST, and the rest of the line after the closing tag is
			                  // checked for parameters.
			                  sServReq=s.substring(startTag + 12, endTag);
							  String sParms=s.substring(endTag+13);
							  // Parameters count only when <PARMS> follows the closing service tag
							  // directly, compared without regard to case.
							  if (sParms.length()>=7 && sParms.substring(0,7).equalsIgnoreCase(LangResCtrl.resStr(3012L,"<PARMS>")))
						      {
								int startParmsTag=s.indexOf(LangResCtrl.resStr(3012L,"<PARMS>") ,8);
								int endParmsTag=s.indexOf(LangResCtrl.resStr(3013L,"</PARMS>"),startTag);
								mapArgs.clear();
								mapArgs.put("%1",s.substring(startParmsTag + 7, endParmsTag));
								System.out.println(LangResCtrl.resTKNStr(3014L,"Parms String : " + s.substring(startParmsTag + 7, endParmsTag), mapArgs));
								String sParmsVal=s.substring(startParmsTag + 7, endParmsTag);
								// Each ';'-separated token needs an '=' after at least one
								// character. The key is the text before the first '=', and the
								// value is the rest with %20 turned into spaces and trimmed. For
								// example, "NAME=Spring%20Offer ;MEDIA=X" gives NAME="Spring
								// Offer" and MEDIA="X", while "=5" or "FLAG" is dropped.
								StringTokenizer st1=new StringTokenizer(sParmsVal,LangResCtrl.resStr(3015L,";"));
								while (st1.hasMoreTokens())
								 {
									String sParmToken=st1.nextToken();
									if (sParmToken.indexOf(LangResCtrl.resStr(3016L,"="))>0)
									{ 
									  String sKey=sParmToken.substring(0,sParmToken.indexOf(LangResCtrl.resStr(3016L,"=")));
									  String sValueHTTP=sParmToken.substring(sParmToken.indexOf(LangResCtrl.resStr(3016L,"="))+1);
									  // Decode URL-encoded spaces
									  String sValue=sValueHTTP.replace(LangResCtrl.resStr(3017L,"%20")," ");
									  sValue=sValue.trim();
									  hmParms.put(sKey,sValue);
									}
								 }
							  } // Parms Present

								// Service names are matched without regard to case in separate
								// checks; a name that matches none gets only the echoed SERVRESP
								// line.
								if (sServReq.equalsIgnoreCase(LangResCtrl.resStr(3018L,"GETCONTENTLIST")))
								{
								out.println(LangResCtrl.resStr(3019L,"<ACCUCONTENTLIST>"));
								Accu2ContentBuilder objContentBuilder=new Accu2ContentBuilder(getSessionParms(hmParms));
								ArrayList objList=objContentBuilder.getContentList();
								// Entries are numbered from 1 in their element names, so a list
								// [A, B] is written as <CONTENT1>A</CONTENT1> then
								// <CONTENT2>B</CONTENT2>.
								for ( int i=0 ; i<objList.size();i++)
								{
									mapArgs.clear();
									mapArgs.put("%1",Integer.toString(i+1));
									mapArgs.put("%2",objList.get(i));
									mapArgs.put("%3",Integer.toString(i+1));

									out.println(LangResCtrl.resTKNStr(3020L,"<CONTENT" + (i+1) + ">" + (String)objList.get(i) + "</CONTENT" + (i+1) + ">", mapArgs));
								}
								objList=null;
								objContentBuilder=null;
								out.println(LangResCtrl.resStr(3021L,"</ACCUCONTENTLIST>"));
								}

								if (sServReq.equalsIgnoreCase(LangResCtrl.resStr(3022L,"SHOWACCUTEMPLATE")))
								{
								out.println(LangResCtrl.resStr(3023L,"<ACCUPREVIEW>"));
								String sContentReqd=(String)hmParms.get(LangResCtrl.resStr(3024L,"NAME"));
								String sMediaType=(String)hmParms.get(LangResCtrl.resStr(3025L,"MEDIA"));
								// NAME and MEDIA may be absent, in which case null is passed on;
								// the same builder is asked for the HTML form and then for the
								// text form.
								Accu2ContentBuilder objContentBuilder=new Accu2ContentBuilder(getSessionParms(hmParms));
								String sContentHtml=objContentBuilder.getContent(sContentReqd,LangResCtrl.resStr(3026L,"HTML"),sMediaType);
								mapArgs.clear();
								mapArgs.put("%1",sContentHtml);
								out.println(LangResCtrl.resTKNStr(3027L,"...HTML :" + sContentHtml, mapArgs));
								String sContentText=objContentBuilder.getContent(sContentReqd,LangResCtrl.resStr(3028L,"TEXT"),sMediaType);
								mapArgs.clear();
								mapArgs.put("%1",sContentText);
								out.println(LangResCtrl.resTKNStr(3029L,"...TEXT :" + sContentText, mapArgs));
								out.println(LangResCtrl.resStr(3030L,"</ACCUPREVIEW>"));
								}

								if (sServReq.equalsIgnoreCase(LangResCtrl.resStr(3031L,"PREVACCUCONTENT")))
								{
									out.println(LangResCtrl.resStr(3032L,"<ACCUPREVIEW>"));
									String sContentReqd=(String)hmParms.get(LangResCtrl.resStr(3024L,"NAME"));
									String sMediaType=(String)hmParms.get(LangResCtrl.resStr(3025L,"MEDIA"));
									// Uses the same reply layout as SHOWACCUTEMPLATE, but the
									// content comes from getPreview instead of getContent.
									Accu2ContentBuilder objContentBuilder=new Accu2ContentBuilder(getSessionParms(hmParms));
									String sContentHtml=objContentBuilder.getPreview(sContentReqd,LangResCtrl.resStr(3026L,"HTML"),sMediaType);
									mapArgs.clear();
									mapArgs.put("%1",sContentHtml);
									out.println(LangResCtrl.resTKNStr(3027L,"...HTML :" + sContentHtml, mapArgs));
									sContentHtml=objContentBuilder.getPreview(sContentReqd,LangResCtrl.resStr(3028L,"TEXT"),sMediaType);
									mapArgs.clear();
									mapArgs.put("%1",sContentHtml);
									out.println(LangResCtrl.resTKNStr(3029L,"...TEXT :" + sContentHtml, mapArgs));
									out.println(LangResCtrl.resStr(3033L,"</ACCUPREVIEW>"));
								}

								if (sServReq.equalsIgnoreCase(LangResCtrl.resStr(3034L,"SENDVIAEMAIL")))
								{
								EmaMailSchedulingServices objCampScheduler=new EmaMailSchedulingServices(getSessionParms(hmParms));
								EmailSchedBean objSchedParms=new EmailSchedBean();
								// CAMPID, COMMID and DSID are parsed as numbers here, outside the
								// inner try. A missing or non-numeric value therefore throws out
								// of run instead of producing a TRANSDETS reply, and the finally
								// block then closes the socket.
								objSchedParms.setCMCampID(Double.parseDouble((String)hmParms.get(LangResCtrl.resStr(3035L,"CAMPID"))));
								objSchedParms.setCMCampCode((String)hmParms.get(LangResCtrl.resStr(3036L,"CAMPCODE")));
								objSchedParms.setCMCommID(Double.parseDouble((String)hmParms.get(LangResCtrl.resStr(3037L,"COMMID"))));
								objSchedParms.setCMCommCode((String)hmParms.get(LangResCtrl.resStr(3038L,"COMMCODE")));
								objSchedParms.setCMHoldingTableName((String)hmParms.get(LangResCtrl.resStr(3039L,"HOLDTBL")));
								objSchedParms.setCMMediaType((String)hmParms.get(LangResCtrl.resStr(3040L,"MEDIATYPE")));
								objSchedParms.setCMRecipListName((String)hmParms.get(LangResCtrl.resStr(3041L,"RECIPLIST")));
								objSchedParms.setCampName((String)hmParms.get(LangResCtrl.resStr(3042L,"CAMPNAME")));
								objSchedParms.setFromName((String)hmParms.get(LangResCtrl.resStr(3043L,"FROMNAME")));
								objSchedParms.setReplyTo((String)hmParms.get(LangResCtrl.resStr(3044L,"REPLYTO")));
								objSchedParms.setSubject((String)hmParms.get(LangResCtrl.resStr(3045L,"SUBJECT")));
								objSchedParms.setTemplateName((String)hmParms.get(LangResCtrl.resStr(3046L,"TEMPLATE")));
								objSchedParms.setCategory((String)hmParms.get(LangResCtrl.resStr(3047L,"CATEGORY")));
								objSchedParms.setDeliveryType((String)hmParms.get(LangResCtrl.resStr(3048L,"DELIVERYTYPE")));
								objSchedParms.setDfltList((String)hmParms.get(LangResCtrl.resStr(3049L,"DEFLIST")));
								objSchedParms.setDsid(Long.parseLong((String)hmParms.get(LangResCtrl.resStr(3050L,"DSID"))));
								objSchedParms.setStartOffset((String)hmParms.get(LangResCtrl.resStr(3051L,"STARTOFFSET")));
								objSchedParms.setDurationPeriod((String)hmParms.get(LangResCtrl.resStr(3052L,"DURPERIOD")));
								objSchedParms.setIncludeHdr((String)hmParms.get(LangResCtrl.resStr(3053L,"INCHEADER")));
								objSchedParms.setIncludeFtr((String)hmParms.get(LangResCtrl.resStr(3054L,"INCFOOTER")));
								// The status date is the moment this request is handled.
								objSchedParms.setComStatusDt(new java.util.Date());

								try
								{
								// Failures while scheduling are caught and sent back as a
								// TRANSDETS line with the exception message. On success, the reply
								// carries the id read from the bean after this call.
								objCampScheduler.prepareEmailIntegrationTask(objSchedParms);
											mapArgs.clear();
											mapArgs.put("%1",Long.toString(objSchedParms.getId()));
											mapArgs.put("%2",(String)hmParms.get("CAMPCODE"));
											mapArgs.put("%3",(String)hmParms.get("COMMCODE"));
									out.println(LangResCtrl.resTKNStr(3055L,"<TRANSDETS>ValneNo Campaign " + objSchedParms.getId() + " ... Successfully Scheduled for CM Camp [" + (String)hmParms.get("CAMPCODE") + "],Comm [" + (String)hmParms.get("COMMCODE") + "]  </TRANSDETS>", mapArgs));
								}
								catch (Exception e)
								{
									out.println(LangResCtrl.resStr(3056L,"<TRANSDETS>" + e.getMessage() + "</TRANSDETS>"));
								}
								objCampScheduler=null;
								}

						   } // End Tag Located 
				    } // Tag Service Req Located 
				} //While String Loop
			    out.close();
			    in.close();
			    client.close();
			  } catch (IOException ioe) 
			    {
			    	System.out.println(ioe.getMessage());
			    }
			  finally
			    {
			    	// Runs on every exit, including unchecked exceptions from parameter parsing,
			    	// so the writer and socket are closed even after a failure.
			    	if (out!=null) out.close();
			    	try { client.close(); } catch (IOException e) { }
			    }
		}        
	}
	/**
	 * Expects the XML config path and a port. A port of 0 or less only prints a message, and a
	 * non-numeric port lands in the outer catch, which prints the exception message.
	 */
	public static void main(String args[]) 
	{
		try{
					if (args.length != 2 )     {
						System.out.println(LangResCtrl.resStr(3000L,"HttpServices (Web Service Broker)   Syntax: HttpServices {XML ConfigFile Path+Name} {Operating Port}"));
					}  else   {
						String sXMLFilePath=args[0];
						int port=Integer.parseInt(args[1]);
						if (port>0)
						{
							HashMap mapArgs = new HashMap();
							mapArgs.put("%1",Integer.toString(port));
							System.out.println(LangResCtrl.resTKNStr(3001L,"Email Integration .. HTTP Services Broker ... Services on {hostserver}:" + port + "  using [XMLServiceRequest tag] [XMLParms] ", mapArgs));
							System.out.println(LangResCtrl.resStr(3002L,"Tags : GETCONTENTLIST     .. return list containing the ValneNo Content (Template List)"));
							System.out.println(LangResCtrl.resStr(3003L,"     : SHOWACCUTEMPLATE   .. return text/html VIEW of CONTENT TEMPLATE"));
							System.out.println(LangResCtrl.resStr(3004L,"     : PREVACCUCONTENT    .. return text/html VIEW of CONTENT PREVIEW"));
							System.out.println(LangResCtrl.resStr(3005L,"     : SENDVIAEMAIL       .. Issue a Direct eMail Delivery as defined by the Parameters (Initially via Valneno V2)"));
							ServerSocket ss = new ServerSocket(port);
							// Accepts connections forever, starting one thread per connection; the
							// path is set before start so the thread already has it when it runs.
							while (true) {
								Socket client = ss.accept();
								ClientThread t = new ClientThread(client);
								t.setXMLFilePath(sXMLFilePath);
								t.start();
								}
						}  else {
								System.out.println(LangResCtrl.resStr(3006L,"HTTP port not specified .."));
								}
					} // Parms
		} catch (Exception e )
		{
			System.out.println(e.getMessage());
		}
	} // Main
} // Class
