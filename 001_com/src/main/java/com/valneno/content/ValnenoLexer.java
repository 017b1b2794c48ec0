package com.valneno.content;

import antlr.ByteBuffer;
import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;

import java.io.InputStream;
import java.io.Reader;

/**
 * Splits template text into tag openings, tag ends, double quotes and the text between them.
 * Attributes are not split out: they come through as text and quotes. A "<#" that opens none of
 * the known tags is reported and skipped one character at a time.
 */
public class ValnenoLexer extends CharScanner implements ValnenoLexerTokenTypes, TokenStream {

	/**
	 * Tag openings, matched case-sensitively. ELSE and ENDIF take their footer along. No opening
	 * is the start of another, so the order does not matter.
	 */
	private static final String[] TAGS = {
		"<#ACIF", "<#ACELSE#>", "<#ACENDIF#>", "<#ACFIELD", "<#ACINCLUDE",
		"<#ACREDIR", "<#ACLIST", "<#ACSNIFF", "<#ACTODAY", "<#ACSTART"
	};

	/**
	 * Token type of each entry in TAGS.
	 */
	private static final int[] TAG_TYPES = {
		IF, ELSE, ENDIF, FIELD, INCLUDE,
		REDIRECT, LIST, SNIFF, TODAY, START
	};

	public ValnenoLexer(InputStream in) {
		this(new ByteBuffer(in));
	}

	public ValnenoLexer(Reader in) {
		this(new CharBuffer(in));
	}

	public ValnenoLexer(InputBuffer ib) {
		this(new LexerSharedInputState(ib));
	}

	public ValnenoLexer(LexerSharedInputState state) {
		super(state);
	}

	/**
	 * Returns the next token, with its matched text, line and column. At the end of the input an
	 * EOF token is returned, and again on every later call.
	 */
	public Token nextToken() throws TokenStreamException {
		for (;;) {
			resetText();
			try {
				try {
					int type;
					char c = LA(1);
					if (c == EOF_CHAR) {
						uponEOF();
						return makeToken(EOF);
					} else if (c == '"') {
						consume();
						type = DQUOT;
					} else if (c == '#' && LA(2) == '>') {
						consume();
						consume();
						type = TAG_END;
					} else if (c == '<' && LA(2) == '#') {
						type = matchTag();
					} else {
						matchText();
						type = TEXT;
					}
					Token token = makeToken(type);
					token.setText(getText());
					return token;
				} catch (RecognitionException e) {
					reportError(e);
					consume();
				}
			} catch (CharStreamException e) {
				if (e instanceof CharStreamIOException)
					throw new TokenStreamIOException(((CharStreamIOException)e).io);
				throw new TokenStreamException(e.getMessage());
			}
		}
	}

	/**
	 * Consumes the tag opening at the current "<#" and returns its type. Nothing is consumed when
	 * no opening matches; the error then points at the '<'.
	 */
	private int matchTag() throws RecognitionException, CharStreamException {
		for (int i = 0; i < TAGS.length; i++) {
			String tag = TAGS[i];
			int j = 0;
			while (j < tag.length() && LA(j + 1) == tag.charAt(j))
				j++;
			if (j == tag.length()) {
				for (j = 0; j < tag.length(); j++)
					consume();
				return TAG_TYPES[i];
			}
		}
		throw new NoViableAltForCharException(LA(1), getFilename(), getLine(), getColumn());
	}

	/**
	 * Consumes text up to the next '"', "#>", "<#" or the end of the input. The first character
	 * starts none of these, so at least one is taken.
	 */
	private void matchText() throws CharStreamException {
		do {
			char c = LA(1);
			consume();
			// "\r\n" counts as one line break
			if (c == '\n' || (c == '\r' && LA(1) != '\n'))
				newline();
		} while (LA(1) != EOF_CHAR && LA(1) != '"'
			&& !(LA(1) == '#' && LA(2) == '>')
			&& !(LA(1) == '<' && LA(2) == '#'));
	}
}
