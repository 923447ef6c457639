/*
 * Calls the remote user service for account creation, login, logout and device registration, and
 * keeps the session token in SharedPreferences. userLogin stores the token with an expiry computed
 * on the device, and non-forced logins check that expiry before contacting the server. Device
 * register and unregister log in when no token is stored, and retry once after a forced login
 * using the inherited _relogged flag. Logout unregisters the stored device token first, then
 * clears the token, its expiry and every local queue entry.
 */
package com.zallelia.android.comptadroid.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.Credentials;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;
import io.swagger.client.api.UserApi;
import io.swagger.client.model.ApiDevice;
import io.swagger.client.model.ApiLogin;
import io.swagger.client.model.ApiLoginResult;
import io.swagger.client.model.ApiLogout;
import io.swagger.client.model.ApiResponseStatus;
import io.swagger.client.model.ApiUser;

import java.util.Date;
import java.util.List;

public class ApiUserManager extends ApiManager
{
	private Logger logger = null;

	public ApiUserManager (Context ctx)
	{
		super(ctx);
		logger = new Logger(ctx, ApiUserManager.class);
	}

	/**
	 * Create a user on the web-server
	 * 
	 * @param familyEmail
	 * @param userEmail
	 * @param password
	 * @param firstName
	 * @param lastName
	 * @param username
	 * @param phone
	 * @param userStatus
	 * @throws ApiException
	 */
	public void createUser (String familyEmail, String userEmail, String password,
											  String firstName, String lastName, String username,
											  String phone, int userStatus)
			throws ApiException
	{
		// Each method builds its own UserApi with the api-key header; no client is shared between
		// methods.
		UserApi api = new UserApi();
		api.addHeader("api-key", "YOUR_API_KEY");

		ApiUser user = new ApiUser();
		user.setEmail(userEmail);
		user.setFamilyEmail(familyEmail);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setPassword(password);
		user.setPhone(phone);
		user.setUsername(username);
		user.setUserStatus(userStatus);

		ApiResponseStatus status;

		try
		{
			// Creation sends no session token; a non-OK status is thrown with the server's code
			// and message.
			status = api.userCreatePost(user);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}
		

		if (status == null)
			throw new ApiException(Constantes.API_CODE_ERROR, "Response is null");
		if (status.getCode() != Constantes.API_CODE_OK)
			throw new ApiException(status.getCode(), status.getMessage());

		logger.info("User <" + userEmail + "> successfully created");
	}

	/**
	 * Login this user on the web-server.
	 * Retrieved session token is stored in settings
	 * 
	 * @param familyEmail
	 * @param userEmail
	 * @param password
	 * @throws ApiException
	 */
	public void userLogin (String familyEmail, String userEmail, String password, boolean force)
			throws ApiException
	{
		// The same timestamp drives both the expiry check and the new expiry, so the expiry counts
		// from before the request.
		Long now = System.currentTimeMillis();

		// Skip the login while the stored session token has not expired
		if (!force)
		{
			// A missing expiry reads as 0, so a non-forced login with no stored expiry always goes
			// to the server.
			Long expire = _sp.getLong("sp_fmode_session_token_expire", 0L);
			if (now < expire)
			{
				// For example, an expiry 120,000 ms after now logs 120 seconds and skips the
				// request.
				logger.info("Credentials expires in " + ((expire - now) / 1000) + " seconds. Do not relog for now");
				return;
			}
		}

		UserApi api = new UserApi();
		api.addHeader("api-key", "YOUR_API_KEY");

		ApiLogin user = new ApiLogin();
		user.setFamilyEmail(familyEmail);
		user.setEmail(userEmail);
		user.setPassword(password);

		ApiLoginResult result;

		try
		{
			result = api.loginUser(user);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}
		
		if (result == null)
			throw new ApiException(Constantes.API_CODE_ERROR, "Response is null");
		if (result.getCode() != Constantes.API_CODE_OK)
			throw new ApiException(result.getCode(), result.getMessage());

		// Set expiration date ; the token is considered valid for 59 minutes
		Long expireAt = now + (59 * 60 * 1000);
		logger.info("Session token will expire at " + new Date(expireAt).toString());

		// Store session token and its expiration date
		SharedPreferences.Editor edit = _sp.edit();
		// commit writes synchronously, so the token and its expiry are stored before this method
		// returns.
		edit.putString("sp_fmode_session_token", result.getToken());
		edit.putLong("sp_fmode_session_token_expire", expireAt);
		edit.commit();

		logger.info("User <" + userEmail + "> successfully logged in. Session token retrieved");
	}

	/**
	 * Logout user
	 * 
	 * @param familyEmail
	 * @param userEmail
	 * @throws ApiException
	 */
	public void userLogout (String familyEmail, String userEmail)
			throws ApiException
	{
		// Unregister device token from server
		String deviceToken = _sp.getString("sp_device_token", "");
		// Any unregistration failure propagates, so logout then stops before contacting the server
		// or clearing anything.
		if (!deviceToken.isEmpty())
			unregisterDeviceToken(deviceToken);

		UserApi api = new UserApi();
		api.addHeader("api-key", "YOUR_API_KEY");

		ApiLogout user = new ApiLogout();
		user.setFamilyEmail(familyEmail);
		user.setEmail(userEmail);
		ApiResponseStatus result;

		try
		{
			result = api.logoutUser(user);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}
		
		if (result == null)
			throw new ApiException(Constantes.API_CODE_ERROR, "Response is null");
		if (result.getCode() != Constantes.API_CODE_OK)
			throw new ApiException(result.getCode(), result.getMessage());

		// Remove local session token
		SharedPreferences.Editor edit = _sp.edit();
		// The token and its expiry are cleared, so the next login, forced or not, asks for a new token.
		edit.putString("sp_fmode_session_token", "");
		edit.remove("sp_fmode_session_token_expire");
		edit.commit();

		// Every pending queue item is deleted, so no queued change is carried into the next
		// session.
		List<ApiQueueItem> apiQueue = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
		for (ApiQueueItem item : apiQueue)
			Resources.getInstance(_ctx).getApiQueueDAO().delete(item);


		logger.info("User <" + userEmail + "> successfully logged out");
	}

	/**
	 * Register android device token on web-server
	 *
	 * @param deviceToken
	 * @throws ApiException
	 */
	public void registerDeviceToken (String deviceToken)
			throws ApiException
	{
		// Retrieve local session token, relog user if necessary
		Credentials creds = new Credentials(_ctx);
		// Only an empty token triggers a login here. Because it is not forced, an expiry still in
		// the future skips it.
		if (creds.getSessionToken().isEmpty())
		{
			userLogin(creds.getFamilyEmail(), creds.getUserEmail(), creds.getUserPassword(), false);
			// Rebuilt so the token stored by userLogin is the one sent.
			creds = new Credentials(_ctx);
		}

		UserApi api = new UserApi();
		api.addHeader("api-key", "YOUR_API_KEY");

		ApiDevice device = new ApiDevice();
		device.setFamilyEmail(creds.getFamilyEmail());
		device.setSessionToken(creds.getSessionToken());
		device.setDeviceToken(deviceToken);
		device.setDeviceType("google");

		ApiResponseStatus status;

		try
		{
			status = api.deviceRegister(device);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}
		
		if (status == null)
			throw new ApiException(Constantes.API_CODE_ERROR, "Response is null");
		
		if (status.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged)		// Invalid session token
		{
			userLogin(creds.getFamilyEmail(), creds.getUserEmail(), creds.getUserPassword(), true);
			_relogged = true;
			// Recursive retry after relogging, once: a second 4 is thrown.
			registerDeviceToken(deviceToken);
		}
		else if (status.getCode() != Constantes.API_CODE_OK)
		{
			throw new ApiException(status.getCode(), status.getMessage());
		}
		else
		{
			// The token is stored only after success; userLogout reads it back to decide whether
			// to unregister.
			SharedPreferences.Editor edit = _sp.edit();
			edit.putBoolean("sp_fmode_device_registered", true);
			edit.putString("sp_device_token", deviceToken);
			edit.commit();

			logger.info("Device token <" + deviceToken + "> successfully registered");
		}
	}

	/**
	 * Unregister android device
	 * 
	 * @param deviceToken
	 * @throws ApiException
	 */
	public void unregisterDeviceToken (String deviceToken)
			throws ApiException
	{
		// Retrieve local session token, relog user if necessary
		Credentials creds = new Credentials(_ctx);
		if (creds.getSessionToken().isEmpty())
		{
			// Unlike registration, this login is forced, so it ignores the stored expiry.
			userLogin(creds.getFamilyEmail(), creds.getUserEmail(), creds.getUserPassword(), true);
			creds = new Credentials(_ctx);
		}

		UserApi api = new UserApi();
		api.addHeader("api-key", "YOUR_API_KEY");

		ApiDevice device = new ApiDevice();
		device.setFamilyEmail(creds.getFamilyEmail());
		device.setSessionToken(creds.getSessionToken());
		device.setDeviceToken(deviceToken);
		device.setDeviceType("google");

		ApiResponseStatus status;

		try
		{
			status = api.deviceUnregister(device);
		}
		catch (Exception ex)
		{
			throw new ApiException(Constantes.API_CODE_ERROR, ex.getMessage());
		}
		
		if (status == null)
			throw new ApiException(Constantes.API_CODE_ERROR, "Response is null");

		if (status.getCode() == Constantes.API_CODE_SESSION_EXPIRED && !_relogged)		// Invalid session token
		{
			userLogin(creds.getFamilyEmail(), creds.getUserEmail(), creds.getUserPassword(), true);
			_relogged = true;
			unregisterDeviceToken(deviceToken);
		}
		else if (status.getCode() != Constantes.API_CODE_OK)
		{
			throw new ApiException(status.getCode(), status.getMessage());
		}
		else
		{
			// An empty stored token makes a later userLogout skip unregistration.
			SharedPreferences.Editor edit = _sp.edit();
			edit.putBoolean("sp_fmode_device_registered", false);
			edit.putString("sp_device_token", "");
			edit.commit();

			logger.info("Device token <" + deviceToken + "> successfully unregistered");
		}
	}
}
