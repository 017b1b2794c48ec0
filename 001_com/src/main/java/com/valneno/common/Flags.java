/*
 * Names the per-record flags and the values a flag can take, each as an int constant paired with a
 * name string at the same array index.
 */
package com.valneno.common;

public class Flags
{
    // The ids index into flagNames, so they are 0-based and continuous.

    public static final int UNDELIVERABLE = 0;
    public static final int RICH_CONTENT  = 1;
    public static final int MISC1         = 2;
    public static final int MISC2         = 3;
    public static final int MISC3         = 4;

    public static final String[] flagNames =
        { "undeliverable", "rich_content", "misc1", "misc2", "misc3" };

    //  Flags values
    public static final int FV_FIELD = 0;
    public static final int FV_TRUE = 1;
    public static final int FV_FALSE = 2;
    public static final int FV_UNKNOWN = 3;
    public static final int FV_TEXT = 4;
    public static final int FV_HTML = 5;

    /**
     * Each FV_ constant is the index of its name here; for example, FV_HTML = 5 selects
     * flagValues[5], "html".
     */
    public static final String[] flagValues = {"field", "true", "false", "unknown",
                                               "text", "html" };
}
