package com.valneno.datasource;

import com.valneno.common.DeliveryType;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The DataSourceMetaData is a container for DataSource information.
 * An instance of this class will help the kernel determine important factors
 * about the data source.  For example, the developer can set values stating
 * that the server should use a specific class type (response source) or should
 * use a newer DataSourceMetaData definition stored in the database (no response source).
 * Developers can specify several criteria - all developed from possible
 * data source implementations.
 * Metadata records are stored in the database.  Each record has a tie to its
 * DataSource equivalent.
 * When a data source's "version" in the Valneno database is set to expire, 
 * the correct metadata instance will be disposed from the system and replaced
 * with a new instance from the database on next access.
 */
public class DataSourceMetaData implements Serializable
{
	static final long serialVersionUID = -6350343601974676190L;
	
	// Internal DB id
	int id = -1;
	
	
	// Delevery types supported by this data source
	Hashtable dTypes;
	
	// Flag items that this data source may support
	Hashtable flags;
	
	// Data source data tables
	Hashtable tables;
	
	// Custom Query class
	Class queryClass;
	
    
	// Data source specific tables defined by key in the tables hashtable
	String custTable;
	String recipTable;
	String respTable;
	String subscrTable;
	String listTable;
	String listMemberTable;
	
	
	// Customizable behavior
	boolean returnsReadCount = false;
	boolean returnsUniqueResponses = false;
	boolean returnsSubscriptions = false;
	
	boolean storesReadReceipts = false;
	boolean storesAddressErrors = false;
	boolean storesContentErrors = false;
	boolean storesResponses = false;
	boolean storesSubscriptions = false;
	
	// TODO: method and table
	boolean supportsListManagement = false;
	boolean supportsRecipientLists = false;
	boolean supportsResponseLists = false;
	
	
	public DataSourceMetaData(	Hashtable deliveryTypes,
								Hashtable flags,
								Hashtable tables,
								Class queryClass,
								String custTable,
								String recipTable,
								String respTable,
								String subscrTable,
								String listTable,
								String listMemberTable,
								boolean returnsReadCount,
								boolean returnsUniqueResponses,
								boolean returnsSubscriptions,
								boolean storesReadReceipts,
								boolean storesAddressErrors,
								boolean storesContentErrors,
								boolean storesResponses,
								boolean storesSubscriptions,
								boolean supportsListManagement,
								boolean supportsRecipientLists,
								boolean supportsResponseLists)
	{
		// The Hashtables are kept by reference, so later changes made by the caller show through
		// this object.
		this.dTypes = deliveryTypes;
		this.flags = flags;
		this.tables = tables;
		this.queryClass = queryClass;
		this.custTable = custTable;
		this.recipTable = recipTable;
		this.respTable = respTable;
		this.subscrTable = subscrTable;
		this.listTable = listTable;
		this.listMemberTable = listMemberTable;
		
		this.returnsReadCount = returnsReadCount;
		this.returnsUniqueResponses = returnsUniqueResponses;
		this.returnsSubscriptions = returnsSubscriptions;
		
		this.storesReadReceipts = storesReadReceipts;
		this.storesAddressErrors = storesAddressErrors;
		this.storesContentErrors = storesContentErrors;
		this.storesResponses = storesResponses;
		this.storesSubscriptions = storesSubscriptions;
		
		this.supportsListManagement = supportsListManagement;
		this.supportsRecipientLists = supportsRecipientLists;
		this.supportsResponseLists = supportsResponseLists;
	}	
	
	// Getters
	public boolean returnsReadCount() {return returnsReadCount;}
	public boolean returnsUniqueResponses() {return returnsUniqueResponses;}
	public boolean returnsSubscriptions() {return returnsSubscriptions;}
	
	public boolean storesReadReceipts() {return storesReadReceipts;}
	public boolean storesAddressErrors() {return storesAddressErrors;}
	public boolean storesContentErrors() {return storesContentErrors;}
	public boolean storesResponses() {return storesResponses;}
	public boolean storesSubscriptions() {return storesSubscriptions;}
	
	public boolean supportsListManagement() {return supportsListManagement;}
	public boolean supportsRecipientLists() {return supportsRecipientLists;}
	public boolean supportsResponseLists() {return supportsResponseLists;}
	
	
	public boolean supportsFlag(int deliveryTypeId, int interestingFlags)
	{
		// Delivery types are keyed by Integer ID, and an unknown ID reports false.
		DeliveryType dt = (DeliveryType)dTypes.get(new Integer(deliveryTypeId));
		
		if(dt != null) return dt.getSupportedFlag(interestingFlags);
		return false;
	}


	public Query createQuery()
	{
		try
		{
			// The query class needs a public no-argument constructor; on any failure the trace is
			// printed and null is returned, so callers must check for null.
			Query q = (Query)queryClass.getConstructor(null).newInstance(null);
			// Each new Query carries this metadata's ID, which stays -1 until setID has been
			// called.
			q.setDataSourceID(getID());
			return q;
		}
		catch(Exception e)
		{
			// TODO: throw exception
			e.printStackTrace();
			return null;
		}
	}
	
	public int getID()
	{
		return this.id;
	}
	
	public DeliveryType[] getDeliveryTypes()
	{
		DeliveryType[] ret = null;
		
		// Returns null, not an empty array, when no delivery types are defined; element order
		// follows Hashtable enumeration, not insertion order.
		if(dTypes.size() > 0)
		{
			int i = 0;
			ret = new DeliveryType[dTypes.size()];
			Enumeration elements = dTypes.elements();
			
			while(elements.hasMoreElements())
			{
				ret[i++] = (DeliveryType)elements.nextElement();
			}
		}
		return ret;
	}


	public String getFlagItems(int deliveryTypeID, int flagID, int itemID)
	{
		// Flag items are keyed as "type-flag-item"; for example, delivery type 2, flag 5, item 1
		// looks up "2-5-1".
		return (String)flags.get(new StringBuffer(String.valueOf(deliveryTypeID)).append("-").append(flagID).append("-").append(itemID).toString());
	}	
	
	public Table[] getTables()
	{
		Table[] ret = null;
		// Returns null, not an empty array, when no tables are defined.
		if(this.tables.size() > 0)
		{
			int i = 0;
			ret = new Table[this.tables.size()];
			Enumeration elements = tables.elements();
			
			while(elements.hasMoreElements())
			{
				ret[i++] = (Table)elements.nextElement();
			}
		}
		return ret;
	}
    
    
    public Table[] getContentTables()
    {
        Table[] ret = null;
        Table t = null;
        
        Vector tabs = new Vector();
        Enumeration elements = tables.elements();
        
        while(elements.hasMoreElements())
        {
            t = (Table)elements.nextElement();
            // Only tables reporting isValidForContent are kept, and null is returned if none
            // qualify.
            if(t.isValidForContent()) tabs.addElement(t);
        }
        
        if(tabs.size() > 0)
        {
            ret = new Table[tabs.size()];
            tabs.copyInto(ret);
        }
        
        return ret;
    }
	
	/**
	 * tables is keyed by table name, and the role fields hold keys into it.
	 */
	public Table getTable(String name)
	{
		return (Table)tables.get(name);
	}
	
	public Table getCustomerTable()
	{
		// custTable must not be null here, because Hashtable.get throws NullPointerException on a
		// null key.
		return (Table)tables.get(custTable);
	}
	
	public Table getRecipientTable()
	{
		// Returns null when no name is set for this role, or when the name is not a key in tables.
		if(this.recipTable != null) return (Table)tables.get(this.recipTable);
		else return null;
	}
	
	public Table getResponseTable()
	{
		if(this.respTable != null) return (Table)tables.get(this.respTable);
		else return null;
	}
	
	public Table getSubscriptionTable()
	{
		if(this.subscrTable != null) return (Table)tables.get(this.subscrTable);
		else return null;
	}	
	
	public Table getListTable()
	{
		if(this.listTable != null) return (Table)tables.get(this.listTable);
		else return null;
	}	
	
	public Table getListMemberTable()
	{
		if(this.listMemberTable != null) return (Table)tables.get(this.listMemberTable);
		else return null;
	}
	
	public String getAddressFieldByDeliveryType(int deliveryTypeID)
	{
		String ret = null;
		
		DeliveryType dt = (DeliveryType)dTypes.get(new Integer(deliveryTypeID));
		// The address field name for a delivery type is stored in that type's comment.
		if(dt != null) ret = dt.getComment();
		return ret;
	}
	
	public void setID(int newID)
	{
		this.id = newID;
	}
}
