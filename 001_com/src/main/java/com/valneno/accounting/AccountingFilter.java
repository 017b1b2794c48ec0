package com.valneno.accounting;

import java.io.File;
import java.io.FilenameFilter;

/**
 * AccountingFilter class - FilenameFilter for Accountingfiles
 *
 * Simple class which provides a filename filter that is used to determine which
 * files in a specified directory contain Accounting data
 */

public class AccountingFilter implements FilenameFilter
{
    /**
     * Method accept
     *
     * Returns true if the specified file is a file containing accounting data;
     * a file name begins with "ACCOUNTING."
     *
     * @param directory    the directory in which the file was found.
     * @param filename     the name of the file.
     *
     * @return             true if and only if the name should be included in the
     *                     file list; false otherwise.
     */
    public boolean accept(File directory, String filename)
    {
        // The prefix match is case-sensitive and ignores the directory. It matches the names
        // record() builds, "ACCOUNTING." followed by yyyyMMdd.
        return(filename.startsWith("ACCOUNTING."));
    }
}
