/*
 * Holds fixed product and version constants and assembles them into display strings. Its main
 * method prints the full form, so running the class shows the build identity.
 */
package com.valneno;

public class Version
{
    public static final String PRODUCT_NAME = "Valneno";
    public static final String COPYRIGHT_YEARS = "1999, 2000, 2001";
    public static final int MAJOR_VERSION = 2;
    public static final int MINOR_VERSION = 7;
    public static final int RELEASE_ID = 1;
    public static final int BUILD_NUM = 6;
    public static final String BUILD_NAME = "Franklin";

    public static String getVersion()
    {
        StringBuffer s = new StringBuffer();

        // Joins the four numbers as major.minor.release-build, which gives "2.7.1-6" with the
        // current constants.
        s.append(MAJOR_VERSION).append(".")
         .append(MINOR_VERSION).append(".")
         .append(RELEASE_ID).append("-")
         .append(BUILD_NUM);

        // The buffer's contents are turned into an immutable String for the caller.
        return new String(s);
    }

    /**
     * Prefixes the product name and appends the build name, which gives "Valneno v2.7.1-6
     * (Franklin)".
     */
    public static String getFullVersion()
    {
        StringBuffer s = new StringBuffer();

        s.append(PRODUCT_NAME).append(" v")
         .append(MAJOR_VERSION).append(".")
         .append(MINOR_VERSION).append(".")
         .append(RELEASE_ID).append("-")
         .append(BUILD_NUM).append(" (")
         .append(BUILD_NAME).append(")");

        return new String(s);
    }

    public static String getCopyrightYears()
    {
        // Returns the years as one comma-separated string, not as a list.
        return COPYRIGHT_YEARS;
    }

    public static String getBuildName()
    {
        return BUILD_NAME;
    }

    public static void main(String[] args)
    {
        System.out.println(getFullVersion());
    }
}
