/*
 * Shows an in-app banner for an ad unit over the current Activity's content frame, sliding in from
 * the top or bottom edge. A tap reports the click and opens the unit's interstitial form. show
 * builds the NotificationView lazily, from either a caller-supplied custom view or the title,
 * message and icon, attaches it and schedules a DismissTask for five seconds later on a Handler.
 * dismissAnimated slides the banner out, removes it from its parent and cancels that pending task.
 * show sets the SDK state to 8 and attaches the banner only if the singleton then reports state 8;
 * detach drops the view, context and custom view so that a later show rebuilds them.
 */
package ru.fenvaro.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.CustomNotificationInterface;
import ru.fenvaro.sdk.Notification;
import ru.fenvaro.sdk.Unit;

/**
 * Реализация локального уведомления
 */
public final class AdNotification extends Notification implements View.OnClickListener {

    private String title;
    private String message;
    private Bitmap icon;
    private String tag;
    /**
     * Display type copied from the unit. AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM selects bottom
     * gravity and a downward slide; any other value means top.
     */
    private int sticky;
    private int defaultBackgroundColor;

    private AdUnit unit;

    /**
     * Set by show, which casts it to Activity to find android.R.id.content, so it must be an
     * Activity. detach sets it back to null.
     */
    private Context context;

    /**
     * Built once by getNotificationView and reused until detach clears it, so a title, message or
     * icon set after the first build never reaches the view.
     */
    private NotificationView notificationView;
    /**
     * Asked of the custom listener on each show; when present it replaces the built-in title,
     * message and icon layout.
     */
    private View customView;
    private CustomNotificationInterface customListener;

    /**
     * Becomes true on the first show that attaches the view; only a show made while it is still
     * false slides the banner in.
     */
    private Boolean shown = false;

    /**
     * Handler and auto-dismiss task from the latest show; each later show and each dismissAnimated
     * cancels the pending task.
     */
    private Handler handler;
    private Runnable dismissTask;

    /**
     * Casts the singleton to FenvaRoImpl and passes the state value through unchanged.
     */
    static void setSdkState(int state) {
        ((FenvaRoImpl) FenvaRo.getInstance()).changeState(state);
    }

    /**
     * Gravity decides where the content row sits inside the full-screen container; for example, a
     * sticky value of AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM gives Gravity.BOTTOM.
     */
    private NotificationView getNotificationView() {
        if (notificationView == null) {
            int gravity;
            if (getSticky() == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM)
                gravity = Gravity.BOTTOM;
            else
                gravity = Gravity.TOP;
            if (customView != null) {
                notificationView = new NotificationView(context, customView, gravity);
            } else {
                notificationView = new NotificationView(context, gravity);
                // Only the built-in layout receives text and an icon; a custom view is used
                // exactly as supplied.
                notificationView.setTitle(title);
                notificationView.setMessage(message);
                notificationView.setIcon(icon);
            }
        }
        return notificationView;
    }

    /**
     * Slides the banner 100 pixels past its edge over 500 ms (downward for bottom banners, upward
     * otherwise), then removes it from its parent. The pending auto-dismiss is cancelled whether
     * or not the view was visible.
     */
    final void dismissAnimated() {
        if (getNotificationView().getVisibility() == View.VISIBLE) {
            int distance = (getSticky() == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM) ? 100 : -100;
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, distance);
            anim.setDuration(500);
            final View container = getNotificationView();
            final View content = this.customView;

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Both branches detach and hide the container. Before Honeycomb the container
                    // is also laid out again, with its right and bottom edges pulled in by the
                    // custom content's width and height plus 20.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ((ViewGroup) container.getParent()).removeView(container);
                        container.setVisibility(View.INVISIBLE);
                    } else {
                        ((ViewGroup) container.getParent()).removeView(container);
                        container.setVisibility(View.INVISIBLE);
                        if (content != null)
                            container.layout(container.getLeft(), container.getTop(),
                                        container.getRight() - content.getWidth() - 20,
                                        container.getBottom() - content.getHeight() - 20);
                    }
                }
            });
            container.startAnimation(anim);
        }
        // Cancelling the scheduled DismissTask stops it from firing after a manual dismiss, such
        // as one caused by a click.
        if (handler != null) {
            if (dismissTask != null)
                handler.removeCallbacks(dismissTask);
        }
    }

    /**
     * Removes the custom view from its own parent and the container from the activity, then
     * forgets the context and both views so the next show starts fresh. It does nothing to views
     * that were never built.
     */
    public void detach() {
        if (notificationView != null) {
            if ((customView != null) && (customView.getParent() != null)) {
                ViewManager parent = (ViewManager) customView.getParent();
                parent.removeView(customView);
                customView = null;
            }
            if (notificationView.getParent() != null) {
                ViewGroup parent = (ViewGroup) notificationView.getParent();
                parent.removeView(notificationView);
            }
        }
        context = null;
        customView = null;
        notificationView = null;
    }

    @Override
    public int getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    @Override
    public Bitmap getIcon() {
        return icon;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int getSticky() {
        return sticky;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Unit getUnit() {
        return unit;
    }

    /**
     * A tap first notifies the session listener, then slides the banner away and opens the unit's
     * form in the stored context. unit is dereferenced without a check, so it must have been set.
     */
    @Override
    public void onClick(View v) {
        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null)
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onNotificationDismissWithClick(this);
        dismissAnimated();
        unit.getAdForm().show(context);
    }

    @Override
    public void setCustomNotificationListener(CustomNotificationInterface customListener) {
        this.customListener = customListener;
    }

    @Override
    public void setDefaultBackgroundColor(int defaultBackgroundColor) {
        this.defaultBackgroundColor = defaultBackgroundColor;
    }

    @Override
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void setSticky(int sticky) {
        this.sticky = sticky;
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setUnit(Unit unit) {
        // The cast accepts only AdUnit; any other Unit throws ClassCastException.
        this.unit = (AdUnit) unit;
    }

    /**
     * Показать уведомление
     * @param context контекст вызова
     */
    @Override
    public void show(Context context) {
        this.context = context;
        setSdkState(8);

        // The custom view is requested before getNotificationView runs, but it takes effect only
        // if the view has not yet been built.
        if (customListener != null)
            customView = customListener.onCustomNotificationRequest(this);

        NotificationView container = getNotificationView();

        // Cancelling the previous timer makes repeated show calls restart the five-second
        // countdown instead of stacking dismissals.
        if (handler != null)
            if (dismissTask != null)
                handler.removeCallbacks(dismissTask);

        container.getContentLayout().setOnClickListener(this);
        // animate is read before shown is set below, so only the first show that attaches the
        // banner slides it in.
        Boolean animate = !shown;

        // The banner is attached only if the state is still 8 after setSdkState(8).
        if (((FenvaRoImpl) FenvaRo.getInstance()).getFenvaroState() == 8) {
            shown = true;
            // This cast requires that show was given an Activity.
            FrameLayout content = (FrameLayout) ((Activity) this.context).findViewById(android.R.id.content);
            container = getNotificationView();
            // The parent check prevents adding the same container twice when show is called again.
            if (container.getParent() == null)
                content.addView(container);
            container.setVisibility(View.VISIBLE);
            if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null)
                ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onNotificationShow(this);
            if (animate) {
                int distance = (getSticky() == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM) ? 100 : -100;
                TranslateAnimation anim = new TranslateAnimation(0, 0, distance, 0);
                anim.setDuration(500);
                // The slide-in runs only while no handler exists, which means before any earlier
                // show on this instance has scheduled a dismissal.
                if (handler == null)
                    container.startAnimation(anim);
            }
            // A new Handler is created on each show, bound to the calling thread's looper;
            // DismissTask runs 5000 ms later unless it is cancelled first.
            handler = new Handler();
            dismissTask = new DismissTask(this, this);
            handler.postDelayed(dismissTask, 5000);
        }
    }
}
