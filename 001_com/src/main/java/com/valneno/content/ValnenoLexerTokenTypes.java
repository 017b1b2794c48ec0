/*
 * Integer constants naming token kinds such as tag delimiters, IF, ELSE, ENDIF and FIELD, shared
 * by any implementing class.
 */
package com.valneno.content;

public interface ValnenoLexerTokenTypes
{
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int DQUOT = 4;
	int TAG_BEGIN = 5;
	int TAG_END = 6;
	int IF = 7;
	int ELSE = 8;
	int ENDIF = 9;
	int FIELD = 10;
	int INCLUDE = 11;
	int REDIRECT = 12;
	int LIST = 13;
	int SNIFF = 14;
	int TODAY = 15;
	int START = 16;
	int TEXT = 17;
}
