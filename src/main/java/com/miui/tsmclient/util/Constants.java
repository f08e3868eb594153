/*
 * Holds shared string and int constants: package and component names, intent actions, extra and
 * bundle keys, URI parts, NFC status codes and a permission name. Matching uses exact,
 * case-sensitive strings or exact ints, so changing a value breaks any sender or receiver that
 * still uses the old one.
 */
package com.miui.tsmclient.util;

public class Constants {

    /**
     * The private constructor prevents instances; every member is reached statically.
     */
    private Constants() {
    }

    public static final String PACKAGE_NAME_NEXTPAY = "com.miui.nextpay";
    public static final String PACKAGE_NAME_WALLET = "com.norlatix.wallet";
    public static final String PACKAGE_NAME_DALMEDOR = "com.miui.tsmclient";

    /**
     * A version kept as a string, so it is compared as text, not as a number.
     */
    public static final String NFC_CONFIG_INIT_VERSION = "0.1";

    public static final String SETTINGS_PACKAGE = "com.android.settings";
    /**
     * The fully qualified class name sits under the SETTINGS_PACKAGE namespace, and an explicit
     * component needs both values to match the installed app exactly.
     */
    public static final String SETTINGS_FINGERPRINT_CLASS_NAME = "com.android.settings.NewFingerprintActivity";

    public static final String INTENT_ACTION_NFC_SETTINGS = "android.settings.NFC_SETTINGS";

    // action of intent
    public static final String ACTION_QUERY_CARDS = "com.miui.tsmclient.action.QUERY_CARDS";
    /**
     * The action strings use two different prefixes, so a receiver's filter must copy each string
     * as it stands and not rebuild it from a shared prefix.
     */
    public static final String ACTION_FINISH = "com.xiaomi.dalmedor.action.FINISH";
    public static final String ACTION_UPDATE_CARD_INFO = "com.xiaomi.dalmedor.action.UPDATE_CARD_INFO";
    public static final String ACTION_UPDATE_CARD_LIST = "com.xiaomi.dalmedor.action.UPDATE_CARD_LIST";
    public static final String ACTION_NOTIFY_PAY_RESULT = "com.miui.tsmclient.action.NOTIFY_PAY_RESULT";
    public static final String ACTION_CACHE_CARD_ART = "com.miui.tsmclient.action.CACHE_CARD_ART";
    public static final String ACTION_REQUEST_INAPP_TRANSACTION = "com.miui.tsmclient.action.REQUEST_INAPP_TRANSACTION";
    public static final String ACTION_REQUEST_PIN = "com.miui.tsmclient.action.REQUEST_PIN";
    public static final String ACTION_PAY_TOOL = "com.miui.tsmclient.action.PAY_TOOL";
    public static final String ACTION_ENTRY_NEXTPAY_HYBRID= "com.miui.nextpay.intent.action.HYBRID";
    public static final String ACTION_ENTRY_NEXTPAY_WEBVIEW= "com.miui.nextpay.intent.action.WEBVIEW";

    //extra key
    public static final String EXTRA_LOADING_CACHE_ON_ACTIVITY = "loading_cache_on_activity";
    /**
     * The extra keys are plain lowercase strings. A value put under one of them can only be read
     * back with the same constant, and a misspelt key gives a missing extra rather than an error.
     */
    public static final String EXTRA_CARD_TYPE = "card_type";
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_CARD_LIST = "card_list";
    public static final String EXTRA_AUTHENTICATION_CODE = "authentication_code";
    public static final String EXTRA_CARD_INFO = "card_info";
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_PRE_LOAD = "pre_load";
    public static final String EXTRA_RECHARGE_AMOUNT = "recharge_amount";
    public static final String EXTRA_APPLY_REFUND_AMOUNT = "apply_refund_amount";
    public static final String EXTRA_MIFARE_TAG = "extra_mifare_tag";
    public static final String EXTRA_MIFARE_TYPE = "extra_mifare_type";
    public static final String EXTRA_DO_RECHARGE = "do_recharge";
    public static final String EXTRA_DOOR_CARD_PRODUCT_ID = "extra_door_card_product_id";
    public static final String EXTRA_CITY_ID = "extra_city_id";
    public static final String EXTRA_SOURCE_CHANNEL = "extra_source_channel";
    public static final String EXTRA_RESULT_MSG = "result_msg";
    public static final String EXTRA_VALUE_ACCOUNT_TRANSIT_CARDS = "account_transit_cards";
    public static final String EXTRA_ACCOUNT_CARDS_TYPE = "account_cards_type";
    public static final String EXTRA_VERSION_CONTROL_ID = "version_control_id";

    public static final String EXTRAS_KEY_WITHDRAW = "extras_key_withdraw";

    /**
     * The KET_ prefix is used as it stands; these are ordinary bundle keys like the KEY_ ones
     * below.
     */
    public static final String KET_SWITCH_PAGE_DATA = "switch_page_data";

    public static final String KET_ERROR_CODE = "error_code";
    public static final String KET_ERROR_DESC = "error_desc";

    /**
     * Several keys are mixed case, such as pkY and pkX, and bundle lookups are case-sensitive, so
     * they differ from any lowercase spelling.
     */
    public static final String KEY_SIGN = "sign";
    public static final String KEY_PKY = "pkY";
    public static final String KEY_PKX = "pkX";
    public static final String KEY_ENTRY = "entry";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_ORDER_ID = "order_id";
    public static final String KEY_DEVICE_MODEL = "deviceModel";
    public static final String KEY_CPU_MODEL = "cpuModel";
    public static final String KEY_KEY_ALG = "keyAlg";
    public static final String KEY_INTENT = "key_intent";
    public static final String KEY_INTENT_FROM = "key_intent_from";
    public static final String KEY_PAY_ENTRY_STRING = "key_pay_entry_string";
    public static final String KEY_PAY_AMOUNT = "key_pay_amount";
    public static final String KEY_PAY_TYPE = "key_pay_type";
    public static final String KEY_PAY_TITLE = "key_pay_title";
    public static final String KEY_UPGRADE_FLAG = "key_upgrade_flag";
    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_CASHIER_LIST = "key_cashier_list";
    public static final String KEY_RESULT = "key_result";
    public static final String KEY_CHANNEL = "key_channel";
    public static final String KEY_BUSINESS_TYPE = "key_business_type";
    public static final String KEY_CUSTOMER_SERVICE_PHONE = "customer_service_phone";
    public static final String KEY_UPGRADE_FRONT_CONFIG_JSON = "key_upgrade_config_json";
    public static final String KEY_EXTRA = "extras";
    public static final String KEY_ENCRYPT_CARDINFO = "key_encrypt_card_info";
    public static final String KEY_TZID = "tzId";
    public static final String KEY_FEATURE_TRANSFER = "feature_transfer";
    public static final String KEY_PACKAGE_NAME = "pkgName";
    public static final String KEY_INTENT_URI = "intentUri";
    public static final String KEY_TYPE = "type";

    /**
     * Uppercase values: any comparison against them must use the same case.
     */
    public static final String ENTRY_TYPE_APP = "APP";
    public static final String ENTRY_TYPE_WEB = "WEB";

    public static final int PARAM_ACTION_TYPE_ISSUE = 1;
    /**
     * A range of 1 to 100; keeping the lower limit at or below the upper limit is what makes the
     * range usable.
     */
    public static final int BALANCE_THRESHOLD_LOWER_LIMIT = 1;
    public static final int BALANCE_THRESHOLD_UPPER_LIMIT = 100;

    /**
     * Android replaces a shown notification that has the same id, so reusing 1001 for another
     * notification would overwrite this one.
     */
    public static final int SERVICE_NOTIFICATION_ID = 1001;
    public static final int TRANS_CARD_BALANCE_NOTIFICATION_QUOTA = 700;

    /**
     * URI_WALLET_HOME repeats this scheme and URI_AUTHORITY_NORLATIX, with an id query parameter,
     * as a literal, so it does not follow changes to these parts.
     */
    public static final String URI_SCHEME = "https";
    public static final String URI_AUTHORITY_NORLATIX = "app.wallet.example";
    public static final String URI_PARAMETER_OCR_KEY_ID = "id";
    /**
     * Paired with URI_PARAMETER_OCR_KEY_ID as the value of the id query parameter.
     */
    public static final String URI_PARAMETER_OCR_VALUE = "norlatix.ocr";
    public static final String URI_DALMEDOR = "https://service.example";
    public static final String URI_WALLET_HOME = "https://app.wallet.example?id=norlatix.home";

    public static final String NORLATIX_WALLET_HOME_PAGE_ACTION = "com.xiaomi.action.VIEW_NORLATIX_WALLET";
    /**
     * Activity class paired with NORLATIX_WALLET_HOME_PAGE_ACTION for opening the wallet home page.
     */
    public static final String NORLATIX_WALLET_HOME_PAGE = "com.norlatix.wallet.ui.NorlatixEntryActivity";

    public static final String NORLATIX_USER_TERMS = "http://cdn.example/wallet/protocol/privacy_protocol.html";
    /**
     * Extra keys read by another package, so they must match that package's spelling exactly.
     */
    public static final String NEXTPAY_EXTRA_KEY_DEFAULT_TITLE = "default_title";
    public static final String NEXTPAY_EXTRA_KEY_LOCK_DEFAULT_TITLE = "lock_default_title";
    public static final String NEXTPAY_WEBVIEW_EXTRA_URL = "com.miui.nextpay.webView.extra.URL";
    public static final String NEXTPAY_WEBVIEW_EXTRA_KEY_SHOW_PROTOCOL = "show_protocol";

    /**
     * Only NFC_EE_NORMAL is zero; positive values name specific states and -1 an unknown error, so
     * a zero test separates normal from any problem.
     */
    public static class NfcEEStatus {
        private NfcEEStatus() {
        }

        public static final int NFC_EE_NORMAL = 0;
        public static final int NFC_EE_ERROR_UNKNOWN = -1;
        public static final int NFC_DISABLED = 1;
        public static final int SE_RESTRICTED = 2;
        public static final int ESE_ROUTE_DISABLED = 3;
    }

    public static class Permission {
        private Permission() {
        }

        /**
         * A permission name checked by exact string comparison.
         */
        public static final String TSM_GROUP = "com.miui.tsmclient.permission.TSM_GROUP";
    }
}
