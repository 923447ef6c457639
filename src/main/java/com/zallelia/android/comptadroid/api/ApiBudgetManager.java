/*
 * Pushes local budgets to the remote budget service and pulls them back through the generated
 * BudgetApi client. Each write (add, update, delete) first validates the stored credentials. It
 * then either queues an ApiQueueItem through the queue DAO, when the network is down or the
 * budget's prerequisites are still queued, or sends the request and checks the response code. A
 * session-expired reply leads to one re-login through ApiUserManager and a recursive retry,
 * guarded by the inherited _relogged flag shared by all calls on this instance. getAll and
 * mapApiBudgetToLocalBudget turn server budgets back into local Budget objects, and syncBudgets
 * asks the server for changes of one action type.
 */
package com.zallelia.android.comptadroid.api;

import android.content.Context;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.Credentials;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;
import io.swagger.client.api.BudgetApi;
import io.swagger.client.model.ApiBudget;
import io.swagger.client.model.ApiBudgetArray;
import io.swagger.client.model.ApiBudgetResponse;
import io.swagger.client.model.ApiBudgets;
import io.swagger.client.model.ApiCredentials;
import io.swagger.client.model.ApiQuery;
import io.swagger.client.model.ApiSync;
import io.swagger.client.model.ApiSyncBudget;

import java.util.ArrayList;
import java.util.List;

public class ApiBudgetManager extends ApiManager {
	/**
	 * Used only to log in again when the server answers with the session-expired code.
	 */
	private ApiUserManager userManager;
    private BudgetApi _api;
    private Logger logger = null;
    /**
     * When true, addBudget sends even if Utils reports no network; only addBudget reads it, and
     * nothing in this class sets it back to false.
     */
    private boolean _force_syncing;

    public ApiBudgetManager(Context c) {
        super(c);
        userManager = new ApiUserManager(c);
        _api = new BudgetApi();
        _api.addHeader("api-key", "YOUR_API_KEY");
        logger = new Logger(c, ApiBudgetManager.class);
        this._force_syncing = false;
    }

    /**
     * Makes every later addBudget call on this instance skip the network check, since the flag is
     * never cleared.
     */
    public void forceSyncing() {
        this._force_syncing = true;
    }

    /**
     * Sends every budget in budgetId as one batch and returns the local Budget objects that were
     * sent, with their new GUIDs set on those objects only; the method writes nothing back through
     * the budget DAO. Budgets left out of the request, because their account has no GUID or the
     * network is down, are also left out of the returned list.
     */
    public List<Budget> addBudget(List<Long> budgetId) throws ApiException {
        ApiBudgetArray apiBudgetArray = new ApiBudgetArray();
        List<Budget> localBudgets = new ArrayList<Budget>();

        Credentials credentials = new Credentials(_ctx);
        credentials.validate();

        for (Long id : budgetId) {
            Budget budget = Resources.getInstance(_ctx).getBudgetDAO().getBudgetByID(id);
            // A GUID other than -1 means the server already has this budget, so the whole batch is
            // aborted before anything is sent.
            if (budget.getGuid() != -1) {
                throw new ApiException(Constantes.API_CODE_WARN, "Trying to add a budget that already have a GUID ?");
            }

            Account account = Resources.getInstance(_ctx).getAccountDAO()
                    .getAccountById(budget.get_account_id());
            if ((account == null)) {
                throw new ApiException(Constantes.API_CODE_ERROR, "Account associated to budget <"+budget.getName()+"> is null. Can't sync this budget with the API");
            }

            // The server needs the account's GUID, so a budget on an unsynced account can't be
            // sent yet. Its insert is queued only if the account's own insert is waiting in the
            // queue; otherwise it is skipped and nothing is recorded.
            if (account.getGuid() == -1) {
                if (checkIfObjectHasBeenQueued(account.get_id(), EApiObjectType.ACCOUNT)) {
                    ApiQueueItem item = new ApiQueueItem(0, EApiActionType.INSERTED, EApiObjectType.BUDGET, id, true);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
                }

                continue;
            }

            // When offline and not forced, the insert is queued under the local budget id and the
            // budget is left out of this batch.
            if (!_force_syncing && !Utils.isNetworkAvailable(_ctx)) {
                ApiQueueItem item = new ApiQueueItem(0, EApiActionType.INSERTED, EApiObjectType.BUDGET, id, true);
                Resources.getInstance(_ctx).getApiQueueDAO().insert(item);

                logger.info("Network state is not favorable; insertion of " + budget.getName() + " queued");
                continue;
            }

            ApiBudget apiBudget = new ApiBudget();
            apiBudget.setFamilyEmail(credentials.getFamilyEmail());
            apiBudget.setSessionToken(credentials.getSessionToken());
            apiBudget.setAmount(budget.getAmount());
            apiBudget.setAvailableAmount(budget.getCurrentAmount());
            apiBudget.setMonth(budget.getMonth());
            apiBudget.setName(budget.getName());
            apiBudget.setAccountId(account.getGuid());

            // Both lists grow together, so index i in apiBudgetArray and in localBudgets always
            // refers to the same budget, which the GUID assignment below relies on.
            apiBudgetArray.add(apiBudget);
            localBudgets.add(budget);
        }

        // Reached when every id was queued or skipped, or when budgetId is empty; the caller gets
        // a warning code instead of an empty list.
        if (apiBudgetArray.isEmpty()) {
            throw new ApiException(Constantes.API_CODE_WARN, "Budget array to send is empty. Budgets may be queued");
        }

        ApiCredentials apiCredentials = new ApiCredentials();
        apiCredentials.setFamilyEmail(credentials.getFamilyEmail());
        apiCredentials.setSessionToken(credentials.getSessionToken());

        ApiBudgets apiBudgets = new ApiBudgets();
        apiBudgets.setCredentials(apiCredentials);
        apiBudgets.setBudgets(apiBudgetArray);

        ApiBudgetResponse response;
        try {
            // Any failure of the call, including an ApiException from the client, is rewrapped
            // with the generic error code, and only its message is kept.
            response = _api.addBudget(apiBudgets);
        } catch(Exception e) {
            throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
        }

        if (response == null) {
            throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
        }

        // Code 4 triggers a fresh login and a full retry of the same ids, once: a second 4 is thrown.
        if (response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged) {
            userManager.userLogin(credentials.getFamilyEmail(), credentials.getUserEmail(), credentials.getUserPassword(), true);
            _relogged = true;
            // The retry's result replaces localBudgets, so the caller gets the GUIDs from the
            // second request.
            localBudgets = addBudget(budgetId);
        } else if (response.getCode() == Constantes.API_CODE_OK) {
            int i = 0;
            for (Budget budget : localBudgets) {
                // Generated ids come back in request order: with localBudgets [A, B] and generated
                // ids [31, 32], A gets GUID 31 and B gets 32.
                budget.setGuid(response.getGeneratedId().get(i++));
                logger.info("Budget <" + budget.getName() + "> successfully added to server. Generated GUID <" + budget.getGuid() + ">");
            }
        } else {
            // Any other code, including a second session-expired code once _relogged is set, is
            // passed to the caller with the server's message.
            throw new ApiException(response.getCode(), response.getMessage());
        }

        return localBudgets;
    }

    /**
     * Sends the current fields of one local budget to the server under its GUID. A budget without
     * a GUID can only be updated after its insert, so the update is queued behind that insert and
     * an info-coded exception tells the caller the work was deferred; if no insert is queued, a
     * warning is thrown instead.
     */
    public void updateBudget(Long budgetID) throws ApiException {
        Budget budget = Resources.getInstance(_ctx).getBudgetDAO().getBudgetByID(budgetID);
        if (budget.getGuid() == -1) {
            if (checkIfObjectHasBeenQueued(budgetID, EApiObjectType.BUDGET)) {
                ApiQueueItem item = new ApiQueueItem(0, EApiActionType.UPDATED, EApiObjectType.BUDGET, budgetID, true);
                Resources.getInstance(_ctx).getApiQueueDAO().insert(item);

                throw new ApiException(Constantes.API_CODE_INFO, "Account <" + budget.getName() + "> has been queued for update");
            } else {
                throw new ApiException(Constantes.API_CODE_WARN, "Trying to update a budget that is not synchronized with server ?");
            }
        }

        Credentials credentials = new Credentials(_ctx);
        credentials.validate();

        Account account = Resources.getInstance(_ctx).getAccountDAO()
                .getAccountById(budget.get_account_id());
        // Unlike in addBudget, an account without a GUID is an error here, and nothing is queued.
        if ((account == null) || (account.getGuid() == -1)) {
            throw new ApiException(Constantes.API_CODE_ERROR, "Account associated to budget <"+budget.getName()+"> is null or GUID is -1. Can't sync this budget with the API");
        }

        // When offline, the update is queued by local id and the method returns normally; the
        // force flag is not consulted on this path.
        if (!Utils.isNetworkAvailable(_ctx)) {
            ApiQueueItem item = new ApiQueueItem(0, EApiActionType.UPDATED, EApiObjectType.BUDGET, budgetID, true);
            Resources.getInstance(_ctx).getApiQueueDAO().insert(item);

            logger.info("Network state is not favorable; update of " + budget.getName() + " queued");
        } else {
            ApiBudget apiBudget = new ApiBudget();
            apiBudget.setFamilyEmail(credentials.getFamilyEmail());
            apiBudget.setSessionToken(credentials.getSessionToken());
            apiBudget.setAmount(budget.getAmount());
            apiBudget.setAvailableAmount(budget.getCurrentAmount());
            apiBudget.setMonth(budget.getMonth());
            apiBudget.setName(budget.getName());
            apiBudget.setAccountId(account.getGuid());
            // The GUID picks which server budget is overwritten; every other field is sent in full
            // from the local copy.
            apiBudget.setId(budget.getGuid());

            ApiBudgetResponse response;
            try {
                response = _api.updateBudget(apiBudget);
            } catch (Exception e) {
                throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
            }

            if (response == null) {
                throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
            }

            if (response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged) {
                userManager.userLogin(credentials.getFamilyEmail(), credentials.getUserEmail(), credentials.getUserPassword(), true);
                _relogged = true;
                // Reloads the budget from the DAO by its local id and repeats the whole update
                // after the re-login.
                updateBudget(budget.get_id());
            } else if (response.getCode() == Constantes.API_CODE_OK) {
                logger.info("Budget <" + budget.getName() + "> successfully updated to server");
            } else {
                throw new ApiException(response.getCode(), response.getMessage());
            }
        }
    }

    /**
     * Removes a budget from the server by its GUID. It takes the Budget object rather than an id,
     * so nothing is read from the budget DAO.
     */
    public void deleteBudget(Budget budget) throws ApiException {

        Long budgetGUID = budget.getGuid();
        if (budgetGUID == -1) {
            // For a budget the server never received, only its pending queue entries are dropped:
            // every queued BUDGET item with this local id is deleted, whatever its action. A
            // warning is thrown in both branches.
            if (checkIfObjectHasBeenQueued(budget.get_id(), EApiObjectType.BUDGET)) {
                ArrayList<ApiQueueItem> items = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
                for (ApiQueueItem item : items) {
                    // Both ids are primitive longs, compared by value.
                    if (item.get_object_type().equals(EApiObjectType.BUDGET) && (item.get_object_id() == budget.get_id())) {
                        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
                    }
                }
            }
            throw new ApiException(Constantes.API_CODE_WARN, "Trying to delete a budget that is not synchronized with server ?");
        }

        Credentials credentials = new Credentials(_ctx);
        credentials.validate();

        if (!Utils.isNetworkAvailable(_ctx)) {
            // The queued delete stores the server GUID as its object id, flagged as a server id,
            // unlike insert and update, which store the local id.
            ApiQueueItem item = new ApiQueueItem(0, EApiActionType.DELETED, EApiObjectType.BUDGET, budgetGUID, false);
            Resources.getInstance(_ctx).getApiQueueDAO().insert(item);

            logger.info("Network state is not favorable; removal of " + budget.getName() + " queued");
        } else {

            ApiBudget apiBudget = new ApiBudget();
            apiBudget.setFamilyEmail(credentials.getFamilyEmail());
            apiBudget.setSessionToken(credentials.getSessionToken());
            // Only the GUID and the credentials are sent; no other budget fields go with a delete.
            apiBudget.setId(budgetGUID);

            ApiBudgetResponse response;
            try {
                response = _api.deleteBudget(apiBudget);
            } catch (Exception e) {
                throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
            }

            if (response == null) {
                throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
            }

            if (response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged) {
                userManager.userLogin(credentials.getFamilyEmail(), credentials.getUserEmail(), credentials.getUserPassword(), true);
                _relogged = true;
                // Retries with the same object after the re-login, so budgetGUID is read from it
                // again.
                deleteBudget(budget);
            } else if (response.getCode() == Constantes.API_CODE_OK) {
                logger.info("Budget <" + budgetGUID + "> successfully deleted from server");
            } else {
                throw new ApiException(response.getCode(), response.getMessage());
            }

        }
    }

    /**
     * Fetches every budget visible to the stored credentials and maps each one to a new local
     * Budget, which this method does not store. No response code is checked here, so there is no
     * re-login retry.
     */
    public ArrayList<Budget> getAll() throws ApiException {
        ArrayList<Budget> budgets = new ArrayList<Budget>();

        Credentials credentials = new Credentials(_ctx);
        credentials.validate();

        ApiQuery query = new ApiQuery();
        query.setFamilyEmail(credentials.getFamilyEmail());
        query.setSessionToken(credentials.getSessionToken());

        ApiBudgetArray response;
        try {
            response = _api.getAllBudget(query);
        } catch(Exception e) {
            throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
        }

        for (ApiBudget b : response) {
            budgets.add(mapApiBudgetToLocalBudget(b));
        }

        return budgets;
    }

    /**
     * Builds a local budget with id 0 from a server budget. The account is matched by GUID among
     * local accounts, and -1 is stored when none matches; for example, a server budget on account
     * GUID 12 with no local account of GUID 12 gets account id -1.
     */
    public Budget mapApiBudgetToLocalBudget(ApiBudget b) {

        Budget budget = new Budget(0,
                b.getName(),
                b.getMonth(),
                b.getAmount(),
                b.getAvailableAmount());

        Account account = Resources.getInstance(_ctx).getAccountDAO().getAccountByGUID(b.getAccountId());
        budget.set_account_id((account != null ? account.get_id() : -1));
        budget.setGuid(b.getId());

        return budget;
    }

    /**
     * Asks the server for budget changes of one action type, passing requestedId through ApiSync.
     * Any action other than INSERTED, UPDATED or DELETED leaves response null and ends in the
     * null-response exception. Otherwise the response is returned without its code being checked.
     */
    public ApiSyncBudget syncBudgets(EApiActionType action, Long requestedId) throws ApiException {
        Credentials credentials = new Credentials(_ctx);
        credentials.validate();

        ApiSync sync = new ApiSync();
        sync.setSessionToken(credentials.getSessionToken());
        sync.setFamilyEmail(credentials.getFamilyEmail());
        sync.setRequestedId(requestedId);

        ApiSyncBudget response = null;
        try {
            if (action.equals(EApiActionType.INSERTED)) {
                response = _api.budgetSyncInserted(sync);
            } else if (action.equals(EApiActionType.UPDATED)) {
                response = _api.budgetSyncUpdated(sync);
            } else if (action.equals(EApiActionType.DELETED)) {
                response = _api.budgetSyncDeleted(sync);
            }
        } catch (Exception e) {
            throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
        }

        if (response == null) {
            throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
        }

        return response;
    }
}
