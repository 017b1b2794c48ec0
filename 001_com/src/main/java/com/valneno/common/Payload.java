package com.valneno.common;

import java.io.Serializable;
import java.util.Vector;

/**
 A Payload consists of an array of
 'email' items e.g. to be sent out.
*/
public class Payload implements Serializable 
{
	private int				_iDistID;
	/**
	 * Push and pop use this raw Vector as a first-in, first-out queue, so insertion order is
	 * delivery order.
	 */
	private Vector			_vReqs;

	/**
	 Constructor for a new payload.
	 @param iDistID ID of the distribution to which this payload belongs
	 @param iSize the initial capacity of this payload
	*/
	public Payload(int iDistID, int iSize)
	{
		_iDistID = iDistID;
		// iSize is only the starting capacity and the vector grows past it. A negative value
		// throws IllegalArgumentException.
		_vReqs = new Vector(iSize);
	}

	/**
	 Returns the Distribution ID to which this
	 payload belongs.
	 @return the distribution ID
	*/
	public int getDistributionID()
	{
		return _iDistID;
	}

	/**
	 Returns the number of items in this payload
	 @return the number of items
	*/
	public int getPayloadSize() 
	{ 
		return _vReqs.size();    
	}

	/**
	 Return the actual payload.  The vector
	 contains repeated instances of the data object
	 class that has been used for this delivery type.
	 @return the payload
	*/
	public Vector getPayload() 
	{ 
		// Returns the live vector rather than a copy, so changes made by the caller alter this
		// payload.
		return _vReqs;           
	}

	/**
	 Adds an element to the payload.  The element
	 should be an object of the same class as the
	 app specific one used by this delivery type.
	 @param obj object to add
	*/
	public void push(Object obj) 
	{ 
		_vReqs.addElement(obj);  
	}

	/**
	 Removes the first element from the payload and returns it.
	 @return the first element of the payload
	*/
	public Object pop() 
	{
		// On an empty payload, firstElement throws NoSuchElementException.
		Object obj = _vReqs.firstElement();
		_vReqs.removeElement(obj);
		return obj;
	}

}
