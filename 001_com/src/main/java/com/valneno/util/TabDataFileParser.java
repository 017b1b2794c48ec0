package com.valneno.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

public class TabDataFileParser implements DataFileParser {

	public static final int TAB = 9; // will be used as the field delimiter
	StreamTokenizer in;
	Vector fields;
	int token;

	public TabDataFileParser(String fileName) throws FileNotFoundException {

		this(new File(fileName));
	}

	public TabDataFileParser(File file) throws FileNotFoundException {

		in = new StreamTokenizer(new BufferedReader(new FileReader(file)));
		fields = new Vector();
		// Every char becomes a word char, then tab is made a separate token and CR/LF whitespace.
		// With eolIsSignificant set, a line end returns '\n'.
		in.resetSyntax();
		in.eolIsSignificant(true);
		in.wordChars(0,255);
		in.ordinaryChar(TAB);
		in.whitespaceChars('\r','\r'); 
		in.whitespaceChars('\n','\n');

	}
	
	int lastToken = '\n';
	
	public String[] nextLine() throws IOException {

		String[] result = null;

		fields.removeAllElements();
		while ((token =  in.nextToken()) != StreamTokenizer.TT_EOF && token != '\n') {

			// every word becomes a field; a tab that directly follows another
			// tab or the start of a line adds an empty field of zero length
			switch (token) {
				case StreamTokenizer.TT_WORD : {
					fields.addElement(in.sval);
					break;
				}
				default: {
					// Two tabs in a row give an empty field between them, so "a\t\tb" gives "a",
					// "", "b".
					if (lastToken == TAB || lastToken == '\n') {
						fields.addElement("");
					}
						
				}
					
			}
			lastToken = token;
		}
		
		// a trailing tab ends with an empty field
		if (lastToken == TAB )	
		{
			fields.addElement("");
		}

		// if the line is blank, return an empty array instead of parsed fields
		if (lastToken == '\n' && token == '\n')
		{
			// lastToken is '\n' here only when the loop read nothing, which means a blank line,
			// and that gives an empty array. End of input with no fields gives null.
			result = new String[0];
		} 
		else 
		{
			int size = fields.size();
			if (size > 0) 
			{
				result = new String[fields.size()];
				fields.copyInto(result);
			}
		}
		lastToken = token;	// needs to be outside the while loop because next call to next line begins where this left off.
		return result;
	}

	

}
