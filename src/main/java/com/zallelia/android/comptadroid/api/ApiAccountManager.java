/*
 * Mirrors local account changes on the server through the generated bank-account client, and reads
 * server accounts back. Each write checks the account's GUID, where -1 means the server has not
 * given one, and validates the stored credentials. When the network is unavailable, the change is
 * recorded in the API queue instead of being sent. An exception or null reply becomes an
 * ApiException with the error code. A session-expired code triggers one re-login and a recursive
 * retry, guarded by the inherited _relogged flag. OK is logged, and any other code is thrown with
 * the server's message.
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
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;
import io.swagger.client.api.BankAccountApi;
import io.swagger.client.model.ApiAccount;
import io.swagger.client.model.ApiAccountArray;
import io.swagger.client.model.ApiAccountResponse;
import io.swagger.client.model.ApiAccounts;
import io.swagger.client.model.ApiCredentials;
import io.swagger.client.model.ApiQuery;
import io.swagger.client.model.ApiSync;
import io.swagger.client.model.ApiSyncAccount;

import java.util.ArrayList;
import java.util.List;

public class ApiAccountManager extends ApiManager {
	
	private ApiUserManager userManager;
	/**
	 * Every request goes through this client, which gets its api-key header once in the
	 * constructor.
	 */
	private BankAccountApi _api;
	private Logger logger = null;
	/**
	 * Set by forceSyncing and never cleared in this class; while set, addAccount sends even when
	 * the network check fails.
	 */
	private boolean _force_syncing;

	public ApiAccountManager(Context c) {
		super(c);
		userManager = new ApiUserManager(c);
		
		_api = new BankAccountApi();
		_api.addHeader("api-key", "YOUR_API_KEY");
		logger = new Logger(c, ApiAccountManager.class);
		_force_syncing = false;
	}
	
	public void forceSyncing() {
		_force_syncing = true;
	}
	
	/**
	 * Returns the accounts that were sent, with GUIDs filled in from the server; queued accounts
	 * are left out. An account that already has a GUID aborts the whole call with a warning, even
	 * after earlier accounts were queued. The GUIDs are set on the objects only, and this method
	 * does not write them back through the DAO.
	 */
	public List<Account> addAccount(List<Long> accountId) throws ApiException {
		ApiAccountArray apiAccounts = new ApiAccountArray();
		List<Account> localAccounts = new ArrayList<Account>();
		
		Credentials credentials = new Credentials(_ctx);
		credentials.validate();
		
		ApiCredentials apiCredentials = new ApiCredentials();
		apiCredentials.setFamilyEmail(credentials.getFamilyEmail());
		apiCredentials.setSessionToken(credentials.getSessionToken());
		
		// add each accounts
		for(Long id : accountId) {
			Account account = Resources.getInstance(_ctx).getAccountDAO().getAccountById(id);
			if(account.getGuid() != -1) {
				throw new ApiException(Constantes.API_CODE_WARN, "Trying to add an account that already have a GUID ?");
			}
			
			// Offline adds are queued by local id, flagged true, and skipped. forceSyncing
			// bypasses this check so the add is attempted anyway.
			if(!_force_syncing && !Utils.isNetworkAvailable(_ctx)) {
				ApiQueueItem item = new ApiQueueItem(0, EApiActionType.INSERTED, EApiObjectType.ACCOUNT, id, true);
				Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
				logger.info("Network state is not favorable; insertion of " + account.get_name() + " queued");
				continue;
			}
			
			ApiAccount apiAccount = new ApiAccount();
			apiAccount.setName(account.get_name());
			apiAccount.setType(account.get_type().getValue());
			apiAccount.setFamilyEmail(credentials.getFamilyEmail());
			apiAccount.setSessionToken(credentials.getSessionToken());

			apiAccounts.add(apiAccount);
			localAccounts.add(account);
		}
		
		// Every account was queued: nothing is sent.
		if(apiAccounts.isEmpty()) {
			return localAccounts;
		}
		
		ApiAccounts acs = new ApiAccounts();
		acs.setAccounts(apiAccounts);
		acs.setCredentials(apiCredentials);
		
		ApiAccountResponse response = null;
		try {
			response = _api.addBankAccount(acs);
		} catch (Exception e) {
			throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
		}
		
		if(response == null) {
			throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
		}
		
		// On an expired session the user logs in again and the whole id list is retried once.
		// Because _relogged is then set, a second expiry falls to the last branch and throws.
		if(response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged) {
			userManager.userLogin(credentials.getFamilyEmail(), credentials.getUserEmail(), credentials.getUserPassword(), true);
			_relogged = true;
			localAccounts = addAccount(accountId); // will retry the add with a new sessionID
		}
		else if(response.getCode() == Constantes.API_CODE_OK) {
			// update all account with their GUIDs
			int index = 0;
			for(Account localAccount : localAccounts) {
				// GUIDs are matched by position, so the second sent account takes the second
				// generated id; the reply needs at least as many ids as sent accounts.
				localAccount.setGuid(response.getGeneratedId().get(index++));
				logger.info("Account <" + localAccount.get_name() + "> successfully added to server. Generated GUID <" + localAccount.getGuid() + ">");
			}
		}
		else {
			throw new ApiException(response.getCode(), response.getMessage());
		}
		
		return localAccounts;
	}
	
	public void updateAccount(Long accountId) throws ApiException {
		Account account = Resources.getInstance(_ctx).getAccountDAO().getAccountById(accountId);
		
		// An account without a GUID can be updated only if an entry for it is still queued. The
		// update is then queued behind it and reported through an INFO-coded exception rather than
		// a normal return.
		if(account.getGuid() == -1) {
			if(checkIfObjectHasBeenQueued(accountId, EApiObjectType.ACCOUNT)) {
				ApiQueueItem item = new ApiQueueItem(0, EApiActionType.UPDATED, EApiObjectType.ACCOUNT, accountId, true);
				Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
				throw new ApiException(Constantes.API_CODE_INFO, "Account <" + account.get_name() + "> has been queued for update");
			}
			throw new ApiException(Constantes.API_CODE_WARN, "Trying to remove an account that is not synchronized with server ?");
		}
		
		Credentials credentials = new Credentials(_ctx);
		credentials.validate();
		
		// Unlike addAccount, this check ignores forceSyncing.
		if(!Utils.isNetworkAvailable(_ctx)) {
			ApiQueueItem item = new ApiQueueItem(0, EApiActionType.UPDATED, EApiObjectType.ACCOUNT, accountId, true);
			Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
			logger.info("Network state is not favorable; update of " + account.get_name() + " queued");
			return;
		}
		
		ApiAccount apiAccount = new ApiAccount();
		apiAccount.setId(account.getGuid());
		apiAccount.setName(account.get_name());
		apiAccount.setType(account.get_type().getValue());
		apiAccount.setFamilyEmail(credentials.getFamilyEmail());
		apiAccount.setSessionToken(credentials.getSessionToken());
		
		ApiAccountResponse response = null;
		try {
			response = _api.updateBankAccount(apiAccount);
		} catch (Exception e) {
			throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
		}
		
		if(response == null) {
			throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
		}
		
		if(response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged) {
			userManager.userLogin(credentials.getFamilyEmail(), credentials.getUserEmail(), credentials.getUserPassword(), true);
			_relogged = true;
			// The retry reloads the account by its local id and runs every check again with the
			// new session.
			updateAccount(account.get_id()); // will retry the update with a new sessionID
		}
		else if(response.getCode() == Constantes.API_CODE_OK) {
			logger.info("Account <" + account.get_name() + "> successfully updated to server");
		}
		else {
			throw new ApiException(response.getCode(), response.getMessage());
		}
	}
	
	public void deleteAccount(Account account) throws ApiException {		
		Long accountGUID = account.getGuid();
		// For an account the server never received, the queued account entries whose object id
		// equals its local id are deleted, so none are replayed later, and a warning is still
		// thrown.
		if(accountGUID == -1) {
			if(checkIfObjectHasBeenQueued(account.get_id(), EApiObjectType.ACCOUNT)) {
				ArrayList<ApiQueueItem> items = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
				for(ApiQueueItem item : items) {
					if(item.get_object_type().equals(EApiObjectType.ACCOUNT) && item.get_object_id() == account.get_id()) {
						Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
					}
				}
			}
			throw new ApiException(Constantes.API_CODE_WARN, "Trying to remove an account that is not synchronized with server ?");
		}
		
		Credentials credentials = new Credentials(_ctx);
		credentials.validate();
	
		if(!Utils.isNetworkAvailable(_ctx)) {
			// This queue entry holds the GUID, flagged as a server id, unlike the insert and update
			// entries, which hold the local id.
			ApiQueueItem item = new ApiQueueItem(0, EApiActionType.DELETED, EApiObjectType.ACCOUNT, accountGUID, false);
			Resources.getInstance(_ctx).getApiQueueDAO().insert(item);
			logger.info("Network state is not favorable; removal of " + account.get_name() + " queued");
			return;
		}
		
		ApiAccount apiAccount = new ApiAccount();
		apiAccount.setId(accountGUID);
		apiAccount.setFamilyEmail(credentials.getFamilyEmail());
		apiAccount.setSessionToken(credentials.getSessionToken());
		
		ApiAccountResponse response = null;
		try {
			response = _api.deleteBankAccount(apiAccount);
		} catch (Exception e) {
			throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
		}
		
		if(response == null) {
			throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
		}
		
		if(response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged) {
			userManager.userLogin(credentials.getFamilyEmail(), credentials.getUserEmail(), credentials.getUserPassword(), true);
			_relogged = true;
			deleteAccount(account); // will retry the delete with a new sessionID
		}
		else if(response.getCode() == Constantes.API_CODE_OK) {
			logger.info("Account <" + accountGUID + "> successfully deleted from server");
		}
		else {
			throw new ApiException(response.getCode(), response.getMessage());
		}
	}
	
	/**
	 * Reads every server account for the family and converts each one. No reply code is checked
	 * here, and the accounts come back unsaved with local id 0.
	 */
	public ArrayList<Account> getAll() throws ApiException {
		ArrayList<Account> accounts = new ArrayList<Account>();
		
		Credentials credentials = new Credentials(_ctx);
		credentials.validate();
		
		ApiQuery query = new ApiQuery();
		query.setSessionToken(credentials.getSessionToken());
		query.setFamilyEmail(credentials.getFamilyEmail());
		
		ApiAccountArray response = null;
		try {
			response = _api.getAllBankAccount(query);
		} catch (Exception e) {
			throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
		}
		
		for(ApiAccount acc : response) {
			Account account = apiAccountToLocalAccount(acc);
			accounts.add(account);
		}
	
		return accounts;
	}
	
	/**
	 * Builds an unsaved local account with id 0, the server name, the type mapped from its integer
	 * code, and the server id as GUID.
	 */
	public Account apiAccountToLocalAccount(ApiAccount acc) {
		Account ret = new Account(0, acc.getName(), Utils.Account.accountIntegerTypeToEnum(acc.getType()));
		ret.setGuid(acc.getId());
		return ret;
	}
	
	/**
	 * Sends one sync request of the given kind carrying requestedId and returns the raw reply,
	 * with no check of its code. An action other than the three listed leaves the response null,
	 * which ends in the null-response exception.
	 */
	public ApiSyncAccount syncAccounts(EApiActionType action, Long requestedId) throws ApiException {
		Credentials credentials = new Credentials(_ctx);
		credentials.validate();
		
		ApiSync syncer = new ApiSync();
		syncer.setSessionToken(credentials.getSessionToken());
		syncer.setFamilyEmail(credentials.getFamilyEmail());
		syncer.setRequestedId(requestedId);
		
		ApiSyncAccount response = null;
		
		try {
			if(action.equals(EApiActionType.INSERTED)) {
				response = _api.accountSyncInserted(syncer);				
			}
			else if(action.equals(EApiActionType.UPDATED)) {
				response = _api.accountSyncUpdated(syncer);
			}
			else if(action.equals(EApiActionType.DELETED)) {
				response = _api.accountSyncDeleted(syncer);
			}
		}
		catch(Exception e) {
			throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
		}
		
		if(response == null) {
			throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
		}
		
		return response;
	}
	
}
