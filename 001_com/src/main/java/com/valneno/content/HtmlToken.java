package com.valneno.content;

import com.valneno.util.Crypt;

import java.net.URLEncoder;

/**
 * Used to signify that an HTML version of this message is needed.  Renders a 1x1 tracking image
 * whose URL carries the encoded distribution id and recipient id.
 */
public class HtmlToken extends TagToken {

	static final long serialVersionUID = 7263646906299439891L;

	public static final String TAG = "SNIFF";

	public HtmlToken() {
		super(TAG);
	}

	/**
	 * Produces a piece of HTML representing this token.
	 */
	public String toString(QueryParameters qp, String uri, boolean recursed, boolean weblinks) throws ContentException {
		String retVal = "";
		// A null qp or a missing id parameter throws inside this block and is swallowed, so no
		// image is emitted, but following tokens still render.
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("<IMG HEIGHT=1 WIDTH=1 SRC=\"");
			sb.append(uri);
			sb.append("?q=");
			// Payload is "h;", the distribution id, ";" and the recipient id, encoded with Crypt
			// and then URL-encoded for the query string.
			sb.append(URLEncoder.encode(Crypt.encode("h;" + qp.getDistId() + ";" + qp.getIdParameter().toString())));
			sb.append("\">");
			retVal = sb.toString();
		} catch (Exception e) {
		}

		if (nextToken != null)
			retVal += nextToken.toString(qp, uri, recursed, weblinks);

		return retVal;
	}

	/**
	 * Produces a piece of HTML representing this token.
	 */
	public void toString(StringBuffer data, QueryParameters qp, String uri, boolean recursed, boolean weblinks) throws ContentException {
		String retVal = "";
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("<IMG HEIGHT=1 WIDTH=1 SRC=\"");
			sb.append(uri);
			sb.append("?q=");
			// Here the Crypt output is appended without URL encoding, unlike in the String form.
			sb.append(Crypt.encode("h;" + qp.getDistId() + ";" + qp.getIdParameter().toString()));
			sb.append("\">");
			retVal = sb.toString();

		} catch (Exception e) {
		}

		data.append(retVal);

		if (nextToken != null)
			nextToken.toString(data, qp, uri, recursed, weblinks);

	}

	public String getDebugStack() {
		StringBuffer retVal = new StringBuffer();
		retVal.append("HTML Sniff" + "\n");
		if (this.nextToken != null) {
			retVal.append(nextToken.getDebugStack());
		}
		return retVal.toString();
	}

	/**
	 * This token contributes no text of its own.
	 */
	public String toString(boolean qp) {
		if (nextToken != null)
			return nextToken.toString(qp);
		else
			return "";
	}

	public static void main(String[] args) {
		Token t1 = new ListToken(1, 2);

		System.out.println(t1.toTextRepresentation());

		Token t2 = new HtmlToken();

		System.out.println(t2.toTextRepresentation());

	}

}
