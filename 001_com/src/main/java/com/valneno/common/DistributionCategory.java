/*
 * Serializable pair of a category ID and its description, both set once by the constructor;
 * getName returns the description.
 */
package com.valneno.common;

import java.io.Serializable;

public class DistributionCategory implements Serializable
{
	private int _iID;
	private String _strDesc;

	public DistributionCategory(int iID, String strDesc)
	{
		this._iID = iID;
		this._strDesc = strDesc;
	}

    public int getID()
    {
        return _iID;
    }

    public String getName()
    {
        return _strDesc;
    }
}
