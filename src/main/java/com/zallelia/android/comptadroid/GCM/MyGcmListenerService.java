/*
 * Keeps the local database in step with a remote server when a Firebase push message reports that
 * accounts, budgets, operations or recurrences were inserted, updated or deleted there.
 * onMessageReceived turns the message's two integer codes into enums, and handleFCMReceivedMessage
 * either posts an out-of-sync notice when offline or logs in and sends control to the handler for
 * that object type. Each handler reads a per-type, per-action sync id from shared preferences,
 * fetches changed rows through the API manager, applies them to the local DAO by GUID, and counts
 * what it changed. When that count is above zero, the handler fills the title, content and
 * line-list fields that buildNotification then reads, and sendNotification posts the result and
 * broadcasts a refresh. The handlers and sendNotification use _sp, which handleFCMReceivedMessage
 * must set first.
 */
package com.zallelia.android.comptadroid.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zallelia.android.comptadroid.DAO.AccountDAO;
import com.zallelia.android.comptadroid.DAO.BudgetDAO;
import com.zallelia.android.comptadroid.DAO.NotificationDAO;
import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.DAO.RecurrenceDAO;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.api.ApiAccountManager;
import com.zallelia.android.comptadroid.api.ApiBudgetManager;
import com.zallelia.android.comptadroid.api.ApiOperationManager;
import com.zallelia.android.comptadroid.api.ApiRecurrenceManager;
import com.zallelia.android.comptadroid.api.ApiUserManager;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.NotificationItem;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;
import com.zallelia.android.comptadroid.widget.ComptaDroidWidget;

import io.swagger.client.ApiException;
import io.swagger.client.model.ApiAccount;
import io.swagger.client.model.ApiBudget;
import io.swagger.client.model.ApiOperation;
import io.swagger.client.model.ApiRecurrence;
import io.swagger.client.model.ApiSyncAccount;
import io.swagger.client.model.ApiSyncBudget;
import io.swagger.client.model.ApiSyncOperation;
import io.swagger.client.model.ApiSyncRecurrence;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {
    /**
     * Set by a handler just before it calls buildNotification, which reads it as the notification
     * title; it keeps its last value between messages.
     */
    private String _notification_title = "";
    /**
     * Collapsed text of the sync notification, formatted from the change count and a localized
     * action word in the same handler pass that sets the title.
     */
    private String _notification_content = "";
    /**
     * One line per local row changed in the current message, added only by the operation and
     * recurrence handlers; buildNotification joins the lines with newlines into the expanded text.
     */
    private List<String> _notification_BT_list = new ArrayList<>();
    /**
     * Number of local rows actually inserted, updated or deleted for the current message. A value
     * above zero triggers a notification, and a value above one adds the plural "s" arguments.
     */
    private int _performed_action = 0;

    /**
     * Keys of the Firebase data payload; each maps to a decimal string that the Utils.Api
     * converters turn into an enum.
     */
    private static String FCM_ACTION_TYPE = "action-type";
    private static String FCM_OBJECT_TYPE = "object-type";

    /**
     * Default shared preferences, assigned only on the online path of handleFCMReceivedMessage;
     * the handlers and sendNotification dereference it, so they must run after that assignment.
     */
    private SharedPreferences _sp;
    /**
     * Preference value appended after each amount in the notification lines; it is an empty string
     * when no currency is stored.
     */
    private String currency = "";
    /**
     * Sync id read for the type and action being handled and passed to the API manager; -1 means
     * no id has been stored yet for that pair.
     */
    private Long _last_synced_id = -1L;

    private Logger logger = new Logger(this, MyGcmListenerService.class);

    /**
     * A public no-argument constructor, which Android needs in order to instantiate the service
     * itself.
     */
    public MyGcmListenerService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message){

        // The data payload carries only the two type codes, not the changed rows; the handlers
        // fetch those rows from the server afterwards.
        Map<String, String> data = message.getData();
        logger.info("data Map receivied via FCM: " + data.toString());
        // Integer.valueOf throws NumberFormatException when the key is absent (null) or not
        // numeric, so a message without both codes stops here before any sync.
        EApiActionType actionType = Utils.Api.apiActionIntegerTypeToEnum(Integer.valueOf(data.get(FCM_ACTION_TYPE)));
        EApiObjectType objectType = Utils.Api.apiObjectIntegerTypeToEnum(Integer.valueOf(data.get(FCM_OBJECT_TYPE)));

        // Delegates to the public method, so the same sync can be started with enum values
        // directly, without a Firebase message.
        handleFCMReceivedMessage(actionType, objectType);
    }

    /**
     * Runs one sync for a single object type and action. It checks the network first, then loads
     * preferences, resets the per-message counters, logs in, and dispatches to the matching
     * handler. A login failure or an object type outside the four handled ones ends the method
     * with nothing fetched and no notification.
     */
    public void handleFCMReceivedMessage(EApiActionType actionType, EApiObjectType objectType) {
        // Offline, nothing is fetched and the stored sync ids stay unchanged, so a later message
        // can fetch the same changes once the network is back.
        if(!Utils.isNetworkAvailable(this)) {
            logger.debug("Network is not available, don't fetch updates from server");
            // Posts a fixed notice under its own notification id; it does not touch _sp, which is
            // why it may run before the preferences are loaded.
            sendOutOfSyncNotification();
        }
        else {
            // This must come before any handler or sendNotification call, because both read and
            // write through _sp.
            _sp = PreferenceManager.getDefaultSharedPreferences(this);
            // A service instance may get several messages: each one counts and lists its own rows.
            _performed_action = 0;
            _notification_BT_list.clear();
            // With no stored currency, each notification line ends with the amount followed by a
            // trailing space.
            currency = _sp.getString("sp_currency", "");

            // The three login values come from preferences, and an empty string is passed on
            // unchanged when a key is missing.
            String familyEmail = _sp.getString("sp_fmode_family_email", "");
            String userEmail = _sp.getString("sp_fmode_user_email", "");
            String userPassword = _sp.getString("sp_fmode_user_password", "");

            ApiUserManager manager = new ApiUserManager(this);
            try {
                // The sync calls run only after this login returns without an exception; on an
                // ApiException the code and message are logged and the method returns, so no
                // handler runs and no sync id moves.
                manager.userLogin(familyEmail, userEmail, userPassword, false);
            } catch (ApiException api_e) {
                logger.error("Error when logging user("+api_e.getCode()+"): " + api_e.getMessage());
                return;
            }

            // Exactly one handler runs per message; an object type that matches none of the four
            // branches does nothing after the login.
            if(objectType.equals(EApiObjectType.ACCOUNT))
                accountActionsHandler(actionType);
            else if(objectType.equals(EApiObjectType.BUDGET))
                budgetActionsHandler(actionType);
            else if(objectType.equals(EApiObjectType.OPERATION))
                operationActionsHandler(actionType);
            else if(objectType.equals(EApiObjectType.RECURRENCE))
                recurrenceActionsHandler(actionType);
        }
    }

    /**
     * Pulls recurrence changes for one action and applies them by GUID to the local RecurrenceDAO.
     * Each change that really alters the local table is counted and listed, one notification is
     * posted when at least one changed, and the stored sync id for this action moves forward
     * whenever the server returned any rows. The operation, budget and account handlers follow the
     * same steps with their own preference keys.
     */
    private void recurrenceActionsHandler(EApiActionType action) {
        // Get last synced id
        if (action.equals(EApiActionType.INSERTED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_r_i", -1L);
        else if (action.equals(EApiActionType.UPDATED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_r_u", -1L);
        else if (action.equals(EApiActionType.DELETED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_r_d", -1L);

        ApiSyncRecurrence recurrences;
        ApiRecurrenceManager apiRecurrenceManager = new ApiRecurrenceManager(this);

        try {
            // Passes the action and the id read above, which is -1 when no id is stored. On an
            // ApiException the handler logs and returns without touching the stored id, so the
            // next message for this action asks again from the same id.
            recurrences = apiRecurrenceManager.syncRecurrences(action, _last_synced_id);
        } catch (ApiException api_e) {
            logger.error("Error when syncing recurrences (" + api_e.getCode() +"): " + api_e.getMessage());
            return;
        }

        // A returned last sync id of -2 is treated as a server-side failure: no rows are applied,
        // no notification is sent, and the stored id is not advanced.
        if(recurrences.getLastSyncId() == -2) {
            // TODO : Service failure... display an error message?
            logger.error("LastSyncId is -2. An error occured during syncing");
        }
        else {
            // All API rows are mapped to local objects first, so a mapping exception ends the
            // handler before any row has been written.
            ArrayList<RecurrenceOperation> localOperations = new ArrayList<>();
            for (ApiRecurrence o : recurrences.getRecurrences())
                localOperations.add(apiRecurrenceManager.mapApiRecurrenceToLocalRecurrence(o));

            // The DAO comes from the Resources singleton shared with the rest of the app, so these
            // writes land in the same local database that the screens read.
            RecurrenceDAO recurrenceDAO = Resources.getInstance(this).getRecurrenceDAO();
            for (RecurrenceOperation o : localOperations) {
                // An insert is applied only when no local row has the same GUID. A row that is
                // delivered again, or was already inserted from another message, is neither
                // duplicated nor counted.
                if (action.equals(EApiActionType.INSERTED)) {
                    if(recurrenceDAO.getRecurrenceByGUID(o.getGuid()) == null) {
                        recurrenceDAO.insert(o);
                        _notification_BT_list.add(o.getLibele() + ": " + o.getMontant() + " " + currency);
                        _performed_action++;
                    }
                }
                else if (action.equals(EApiActionType.UPDATED)) {
                    // Check if operation exists locally
                    RecurrenceOperation temp = recurrenceDAO.getRecurrenceByGUID(o.getGuid());
                    if (temp != null) {
                        // Rows equal to the local copy according to equals are skipped, so a
                        // server update that changes nothing here produces no write, no line and
                        // no count.
                        if(!temp.equals(o)) {
                            // Operation exists locally : update it
                            o.setId(temp.getId());
                            recurrenceDAO.update(o);
                            _notification_BT_list.add(o.getLibele() + ": " + o.getMontant() + " " + currency);
                            _performed_action++;
                        }
                    }
                }
                else if (action.equals(EApiActionType.DELETED)) {
                    // Check if operation exists locally
                    RecurrenceOperation temp = recurrenceDAO.getRecurrenceByGUID(o.getGuid());
                    // A delete for a GUID that has no local row is ignored and not counted.
                    if (temp != null)
                    {
                        // Operation exists locally : delete it
                        Long localOperationId = temp.getId();
                        o.setId(localOperationId);

                        // The delete uses the local id taken from the existing row; the
                        // notification line uses the incoming object's values.
                        recurrenceDAO.delete(o.getId());
                        _notification_BT_list.add(o.getLibele() + ": " + o.getMontant() + " " + currency);
                        _performed_action++;
                    }
                }
            }

            // Only a positive count produces a notification. Both locale branches for the title
            // pass the same plural argument, which is "s" when the count is above one.
            if (_performed_action > 0) {
                Locale current = getResources().getConfiguration().locale;
                // The test compares the locale's country code, not its language, without regard to
                // case; a device set to French in Canada, for example, takes the else branch.
                if ( current.getCountry().equalsIgnoreCase("fr"))
                    _notification_title = getString(R.string.notification_title_new_recurrence, _performed_action > 1 ? "s" : "");
                else
                    _notification_title = getString(R.string.notification_title_new_recurrence, _performed_action > 1 ? "s" : "");

                // Example: three recurrences inserted on a device whose country is FR give the
                // format arguments 3, "s", and the notification_inserted text followed by "e" and
                // "s". On other devices the last argument is the plain notification_inserted text.
                if (action.equals(EApiActionType.INSERTED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr"))
                        _notification_content = getString(
                                R.string.notification_content_recurrence,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_inserted) + "e" + (_performed_action > 1 ? "s" : "")
                        );
                    else
                        _notification_content = getString(
                                R.string.notification_content_recurrence,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_inserted)
                        );
                } else if (action.equals(EApiActionType.UPDATED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr"))
                        _notification_content = getString(
                                R.string.notification_content_recurrence,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_updated) + "e" + (_performed_action > 1 ? "s" : "")
                        );
                    else
                        _notification_content = getString(
                                R.string.notification_content_recurrence,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_updated)
                        );
                } else if (action.equals(EApiActionType.DELETED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr"))
                        _notification_content = getString(
                                R.string.notification_content_recurrence,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_deleted) + "e" + (_performed_action > 1 ? "s" : "")
                        );
                    else
                        _notification_content = getString(
                                R.string.notification_content_recurrence,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_deleted)
                        );
                }
                // buildNotification reads _notification_title, _notification_content and
                // _notification_BT_list, so all three must be set before this call.
                Notification notification = buildNotification(action);

                // Notify user about the end of the synchronization
                sendNotification(notification);
            }
            else {
                // End of the synchronization
                logger.info("Sync triggered but no update found for recurrences");
            }

            // The stored id moves forward whenever the server returned rows, even when none of
            // them changed anything locally. For example, four returned rows that already exist
            // locally give a count of zero and no notification, yet the new id is still saved. An
            // empty response keeps the old id.
            if(recurrences.getRecurrences().size() != 0) {
                // A synchronisation occured. Update the lastSyncId
                SharedPreferences.Editor editor = _sp.edit();
                if (action.equals(EApiActionType.INSERTED)) {
                    editor.putLong("sp_fmode_sync_r_i", recurrences.getLastSyncId());
                    logger.info("LastSyncedId for inserted recurrences updated to <" + recurrences.getLastSyncId() + ">");
                }
                else if (action.equals(EApiActionType.UPDATED)) {
                    editor.putLong("sp_fmode_sync_r_u", recurrences.getLastSyncId());
                    logger.info("LastSyncedId for updated recurrences updated to <" + recurrences.getLastSyncId() + ">");
                }
                else if (action.equals(EApiActionType.DELETED)) {
                    editor.putLong("sp_fmode_sync_r_d", recurrences.getLastSyncId());
                    logger.info("LastSyncedId for deleted recurrences updated to <" + recurrences.getLastSyncId() + ">");
                }
                // commit writes synchronously, so the new id is on disk before the service handles
                // another message.
                editor.commit();
            }
        }
    }

    /**
     * Applies operation changes for one action to the local OperationDAO by GUID, with the same id
     * bookkeeping, counting and notification steps as the recurrence handler, under the
     * "sp_fmode_sync_o_*" keys.
     */
    private void operationActionsHandler(EApiActionType action) {
        // Get last synced id
        if (action.equals(EApiActionType.INSERTED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_o_i", -1L);
        else if (action.equals(EApiActionType.UPDATED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_o_u", -1L);
        else if (action.equals(EApiActionType.DELETED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_o_d", -1L);

        ApiSyncOperation operations;
        ApiOperationManager apiOperationManager = new ApiOperationManager(this);

        try {
            // Rows are requested with the action and the stored id; a failure here leaves the
            // "sp_fmode_sync_o_*" value unchanged, so the same range can be fetched again later.
            operations = apiOperationManager.syncOperations(action, _last_synced_id);
        } catch (ApiException api_e) {
            logger.error("Error when syncing operations (" + api_e.getCode() +"): " + api_e.getMessage());
            return;
        }

        // -2 marks a failed sync: the handler logs it and neither applies rows nor saves an id.
        if(operations.getLastSyncId() == -2) {
            // TODO : Service failure... display an error message?
            logger.error("LastSyncId is -2. An error occured during syncing");
        }
        else {
            ArrayList<StandardOperation> localOperations = new ArrayList<>();
            for (ApiOperation o : operations.getOperations())
                localOperations.add(apiOperationManager.mapApiOperationToLocalOperation(o));

            OperationDAO operationDAO = Resources.getInstance(this).getOperationDAO();
            for (StandardOperation o : localOperations) {
                if (action.equals(EApiActionType.INSERTED)) {
                    // This lookup only feeds the log line below; the insert decision makes its own
                    // GUID lookup.
                    StandardOperation ope = operationDAO.getOperationByGUID(o.getGuid());
                    logger.info("Received operation with guid <" + o.getGuid() + "> -- Local DB check: " + ((ope == null)?"NULL":ope.toString()));
                    // Inserting only when the GUID is absent keeps repeated push deliveries from
                    // creating duplicate operations.
                    if(operationDAO.getOperationByGUID(o.getGuid()) == null) {
                        operationDAO.insert(o);
                        _notification_BT_list.add(o.getLibele() + ": " + o.getMontant() + " " + currency);
                        _performed_action++;
                    }
                }
                else if (action.equals(EApiActionType.UPDATED)) {
                    // Check if operation exists locally
                    StandardOperation temp = operationDAO.getOperationByGUID(o.getGuid());
                    if (temp != null) {
                        // An unchanged operation, as judged by equals, is neither rewritten nor
                        // listed.
                        if(!temp.equals(o)) {
                            // Operation exists locally : update it
                            o.setId(temp.getId());
                            operationDAO.update(o);
                            _notification_BT_list.add(o.getLibele() + ": " + o.getMontant() + " " + currency);
                            _performed_action++;
                        }
                    }
                }
                else if (action.equals(EApiActionType.DELETED)) {
                    // Check if operation exists locally
                    StandardOperation temp = operationDAO.getOperationByGUID(o.getGuid());
                    if (temp != null) {
                        // Operation exists locally : delete it
                        Long localOperationId = temp.getId();
                        o.setId(localOperationId);

                        // The row is deleted by the local id found through the GUID, not by
                        // anything carried in the server data.
                        operationDAO.delete(o.getId());
                        // Unlike the recurrence handler, the line is built from the local row that
                        // was removed, so it shows the label and amount the user last saw on this
                        // device.
                        _notification_BT_list.add(temp.getLibele() + ": " + temp.getMontant() + " " + currency);
                        _performed_action++;
                    }
                }
            }

            // Example: one deleted operation yields an empty plural argument and, on an FR-country
            // device, the notification_deleted text followed by "e" with no trailing "s".
            if (_performed_action > 0) {
                Locale current = getResources().getConfiguration().locale;
                if (current.getCountry().equalsIgnoreCase("fr"))
                    _notification_title = getString(R.string.notification_title_new_operation, _performed_action > 1 ? "s" : "");
                else
                    _notification_title = getString(R.string.notification_title_new_operation, _performed_action > 1 ? "s" : "");

                if (action.equals(EApiActionType.INSERTED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr"))
                        _notification_content = getString(
                                R.string.notification_content_operation,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_inserted) + "e" + (_performed_action > 1 ? "s" : "")
                        );
                    else
                        _notification_content = getString(
                                R.string.notification_content_operation,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_inserted)
                        );
                } else if (action.equals(EApiActionType.UPDATED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr"))
                        _notification_content = getString(
                                R.string.notification_content_operation,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_updated) + "e" + (_performed_action > 1 ? "s" : "")
                        );
                    else
                        _notification_content = getString(
                                R.string.notification_content_operation,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_updated)
                        );
                } else if (action.equals(EApiActionType.DELETED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr"))
                        _notification_content = getString(
                                R.string.notification_content_operation,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_deleted) + "e" + (_performed_action > 1 ? "s" : "")
                        );
                    else
                        _notification_content = getString(
                                R.string.notification_content_operation,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_deleted)
                        );
                }
                // The built notification also merges this message's lines with the notification
                // items already stored, as done in buildNotification.
                Notification notification = buildNotification(action);

                // Notify user about the end of the synchronization
                sendNotification(notification);
            }
            else {
                // End of the synchronization
                logger.info("Sync triggered but no update found for operations");
            }

            // The saved id covers every returned row, whether it was applied or skipped as a
            // duplicate or an unchanged row.
            if(operations.getOperations().size() != 0) {
                // A synchronisation occured. Update the lastSyncId
                SharedPreferences.Editor editor = _sp.edit();
                if (action.equals(EApiActionType.INSERTED)) {
                    editor.putLong("sp_fmode_sync_o_i", operations.getLastSyncId());
                    logger.info("LastSyncedId for inserted operations updated to <" + operations.getLastSyncId() + ">");
                }
                else if (action.equals(EApiActionType.UPDATED)) {
                    editor.putLong("sp_fmode_sync_o_u", operations.getLastSyncId());
                    logger.info("LastSyncedId for updated operations updated to <" + operations.getLastSyncId() + ">");
                }
                else if (action.equals(EApiActionType.DELETED)) {
                    editor.putLong("sp_fmode_sync_o_d", operations.getLastSyncId());
                    logger.info("LastSyncedId for deleted operations updated to <" + operations.getLastSyncId() + ">");
                }
                editor.commit();
            }
        }
    }

    /**
     * Applies budget changes to the local BudgetDAO by GUID, with the same id bookkeeping and
     * notification steps. Budgets add no lines to _notification_BT_list, so the expanded text
     * shows only the previously stored items and any lines left from the same message.
     */
    private void budgetActionsHandler(EApiActionType action) {
        if (action.equals(EApiActionType.INSERTED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_b_i", -1L);
        else if (action.equals(EApiActionType.UPDATED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_b_u", -1L);
        else if (action.equals(EApiActionType.DELETED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_b_d", -1L);

        ApiSyncBudget budgets;
        ApiBudgetManager apibudgetManager = new ApiBudgetManager(this);

        try {
            // Passes the value stored under the "sp_fmode_sync_b_*" key for this action, or -1
            // when none is stored; on failure the handler returns with that value unchanged.
            budgets = apibudgetManager.syncBudgets(action, _last_synced_id);
        } catch (ApiException api_e) {
            logger.error("Error when syncing budgets (" + api_e.getCode() +"): " + api_e.getMessage());
            return;
        }

        // -2 is logged as a sync failure; budgets are then neither applied nor is their sync id
        // saved.
        if(budgets.getLastSyncId() == -2) {
            // TODO : Service failure... display an error message?
            logger.error("LastSyncId is -2. An error occured during syncing");
        }
        else {
            ArrayList<Budget> localBudgets = new ArrayList<>();
            for (ApiBudget b : budgets.getBudgets())
                localBudgets.add(apibudgetManager.mapApiBudgetToLocalBudget(b));

            BudgetDAO budgetDAO = Resources.getInstance(this).getBudgetDAO();
            for (Budget b : localBudgets) {
                if (action.equals(EApiActionType.INSERTED)) {
                    // A budget is inserted only when its GUID is not already present locally.
                    if(budgetDAO.getBudgetByGUID(b.getGuid()) == null) {
                        budgetDAO.insert(b);
                        _performed_action++;
                    }
                }
                else if (action.equals(EApiActionType.UPDATED)) {
                    // Check if budget exists locally
                    Budget temp = budgetDAO.getBudgetByGUID(b.getGuid());
                    if (temp != null) {
                        // Budgets that are equal per equals are skipped and not counted.
                        if(!temp.equals(b)) {
                            // Budget exists locally : update it
                            b.setId(temp.get_id());
                            budgetDAO.update(b);
                            _performed_action++;
                        }
                    }
                }
                else  if (action.equals(EApiActionType.DELETED)) {
                    // Check if budget exists locally
                    Budget temp = budgetDAO.getBudgetByGUID(b.getGuid());
                    // Before the budget goes, each local operation pointing to its local id has
                    // its budget id set to -1 and is updated, so those operations stay in the
                    // database, no longer tied to a budget. Doing this after the delete would
                    // leave them pointing at a removed id.
                    if (temp != null) {
                        // Budget exists locally : delete it but before, unlink the operations linked to the budget
                        Long localBudgetId = temp.get_id();
                        OperationDAO operationDAO = Resources.getInstance(this).getOperationDAO();
                        List<StandardOperation> operations = operationDAO.getAllOperationForBudget(localBudgetId);
                        for (StandardOperation operation : operations) {
                            operation.setBudget_id(-1L);
                            operationDAO.update(operation);
                        }

                        b.setId(localBudgetId);
                        // This DAO deletes by Budget object carrying the local id, whereas the
                        // operation and recurrence DAOs here delete by id.
                        budgetDAO.delete(b);
                        _performed_action++;
                    }
                }
            }

            // The count here includes only budget rows; the operations unlinked above do not add
            // to it.
            if (_performed_action > 0) {
                Locale current = getResources().getConfiguration().locale;
                if ( current.getCountry().equalsIgnoreCase("fr"))
                    _notification_title = getString(R.string.notification_title_new_budget,  _performed_action > 1 ? "s" : "");
                else
                    _notification_title = getString(R.string.notification_title_new_budget,  _performed_action > 1 ? "s" : "");

                if (action.equals(EApiActionType.INSERTED)) {
                    // On FR-country devices the budget wording appends only the plural "s" to the
                    // action text, without the "e" that the operation and recurrence handlers add.
                    if ( current.getCountry().equalsIgnoreCase("fr"))
                        _notification_content = getString(
                                R.string.notification_content_budget,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_inserted) +(_performed_action > 1 ? "s" : "")
                        );
                    else
                        _notification_content = getString(
                                R.string.notification_content_budget,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_inserted)
                        );
                } else if (action.equals(EApiActionType.UPDATED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr"))
                        _notification_content = getString(
                                R.string.notification_content_budget,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_updated) +(_performed_action > 1 ? "s" : "")
                        );
                    else
                        _notification_content = getString(
                                R.string.notification_content_budget,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_updated)
                        );
                } else if (action.equals(EApiActionType.DELETED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr"))
                        _notification_content = getString(
                                R.string.notification_content_budget,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_deleted) +(_performed_action > 1 ? "s" : "")
                        );
                    else
                        _notification_content = getString(
                                R.string.notification_content_budget,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_deleted)
                        );
                }
                // The notification for budgets carries the title and content set above; its
                // expanded text comes from the stored notification items.
                Notification notification = buildNotification(action);

                // Notify user about the end of the synchronization
                sendNotification(notification);
            }
            else {
                // End of the synchronization
                logger.info("Sync triggered but no update found for budgets");
            }

            // A synchronisation occured. Update the lastSyncId
            if(budgets.getBudgets().size() != 0) {
                // Reached only when the server returned at least one budget, so an empty response
                // never overwrites the stored id.
                SharedPreferences.Editor editor = _sp.edit();
                if (action.equals(EApiActionType.INSERTED)) {
                    editor.putLong("sp_fmode_sync_b_i", budgets.getLastSyncId());
                    logger.info("LastSyncedId for inserted budgets updated to <" + budgets.getLastSyncId() + ">");
                }
                else if (action.equals(EApiActionType.UPDATED)) {
                    editor.putLong("sp_fmode_sync_b_u", budgets.getLastSyncId());
                    logger.info("LastSyncedId for updated budgets updated to <" + budgets.getLastSyncId() + ">");
                }
                else if (action.equals(EApiActionType.DELETED)) {
                    editor.putLong("sp_fmode_sync_b_d", budgets.getLastSyncId());
                    logger.info("LastSyncedId for deleted budgets updated to <" + budgets.getLastSyncId() + ">");
                }
                editor.commit();
            }
        }
    }

    /**
     * Applies account changes to the local AccountDAO by GUID. A deleted account also removes
     * every local recurrence, operation and budget tied to its local id. Then the handler notifies
     * and saves the "sp_fmode_sync_a_*" id as the other handlers do.
     */
    private void accountActionsHandler(EApiActionType action) {
        // Get last synced id
        if (action.equals(EApiActionType.INSERTED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_a_i", -1L);
        else if (action.equals(EApiActionType.UPDATED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_a_u", -1L);
        else if (action.equals(EApiActionType.DELETED))
            _last_synced_id = _sp.getLong("sp_fmode_sync_a_d", -1L);

        ApiSyncAccount accounts;
        ApiAccountManager apiAccountManager = new ApiAccountManager(this);

        try {
            // The account sync uses the id stored for this action, or -1; an ApiException returns
            // with that id unchanged and nothing applied.
            accounts = apiAccountManager.syncAccounts(action, _last_synced_id);
        } catch (ApiException api_e) {
            logger.error("Error when syncing accounts (" + api_e.getCode() +"): " + api_e.getMessage());
            return;
        }

        // -2 is handled as a failed sync: nothing is applied and the stored id stays as it was.
        if(accounts.getLastSyncId() == -2) {
            // TODO : Service failure... display an error message?
            logger.error("LastSyncId is -2. An error occured during syncing");
        }
        else {
            ArrayList<Account> localAccounts = new ArrayList<>();
            for (ApiAccount a : accounts.getAccounts())
                localAccounts.add(apiAccountManager.apiAccountToLocalAccount(a));

            AccountDAO accountDAO = Resources.getInstance(this).getAccountDAO();
            for (Account a : localAccounts) {
                if (action.equals(EApiActionType.INSERTED)) {
                    // Accounts already present by GUID are skipped, so a repeated insert message
                    // does not add a second account.
                    if(accountDAO.getAccountByGUID(a.getGuid()) == null) {
                        accountDAO.insert(a);
                        _performed_action++;
                    }
                }
                else if (action.equals(EApiActionType.UPDATED)) {
                    // Check if account exists locally
                    Account temp = accountDAO.getAccountByGUID(a.getGuid());
                    if (temp != null) {
                        // An incoming account equal to the local one is neither updated nor
                        // counted.
                        if(!temp.equals(a)) {
                            // Account exists locally : update it
                            a.set_id(temp.get_id());
                            accountDAO.update(a);
                            _performed_action++;
                        }
                    }
                }
                else if (action.equals(EApiActionType.DELETED)) {
                    // Check if account exists locally
                    Account temp = accountDAO.getAccountByGUID(a.getGuid());
                    if (temp != null) {
                        // The local id, not the GUID, is the key that the linked rows refer to, so
                        // it is read before anything is deleted.
                        Long localAccountId = temp.get_id();

                        // Delete all the recurrence, operations and budgets that are linked to the account
                        RecurrenceDAO recurrenceDAO = Resources.getInstance(this).getRecurrenceDAO();
                        // Recurrences linked to the account are deleted first, each by its own id.
                        List<RecurrenceOperation> recurrences = recurrenceDAO.getAllRecurrences(localAccountId);
                        for (RecurrenceOperation r : recurrences) {
                            recurrenceDAO.delete(r.getId());
                        }

                        OperationDAO operationDAO = Resources.getInstance(this).getOperationDAO();
                        // Operations of the account are deleted one by one, before the budgets
                        // they may be linked to.
                        List<StandardOperation> operations = operationDAO.getAllOperationForAccount(localAccountId);
                        for (StandardOperation o : operations) {
                            operationDAO.delete(o.getId());
                        }

                        BudgetDAO budgetDAO = Resources.getInstance(this).getBudgetDAO();
                        // Budgets of the account are removed last among the linked rows, and no
                        // unlink step runs here because that account's operations are already
                        // gone.
                        List<Budget> budgets = budgetDAO.getAllBudgetForAccount(localAccountId);
                        for (Budget b : budgets) {
                            budgetDAO.delete(b);
                        }

                        // Delete account
                        a.set_id(localAccountId);
                        // Only the account itself adds to the count; the linked rows removed above
                        // are not counted or listed.
                        accountDAO.delete(a);
                        _performed_action++;
                    }
                }
            }

            // Example: two accounts deleted on an FR-country device format the content with 2,
            // "s", and the notification_deleted text followed by "s".
            if (_performed_action > 0) {
                Locale current = getResources().getConfiguration().locale;
                if ( current.getCountry().equalsIgnoreCase("fr")) {
                    _notification_title = getString(R.string.notification_title_new_account , _performed_action > 1 ? "s" : "");
                }
                else {
                    _notification_title = getString(R.string.notification_title_new_account , _performed_action > 1 ? "s" : "");
                }

                if (action.equals(EApiActionType.INSERTED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr")) {
                        _notification_content = getString(
                                R.string.notification_content_account,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_inserted) +(_performed_action > 1 ? "s" : "")
                        );
                    }
                    else {
                        _notification_content = getString(
                                R.string.notification_content_account,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_inserted)
                        );
                    }
                } else if (action.equals(EApiActionType.UPDATED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr")) {
                        _notification_content = getString(
                                R.string.notification_content_account,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_updated) +(_performed_action > 1 ? "s" : "")
                        );
                    }
                    else {
                        _notification_content = getString(
                                R.string.notification_content_account,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_updated)
                        );
                    }
                } else if (action.equals(EApiActionType.DELETED)) {
                    if ( current.getCountry().equalsIgnoreCase("fr")) {
                        _notification_content = getString(
                                R.string.notification_content_account,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_deleted) +(_performed_action > 1 ? "s" : "")
                        );
                    }
                    else {
                        _notification_content = getString(
                                R.string.notification_content_account,
                                _performed_action,
                                _performed_action > 1 ? "s" : "",
                                getString(R.string.notification_deleted)
                        );
                    }
                }
                // As with budgets, account changes add no lines of their own to the expanded text.
                Notification notification = buildNotification(action);

                // Notify user about the end of the synchronization
                sendNotification(notification);
            }
            else {
                // End of the synchronization
                logger.info("Sync triggered but no update found");
            }

            // A synchronisation occured. Update the lastSyncId
            if(accounts.getAccounts().size() != 0) {
                // The account sync id moves only when the server returned at least one account,
                // whatever the local outcome.
                SharedPreferences.Editor editor = _sp.edit();
                if (action.equals(EApiActionType.INSERTED)) {
                    editor.putLong("sp_fmode_sync_a_i", accounts.getLastSyncId());
                    logger.info("LastSyncedId for inserted accounts updated to <" + accounts.getLastSyncId() + ">");
                }
                else if (action.equals(EApiActionType.UPDATED)) {
                    editor.putLong("sp_fmode_sync_a_u", accounts.getLastSyncId());
                    logger.info("LastSyncedId for updated accounts updated to <" + accounts.getLastSyncId() + ">");
                }
                else if (action.equals(EApiActionType.DELETED)) {
                    editor.putLong("sp_fmode_sync_a_d", accounts.getLastSyncId());
                    logger.info("LastSyncedId for deleted accounts updated to <" + accounts.getLastSyncId() + ">");
                }
                editor.commit();
            }
        }
    }

    /**
     * Builds the sync notification from the fields that the calling handler filled. It opens
     * MainActivity on tap, picks a small icon by action, and appends this message's lines to the
     * stored notification history, so the expanded text keeps growing across messages.
     */
    private Notification buildNotification(EApiActionType actionType) {
        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(this);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 and flags 0 are used, so every tap opens MainActivity through the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.main_icon);

        // Deletes get the remove icon; inserts and updates share the edit icon.
        if (actionType.equals(EApiActionType.DELETED))
            notificationBuilder.setSmallIcon(R.drawable.ic_action_remove);
        else
            notificationBuilder.setSmallIcon(R.drawable.ic_action_edit);

        // Check if notification already exists
        NotificationDAO notificationDAO = Resources.getInstance(this).getNotificationDAO();
        String localNotificationContent = "";
        String notificationContent = "";

        // The expanded text starts with every previously stored notification item, in the order
        // the DAO returns them.
        List<NotificationItem> notifications = notificationDAO.getNotificationItems();
        for (NotificationItem ni : notifications) {
            notificationContent += ni.getText();
        }

        // Each line of this message ends with a newline, so for the list ["A: 5", "B: 3"] the
        // block is "A: 5\nB: 3\n".
        for (String s : _notification_BT_list) {
            localNotificationContent += s + "\n";
        }

        NotificationItem notificationItem = new NotificationItem(-1L, localNotificationContent);
        // The block is appended and stored only when the DAO reports no matching item yet.
        // Example: with a stored "A: 5\n" and a new block "B: 3\n", the expanded text becomes "A:
        // 5\nB: 3\n". If the same block arrives again, it is neither stored twice nor shown twice.
        if (!notificationDAO.notificationItemExistsInDB(notificationItem)) {
            notificationContent += localNotificationContent;
            notificationDAO.insert(notificationItem);
        }

        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setContentTitle(_notification_title);
        // The collapsed view shows only the count sentence; the row lines appear in the expanded
        // big-text style set below.
        notificationBuilder.setContentText(_notification_content);
        notificationBuilder.setContentIntent(pendingIntent);
        // Auto-cancel removes the notification when the user taps it and opens the app.
        notificationBuilder.setAutoCancel(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notificationContent);

        notificationBuilder.setStyle(bigTextStyle);

        Notification notification = notificationBuilder.build();
        // Android reads this pattern as alternating off and on durations in milliseconds: wait
        // 200, vibrate 300, pause 200, vibrate 300.
        notification.vibrate = new long[]{200, 300, 200, 300};

        return notification;
    }

    /**
     * Posts a fixed notice that updates are waiting, using resource strings only, without any
     * database or preference access. This is why it can run on the offline path before _sp is
     * loaded.
     */
    private void sendOutOfSyncNotification() {
        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(this);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.main_icon);

        // A refresh icon separates this notice from the edit and remove icons of sync
        // notifications.
        notificationBuilder.setSmallIcon(R.drawable.ic_refresh);

        String bigText = getString(R.string.pending_update_notification_message);
        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setContentTitle(getString(R.string.pending_update_notification_title));
        notificationBuilder.setContentText(bigText);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(bigText);

        notificationBuilder.setStyle(bigTextStyle);

        Notification notification = notificationBuilder.build();
        notification.vibrate = new long[]{200, 300, 200, 300};

        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // A constant id means that repeated offline messages replace a single notice, and it stays
        // separate from the sync notification id used in sendNotification.
        mNotificationManager.notify(123456, notification);
    }

    /**
     * Posts a sync notification and then tells open screens and the home-screen widget to reload.
     * It needs _sp loaded, so it is only reached through a handler.
     */
    private void sendNotification(Notification notification) {
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        int notificationID = _sp.getInt("sp_notification_id", 0);
        // Every sync notification uses the same id, so each one replaces the previous one; the
        // growing stored history in buildNotification is what keeps earlier lines visible.
        mNotificationManager.notify(654321, notification);

        // Save current notification id
        SharedPreferences.Editor editor = _sp.edit();
        editor.putInt("sp_notification_id", notificationID);
        editor.commit();

        // Refresh opened activities
        Intent intent = new Intent("refresh_on_incoming_push_notification");
        // An implicit broadcast with this action string reaches any open screen that has
        // registered a receiver for it.
        sendBroadcast(intent);

        // Refresh opened widget
        int month = _sp.getInt("sp_widget_current_month", 0);
        Intent nextIntent = new Intent(this, ComptaDroidWidget.class);
        nextIntent.setAction("updateComptaDroidWidget");
        nextIntent.putExtra("updateWidgetMonth", month);

        // The explicit intent targets the widget class directly, and its action string and month
        // extra tell it which update to run.
        sendBroadcast(nextIntent);
    }
}
