/*
 * Fires five seconds after AdNotification.show. It tells the session listener the banner was
 * dismissed without a click, dismisses its unit without declining, slides the banner out and
 * returns the SDK to the session-opened state.
 */
package ru.fenvaro.internal;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.Notification;

final class DismissTask implements Runnable {
    private final AdNotification owner;
    private final Notification notification;

    DismissTask(AdNotification owner, Notification notification) {
        this.owner = owner;
        this.notification = notification;
    }

    @Override
    public void run() {
        // The unit is dismissed only when a session listener exists. Without one, the banner still
        // slides out and the state is still reset.
        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null) {
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onNotificationDismiss(notification);
            if (notification.getUnit() != null)
                ((AdUnit) notification.getUnit()).dismiss(false);
        }
        owner.dismissAnimated();
        AdNotification.setSdkState(FenvaRo.AW_STATE_SESSION_OPENED);
    }
}
