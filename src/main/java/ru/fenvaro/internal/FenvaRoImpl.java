package ru.fenvaro.internal;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.SessionListener;
import ru.fenvaro.svc.RestClient;

/**
 * The SDK's one implementation. Requests go to the server named by the application's
 * "ru.fenvaro.server" meta-data; the handlers in this package take their answers.
 */
public final class FenvaRoImpl extends FenvaRo {

	private static final String LOG_TAG = "FenvaRo";
	private static final String SERVER_META_DATA = "ru.fenvaro.server";
	private static final String SESSION_PATH = "/ads/applications/cache?";
	private static final String MOMENT_PATH = "/ads/moments/save?";
	private static final String DECLINE_PATH = "/ads/achievements/decline?";

	private static Activity topActivity;
	private static String serverUrl;

	Application application;
	volatile String sessionId;
	volatile boolean enabled;
	volatile int pendingFlag;
	volatile boolean advertisingIdRequested;
	volatile ArrayList<String> blacklist = new ArrayList<String>();
	volatile String rewardText;
	volatile AdUnit currentUnit;

	private volatile int state = AW_STATE_SESSION_CLOSED;
	private String appId;
	private String devKey;
	private volatile String advertisingId;
	private SessionListener sessionListener;
	private Callback closeCallback;
	private String message;
	private View customNotificationView;

	private String pendingMoment;
	private int pendingCategory;
	private Callback pendingCallback;

	private String userLastname;
	private String userFirstname;
	private String userEmail;
	private String userAlias;
	private Date userBirthday;
	private int userGender = AW_GENDER_UNKNOWN;

	public FenvaRoImpl() {
	}

	/**
	 * Keeps the application and its keys, reads the server address and, once, asks for the
	 * advertising id on a background thread.
	 */
	public static FenvaRo configure(Application app, String advid, String devkey) {
		FenvaRoImpl impl = (FenvaRoImpl) getInstance();
		impl.application = app;
		impl.appId = advid;
		impl.devKey = devkey;
		impl.enabled = true;
		try {
			serverUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString(SERVER_META_DATA);
		} catch (Exception e) {
			impl.logDebug("No server address: " + e);
		}
		if (impl.advertisingId == null && !impl.advertisingIdRequested) {
			impl.advertisingIdRequested = true;
			new Thread(new AdvertisingIdTask(impl)).start();
		}
		return impl;
	}

	public static void setStaticTopActivity(Activity a) {
		topActivity = a;
	}

	public Activity getActivity() {
		return topActivity;
	}

	public void changeState(int newState) {
		logDebug("state " + state + " -> " + newState);
		state = newState;
	}

	@Override
	public int getFenvaroState() {
		return state;
	}

	/**
	 * Handlers may answer on a pool thread, so callbacks are posted to the main looper.
	 */
	void dispatchCallback(Callback callback, FenvaRoException e) {
		runOnMain(new CallbackTask(this, callback, e, this, currentUnit));
	}

	void dispatchErrorCallback(final Callback callback, final FenvaRoException e) {
		if (callback != null) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					callback.onFailed(FenvaRoImpl.this, e);
				}
			});
		}
	}

	private static void runOnMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void showProgress(final boolean visible) {
		final Activity a = topActivity;
		if (a != null) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					a.setProgressBarIndeterminateVisibility(visible);
				}
			});
		}
	}

	/**
	 * The fields every request carries: the keys, the session, the advertising id and the user's
	 * attributes. Null when the request can't be built.
	 */
	JSONObject buildSessionRequest() {
		try {
			JSONObject request = new JSONObject();
			request.put("app_id", appId);
			request.put("dev_key", devKey);
			request.put("sdk_version", AW_SDK_VERSION);
			request.put("session_id", sessionId);
			request.put("advertising_id", advertisingId);
			JSONObject user = new JSONObject();
			user.put("first_name", userFirstname);
			user.put("last_name", userLastname);
			user.put("email", userEmail);
			user.put("alias", userAlias);
			if (userBirthday != null)
				user.put("birthday", userBirthday.getTime());
			user.put("gender", userGender);
			request.put("user", user);
			return request;
		} catch (JSONException e) {
			logApi("Failed to build the request: " + e.getMessage());
			return null;
		}
	}

	static String buildUrl(String path) {
		return serverUrl + path + "sdk_version=" + AW_SDK_VERSION;
	}

	private void send(String path, JSONObject request, ResponseHandlerInterface handler) throws Exception {
		logApi(path + " requestJson = " + request);
		RestClient.post(application, buildUrl(path), new ByteArrayEntity(request.toString().getBytes("UTF-8")),
				"application/json", handler);
	}

	Callback getCloseCallback() {
		return closeCallback;
	}

	public SessionListener getSessionListener() {
		return sessionListener;
	}

	@Override
	public void setSessionListener(SessionListener l) {
		sessionListener = l;
	}

	void setAdvertisingId(String id) {
		advertisingId = id;
	}

	/**
	 * Tells the server that the user turned the unit down; the answer is only logged.
	 */
	void declineAchievement(String unitId) {
		try {
			JSONObject request = buildSessionRequest();
			request.put("achievement_id", unitId);
			send(DECLINE_PATH, request, new LoggingResponseHandler(this));
		} catch (Exception e) {
			logApi("Decline failed: " + e);
		}
	}

	void clearCurrentUnit() {
		currentUnit = null;
	}

	void setMessage(String s) {
		message = s;
	}

	String getMessage() {
		return message;
	}

	void clearMessage() {
		message = null;
	}

	String getRewardText() {
		return rewardText;
	}

	/**
	 * Takes FenvaRoFragment's codes: start 0, stop 1, pause 2, resume 3, view destroyed 4. A
	 * destroyed host takes the form's dialog with it, so the form lets it go; showUnit() opens the
	 * form again on the next host.
	 */
	public void onWindowStateChanged(int windowState) {
		logDebug("window state " + windowState);
		if (windowState == 4 && currentUnit != null && currentUnit.getAdForm() != null)
			currentUnit.getAdForm().dismiss();
	}

	/**
	 * Shows again a form whose page is loaded and not yet closed, when it has no dialog.
	 */
	public void showUnit() {
		AdUnit unit = currentUnit;
		if (enabled && unit != null && unit.getAdForm() != null && getMessage() != null && unit.getAdForm().dialog == null)
			unit.getAdForm().show(getActivity());
	}

	void logApi(String s) {
		Log.d(LOG_TAG, "API: " + s);
	}

	void logDebug(String s) {
		Log.d(LOG_TAG, s);
	}

	/** Drops the moment that waits for the session. */
	static void dropPendingMoment(FenvaRoImpl impl) {
		impl.pendingFlag = 0;
	}

	/**
	 * Sends the moment that waited for the session, from the main looper: loopj answers a handler
	 * on the thread that made it, which must have a looper.
	 */
	static void sendPendingMoment(final FenvaRoImpl impl) {
		final String moment = impl.pendingMoment;
		final int category = impl.pendingCategory;
		final Callback callback = impl.pendingCallback;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				impl.saveMoment(moment, category, callback);
			}
		});
	}

	/** A moment's answer has come: the progress indicator goes. */
	static void hideProgress() {
		showProgress(false);
	}

	@Override
	public void openSession(Callback cb) {
		enabled = true;
		changeState(AW_STATE_OPENING_SESSION);
		try {
			JSONObject request = buildSessionRequest();
			JSONObject event = new JSONObject();
			// Open event: type 1 with the time in epoch milliseconds.
			event.put("type", 1);
			event.put("time", new Date().getTime());
			request.put("events", new JSONArray().put(event));
			send(SESSION_PATH, request, new SessionResponseHandler(this, cb));
		} catch (Exception e) {
			changeState(AW_STATE_OPENING_SESSION_FAILED);
			dropPendingMoment(this);
			dispatchCallback(cb, new FenvaRoException("OpenSession failed: " + e));
		}
	}

	@Override
	public void closeSession(Callback cb) {
		closeCallback = cb;
		showProgress(true);
		// Run at once, so that a session opened next by a recreated activity is not closed.
		new CloseSessionTask(this, this).run();
	}

	/**
	 * A black-listed moment is dropped. Without an open session the moment waits (pendingFlag)
	 * and SessionResponseHandler sends it once the session opens.
	 */
	@Override
	public void saveMoment(String aid, int category, Callback cb) {
		if (blacklist.contains(aid)) {
			logDebug("moment is black-listed: " + aid);
			return;
		}
		if (sessionId == null) {
			pendingMoment = aid;
			pendingCategory = category;
			pendingCallback = cb;
			pendingFlag = 1;
			return;
		}
		try {
			JSONObject request = buildSessionRequest();
			request.put("moment_name", aid);
			request.put("category", category);
			showProgress(true);
			send(MOMENT_PATH, request, new RewardResponseHandler(this, cb));
		} catch (Exception e) {
			logApi("SaveMoment failed: " + e);
			dispatchErrorCallback(cb, new FenvaRoException("SaveMoment failed: " + e));
		}
	}

	@Override
	public void saveMoment(String aid, Callback cb) {
		saveMoment(aid, 0, cb);
	}

	@Override
	public void setCustomNotificationView(View view) {
		customNotificationView = view;
	}

	@Override
	public String getUserLastname() {
		return userLastname;
	}

	@Override
	public String getUserFirstname() {
		return userFirstname;
	}

	@Override
	public String getUserEmail() {
		return userEmail;
	}

	@Override
	public String getUserAlias() {
		return userAlias;
	}

	@Override
	public Date getUserBirthday() {
		return userBirthday;
	}

	@Override
	public int getUserGender() {
		return userGender;
	}

	@Override
	public void setUserLastname(String v) {
		userLastname = v;
	}

	@Override
	public void setUserFirstname(String v) {
		userFirstname = v;
	}

	@Override
	public void setUserEmail(String v) {
		userEmail = v;
	}

	@Override
	public void setUserAlias(String v) {
		userAlias = v;
	}

	@Override
	public void setUserBirthday(Date birthday) {
		userBirthday = birthday;
	}

	@Override
	public void setUserGender(int value) {
		userGender = value;
	}
}
