/*
 * Names the character encodings offered for content as Java charset name strings, and collects
 * them into one array that the static getter returns.
 */
package com.valneno.common;

/**
 * Encoding - names of the character encodings supported for content
 */
public class Encoding
{
    public static final String WESTERN_EUROPEAN             = "ISO-8859-1";
    public static final String CENTRAL_EUROPEAN             = "ISO-8859-2";
    public static final String BALTIC                       = "ISO-8859-4";
    public static final String CYRILLIC                     = "ISO-8859-5";
    public static final String GREEK                        = "ISO-8859-7";
    public static final String TURKISH                      = "ISO-8859-9";

    public static final String SIMPLIFIED_CHINESE           = "GB2312";
    public static final String TRADITIONAL_CHINESE_1        = "Big5";
    public static final String TRADITIONAL_CHINESE_2        = "EUC-TW";

    public static final String JAPANESE_1                   = "Shift_JIS";
    public static final String JAPANESE_2                   = "EUC-JP";

    public static final String KOREAN                       = "EUC-KR";

    /**
     * Callers get the names in this array's order, which differs from the declaration order:
     * KOREAN comes before the two Japanese entries.
     */
    public static final String[] _supportedEncodings =
        { WESTERN_EUROPEAN, CENTRAL_EUROPEAN, BALTIC, CYRILLIC, GREEK, TURKISH,
          SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE_1, TRADITIONAL_CHINESE_2, KOREAN,
          JAPANESE_1, JAPANESE_2 };

    public static String[] getSupportedEncodings() {
        return _supportedEncodings;
    }

}
