/*
 * Filename filter that accepts only names ending in upper-case ".XML".
 */
package com.valneno.accounting;

import java.io.File;
import java.io.FilenameFilter;

public class XMLFilter implements FilenameFilter
{
	public boolean accept(File dir, String name)
	{
		return name.endsWith(".XML");
	}
}
