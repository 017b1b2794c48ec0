/*
 * Defines string constants for a settings layout: eleven section names, then key names grouped
 * under comments that name the section each belongs to. Only names are held here, never setting
 * values, so code that reads a setting pairs a SECTION_ constant with one of the key constants.
 */
package com.valneno;

public class IniConstants
{
    /**
     * Section names keep the spelling shown, such as "SNMP" all in capitals, so a case-sensitive
     * lookup must match it exactly.
     */
    public static final String SECTION_SECURITY = "Security";
    public static final String SECTION_MESSAGING = "Messaging";
    public static final String SECTION_LOGGING = "Logging";
    public static final String SECTION_SNMP = "SNMP";
    public static final String SECTION_ACCOUNTING = "Accounting";
    public static final String SECTION_DATABASE = "Database";
    public static final String SECTION_BUILD = "Build";
    public static final String SECTION_CLICKTHRU = "Clickthru";
    public static final String SECTION_DOCUMENTS = "Documents";
    public static final String SECTION_CLIENT = "Client";
    public static final String SECTION_ARCHIVE = "Archive";

    // Security section
    public static final String ADMIN_USERNAME = "admin.username";
    public static final String ADMIN_PASSWORD = "admin.password";
    public static final String BIND_HOST = "bind.host";
    public static final String BIND_PORT = "bind.port";
    public static final String LICENSE_KEY = "license.key";
    public static final String MAX_LOGIN_ATTEMPTS = "max.login.attempts";

    // Messaging section
    public static final String MESSAGING_HOST = "messaging.host";
    public static final String MESSAGING_PORT = "messaging.port";
    public static final String QUEUE_FACTORY = "queue.factory";
    public static final String QUEUE_PASSWORD = "queue.password";
    public static final String TOPIC_FACTORY = "topic.factory";
    public static final String TOPIC_PASSWORD = "topic.password";
    /**
     * The constant name begins with QUEUE, but the key text is just "volatile.mode", so settings
     * must be written under the value, not a form built from the constant name.
     */
    public static final String QUEUE_VOLATILE_MODE = "volatile.mode";

    // Logging section
    public static final String LOG_SUBSCRIBERS = "log.subscribers";

    // SNMP section
    public static final String SNMP_COMMUNITY = "snmp.community";
    public static final String SNMP_TRAP_TARGETS = "snmp.trap.targets";
    public static final String SNMP_AGENT_PORT = "snmp.agent.port";
    public static final String SNMP_DEBUG = "snmp.debug";

    // Accounting section
    public static final String ACCOUNTING_DIR = "accounting.dir";
    public static final String ACCOUNTING_URL = "accounting.url";
    /**
     * Likewise, the key text here, "autosubmit.reports", does not follow the constant name
     * ACCOUNTING_SUBMISSION.
     */
    public static final String ACCOUNTING_SUBMISSION = "autosubmit.reports";

    // Database section
    public static final String MAX_CACHED_SUCCESS_MESSAGES = "cached.success.messages";
    public static final String MAX_SUCCESS_COMMIT_WAIT = "success.commit.wait";
    public static final String DATASOURCE_EXPIRATION_WAIT = "datasource.expiration.wait";
    public static final String DB_CLASS = "db.class";
    public static final String DB_MAX_CONNS = "max.connections";
    public static final String DB_SQL_PORT = "sql.port";
    public static final String DB_SERVER = "db.server";
    public static final String DB_USERNAME = "db.username";
    public static final String DB_PASSWORD = "db.password";

    // Build section
    public static final String BUILD_MAX_THREADS = "max.threads";
    public static final String BUILD_RUN_INTERVAL = "run.interval";
    public static final String BUILD_FETCH_SIZE = "fetch.size";

    // Clickthru section
    public static final String CLICKTHRU_URL = "clickthru.url";

    // Document section
    public static final String DOC_BASE_URL = "doc.base.url";

    // Client section
    public static final String READ_LOG_LEVEL = "read.log.level";
    public static final String WRITE_LOG_LEVEL = "write.log.level";

    // Archive section
    public static final String ARCHIVE_PATH = "archive.path";
    public static final String ARCHIVE_INTERVAL = "archive.interval";
}
