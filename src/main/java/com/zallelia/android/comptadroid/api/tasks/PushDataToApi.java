/*
 * Uploads every local account, budget, operation and recurrence to the server, one entity type
 * after another in that order. For each type it strips accents from the name or label, resets the
 * guid to -1, saves the row and collects the local ids. When the network is available, it passes
 * the ids to the API manager's add call and saves the returned objects through the DAO; otherwise
 * it queues one INSERTED item per id in the API queue table. Listeners hear the start, four
 * progress steps and the outcome, with the label taken from a shared field.
 */
package com.zallelia.android.comptadroid.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zallelia.android.comptadroid.DAO.AccountDAO;
import com.zallelia.android.comptadroid.DAO.BudgetDAO;
import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.DAO.RecurrenceDAO;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.api.ApiAccountManager;
import com.zallelia.android.comptadroid.api.ApiBudgetManager;
import com.zallelia.android.comptadroid.api.ApiOperationManager;
import com.zallelia.android.comptadroid.api.ApiRecurrenceManager;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.interfaces.asyncTask.IApiTask;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;

import java.util.ArrayList;
import java.util.List;

public class PushDataToApi extends AsyncTask<Void, Integer, Boolean>
{
    private Context                      _ctx;
    private ArrayList<IApiTask>          _listeners     = new ArrayList<>();
    /**
     * Counts finished sections; it reaches 4 after the recurrences, which onProgressUpdate turns
     * into 100%.
     */
    private int                          _progressTotal = 0;
    /**
     * Label for the next update. onPreExecute sets it to the account message for onApiTaskStarted,
     * and each later assignment names the section about to run, or completion, not the section
     * just finished.
     */
    private String                       _progressMessage = "";
    private Logger logger = null;

    public PushDataToApi (Context c)
    {
        _ctx = c;
        logger = new Logger(c, PushDataToApi.class);
    }

    public void addApiTaskListener(IApiTask l)
    {
        _listeners.add(l);
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        // Called on the background thread, while progress and result callbacks arrive on the UI
        // thread through AsyncTask.
        for (IApiTask l : _listeners)
            l.onApiTaskStarted(_progressMessage);

        AccountDAO accountDAO       = Resources.getInstance(_ctx).getAccountDAO();
        BudgetDAO budgetDAO         = Resources.getInstance(_ctx).getBudgetDAO();
        OperationDAO operationDAO   = Resources.getInstance(_ctx).getOperationDAO();
        RecurrenceDAO recurrenceDAO = Resources.getInstance(_ctx).getRecurrenceDAO();

        // One id list reused by all four sections; each section clears it first so ids of one
        // entity type are never sent with another.
        List<Long> ids = new ArrayList<>();

        // No database transaction wraps these sections. If an ApiException stops a later section,
        // the local updates and uploads of earlier sections stay as they are.
        try
        {
            //ACCOUNT
            {
                ApiAccountManager _api_account = new ApiAccountManager(_ctx);

                ids.clear();
                for (Account account : accountDAO.getAllAccounts())
                {
                    // The stripped name and the guid of -1 are saved before any upload, so they
                    // persist even if the add call throws.
                    account.set_name(Utils.stripAccents(account.get_name()));
                    account.setGuid(-1L);
                    accountDAO.update(account);

                    ids.add(account.get_id());
                }
                // An empty table skips both the API call and the queue.
                if (!ids.isEmpty())
                {
                    // Connectivity is checked once per section, so one run can upload some entity
                    // types and queue others if the network changes midway.
                    if (Utils.isNetworkAvailable(_ctx)) {
                        // Only local ids are passed to the manager; each Account it returns is
                        // saved back through accountDAO.update.
                        List<Account> acs = _api_account.addAccount(ids);
                        for (Account a : acs)
                            accountDAO.update(a);
                    } else {
                        for (Long id : ids) {
                            // Offline, each id becomes its own queue entry marked INSERTED with
                            // the ACCOUNT type. These rows keep the guid of -1 set above.
                            ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.ACCOUNT, id, true);
                            Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
                        }
                    }
                }
            }

            _progressMessage = _ctx.getString(R.string.family_configuration_progress_pushing, _ctx.getString(R.string.family_configuration_progress_budget));
            // Step 1 of 4 (25%); the label already names budgets, the section about to run.
            publishProgress(++_progressTotal);

            //BUDGET
            {
                ApiBudgetManager _api_budget = new ApiBudgetManager(_ctx);

                ids.clear();
                for (Budget budget : budgetDAO.getAllBudgets())
                {
                    budget.setName(Utils.stripAccents(budget.getName()));
                    budget.setGuid(-1L);
                    budgetDAO.update(budget);

                    ids.add(budget.get_id());
                }
                if (!ids.isEmpty())
                {
                    if (Utils.isNetworkAvailable(_ctx)) {
                        List<Budget> bdg = _api_budget.addBudget(ids);
                        for (Budget b : bdg)
                            budgetDAO.update(b);
                    } else {
                        for (Long id : ids) {
                            // Same offline queuing as for accounts, with the BUDGET type.
                            ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.BUDGET, id, true);
                            Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
                        }
                    }
                }
            }

            _progressMessage = _ctx.getString(R.string.family_configuration_progress_pushing, _ctx.getString(R.string.family_configuration_progress_operation));
            publishProgress(++_progressTotal);

            //OPERATION
            {
                ApiOperationManager _api_operation = new ApiOperationManager(_ctx);

                ids.clear();
                for (StandardOperation operation : operationDAO.getAllOperations())
                {
                    // Operations and recurrences use getLibele/setLibele and getId, where accounts
                    // and budgets use name accessors and get_id.
                    operation.setLibele(Utils.stripAccents(operation.getLibele()));
                    operation.setGuid(-1L);
                    operationDAO.update(operation);

                    ids.add(operation.getId());
                }
                if (!ids.isEmpty())
                {
                    if (Utils.isNetworkAvailable(_ctx)) {
                        List<StandardOperation> ops = _api_operation.addOperation(ids);
                        for (StandardOperation o : ops)
                            operationDAO.update(o);
                    } else {
                        for (Long id : ids) {
                            // Queued with the OPERATION type when the network is unavailable.
                            ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.OPERATION, id, true);
                            Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
                        }
                    }
                }
            }

            _progressMessage = _ctx.getString(R.string.family_configuration_progress_pushing, _ctx.getString(R.string.family_configuration_progress_recurrence));
            publishProgress(++_progressTotal);

            //RECURRENCE
            {
                ApiRecurrenceManager _api_recurrence = new ApiRecurrenceManager(_ctx);

                ids.clear();
                for (RecurrenceOperation recurrence : recurrenceDAO.getAllRecurrences())
                {
                    recurrence.setLibele(Utils.stripAccents(recurrence.getLibele()));
                    recurrence.setGuid(-1L);
                    recurrenceDAO.update(recurrence);

                    ids.add(recurrence.getId());
                }
                if (!ids.isEmpty())
                {
                    if (Utils.isNetworkAvailable(_ctx)) {
                        List<RecurrenceOperation> rec = _api_recurrence.addRecurrence(ids);
                        for (RecurrenceOperation r : rec)
                            recurrenceDAO.update(r);
                    } else {
                        for (Long id : ids) {
                            // Queued with the RECURRENCE type when the network is unavailable.
                            ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.RECURRENCE, id, true);
                            Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
                        }
                    }
                }
            }

            _progressMessage = _ctx.getString(R.string.family_configuration_progress_done);
            // Step 4 of 4 gives 100% together with the done label.
            publishProgress(++_progressTotal);
        }
        catch (ApiException e)
        {
            logger.error("Error when pushing data to API (" + e.getCode() + "): " + e.getMessage());
            // On failure listeners get onApiTaskFailed from onPostExecute; onApiTaskFinished is
            // sent only for a true result.
            return false;
        }

        // Returned when all four sections finished without an ApiException, including sections
        // whose rows were queued instead of uploaded.
        return true;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        _progressMessage = _ctx.getString(R.string.family_configuration_progress_pushing, _ctx.getString(R.string.family_configuration_progress_account));
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        super.onPostExecute(success);

        if (success.equals(true))
        {
            for (IApiTask l : _listeners)
                l.onApiTaskFinished();
        }
        else
        {
            for (IApiTask l : _listeners)
                l.onApiTaskFailed();
        }
    }

    @Override
    protected void onProgressUpdate(Integer ... values)
    {
        super.onProgressUpdate(values);

        // Each step is worth 25%: 1*100/4 = 25, 2 gives 50, 3 gives 75 and 4 gives 100.
        int progress = values[0] * 100 / 4;
        //little enhancement. When the task is almost done, but not done, display 100%
        if (progress == 99)
            progress = 100;

        for (IApiTask l : _listeners)
            l.onApiTaskProgress(progress, _progressMessage);
    }
}
