/*
 * Gathers the app's shared values in one class with no methods: preference key strings, intent
 * extra and action names, feature switches, timings in milliseconds, API result and user status
 * codes, the API header name, and a swipe layout mode. The int, long, boolean and String fields
 * are compile-time constants, so Java copies their values into each class that uses them, and
 * those classes must be recompiled after a change.
 */
package com.zallelia.android.comptadroid.constantes;

import com.daimajia.swipe.SwipeLayout;

public class Constantes {

    // General
    public static final String TAG = "MyBudget";
    public static final int HIGHER_BORNE = 100;
    public static final int LOWER_BORNE = 50;

    /**
     * Since this is a constant false, code guarded by if (MORE_DEBUG) is left out by the compiler
     * rather than skipped at run time.
     */
    public static final boolean MORE_DEBUG = false;

    /**
     * 2000 ms is a two-second pause.
     */
    public static final long SPLASH_SCREEN_PAUSE_MILLIS = 2000;
    /**
     * 59 × 60 × 1000 = 3,540,000 ms, which is 59 minutes. The product is computed in int and then
     * widened to long, which is fine here, far below 2,147,483,647, but a multi-week span written
     * this way would overflow before widening.
     */
    public static final long SESSION_TOKEN_EXPIRATION_MILLIS = 59 * 60 * 1000;

    /**
     * These two and ACTIVATE_GCM are boxed Boolean, not boolean, so they are not compile-time
     * constants and are read at run time rather than inlined; they unbox without error because
     * they are never null.
     */
    public static final Boolean ACTIVATE_ADS = false;
    public static final Boolean ACTIVATE_PREMIUM = false;

    // Animations
    public static final int CHART_Y_ANIMATION_MILLIS = 1000;
    /**
     * Both chart axes animate for 1000 ms, one second each.
     */
    public static final int CHART_X_ANIMATION_MILLIS = 1000;

    // GCM Intent actions
    public static final Boolean ACTIVATE_GCM = true;
    public static final String REFRESH_ON_INC_PN = "refresh_on_incoming_push_notification";

    // Widgets intent extra and action
    public static final String WIDGET_EXTRA_MONTH = "updateWidgetMonth";
    /**
     * Sender and receiver of the widget update intent must use these exact strings, or the extras
     * and the action will not be found.
     */
    public static final String WIDGET_EXTRA_EPARGNE = "updateWidgetEpargne";
    public static final String WIDGET_EXTRA_MONTANT = "updateWidgetMontant";
    public static final String UPDATE_WIDGET = "updateComptaDroidWidget";

    // Shared preferences id for persistant data
    public static final String SP_FIRST_LAUNCH = "sp_first_launch";
    /**
     * These strings are keys for stored values, so renaming one leaves the data saved under the
     * old key unread.
     */
    public static final String SP_PREMIUM_USER = "sp_premium_user";
    public static final String SP_INTERSTITIAL_SHOWS = "sp_interstitial_shows";
    public static final String SP_DEVICE_TOKEN = "sp_device_token";
    public static final String SP_CURRENT_MONTH = "sp_current_month";
    public static final String SP_CURRENT_YEAR = "sp_current_year";
    public static final String SP_CURRENT_ACCOUNT = "sp_current_account";
    public static final String SP_FDOM_LAST_MONTH_CHECKED = "sp_first_day_of_month_last_month_checked";
    public static final String SP_WD_MONTH = "sp_widget_current_month";
    /**
     * This is the same string OperationCalculator reads literally with a default of "1"; changing
     * only one of them makes the widget totals fall back to account 1.
     */
    public static final String SP_WIDGET_ACCOUNT = "sp_preference_widget_accountid";
    public static final String SP_SELECTED_ACCOUNT = "sp_selected_account";
    public static final String SP_NEW_FEATURE = "sp_new_feature";
    public static final String SP_NOTIFICATION_ID = "sp_notification_id";
    public static final String SP_NOTIFICATION_CONTENT = "sp_notification_content";

    // Shared preferences id for settings
    public static final String SP_SETTING_WARN_THR = "sp_warning_threshold";
    public static final String SP_SETTING_CRIT_THR = "sp_critical_threshold";
    public static final String SP_ENABLE_ANIMATION = "sp_enable_animation";
    public static final String SP_SORTER_OPERATION_TYPE = "sp_sorter_operation_type";
    public static final String SP_CURRENCY = "sp_currency";
    public static final String SP_AUTOSCROLL = "sp_autoscroll";
    public static final String SP_RATE_APP = "sp_rate_app";

    // Shared preferences for filter
    public static final String SP_FILTER_PRELEVE = "sp_filter_preleve";
    public static final String SP_FILTER_CREDIT = "sp_filter_credit";
    public static final String SP_FILTER_DEBIT = "sp_filter_debit";
    public static final String SP_FILTER_CREDIT_CARD = "sp_filter_credit_card";
    public static final String SP_FILTER_BANK_CHECK = "sp_filter_bank_check";
    public static final String SP_FILTER_TRANSFER = "sp_filter_transfer";
    public static final String SP_FILTER_CASH = "sp_filter_cash";

    // Debug
    public static final String SP_DEBUG_CLEAR_ALL = "sp_debug_clear_all";
    public static final String SP_DEBUG_VIEW_LOGS = "sp_debug_view_logs";
    public static final String SP_DEBUG_VIEW_SYNC_QUEUE = "sp_debug_view_sync_queue";
    public static final String SP_DEBUG_DUMP_LOGS = "sp_debug_dump_logs";
    public static final String SP_DEBUG_DUMP_SYNC_QUEUE = "sp_debug_dump_sync_queue";

    // FamilyMode Shared Preferences
    public static final String SP_FAMILYMODE_FAMILY_EMAIL = "sp_fmode_family_email";
    public static final String SP_FAMILYMODE_USER_EMAIL = "sp_fmode_user_email";
    public static final String SP_FAMILYMODE_USER_PASSWD = "sp_fmode_user_password";
    public static final String SP_FAMILYMODE_DEVICE_REGISTERED = "sp_fmode_device_registered";
    public static final String SP_FAMILYMODE_ENABLED = "sp_fmode_enabled";
    public static final String SP_FAMILYMODE_SESSION_TOK = "sp_fmode_session_token";
    public static final String SP_FAMILYMODE_SYNC_MOBILE = "sp_fmode_sync_mobile";
    public static final String SP_FAMILYMODE_SESSION_TOK_EXP = "sp_fmode_session_token_expire";

    // FamilyMode synchronisations
    public static final String SP_FAMILYMODE_SYNC_OPERATION_I = "sp_fmode_sync_o_i";
    /**
     * Twelve keys, one for each pairing of operation, recurrence, budget and account with insert,
     * delete and update. These are the four object kinds and three actions listed in
     * EApiObjectType and EApiActionType.
     */
    public static final String SP_FAMILYMODE_SYNC_OPERATION_D = "sp_fmode_sync_o_d";
    public static final String SP_FAMILYMODE_SYNC_OPERATION_U = "sp_fmode_sync_o_u";
    public static final String SP_FAMILYMODE_SYNC_RECURRENCE_I = "sp_fmode_sync_r_i";
    public static final String SP_FAMILYMODE_SYNC_RECURRENCE_D = "sp_fmode_sync_r_d";
    public static final String SP_FAMILYMODE_SYNC_RECURRENCE_U = "sp_fmode_sync_r_u";
    public static final String SP_FAMILYMODE_SYNC_BUDGET_I = "sp_fmode_sync_b_i";
    public static final String SP_FAMILYMODE_SYNC_BUDGET_D = "sp_fmode_sync_b_d";
    public static final String SP_FAMILYMODE_SYNC_BUDGET_U = "sp_fmode_sync_b_u";
    public static final String SP_FAMILYMODE_SYNC_ACCOUNT_I = "sp_fmode_sync_a_i";
    public static final String SP_FAMILYMODE_SYNC_ACCOUNT_D = "sp_fmode_sync_a_d";
    public static final String SP_FAMILYMODE_SYNC_ACCOUNT_U = "sp_fmode_sync_a_u";

    /**
     * Sent as the device type for FamilyMode registration.
     */
    public static final String FAMILYMODE_DEVICE_TYPE = "google";

    // Google play
    public static final String PREMIUM_SKU = "sku_premium_unlocker";

    // API return code
    public static final int API_CODE_OK = 0;
    /**
     * Codes 0 to 8 are consecutive, but CONNECTION_REFUSED jumps to 500, so a range test such as
     * code <= API_CODE_FAMILY_UNKNOWN does not include it.
     */
    public static final int API_CODE_INFO = 1;
    public static final int API_CODE_WARN = 2;
    public static final int API_CODE_ERROR = 3;
    public static final int API_CODE_SESSION_EXPIRED = 4;
    public static final int API_CODE_ALREADY_EXISTS = 5;
    public static final int API_CODE_BAD_CREDENTIALS = 6;
    public static final int API_CODE_USER_UNKNOWN = 7;
    public static final int API_CODE_FAMILY_UNKNOWN = 8;
    public static final int API_CODE_CONNECTION_REFUSED = 500;

    // API User status
    public static final int API_USER_STATUS_ADMIN = 1;
    /**
     * Admin is 1 and normal is 0, the reverse of declaration order, so compare by these values
     * only.
     */
    public static final int API_USER_STATUS_NORMAL = 0;

    // API HTTP Header
    public static final String API_HEADER_API_KEY = "api-key";

    // API api key value
    public static final String API_KEY = "YOUR_API_KEY";

    public static final int INTERSTITIAL_FREQ = 2;

    // Layout
    public static final SwipeLayout.ShowMode SWIPE_LAYOUT_SHOW_MODE = SwipeLayout.ShowMode.LayDown;

}
