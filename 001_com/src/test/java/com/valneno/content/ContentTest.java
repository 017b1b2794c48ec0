/*
 * Parses message templates into one tree per MIME type and renders them for a single recipient
 * held in a HashParameters record. The Content must be given its valid tables before parse,
 * because each field a tag names is checked against them. Include tags are fetched over HTTP from
 * a server on the loopback address, so the tests need no outside network. The first test also
 * writes a parsed tree back to template text and reads it in again, and the last test covers the
 * exceptions a bad tag raises.
 */
package com.valneno.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valneno.common.ValnenoException;
import com.valneno.datasource.Field;
import com.valneno.datasource.Table;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Message bodies in the template language, parsed and rendered per recipient as a delivery agent
 * does with the content the Kernel hands out.
 */
class ContentTest {

	/**
	 * Click-through base handed to getParsedTree; each rendered link is matched only as this URL
	 * followed by "?q=" and a payload.
	 */
	static final String CLICKTHRU = "http://127.0.0.1/ct";

	/**
	 * Each call builds a new CUST table, so a test that adds a field changes only its own copy;
	 * C_ID is the one non-nullable field and the table's id.
	 */
	static Table custTable() {
		Table t = new Table("CUST");
		t.addField(new Field("C_ID", Field.NUMBER, false));
		t.addField(new Field("EMAIL", Field.STRING, true));
		t.addField(new Field("NAME", Field.STRING, true));
		t.addField(new Field("CITY", Field.STRING, true));
		t.addField(new Field("BALANCE", Field.NUMBER, true));
		t.addField(new Field("JOINED", Field.DATE, true));
		t.addID("C_ID");
		return t;
	}

	@Test
	void rendersEveryTokenKindForARecipient() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress() when the
		// include URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Echoes the raw query after "inc:", so the expected text shows how the field embedded in
		// the include URL was encoded; no Content-Type is set.
		server.createContext("/inc", x -> {
			byte[] b = ("inc:" + x.getRequestURI().getRawQuery()).getBytes("ISO-8859-1");
			x.sendResponseHeaders(200, b.length);
			try (OutputStream os = x.getResponseBody()) { os.write(b); }
		});
		server.start();
		try {
			Content content = new Content();
			content.setValidTables(new Table[] { custTable() });
			// With the record below, JOINED 2001-03-04 is before 2001-06-01 and BALANCE 150.25 is
			// at least 100, so the first ACIF gives " gold"; "Smith Café" sorts after 'M' because
			// 'S' follows 'M', so the second gives " N-Z".
			String plain = "Grüße <#ACFIELD NAME=\"CUST.NAME\" FORMAT=\"UPPER\"#>, <#ACFIELD NAME=\"CUST.BALANCE\" SIZE=2#>"
				+ " <#ACFIELD NAME=\"CUST.JOINED\" FORMAT=\"yyyy-MM-dd\"#>"
				+ "<#ACIF COND=\"CUST.JOINED < '2001-06-01 00:00:00' AND CUST.BALANCE >= 100\"#> gold<#ACELSE#> plain<#ACENDIF#>"
				+ "<#ACIF COND=\"CUST.NAME > 'M'\"#> N-Z<#ACENDIF#>"
				+ " [<#ACINCLUDE URL=\"http://127.0.0.1:" + server.getAddress().getPort() + "/inc?c=<#ACFIELD NAME=\"CUST.CITY\"#>\"#>]"
				+ " <#ACREDIR URL=\"http://shop.example/\"#> <#ACLIST LISTID=\"2\" TYPE=\"UNSUB\"#>"
				+ " <#ACTODAY FORMAT=\"yyyy\"#> <#ACSTART FORMAT=\"yyyy-MM-dd\" MOD=\"1\"#>";
			// Both parts go into the same Content; the HTML part adds an ACSNIFF tag.
			content.parse("text/plain", plain);
			content.parse("text/html", "<p><#ACSTART FORMAT=\"yyyy-MM-dd\" MOD=\"1\"#></p><#ACSNIFF#>");

			// the builder selects the fields the content uses, the include's URL among them
			assertTrue(Arrays.asList(content.getRelevantFields()).containsAll(Arrays.asList(
				"CUST.NAME", "CUST.BALANCE", "CUST.JOINED", "CUST.CITY")));

			// saving a distribution gives each redirect its id
			Vector redirects = new Vector();
			// Only the single ACREDIR shows up here; the ACLIST and ACSNIFF tags add no redirect,
			// since the vector holds exactly one.
			content.getRedirects(redirects);
			assertEquals(1, redirects.size());
			((RedirectToken)redirects.elementAt(0)).setId(5);

			Hashtable rec = new Hashtable();
			rec.put("CUST.C_ID", Integer.valueOf(42));
			rec.put("CUST.EMAIL", "ann@example.com");
			rec.put("CUST.NAME", "Smith Café");
			rec.put("CUST.CITY", "St Paul & Co");
			rec.put("CUST.BALANCE", new BigDecimal("150.25"));
			rec.put("CUST.JOINED", Timestamp.valueOf("2001-03-04 10:00:00"));
			// The calendar is 6 May 2001, so ACSTART with MOD="1" renders 2001-05-07, one day
			// later.
			HashParameters qp = new HashParameters(rec, "CUST.C_ID", 15, new GregorianCalendar(2001, Calendar.MAY, 6));

			// the link payloads are encoded, so only their place is checked
			String link = Pattern.quote(CLICKTHRU + "?q=") + "[^\\s\"]+";
			// String.format uses the default locale, as the SIZE=2 field output is expected to;
			// "St Paul & Co" arrives form-encoded as "St+Paul+%26+Co"; ACTODAY's year is read at
			// run time.
			String expected = Pattern.quote("Grüße SMITH CAFÉ, " + String.format("%.2f", 150.25) + " 2001-03-04 gold N-Z"
				+ " [inc:c=St+Paul+%26+Co] ") + link + " " + link
				+ Pattern.quote(" " + Calendar.getInstance().get(Calendar.YEAR) + " 2001-05-07");
			String out = content.getParsedTree("text/plain", qp, CLICKTHRU, false, "CUST.EMAIL");
			assertTrue(out.matches(expected), out);
			// the second part of the same message shows the same start date
			out = content.getParsedTree("text/html", qp, CLICKTHRU, false, "CUST.EMAIL");
			// ACSNIFF renders as a 1×1 IMG whose SRC is a click-through link.
			assertTrue(out.matches(Pattern.quote("<p>2001-05-07</p><IMG HEIGHT=1 WIDTH=1 SRC=\"") + link + "\">"), out);

			// the template written back reads in again to the same message
			Content again = new Content();
			again.setValidTables(new Table[] { custTable() });
			// Round trip: the tree's text form is parsed into a new Content, whose new redirect
			// tokens again need id 5 for the output to match.
			again.parse("text/plain", content.getTree("text/plain").toTextRepresentation());
			redirects.removeAllElements();
			again.getRedirects(redirects);
			((RedirectToken)redirects.elementAt(0)).setId(5);
			// A new HashParameters is built with the same inputs as the first render.
			qp = new HashParameters(rec, "CUST.C_ID", 15, new GregorianCalendar(2001, Calendar.MAY, 6));
			out = again.getParsedTree("text/plain", qp, CLICKTHRU, false, "CUST.EMAIL");
			assertTrue(out.matches(expected), out);
		} finally {
			// Stopped in finally so the server is shut down even when an assertion fails.
			server.stop(0);
		}
	}

	/** An included page is read in the charset that its Content-Type names. */
	@Test
	void includedPageKeepsItsCharset() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/inc", x -> {
			// The body is UTF-8 and the header names that charset, so "Grüße" comes back intact
			// only if the response is decoded as UTF-8.
			byte[] b = "Grüße".getBytes("UTF-8");
			x.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			x.sendResponseHeaders(200, b.length);
			try (OutputStream os = x.getResponseBody()) { os.write(b); }
		});
		server.start();
		try {
			Content content = new Content();
			content.setValidTables(new Table[] { custTable() });
			content.parse("text/plain", "<#ACINCLUDE URL=\"http://127.0.0.1:" + server.getAddress().getPort() + "/inc\"#>");
			// An empty record is enough because this include names no field.
			HashParameters qp = new HashParameters(new Hashtable(), "CUST.C_ID", 15, new GregorianCalendar(2001, Calendar.MAY, 6));
			assertEquals("Grüße", content.getParsedTree("text/plain", qp, CLICKTHRU, false, "CUST.EMAIL"));
		} finally {
			server.stop(0);
		}
	}

	/** NOT turns a condition round, and a raw field with no value shows its DEFAULT. */
	@Test
	void negatedConditionsAndFieldDefaultsRender() throws Exception {
		Table t = custTable();
		t.addField(new Field("NOTE", Field.RAW, true));
		Content content = new Content();
		content.setValidTables(new Table[] { t });
		// BALANCE 150.25 meets ">= 100", so NOT makes it false and "high" renders; Oslo is in the
		// list, so NOT gives " home"; NOTE has no value, so " friend" shows.
		content.parse("text/plain", "<#ACIF COND=\"NOT CUST.BALANCE >= 100\"#>low<#ACELSE#>high<#ACENDIF#>"
			+ "<#ACIF COND=\"NOT CUST.CITY IN ('Oslo', 'Bergen')\"#> away<#ACELSE#> home<#ACENDIF#>"
			+ " <#ACFIELD NAME=\"CUST.NOTE\" DEFAULT=\"friend\"#>");
		Hashtable rec = new Hashtable();
		rec.put("CUST.C_ID", Integer.valueOf(42));
		rec.put("CUST.CITY", "Oslo");
		rec.put("CUST.BALANCE", new BigDecimal("150.25"));
		HashParameters qp = new HashParameters(rec, "CUST.C_ID", 15, new GregorianCalendar(2001, Calendar.MAY, 6));
		assertEquals("high home friend", content.getParsedTree("text/plain", qp, CLICKTHRU, false, "CUST.EMAIL"));
	}

	@Test
	void malformedTagIsAParseErrorWithItsColumn() throws Exception {
		Content content = new Content();
		content.setValidTables(new Table[] { custTable() });
		// The tag begins after the five characters of "Hi é ", and the message reports column 6.
		ValnenoException e = assertThrows(ValnenoException.class, () -> content.parse("text/plain", "Hi é <#ACFOO#>"));
		assertEquals("Error parsing content (col: 6)", e.getMessage());
		// ParserException is caught as a ValnenoException; a field missing from the valid tables
		// is named in the message.
		e = assertThrows(ParserException.class, () -> content.parse("text/plain", "<#ACFIELD NAME=\"CUST.AGE\"#>"));
		assertEquals("Invalid Field: [CUST.AGE]", e.getMessage());
	}
}
