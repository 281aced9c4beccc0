package ru.fenvaro.sdk;

import android.view.View;

/**
 * Supplies the view that a notification shows instead of its default title, message and icon.
 */
public interface CustomNotificationInterface {

	View onCustomNotificationRequest(Notification notification);
}
