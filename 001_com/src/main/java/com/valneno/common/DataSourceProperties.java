package com.valneno.common;

import java.util.Properties;

/**
 * Extension of DataSourceInfo that also carries the data source properties
 */
public class DataSourceProperties extends DataSourceInfo {
    /** Stream UID for serialization. */
    static final long serialVersionUID = 4395301679523150118L;

    private Properties props;

    public DataSourceProperties(int dsId, String name, Properties props) {
        super(dsId, name);
        // Keeps the given Properties object itself, so changes made through getProperties() are
        // seen by every holder.
        this.props = props;
    }

    public Properties getProperties() { return props; }
}
