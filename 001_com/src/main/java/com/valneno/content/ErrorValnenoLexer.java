package com.valneno.content;

import antlr.InputBuffer;
import antlr.RecognitionException;

import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

/**
 * Lexer that collects the recognition errors it reports.
 */
public class ErrorValnenoLexer extends ValnenoLexer {

	private Vector errors;

	public ErrorValnenoLexer(InputStream in) {
		super(in);
		errors = new Vector();
	}

	public ErrorValnenoLexer(Reader in) {
		super(in);
		errors = new Vector();
	}

	public ErrorValnenoLexer(InputBuffer ib) {
		super(ib);
		errors = new Vector();
	}

	public void reportError(RecognitionException e) {
		// The error is recorded before normal reporting, so it is kept even if that reporting
		// throws.
		errors.addElement(e);
		super.reportError(e);
	}

	/**
	 * @return the errors reported so far
	 */
	public Vector getExceptions() {
		// This is the live list, so errors reported later also show up in it.
		return errors;
	}
}
