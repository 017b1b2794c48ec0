/*
 * Parses the text of one kernel tag into a token and writes a token back out as tag text. getToken
 * strips the header, takes the first space-delimited word as the tag name and picks a Token
 * subclass from it. It then walks the name=value pairs into that token through addParam. A FIELD
 * tag is then checked against the supplied Field array and, by the matched field's type, may be
 * wrapped in a typed field token. toTextRepresentation rebuilds header, name, quoted params and
 * footer, then appends whatever tokens are chained after it through nextToken.
 */
package com.valneno.content;

import com.valneno.common.ValnenoException;
import com.valneno.datasource.Field;

import java.util.Enumeration;
import java.util.Hashtable;

public class TagToken extends Token {

	static final long serialVersionUID = 4120550529551959964L;
	
    /**
     * Token indicating the text following is a kernel tag.
     */
    public static final String TAG_HEADER = "<#AC";
    /**
     * Token indicating the text preceding is a kernel tag.
     */
    public static final String TAG_FOOTER = "#>";
	
    /**
     * The tag name as parsed, written back straight after the header by toTextRepresentation.
     */
    protected String tag;
    /**
     * Maps parameter name to value, both Strings; a repeated name keeps the last value put, and
     * enumeration order is the Hashtable's, not the order in the source text.
     */
    protected Hashtable params;
    
    public TagToken() {
        // Both constructors here create params, since addParam and getParam use it without a null
        // check.
        params = new Hashtable();
    }

    public TagToken(String tag) {
        this();
        this.tag = tag;
    }

    /**
     * Accepts tagString with or without the header and its following space; a trailing footer may
     * remain, because values stop at it. Throws ParserException for a FIELD tag when fields is
     * null or no field's full name matches.
     */
    public static TagToken getToken(String tagString, Field[] fields)
        throws ValnenoException {
        TagToken thisToken = null;
        TagToken returnToken = null;
        // Check to see if tagString starts with a tag
        if (tagString.startsWith(TAG_HEADER + " "))
            tagString = tagString.substring(TAG_HEADER.length() + 1);
        else if (tagString.startsWith(TAG_HEADER))
            tagString = tagString.substring(TAG_HEADER.length());

        // Get tag
        int index = tagString.indexOf(" ");
        // index is the first space, where the parameter text begins; -1 means a bare tag name, and
        // the param loop is skipped.
        String tagName = null;
        if (index == -1)
            tagName = tagString;
        else
            tagName = tagString.substring(0, index);

        // INCLUDE and FIELD must match exactly, while the other names match by prefix, so REDIRECT
        // or LISTS also select their token; any other name falls back to a plain TagToken, and
        // only INCLUDE and REDIR tokens receive the fields.
        if (tagName == null) {
            thisToken = null;
        } else if (tagName.equals("INCLUDE")) {
            thisToken = new IncludeToken(tagName);
            ((IncludeToken)thisToken).setFields(fields);
        } else if (tagName.equals("FIELD")) {
            thisToken = new FieldToken(tagName);
        } else if (tagName.startsWith("REDIR")) {
            thisToken = new RedirectToken();
            ((RedirectToken)thisToken).setFields(fields);
        } else if (tagName.startsWith("LIST")) {
        	thisToken = new ListToken(1);
        }
        else if (tagName.startsWith("SNIFF")) {
            thisToken = new HtmlToken();
        }
        else if (tagName.startsWith("TODAY") || tagName.startsWith("START")) {
            thisToken = new DateToken(tagName);
        }
        else {
            thisToken = new TagToken(tagName);
        }
        int type = -1;
        // Each pass reads one name=value pair starting at index and moves index past it. For LIST
        // TYPE=SUB X=1#> starting at index 4, the first pass yields TYPE=SUB and moves index to
        // 14, the X. The second yields X=1 and moves index to 18, and the third finds no '=' and
        // ends the loop.
        while (index != -1 && thisToken != null) {
            int dirtyEquals = -1;
            try {
                dirtyEquals = tagString.substring(index).indexOf("=");
            } catch(Exception e) {
                // index past the end of the tag: no more params
            }
            if (dirtyEquals == -1) { // this means we are missing an equals!, so ignore rest of tag
                index = -1;
            } else {
            	// 1 if the value is quoted, 0 if not
            	int hasspace = 0;
                // dirtyEquals counts from index, so the name is the text between the current index
                // and the '=', trimmed of its separating spaces.
                String param = tagString.substring(index, index + dirtyEquals);
                param = param.trim();
                String rest = tagString.substring(index + dirtyEquals + 1);
                if (rest.length() == 0) { // no value after the equals, so ignore rest of tag
                    index = -1;
                    continue;
                }
                
                if (rest.charAt(0) == '"') {
                    rest = rest.substring(1);
                    hasspace++;
                }
                // First space, next quote, next tag or text nexttoken.
                int getPos = -1;
                int nextspace = rest.indexOf(' ');
                int nextquote = rest.indexOf('"');
                int nexttag = rest.indexOf(TAG_FOOTER);
                int nextNewTag = rest.indexOf("<#");
                // An unquoted value ends at the first space and a quoted one at its closing quote.
                // When neither applies, the value ends at the footer, and when nothing is found,
                // the whole rest is the value.
                if (nextspace != -1 && hasspace == 0) {
                    getPos = nextspace;
                } else if (nextquote != -1 && hasspace != 0 && nextNewTag != -1 && nextNewTag < nextquote && nexttag != -1) {
                    // a nested tag opens before the closing quote: skip past each tag footer
                    while (nextquote != -1 && hasspace != 0 && nextNewTag != -1 && nextNewTag < nextquote && nexttag != -1) {
                        // after starts one past the footer's first character, so each position
                        // found in it is shifted back by nexttag + 1. For rest a<#AC X="y"#>b"#>,
                        // the first quote found is at 8, inside the nested tag; one pass moves it
                        // to 14, giving the value a<#AC X="y"#>b.
                        String after = rest.substring(nexttag + 1);
                        nextquote = after.indexOf('"') == -1 ? -1 : after.indexOf('"') + nexttag + 1;
                        nextNewTag = after.indexOf("<#") == -1 ? -1 : after.indexOf("<#") + nexttag + 1;
                        nexttag = after.indexOf(TAG_FOOTER) == -1 ? -1 : after.indexOf(TAG_FOOTER) + nexttag + 1;
                    }
                    if (nextquote != -1)
                        getPos = nextquote;
                } else if (nextquote != -1 && hasspace != 0) {
                    getPos = nextquote;
                } else if (nexttag != -1 && getPos == -1) {
                    getPos = nexttag;
                }
                // This handles a quoted value with no footer after it, such as email": getPos is
                // 5, the quote is dropped, and substring(0, 5) still fits.
                if(rest.charAt(rest.length() - 1) == '"')  // get rid of trailing quote...
                	rest = rest.substring(0,rest.length() - 1);
                if (getPos == -1)
                    getPos = rest.length();

                rest = rest.substring(0, getPos).trim();
                //newPos = value at index + len of params + len of the '="' + the leading spaces before the paramName and the len of the Value.
                int newIndex = index + dirtyEquals + 2 + hasspace + rest.length();
                // This skips the name, the '=', the value, and either the ending space or both
                // quotes. For FIELD NAME="email"#> it is 5 + 5 + 2 + 1 + 5 = 18, which lands on
                // the footer.
                index = newIndex;                
                
                
                // a list takes its subtype from the TYPE param
                if (thisToken instanceof ListToken && param.equals("TYPE")) {
                	//get subtype
                	int subtype = rest.startsWith("SUB")?1:2;
                	((ListToken)thisToken).setType(subtype);
                }
                // Every parsed pair is stored as a param, TYPE on a ListToken included, through
                // the token's own addParam.
                thisToken.addParam(param, rest);
            }
        }
        // check specific token type
        if (thisToken instanceof FieldToken) {
            if (fields == null)
                throw new ParserException("Field token, but i have no fields!!");
            boolean isOk = false;
            // The scan does not stop at a match, so when several fields share the full name, the
            // last one's type is used.
            String findFieldWith = ((FieldToken)thisToken).getFieldName();
            for (int i = 0; i < fields.length; i++) {
                if (findFieldWith.equals(fields[i].getFullName())) {
                    isOk = true;
                    type = fields[i].getType();
                }
            }
            if (!isOk)
                throw new ParserException("Invalid Field: " + "[" +
                                          findFieldWith + "]");
            else
                switch (type) {
                // Types 1, 2 and 4 wrap the parsed FieldToken in a typed field token; any other
                // matched type returns the FieldToken itself.
                case 1:
                    returnToken = new StringFieldToken(thisToken);
                    break;
                case 2:
                    returnToken = new NumberFieldToken(thisToken);
                    break;
                case 4:
                    returnToken = new DateFieldToken(thisToken);
                    break;
                default:
                    returnToken = thisToken;
                    break;
                }
        } else
            returnToken = thisToken;
        return returnToken;
    }
    
    public void addParam(String paramName, String paramValue) {
    	
        // Skipping nulls also keeps Hashtable.put, which rejects null keys and values, from
        // throwing.
        if (paramName == null || paramValue == null)
            return;
    	
        // trim quotes...
        while(paramValue.startsWith("\"") && paramValue.endsWith("\""))
        {
        	// Matching outer quote pairs are peeled repeatedly, so ""x"" is stored as x.
        	paramValue = paramValue.substring(1,paramValue.length() - 1);
        }
        params.put(paramName, paramValue);
    }
    
    public String getParam(String paramName) {
        // Returns null when the name was never added.
        return (String)params.get(paramName);       
    }
    
    public String toTextRepresentation() {
        StringBuffer sb = new StringBuffer();
        // No space follows the header; getToken strips the header with or without a space, so the
        // output still parses back to the same tag name.
        sb.append(TAG_HEADER);
        sb.append(tag);
        for (Enumeration e = params.keys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            sb.append(" ");
            sb.append(key);
            sb.append("=\"");
            sb.append(params.get(key));
            sb.append("\"");
        }
        sb.append(TAG_FOOTER);
        // Chained tokens render after the footer, so the result covers this tag and every token
        // following it.
        if (nextToken != null)
            sb.append(nextToken.toTextRepresentation());
        return sb.toString();
    }

}
