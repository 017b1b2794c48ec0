/*
 * Carries a list's ID and name, set by the constructor, plus a field name and true and false
 * values that are filled in later through setters. Every property has a setter and a getter, and
 * toString joins them into one line.
 */
package com.valneno.common;

import java.io.Serializable;

/**
 This class contains properties for a Valneno 'list' object.
*/
public class ListInfo implements Serializable 
{
	static final long serialVersionUID = 8566548262890932350L;

	/**
	 * The -1 default is always overwritten by the only constructor. The fields are
	 * package-private, so classes in com.valneno.common can read them without the getters.
	 */
	int 	ID 		= -1;
	String  name;
	String  fieldName;
	String  trueVal;
	String  falseVal;

	public ListInfo(int ID, String name)
	{
		this.ID 	= ID;
		this.name 	= name;
	}

	public int	    getID			() { return ID;	            }
	public String   getName			() { return name;           }
	public String   getFieldName  	() { return fieldName;	    }
	public String   getTrueValue  	() { return trueVal;	    }
	public String   getFalseValue 	() { return falseVal;	    }

	public void setID		   (int ID)       { this.ID = ID;		        }
	public void setName		   (String name)  { this.name = name;		    }
	public void setFieldName   (String field) { this.fieldName = field;	    }
	public void setTrueValue   (String val)   { this.trueVal = val;	        }
	public void setFalseValue  (String val)   { this.falseVal = val;        }

	/**
	 * Unset fieldName, trueVal or falseVal print as "null".
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer("id=").append(ID).append(",")
			.append("name=").append(name).append(",")
			.append("field=").append(fieldName).append(",")
			.append("true=").append(trueVal).append(",")
			.append("false=").append(falseVal);
		return sb.toString();
	}
}
