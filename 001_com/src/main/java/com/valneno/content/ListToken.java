/*
 * Renders a subscribe or unsubscribe link for a mailing list. The type and list id are kept in the
 * inherited params map, and getListId reads the id back from there. Both toString variants build
 * aUrl plus a "q" parameter that holds a Crypt-encoded "u" or "s", list id, distribution id and id
 * parameter, joined by semicolons, then pass on to nextToken so the rest of the chain renders
 * after the link.
 */
package com.valneno.content;

import com.valneno.util.Crypt;

import java.net.URLEncoder;
import java.util.Vector;

public class ListToken extends RedirectToken {

  static final long serialVersionUID = 8624443331781882967L;

  public static final int SUBSCRIBE = 1;
  public static final int UNSUBSCRIBE = 2;
  int type;

  public static final String TAG = "LIST";

  public ListToken(int type) {
    setType(type);
    tag = ListToken.TAG;
  }

  public ListToken(int type, int listId) {
    this(type);
    params.put("LISTID", new Integer(listId));
  }

  /**
   * SUBSCRIBE maps to "SUB"; any other value, not just UNSUBSCRIBE, is stored as "UNSUB".
   */
  public void setType(int type) {
    this.type = type;
    if (type == ListToken.SUBSCRIBE) {
      params.put("TYPE", "SUB");
    } else {
      params.put("TYPE", "UNSUB");
    }
  }

  public void setListId(int listId) {
    params.put("LISTID", new Integer(listId));
  }

  public int getListId() {
    // Returns -1 when LISTID is absent or its text does not parse. Parsing toString accepts both
    // Integer and String values.
    int listId = -1;
    Object id = params.get("LISTID");
    if (id != null) {
      try {
        listId = Integer.parseInt(id.toString());
      } catch (Exception e) {
      }
    }

    return listId;
  }

  public String getUrl() {
    return (String)params.get("URL");
  }

  public String toString(QueryParameters queryData, String aUrl, boolean encode, boolean stripTags) throws ContentException {
     String result = "";
     try {
       // The code letter is "u" only for UNSUBSCRIBE, otherwise "s". Example: list 7, distribution
       // 3 and id parameter "x" encode "u;7;3;x".
       result = aUrl + "?q=" +
       URLEncoder.encode(
         Crypt.encode(
          ((type == ListToken.UNSUBSCRIBE) ? "u" : "s")
          + ";" + getListId() + ";" + queryData.getDistId() + ";" + queryData.getIdParameter()
         )
       );

       // Wraps the link in an anchor whose text is the URL itself.
       if (stripTags) {
         result = "<A HREF=\"" + result + "\">" + result + "</A>";
       }
     } catch (Exception e) {
     }

     if (nextToken != null) {
       result += nextToken.toString(queryData,
         aUrl,
         encode,
         stripTags);
     }
     return result;
  }

  public void toString(StringBuffer buf, QueryParameters queryData, String aUrl, boolean encode, boolean stripTags) throws ContentException {
     String result = "";
     try {
       // Unlike the String-returning variant, the encoded value is not URL-encoded here.
       result = aUrl + "?q=" +
         Crypt.encode(
          ((type == ListToken.UNSUBSCRIBE) ? "u" : "s")
          + ";" + getListId() + ";" + queryData.getDistId() + ";" + queryData.getIdParameter()
         );

       if (stripTags) {
         result = "<A HREF=\"" + result + "\">" + result + "</A>";
       }
     } catch (Exception e) {
     }
     // If building the link throws, result stays empty, but the chain is still rendered.
     buf.append(result);
     if (nextToken != null) {
       nextToken.toString(buf, queryData,
         aUrl,
         encode,
         stripTags);
     }
  }

  public String getDebugStack() {
    StringBuffer buf = new StringBuffer();
    buf.append("--List Token--\n");
    if (nextToken != null) {
      buf.append(nextToken.getDebugStack());
    }
    return buf.toString();
  }

  /**
   * The plain-text form leaves this token out and returns only the chain's text.
   */
  public String toString(boolean prompt) {
    if (nextToken != null) {
      return nextToken.toString(prompt);
    }
    return "";
  }

  /**
   * This method adds to the provided vector all of the Strings representing redirect URLs.
   *
   * @param vect The vector to add the redirects.
   */
  public void getRedirects(Vector vect) {
    if (nextToken != null) {
      nextToken.getRedirects(vect);
    }
  }

}
