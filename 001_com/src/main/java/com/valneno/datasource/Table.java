/*
 * Describes a database table by optional catalog, schema and name, holding its Field objects in
 * insertion order in a Vector. addField links each field back to the table before storing it, and
 * addID later flags added fields by name as identifiers, which getIDFields collects. getFullName
 * assembles the qualified name, placing the catalog before or after the rest as catalogAfterTable
 * says. A join type limited to the three JOIN constants and a valid-for-content flag are also
 * kept, and toString prints them with the fields.
 */
package com.valneno.datasource;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Table implements Serializable {
    static final long serialVersionUID = -5239980398337099401L;

    /**
     * setJoinType accepts only values from JOIN_NORMAL to JOIN_OUTER, that is 1 to 3.
     */
    public static final int JOIN_NORMAL = 1;
    public static final int JOIN_INNER = 2;
    public static final int JOIN_OUTER = 3;
    
    String catalog;
    String schema;
    String name;
    /**
     * Text placed between catalog and the rest of the name, before or after it depending on
     * catalogAfterTable.
     */
    String catalogSep;
    
    Vector fields;
    
    boolean validForContent = false;
    boolean catalogAfterTable = false;
    
    int joinType = JOIN_NORMAL;

  
    /**
     * Bare name only: no catalog, schema or separator.
     */
    public Table(String name) {
        this(null, null, name, null, false);
    }

    
    public Table(String catalog, String schema, String name, String catalogSep, boolean catalogAfterTable) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.catalogSep = catalogSep;
        this.catalogAfterTable = catalogAfterTable;
        
        this.fields = new Vector();
    }
    
    
    /**
     * No duplicate check is made, so two fields with one name can both be added and getField then
     * finds the first.
     */
    public void addField(Field field) {
        field.setTable(this);
        fields.addElement(field);
    }
    

    /**
     * Flags every field whose name matches exactly, not only the first; a name with no field does
     * nothing, so fields must be added before this call.
     */
    public void addID(String fieldName) {
        Field field = null;
        
        for (Enumeration e = fields.elements(); e.hasMoreElements(); ) {
            field = (Field) e.nextElement();
            
            if (field.getName().equals(fieldName)) {
                field.setAsID(true);
            }
        }
    }
    

    public String getCatalog() {
        return catalog;
    }

    
    public String getSchema() {
        return schema;
    }

    
    public String getName() {
        return name;
    }


    /**
     * Catalog "db", separator ".", schema "s" and name "t" give "db.s.t"; with catalogAfterTable
     * and separator "@" they give "s.t@db". A null schema drops "s." and a null catalog drops both
     * catalog and separator.
     */
    public String getFullName() {
        StringBuffer strBuf = new StringBuffer();
        
        if (schema != null) {
            strBuf.append(schema + ".");
        }
        
        strBuf.append(name);
        
        if (catalog != null) {
            if (catalogAfterTable) {
                strBuf.append(catalogSep + catalog);
            } else {
                strBuf.insert(0, catalog + catalogSep);
            }
        }

        return strBuf.toString();
    }


    /**
     * Returns a new array each call, so changing it does not change the table, though the Field
     * objects are shared.
     */
    public Field[] getFields() {
        Field[] f_items = new Field[fields.size()];
        fields.copyInto(f_items);
        return f_items;
    }


    /**
     * Returns null, not an empty array, when no field is flagged, so callers must check for null.
     */
    public Field[] getIDFields() {
        Field[] f_items = null;
        Vector IDFields = new Vector();
        Field field = null;
        
        for (Enumeration e = fields.elements(); e.hasMoreElements(); ) {
            field = (Field) e.nextElement();
            
            if (field.isID()) {
                IDFields.addElement(field);
            }
        }
        
        if (IDFields.size() > 0) {
            f_items = new Field[IDFields.size()];
            IDFields.copyInto(f_items);
        }
        
        return f_items;
    }


    /**
     * Matches names case-sensitively; the first matching field wins and null means none.
     */
    public Field getField(String fieldName) {
        Field field = null;
        
        for (Enumeration e = fields.elements(); e.hasMoreElements(); ) {
            field = (Field) e.nextElement();
            
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        
        return null;
    }

    
    public int getFieldCount() {
        return fields.size();
    }

    
    public int getJoinType() {
        return joinType;
    }


    public boolean isValidForContent() {
        return validForContent;
    }


    /**
     * Out-of-range values such as 0 or 4 are ignored and the previous type is kept.
     */
    public void setJoinType(int type) {
        if ((type >= JOIN_NORMAL) && (type <= JOIN_OUTER)) {
            joinType = type;
        }
    }


    public void setValidForContent(boolean validForContent) {
        this.validForContent = validForContent;
    }

    
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        
        strBuf.append("------------------------------------------\n" +
                      "TABLE: " + getFullName() + " " + 
                      (isValidForContent() ? "(valid for content)" : "") + "\n" +
                      "------------------------------------------\n");
        
        for (int i = 0; i < fields.size(); i++) {
            strBuf.append(fields.elementAt(i).toString() + "\n");
        }
        
        return strBuf.toString();
    }
}
