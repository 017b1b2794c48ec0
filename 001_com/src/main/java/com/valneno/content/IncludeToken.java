package com.valneno.content;

import com.valneno.datasource.Field;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Includes the content rendered at a given URL.
 */
public class IncludeToken extends TagToken {

	static final long serialVersionUID = 6994431941129603889L;

	public static final int DISPLAY_CONTENTS = 1;
	public static final int DISPLAY_NOTHING = 2;
	public static final int THROW_EXCEPTION = 3;

	/**
	 * Milliseconds to wait for the connection and for each read: two minutes, as long as the
	 * Oracle database resource's statements wait by default. A page that does not answer in time
	 * is a temporary failure, as other failures to fetch it are.
	 */
	private static final int TIMEOUT = 120000;

	private Field[] fields;

	private static String[] allowableSchemes;

	static {
		allowableSchemes = new String[] { "http://" };
	}

	public static final String TAG = "INCLUDE";

	public IncludeToken() {
		super();

		tag = TAG;
	}

	public IncludeToken(String _tag) {
		super(_tag);
		tag = _tag;
	}

	/**
	 * The charset that the response's Content-Type names, or ISO-8859-1, HTTP's default.
	 */
	private static String charset(URLConnection conn) {
		String type = conn.getContentType();
		int at = (type == null) ? -1 : type.toLowerCase().indexOf("charset=");
		if (at < 0) {
			return "ISO-8859-1";
		}
		return type.substring(at + 8).split(";")[0].replace('"', ' ').trim();
	}

	/**
	 * Checks the raw template, before any field substitution, so substituted values cannot change
	 * the scheme. A null url throws NullPointerException.
	 */
	private void validateUrl(String url) {
		boolean isAllowed = false;

		if (allowableSchemes != null) {
			for (int cnt = 0; cnt < allowableSchemes.length; cnt++) {
				if (url.startsWith(allowableSchemes[cnt])) {
					isAllowed = true;
				}
			}
		}

		if (isAllowed == false) {
			throw new IllegalArgumentException("Illegal URL - " + url);
		}
	}

	/**
	 * Retrieves a given URL, inserting field values into the URL as needed
	 * @param url	URL containing field tokens to replace.
	 * @param fields	Fields that could be placed into the URL.
	 */
	public IncludeToken(String url, Field[] fields) {
		this();
		this.fields = fields;
		// The URL is validated here and again on every render.
		validateUrl(url);
		params.put("URL", url);
	}

	/**
	 * Retrieves a given URL, inserting field values into the URL as needed
	 * @param url		URL containing field tokens to replace.
	 * @param values	Query parameters; String values are URL-encoded, Field values become field tokens.
	 * @param fields	Fields that could be placed into the URL.
	 */
	public IncludeToken(String url, Hashtable values, Field[] fields) {
		this();
		this.fields = fields;
		validateUrl(url);

		String p = null;
		// Pairs are joined with & in Hashtable order, which is unspecified. An empty table leaves
		// PARAMS unset.
		for (Enumeration en = values.keys(); en.hasMoreElements();) {
			if (p == null) {
				p = "";
			}
			String key = (String) en.nextElement();
			Object value = values.get(key);
			String param = null;

			// String values are URL-encoded now. Any other value must be a Field and becomes an
			// ACFIELD tag resolved per recipient at render time; anything else throws
			// ClassCastException.
			if (value instanceof String) {
				param = key + "=" + URLEncoder.encode((String) value);
			} else {
				param = key + "=<#ACFIELD NAME=" + ((Field) value).getFullName() + "#>";
			}

			p += param;

			if (en.hasMoreElements()) {
				p += "&";
			}
		}

		params.put("URL", url);
		if (p != null) {
			params.put("PARAMS", p);
		}
	}

	/**
	 * Creates an include token identified by id.
	 * @param id	The id of the included content.
	 */
	public IncludeToken(int id) {
		// This constructor sets no URL, so a render fails in validateUrl with NullPointerException
		// before the try block, and that exception is not wrapped.
		params.put("ID", new Integer(id));
	}

	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
		return (String) params.get("URL");
	}

	/**
	 * @return Returns the params.
	 */
	public String getParams() {
		return (String) params.get("PARAMS");
	}

	/**
	 * Sets the fields to be used when filling in any tokens in the URL.
	 */
	public void setFields(Field[] fields2) {
		fields = fields2;
	}

	/**
	 * Sets the id for the INCLUDE token, if there is one.
	 * @param id	ID of INCLUDE
	 */
	public void setId(int id) {
		params.put("ID", new Integer(id));
	}

	/**
	 * Gets the id for the INCLUDE token, or -1 if there is none.
	 */
	public int getId() {
		Integer i = (Integer) params.get("ID");
		int retVal = -1;
		if (i != null) {
			retVal = i.intValue();
		}

		return retVal;
	}

	/**
	 * Collects the redirects of the following tokens.
	 * @param redirVec	List the redirects are added to.
	 */
	public void getRedirects(Vector redirVec) {
		// An include contributes no redirects of its own.
		if (this.nextToken != null) {
			nextToken.getRedirects(redirVec);
		}

	}

	/**
	 * Adds the fields used in the URL, its parameters and the following tokens.
	 * @param fields	List the field names are added to.  Errors while parsing the URL are ignored.
	 */
	public void attachFields(Vector fields) {
		try {
			// The URL and PARAMS are parsed as toString joins them. Any failure while parsing is
			// ignored.
			Token qp = MessageBodyParser.parse(getUrl() + (getParams() != null ? "?" + getParams() : ""), this.fields);
			qp.attachFields(fields);
		} catch (Throwable e1) {
		}

		if (nextToken != null) {
			nextToken.attachFields(fields);
		}
	}

	/**
	 * Retrieves a web page and returns its content.  Field tokens in the configured URL and parameters are replaced
	 * with the values in p.
	 * @param p		Parameters containing column names and values to be used to replace any field tokens in the URL
	 */
	public String toString(QueryParameters p, String uri, boolean recursed, boolean weblinks) throws ContentException {
		// behavior never changes from DISPLAY_CONTENTS, so only that branch of the switch below
		// runs.
		int behavior = DISPLAY_CONTENTS;
		// This runs before the try, so an IllegalArgumentException is not turned into a
		// TemporaryContentException.
		validateUrl(getUrl());

		String retVal = "";
		StringBuffer strBuff = new StringBuffer();
		String url = getUrl();
		String params = getParams();
		if (params != null) {
			// A URL u with PARAMS a=1&b=2 becomes u?a=1&b=2 before fields are resolved.
			url += "?" + params;
		}

		try {
			Token qp = MessageBodyParser.parse(url, fields);

			// The third argument is the flag FieldToken uses to URL-encode its value, so each
			// substituted value stays within its query parameter.
			String resolvedUrl = qp.toString(p, uri, true, false);

			URL configuredUrl = new URL(resolvedUrl);

			URLConnection conn = configuredUrl.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);

			HttpURLConnection httpConn = null;
			if (conn instanceof HttpURLConnection) {
				httpConn = (HttpURLConnection) conn;

				// This is a static setting and changes redirect handling for every
				// HttpURLConnection in the JVM.
				HttpURLConnection.setFollowRedirects(true);

				int retrieved = -1;
				try
				{
					// A FileNotFoundException here triggers exactly one more call; if that also
					// fails, the Throwable handler below catches it.
					retrieved = httpConn.getResponseCode();
				}
				catch (FileNotFoundException fnfe)
				{
					//If this doesn't work, try it one more time.
					retrieved = httpConn.getResponseCode();
				}
				
				// Only 200 lets the body be read; every other code throws.
				switch ( retrieved ) {
					case HttpURLConnection.HTTP_OK: {
						//Do nothing
					}
					break;
					
					// Each code listed here becomes a TemporaryContentException that carries the
					// code.
					case HttpURLConnection.HTTP_CREATED:				// 201
					case HttpURLConnection.HTTP_ACCEPTED:				// 202
					case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:		// 203
					case HttpURLConnection.HTTP_NO_CONTENT:				// 204
					case HttpURLConnection.HTTP_RESET:					// 205
					case HttpURLConnection.HTTP_PARTIAL:				// 206
					case HttpURLConnection.HTTP_MULT_CHOICE:			// 300
					case HttpURLConnection.HTTP_MOVED_PERM:				// 301
					case HttpURLConnection.HTTP_MOVED_TEMP:				// 302
					case HttpURLConnection.HTTP_SEE_OTHER:				// 303
					case HttpURLConnection.HTTP_NOT_MODIFIED:			// 304
					case HttpURLConnection.HTTP_USE_PROXY:				// 305
					case HttpURLConnection.HTTP_UNAUTHORIZED:			//401
					case HttpURLConnection.HTTP_PAYMENT_REQUIRED:		//402
					case HttpURLConnection.HTTP_FORBIDDEN:				//403
					case HttpURLConnection.HTTP_NOT_FOUND:				//404
					case HttpURLConnection.HTTP_NOT_ACCEPTABLE:			//406
					case HttpURLConnection.HTTP_PROXY_AUTH:				//407
					case HttpURLConnection.HTTP_CONFLICT:				//409
					case HttpURLConnection.HTTP_GONE:					//410
					case HttpURLConnection.HTTP_LENGTH_REQUIRED:		//411
					case HttpURLConnection.HTTP_PRECON_FAILED:			//412
					case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:		//413
					case HttpURLConnection.HTTP_REQ_TOO_LONG:			//414
					case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:		//415
					case HttpURLConnection.HTTP_INTERNAL_ERROR:			//500
					case HttpURLConnection.HTTP_BAD_GATEWAY:			//502
					case HttpURLConnection.HTTP_UNAVAILABLE:			//503
					case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:		//504
					case HttpURLConnection.HTTP_VERSION:				//505
						throw new TemporaryContentException("HTTP Error Code " + httpConn.getResponseCode()
							+ " Received in WebInsert", httpConn.getResponseCode());

					// 400 is the only code treated as a permanent failure.
					case HttpURLConnection.HTTP_BAD_REQUEST:			//400
						throw new PermanentContentException("HTTP BAD_REQUEST Error received in WebInsert",
							httpConn.getResponseCode());

					// Any code not listed, such as 405, 408, 501 or -1 for an unparsable response,
					// is also temporary.
					default: {
						throw new TemporaryContentException("Unable to retrieve web content at " + resolvedUrl + 
							": response code was " + httpConn.getResponseCode(), 
						httpConn.getResponseCode());
					}
				}
			}

			switch (behavior) {
				case DISPLAY_CONTENTS: {
					int i;
					// The body is decoded in the charset its Content-Type names.
					InputStreamReader is = new InputStreamReader(conn.getInputStream(), charset(conn));
					try {
						while ((i = is.read()) != -1) {
							strBuff.append((char) i);
						}
						retVal = strBuff.toString();
					} finally {
						is.close();
					}
				}
				break;
				case DISPLAY_NOTHING: {
					retVal = "";
				}
				break;
				case THROW_EXCEPTION: {
					ContentException ce =
						new ContentException(
							"Unable to retrieve URL ["
								+ resolvedUrl
								+ "]: response was \""
								+ httpConn.getResponseCode()
								+ " "
								+ httpConn.getResponseMessage()
								+ "\"",
							8002);
					throw ce;
				}
			}
		} catch (ContentException cx) {
			// Content exceptions pass through unchanged so the Throwable handler does not rewrap
			// them.
			throw cx;
		} catch (Throwable t) {
			// Every other failure becomes temporary; the message shows the URL before field
			// substitution.
			throw new TemporaryContentException(
				"Unable to retrieve web content for URL [" + url + "]",
				t);
		}

		// Following tokens render only when the fetch succeeded.
		if (nextToken != null) {
			retVal += nextToken.toString(p, uri, recursed, weblinks);
		}

		return retVal;
	}

	/**
	 * Retrieves a web page and appends its content.  Field tokens in the configured URL and parameters are replaced
	 * with the values in p.
	 * @param p		Parameters containing column names and values to be used to replace any field tokens in the URL
	 */
	public void toString(
		StringBuffer data,
		QueryParameters p,
		String uri,
		boolean recursed,
		boolean weblinks) throws ContentException {
		// Same flow and status handling as the String form, streaming the body straight into data.
		int behavior = DISPLAY_CONTENTS;
		validateUrl(getUrl());

		String url = getUrl();
		String params = getParams();
		if (params != null) {
			url += "?" + params;
		}

		try {
			Token qp = MessageBodyParser.parse(url, fields);

			String resolvedUrl = qp.toString(p, uri, true, false);

			URL configuredUrl = new URL(resolvedUrl);

			URLConnection conn = configuredUrl.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);

			HttpURLConnection httpConn = null;
			if (conn instanceof HttpURLConnection) {
				httpConn = (HttpURLConnection) conn;

				HttpURLConnection.setFollowRedirects(true);

				int retrieved = -1;
				try
				{
					retrieved = httpConn.getResponseCode();
				}
				catch (FileNotFoundException fnfe)
				{
					//If this doesn't work, try it one more time.
					retrieved = httpConn.getResponseCode();
				}

				switch (retrieved) {
					case HttpURLConnection.HTTP_OK: {
						//Do nothing
					}
					break;
						
					case HttpURLConnection.HTTP_CREATED:				// 201
					case HttpURLConnection.HTTP_ACCEPTED:				// 202
					case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:		// 203
					case HttpURLConnection.HTTP_NO_CONTENT:				// 204
					case HttpURLConnection.HTTP_RESET:					// 205
					case HttpURLConnection.HTTP_PARTIAL:				// 206
					case HttpURLConnection.HTTP_MULT_CHOICE:			// 300
					case HttpURLConnection.HTTP_MOVED_PERM:				// 301
					case HttpURLConnection.HTTP_MOVED_TEMP:				// 302
					case HttpURLConnection.HTTP_SEE_OTHER:				// 303
					case HttpURLConnection.HTTP_NOT_MODIFIED:			// 304
					case HttpURLConnection.HTTP_USE_PROXY:				// 305
					case HttpURLConnection.HTTP_UNAUTHORIZED:			//401
					case HttpURLConnection.HTTP_PAYMENT_REQUIRED:		//402
					case HttpURLConnection.HTTP_FORBIDDEN:				//403
					case HttpURLConnection.HTTP_NOT_FOUND:				//404
					case HttpURLConnection.HTTP_NOT_ACCEPTABLE:			//406
					case HttpURLConnection.HTTP_PROXY_AUTH:				//407
					case HttpURLConnection.HTTP_CONFLICT:				//409
					case HttpURLConnection.HTTP_GONE:					//410
					case HttpURLConnection.HTTP_LENGTH_REQUIRED:		//411
					case HttpURLConnection.HTTP_PRECON_FAILED:			//412
					case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:		//413
					case HttpURLConnection.HTTP_REQ_TOO_LONG:			//414
					case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:		//415
					case HttpURLConnection.HTTP_INTERNAL_ERROR:			//500
					case HttpURLConnection.HTTP_BAD_GATEWAY:			//502
					case HttpURLConnection.HTTP_UNAVAILABLE:			//503
					case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:		//504
					case HttpURLConnection.HTTP_VERSION:				//505
						throw new TemporaryContentException("HTTP Error Code " + httpConn.getResponseCode()
							+ " Received in WebInsert", httpConn.getResponseCode());

					case HttpURLConnection.HTTP_BAD_REQUEST:			//400
						throw new PermanentContentException("HTTP BAD_REQUEST Error received in WebInsert",
							httpConn.getResponseCode());

					default: {
						throw new TemporaryContentException("Unable to retrieve web content at " + resolvedUrl + 
							": response code was " + httpConn.getResponseCode(), 
						httpConn.getResponseCode());
					}
				}
			}

			switch (behavior) {
				case DISPLAY_CONTENTS: {
					int i;
					InputStreamReader is = new InputStreamReader(conn.getInputStream(), charset(conn));
					try {
						while ((i = is.read()) != -1) {
							// If reading fails partway, the characters already appended stay in data.
							data.append((char) i);
						}
					} finally {
						is.close();
					}
				}
				break;
				case DISPLAY_NOTHING: {
				}
				break;
				case THROW_EXCEPTION: {
					ContentException ce =
						new ContentException(
							"Unable to retrieve URL ["
								+ resolvedUrl
								+ "]: response was \""
								+ httpConn.getResponseCode()
								+ " "
								+ httpConn.getResponseMessage()
								+ "\"",
							8002);
					throw ce;
				}
			}
		} catch (ContentException cx) {
			throw cx;
		} catch (Throwable t) {
			throw new TemporaryContentException(
				"Unable to retrieve web content for URL [" + url + "]",
				t);
		}

		if (nextToken != null) {
			nextToken.toString(data, p, uri, recursed, weblinks);
		}

	}

	public String getDebugStack() {
		StringBuffer retVal = new StringBuffer();
		String url = getUrl();

		retVal.append("Include:  " + url + "\n");

		if (this.nextToken != null) {
			retVal.append(nextToken.getDebugStack());
		}
		return retVal.toString();
	}

	public String toString(boolean qp) {
		if (nextToken != null)
			return nextToken.toString(qp);
		else
			return "";
	}

	public static void main(String[] args) {
		// Runs one sample include; any error is discarded.
		try {
			Field[] fields = { new Field("CUST.C_ID", 2, false), new Field("CUST.C_FIRST", 1, false), new Field("CUST.C_LAST", 1, false)};
			String urlTemplate = "http://www.publisher.example/index.html?id=<#ACFIELD NAME=\"CUST.C_ID\"#>";
			Token t1 = new IncludeToken(urlTemplate, fields);
			HashParameters params = new HashParameters();
			params.put("CUST.C_ID", new Integer(2138));
			params.put("CUST.C_FIRST", "John");
			params.put("CUST.C_LAST", "Doe");
			
			System.out.println(t1.toString( params, null, false ) );

		} catch (Throwable t) {
		}

	}

}
