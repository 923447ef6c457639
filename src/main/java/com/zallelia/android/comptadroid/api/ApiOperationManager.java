/*
 * Pushes local operation records to the server through the OperationApi client and turns server
 * operations back into local StandardOperation objects. Add, update and delete first check that
 * the operation, its account and its budget already carry server GUIDs, where -1 means none yet.
 * When a parent's creation is still waiting in the API queue, or the network is down, the action
 * is stored as an ApiQueueItem instead of being sent. Each network call wraps client failures as
 * ApiException with the error code, and a session-expired reply leads to a re-login through
 * ApiUserManager and a recursive retry, but only while the inherited _relogged flag is false.
 * getAll and syncOperations fetch server data, and mapApiOperationToLocalOperation resolves server
 * GUIDs back to local IDs.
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
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;
import io.swagger.client.api.OperationApi;
import io.swagger.client.model.ApiCredentials;
import io.swagger.client.model.ApiOperation;
import io.swagger.client.model.ApiOperationArray;
import io.swagger.client.model.ApiOperationResponse;
import io.swagger.client.model.ApiOperations;
import io.swagger.client.model.ApiQuery;
import io.swagger.client.model.ApiSync;
import io.swagger.client.model.ApiSyncOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager of operation object for API server communications
 * Synchronizes with local operation set
 */
public class ApiOperationManager extends ApiManager {
    private Logger logger = null;
    private OperationApi _api;
    private boolean _force_syncing;
    private ApiUserManager _userManager;     // needed to handle session expiration

    public ApiOperationManager(Context c) {
        super(c);
        _api = new OperationApi();
        // The api-key header is registered on this client instance once, at construction, so each
        // instance of the manager configures its own OperationApi.
        _api.addHeader("api-key", "YOUR_API_KEY");
        logger = new Logger(c, ApiOperationManager.class);
        _userManager = new ApiUserManager(c);
        // Starts false, so addOperation checks the network until forceSyncing is called; nothing
        // in this class sets it back to false, and only addOperation reads it.
        _force_syncing = false;
    }

    /**
     * Skips the network availability check when adding operations
     */
    public void forceSyncing() {
        _force_syncing = true;
    }

    /**
     * Add a set of operations to server
     * @param operationId set of operations to be created at server side
     * @return the new created objects, which should have GUID fields set
     */
    public List<StandardOperation> addOperation(List<Long> operationId) throws ApiException  {
        // Operations that pass every check are appended to apiOperationArray and localOperations
        // at the same position, and the GUID assignment after a successful reply depends on that
        // pairing.
        ApiOperationArray apiOperationArray = new ApiOperationArray();
        List<StandardOperation> localOperations = new ArrayList<>();
        Credentials c = new Credentials(_ctx);
        // Credentials are read and validated once per call; they supply the session fields on each
        // ApiOperation as well as on the request envelope.
        c.validate();

        // An empty ID list never enters the loop and falls through to the empty-array exception
        // below.
        for( Long id : operationId) {
            StandardOperation operation = Resources.getInstance(_ctx).getOperationDAO().getOperationByID(id, true);
            // A missing operation, or one that already has a GUID, aborts the whole batch with a
            // warning, and entries already prepared for earlier IDs are discarded.
            if(operation == null) throw new ApiException(Constantes.API_CODE_WARN, "Trying to add an operation that is not present in local DB");
            if(operation.getGuid() != -1L)
                throw new ApiException(Constantes.API_CODE_WARN, "Trying to add an operation that already have a GUID ?");
            //-------------------------------------------------------------------------------------
            // check consistency of created operation
            //-------------------------------------------------------------------------------------
            Account account = Resources.getInstance(_ctx).getAccountDAO().getAccountById(operation.getAccount_id());
            if( account == null)
                throw new ApiException(Constantes.API_CODE_ERROR, "Account associated to operation <" + operation.getLibele() + "> is null. Can't sync this operation with the API");
            // An account without a GUID means this operation can't be sent yet. It is queued as a
            // pending insert only when the account's own creation is itself queued; otherwise it
            // is left out of this batch without being queued.
            if( account.getGuid() == -1L) {
                if( checkIfObjectHasBeenQueued(account.get_id(), EApiObjectType.ACCOUNT)) {
                    ApiQueueItem apiQueueItem = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.OPERATION, id, true);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(apiQueueItem);
                }
                continue;
            }
            Budget b = null;
            // A budget ID of -1 marks an operation with no budget, so b stays null and -1 is sent
            // as the budget ID.
            if( operation.getBudget_id() != -1L ) {
                b = Resources.getInstance(_ctx).getBudgetDAO().getBudgetByID(operation.getBudget_id());
                if( b == null) {
                    throw new ApiException(Constantes.API_CODE_ERROR, "Budget associated to operation <" + operation.getLibele() + "> is null. Can't sync this operation with the API");
                }
                // Same rule as for the account: the operation is queued behind a queued budget
                // creation, or else skipped.
                if( b.getGuid() == -1L) {
                    if( checkIfObjectHasBeenQueued(b.get_id(), EApiObjectType.BUDGET)) {
                        ApiQueueItem apiQueueItem = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.OPERATION, id, true);
                        Resources.getInstance(_ctx).getApiQueueDAO().insert(apiQueueItem);
                    }
                    continue;
                }
            }

            // The network is checked per operation and only after the parent checks, so an
            // operation whose parents lack GUIDs is never queued for network reasons; forceSyncing
            // bypasses this check.
            if( !_force_syncing && !Utils.isNetworkAvailable(_ctx)) {
                ApiQueueItem apiQueueItem = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.OPERATION, id, true);
                Resources.getInstance(_ctx).getApiQueueDAO().insert(apiQueueItem);
                logger.info( "Network state is not favorable; insertion of " + operation.getLibele() + " queued");
                continue;
            }

            ApiOperation apiOperation = new ApiOperation();
            apiOperation.setAccountId(account.getGuid());
            apiOperation.setAmount(operation.getMontantAsFloat());
            apiOperation.setBudgetId(b == null ? -1L : b.getGuid());
            apiOperation.setCategory(operation.getCategoryType().getIntegerValue());
            apiOperation.setCreatedTs(operation.getCreated_ts());
            apiOperation.setMonth(operation.getMonth());
            apiOperation.setName(operation.getLibele());
            apiOperation.setPaymentMode(operation.getPaymentMethod().getValue());
            apiOperation.setPointed(operation.getPreleve());
            apiOperation.setPointedTs(operation.getPreleve_ts());
            apiOperation.setYear(operation.getYear());
            apiOperation.setCheckNumber(operation.getCheckNumber());
            apiOperation.setFamilyEmail(c.getFamilyEmail());
            apiOperation.setSessionToken(c.getSessionToken());
            apiOperationArray.add(apiOperation);
            localOperations.add(operation);
        }
        // Reached when every ID was skipped or queued, so the caller gets a warning instead of an
        // empty list.
        if(apiOperationArray.isEmpty())
            throw new ApiException(Constantes.API_CODE_WARN, "operation array is empty. operation may be queued !");
        //-------------------------------------------------------------------------------------------------------------
        ApiCredentials apiC = new ApiCredentials();
        apiC.setSessionToken(c.getSessionToken());
        apiC.setFamilyEmail(c.getFamilyEmail());
        ApiOperations operations = new ApiOperations();
        operations.setCredentials (apiC);
        operations.setOperations(apiOperationArray);
        ApiOperationResponse response;

        try {
            response = _api.addOperation(operations);
        } catch (Exception e) {
            // Any client failure is thrown with code 3 and its own message.
            throw new  ApiException(Constantes.API_CODE_ERROR, e.getMessage());
        }
        if(response == null)
            throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
        // The retry re-runs the whole method from the local DB, and its result replaces
        // localOperations, so the list returned is the one the retried request produced.
        if(response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged) {
            // session expired: log in again and retry
            _userManager.userLogin(c.getFamilyEmail(), c.getUserEmail(), c.getUserPassword(),true );
            _relogged = true;
            localOperations = addOperation(operationId);
        } else if( response.getCode() == Constantes.API_CODE_OK ){
            //-----------------------------------------------------------------------------
            // Generated GUIDs are read in the order the operations were sent
            //-----------------------------------------------------------------------------
            int idx = 0 ;
            for( StandardOperation o : localOperations) {
                o.setGuid(response.getGeneratedId().get(idx++));
                logger.info("Operation <" + o.getLibele() + "> successfully added to server. Generated GUID <" + o.getGuid() +">");
            }
        } else
            throw new ApiException(response.getCode(), response.getMessage());
        // The new GUIDs are set only on these in-memory objects; nothing in this method writes
        // them back through the operation DAO.
        return localOperations;
    }

    /**
     * Update an operation to server
     * @param operationId local ID of the operation to update
     */
    public void updateOperation(Long operationId) throws ApiException  {
        //-------------------------------------------------------------------------------------------------------------
        // Check consistency of updated operation
        //-------------------------------------------------------------------------------------------------------------
        StandardOperation operation = Resources.getInstance(_ctx).getOperationDAO().getOperationByID(operationId, true);
        // A GUID of -1 means the insert never reached the server. If the insert is queued, the
        // update is queued behind it and an INFO-coded exception reports this; otherwise a warning
        // is thrown and nothing is queued.
        if (operation.getGuid() == -1L) {
            if( checkIfObjectHasBeenQueued(operationId, EApiObjectType.OPERATION)) {
                //-----------------------------------------------------------------------------
                // operation creation is still queued: queue this update as well
                //-----------------------------------------------------------------------------
                ApiQueueItem apiQueueItem = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.OPERATION, operationId, true);
                Resources.getInstance(_ctx).getApiQueueDAO().insert(apiQueueItem);
                throw new ApiException(Constantes.API_CODE_INFO, "Operation <" + operation.getLibele() + "> has been queued for update");
            }
            throw new ApiException(Constantes.API_CODE_WARN, "Trying to update an operation that is not synchronized with server ?");
        }
        // Unlike addOperation, credentials are validated only after the GUID check, so an update
        // queued behind a pending insert never needs a session.
        Credentials c = new Credentials(_ctx);
        c.validate();
        Account account = Resources.getInstance(_ctx).getAccountDAO().getAccountById(operation.getAccount_id());
        // The account must already be synchronized; an account whose creation is still queued is
        // not handled here and ends in an error.
        if( account == null || account.getGuid() == -1L)
            throw new ApiException(Constantes.API_CODE_ERROR, "Account associated to operation <" + operation.getLibele() + "> is null or GUID is -1. Can't sync this operation with the API");
        Budget b = null;
        if( operation.getBudget_id() != -1L ) {
            b= Resources.getInstance(_ctx).getBudgetDAO().getBudgetByID(operation.getBudget_id());
            if( b == null) {
                throw new ApiException(Constantes.API_CODE_ERROR, "Budget associated to operation <" + operation.getLibele() + "> is null. Can't sync this operation with the API");
            }
            // A budget without a GUID queues the update only when the budget's creation is itself
            // queued, and reports it with an INFO code; otherwise the update fails with an error.
            if( b.getGuid() == -1L) {
                if( checkIfObjectHasBeenQueued(b.get_id(), EApiObjectType.BUDGET)) {
                    //-----------------------------------------------------------------------------
                    // budget creation is still queued: queue this update as well
                    //-----------------------------------------------------------------------------
                    ApiQueueItem apiQueueItem = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.OPERATION, operationId, true);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(apiQueueItem);
                    throw new ApiException(Constantes.API_CODE_INFO,"Pending budget creation related to operation <" + operation.getLibele() + ">. Queued");
                }
                throw new ApiException(Constantes.API_CODE_ERROR, "Budget associated to operation <" + operation.getLibele() + "> GUID is -1. Can't sync this operation with the API");
            }
        }
        //-------------------------------------------------------------------------------------------------------------
        // check network connection is available
        //-------------------------------------------------------------------------------------------------------------
        if( !Utils.isNetworkAvailable(_ctx)) {
            ApiQueueItem apiQueueItem = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.OPERATION, operationId, true);
            Resources.getInstance(_ctx).getApiQueueDAO().insert(apiQueueItem);
            logger.info( "Network state is not favorable; update of Operation " + operation.getLibele() + " queued");
            return;
        }
        //-------------------------------------------------------------------------------------------------------------
        ApiOperation apiOperation = new ApiOperation();
        // The server GUID as id tells the server which record to overwrite; addOperation never
        // sets an id.
        apiOperation.setId(operation.getGuid());
        apiOperation.setAccountId(account.getGuid());
        apiOperation.setAmount(operation.getMontantAsFloat());
        apiOperation.setBudgetId(b == null ? -1L : b.getGuid());
        apiOperation.setCategory(operation.getCategoryType().getIntegerValue());
        apiOperation.setCreatedTs(operation.getCreated_ts());
        apiOperation.setMonth( operation.getMonth());
        apiOperation.setName(operation.getLibele());
        apiOperation.setPaymentMode(operation.getPaymentMethod().getValue());
        apiOperation.setPointed(operation.getPreleve());
        apiOperation.setPointedTs(operation.getPreleve_ts());
        apiOperation.setYear( operation.getYear() );
        apiOperation.setCheckNumber(operation.getCheckNumber());
        apiOperation.setFamilyEmail(c.getFamilyEmail());
        apiOperation.setSessionToken(c.getSessionToken());

        ApiOperationResponse response;
        try {
            response = _api.updateOperation(apiOperation);
        } catch (Exception e) {
            throw new  ApiException(Constantes.API_CODE_ERROR, e.getMessage());
        }
        if(response == null)
            throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
        if(response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged) {
            // session expired: log in again and retry
            _userManager.userLogin(c.getFamilyEmail(), c.getUserEmail(), c.getUserPassword(), true);
            _relogged = true;
            // The recursive call repeats every check, including its own network test, before
            // sending again.
            updateOperation(operationId);
        } else if(response.getCode() == Constantes.API_CODE_OK) {
            logger.info("Operation <" + operation.getLibele() + "> successfully updated to server");
        } else
            throw new ApiException(response.getCode(), response.getMessage());
    }

    /**
     * Delete an operation to server
     * @param operation operation to delete
     */
    public void deleteOperation(StandardOperation operation) throws ApiException  {
        //-------------------------------------------------------------------------------------------------------------
        // Check consistency of deleted operation
        //-------------------------------------------------------------------------------------------------------------
        Long operationGUID = operation.getGuid();
        // An unsynchronized operation has nothing to remove on the server. Any queued items for
        // its local ID, inserts and updates alike, are deleted so they are never replayed, and a
        // warning is thrown whether or not anything was queued.
        if (operationGUID == -1L) {
            if (checkIfObjectHasBeenQueued(operation.getId(), EApiObjectType.OPERATION)) {
                ArrayList<ApiQueueItem> all = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
                for( ApiQueueItem item : all) {
                    // Matching uses only the object type and the local ID, so items with every
                    // action type are removed for this operation.
                    if( item.get_object_type().equals(EApiObjectType.OPERATION) && item.get_object_id() == operation.getId()) {
                        Resources.getInstance(_ctx).getApiQueueDAO().delete(item);
                    }
                }
            }
            throw new ApiException(Constantes.API_CODE_WARN, "Trying to delete a budget that is not synchronized with server ?");
        }
        //-------------------------------------------------------------------------------------------------------------
        // check network connection is available
        //-------------------------------------------------------------------------------------------------------------
        if( !Utils.isNetworkAvailable(_ctx)) {
            // The queued delete stores the server GUID, flagged as a server id, not the local ID.
            ApiQueueItem apiQueueItem = new ApiQueueItem(0L, EApiActionType.DELETED, EApiObjectType.OPERATION, operation.getGuid(), false);
            Resources.getInstance(_ctx).getApiQueueDAO().insert(apiQueueItem);
            logger.info( "Network state is not favorable; removal of Operation " + operation.getLibele() + " queued");
            return;
        }
        //-------------------------------------------------------------------------------------------------------------

        Credentials c = new Credentials(_ctx);
        c.validate();

        ApiOperation apiOperation = new ApiOperation();
        apiOperation.setFamilyEmail(c.getFamilyEmail());
        apiOperation.setSessionToken(c.getSessionToken());
        // A delete sends only the server GUID and the session fields; no other operation data is
        // included.
        apiOperation.setId(operationGUID);

        ApiOperationResponse response;
        try {
            response = _api.deleteOperation(apiOperation);
        } catch (Exception e) {
            throw new  ApiException(Constantes.API_CODE_ERROR, e.getMessage());
        }
        if(response == null)
            throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
        if(response.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged) {
            // session expired: log in again and retry
            _userManager.userLogin(c.getFamilyEmail(), c.getUserEmail(), c.getUserPassword(), true);
            _relogged = true;
            // The retry passes the same object, so the GUID read before the first attempt is used
            // again.
            deleteOperation(operation);
        } else if(response.getCode() == Constantes.API_CODE_OK) {
            logger.info("Operation <" + operation.getGuid() + "> successfully deleted from server");
        } else
            throw new ApiException(response.getCode(), response.getMessage());
    }

    /**
     * Get all operations from server
     * @return operations mapped to local objects
     */
    public ArrayList<StandardOperation> getAll() throws ApiException {
        ArrayList<StandardOperation> operations = new ArrayList<>();
        Credentials c = new Credentials(_ctx);
        c.validate();

        // The query carries only the session token and the family email, so the server decides
        // which operations belong to the family.
        ApiQuery query = new ApiQuery();
        query.setSessionToken(c.getSessionToken());
        query.setFamilyEmail(c.getFamilyEmail());
        //------------------------------------------------------------------------
        ApiOperationArray response;
        try {
            response = _api.getAllOperation( query);
        } catch (Exception e) {
            throw new  ApiException(Constantes.API_CODE_ERROR, e.getMessage());
        }
        //------------------------------------------------------------------------
        for (ApiOperation o : response) {
            operations.add(mapApiOperationToLocalOperation(o));
        }
        return operations;
    }

    /**
     * Map operation from Server to local objects
     * Local account and budget IDs are resolved from their GUIDs
     * @param o operation received from server
     * @return local operation
     */
    public StandardOperation mapApiOperationToLocalOperation( ApiOperation o) {
        //------------------------------------------------------------------------
        StandardOperation operation = new StandardOperation(0L, o.getMonth(), o.getName(), o.getAmount(), o.getPointed());
        operation.setGuid(o.getId());
        operation.setCreated_ts(o.getCreatedTs());
        operation.setPreleve_ts(o.getPointedTs());
        operation.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(o.getCategory()));
        operation.setPaymentMethod(Utils.PaymentMethod.paymentMethodIntegerTypeToEnum(o.getPaymentMode()));
        operation.setYear(o.getYear());
        // Account and budget are looked up by their server GUIDs. For example, server accountId 42
        // with no local account holding GUID 42 gives account_id -1, the same value used when
        // there is no budget.
        Account account= Resources.getInstance(_ctx).getAccountDAO().getAccountByGUID(o.getAccountId());
        Budget budget = Resources.getInstance(_ctx).getBudgetDAO().getBudgetByGUID(o.getBudgetId());
        operation.setAccount_id(account == null ? -1L : account.get_id());
        operation.setBudget_id(budget == null ? -1L : budget.get_id());
        // A check number missing from the server record becomes 0, since the local setter gets an
        // unboxed value here.
        operation.setCheckNumber (o.getCheckNumber() == null ? 0 :o.getCheckNumber());
        //------------------------------------------------------------------------
        return operation;
    }

    /**
     * Sync local operations with server
     * @param action kind of changes requested from server
     * @param requestedId ID sent with the sync request
     * @return server response
     */
    public ApiSyncOperation syncOperations(EApiActionType action, Long requestedId) throws ApiException {
        Credentials c = new Credentials(_ctx);
        c.validate();

        // requestedId is passed unchanged; its meaning for each action is defined by the server's
        // sync endpoints.
        ApiSync syncer = new ApiSync();
        syncer.setSessionToken(c.getSessionToken());
        syncer.setFamilyEmail(c.getFamilyEmail());
        syncer.setRequestedId(requestedId);

        ApiSyncOperation response = null;
        try {
            // Only these three action types are dispatched. Any other value leaves response null
            // and ends in the "response is null" error below.
            if (action.equals(EApiActionType.INSERTED)) {
                response = _api.operationSyncInserted(syncer);
            } else if (action.equals(EApiActionType.UPDATED)) {
                response = _api.operationSyncUpdated(syncer);
            } else if (action.equals(EApiActionType.DELETED)) {
                response = _api.operationSyncDeleted(syncer);
            }
        } catch (Exception e) {
            throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
        }
        if (response == null)
            throw new ApiException(Constantes.API_CODE_ERROR, "response is null");
        // Unlike the write methods, the response code is not inspected here, so session expiry and
        // other server codes are left to the caller.
        return response;
    }
}
