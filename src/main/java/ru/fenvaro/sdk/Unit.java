package ru.fenvaro.sdk;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An advertising unit delivered for a moment: a form and, for the notification display types, a
 * notification that leads to it.
 */
public abstract class Unit {

	public abstract int getDisplayType();

	public abstract Form getForm();

	public abstract Notification getNotification();

	public abstract Notification getNotification(String tag);

	public abstract Notification getNotification(String title, String content, Bitmap icon);

	public abstract String getUnitId();

	public abstract void setDisplayType(int displayType);

	public abstract void setForm(Form form);

	public abstract void setNotification(Notification notification);

	public abstract void setUnitId(String unitId);

	/**
	 * Shows the unit over the given activity.
	 */
	public abstract void show(Context context);
}
