package ru.fenvaro.sdk;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.Date;

import ru.fenvaro.internal.FenvaRoImpl;

/**
 * 
 * This class implements the Java interface to the FenvaRo SDK.
 *
 */
public abstract class FenvaRo {
	
	/**
	 * Gender values (for setting the {@link #setUserGender setUserGender()} method and retrieving the {@link #getUserGender getUserGender()} method's return value).
	 **/
	public static final int AW_GENDER_UNKNOWN=0;
	/**
	 * Plain int codes. setUserGender expects one of these, and getUserGender returns one.
	 */
	public static final int AW_GENDER_MALE=1;
	public static final int AW_GENDER_FEMALE=2;

	/**
	 * FenvaRo lifecycle states.
	 **/
	public static final int AW_STATE_SESSION_CLOSED = 0;
	/**
	 * These are the values getFenvaroState() reports. After an interstitial closes, InterstitialForm
	 * sets the state back to AW_STATE_SESSION_OPENED.
	 */
	public static final int AW_STATE_OPENING_SESSION = 1;
	public static final int AW_STATE_SESSION_OPENED = 2;
	public static final int AW_STATE_OPENING_SESSION_FAILED = 3;
	public static final int AW_STATE_CLOSING_SESSION = 4;
	
	/**
	 * Notification types.
	 **/
	public static final int AW_DISPLAY_TYPE_FORM = 1;
	/**
	 * AW_DISPLAY_TYPE_FORM is 1, the same value as AW_GENDER_MALE and AW_STATE_OPENING_SESSION.
	 * The groups are told apart only by where they are used.
	 */
	public static final int AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM = 2;
	public static final int AW_DISPLAY_TYPE_NOTIFICATION_AT_TOP = 3;

	/**
	 * The one shared instance. Internal code casts getInstance() to FenvaRoImpl, which holds because
	 * only this field is ever returned.
	 */
	private static FenvaRoImpl fenvaro;
	
	/**
	 * Obtain the instance of FenvaRo SDK intended for use within the application.
	 * @return The instance of the FenvaRo SDK.
	 */
	public static FenvaRo getInstance() {
		// Created on the first call; every later call returns the same object.
		if (fenvaro==null) {
			fenvaro=new FenvaRoImpl();
		}
		return fenvaro;
	}

	/**
	 * Library version.
	 **/
	public static final String AW_SDK_VERSION = "1.0.14";
	
	/**
	 * Initialize the SDK preparing it for further activity. 
	 *
	 * @param app the {@link android.app.Application} instance, which invokes the method
	 * @param advid the value used to identify this app
	 * @param devkey the value used to identify the app developer
	 * @return the FenvaRo instance to work with
	 **/
	public static FenvaRo init(Application app, String advid, String devkey) {
		// Delegates to FenvaRoImpl.configure and returns its result as the working instance.
		return FenvaRoImpl.configure(app, advid, devkey);
	}
	
	
	/**
	 * Sets top-of-stack activity (application-specific).
	 * 
	 * @param a the top activity
	 */
	public void setTopActivity(Activity a) {
		// This is an instance method, but it sets static state in FenvaRoImpl, so every caller
		// shares the same top activity.
		FenvaRoImpl.setStaticTopActivity(a);
	}
	
	
	/* SIMPLE GETTER/SETTER METHODS */
	
	/**
	 * Returns the current state of the SDK.
	 * @return the state of the SDK (one of the AW_STATE_* constants)
	 */
	public abstract  int getFenvaroState();
		
	/**
	 * Get user's last name attribute
	 * @return last name value
	 */
	public abstract String getUserLastname();

	/**
	 * Get user's first name attribute
	 * @return first name value
	 */
	public abstract String getUserFirstname();

	/**
	 * Get user's e-mail address
	 * @return e-mail address
	 */
	public abstract String getUserEmail();

	/**
	 * Get user's alias that will be used for identification
	 * @return alias value
	 */
	public abstract String getUserAlias();
	
	/**
	 * Get date of user's birth
	 * @return birth date as java.util.Date
	 */
	public abstract Date getUserBirthday();

	/**
	 * Get user's gender value
	 * @return gender value (one of AW_GENDER_* constants)
	 */
	public abstract int getUserGender();
	
	/**
	 * Set user's last name attribute
	 * @param v last name value
	 */
	public abstract void setUserLastname(String v);

	/**
	 * Set user's first name attribute
	 * @param v first name value
	 */
	public abstract void setUserFirstname(String v);

	/**
	 * Set user's e-mail attribute
	 * @param v e-mail value
	 */
	public abstract void setUserEmail(String v);

	/**
	 * Set user's alias used for identification
	 * @param v alias value
	 */
	public abstract void setUserAlias(String v);

	/**
	 * Set user's date of birth
	 * @param birthday date of birth
	 */
	public abstract void setUserBirthday(Date birthday);

	/**
	 * Set user's gender value
	 * @param value gender identifier (one of AW_GENDER_* constants)
	 */
	public abstract void setUserGender(int value);

	
	
	/**
	 * Use this method to set a view that should be presented as a notification view.
	 * @param view the view to use as notification banner
	 */
	public abstract void setCustomNotificationView(View view);
	 
	/* BEFORE SESSION METHODS */
	
	/**
	 * Set the object to be notified when the state of the library changes.
	 * @param l object that will receive the notifications about the library state changes
	 */
	public abstract void setSessionListener(SessionListener l); 

	/* SESSION MANAGEMENT */

	/**
	 * Opens a new session.
	 * @param cb a Callback instance to address through completion or error of asynchronous session initiation procedure
	 */
	public abstract void openSession(Callback cb);

	
    /**
     * Close current session.
     * @param cb a Callback instance to address through completion or error of the session closing procedure
     */
	public abstract void closeSession(Callback cb);
	
    /**
     * Saves a moment with the given action identifier and category.
     *
     * @param aid - action identifier, a sort of tag
     * @param category - category id
     * @param cb - asynchronous call result callback object
     */
	public abstract void saveMoment(String aid, int category, Callback cb);
	
    /**
     * Saves a moment with the given action identifier without category.
     * @param aid - action identifier
     * @param cb - asynchronous call result callback object
     */
	public abstract void saveMoment(String aid, Callback cb);
}
