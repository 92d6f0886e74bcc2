/*
 * String keys for Intent actions and extras shared across the app's components. Most extras are
 * built by adding a suffix to their action, so EXTRA_ACCOUNT_NAME becomes
 * "action_verify_account.extra_account_name". Sender and receiver must use the same constant,
 * because matching is by exact string. The older actions are bare names, while later ones carry
 * the com.elrovo.express prefix.
 */
package com.elrovo.express.data;

public class IntentConst {
    public static final String ACTION_VERIFY_ACCOUNT = "action_verify_account";
    /**
     * Built from ACTION_VERIFY_ACCOUNT at compile time, so changing that action's value also
     * changes these four keys.
     */
    public static final String EXTRA_ACCOUNT_ID_CARD = ACTION_VERIFY_ACCOUNT + ".extra_account_id_card";
    public static final String EXTRA_ACCOUNT_NAME = ACTION_VERIFY_ACCOUNT + ".extra_account_name";
    public static final String EXTRA_ACCOUNT_PASSWORD = ACTION_VERIFY_ACCOUNT + ".extra_account_password";
    public static final String EXTRA_ACCOUNT_PHONE = ACTION_VERIFY_ACCOUNT + ".extra_account_phone";
    public static final String ACTION_ORDER_IS_CANCELED = "action_order_is_cancel";
    public static final String ACTION_LOGIN_STATE_IS_EXPIRED = "action_login_state_is_expired";
    public static final String ACTION_REPORT_GPS_NORMAL = "action_report_gps_normal";
    public static final String ACTION_REPORT_GPS_ALARM = "action_report_gps_alarm";
    public static final String ACTION_CONNECTIVITY_CHANGE = "action_connectivity_change";
    public static final String EXTRA_NETWORK_STATE = ACTION_CONNECTIVITY_CHANGE + ".extra_network_state";
    public static final String ACTION_GO_TO_LOGIN_WITH_ACCOUNT = "action_go_to_login_with_account";
    public static final String EXTRA_LOGIN_ACCOUNT = ACTION_GO_TO_LOGIN_WITH_ACCOUNT + ".extra_account";
    public static final String ACTION_GPS_UPDATE = "action_gps_update";
    public static final String EXTRA_LOCATION = ACTION_GPS_UPDATE + ".extra_location";
    /**
     * The suffix is uppercase, unlike the other extras, which gives
     * "action_verify_account.EXTRA_VERIFY_MODE".
     */
    public static final String EXTRA_VERIFY_MODE = ACTION_VERIFY_ACCOUNT + ".EXTRA_VERIFY_MODE";
    /**
     * The values say report_gps rather than keep_service, so string matching must use these values
     * and not the constant names.
     */
    public static final String ACTION_KEEP_SERVICE_FOREGROUND = "action_report_gps_foreground";
    public static final String ACTION_KEEP_SERVICE_BACKGROUND = "action_report_gps_background";
    public static final String ACTION_SHOW_ORDERS_ON_MAP = "action_show_orders_on_map";
    public static final String EXTRA_ORDERS = ACTION_SHOW_ORDERS_ON_MAP + ".extra_orders";
    public static final String ACTION_VIEW_MESSAGE_DETAIL = "action_view_message_detail";
    public static final String EXTRA_MESSAGE = ACTION_VIEW_MESSAGE_DETAIL + ".extra_message";
    public static final String ACTION_REPORT_NEW_VERSION_IN_USE = "com.elrovo.express.action_report_new_version_in_use";
    /**
     * Repeats the action literal instead of referencing ACTION_REPORT_NEW_VERSION_IN_USE, so both
     * must be edited together to stay equal.
     */
    public static final String EXTRA_REPORT_ACCOUNT = "com.elrovo.express.action_report_new_version_in_use" + ".extra_account";

    public static final String ACTION_CHECK_ON_LINE_STATE = "com.elrovo.express.action_check_on_line_state";
    public static final String ACTION_UPLOAD_GPS_DATA = "com.elrovo.express.action_upload_gps_data";
    public static final String EXTRA_GPS_DATA = ACTION_UPLOAD_GPS_DATA + ".extra_gps_data";
    public static final String ACTION_UPLOAD_CACHE_DATA = "com.elrovo.express.action_upload_cache_data";
    public static final String ACTION_DONE_ORDER_AUTOMATICALLY = "com.elrovo.express.action_done_order_automatically";
    public static final String EXTRA_ORDER_ID = ACTION_DONE_ORDER_AUTOMATICALLY + ".extra_order_id";
    /**
     * Shares the auto-complete action prefix with EXTRA_ORDER_ID.
     */
    public static final String EXTRA_REQUEST_CODE = ACTION_DONE_ORDER_AUTOMATICALLY + ".extra_request_code";
    public static final String ACTION_ONE_SHOT_UPDATE = "com.elrovo.express.action_one_shot_update";
    public static final String EXTRA_GPS_DATA2 = ACTION_ONE_SHOT_UPDATE + ".extra_gps_data2";
    /**
     * Has no action prefix, unlike most extras here.
     */
    public static final String EXTRA_CANCEL_HANDLE = "extra.handle.cancel";
}
