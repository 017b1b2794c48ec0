/*
 * Stores a file name and its raw bytes, optionally guarded by a Conditional that decides per query
 * whether the attachment applies. isValid hands the QueryParameters to the condition's evaluate
 * and treats a missing condition as always valid. clone copies the byte array but shares the same
 * Conditional instance.
 */
package com.valneno.content;

import java.io.Serializable;

public class Attachment implements Cloneable, Serializable
{
	private String fname;
	private byte[] data;
	private Conditional condition; // Make it possible for an attachment to be conditional
	static final long serialVersionUID = 2514827520875883462L;

	public Attachment(String filename, byte[] data, Conditional condition)
	{
		this(filename, data);
		this.condition = condition;
	}

	public Attachment(String filename, byte[] data)
	{
		fname = filename;
		this.data = data;
	}

	public Conditional getCondition()
	{
		return this.condition;
	}

	public void setCondition(Conditional condition)
	{
		this.condition = condition;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	// returns everything in the path after the last separator, trying / then \ then :
	public String getFilename()
	{
		// For example "C:\docs\a.pdf" has no slash, so the backslash at index 7 gives "a.pdf"; a
		// colon is only tried when neither kind of slash is present.
		int idx = fname.lastIndexOf("/");
		if (idx == -1)
			idx = fname.lastIndexOf("\\");

		if (idx == -1)
			idx = fname.lastIndexOf(":");

		if (idx != -1)
			return fname.substring(idx + 1);
		else
			return fname;
	}

	public String getFullFilename()
	{
		return fname;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getSize()
	{
		if (data == null)
			return 0;
		return data.length;
	}

	public Object clone()
	{
		byte[] copy = data == null ? null : new byte[data.length];
		for (int i = 0; copy != null && i < data.length; i++)
			copy[i] = data[i];
		return new Attachment(fname, copy, condition);
	}

	public boolean isValid(QueryParameters params)
	{
		if (condition != null)
			return condition.evaluate(params);
		return true;
	}
}
