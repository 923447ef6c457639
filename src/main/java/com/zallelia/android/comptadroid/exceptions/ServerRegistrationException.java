package com.zallelia.android.comptadroid.exceptions;

/**
 * Server registration exception raised if the device could not be registered to the application server.
 *
 */
public class ServerRegistrationException extends Exception {

	String message = null;

	public ServerRegistrationException() {
		// The message is fixed here, and getMessage returns this field instead of the Exception
		// detail message.
		message = "Could not register device to application server";
	}

	@Override
	public String getMessage() {
		return message;
	}
}
