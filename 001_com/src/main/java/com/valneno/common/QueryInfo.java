package com.valneno.common;

import java.io.Serializable;

/**
 * Simple class to hold ID and name of query
 */
public class QueryInfo implements Serializable {
    String name;
    int id;

    /**
     * Constructor
     */
    public QueryInfo(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() { return name; }
    public int getID() { return id; }
}
