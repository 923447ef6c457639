/*
 * Pulls changed accounts, budgets, operations and recurrences from the server into the local
 * database, then pushes locally unsynced rows of each type back, all inside an AsyncTask.
 * onPreExecute loads twelve last-sync cursors from the default SharedPreferences, one per type and
 * per inserted, updated or deleted action. doInBackground logs in and then runs the pull methods.
 * Each pull reads its cursor, asks the matching Api*Manager for changes since it, applies them
 * through the DAOs keyed by GUID, and stores the new cursor back in preferences. Progress values
 * and the shared _progressMessage field go to registered IApiTask listeners, which are also told
 * when the task starts and finishes.
 */
package com.zallelia.android.comptadroid.api.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zallelia.android.comptadroid.DAO.AccountDAO;
import com.zallelia.android.comptadroid.DAO.ApiQueueDAO;
import com.zallelia.android.comptadroid.DAO.BudgetDAO;
import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.DAO.RecurrenceDAO;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiAccountManager;
import com.zallelia.android.comptadroid.api.ApiBudgetManager;
import com.zallelia.android.comptadroid.api.ApiOperationManager;
import com.zallelia.android.comptadroid.api.ApiRecurrenceManager;
import com.zallelia.android.comptadroid.api.ApiUserManager;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.interfaces.asyncTask.IApiTask;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.Credentials;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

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

public class RefreshDataFromApi extends AsyncTask<Void, Integer, Void>
{
	/**
	 * Amount added after each of the twelve pull batches. Four types times three actions times 8
	 * gives 96, so the pull phase reaches 96 before doInBackground publishes 100.
	 */
	private static final int PROGRESS_STEP = 8;
	/**
	 * Observers of this task. They are notified only from onPreExecute, onProgressUpdate and
	 * onPostExecute, which AsyncTask runs on the UI thread, so they must be registered before the
	 * task is executed.
	 */
	private ArrayList<IApiTask> _listeners = new ArrayList<IApiTask>();
	private Context _ctx;
	private Logger logger = null;

	private SharedPreferences _sp;
	/**
	 * Label shown with each progress value. doInBackground sets it before each phase, and
	 * onProgressUpdate reads the field when the update is delivered instead of receiving the label
	 * with the value.
	 */
	private String _progressMessage = "";
	/**
	 * Running pull-phase progress. It is reset to 0 in onPreExecute and raised by PROGRESS_STEP
	 * after each batch.
	 */
	private int _progressTotal = 0;

	/**
	 * Set by forceSyncing(). When it is set, each push method calls forceSyncing() on its own
	 * manager before sending ids.
	 */
	private boolean forceSyncing = false;
	
	/**
	 * Per-action cursors for operations. Each stays -1 until onPreExecute loads it from
	 * preferences, where -1 is also the default for a missing key. Cursors are read once per run
	 * and are not refreshed in memory after a batch commits a new value.
	 */
	private Long operationLastSyncIdForInsertion = -1L;
	private Long operationLastSyncIdForUpdate = -1L;
	private Long operationLastSyncIdForDelete = -1L;
	
	/**
	 * Per-action cursors for budgets, loaded and used the same way as the operation cursors.
	 */
	private Long budgetLastSyncIdForInsertion = -1L;
	private Long budgetLastSyncIdForUpdate = -1L;
	private Long budgetLastSyncIdForDelete = -1L;
	
	/**
	 * Per-action cursors for accounts. The retry after a -2 reuses these in-memory values
	 * unchanged.
	 */
	private Long accountLastSyncIdForInsertion = -1L;
	private Long accountLastSyncIdForUpdate = -1L;
	private Long accountLastSyncIdForDelete = -1L;
	
	/**
	 * Per-action cursors for recurrences, loaded and used the same way as the other three groups.
	 */
	private Long recurrenceLastSyncIdForInsertion = -1L;
	private Long recurrenceLastSyncIdForUpdate = -1L;
	private Long recurrenceLastSyncIdForDelete = -1L;
	
	/**
	 * Lets syncAccounts log in again and retry once after a -2 cursor. It is cleared on the first
	 * retry and never reset, so a later -2 in the same run fails at once for any account action.
	 */
	private boolean retry = true;

	/**
	 * Keeps the context for preferences, DAOs, managers and credentials. _sp is fetched only in
	 * onPreExecute, so it stays null until the task is executed.
	 */
	public RefreshDataFromApi(Context c)
	{
		this._ctx = c;
		logger = new Logger(c, RefreshDataFromApi.class);
	}

	/**
	 * The list keeps duplicates, so a listener added twice receives every callback twice.
	 */
	public void addApiTaskListener(IApiTask l)
	{
		this._listeners.add(l);
	}
	
	public void forceSyncing()
	{
		this.forceSyncing  = true;
	}

	/**
	 * Reads the stored credentials, validates them and logs in through ApiUserManager, passing
	 * force through. Returns true only if login completes; an ApiException is logged with its code
	 * and gives false. doInBackground calls it with false, and syncAccounts calls it with true to
	 * log in again after a -2 cursor.
	 */
	private boolean logUser(boolean force)
	{
		boolean success = false;
		ApiUserManager userManager = new ApiUserManager(_ctx);
		Credentials credentials = new Credentials(_ctx);
		try
		{
			credentials.validate();
			userManager.userLogin(
				credentials.getFamilyEmail(),
				credentials.getUserEmail(),
				credentials.getUserPassword(),
				force
			);
			success = true;
		}
		catch (ApiException e)
		{
			logger.error("Error logging in user (" + e.getCode() + "): " + e.getMessage());
			success = false;
		}

		return success;
	}
	
	/************************************************************************************
	 * AsyncTask override methods
	 *******************************************************************************/
	@Override
	protected Void doInBackground(Void... params)
	{
		// If login fails, nothing is pulled or pushed, but onPostExecute still runs and listeners
		// still get onApiTaskFinished.
		if (logUser(false))
		{
			// Pulls run before pushes, in the order accounts, budgets, operations, recurrences.
			// Each pull method adds 3 × PROGRESS_STEP, so the published value climbs 0, 8, 16 …
			// 96.
			_progressMessage = "Fetching Accounts";
			publishProgress(_progressTotal);
			this.syncAccounts();
			
			_progressMessage = "Fetching Budgets";
			publishProgress(_progressTotal);
			this.syncBudgets();

			_progressMessage = "Fetching Operations";
			publishProgress(_progressTotal);
			this.syncOperations();
			
			_progressMessage = "Fetching Recurrences";
			publishProgress(_progressTotal);
			this.syncRecurrences();
			// Ends the pull phase at 100 even though the steps only add up to 96.
			publishProgress(100);

			_progressMessage = "Pushing Accounts";
			// The push phase restarts the bar at 0 and uses fixed quarters (0, 25, 50, 75, 100)
			// instead of _progressTotal.
			publishProgress(0);
			this.pushUnsyncedAccounts();
			
			_progressMessage = "Pushing Budgets";
			publishProgress(25);
			this.pushUnsyncedBudgets();

			_progressMessage = "Pushing Operations";
			publishProgress(50);
			this.pushUnsyncedOperations();

			_progressMessage = "Pushing Recurrences";
			publishProgress(75);
			this.pushUnsyncedRecurrences();
			
			publishProgress(100);
		}
		return null;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Resets state so each execution starts at progress 0 with a generic message.
		this._progressMessage = "Syncing data from API";
		this._progressTotal = 0;
		this._sp = PreferenceManager.getDefaultSharedPreferences(_ctx);
		// Each key is sp_fmode_sync_ followed by a type letter (o, b, a or r) and an action letter
		// (i, u or d). The pull methods write the same keys back whenever a batch returns items.
		this.operationLastSyncIdForInsertion = _sp.getLong("sp_fmode_sync_o_i", -1);
		this.operationLastSyncIdForUpdate = _sp.getLong("sp_fmode_sync_o_u", -1);
		this.operationLastSyncIdForDelete = _sp.getLong("sp_fmode_sync_o_d", -1);
		
		this.budgetLastSyncIdForInsertion = _sp.getLong("sp_fmode_sync_b_i", -1);
		this.budgetLastSyncIdForUpdate = _sp.getLong("sp_fmode_sync_b_u", -1);
		this.budgetLastSyncIdForDelete = _sp.getLong("sp_fmode_sync_b_d", -1);
		
		this.accountLastSyncIdForInsertion = _sp.getLong("sp_fmode_sync_a_i", -1);
		this.accountLastSyncIdForUpdate = _sp.getLong("sp_fmode_sync_a_u", -1);
		this.accountLastSyncIdForDelete = _sp.getLong("sp_fmode_sync_a_d", -1);
		
		this.recurrenceLastSyncIdForInsertion = _sp.getLong("sp_fmode_sync_r_i", -1);
		this.recurrenceLastSyncIdForUpdate = _sp.getLong("sp_fmode_sync_r_u", -1);
		this.recurrenceLastSyncIdForDelete = _sp.getLong("sp_fmode_sync_r_d", -1);
		
		// Listeners receive an empty string as the start argument.
		for (IApiTask task : this._listeners)
		{
			task.onApiTaskStarted("");
		}
	}

	@Override
	protected void onPostExecute(Void aVoid)
	{
		super.onPostExecute(aVoid);
		for (IApiTask l : this._listeners)
		{
			l.onApiTaskFinished();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		// Only the first value is read; every publishProgress call in this class passes exactly
		// one.
		int progress = values[0];
		for (IApiTask l : this._listeners)
		{
			l.onApiTaskProgress(progress, _progressMessage);
		}
	}

	/************************************************************************************
	 * ACCOUNT SYNCHRONIZATION
	 *******************************************************************************/
	
	/**
	 * Sync all accounts
	 */
	private void syncAccounts()
	{
		// Runs the three account actions in sequence and publishes progress after each one.
		// Progress advances even when an action fails, because the per-action method logs its
		// errors and returns quietly.
		this.syncAccounts(EApiActionType.INSERTED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);
		
		this.syncAccounts(EApiActionType.UPDATED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);

		this.syncAccounts(EApiActionType.DELETED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);
	}
	
	/**
	 * Sync given account state
	 * @param action state of the accounts to fetch
	 */
	private void syncAccounts(EApiActionType action)
	{
		// Picks this action's cursor. Any action other than INSERTED or UPDATED uses the delete
		// cursor.
		Long lastSyncId;
		
		if(action.equals(EApiActionType.INSERTED))
		{
			lastSyncId = this.accountLastSyncIdForInsertion;
		}
		else if (action.equals(EApiActionType.UPDATED))
		{
			lastSyncId = this.accountLastSyncIdForUpdate;
		}
		else
		{
			lastSyncId = this.accountLastSyncIdForDelete;
		}
		
		ApiAccountManager apiAccountManager = new ApiAccountManager(_ctx);
		ApiSyncAccount accounts;
		
		try
		{
			// Asks the server for accounts changed by this action after lastSyncId. On
			// ApiException nothing is applied and the stored cursor is left as it is, so the next
			// run requests the same range again.
			accounts = apiAccountManager.syncAccounts(action, lastSyncId);
		}
		catch (ApiException e)
		{
			logger.error("Error when syncing accounts (" + e.getCode() + "): " + e.getMessage());
			return;
		}

		// -2 is treated as a failed response. The first time, the user is logged in again with
		// force=true and the same action is re-run with the same in-memory cursor. If the retry
		// also gets -2, retry is already false, so the nested call only logs and returns; the
		// recursion is never more than one level deep.
		if(accounts.getLastSyncId() == -2)
		{
			// -2 Should not happen. Error is likely to come from the session
			if (!this.retry)
			{
				logger.error("LastSyncId is -2. An error occured during syncing");
				return;
			}
			else
			{
				logger.warning("Get -2L in lastSyncID. First call to the API, try to relog before failing");
				if (logUser(true))
				{
					this.retry = false;
					this.syncAccounts(action);
					// The retry has applied its own batch; the failed one is left alone.
					return;
				}
				else
				{
					logger.error("LastSyncId is -2. An error occured during syncing");
					return;
				}
			}
		}

		// Server accounts are converted to local Account objects before any DAO work. A null list
		// is only logged, and both the applying step and the cursor update are skipped.
		ArrayList<Account> localAccounts = new ArrayList<Account>();
		if(accounts.getAccounts() == null)
		{
			logger.info("RefreshDataFromAPI accounts list is null");
		}
		else
		{
			for(ApiAccount a: accounts.getAccounts())
			{
				localAccounts.add(apiAccountManager.apiAccountToLocalAccount(a));
			}
			
			AccountDAO accountDAO = com.zallelia.android.comptadroid.singletons.Resources.getInstance(_ctx).getAccountDAO();
			
			for (Account a : localAccounts)
			{
				// An insert is skipped when its GUID already exists locally, so replaying the same
				// batch creates no duplicates.
				if (action.equals(EApiActionType.INSERTED) )
				{
					if(accountDAO.getAccountByGUID(a.getGuid()) == null)
					{
						accountDAO.insert(a);
					}
				}
				else if(action.equals(EApiActionType.UPDATED))
				{
					// An update applies only to a GUID already stored, and only when the local
					// copy differs by equals(). The local row id is copied onto the incoming
					// object so the DAO updates that row; an update for an unknown GUID is
					// dropped.
					Account temp = accountDAO.getAccountByGUID(a.getGuid());
					if( temp != null && !temp.equals(a))
					{
						a.set_id(temp.get_id());
						accountDAO.update(a);
					}					
				}
				else if(action.equals(EApiActionType.DELETED))
				{
					Account temp = accountDAO.getAccountByGUID(a.getGuid());
					// Deleting an account first removes its recurrences, then its operations, then
					// its budgets, all found by the local account id. The account row goes last,
					// after the incoming object is given that id. A GUID with no local row is
					// ignored.
					if( temp != null )
					{
						Long localAccountId = temp.get_id();
						
						//get recurrence and delete them
						RecurrenceDAO recurrenceDAO = com.zallelia.android.comptadroid.singletons.Resources.getInstance(_ctx).getRecurrenceDAO();
						List<RecurrenceOperation> recs = recurrenceDAO.getAllRecurrences(localAccountId);
						for(RecurrenceOperation r : recs)
						{
							recurrenceDAO.delete(r.getId());
						}
						
						//get operation and delete them
						OperationDAO operationDAO = com.zallelia.android.comptadroid.singletons.Resources.getInstance(_ctx).getOperationDAO();
						List<StandardOperation> ops = operationDAO.getAllOperationForAccount(localAccountId);
						for(StandardOperation o : ops)
						{
							operationDAO.delete(o.getId());
						}
						
						//get budget and delete them
						BudgetDAO budgetDAO = com.zallelia.android.comptadroid.singletons.Resources.getInstance(_ctx).getBudgetDAO();
						List<Budget> budgets = budgetDAO.getAllBudgetForAccount(localAccountId);
						for(Budget b : budgets)
						{
							budgetDAO.delete(b);
						}
						
						//finaly delete account
						a.set_id(localAccountId);
						accountDAO.delete(a);
					}					
				}
			}
			
			// The cursor is stored only when the batch held at least one account; an empty batch
			// keeps the old value. Example: with cursor 40, if the server returns 3 inserted
			// accounts and lastSyncId 57, sp_fmode_sync_a_i becomes 57 and the next run asks from
			// 57.
			if(accounts.getAccounts().size() != 0)
			{
				SharedPreferences.Editor editor = _sp.edit();
				if(action.equals(EApiActionType.INSERTED))
				{				
					editor.putLong("sp_fmode_sync_a_i", accounts.getLastSyncId());
					logger.info("LastSyncedId for inserted accounts updated to <" + accounts.getLastSyncId() + ">");
				}
				else if(action.equals(EApiActionType.UPDATED))
				{
					editor.putLong("sp_fmode_sync_a_u", accounts.getLastSyncId());
					logger.info("LastSyncedId for updated accounts updated to <" + accounts.getLastSyncId() + ">");
				}
				else if(action.equals(EApiActionType.DELETED))
				{
					editor.putLong("sp_fmode_sync_a_d", accounts.getLastSyncId());
					logger.info("LastSyncedId for deleted accounts updated to <" + accounts.getLastSyncId() + ">");
				}
				// commit() writes synchronously, so the new cursor is stored before the next
				// action starts.
				editor.commit();
			}
		}
	}
	
	/************************************************************************************
	 * BUDGET SYNCHRONIZATION
	 *******************************************************************************/
	
	/**
	 * Sync all budgets
	 */
	private void syncBudgets()
	{
		// Runs the same three-step sequence as accounts, adding PROGRESS_STEP after each budget
		// action.
		this.syncBudgets(EApiActionType.INSERTED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);
		
		this.syncBudgets(EApiActionType.UPDATED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);

		this.syncBudgets(EApiActionType.DELETED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);
	}
	
	/**
	 * Sync given budgets state
	 * @param action state of the budgets to fetch
	 */
	private void syncBudgets(EApiActionType action)
	{
		Long lastSyncId;
		
		// Cursor selection mirrors syncAccounts: the delete cursor serves any action other than
		// INSERTED or UPDATED.
		if(action.equals(EApiActionType.INSERTED))
		{
			lastSyncId = this.budgetLastSyncIdForInsertion;
		}
		else if (action.equals(EApiActionType.UPDATED))
		{
			lastSyncId = this.budgetLastSyncIdForUpdate;
		}
		else
		{
			lastSyncId = this.budgetLastSyncIdForDelete;
		}
		
		ApiBudgetManager apibudgetManager = new ApiBudgetManager(_ctx);
		ApiSyncBudget budgets;
		
		try
		{
			// On ApiException the batch is skipped and the stored budget cursor stays unchanged.
			budgets = apibudgetManager.syncBudgets(action, lastSyncId);
		}
		catch (ApiException e)
		{
			logger.error("Error when syncing budgets (" + e.getCode() + "): " + e.getMessage());
			return;
		}
		
		// Unlike accounts, a -2 here is never retried with a new login; the batch is dropped and
		// the cursor is kept.
		if(budgets.getLastSyncId() == -2)
		{
			// -2 Should not happen. Error is likely to come from the session
			logger.error("LastSyncId is -2. An error occured during syncing");
			return;
		}
		else
		{
			// Budgets are mapped to local objects before the DAO loop.
			ArrayList<Budget> localBudgets = new ArrayList<Budget>();
			for(ApiBudget b: budgets.getBudgets())
			{
				localBudgets.add(apibudgetManager.mapApiBudgetToLocalBudget(b));
			}
			
			BudgetDAO budgetDAO = com.zallelia.android.comptadroid.singletons.Resources.getInstance(_ctx).getBudgetDAO();
			
			for (Budget b : localBudgets)
			{
				// The GUID rules match accounts: insert only unseen GUIDs, and update only known
				// GUIDs whose local copy differs, after taking over the local id.
				if (action.equals(EApiActionType.INSERTED) )
				{
					if(budgetDAO.getBudgetByGUID(b.getGuid()) == null)
					{
						budgetDAO.insert(b);
					}
				}
				else if(action.equals(EApiActionType.UPDATED))
				{
					Budget temp = budgetDAO.getBudgetByGUID(b.getGuid());
					if( temp != null && !temp.equals(b))
					{
						b.setId(temp.get_id());
						budgetDAO.update(b);
					}					
				}
				else if(action.equals(EApiActionType.DELETED))
				{
					// Deleting a budget keeps its operations. Each operation linked to the local
					// budget id is given budget id -1 and saved, and only then is the budget row
					// deleted.
					Budget temp = budgetDAO.getBudgetByGUID(b.getGuid());
					if( temp != null )
					{
						Long localBudgetId = temp.get_id();
						
						//Get corresponding operations and remove the budget link
						OperationDAO operationDAO = com.zallelia.android.comptadroid.singletons.Resources.getInstance(_ctx).getOperationDAO();						
						List<StandardOperation> ops = operationDAO.getAllOperationForBudget(localBudgetId);
						for(StandardOperation o: ops)
						{
							o.setBudget_id(-1L);
							operationDAO.update(o);
						}
						
						//finaly delete budget
						b.setId(localBudgetId);
						budgetDAO.delete(b);
					}					
				}
			}
			
			// The new budget cursor is written under sp_fmode_sync_b_* only when the batch was
			// non-empty.
			if(budgets.getBudgets().size() != 0)
			{
				SharedPreferences.Editor editor = _sp.edit();
				if(action.equals(EApiActionType.INSERTED))
				{				
					editor.putLong("sp_fmode_sync_b_i", budgets.getLastSyncId());
					logger.info("LastSyncedId for inserted budgets updated to <" + budgets.getLastSyncId() + ">");
				}
				else if(action.equals(EApiActionType.UPDATED))
				{
					editor.putLong("sp_fmode_sync_b_u", budgets.getLastSyncId());
					logger.info("LastSyncedId for updated budgets updated to <" + budgets.getLastSyncId() + ">");
				}
				else if(action.equals(EApiActionType.DELETED))
				{
					editor.putLong("sp_fmode_sync_b_d", budgets.getLastSyncId());
					logger.info("LastSyncedId for deleted budgets updated to <" + budgets.getLastSyncId() + ">");
				}
				editor.commit();
			}

		}
	}
	
	/************************************************************************************
	 * OPERATION SYNCHRONIZATION
	 *******************************************************************************/
	
	/**
	 * Sync all operations
	 */
	private void syncOperations()
	{
		// Runs inserted, updated and deleted operation batches through syncOperation, adding
		// PROGRESS_STEP after each.
		this.syncOperation(EApiActionType.INSERTED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);
		
		this.syncOperation(EApiActionType.UPDATED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);

		this.syncOperation(EApiActionType.DELETED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);
	}
	
	/**
	 * Sync operation by given state
	 * @param action state of the operations to fetch
	 */
	private void syncOperation(EApiActionType action)
	{
		Long lastSyncId;
		
		// Chooses the operation cursor for this action, with the delete cursor as the fallback.
		if(action.equals(EApiActionType.INSERTED))
		{
			lastSyncId = this.operationLastSyncIdForInsertion;
		}
		else if (action.equals(EApiActionType.UPDATED))
		{
			lastSyncId = this.operationLastSyncIdForUpdate;
		}
		else
		{
			lastSyncId = this.operationLastSyncIdForDelete;
		}
		
		ApiOperationManager apiOperationManager = new ApiOperationManager(_ctx);
		ApiSyncOperation operations;
		
		try
		{
			operations = apiOperationManager.syncOperations(action, lastSyncId);
		}
		catch (ApiException e)
		{
			logger.error("Error when syncing operations (" + e.getCode() + "): " + e.getMessage());
			return;
		}
		
		// A -2 cursor drops the batch without a retry, leaving the stored cursor unchanged.
		if(operations.getLastSyncId() == -2)
		{
			// -2 Should not happen. Error is likely to come from the session
			logger.error("LastSyncId is -2. An error occured during syncing");
			return;
		}
		else
		{
			// Server operations are mapped to StandardOperation objects before the DAO loop.
			ArrayList<StandardOperation> localOperations = new ArrayList<StandardOperation>();
			for(ApiOperation o: operations.getOperations())
			{
				localOperations.add(apiOperationManager.mapApiOperationToLocalOperation(o));
			}
			
			OperationDAO operationDAO = com.zallelia.android.comptadroid.singletons.Resources.getInstance(_ctx).getOperationDAO();
			
			for (StandardOperation o: localOperations)
			{
				// Applies the same GUID rules as accounts and budgets: insert only unseen GUIDs,
				// update only known GUIDs whose local copy differs, and delete only known GUIDs.
				if (action.equals(EApiActionType.INSERTED) )
				{
					if(operationDAO.getOperationByGUID(o.getGuid()) == null)
					{
						operationDAO.insert(o);
					}
				}
				else if(action.equals(EApiActionType.UPDATED))
				{
					StandardOperation temp = operationDAO.getOperationByGUID(o.getGuid());
					if( temp != null && !temp.equals(o))
					{
						o.setId(temp.getId());
						operationDAO.update(o);
					}					
				}
				else if(action.equals(EApiActionType.DELETED))
				{
					// Deleting an operation removes just its row, by its local id; nothing else is
					// cascaded.
					StandardOperation temp = operationDAO.getOperationByGUID(o.getGuid());
					if( temp != null )
					{
						Long localOperationId = temp.getId();
						o.setId(localOperationId);
						operationDAO.delete(o.getId());
					}					
				}
			}
			
			// The operation cursor advances only when at least one operation came back for this
			// action.
			if(operations.getOperations().size() != 0)
			{
				SharedPreferences.Editor editor = _sp.edit();
				if(action.equals(EApiActionType.INSERTED))
				{				
					editor.putLong("sp_fmode_sync_o_i", operations.getLastSyncId());
					logger.info("LastSyncedId for inserted operations updated to <" + operations.getLastSyncId() + ">");
				}
				else if(action.equals(EApiActionType.UPDATED))
				{
					editor.putLong("sp_fmode_sync_o_u", operations.getLastSyncId());
					logger.info("LastSyncedId for updated operations updated to <" + operations.getLastSyncId() + ">");
				}
				else if(action.equals(EApiActionType.DELETED))
				{
					editor.putLong("sp_fmode_sync_o_d", operations.getLastSyncId());
					logger.info("LastSyncedId for deleted operations updated to <" + operations.getLastSyncId() + ">");
				}
				editor.commit();
			}

		}
	}
	
	/************************************************************************************
	 * RECURRENCES SYNCHRONIZATION
	 *******************************************************************************/
	
	/**
	 * Sync all recurrences
	 */
	private void syncRecurrences()
	{
		// Runs the three recurrence actions, adding PROGRESS_STEP after each; this last pull
		// brings _progressTotal to 96.
		this.syncRecurrences(EApiActionType.INSERTED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);
		
		this.syncRecurrences(EApiActionType.UPDATED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);

		this.syncRecurrences(EApiActionType.DELETED);
		_progressTotal += PROGRESS_STEP;
		publishProgress(_progressTotal);
	}
	
	/**
	 * Sync recurrences by given state
	 * @param action state of the recurrences to fetch
	 */
	private void syncRecurrences(EApiActionType action)
	{
		Long lastSyncId;
		
		// Chooses the recurrence cursor for this action, with the delete cursor as the fallback.
		if(action.equals(EApiActionType.INSERTED))
		{
			lastSyncId = this.recurrenceLastSyncIdForInsertion;
		}
		else if (action.equals(EApiActionType.UPDATED))
		{
			lastSyncId = this.recurrenceLastSyncIdForUpdate;
		}
		else
		{
			lastSyncId = this.recurrenceLastSyncIdForDelete;
		}
		
		ApiRecurrenceManager apiRecurrenceManager = new ApiRecurrenceManager(_ctx);
		ApiSyncRecurrence recurrences;
		
		try
		{
			recurrences = apiRecurrenceManager.syncRecurrences(action, lastSyncId);
		}
		catch (ApiException e)
		{
			logger.error("Error when syncing recurrences (" + e.getCode() + "): " + e.getMessage());
			return;
		}
		
		// As with budgets and operations, a -2 drops the batch without a new login.
		if(recurrences.getLastSyncId() == -2)
		{
			// -2 Should not happen. Error is likely to come from the session
			logger.error("LastSyncId is -2. An error occured during syncing");
			return;
		}
		else
		{
			ArrayList<RecurrenceOperation> localOperations = new ArrayList<RecurrenceOperation>();
			for(ApiRecurrence o: recurrences.getRecurrences())
			{
				localOperations.add(apiRecurrenceManager.mapApiRecurrenceToLocalRecurrence(o));
			}
			
			RecurrenceDAO recurrenceDAO = com.zallelia.android.comptadroid.singletons.Resources.getInstance(_ctx).getRecurrenceDAO();
			
			for (RecurrenceOperation o: localOperations)
			{
				// Insert, update and delete follow the same GUID checks as the other pull methods,
				// with the local id copied onto the incoming recurrence before an update or
				// delete.
				if (action.equals(EApiActionType.INSERTED) )
				{
					if(recurrenceDAO.getRecurrenceByGUID(o.getGuid()) == null)
					{
						recurrenceDAO.insert(o);
					}
				}
				else if(action.equals(EApiActionType.UPDATED))
				{
					RecurrenceOperation temp = recurrenceDAO.getRecurrenceByGUID(o.getGuid());
					if( temp != null && !temp.equals(o))
					{
						o.setId(temp.getId());
						recurrenceDAO.update(o);
					}					
				}
				else if(action.equals(EApiActionType.DELETED))
				{
					RecurrenceOperation temp = recurrenceDAO.getRecurrenceByGUID(o.getGuid());
					if( temp != null )
					{
						Long localOperationId = temp.getId();
						o.setId(localOperationId);
						recurrenceDAO.delete(o.getId());
					}					
				}
			}
			
			// The recurrence cursor is written under sp_fmode_sync_r_* only for a non-empty batch.
			if(recurrences.getRecurrences().size() != 0)
			{
				SharedPreferences.Editor editor = _sp.edit();
				if(action.equals(EApiActionType.INSERTED))
				{				
					editor.putLong("sp_fmode_sync_r_i", recurrences.getLastSyncId());
					logger.info("LastSyncedId for inserted recurrences updated to <" + recurrences.getLastSyncId() + ">");
				}
				else if(action.equals(EApiActionType.UPDATED))
				{
					editor.putLong("sp_fmode_sync_r_u", recurrences.getLastSyncId());
					logger.info("LastSyncedId for updated recurrences updated to <" + recurrences.getLastSyncId() + ">");
				}
				else if(action.equals(EApiActionType.DELETED))
				{
					editor.putLong("sp_fmode_sync_r_d", recurrences.getLastSyncId());
					logger.info("LastSyncedId for deleted recurrences updated to <" + recurrences.getLastSyncId() + ">");
				}
				editor.commit();
			}

		}
	}
	
	/************************************************************************************
	 * DATA TO BE SYNCHRONIZED (PUSHED)
	 *******************************************************************************/
	
	/**
	 * Push operations marked as not synchronized
	 */
	private void pushUnsyncedOperations()
	{
		// Collects the local ids of every operation the DAO reports as unsynced and sends them in
		// one addOperation call; the manager receives ids, not the objects.
		List<StandardOperation> operations= Resources.getInstance(_ctx).getOperationDAO().getAllUnsyncedOperations();
		if (!operations.isEmpty())
		{
			List<Long> ids = new ArrayList<Long>();
			for(StandardOperation o : operations)
			{
				ids.add(o.getId());
			}
			ApiOperationManager manager = new ApiOperationManager(_ctx);
			// Forced mode is passed to this manager only; it does not change how the results are
			// saved below.
			if (forceSyncing)
			{
				manager.forceSyncing();
			}
			logger.info("Pushing " + ids.size() + " operations to server");
			try
			{
				// The list is cleared before the call. If addOperation throws, operations stays
				// empty, so the loop below updates no row and leaves every queue entry in place.
				operations.clear();
				operations = manager.addOperation(ids);
				logger.debug(operations.size() + " standard operation retrieved after pushing them to server");
			}
			catch (ApiException e)
			{
				logger.error("Error when pushing unsynced operations to server (" + e.getCode() + "): " + e.getMessage());
			}

			// Save results into local db
			OperationDAO dao = Resources.getInstance(_ctx).getOperationDAO();
			ApiQueueDAO apiQueueDao = Resources.getInstance(_ctx).getApiQueueDAO();
			// Each returned operation overwrites its local row, and its pending queue entry is
			// removed by its id and type.
			for(StandardOperation o : operations)
			{
				dao.update(o);
				ApiQueueItem toDelete = apiQueueDao.getApiQueueItemByObjectID(o.getId(), EApiObjectType.OPERATION);
				apiQueueDao.delete(toDelete);
			}
		}
	}
	
	private void pushUnsyncedRecurrences()
	{
		// Uses the same push flow as operations. The ids of unsynced recurrences go to
		// addRecurrence, and each returned recurrence updates its local row and removes its
		// RECURRENCE queue entry.
		List<RecurrenceOperation> operations= Resources.getInstance(_ctx).getRecurrenceDAO().getAllUnsyncedRecurrences();
		if (!operations.isEmpty())
		{
			List<Long> ids = new ArrayList<Long>();
			for(RecurrenceOperation o : operations)
			{
				ids.add(o.getId());
			}
			ApiRecurrenceManager manager = new ApiRecurrenceManager(_ctx);
			if (forceSyncing)
			{
				manager.forceSyncing();
			}
			logger.debug("Pushing " + ids.size() + " recurrences to server");
			try
			{
				// Clearing first means an ApiException leaves an empty list, so no local row or
				// queue entry is touched.
				operations.clear();
				operations = manager.addRecurrence(ids);
			}
			catch (ApiException e)
			{
				logger.error("Error when pushing unsynced recurrences to server (" + e.getCode() + "): " + e.getMessage());
			}
			
			// Save results into local db
			RecurrenceDAO dao = Resources.getInstance(_ctx).getRecurrenceDAO();
			ApiQueueDAO apiQueueDao = Resources.getInstance(_ctx).getApiQueueDAO();
			for(RecurrenceOperation r : operations)
			{
				dao.update(r);
				ApiQueueItem toDelete = apiQueueDao.getApiQueueItemByObjectID(r.getId(), EApiObjectType.RECURRENCE);
				apiQueueDao.delete(toDelete);
			}
		}
	}
	
	/**
	 * Push budgets marked as not synchronized
	 */
	private void pushUnsyncedBudgets()
	{
		// Pushes budgets with the same flow, taking each local id from get_id().
		List<Budget> budgets= Resources.getInstance(_ctx).getBudgetDAO().getAllUnsyncedBudget();
		if (!budgets.isEmpty())
		{
			List<Long> ids = new ArrayList<Long>();
			for(Budget b : budgets)
			{
				ids.add(b.get_id());
			}
			ApiBudgetManager manager = new ApiBudgetManager(_ctx);
			if (forceSyncing)
			{
				manager.forceSyncing();
			}
			logger.debug("Pushing " + ids.size() + " budgets to server");
			try
			{
				// Clearing before the call makes a failed addBudget leave nothing to save, so
				// every budget queue entry stays in place.
				budgets.clear();
				budgets = manager.addBudget(ids);
			}
			catch (ApiException e)
			{
				logger.error("Error when pushing unsynced budgets to server (" + e.getCode() + "): " + e.getMessage());
			}

			// Save results into local db
			BudgetDAO dao = Resources.getInstance(_ctx).getBudgetDAO();
			ApiQueueDAO apiQueueDao = Resources.getInstance(_ctx).getApiQueueDAO();
			// Each budget returned by the server overwrites its local row. Its queue entry is then
			// found by the budget id and the BUDGET type, and deleted.
			for (Budget b : budgets)
			{
				dao.update(b);
				ApiQueueItem toDelete = apiQueueDao.getApiQueueItemByObjectID(b.get_id(), EApiObjectType.BUDGET);
				apiQueueDao.delete(toDelete);
			}
		}
	}
	
	/**
	 * Push accounts marked as not synchronized
	 */
	private void pushUnsyncedAccounts()
	{
		// Accounts are pushed in the same way. doInBackground calls this first among the push
		// methods, before budgets, operations and recurrences.
		List<Account> accounts = Resources.getInstance(_ctx).getAccountDAO().getAllUnsyncedAccounts();
		if (!accounts.isEmpty())
		{
			List<Long> ids = new ArrayList<Long>();
			for (Account a : accounts)
			{
				ids.add(a.get_id());
			}
			ApiAccountManager manager = new ApiAccountManager(_ctx);
			if (forceSyncing)
			{
				manager.forceSyncing();
			}
			logger.debug("Pushing " + ids.size() + " accounts to server");
			try
			{
				// As in the other push methods, a failed addAccount leaves the cleared, empty
				// list, so the loop below does nothing.
				accounts.clear();
				accounts = manager.addAccount(ids);
			}
			catch (ApiException e)
			{
				logger.error("Error when pushing unsynced accounts to server (" + e.getCode() + "): " + e.getMessage());
			}

			// Save results into local db
			AccountDAO dao = Resources.getInstance(_ctx).getAccountDAO();
			ApiQueueDAO apiQueueDao = Resources.getInstance(_ctx).getApiQueueDAO();
			// Every account returned by the server is saved locally and its queue entry is then
			// deleted by its id and type.
			for (Account a : accounts)
			{
				dao.update(a);
				ApiQueueItem toDelete = apiQueueDao.getApiQueueItemByObjectID(a.get_id(), EApiObjectType.ACCOUNT);
				apiQueueDao.delete(toDelete);
			}
		}
	}
}
