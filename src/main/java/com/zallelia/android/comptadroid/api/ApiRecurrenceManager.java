/*
 * Pushes local recurring operations to the remote recurrence service and reads them back. Add,
 * update and delete each load or take a RecurrenceOperation and check its server GUID and its
 * account's GUID, where -1 means the object is not on the server yet. Depending on that check and
 * on the network, they either write an ApiQueueItem to the local queue or build an ApiRecurrence
 * from the stored credentials and call RecurrenceApi. A session-expired reply triggers one forced
 * login through ApiUserManager and a recursive retry, guarded by the inherited _relogged flag.
 * getAll and mapApiRecurrenceToLocalRecurrence turn server records into local objects, and
 * syncRecurrences fetches the server changes of one action type.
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
import com.zallelia.android.comptadroid.model.Credentials;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;
import io.swagger.client.api.RecurrenceApi;
import io.swagger.client.model.ApiCredentials;
import io.swagger.client.model.ApiQuery;
import io.swagger.client.model.ApiRecurrence;
import io.swagger.client.model.ApiRecurrenceArray;
import io.swagger.client.model.ApiRecurrenceResponse;
import io.swagger.client.model.ApiRecurrences;
import io.swagger.client.model.ApiSync;
import io.swagger.client.model.ApiSyncRecurrence;

import java.util.ArrayList;
import java.util.List;

public class ApiRecurrenceManager extends ApiManager
{
	/**
	 * Built once in the constructor with its api-key header, then reused by every call in this
	 * class.
	 */
	private RecurrenceApi _api;
	private ApiUserManager _userManager;
	/**
	 * Set only by forceSyncing and never cleared in this class; only addRecurrence reads it.
	 */
	private boolean _force_syncing;

	private Logger logger = null;

	public ApiRecurrenceManager(Context ctx)
	{
		super(ctx);

		_userManager = new ApiUserManager(ctx);
		_api = new RecurrenceApi();
		_api.addHeader("api-key", "YOUR_API_KEY");

		logger = new Logger(ctx, ApiRecurrenceManager.class);

		_force_syncing = false;
	}

	public void forceSyncing ()
	{
		_force_syncing = true;
	}

	/**
	 * Sends every ready recurrence in one request and returns the operations that were sent, with
	 * their new GUIDs set on the objects; nothing here writes those GUIDs to the database. Ids
	 * whose account has no GUID are skipped, and ids met while offline are queued. An id that
	 * already has a GUID aborts the whole call.
	 */
	public List<RecurrenceOperation> addRecurrence (List<Long> recurrencesIds)
		throws ApiException
	{
		ApiRecurrenceArray recurrences = new ApiRecurrenceArray();
		List<RecurrenceOperation> recurrenceOperations = new ArrayList<>();

		Credentials creds = new Credentials(_ctx);
		creds.validate();

		for (Long id : recurrencesIds)
		{
			RecurrenceOperation o = Resources.getInstance(_ctx).getRecurrenceDAO().getRecurrenceById(id);
			// This throws even when earlier ids were already collected, so nothing from the batch
			// is sent.
			if (o.getGuid() != -1)
				throw new ApiException(Constantes.API_CODE_WARN, "Trying to add a recurrence that already have a GUID ?");
	
			Account account = Resources.getInstance(_ctx).getAccountDAO().getAccountById(o.getAccount_id());
			if (account == null)
				throw new ApiException(Constantes.API_CODE_ERROR, "Account associated to recurrence <" + o.getLibele() + "> is null. Can't sync this operation with the API");
			if (account.getGuid() == -1)
			{
				// Account has not been recorded on the server side yet ;
				// queue the recurrence if the account itself is queued.

				if (checkIfObjectHasBeenQueued(account.get_id(), EApiObjectType.ACCOUNT))
				{
					// When the account is not queued either, the recurrence is skipped with no
					// queue item and no exception.
					ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.RECURRENCE, id, true);
					Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
				}

				continue;
			}

			// After forceSyncing, the network check is bypassed and the request is attempted
			// anyway.
			if (!_force_syncing && !Utils.isNetworkAvailable(_ctx))
			{
				ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.RECURRENCE, id, true);
				Resources.getInstance(_ctx).getApiQueueDAO().insert(item);

				logger.info("Network state is not favorable; insertion of " + o.getLibele() + " queued");
				continue;
			}

			ApiRecurrence recurrence = new ApiRecurrence();
			recurrence.setSessionToken(creds.getSessionToken());
			recurrence.setFamilyEmail(creds.getFamilyEmail());
			recurrence.setYear(o.getYear());
			recurrence.setPointed(o.getPreleve());
			recurrence.setPaymentMode(o.getPaymentMethod().getValue());
			recurrence.setName(o.getLibele());
			recurrence.setAccountId(account.getGuid());
			recurrence.setAmount(o.getMontantAsFloat());
			recurrence.setBudgetId(-1L);			// budget is not attributed
			recurrence.setCategory(o.getCategoryType().getIntegerValue());

			// Both lists grow together, so entry i of each refers to the same operation; the GUID
			// assignment below relies on this order.
			recurrences.add(recurrence);
			recurrenceOperations.add(o);
		}

		// Reached when the input list is empty or every id was skipped or queued, so callers get a
		// warning rather than an empty list.
		if (recurrences.isEmpty())
		{
			throw new ApiException(Constantes.API_CODE_WARN, "Recurrence array to send is empty. Budgets may be queued");
		}

		ApiCredentials credentials = new ApiCredentials();
		credentials.setFamilyEmail(creds.getFamilyEmail());
		credentials.setSessionToken(creds.getSessionToken());

		ApiRecurrences payload = new ApiRecurrences();
		payload.setCredentials(credentials);
		payload.setRecurrences(recurrences);

		ApiRecurrenceResponse response;

		try
		{
			// Any exception from the client, including an ApiException, is rewrapped with the
			// error code and keeps only its message.
			response = _api.addRecurrenceOperation(payload);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}

		if (response == null)
			throw new ApiException(Constantes.API_CODE_ERROR, "response is null");


		// After a forced login the whole batch is rebuilt from the database and resent, once: a
		// second 4 is thrown.
		if (response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged)	// Invalid session token
		{
			_userManager.userLogin(creds.getFamilyEmail(), creds.getUserEmail(), creds.getUserPassword(), true);
			_relogged = true;
			// The retry reloads each id from the DAO and rebuilds the batch, and its returned list
			// replaces the one built in this pass.
			recurrenceOperations = addRecurrence(recurrencesIds);
		}
		else if (response.getCode() != Constantes.API_CODE_OK)
		{
			throw new ApiException(response.getCode(), response.getMessage());
		}
		else
		{
			// Generated ids are matched by position. For example, with two operations sent and ids
			// [12, 15] returned, the first operation gets GUID 12 and the second gets 15.
			List<Long> ids = response.getGeneratedId();
			int idx = 0;

			for (RecurrenceOperation o : recurrenceOperations)
			{
				o.setGuid(ids.get(idx++));
				logger.info("Recurrence <" + o.getLibele() + "> successfully added to server. Generated GUID <" + o.getGuid() + ">");
			}
		}

		return (recurrenceOperations);
	}

	/**
	 * Pushes the stored state of one recurrence. If the recurrence has no GUID and
	 * checkIfObjectHasBeenQueued reports a queue entry for it, an update is queued and the caller
	 * is told through an INFO-coded ApiException. Without such an entry, a warning is thrown
	 * instead.
	 */
	public void updateRecurrence (Long id)
		throws ApiException
	{
		RecurrenceOperation o = Resources.getInstance(_ctx).getRecurrenceDAO().getRecurrenceById(id);
		if (o.getGuid() == -1)
		{
			if (checkIfObjectHasBeenQueued(id, EApiObjectType.RECURRENCE))
			{
				ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.RECURRENCE, id, true);
				Resources.getInstance(_ctx).getApiQueueDAO().insert(item);

				throw new ApiException(Constantes.API_CODE_INFO, "Recurrence <" + o.getLibele() + "> has been queued for update");
			}

			throw new ApiException(Constantes.API_CODE_WARN, "Trying to update a recurrence that is not synchronized with server ?");
		}

		// Credentials are validated only after the GUID check, so the queuing path above runs
		// without them.
		Credentials creds = new Credentials(_ctx);
		creds.validate();

		Account account = Resources.getInstance(_ctx).getAccountDAO().getAccountById(o.getAccount_id());
		if ((account == null) || (account.getGuid() == -1))
			throw new ApiException(Constantes.API_CODE_ERROR, "Account associated to recurrence <" + o.getLibele() + "> is null or GUID is -1. Can't sync this budget with the API");

		// Unlike addRecurrence, this check ignores forceSyncing.
		if (!Utils.isNetworkAvailable(_ctx))
		{
			ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.RECURRENCE, id, true);
			Resources.getInstance(_ctx).getApiQueueDAO().insert(item);

			logger.info("Network state is not favorable; update of " + o.getLibele() + " queued");
			return;
		}

		ApiRecurrence recurrence = new ApiRecurrence();
		recurrence.setSessionToken(creds.getSessionToken());
		recurrence.setFamilyEmail(creds.getFamilyEmail());
		// Unlike the insert payload, this carries the server id of the record to change.
		recurrence.setId(o.getGuid());
		recurrence.setYear(o.getYear());
		recurrence.setPointed(o.getPreleve());
		recurrence.setPaymentMode(o.getPaymentMethod().getValue());
		recurrence.setName(o.getLibele());
		recurrence.setAccountId(account.getGuid());
		recurrence.setAmount(o.getMontantAsFloat());
		recurrence.setBudgetId(-1L);			// budget is not attributed
		recurrence.setCategory(o.getCategoryType().getIntegerValue());

		ApiRecurrenceResponse response;

		try
		{
			response = _api.updateRecurrenceOperation(recurrence);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}

		if (response == null)
			throw new ApiException(Constantes.API_CODE_ERROR, "response is null");


		if (response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged)	// Invalid session token
		{
			_userManager.userLogin(creds.getFamilyEmail(), creds.getUserEmail(), creds.getUserPassword(), true);
			_relogged = true;
			// The retry rereads the recurrence from the DAO, so it sends whatever is stored at
			// that moment.
			updateRecurrence(id);
		}
		else if (response.getCode() != Constantes.API_CODE_OK)
		{
			throw new ApiException(response.getCode(), response.getMessage());
		}
		else
		{
			logger.info("Recurrence <" + o.getLibele() + "> successfully updated to server");
		}
	}

	/**
	 * Takes the object rather than an id, so it works from the object even if its row is gone. For
	 * an unsynced recurrence, queue entries of type RECURRENCE with its local id are removed, and
	 * a warning is still thrown afterwards.
	 */
	public void deleteRecurrence (RecurrenceOperation o)
		throws ApiException
	{
		Long guid = o.getGuid();

		if (guid == -1L)
		{
			if (checkIfObjectHasBeenQueued(o.getId(), EApiObjectType.RECURRENCE))
			{
				ArrayList<ApiQueueItem> apiQueue = Resources.getInstance(_ctx).getApiQueueDAO().getAll();

				for (ApiQueueItem item : apiQueue)
				{
					if (item.get_object_type().equals(EApiObjectType.RECURRENCE) && item.get_object_id() == o.getId())
						Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
				}
			}

			throw new ApiException(Constantes.API_CODE_WARN, "Trying to delete a recurrence that is not synchronized with server ?");
		}

		if (!Utils.isNetworkAvailable(_ctx))
		{
			// The queued delete stores the server GUID, flagged as a server id, not the local id,
			// because the local row may be gone by the time the queue is replayed.
			ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.DELETED, EApiObjectType.RECURRENCE, guid, false);
			Resources.getInstance(_ctx).getApiQueueDAO().insert(item);

			logger.info("Network state is not favorable; removal of " + o.getLibele() + " queued");
			return;
		}

		// Credentials are checked only on the online path, so an offline delete is queued without
		// them.
		Credentials creds = new Credentials(_ctx);
		creds.validate();

		ApiRecurrence recurrence = new ApiRecurrence();
		recurrence.setFamilyEmail(creds.getFamilyEmail());
		recurrence.setSessionToken(creds.getSessionToken());
		// A delete payload carries only the server id and the session fields.
		recurrence.setId(o.getGuid());

		ApiRecurrenceResponse response;

		try
		{
			response = _api.deleteRecurrenceOperation(recurrence);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}

		if (response == null)
			throw new ApiException(Constantes.API_CODE_ERROR, "response is null");


		if (response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged)	// Invalid session token
		{
			_userManager.userLogin(creds.getFamilyEmail(), creds.getUserEmail(), creds.getUserPassword(), true);
			_relogged = true;
			deleteRecurrence(o);
		}
		else if (response.getCode() != Constantes.API_CODE_OK)
		{
			throw new ApiException(response.getCode(), response.getMessage());
		}
		else
		{
			logger.info("Recurrence <" + o.getGuid() + "> successfully deleted from server");
		}
	}

	/**
	 * Returns every recurrence the server sends for the stored family, each mapped to a new local
	 * object; nothing is saved here.
	 */
	public ArrayList<RecurrenceOperation> getAll()
		throws ApiException
	{
		ArrayList<RecurrenceOperation> local = new ArrayList<>();

		Credentials creds = new Credentials(_ctx);
		creds.validate();

		ApiQuery query = new ApiQuery();
		query.setFamilyEmail(creds.getFamilyEmail());
		query.setSessionToken(creds.getSessionToken());

		ApiRecurrenceArray recurrences;

		try
		{
			recurrences = _api.getAllRecurrenceOperation(query);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}

		for (ApiRecurrence recurrence : recurrences)
		{
			RecurrenceOperation o = mapApiRecurrenceToLocalRecurrence(recurrence);
			local.add(o);
		}

		return (local);
	}

	public RecurrenceOperation mapApiRecurrenceToLocalRecurrence (ApiRecurrence recurrence)
	{
		// The local id is 0 and the server id becomes the GUID, so the result is a new, unsaved
		// object.
		RecurrenceOperation o = new RecurrenceOperation(0L, recurrence.getName(), recurrence.getAmount(), recurrence.getPointed());
		o.setPaymentMethod(Utils.PaymentMethod.paymentMethodIntegerTypeToEnum(recurrence.getPaymentMode()));
		o.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(recurrence.getCategory()));
		o.setYear(recurrence.getYear());
		o.setGuid(recurrence.getId());
		// Matches the -1 budget that add and update send.
		o.setBudget_id(-1L);

		// Find a local account matching this account ID
		Account account = Resources.getInstance(_ctx).getAccountDAO().getAccountByGUID(recurrence.getAccountId());
		// When no local account carries the server account id, account_id is left at -1.
		o.setAccount_id((account == null) ? -1L : account.get_id());

		return (o);
	}

	/**
	 * Fetches the server changes of one kind, passing requestedId through unchanged.
	 */
	public ApiSyncRecurrence syncRecurrences (EApiActionType type, Long requestedId)
			throws ApiException
	{
		Credentials creds = new Credentials(_ctx);
		creds.validate();

		ApiSync payload = new ApiSync();
		payload.setSessionToken(creds.getSessionToken());
		payload.setFamilyEmail(creds.getFamilyEmail());
		payload.setRequestedId(requestedId);

		ApiSyncRecurrence result = null;

		try
		{
			// Any action type other than these three leaves result null, which is then reported as
			// a null response.
			if (type.equals(EApiActionType.INSERTED))
				result = _api.recurrenceSyncInserted(payload);
			else if (type.equals(EApiActionType.UPDATED))
				result = _api.recurrenceSyncUpdated(payload);
			else if (type.equals(EApiActionType.DELETED))
				result = _api.recurrenceSyncDeleted(payload);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}

		if (result == null)
			throw new ApiException(Constantes.API_CODE_ERROR, "response is null");

		return (result);
	}
}
