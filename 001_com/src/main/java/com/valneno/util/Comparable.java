/*
 * Declares compareTo, which gives an int ordering this object against another.
 */
package com.valneno.util;

public interface Comparable {
    public int compareTo(Object obj);
}
