package com.valneno.common;

import java.io.Serializable;

/**
 * Class to hold data source info (id and name)
 */
public class DataSourceInfo implements Serializable {
    /** Stream UID for serialization. */
    static final long serialVersionUID = -5875035527731327308L;

    /**
     * The ID is fixed at construction; only the name has a setter.
     */
    private int dsId;
    private String name;

    public DataSourceInfo(int dsId, String name) {
        this.dsId = dsId;
        this.name = name;
    }

    public int getID() { return dsId; }
    public String getName() { return name; }
    public void setName(String n) { name = n; }
    /**
     * Example output: "id=7,name=Orders".
     */
    public String toString() { return new StringBuffer("id=").append(dsId).append(",")
            .append("name=").append(name).toString(); }
}
