package ru.ixviria.mnemotouristfree;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the activities and the list adapter.
 */
public class MnemoUtils {

    /**
     * The first letter decides: Cyrillic searches the Russian–English table (2), anything else
     * the English words (1).
     */
    public static int getSearchDirection(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isLetter(ch)) {
                return Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.CYRILLIC ? 2 : 1;
            }
        }
        return 1;
    }

    /**
     * Lower-case hex MD5 of the text, 32 digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Opens the store page of the given package, in the browser where no store app is installed.
     */
    public static void gotoMarket(Context context, String appName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * Text in braces, such as "{сущ.}", is coloured orange for Html.fromHtml; the braces go.
     */
    public static String doColorString(Context context, String text) {
        String colour = String.format("#%06X", 0xFFFFFF & context.getResources().getColor(R.color.holo_mnemo_orange));
        return text.replace("{", "<font color=\"" + colour + "\">").replace("}", "</font>");
    }

    /**
     * The whole text in the app's blue, for Html.fromHtml.
     */
    public static String doColorStringBlue(Context context, String text) {
        return "<font color=\"" + context.getString(R.string.holo_mnemo_blue_spanned) + "\">" + text + "</font>";
    }

    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
