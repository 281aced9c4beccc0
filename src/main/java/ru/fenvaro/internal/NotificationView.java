/*
 * Builds the banner's view tree in code: a full-size LinearLayout whose gravity places a single
 * content row at the top or bottom. The row holds either a 48 dp icon beside a bold title and a
 * smaller message on a translucent dark background, or one caller-supplied view. AdNotification
 * attaches the whole view to the activity and listens for clicks on the row.
 */
package ru.fenvaro.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NotificationView extends LinearLayout {
    /**
     * Package-visible row that receives the click listener; in the custom-view constructor it only
     * wraps the supplied view.
     */
    LinearLayout contentLayout;
    /**
     * Left null by the custom-view constructor, which is why the setters below check for null.
     */
    public TextView titleView;
    public TextView messageView;
    public ImageView iconView;

    /**
     * The outer view fills its parent so that the gravity argument alone sets the row's vertical
     * position.
     */
    public NotificationView(Context context, int gravity) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setGravity(gravity);

        contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setPadding(10, 10, 10, 10);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // ARGB black with alpha 0xB0, which is 176 of 255, or about 69% opaque.
        contentLayout.setBackgroundColor(0xB0000000);
        addView(contentLayout);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setPadding(5, 0, 0, 0);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Shares contentParams with the row, so the text column is MATCH_PARENT wide and
        // WRAP_CONTENT high.
        textLayout.setLayoutParams(contentParams);

        titleView = new TextView(context);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setBackgroundColor(0x00000000);
        titleView.setTextColor(0xFFFFFFFF);
        textLayout.addView(titleView); // 0

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        messageView.setBackgroundColor(0x00000000);
        messageView.setTextColor(0xFFFFFFFF);
        textLayout.addView(messageView);  // 1

        // Converts 48 dp to pixels, rounding to the nearest pixel: at density 2.0, 2.0 × 48 + 0.5
        // = 96.5, which truncates to 96.
        float densityMultiplier = getResources().getDisplayMetrics().density;
        int h = (int)(densityMultiplier * 48.0f + 0.5f);
        LinearLayout.LayoutParams lpicon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconView = new ImageView(context);
        lpicon.width = h;
        lpicon.height = h;
        iconView.setLayoutParams(lpicon);
        // The icon starts invisible but still takes its 48 dp of space until setIcon runs;
        // setIcon(null) switches it to GONE, which frees the space.
        iconView.setVisibility(INVISIBLE);
        contentLayout.addView(iconView);
        contentLayout.addView(textLayout);
    }

    /**
     * No padding or background is applied to the row in this variant.
     */
    public NotificationView(Context context, View content, int gravity) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setGravity(gravity);

        contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);
        addView(contentLayout);
        contentLayout.addView(content);
    }


    public View getContentLayout() {
        return contentLayout;
    }

    /**
     * Has no effect on a view built with custom content, because iconView is null there.
     */
    public void setIcon(Bitmap icon) {
        if (iconView != null) {
            if (icon == null) {
                iconView.setImageBitmap(null);
                iconView.setVisibility(GONE);
            } else {
                iconView.setImageBitmap(icon);
                iconView.setVisibility(VISIBLE);
            }
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
