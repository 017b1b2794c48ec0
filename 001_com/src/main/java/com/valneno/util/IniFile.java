package com.valneno.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps the file's lines in order, plus three parallel vectors. subjects[i] pairs with
 * variables[i] and values[i], which are Vectors of names and values kept at matching indexes.
 */
public class IniFile implements Serializable
{

	/**
	 * Every trimmed line, including comments and blank lines, so saveFile writes the file back
	 * with its layout kept.
	 */
	protected Vector lines;
	// each element of this vector is a "subject", in the order they were added
	protected Vector subjects;
	protected Vector variables;
	protected Vector values;
	protected String fileName;
	protected boolean saveOnChange = false;

public IniFile( String fileName ) throws IOException {
	this(fileName,false);
}

public IniFile( String fileName, boolean affectFile ) throws IOException
{

	super();
	saveOnChange = affectFile;
	File inputFile;

	this.fileName = fileName;

	inputFile = new File( fileName );

	// create the file if it doesn't exist yet
	if( !inputFile.exists() ){
		    // A missing file is first created holding one comment line, then loaded like any other
		    // file.
		    if(!createFile()){
				return;
			}
	}

	// loadFile must run first, because parseLines only reads the lines vector.
	loadFile();
	parseLines();

}

// BEWARE, THIS OVERRIDES ANY EXISTING VALUES IN MEMORY!!!
public void loadFile() throws IOException{
	BufferedReader inputStream = null;
	String current = "";
	lines = new Vector();
	subjects = new Vector();
	variables = new Vector();
	values = new Vector();

	inputStream = new BufferedReader( new InputStreamReader( new FileInputStream( fileName ) ) );

	for( ;; )
	{

		current = inputStream.readLine();

		if( current == null )
		{
			break;
		}

		lines.addElement( current.trim() );

	}
	inputStream.close();
}

protected boolean createFile() throws IOException{

	DataOutputStream outputStream = null;
	outputStream = new DataOutputStream( new FileOutputStream( fileName ) );
	outputStream.write( new StringBuffer(";INI File: ").append(fileName).append(System.getProperty("line.separator")).toString().getBytes() );
	outputStream.close();
	return true;
}
/**
 * parses all the lines
 * parses the LINES vector...the lines should be loaded before this is called
 *
 */
protected void parseLines()
{

	String line = null;
	String subject = null;

	for( int i = 0; i < lines.size(); i++ )
	{

		line = (String)lines.elementAt( i );

		if( isaSubject( line ) )
		{

			// Strips the brackets, so "[db]" gives "db". Assignments above the first subject line
			// keep a null subject and are dropped by addValue.
			subject = line.substring( 1, line.length() - 1 );

		}
		else if( isanAssignment( line ) )
		{

			addAssignment( subject, line );

		}

	}

}
/**
 * Adds a variable=value assignment to the object memory
 * parses the string and adds a variable and value to the vector member objects
 *
 * @return boolean true if value was added successfully, false otherwise
 * @param nodeName java.lang.String
 * @param assignment java.lang.String
 */
protected boolean addAssignment( String nodeName, String assignment )
{

	int splitIndex = 0;
	String var = null;
	String val = null;

	// Splits at the first "=", so "url=a=b" gives the name "url" and the value "a=b". A line like
	// "x=" or "=1" is skipped.
	splitIndex = assignment.indexOf( "=" );

	var = assignment.substring( 0, splitIndex );
	val = assignment.substring( splitIndex + 1, assignment.length() );

	if( val.length() == 0 || var.length() == 0 )
	{
		return false;
	}

	// false keeps this in memory only, since the line is already in lines.
	return addValue( nodeName, var, val, false );

}
/**
 * adds the specified value into the memory and saves the file if saveOnChange is set
 *
 * @param subject String
 * @param var    String
 * @param val    String
 * @return boolean TRUE if the assignment was added successfully, FALSE otherwise
 * @exception java.io.IOException if there was a problem saving the new value to disk
 */
public boolean setValue( String subject, String var, String val ) throws IOException
{

	boolean returnValue = false;

	returnValue = addValue( subject, var, val, true );

	// The save runs even when addValue returned false.
	if( saveOnChange ) saveFile();

	return returnValue;

}
/**
 * adds a variable and value into the specified subject,
 *
 * @param subject  String
 * @param var      String
 * @param val      String
 * @param addLine  boolean
 * @return         boolean TRUE if the value was successfully added, FALSE otherwise
 */
protected boolean addValue( String subject, String var, String val, boolean addLine )
{
	int subjectElement = 0;
	Vector theseValues;
	Vector theseVars;

	// if subject is null or a subject has not been specified, return
	if( subject == null )
	{
		return false;
	}

	if( subject.length() == 0 )
	{
		return false;
	}

	// if var is null or a variable name has not been specified, return
	if( var == null )
	{
		return false;
	}

	if( var.length() == 0 )
	{
		return false;
	}

	// A new subject is appended to all three vectors together so their indexes stay aligned.
	if( !subjects.contains( subject ) )
	{
		// append the new subject to the end
		subjects.addElement( subject );
		variables.addElement( new Vector() );
		values.addElement( new Vector() );
	}

	subjectElement = subjects.indexOf( subject );

	theseVars = (Vector)variables.elementAt( subjectElement );
	theseValues = (Vector)values.elementAt( subjectElement );

	// A new name is appended. An existing one has its value replaced below, so when a file repeats
	// a name, the last value wins.
	if( !theseVars.contains( var ) )
	{
		theseVars.addElement( var );
		theseValues.addElement( val );
	}

	theseValues.setElementAt( val, theseVars.indexOf( var ) );

	if( addLine )
	{
		setLine( subject, var, val );
	}

	return true;

}
protected boolean isaSubject( String nodeName )
{
	if( nodeName.startsWith( "[" ) && nodeName.endsWith( "]" ) )
		return true;
	else
		return false;
}
protected void setLine( String subjectName, String var, String val )
{

	int subjectLine = -1;
	int endOfSubject = -1;
	int assignmentLine = -1;

	subjectLine = findSubjectLine( subjectName );

	// if the subject doesn't exist, create it
	if( subjectLine == -1 )
	{

		addSubjectLine( subjectName );
		// addSubjectLine appends, so the new subject line is the last element.
		subjectLine = (this.lines).size() - 1;

	}

	// Inserting at endOfSubject puts a new assignment right after the subject's last assignment,
	// ahead of any trailing comments or blank lines.
	endOfSubject = endOfSubject( subjectLine );

	assignmentLine = findAssignmentBetween( var, subjectLine, endOfSubject );

	// if there is no assignment line, add it, otherwise replace it
	if( assignmentLine == -1 )
	{

		(this.lines).insertElementAt( new StringBuffer(var).append("=").append(val).toString(), endOfSubject );

	}
	else
	{

		(this.lines).setElementAt( new StringBuffer(var).append("=").append(val).toString(), assignmentLine );

	}


}
protected int findAssignmentLine( String subjectName, String var )
{

	int subjectLine = -1;
	int endOfSubject = -1;

	subjectLine = findSubjectLine( subjectName );

	endOfSubject = endOfSubject( subjectLine );

	return findAssignmentBetween( var, subjectLine, endOfSubject );

}
protected int findAssignmentBetween( String var, int start, int end )
{

	String line = null;
	for( int j = start; j < end ; j++ )
	{

		line = (String)(this.lines).elementAt( j );

		// Matches on the "var=" prefix, so "a" does not match "ab=1". A space before "=" prevents
		// a match.
		if( line.startsWith( new StringBuffer(var).append("=").toString() ) )
		{
			return j;
		}

	}
	// if assignment is not found return -1
	return -1;

}
protected void addSubjectLine( String subject )
{
	lines.addElement( new StringBuffer( "[" ).append(subject).append( "]" ).toString());
}
protected int findSubjectLine( String subjectName )
{

	String line = null;
	subjectName = new StringBuffer( "[" ).append(subjectName).append( "]" ).toString();

	for( int i = 0; i < lines.size(); i++ )
	{

		line = (String)lines.elementAt( i );

		if( subjectName.equals( line ) )
			return i;

	}

	// return -1 if the subject line is not found
	return -1;

}
/**
 * Returns one past the last assignment before the next subject line, or startLine + 1 if there is
 * none. Example: subject at 2, assignments at 3 and 4, a comment at 5, the next subject at 6,
 * returns 5.
 */
protected int endOfSubject( int startLine )
{

	String line = null;
	int endLine = startLine + 1;

	if( startLine >= lines.size() )
		return lines.size();

	for( int i = startLine + 1; i < lines.size(); i++ )
	{

		line = (String)lines.elementAt( i );

		if( isanAssignment( line ) )
			endLine = i + 1;

		if( isaSubject( line ) )
			return endLine;

	}

	return endLine;

}
protected boolean isanAssignment( String nodeName )
{

	// A line starting with ";" is a comment even when it contains "=".
	if( (nodeName.indexOf( "=" ) != -1) && !nodeName.startsWith( ";" ) )
		return true;
	else
		return false;

}
/**
 * Gets the values INI lines
 *
 * @return         Vector containing String objects, one for each line in the INI file
 */
public Vector getLines()
{
	return (Vector)lines.clone();
}
/**
 * Gets the values in the specified subject
 *
 * @param subject  String the name of the subject for which to get values
 * @return         String[] an array of the variable names
 */
public String[] getVariables( String subject )
{

	int subjectIndex = 0;
	subjectIndex = subjects.indexOf( subject );

	if( subjectIndex != -1 )
	{
		Vector thisVar = ( Vector )variables.elementAt( subjectIndex );
		String[] arrayVar = new String[thisVar.size()];
		thisVar.copyInto( arrayVar );
		return arrayVar;
	}
	else
	{
		return new String[0];
	}

}
/**
 * Gets a Properties object with the all variable/value mappings that belong
 * to the specified subject
 *
 * @param subject  String the name of the subject
 * @return         the Properties for the specified subject
 */
public Properties getProperties( String subject )
{

	Properties thisSubject = new Properties();
	int subjectIndex = 0;

	subjectIndex = subjects.indexOf( subject );

	if( subjectIndex != -1 )
	{
		Vector thisVar = ( Vector )variables.elementAt( subjectIndex );
		String[] arrayVar = new String[thisVar.size()];
		thisVar.copyInto( arrayVar );

		for( int i = 0; i < arrayVar.length; i++ )
		{
			thisSubject.put( arrayVar[i],
							 ((Vector)values.elementAt( subjectIndex )).elementAt( i ) );
		}

		return thisSubject;
	}
	else
	{
		return thisSubject;
	}

}
/**
 * Returns an array of Strings contining the "subject" names for each subject
 * in the INI file.  e.g. [SUBJECT NAME] is a subject named SUBJECT NAME
 *
 * @return         an array of Strings containing the names of all of the subjects
 *                 in the INI file
 */
public String[] getSubjects()
{
	String[] retval = new String[subjects.size()];
	subjects.copyInto( retval );
	return retval;
}
/**
 * Returns the value of the specified variable from the specified subject
 *
 * @param subject   String name of the subject to look within for the variable
 * @param var       String name of the variable to get the value of
 *
 * @return          String value of the corresponding variable
 */
public String getValue( String subject, String var )
{

	int subjectIndex = 0;
	int varIndex = 0;
	Vector values;
	Vector variables;

	subjectIndex = subjects.indexOf( subject );

	if( subjectIndex == -1 )
	{
		// An unknown subject gives "", while an unknown variable in a known subject gives null.
		return "";
	}
	else
	{
		values = (Vector)((this.values).elementAt( subjectIndex ));
		variables = (Vector)((this.variables).elementAt( subjectIndex ));
	}

	varIndex = variables.indexOf( var );

	if( varIndex != -1 )
	{
		return (String)values.elementAt( varIndex );
	}
	else
	{
		return null;
	}
}
/**
 * Deletes the a value from memory and cleans up any empty subjects that may result
 *
 * @param subject  String name of subject in which var exists
 * @param var      String value's name
 */
public void deleteValue( String subject, String var ) throws IOException
{

	int subjectIndex = 0;
	int varIndex = 0;
	int assignmentLine = 0;
	Vector values;
	Vector variables;

	subjectIndex = subjects.indexOf( subject );

	if( subjectIndex == -1 )
	{
		return;
	}
	else
	{
		values = (Vector)((this.values).elementAt( subjectIndex ));
		variables = (Vector)((this.variables).elementAt( subjectIndex ));
	}

	varIndex = variables.indexOf( var );

	if( varIndex != -1 )
	{
		values.removeElementAt( varIndex );
		variables.removeElementAt( varIndex );
	}
	else
	{
		// don't do anything
		return;
	}

	// remove line.
	assignmentLine = findAssignmentLine( subject, var );

	if( assignmentLine != -1 )
	{
		lines.removeElementAt( assignmentLine );
	}

	// if the subject is empty, delete it
	if( variables.size() == 0 )
	{
		// Removing a subject's last variable removes the subject and its line as well.
		deleteSubject( subject );
	}

	if( saveOnChange ) saveFile();

}
/**
 * Deletes the specified subject and all it's values.  UNRECOVERABLE BY CALLING CLASS!
 *
 * @param subject  String the name of the subject to delete
 */
public void deleteSubject( String subject ) throws IOException
{

	int subjectIndex = 0;
	int subjectLine = 0;
	int endOfSubject = 0;

	subjectIndex = subjects.indexOf( subject );

	if( subjectIndex == -1 )
	{
		return;
	}

	values.removeElementAt( subjectIndex );
	variables.removeElementAt( subjectIndex );
	subjects.removeElementAt( subjectIndex );

	subjectLine = findSubjectLine( subject );
	endOfSubject = endOfSubject( subjectLine );
	// Removes the same index each time because every removal shifts the later lines down. The
	// count is endOfSubject - subjectLine.
	for( int i = subjectLine; i < endOfSubject; i++ )
	{
		lines.removeElementAt( subjectLine );
	}

	if( saveOnChange ) saveFile();

}
public void saveFile() throws IOException
{

	DataOutputStream outputStream = null;

	outputStream = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( fileName ) ) );

	for( int i = 0; i < lines.size(); i++ ){
		// Each line is encoded with the platform default charset, as loadFile reads it. Lines end
		// with the platform separator.
		outputStream.write(new StringBuffer( (String)lines.elementAt( i )).append(System.getProperty("line.separator")).toString().getBytes() );
	}

	outputStream.close();

}
protected void finalize() throws IOException {

	// With saveOnChange set, the lines are also written out when the object is finalized.
	if( saveOnChange ) saveFile();
}
}
