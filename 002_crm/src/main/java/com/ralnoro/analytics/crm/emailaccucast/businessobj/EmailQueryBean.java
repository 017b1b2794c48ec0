package com.ralnoro.analytics.crm.emailaccucast.businessobj;

/**
 * EmailQueryBean.java
 * 
 * Empty bean for an email query.
 */
public class EmailQueryBean {
}
