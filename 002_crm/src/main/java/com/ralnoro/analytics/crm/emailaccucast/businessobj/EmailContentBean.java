package com.ralnoro.analytics.crm.emailaccucast.businessobj;

/**
 * Empty bean for Email Body Content.
 */
public class EmailContentBean {
}
