/*
 * Defines the intent action and extra strings shared by the push receiver and the services,
 * activities and broadcast listeners it reaches. Each value is a fixed string, so a sender and its
 * handler meet only if both use these constants.
 */
package com.elrovo.pushservicefrombaidu;

/**
 * Every action shares the com.elrovo.express prefix. Each extra is prefixed with the action
 * whose intent it was named for.
 */
public class PMIntentConst {
    public static final String ACTION_REGISTER_PUSH_SERVICE = "com.elrovo.express.action_register_push_service";
    public static final String ACTION_SHOW_ORDER_DETAIL = "com.elrovo.express.action_show_order_detail";
    public static final String ACTION_BUILD_FENCE_ALERT_FOR_UNDONE_ORDER = "com.elrovo.express.action_build_fence_alert_for_undone_order";
    public static final String ACTION_NEW_ORDER_FROM_NOTIFICATION = "com.elrovo.express.action_new_order_from_notification";
    public static final String ACTION_NEW_ORDER_INCOMING = "com.elrovo.express.action_new_order_incoming";
    public static final String ACTION_IDENTITY_VERIFY = "com.elrovo.express.action_identity_verify";
    public static final String ACTION_CANCEL_HANDLE = "com.elrovo.express.action_cancel_handle";
    public static final String ACTION_CANCEL_ORDER_INCOMING = "com.elrovo.express.action_cancel_order_incoming";

    /**
     * Resolves to com.elrovo.express.action_register_push_service.extra_channel_id.
     */
    public static final String EXTRA_CHANNEL_ID = ACTION_REGISTER_PUSH_SERVICE + ".extra_channel_id";

    public static final String EXTRA_NEW_ORDER_ID = ACTION_BUILD_FENCE_ALERT_FOR_UNDONE_ORDER + ".extra_new_order_id";

    public static final String EXTRA_NEW_ORDER = ACTION_BUILD_FENCE_ALERT_FOR_UNDONE_ORDER + ".extra_new_order";

    public static final String EXTRA_HAS_CACHED = ACTION_BUILD_FENCE_ALERT_FOR_UNDONE_ORDER + ".extra_has_cached";

    /**
     * Also used on the cancel-order service intent, so both paths share the key
     * com.elrovo.express.action_new_order_from_notification.order_id.
     */
    public static final String EXTRA_ORDER_ID = ACTION_NEW_ORDER_FROM_NOTIFICATION + ".order_id";

    public static final String EXTRA_TARGET_TASK = ACTION_SHOW_ORDER_DETAIL + ".target_task";

    /**
     * Resolves to com.elrovo.express.action_identity_verify.action_identity_verify, with the
     * action name repeated after the dot.
     */
    public static final String EXTRA_VERIFIED_STATUS = ACTION_IDENTITY_VERIFY + "." + "action_identity_verify";
}
