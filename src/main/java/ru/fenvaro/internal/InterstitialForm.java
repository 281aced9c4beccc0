/*
 * Presents an interstitial ad in one of two ways, using state held by the shared FenvaRoImpl
 * instance (HTML message, session listener, activity, SDK state). If an HTML message is already
 * stored, show builds a full-screen transparent Dialog around a WebView and loads the message into
 * it. Otherwise show lays a loading overlay (spinner, reward text, optional title) over the
 * activity content, builds the dialog without showing it, and starts an AdLoader request whose
 * result goes to HtmlRewardHandler. createDialog must run before attachWebViewClient because it
 * creates the WebView. onClose clears the stored message, dismisses the unit and overlay, and
 * resets the SDK state to session-opened.
 */
package ru.fenvaro.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.Form;
import ru.fenvaro.sdk.Unit;
import ru.fenvaro.svc.AdLoader;

/**
 * InterstitialForm objects represent advertising units that are presented to the enduser discretely.
 */
public final class InterstitialForm extends Form {

	private String message;
	private String title;
	private AdUnit unit;
	/**
	 * Built by createDialog and nulled together with webView by dismissDialog; showDialog only
	 * shows it when it is non-null.
	 */
	Dialog dialog;
	private WebViewClient webViewClient;
	private RelativeLayout overlay;
	/**
	 * Stored by show; showDialog and the overlay branch of show cast it to Activity, so show must
	 * receive an Activity.
	 */
	Context context;
	private String tag;
	private int kind;
	private int offerTtl;
	RelativeLayout container;
	WebView webView;
	/**
	 * Set to false by show and to true by dismiss; while true, dismissUnit skips the onFormDismiss
	 * listener call.
	 */
	Boolean dismissed;
	
	public static Activity getActivity() {
		return ((FenvaRoImpl)FenvaRo.getInstance()).getActivity();
	}
	
	/**
	 * Tells the session listener first, unless dismiss() was called since the last show, and then
	 * passes the dispatch flag on to the AdUnit.
	 */
	final void dismissUnit(Boolean dispatch) {
		if (((FenvaRoImpl)FenvaRo.getInstance()).getSessionListener()!=null && !dismissed) {
			((FenvaRoImpl)FenvaRo.getInstance()).getSessionListener().onFormDismiss(this);			
		}
		if (this.getUnit()!=null) {
			((AdUnit)this.getUnit()).dismiss(dispatch);
		}
	}

	// passes the received HTML message to the SDK instance
	static void storeMessage(String s) {
		((FenvaRoImpl)FenvaRo.getInstance()).setMessage(s);
	}
	
	/**
	 * Walks up the getParent chain, so an activity embedded in a host activity resolves to the
	 * outermost host; returns null when the SDK holds no activity.
	 */
	static Activity getRootActivity() {
		if (getActivity()==null)
			return null;
		
		Activity a = getActivity();
		while (a.getParent() !=null) {
			a=a.getParent();
		}
		return a;
	}

	static void notifyState(int state) {
		((FenvaRoImpl)FenvaRo.getInstance()).changeState(state);
	}

	// shows the dialog only while both the caller's and the root activity are alive
	static void showDialog(InterstitialForm form) {
		// Showing a dialog attached to a finishing activity is avoided by checking both the form's
		// own context and the root activity that owns the dialog window.
		if (form.dialog!=null && form.context!=null && !((Activity)form.context).isFinishing() && !getRootActivity().isFinishing()) {
			form.dialog.show();
			// A fresh Handler binds to the calling thread's looper, so DelayedShowTask runs on
			// that thread 250 ms after the dialog appears.
			new Handler().postDelayed(new DelayedShowTask(form, form), 250L);
			form.webView.requestFocus(View.FOCUS_DOWN);
		}
	}
	
	private void notifyFormShown() {
		if (((FenvaRoImpl)FenvaRo.getInstance()).getSessionListener()!=null)
			((FenvaRoImpl)FenvaRo.getInstance()).getSessionListener().onFormShow(this);
	}
	
	/**
	 * The dismiss listener is removed first so this programmatic dismissal does not run
	 * DialogDismissListener; nulling webView makes the next createDialog build a new one.
	 */
	private void dismissDialog() {
		if (dialog!=null) {
			dialog.setOnDismissListener(null);
			dialog.dismiss();
			dialog=null;
			webView=null;
		}
	}

	/**
	 * Dropping the reference means a second call does nothing.
	 */
	final void hideOverlay() {
		if (overlay!=null) {
			overlay.setVisibility(View.GONE);
			overlay = null;
		}
	}
	
	/**
	 * The dialog is attached to the root activity, while its views are created with the SDK's
	 * current activity.
	 */
	private void createDialog() {
		
		Activity a = getRootActivity();
		if (a.isFinishing()) {
			return;
		}

		// An already visible dialog is kept along with its WebView, so show reuses it instead of
		// stacking a second dialog.
		if (dialog!=null && dialog.isShowing()) {
			return;
		} else {

			dialog = new Dialog(a);
			dialog.setOnDismissListener(new DialogDismissListener(this));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Color 0 gives a fully transparent window; the only backdrop is the container's
			// 0x80000000, which is black at alpha 0x80, about half opaque.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// Clearing the not-focusable flags lets the window take focus and keyboard input,
			// which the WebView needs.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.x = 0;
			params.y = 0;
			dialog.setCancelable(true);
		
			FrameLayout frame = new FrameLayout(getActivity());
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			
			frame.setLayoutParams(frameParams);
			container = new AdWebContainer(getActivity());
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			container.setLayoutParams(containerParams);
			container.setBackgroundColor(0x80000000);

			webView = new WebView(getActivity());
	        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			webView.setLayoutParams(webViewParams);

			frame.addView(container);
			container.addView(webView);
			
	        webView.setBackgroundColor(0);
	        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);		
	        webView.getSettings().setBuiltInZoomControls(false);
	        webView.getSettings().setJavaScriptEnabled(true);
	        webView.setBackgroundColor(0);
	        
	        // The WebView starts hidden, so the container's backdrop is all that shows while the
	        // HTML loads.
	        webView.setVisibility(View.INVISIBLE);
	        
			dialog.setContentView(frame);
	        Window window = dialog.getWindow();
	        
	        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // remove dim
	        
	        // copyFrom keeps the gravity, offsets and cleared flags set earlier; only the size
	        // changes.
	        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    lp.copyFrom(window.getAttributes());
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
	}

	/**
	 * One RewardWebViewClient is created per form and reused across rebuilt WebViews; nothing
	 * happens if createDialog returned before building a WebView.
	 */
	private void attachWebViewClient() {
		if (webView !=null) {
	        if (webViewClient==null) {
	        	webViewClient = new RewardWebViewClient(this);
	        }
			webView.setWebViewClient(webViewClient);
		}
	}
	
	public final void setKind(int kind) {
		this.kind = kind;
	}

	public final void onClose(Boolean dispatch) {
		((FenvaRoImpl)FenvaRo.getInstance()).clearMessage();
		dismissUnit(dispatch);
		hideOverlay();
		// The dialog is torn down here only when the SDK state reads 9; in any other state it
		// stays.
		if (((FenvaRoImpl)FenvaRo.getInstance()).getFenvaroState()==9) {
			dismissDialog();
		}
		notifyState(FenvaRo.AW_STATE_SESSION_OPENED);
	}

	public final void setTag(String n) {
		this.tag = n;
	}

	/**
	 * How long, in seconds, the server holds the offer open.
	 */
	public final void setOfferTtl(int ttl) {
		this.offerTtl = ttl;
	}

	/**
	 * Marking the form dismissed before tearing down keeps a later dismissUnit from reporting
	 * onFormDismiss again.
	 */
	public final void dismiss() {
		this.dismissed = true;
		dismissDialog();
	}
	
	@Override
	public final String getMessage() {
		return this.message;
	}
	
	@Override
	public final String getTitle() {
		return this.title;
	}
	
	@Override
	public final Unit getUnit() {
		return this.unit;
	}

	@Override
	public final void setMessage(String m) {
		this.message = m;
	}

	@Override
	public final void setTitle(String t) {
		this.title = t;
	}

	@Override
	public final void setUnit(Unit u) {
		// Any Unit that is not an AdUnit fails this cast with ClassCastException; null passes
		// through.
		this.unit = (AdUnit)u;
	}

	
	@Override
	public final void show(Context c) {
		this.context = c;
		dismissed = false;
		String titleText = this.getTitle();
		// The HTML comes from the SDK instance, not from this form's own message field.
		String message = ((FenvaRoImpl)FenvaRo.getInstance()).getMessage();
		if (message!=null) {
			String baseUrl = "blarg://ignored";
			this.createDialog();
			this.attachWebViewClient();
			notifyFormShown();
			// webView is null here when createDialog returned early because the root activity was
			// finishing.
			if (webView!=null)
				webView.loadDataWithBaseURL(baseUrl, message, "text/html", "utf-8", "");
		} else {
			String reward = ((FenvaRoImpl)FenvaRo.getInstance()).getRewardText();
			this.overlay=new RelativeLayout(this.context);
	        RelativeLayout.LayoutParams overlayParams =
	        		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        overlay.setLayoutParams(overlayParams);
	        overlay.setBackgroundColor(0x0);
	        
        	LinearLayout root = new LinearLayout(this.context);
        	LinearLayout.LayoutParams rootparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	root.setLayoutParams(rootparams);
        	// 0xA0000000 is black at alpha 160 of 255, about 63 percent opaque; padding values
        	// here are raw pixels.
        	root.setBackgroundColor(0xA0000000);
        	root.setPadding(10, 10, 10, 10);
        	root.setOrientation(LinearLayout.HORIZONTAL);
	        
        	ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLarge);
        	progressBar.setBackgroundColor(0x0);
        	root.addView(progressBar);
        
        	RelativeLayout textContainer = new RelativeLayout(this.context);
        	RelativeLayout.LayoutParams textContainerParams = new RelativeLayout.LayoutParams(
        			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        	textContainer.setLayoutParams(textContainerParams);
            textContainer.setGravity(Gravity.CENTER_VERTICAL);
        	
        	LinearLayout textColumn = new LinearLayout(this.context);
        	textColumn.setPadding(5, 0, 0, 0);
        	textColumn.setOrientation(LinearLayout.VERTICAL);
        	textColumn.setLayoutParams(rootparams);
        	
        	TextView rewardView = new TextView(this.context);
	        rewardView.setTypeface(null, Typeface.BOLD);
        	rewardView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
 	        rewardView.setBackgroundColor(0x00000000);
	        rewardView.setTextColor(0xFFFFFFFF);
        	// Falls back to the literal "Reward" when the SDK has no reward text.
        	rewardView.setText((reward!=null) ? reward : "Reward");
        	textColumn.addView(rewardView);
        
			if (titleText!=null) {
				TextView titleView = new TextView(this.context);
				titleView.setText(titleText);
	        	titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
	        	titleView.setBackgroundColor(0x00000000);
	        	titleView.setTextColor(0xFFFFFFFF);
	        	textColumn.addView(titleView);
	        }
			
	        
			textContainer.addView(textColumn);
			root.addView(textContainer);
        
			overlay.setGravity(Gravity.CENTER);
			overlay.addView(root);
        
			Activity activity = (Activity)this.context;
			// The overlay goes into the activity's content frame, so it covers the app's own views
			// until hideOverlay removes it.
			FrameLayout layout = (FrameLayout)activity.findViewById(android.R.id.content);
			this.notifyFormShown();
			layout.addView(overlay);
        
			// present HTML
			this.createDialog();
			this.attachWebViewClient();
		
			new AdLoader().load(tag, new HtmlRewardHandler(this));
		}
	}
	
}
