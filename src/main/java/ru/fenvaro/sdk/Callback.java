package ru.fenvaro.sdk;

/**
 * Receives the result of an asynchronous SDK call on the main thread.
 */
public interface Callback {

	/**
	 * @param fenvaro the SDK instance
	 * @param e the reason of the failure
	 */
	void onFailed(FenvaRo fenvaro, Exception e);

	/**
	 * @param fenvaro the SDK instance
	 * @param unit the advertising unit delivered by the call, or null when the call brings none
	 */
	void onFinished(FenvaRo fenvaro, Unit unit);
}
