package ru.fenvaro.sdk;

/**
 * Error reported to a {@link Callback} and to the {@link SessionListener}.
 */
public class FenvaRoException extends Exception {

	public FenvaRoException(String message) {
		super(message);
	}
}
