package ru.fenvaro.sdk;

/**
 * Told of the SDK's session and of the units, forms and notifications it shows.
 */
public interface SessionListener {

	void onSessionOpened(FenvaRo fenvaro, Unit unit, FenvaRoException e);

	void onUnitShow(Unit unit);

	void onUnitDismiss(Unit unit);

	void onFormShow(Form form);

	void onFormDismiss(Form form);

	void onNotificationShow(Notification notification);

	void onNotificationDismiss(Notification notification);

	void onNotificationDismissWithClick(Notification notification);
}
