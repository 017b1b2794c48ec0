/*
 * Defines integer error codes as public static final ints, grouped into numeric bands by
 * subsystem. Misc codes sit below 500 and general codes in the 1000s. User, group, query, content,
 * delivery, data source, distribution, redirect and category codes fill the 2000s. DataS bridge
 * codes start at 3100, queue codes at 4000 and the alarm code is 5001. Client communication codes
 * use the 6000s, mail agent codes the 8000s and client management codes the 10000s. The class
 * holds only constants and no methods. Each is a compile-time constant, so Java copies its value
 * into every class that references it, and a renumbered code takes effect there only after those
 * classes are recompiled.
 */
package com.valneno.common;

/**
 * defines all error codes thrown by object methods, etc. in the system.
 */
public class Errors
{

        // Misc errors
    public static final int UNABLE_TO_MAKE_MONEY     = 0;  // catchall error thrown
    /**
     * Misc codes occupy the values below 500, where GENERAL_SECURITY_ERROR sits; general codes
     * start at 1000.
     */
    public static final int NOT_YET_IMPLEMENTED      = 10;

    // Security errors and general errors
    public static final int GENERAL_SECURITY_ERROR          = 500;

    // General errors 1000-1999
    public static final int CONTENT_PARSE_ERROR             = 1000;
    /**
     * Driver, resource and transaction codes count up by one to UNABLE_TO_LOAD_DB_CLASS at 1011,
     * so the next value in this run is 1012, still below the key codes at 1100.
     */
    public static final int UNABLE_TO_LOAD_DRIVERS          = 1000;
    public static final int UNABLE_TO_INIT_DRIVERS          = 1001;
    public static final int ILLEGAL_ACCESS_EXCEPTION        = 1002;
    public static final int DB_CREATE_ERROR                 = 1003;
    public static final int UNABLE_TO_INIT_RESOURCE         = 1004;
    public static final int NO_RESOURCES_AVAILABLE          = 1005;
    public static final int RESOURCE_POOL_EMPTY             = 1006;
    public static final int RESOURCE_POOL_FULL              = 1007;
    public static final int UNABLE_TO_COMMIT                = 1008;
    public static final int UNABLE_TO_ROLLBACK              = 1009;
    public static final int REQUIRED_PARAM_MISSING          = 1010;
    public static final int UNABLE_TO_LOAD_DB_CLASS         = 1011;

    /**
     * Key codes form their own run at 1100 to 1102 inside the general 1000-1999 band, apart from
     * the codes counting up from 1000.
     */
    public static final int KEY_INVALID                     = 1100;
    public static final int KEY_EXPIRED                     = 1101;
    public static final int KEY_LIMIT_EXCEEDED              = 1102;

    // JMS Errors
    public static final int JMS_EXCEPTION                   = 1901;

    // Error codes for user management
    public static final int UNABLE_TO_GET_USER_LIST         = 2000;
    /**
     * In the management blocks from here through 2700, the last two digits mark the operation: 00
     * list, 10 get, 20 save, 30 update, 40 delete. For users that gives 2000, 2010, 2020, 2030 and
     * 2040.
     */
    public static final int UNABLE_TO_GET_USER              = 2010;
    public static final int UNABLE_TO_SAVE_USER             = 2020;
    /**
     * 2025 lies between save (2020) and update (2030), keeping the numbers in the listed order
     * without disturbing the step-of-10 pattern.
     */
    public static final int TOO_MANY_MANAGERS               = 2025;
    public static final int UNABLE_TO_UPDATE_USER           = 2030;
    public static final int UNABLE_TO_DELETE_USER           = 2040;
    public static final int UNABLE_TO_GET_MANAGER           = 2050;
    public static final int USER_AUTH_ERROR                 = 2060;
    /**
     * 2070 extends the user block past delete and stays below 2100, where the group codes begin.
     */
    public static final int USER_ALREADY_EXISTS             = 2070;

    // Error codes for group management 2100-2199
    public static final int UNABLE_TO_GET_GROUP_LIST        = 2100;
    /**
     * 2101 sits next to the list code 2100; the remaining group codes keep the 10-step pattern,
     * from 2110 get to 2140 delete.
     */
    public static final int UNABLE_TO_GET_GROUP_COUNT       = 2101;
    public static final int UNABLE_TO_GET_GROUP             = 2110;
    public static final int UNABLE_TO_SAVE_GROUP            = 2120;
    public static final int UNABLE_TO_UPDATE_GROUP          = 2130;
    public static final int UNABLE_TO_DELETE_GROUP          = 2140;

    // Error codes for query management 2200-2299
    public static final int UNABLE_TO_GET_QUERY_LIST        = 2200;
    /**
     * Query codes repeat the group layout shifted by 100: 2200 list, 2210 get, 2220 save, 2230
     * update, 2240 delete.
     */
    public static final int UNABLE_TO_GET_QUERY             = 2210;
    public static final int UNABLE_TO_SAVE_QUERY            = 2220;
    public static final int UNABLE_TO_UPDATE_QUERY          = 2230;
    public static final int UNABLE_TO_DELETE_QUERY          = 2240;

    // Error codes for content management 2300-2399
    public static final int UNABLE_TO_GET_CONTENT_LIST      = 2300;
    /**
     * Content codes use the same suffixes within the 2300-2399 band; for example, 2330 is a failed
     * update.
     */
    public static final int UNABLE_TO_GET_CONTENT           = 2310;
    public static final int UNABLE_TO_SAVE_CONTENT          = 2320;
    public static final int UNABLE_TO_UPDATE_CONTENT        = 2330;
    public static final int UNABLE_TO_DELETE_CONTENT        = 2340;

    // Error codes for delivery type management 2400-2499
    public static final int UNABLE_TO_GET_DELIVERY_TYPE_LIST   = 2400;
    /**
     * Delivery type codes, 2400 to 2440, keep the same suffix order as the blocks above.
     */
    public static final int UNABLE_TO_GET_DELIVERY_TYPE        = 2410;
    public static final int UNABLE_TO_SAVE_DELIVERY_TYPE       = 2420;
    public static final int UNABLE_TO_UPDATE_DELIVERY_TYPE     = 2430;
    public static final int UNABLE_TO_DELETE_DELIVERY_TYPE     = 2440;

    // Error codes for group-delivery map 2500 - 2599
    public static final int UNABLE_TO_GET_GROUP_DELIVERY_TYPE_LIST   = 2500;
    /**
     * Group-delivery map codes reuse the suffixes at 2500 to 2540, leaving 2550 and up in the
     * 2500-2599 band unassigned here.
     */
    public static final int UNABLE_TO_GET_GROUP_DELIVERY_TYPE        = 2510;
    public static final int UNABLE_TO_SAVE_GROUP_DELIVERY_TYPE       = 2520;
    public static final int UNABLE_TO_UPDATE_GROUP_DELIVERY_TYPE     = 2530;
    public static final int UNABLE_TO_DELETE_GROUP_DELIVERY_TYPE     = 2540;

    // Error codes for datasrc management
    public static final int UNABLE_TO_GET_DATASOURCE_INFO_LIST  = 2600;
    /**
     * Data source info has only list (2600) and get (2610); no save, update or delete code is
     * assigned in this block.
     */
    public static final int UNABLE_TO_GET_DATASOURCE_INFO       = 2610;

    // Error codes for datasrcrpt management
    public static final int UNABLE_TO_GET_DATASOURCE_PROPERTIES_LIST    = 2700;
    /**
     * Data source properties use the full suffix set, 2700 through 2740.
     */
    public static final int UNABLE_TO_GET_DATASOURCE_PROPERTIES         = 2710;
    public static final int UNABLE_TO_SAVE_DATASOURCE_PROPERTIES        = 2720;
    public static final int UNABLE_TO_UPDATE_DATASOURCE_PROPERTIES      = 2730;
    public static final int UNABLE_TO_DELETE_DATASOURCE_PROPERTIES      = 2740;

    // Error codes for distribution management
    public static final int UNABLE_TO_GET_DISTRIBUTION_LIST     = 2800;
    /**
     * Distribution delete takes 2830 rather than a 40 suffix, because 2840 is already the first
     * status code below.
     */
    public static final int UNABLE_TO_GET_DISTRIBUTION          = 2810;
    public static final int UNABLE_TO_SAVE_DISTRIBUTION         = 2820;
    public static final int UNABLE_TO_DELETE_DISTRIBUTION       = 2830;

    // Error codes for distribution status management
    public static final int UNABLE_TO_GET_BUILDABLE_DISTRIBUTIONS   = 2840;
    /**
     * Status codes do not step evenly: 2840, 2842, 2850, 2860, 2861, 2864 to 2869, then 2870 and
     * 2880. Values such as 2841 and 2862 are not assigned in this class.
     */
    public static final int UNABLE_TO_GET_ARCHIVABLE_DISTRIBUTIONS  = 2842;
    public static final int UNABLE_TO_GET_DELIVERABLE_DISTRIBUTIONS = 2850;
    public static final int UNABLE_TO_SET_DISTRIBUTION_STATE        = 2860;
    public static final int UNABLE_TO_SET_DISTRIBUTION_CATEGORY     = 2861;
    public static final int UNABLE_TO_GET_PURGABLE_DISTRIBUTIONS    = 2864;
    public static final int UNABLE_TO_APPROVE_DISTRIBUTION          = 2865;
    public static final int UNABLE_TO_EXPIRE_DISTRIBUTIONS          = 2866;
    public static final int UNABLE_TO_ARCHIVE_DISTRIBUTION          = 2867;
    public static final int UNABLE_TO_COUNT_PENDING_DISTRIBUTIONS   = 2868;
    public static final int UNABLE_TO_PURGE_DISTRIBUTION            = 2869;
    public static final int UNABLE_TO_UPDATE_DISTRIBUTION_QUEUED_COUNT    = 2870;
    public static final int UNABLE_TO_UPDATE_DISTRIBUTION_LAST_QUEUED_ID  = 2880;

    // Error codes for delivery status management
    public static final int UNABLE_TO_RECORD_SUCCESSFUL_DELIVERY    = 2900;
    /**
     * Delivery recording codes step by 10 from 2900 to 2930, and the content error code takes
     * 2931, next to the bounce code.
     */
    public static final int UNABLE_TO_RECORD_FAILED_DELIVERY        = 2910;
    public static final int UNABLE_TO_RECORD_RESEND_DELIVERY        = 2920;
    public static final int UNABLE_TO_RECORD_BOUNCED_DELIVERY       = 2930;
    public static final int UNABLE_TO_RECORD_CONTENT_ERROR          = 2931;

    // Error code for content redirection
    public static final int UNABLE_TO_RETRIEVE_REDIRECT             = 2940;
    /**
     * Redirect codes step by 10 from 2940 to 2980, with the distribution content update at 2950
     * among them.
     */
    public static final int UNABLE_TO_UPDATE_DISTRIBUTION_CONTENT   = 2950;
    public static final int UNABLE_TO_SAVE_REDIRECT                 = 2960;
    public static final int UNABLE_TO_INCREMENT_REDIRECT            = 2970;
    public static final int UNABLE_TO_DELETE_REDIRECTS              = 2980;

    // error codes for distribution categories
    public static final int UNABLE_TO_SAVE_DIST_CATEGORY            = 2990;
    /**
     * Category codes run consecutively from 2990 to 2993, and the report code at 2995 is the
     * highest value below 3000 in this class.
     */
    public static final int UNABLE_TO_DELETE_DIST_CATEGORY          = 2991;
    public static final int UNABLE_TO_UPDATE_DIST_CATEGORY          = 2992;
    public static final int UNABLE_TO_RETRIEVE_DIST_CATEGORY        = 2993;
    
    // error codes for distribution reports
    public static final int UNABLE_TO_RETRIEVE_DIST_REPORT          = 2995;
    
    // Error codes for DataS bridge
    public static final int DATAS_REQUIRED_PARAM                = 3100;
    /**
     * DataS codes start at 3100; 3101 is not assigned, so the run continues from 3102.
     */
    public static final int DATAS_CONNECT_ERROR                 = 3102;
    public static final int DATAS_NOT_IMPLEMENTED               = 3103;
    public static final int DATAS_TABLE_NOT_FOUND               = 3104;
    public static final int DATAS_MAPPING_ERROR                 = 3105;
    public static final int DATAS_DS_CLASSNAME_NOT_FOUND        = 3106;
    public static final int DATAS_UNKNOWN_ERROR                 = 3107;
    public static final int DATAS_ADDRESS_FIELD_NOT_FOUND       = 3108;
    public static final int DATAS_FLAG_FIELD_NOT_FOUND          = 3109;
    public static final int DATAS_NO_TABLES_MAPPED              = 3110;
    public static final int DATAS_RECORD_COUNT_ERROR            = 3111;
    public static final int DATAS_QUERY_ERROR                   = 3112;
    public static final int DATAS_ID_FIELD_NOT_FOUND            = 3113;
    public static final int DATAS_FLAG_UNSUPPORTED              = 3114;
    public static final int DATAS_DELIVERY_TYPE_UNSUPPORTED     = 3115;
    public static final int DATAS_NOT_SUPPORTED                 = 3116;
    public static final int DATAS_ERROR_SETTING_FLAG            = 3117;
    public static final int DATAS_ERROR_SETTING_READ_RECEIPT    = 3118;
    public static final int DATAS_ERROR_SETTING_ADDRESS_ERROR   = 3119;
    public static final int DATAS_ERROR_SETTING_CONTENT_ERROR   = 3120;
    public static final int DATAS_ERROR_SETTING_LIST_MEMBERSHIP = 3121;
    public static final int DATAS_ERROR_GETTING_MAILING_LISTS   = 3122;
    public static final int DATAS_ERROR_GETTING_SAMPLE_RECORDS  = 3123;
    public static final int DATAS_ERROR_GETTING_OPEN_COUNT      = 3124;
    public static final int DATAS_ERROR_GETTING_UNIQUE_CLICKS   = 3125;
    public static final int DATAS_ERROR_GETTING_SUBSCRIPTIONS       = 3165;

    /**
     * Numbering resumes at 3126, following 3125 above; the subscription records code sits at 3166,
     * outside that run.
     */
    public static final int DATAS_ERROR_GETTING_RECIPIENT_RECORDS   = 3126;
    public static final int DATAS_ERROR_GETTING_RESPONSE_RECORDS    = 3127;
    public static final int DATAS_ERROR_GETTING_SUBSCRIPTION_RECORDS    = 3166;
    public static final int DATAS_ERROR_DELETING_CAMPAIGN_DETAIL    = 3128;
    public static final int DATAS_BUILD_ERROR                       = 3129;
    public static final int DATAS_PARSING_ERROR                     = 3130;
    public static final int DATAS_CUST_TABLE_NOT_MAPPED             = 3131;
    public static final int DATAS_CUST_TABLE_BAD_PKEY               = 3132;
    /**
     * Recipient table checks use five consecutive codes, 3133 to 3137, in the order CANT_MAP,
     * MISSING_FIELDS, WRONG_NUMBER_PKEY, BAD_PKEY, BAD_REFERENCE.
     */
    public static final int DATAS_RECIP_TABLE_CANT_MAP              = 3133;
    public static final int DATAS_RECIP_TABLE_MISSING_FIELDS        = 3134;
    public static final int DATAS_RECIP_TABLE_WRONG_NUMBER_PKEY     = 3135;
    public static final int DATAS_RECIP_TABLE_BAD_PKEY              = 3136;
    public static final int DATAS_RECIP_TABLE_BAD_REFERENCE         = 3137;
    /**
     * Response table checks repeat that five-code order shifted by 5, from 3138 to 3142.
     */
    public static final int DATAS_RESP_TABLE_CANT_MAP               = 3138;
    public static final int DATAS_RESP_TABLE_MISSING_FIELDS         = 3139;
    public static final int DATAS_RESP_TABLE_WRONG_NUMBER_PKEY      = 3140;
    public static final int DATAS_RESP_TABLE_BAD_PKEY               = 3141;
    public static final int DATAS_RESP_TABLE_BAD_REFERENCE          = 3142;
    /**
     * List and list-member codes continue consecutively from 3143 to 3152.
     */
    public static final int DATAS_LIST_FIELD_NOT_FOUND              = 3143;
    public static final int DATAS_LIST_DESCRIPTION_MISSING          = 3144;
    public static final int DATAS_TRUE_AND_FALSE_MISSING            = 3145;
    public static final int DATAS_LIST_TABLE_INVALID                = 3146;
    public static final int DATAS_LIST_TABLE_MISSING_FIELDS         = 3147;
    public static final int DATAS_LISTMEMBER_TABLE_MISSING_FIELDS   = 3148;
    public static final int DATAS_LIST_TABLE_BAD_PKEY               = 3149;

    public static final int DATAS_LISTMEMBER_TABLE_BAD_PKEY         = 3150;
    public static final int DATAS_LIST_TABLE_BAD_REFERENCE          = 3151;
    public static final int DATAS_LIST_ID_INVALID                   = 3152;
    public static final int DATAS_ERROR_SETTING_RESPONSE            = 3153;
    public static final int DATAS_ADDITIONAL_TABLE_NO_REFERENCE     = 3154;
    public static final int DATAS_TYPE_CONVERSION_ERROR             = 3155;
    public static final int DATAS_DATA_TYPE_NOT_SUPPORTED           = 3156;
    public static final int DATAS_DATABASE_ERROR                    = 3157;
    public static final int DATAS_ONE_TO_ONE_ONLY                   = 3158;

    /**
     * Subscription table checks repeat the same five-code order at 3159 to 3163.
     */
    public static final int DATAS_SUBSCR_TABLE_CANT_MAP             = 3159;
    public static final int DATAS_SUBSC_TABLE_MISSING_FIELDS        = 3160;
    public static final int DATAS_SUBSCR_TABLE_WRONG_NUMBER_PKEY    = 3161;
    public static final int DATAS_SUBSCR_TABLE_BAD_PKEY             = 3162;

    public static final int DATAS_SUBSCR_TABLE_BAD_REFERENCE        = 3163;
    public static final int DATAS_TRUE_FALSE_MUST_BE_NON_NULL       = 3164;
    public static final int DATAS_REFERENCE_TO_UNMAPPED_TABLE       = 3165;
    /**
     * 3167 comes next because 3166 is already used by DATAS_ERROR_GETTING_SUBSCRIPTION_RECORDS
     * above.
     */
    public static final int DATAS_EVENT_LISTENER_ERROR              = 3167;
    public static final int DATAS_FLAG_VALUE_INVALID                = 3168;
    public static final int DATAS_DB_DOESNT_USE_CATALOGS            = 3169;
    /**
     * 3170 is the highest DataS value here, so a new DataS code would start at 3171 to stay clear
     * of the values above.
     */
    public static final int DATAS_SUBSCR_WITHOUT_LIST_MGMT          = 3170;

    // Error codes for queue
    public static final int UNABLE_TO_ESTABLISH_QUEUE_CXN       = 4000;
    /**
     * Queue codes start a new band at 4000 and count up by one.
     */
    public static final int LAST_QUEUED_ID_IS_NULL              = 4001;

    // Error codes for alarm daemon
    public static final int UNABLE_TO_SEND_TRAP                 = 5001;

    // Error codes 6000 - 6999 for client communication
    public static final int INVALID_USERNAME_OR_PASSWORD        = 6000;
    /**
     * Client communication codes run consecutively from 6000 to 6005 inside the 6000-6999 band.
     */
    public static final int CLIENTCOMMS_UNABLE_TO_SEND_TEST     = 6001;
    public static final int INVALID_CLIENT_VERSION              = 6002;
    public static final int EXPIRED_GROUP                       = 6003;
    public static final int LOCKED_OUT_USER                     = 6004;
    public static final int RECORD_NOT_FOUND                    = 6005;

    // Error codes for Mail Agent  8000-8299
    public static final int AGENT_NO_NAME_SPECIFIED             = 8000;
    /**
     * Mail agent codes run consecutively from 8000 to 8003, the start of the 8000-8299 band.
     */
    public static final int AGENT_UNABLE_TO_LOAD_SERVICE        = 8001;
    public static final int AGENT_ERROR_GETTING_CONTENT         = 8002;
    public static final int AGENT_REQUEST_DELETED               = 8003;

    // Error codes for client management 10000-10999
    public static final int CLIENT_INIT                         = 10000;
    /**
     * Specific client management failures count up from 10001, after CLIENT_INIT at 10000.
     */
    public static final int CLIEN_UNABLE_TO_GET_KEY_INPUT       = 10001;
    public static final int CLIEN_NO_VALID_LOGIN                = 10002;
    public static final int CLIEN_NOT_AUTHORIZED                = 10003;
    public static final int CLIEN_REMOTE_ERROR                  = 10004;
    public static final int CLIEN_OBJECT_NOT_FOUND              = 10005;

    /**
     * The last two codes take the top of the 10000-10999 band, 10998 and 10999, so new specific
     * codes fit between 10005 and 10997.
     */
    public static final int CLIEN_NOT_IMPLEMENTED               = 10998;
    public static final int CLIEN_UNKNOWN_ERROR                 = 10999;

}
