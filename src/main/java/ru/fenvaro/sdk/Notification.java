package ru.fenvaro.sdk;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A banner shown at the top or bottom of the activity; a tap on it opens the unit's form.
 */
public abstract class Notification {

	public abstract int getDefaultBackgroundColor();

	public abstract Bitmap getIcon();

	public abstract String getMessage();

	public abstract int getSticky();

	public abstract String getTag();

	public abstract String getTitle();

	public abstract Unit getUnit();

	public abstract void setCustomNotificationListener(CustomNotificationInterface customListener);

	public abstract void setDefaultBackgroundColor(int color);

	public abstract void setIcon(Bitmap icon);

	public abstract void setMessage(String message);

	public abstract void setSticky(int sticky);

	public abstract void setTag(String tag);

	public abstract void setTitle(String title);

	public abstract void setUnit(Unit unit);

	public abstract void show(Context context);
}
