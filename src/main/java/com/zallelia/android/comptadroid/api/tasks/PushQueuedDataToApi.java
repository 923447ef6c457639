/*
 * Drains the local API queue in the background and replays each queued change against the remote
 * API. The queue is walked in stored order, and consecutive entries that share object type and
 * action are grouped into runs. Each run goes to the handler for its object type, which reads
 * local rows through the DAOs, deletes the consumed queue entries and launches the matching
 * insert, update or delete task. Inserts are batched into one task per run, while updates and
 * deletes launch one task per entry. Registered listeners are told on the UI thread when the queue
 * walk ends.
 */
package com.zallelia.android.comptadroid.api.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.zallelia.android.comptadroid.DAO.AccountDAO;
import com.zallelia.android.comptadroid.DAO.BudgetDAO;
import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.DAO.RecurrenceDAO;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.tasks.account.ApiAccountDeleteTask;
import com.zallelia.android.comptadroid.api.tasks.account.ApiAccountInsertTask;
import com.zallelia.android.comptadroid.api.tasks.account.ApiAccountUpdateTask;
import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetDeleteTask;
import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetInsertTask;
import com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetUpdateTask;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationDeleteTask;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationInsertTask;
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationUpdateTask;
import com.zallelia.android.comptadroid.api.tasks.recurrence.ApiRecurrenceDeleteTask;
import com.zallelia.android.comptadroid.api.tasks.recurrence.ApiRecurrenceInsertTask;
import com.zallelia.android.comptadroid.api.tasks.recurrence.ApiRecurrenceUpdateTask;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.interfaces.asyncTask.IApiTask;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class PushQueuedDataToApi extends AsyncTask<Void,Void,Void> {

  /**
   * Callbacks read only in onPostExecute, so they must be registered before this task finishes to
   * be notified.
   */
  private ArrayList<IApiTask> _listeners = new ArrayList<IApiTask>();
  private Context _ctx;
  /**
   * Built in the constructor from the context; used to warn about queued entries whose local row
   * no longer exists.
   */
  private Logger logger = null;

  public PushQueuedDataToApi(Context ctx) {

    this._ctx = ctx;
    logger = new Logger(ctx, PushQueuedDataToApi.class);
  }

  /**
   * ajoute un listener sur la fonction onApiTaskFinished
   */
  public void addApiTaskListener(IApiTask l) {
    _listeners.add(l);
  }

  /**
   * Sub-tasks started below are launched with execute, which returns at once, so this method and
   * therefore onPostExecute can complete before those API calls finish.
   */
  @Override
  protected Void doInBackground(Void... params) {
    performApiQueueActions();
    return null;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    // Runs on the UI thread after doInBackground returns; listeners are called in registration
    // order.
    for (IApiTask l : _listeners) {
      l.onApiTaskFinished();
    }
  }

  /**
   * Splits the queue into runs keyed by object type and action and sends each run to one handler.
   * Example: OP/INSERTED, OP/INSERTED, BUDGET/UPDATED, OP/INSERTED gives three runs of two, one
   * and one entries, sent in that order, so the second batch of operation inserts is not merged
   * with the first.
   */
  private void performApiQueueActions() {

    ArrayList<ApiQueueItem> items = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
    EApiObjectType lastObjectType = null;
    EApiActionType lastActionType = null;
    List<ApiQueueItem> currentRun = new ArrayList<ApiQueueItem>();
    for (ApiQueueItem item : items) {

      // The first item seeds the run key, so the test below matches it and it starts the first
      // run.
      if (lastActionType == null && lastObjectType == null) {
        lastObjectType = item.get_object_type();
        lastActionType = item.get_action();
      }

      if (lastObjectType.equals(item.get_object_type()) && lastActionType.equals(item.get_action())) {
        currentRun.add(item);
      }
      else {
        // the new item is NOT of the same type than last item => Perform
        if (!currentRun.isEmpty()) {
          if (lastObjectType.equals(EApiObjectType.OPERATION)) {
            performApiQueueOperationActions(currentRun, lastActionType);
          }
          else if (lastObjectType.equals(EApiObjectType.BUDGET)) {
            performApiQueueBudgetActions(currentRun, lastActionType);
          }
          else if (lastObjectType.equals(EApiObjectType.ACCOUNT)) {
            performApiQueueAccountActions(currentRun, lastActionType);
          }
          else if (lastObjectType.equals(EApiObjectType.RECURRENCE)) {
            performApiQueueRecurrenceActions(currentRun, lastActionType);
          }

          currentRun.clear();
        }

        // and add new item
        currentRun.add(item);
        lastObjectType = item.get_object_type();
        lastActionType = item.get_action();
      }
    }

    // perform last items if any
    if (lastObjectType != null) {
      if (lastObjectType.equals(EApiObjectType.OPERATION)) {
        performApiQueueOperationActions(currentRun, lastActionType);
      }
      else if (lastObjectType.equals(EApiObjectType.BUDGET)) {
        performApiQueueBudgetActions(currentRun, lastActionType);
      }
      else if (lastObjectType.equals(EApiObjectType.ACCOUNT)) {
        performApiQueueAccountActions(currentRun, lastActionType);
      }
      else if (lastObjectType.equals(EApiObjectType.RECURRENCE)) {
        performApiQueueRecurrenceActions(currentRun, lastActionType);
      }
    }
  }

  /**
   * Handles a run of operation entries sharing one action. Each queue entry is deleted as it is
   * consumed, whether or not its local row was found, so a missing row is not retried. An action
   * other than the three handled leaves the entries in the queue untouched.
   */
  private void performApiQueueOperationActions(List<ApiQueueItem> items, EApiActionType action) {

    if (action.equals(EApiActionType.INSERTED)) {

      List<StandardOperation> operationList = new ArrayList<StandardOperation>();
      OperationDAO dao = Resources.getInstance(_ctx).getOperationDAO();
      for(ApiQueueItem item : items) {
        StandardOperation o = dao.getOperationByID(item.get_object_id());
        if (o != null) {
          // A guid of -1 marks a row with no remote copy yet; rows that already carry a guid are
          // skipped, but their queue entry is still removed below.
          if (o.getGuid() == -1) {// check it's not already insert !
            operationList.add(o);
          }
        } else {
          logger.warning("Queued Operation with ID <"+item.get_object_id()+"> not found in local DB. Remove it");
        }
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
      }
      if (!operationList.isEmpty()) {
        // One insert task receives the whole batch: three queued inserts of operations with guid
        // -1 become a single task with a list of three.
        new ApiOperationInsertTask(_ctx).execute(operationList);
      }
    }
    else if (action.equals(EApiActionType.UPDATED)) {

      for(ApiQueueItem item : items) {
        StandardOperation operation = Resources.getInstance(_ctx).getOperationDAO().getOperationByID(
            item.get_object_id());
        // The queue entry is removed before the update task is launched, so the task's outcome
        // does not affect the queue.
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
        if (operation != null) {
          new ApiOperationUpdateTask(_ctx).execute(operation);
        } else {
          logger.warning("Queued Operation with ID <"+item.get_object_id()+"> not found in local DB. Remove it");
        }
      }
    }
    else if (action.equals(EApiActionType.DELETED)) {

      for(ApiQueueItem item : items) {
        // The row is not read from the local DB; a placeholder with zeroed fields carries the
        // queued object id as its guid, and that guid is all the delete task gets to identify the
        // remote record.
        StandardOperation operation = new StandardOperation(0, 0, "",
            0, 0);
        operation.setGuid(item.get_object_id());
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
        new ApiOperationDeleteTask(_ctx).execute(operation);
      }
    }
  }

  /**
   * Same three-way handling as for operations, using the account DAO and the account API tasks.
   */
  private void performApiQueueAccountActions(List<ApiQueueItem> items, EApiActionType action) {

    if (action.equals(EApiActionType.INSERTED)) {
      AccountDAO dao = Resources.getInstance(_ctx).getAccountDAO();
      List<Account> accountList = new ArrayList<Account>();
      for(ApiQueueItem item : items) {
        Account account = dao.getAccountById(item.get_object_id());
        if (account != null) {
          // Only accounts still at guid -1 are batched; others are dropped from the queue without
          // an API call.
          if (account.getGuid() == -1) {// check the account is not already insert
            accountList.add(account);
          }
        } else {
          logger.warning("Queued Account with ID <"+item.get_object_id()+"> not found in local DB. Remove it");
        }
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);

      }
      if (!accountList.isEmpty()) {
        // All new accounts of this run go to the API in a single insert task.
        new ApiAccountInsertTask(_ctx).execute(accountList);
      }
    }

    else if (action.equals(EApiActionType.UPDATED)) {
      for(ApiQueueItem item : items) {
        Account account = Resources.getInstance(_ctx).getAccountDAO().getAccountById(
            item.get_object_id());
        // Dequeued before the lookup result is checked, so a vanished account is logged and
        // discarded.
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
        if (account != null) {
          new ApiAccountUpdateTask(_ctx).execute(account);
        } else {
          logger.warning("Queued Account with ID <"+item.get_object_id()+"> not found in local DB. Remove it");
        }
      }
    }

    else if (action.equals(EApiActionType.DELETED)) {
      for(ApiQueueItem item : items) {
        // Placeholder account whose only meaningful value is the guid copied from the queue entry.
        Account account = new Account(0, "");
        account.setGuid(item.get_object_id());
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
        new ApiAccountDeleteTask(_ctx).execute(account);
      }
    }
  }

  /**
   * Budget variant of the same pattern: batched inserts, one task per update or delete.
   */
  private void performApiQueueBudgetActions(List<ApiQueueItem> items, EApiActionType action) {

    if (action.equals(EApiActionType.INSERTED)) {

      BudgetDAO dao = Resources.getInstance(_ctx).getBudgetDAO();
      List<Budget> budgetList = new ArrayList<Budget>();
      for(ApiQueueItem item : items) {
        Budget budget = dao.getBudgetByID(item.get_object_id());
        if (budget != null) {
          // The guid of -1 test keeps already-synchronised budgets out of the insert batch.
          if (budget.getGuid() == -1) {// check the budget is not already insert
            budgetList.add(budget);
          }
        } else {
          logger.warning("Queued Budget with ID <"+item.get_object_id()+"> not found in local DB. Remove it");
        }
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);

      }
      if (!budgetList.isEmpty()) {
        new ApiBudgetInsertTask(_ctx).execute(budgetList);
      }

    }

    else if (action.equals(EApiActionType.UPDATED)) {

      for(ApiQueueItem item : items) {
        Budget budget = Resources.getInstance(_ctx).getBudgetDAO().getBudgetByID(item.get_object_id());
        // The queue entry goes away whether or not the budget still exists locally.
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
        if (budget != null) {
          new ApiBudgetUpdateTask(_ctx).execute(budget);
        } else {
          logger.warning("Queued Budget with ID <"+item.get_object_id()+"> not found in local DB. Remove it");
        }
      }
    }
    else if (action.equals(EApiActionType.DELETED)) {

      for(ApiQueueItem item : items) {
        // Zeroed budget used only to carry the queued object id as its guid to the delete task.
        Budget budget = new Budget(0, "", 0, 0, 0, 0);
        budget.setGuid(item.get_object_id());
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
        new ApiBudgetDeleteTask(_ctx).execute(budget);
      }
    }
  }

  /**
   * Recurrence variant of the same pattern, reading rows through the recurrence DAO.
   */
  private void performApiQueueRecurrenceActions(List<ApiQueueItem> items, EApiActionType action) {
    if (action.equals(EApiActionType.INSERTED)) {

      RecurrenceDAO dao = Resources.getInstance(_ctx).getRecurrenceDAO();
      List<RecurrenceOperation> operationList = new ArrayList<RecurrenceOperation>();
      for(ApiQueueItem item : items) {
        RecurrenceOperation operation = dao.getRecurrenceById(item.get_object_id());
        if (operation != null) {
          // Recurrences with a guid other than -1 are skipped, so each is inserted at most once by
          // this batch.
          if (operation.getGuid() == -1) {// check the recurrence is not already insert
            operationList.add(operation);
          }
        } else {
          logger.warning("Queued Recurrence with ID <"+item.get_object_id()+"> not found in local DB. Remove it");
        }
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);

      }
      if (!operationList.isEmpty()) {
        // The whole run of new recurrences is sent in one insert task.
        new ApiRecurrenceInsertTask(_ctx).execute(operationList);
      }

    }

    else if (action.equals(EApiActionType.UPDATED)) {

      for(ApiQueueItem item : items) {
        RecurrenceOperation operation = Resources.getInstance(_ctx).getRecurrenceDAO().getRecurrenceById(
            item.get_object_id());
        // Removed from the queue before the update task starts, matching the other types.
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
        if (operation != null) {
          new ApiRecurrenceUpdateTask(_ctx).execute(operation);
        } else {
          logger.warning("Queued Recurrence with ID <"+item.get_object_id()+"> not found in local DB. Remove it");
        }
      }
    }
    else if (action.equals(EApiActionType.DELETED)) {

      for(ApiQueueItem item : items) {
        // Placeholder recurrence; the delete task identifies the remote record only by the guid
        // set next.
        RecurrenceOperation operation = new RecurrenceOperation(0, "", 0, 0);
        operation.setGuid(item.get_object_id());
        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
        new ApiRecurrenceDeleteTask(_ctx).execute(operation);
      }
    }
  }
}
