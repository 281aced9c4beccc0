package ru.fenvaro.internal;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The shaded layer of the form's dialog that holds its web view.
 */
final class AdWebContainer extends RelativeLayout {

    AdWebContainer(Context context) {
        super(context);
    }
}
