/*
 * Names the keys of the license JSON object and of its nested product, plugin and public-key
 * entries, plus a project-type enum. TalendObject reads the object through these names: it checks
 * the signature, then the required keys and the date format, and later answers feature and plugin
 * queries.
 */
package org.talend.commons.model;

/**
 * List of keys used in the license file.
 * 
 */
public class KeyConstants {

    public enum ProjectType {

        DI,
        DQ,
        MDM;
    }

    /**
     * This key and five others form REQUIRED_KEYS. The license is rejected with a message naming
     * the first one missing, checked in array order.
     */
    public static final String COMPANY_NAME = "companyName";

    public static final String PRODUCT_NAME = "productName";

    public static final String PRODUCT_EDITION = "productEdition";

    /**
     * The value must parse as month/day/four-digit year in the US locale or the license is
     * rejected. isExpired treats the license as expired from the start of that day onward.
     */
    public static final String VALIDITY_DATE = "validityDate";

    public static final String ZONE = "zone";

    public static final String USER_COUNT_POLICY = "userCountPolicy";

    public static final String TYPE = "type";

    public static final String BRANDING_TYPE = "default.product.type";

    // number of users
    public static final String DQ_USER_LIMIT = "dqUserLimit";

    public static final String DQ_CONCURRENT_USER_LIMIT = "dqConcurrentUserLimit";

    public static final String TIS_USER_LIMIT = "tisUserLimit";

    public static final String TIS_CONCURRENT_USER_LIMIT = "tisConcurrentUserLimit";

    // TIS specific keys for TAC

    public static final String TIS_ADMIN_LIMIT = "tisAdminLimit";

    public static final String TIS_DESIGNER_LIMIT = "tisDesignerLimit";

    public static final String TIS_OPERATIONMGR_LIMIT = "tisOperationMgrLimit";

    public static final String TIS_BUSINESSUSER_LIMIT = "tisBusinessUserLimit";

    // MDM

    public static final String MDM_ADMIN_LIMIT = "mdmAdminLimit";

    public static final String MDM_CONCURRENT_ADMIN_LIMIT = "mdmConcurrentAdminLimit";

    public static final String MDM_INTERACTIVE_LIMIT = "mdmInteractiveLimit";

    public static final String MDM_WEB_LIMIT = "mdmWebLimit";

    // repository manager:
    public static final String REPOMGR_REPO_LIMIT = "repoMgrRepoLimit";

    // purchase order reference
    public static final String PURCHASE_ORDER = "purchaseOrder";

    // JSON keys :
    public static final String PRODUCT_KEY_JSON_KEY = "productKey";

    /**
     * The value is an object whose entries are string arrays. isAvailable looks for an exact match
     * in the array named by the category, and a missing object or array means false.
     */
    public static final String PRODUCTS_JSON_KEY = "products";

    /**
     * Holds Base64 text of an RSA signature over an MD5 digest. The signed bytes are the UTF-8
     * JSON text of the object with this key removed.
     */
    public static final String SIGNATURE_JSON_KEY = "signature";

    /**
     * Nested object whose exp and mod entries hold decimal integer strings. checkSignature builds
     * the RSA public key from them.
     */
    public static final String PUBLIC_KEY_JSON_KEY = "public_key";

    // TAC features
    public static final String TAC_FEATURE_FILETRIGGER = "filetrigger";

    public static final String TAC_FEATURE_VIRTUALSERVER = "virtualserver";

    public static final String TAC_FEATURE_DASHBOARD = "dashboard";

    public static final String TAC_FEATURE_AUDIT = "audit";

    public static final String TAC_FEATURE_SOA = "soa";

    public static final String TAC_FEATURE_EXEC_PLAN = "execPlan";

    public static final String TAC_FEATURE_STATISTICS = "stats";

    public static final String TAC_FEATURE_RESUMING = "resuming";

    // keys which must be found in license, else error
    public static final String[] REQUIRED_KEYS = { COMPANY_NAME, VALIDITY_DATE, ZONE, USER_COUNT_POLICY, TYPE, PURCHASE_ORDER };

    // product values :
    public static final String RCP_AUTHORIZED_PLUG_INS_JSON_KEY = "rcp.authorized.plug-ins";

    public static final String PUBLIC_KEY_EXPONENT_JSON_KEY = "exp";

    public static final String PUBLIC_KEY_MODULO_JSON_KEY = "mod";

    public static final String PLUGIN_STARTED_JSON_KEY = "sd";

    public static final String PLUGIN_START_LEVEL_JSON_KEY = "sl";

    public static final String PLUGIN_UNPACK_JSON_KEY = "upk";

    public static final String PLUGIN_VERSION_JSON_KEY = "v";

    public static final String PLUGIN_SYMBO_NAME_JSON_KEY = "psn";

    public static final String PLUGIN_PRODUCT_ARRAY_JSON_KEY = "pa";

    /**
     * Same string as BRANDING_TYPE, so both constants address one entry.
     */
    public static final String DEFAULT_PRODUCT_TYPE_JSON_KEY = "default.product.type";

    public static final String RCP_PRODUCT_NAME_PREFIX_JSON_KEY = "rcp.product.name.";

    public static final String RCP_BRANDING_PLUGIN_PREFIX_JSON_KEY = "rcp.branding.plugin.";

}
