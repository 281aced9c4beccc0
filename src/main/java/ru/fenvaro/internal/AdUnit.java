/*
 * Holds one ad offer: its achievement ID, display type, interstitial form and optional banner
 * notification. show routes to the banner or to the form. dismiss tells the session listener,
 * declines the achievement when asked, clears the SDK's current unit and drops both presentations.
 */
package ru.fenvaro.internal;

import android.content.Context;
import android.graphics.Bitmap;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.Form;
import ru.fenvaro.sdk.Notification;
import ru.fenvaro.sdk.Unit;

public final class AdUnit extends Unit {
    private AdNotification notification;
    private InterstitialForm form;
    private String unitId;
    private int displayType;

    /**
     * Typed accessor for package code that needs the InterstitialForm without casting the result
     * of getForm.
     */
    public InterstitialForm getAdForm() {
        return form;
    }

    /**
     * When declined is true, the unit's ID is also passed to declineAchievement; DismissTask
     * passes false. Afterwards getAdForm, getForm and getNotification all return null.
     */
    public void dismiss(Boolean declined) {
        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null)
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onUnitDismiss(this);
        if (declined)
            ((FenvaRoImpl) FenvaRo.getInstance()).declineAchievement(unitId);
        ((FenvaRoImpl) FenvaRo.getInstance()).clearCurrentUnit();
        form = null;
        notification = null;
    }

    @Override
    public int getDisplayType() {
        return displayType;
    }

    @Override
    public Form getForm() {
        return form;
    }

    @Override
    public Notification getNotification() {
        return notification;
    }

    /**
     * Each overload returns a new, unattached AdNotification. The unit's own notification field is
     * left unchanged, and setUnit is not called on the new object.
     */
    @Override
    public Notification getNotification(String tag) {
        AdNotification notification = new AdNotification();
        notification.setTag(tag);

        return notification;
    }

    @Override
    public Notification getNotification(String title, String content, Bitmap icon) {
        AdNotification notification = new AdNotification();
        notification.setTitle(title);
        notification.setMessage(content);
        notification.setIcon(icon);
        return notification;
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * The cast accepts only InterstitialForm.
     */
    @Override
    public void setForm(Form form) {
        this.form = (InterstitialForm) form;
    }

    @Override
    public void setNotification(Notification notification) {
        this.notification = (AdNotification) notification;
    }

    @Override
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    /**
     * A null context shows nothing and notifies no listener.
     */
    @Override
    public void show(Context context) {
        ((FenvaRoImpl) FenvaRo.getInstance()).logDebug("########## SHOW UNIT. context: " + context);
        if (context != null) {
            if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null)
                ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onUnitShow(this);
            // If a notification exists, the banner is shown unless the SDK state is 9, in which
            // case the form opens directly. Without a notification the form always opens, so form
            // must be set.
            if (notification != null)
                if (((FenvaRoImpl) FenvaRo.getInstance()).getFenvaroState() != 9)
                    notification.show(context);
                else
                    form.show(context);
            else
                form.show(context);
        }
    }
}
