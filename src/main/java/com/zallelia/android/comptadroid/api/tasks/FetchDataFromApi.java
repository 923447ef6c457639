/*
 * Replaces the local accounting data with the server's copy in the background. It empties the
 * account, budget, operation and recurrence tables, then fetches each entity list from its API
 * manager and inserts it, in that order, all inside one database transaction. Registered IApiTask
 * listeners hear about the start, five progress steps and the outcome. The progress label lives in
 * a shared field that each step sets just before publishing its step count. A listener registered
 * after doInBackground has started misses the start notification.
 */
package com.zallelia.android.comptadroid.api.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.zallelia.android.comptadroid.DAO.AccountDAO;
import com.zallelia.android.comptadroid.DAO.BudgetDAO;
import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.DAO.RecurrenceDAO;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiAccountManager;
import com.zallelia.android.comptadroid.api.ApiBudgetManager;
import com.zallelia.android.comptadroid.api.ApiOperationManager;
import com.zallelia.android.comptadroid.api.ApiRecurrenceManager;
import com.zallelia.android.comptadroid.interfaces.asyncTask.IApiTask;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;

import java.util.ArrayList;

public class FetchDataFromApi extends AsyncTask<Void, Integer, Boolean>
{
    private ArrayList<IApiTask>     _listeners = new ArrayList<>();
    private Context                 _ctx;
    private Logger logger = null;
    /**
     * Label sent with the next progress update. onPreExecute sets it to the removal message so
     * onApiTaskStarted receives it, and each later step overwrites it before publishProgress,
     * because onProgressUpdate reads this field rather than a published value.
     */
    private String                  _progressMessage = "";
    /**
     * Step counter, incremented before each publishProgress; it reaches 5 after the last step,
     * which onProgressUpdate maps to 100%.
     */
    private int                     _progressTotal = 0;

    public FetchDataFromApi(Context c)
    {
        _ctx = c;
        logger = new Logger(c, FetchDataFromApi.class);
    }

    public void addApiTaskListener(IApiTask l)
    {
        _listeners.add(l);
    }

    @Override
    protected Boolean doInBackground(Void ... params)
    {
        // These calls run on the background thread, unlike the progress and result callbacks,
        // which AsyncTask delivers on the UI thread.
        for (IApiTask l : _listeners)
            l.onApiTaskStarted(_progressMessage);

        AccountDAO accountDAO       = Resources.getInstance(_ctx).getAccountDAO();
        BudgetDAO budgetDAO         = Resources.getInstance(_ctx).getBudgetDAO();
        OperationDAO operationDAO   = Resources.getInstance(_ctx).getOperationDAO();
        RecurrenceDAO recurrenceDAO = Resources.getInstance(_ctx).getRecurrenceDAO();

        // The DAOs share one database: the cleaning and the import run in one transaction, so a
        // failed fetch rolls the cleaning back and the local data stays as it was.
        SQLiteDatabase db = accountDAO.open();
        db.beginTransaction();

        //nettoyage de la base locale
        accountDAO.dropAll();
        budgetDAO.dropAll();
        operationDAO.dropAll();
        recurrenceDAO.dropAll();

        // The tables are already emptied at this point, yet this first publish counts as step 1
        // (20%) and announces the account fetch that follows.
        _progressMessage = _ctx.getString(R.string.family_configuration_progress_fetching, _ctx.getString(R.string.family_configuration_progress_account));
        publishProgress(++_progressTotal);

        try
        {
            //ACCOUNT
            {
                ApiAccountManager _api_account = new ApiAccountManager(_ctx);
                // Each entity is inserted in its own loop; a failure in a later section rolls back
                // the rows already inserted.
                for (Account a : _api_account.getAll())
                    accountDAO.insert(a);
            }

            _progressMessage = _ctx.getString(R.string.family_configuration_progress_fetching, _ctx.getString(R.string.family_configuration_progress_budget));
            publishProgress(++_progressTotal);

            //BUDGET
            {
                ApiBudgetManager _api_budget = new ApiBudgetManager(_ctx);
                for (Budget b : _api_budget.getAll())
                    budgetDAO.insert(b);
            }

            _progressMessage = _ctx.getString(R.string.family_configuration_progress_fetching, _ctx.getString(R.string.family_configuration_progress_operation));
            publishProgress(++_progressTotal);

            //OPERATION
            {
                ApiOperationManager _api_operation = new ApiOperationManager(_ctx);
                for (StandardOperation o : _api_operation.getAll())
                    operationDAO.insert(o);
            }

            _progressMessage = _ctx.getString(R.string.family_configuration_progress_fetching, _ctx.getString(R.string.family_configuration_progress_recurrence));
            publishProgress(++_progressTotal);

            //RECURRENCE
            {
                ApiRecurrenceManager _api_recurrence = new ApiRecurrenceManager(_ctx);
                for (RecurrenceOperation r : _api_recurrence.getAll())
                    recurrenceDAO.insert(r);
            }

            _progressMessage = _ctx.getString(R.string.family_configuration_progress_done);
            publishProgress(++_progressTotal);
            // Reached only after all four imports. Any exception thrown before this point,
            // ApiException or not, leaves the transaction unmarked, so endTransaction rolls back
            // both the drops and the inserts.
            db.setTransactionSuccessful();
        }
        catch (ApiException e)
        {
            logger.error("Error importing API data (" + e.getCode() + "): " + e.getMessage());
            // On failure listeners get onApiTaskFailed from onPostExecute; onApiTaskFinished is
            // sent only for success.
            return false;
        }
        finally
        {
            db.endTransaction();
        }
        return true;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        this._progressMessage = _ctx.getString(R.string.family_configuration_progress_remove_old_data);
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        super.onPostExecute(success);

        // success is the Boolean returned by doInBackground, so exactly one of the two listener
        // callbacks is sent per run.
        if (success.equals(true))
            for (IApiTask l : _listeners)
                l.onApiTaskFinished();
        else
            for (IApiTask l : _listeners)
                l.onApiTaskFailed();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);

        // Five steps give 20% each: step 1 is 1*100/5 = 20 and step 5 is 100. Multiplying before
        // dividing keeps integer division from truncating to 0.
        int progress = values[0] * 100 / 5;

        for (IApiTask l : _listeners)
            l.onApiTaskProgress(progress, _progressMessage);
    }
}
