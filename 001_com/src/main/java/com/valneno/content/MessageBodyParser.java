package com.valneno.content;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.valneno.common.ValnenoException;
import com.valneno.datasource.Field;

import java.io.StringReader;

/**
 * Builds a token tree from lexer tokens; fields is handed to condition and tag parsing so names
 * can be resolved.
 */
class MessageBodyParser implements ValnenoLexerTokenTypes {

  public Conditional query;

  public Field[] fields;

  public MessageBodyParser() {
  }

  public void setCondition(Conditional aQuery) {
    query = aQuery;
  }

  public void setFields(Field[] someFields) {
    fields = someFields;
  }

  public Conditional getCondition() {
    return query;
  }

  public Field[] getFields() {
    return fields;
  }

  /**
   * Appends parsed tokens to parent until an EOF, ELSE or ENDIF token is read, and returns the token
   * that ended the parse so the caller can branch on it. When parent is a PlaceholderToken, a DQUOT
   * token also ends it.
   */
  public antlr.Token tokParse(ErrorValnenoLexer lexer, Token parent) throws ValnenoException {
    boolean bDone = false;
    String tmp = "";
    antlr.Token tok = null;
    while(!bDone) {
      try {
        tok = lexer.nextToken();
      } catch(TokenStreamException tse) {
        throw new ValnenoException("Error parsing", 1000,tse);
      }
      // Consecutive TEXT tokens build up one TextToken; any other type flushes the pending text
      // first, so text keeps its place in the sequence.
      if(tok.getType() != TEXT) {
        if(tmp.length() > 0) {
          parent.appendToken(new TextToken(tmp));
          tmp = "";
        }
      }
      switch(tok.getType()) {
        case EOF:
        case ELSE:
        case ENDIF:
          bDone = true;
          break;
        case DQUOT:
          if(parent instanceof PlaceholderToken) {
            bDone = true;
          } else {
            tmp += tok.getText();
          }
          break;
        case TAG_END:
          tmp += tok.getText();
          break;
        case TEXT:
          tmp += tok.getText();
          break;
        case IF:
          // Tag text is gathered up to an EOF or TAG_END token; a DQUOT token starts a nested parse
          // whose text representation is inlined.
          StringBuffer cCond = new StringBuffer();
          while(tok.getType() != EOF && tok.getType() != TAG_END) {
            cCond.append(tok.getText());
            try {
              tok = lexer.nextToken();
            } catch(TokenStreamException tse) {
              throw new ValnenoException("Error parsing", 1000,tse);
            }
            if(tok.getType() == DQUOT) {
              PlaceholderToken ph = new PlaceholderToken();
              // Nested parse
              tokParse(lexer, ph);
              cCond.append(tok.getText());
              cCond.append(ph.toTextRepresentation());
            }
          }
          cCond.append(tok.getText());

          String tmpCond = cCond.toString();
          // For the sample "<#ACIF COND=\"S = 'Sam'\"#>", dropping 13 characters and cutting at
          // the last quote leaves "S = 'Sam'".
          tmpCond = tmpCond.substring(13);
          tmpCond = tmpCond.substring(0,tmpCond.lastIndexOf("\""));
          Conditional cTmp = Conditional.parse(tmpCond, fields);

          Token negative = null;
          Token positive = null;

          // The positive branch runs until an ELSE or ENDIF token; ELSE starts a negative branch,
          // and anything but ENDIF after the branches is a ParserException.
          positive = new Token();
          tok = tokParse(lexer, positive);
          if(tok.getType() == ELSE) {
            negative = new Token();
            tok = tokParse(lexer, negative);
          }
          if(tok.getType() != ENDIF)
            throw new ParserException("Unexpected Type: [" + tok.getText() + "]:" + tok.getType());
          ConditionalToken c = new ConditionalToken(cTmp, positive, negative);
          parent.appendToken(c);
          break;

        case FIELD:
        case INCLUDE:
        case REDIRECT:
        case LIST:
        case SNIFF:
        case TODAY:
        case START:
          StringBuffer sb = new StringBuffer();
          while(tok.getType() != EOF && tok.getType() != TAG_END) {
            sb.append(tok.getText());
            try {
              tok = lexer.nextToken();
            } catch(TokenStreamException tse) {
              throw new ValnenoException("Error parsing", 1000, tse);
            }
            if(tok.getType() == DQUOT) {
              PlaceholderToken ph = new PlaceholderToken();
              // Nested parse
              antlr.Token t = tokParse(lexer, ph);
              sb.append(tok.getText());
              sb.append(ph.toTextRepresentation());
              // The token that ended the nested parse becomes current, so the loop test checks it.
              tok = t;
            }
          }
          TagToken t = TagToken.getToken(sb.toString(), fields);
          parent.appendToken(t);
          break;

        default:
          // tokens without text end the parse
          if(tok == null || tok.getText() == null)
            bDone = true;
          break;
      }
    }
    return tok;
  }

  public static void main(String[] argv) {
    try {
    // parses a sample body and prints the resulting token tree
    String tmpS = "<#ACIF COND=\"S = 'Sam'\"#>true<#ACELSE#>false<#ACENDIF#><#ACFIELD NAME=\"S\" FORMAT=\"UPPER\"#><#ACFIELD NAME=\"N\" SIZE=2 TRIM=\"YES\"#><#ACFIELD NAME=\"D\" FORMAT=\"MM/DD/YYYY\"#><#ACINCLUDE URL=\"bah?id=2&fname=<#ACFIELD NAME=\"S\"#>&lname=<#ACFIELD NAME=\"D\"#>\"#><#ACREDIR URL=\"bah?id=2&fname=<#ACFIELD NAME=S#>&lname=<#ACFIELD NAME=D#>\"#><#ACLIST ID=\"2\" TYPE=\"UNSUB\"#><#ACSNIFF#>";

    MessageBodyParser mbp = new MessageBodyParser();
    mbp.setFields(new Field[] {
      new Field("S", 1, false), new Field("N", 2, false), new Field("D", 4, false)});

    ErrorValnenoLexer lexer = new ErrorValnenoLexer(new StringReader(tmpS));
    Token root = new Token();
    mbp.tokParse(lexer, root);
    System.out.println(root.getDebugStack());
    } catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * A null s yields an empty root. Lexer errors are collected, and only the first one is reported,
   * with its column.
   */
  public static Token parse(String s, Field[] aFields) throws ValnenoException {
    MessageBodyParser mbp = new MessageBodyParser();
    mbp.setFields(aFields);

    Token root = new Token();
    if(s != null) {
      ErrorValnenoLexer lexer = new ErrorValnenoLexer(new StringReader(s));
      mbp.tokParse(lexer, root);
      if(lexer.getExceptions().size() > 0) {
        throw new ValnenoException("Error parsing content (col: " +
            ((RecognitionException)lexer.getExceptions().elementAt(0)).getColumn()
            + ")",
            1000,
            (Exception)lexer.getExceptions().elementAt(0));
      }
    }

    return root;
  }
}
