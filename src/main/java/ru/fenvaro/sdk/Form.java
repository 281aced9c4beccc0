package ru.fenvaro.sdk;

import android.content.Context;

/**
 * The part of a unit that presents its page.
 */
public abstract class Form {

	public abstract String getMessage();

	public abstract String getTitle();

	public abstract Unit getUnit();

	public abstract void setMessage(String message);

	public abstract void setTitle(String title);

	public abstract void setUnit(Unit unit);

	public abstract void show(Context context);
}
