/*
 * Base activity that prepares the edition's titles, theme, font size and ads for screens that
 * extend it. onCreate reads the free flag and the 1-based edition number from resources, and uses
 * the edition to pick title, name and ad unit entries from string arrays, so each array needs at
 * least app_edition entries. The theme comes from the stored colour preference, applied during
 * onCreate. setupAdmobBanner needs a content view that contains ad_layout, and showInterstitial
 * needs setupAdmobInterstitial to have run first; in the paid edition all ad methods do nothing.
 */
package ru.ixviria.mnemotouristfree;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class MnemoActivity extends Activity {

    /**
     * Minimum gap of 120 000 ms, two minutes, between interstitials that are not forced.
     */
    private final long INTERSTITIAL_PERIOD = 120 * 1000;
    private String deviceId;
    protected int fontSize;
    public String colourSet;
    /**
     * Time in milliseconds of the last interstitial shown; starting at 0 lets the first unforced
     * call pass the time check.
     */
    protected long ad_time;

    protected TextView adViewCover;
    private boolean wasInterstitialError = false;
    protected InterstitialAd interstitial;

    protected String title;
    protected String[] appTitles;
    protected String subTitle;
    protected String[] appNames;
    protected int appEdition;
    protected String appName;
    protected boolean isAppFree;
    protected String appNameToBuy;


    protected String titleToBuy;

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        Resources resources = getResources();
        isAppFree = resources.getBoolean(R.bool.app_free);

        appEdition = resources.getInteger(R.integer.app_edition);

        int resEditionTitles;
        if (isAppFree) resEditionTitles = R.array.edition_titles_free;
        else resEditionTitles = R.array.edition_titles;
        String[] editionTitles = resources.getStringArray(resEditionTitles);
        // Edition numbers start at 1, so edition 1 reads index 0 of each array.
        subTitle = editionTitles[appEdition - 1];

        int resAppNames;
        if (isAppFree) resAppNames = R.array.app_names_free;
        else resAppNames = R.array.app_names;
        appNames = resources.getStringArray(resAppNames);
        appName = appNames[appEdition - 1];

        int resAppTitles;
        if (isAppFree) resAppTitles = R.array.app_titles_free;
        else resAppTitles = R.array.app_titles;
        appTitles = resources.getStringArray(resAppTitles);
        title = appTitles[appEdition - 1];

        // The names and titles to buy always come from the paid arrays, so a free edition points
        // at its paid counterpart, which the ad cover's market link opens.
        String[] appNamesToBuy = resources.getStringArray(R.array.app_names);
        appNameToBuy = appNamesToBuy[appEdition - 1];

        String[] appTitlesToBuy = resources.getStringArray(R.array.app_titles);
        titleToBuy = appTitlesToBuy[appEdition - 1];


        // "1" picks the day style and "2", also the default, the night style; any other value
        // leaves the current theme. The null check keeps the string switch from throwing.
        colourSet = PreferenceManager.getDefaultSharedPreferences(this).getString("colour_set", "2");
        switch (colourSet != null ? colourSet : "2") {
            case "1":
                setTheme(R.style.StyleDay);
                break;
            case "2":
                setTheme(R.style.StyleNight);
                break;
            default:
                break;
        }

        // The stored font size must be an integer string, otherwise parseInt throws and onCreate
        // fails.
        String savedText = PreferenceManager.getDefaultSharedPreferences(this).getString("font_size", getResources().getString(R.string.list_item_text_size_string));
        fontSize = Integer.parseInt(savedText);
    }

    protected void setupAdmobBanner() {
        if (isAppFree) {
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = MnemoUtils.md5(android_id).toUpperCase(Locale.ENGLISH);

            // The current layout must contain ad_layout as a FrameLayout, otherwise adLayout is
            // null and addView throws.
            FrameLayout adLayout = (FrameLayout) findViewById(R.id.ad_layout);

            AdView adView = new AdView(this);
            String[] adUnitIdBanners = getResources().getStringArray(R.array.ad_unit_id_banners);
            String adUnitIdBanner = adUnitIdBanners[appEdition - 1];
            adView.setAdUnitId(adUnitIdBanner);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adLayout.addView(adView);

            // A full-size text view stacked over the banner in the same FrameLayout, hidden until
            // an ad fails to load; tapping it opens the market page of the paid app.
            adViewCover = new TextView(this);
            adViewCover.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            adViewCover.setText(R.string.ad_off);
            adViewCover.setGravity(Gravity.CENTER);
            adViewCover.setTextColor(getResources().getColor(R.color.holo_mnemo_orange));
            adViewCover.setTypeface(null, Typeface.BOLD);
            adViewCover.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.ad_cover_text_size_int));
            adViewCover.setVisibility(View.GONE);
            adLayout.addView(adViewCover);
            // The cover's background follows the same colour choice as the theme, so it hides the
            // empty banner area.
            switch (colourSet != null ? colourSet : "2") {
                case "1":
                    adViewCover.setBackgroundResource(android.R.color.background_light);
                    break;
                case "2":
                    adViewCover.setBackgroundResource(android.R.color.background_dark);
                    break;
                default:
                    break;
            }

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

            // Success hides the cover and failure shows it, so the cover reflects the most recent
            // load result.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adViewCover.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(int error){
                    adViewCover.setVisibility(View.VISIBLE);
                }
            });

            adViewCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MnemoUtils.gotoMarket(context, appNameToBuy);
                }
            });
        }
    }

    protected void setupAdmobInterstitial() {
        if (isAppFree) {
            // The first ad is requested right away, and onAdClosed requests the next one so an ad
            // can be ready for later calls.
            interstitial = new InterstitialAd(this);
            String[] adUnitIdInterstitials = getResources().getStringArray(R.array.ad_unit_id_interstitials);
            String adUnitIdInterstitial = adUnitIdInterstitials[appEdition - 1];
            interstitial.setAdUnitId(adUnitIdInterstitial);

            loadInterstitial();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }

                @Override
                public void onAdLoaded() {
                    wasInterstitialError = false;
                }

                @Override
                public void onAdFailedToLoad(int error){
                    wasInterstitialError = true;
                }
            });
        }
    }

    private void loadInterstitial() {
        if (isAppFree) {

            AdRequest adRequesti = new AdRequest.Builder()
                    .build();
            interstitial.loadAd(adRequesti);
        }
    }

    protected void showInterstitial(boolean forceShow) {
        if (isAppFree) {
            // Shows only when two minutes have passed since the last one or forceShow is true, and
            // in either case only if an ad has loaded; otherwise nothing happens and ad_time stays
            // unchanged.
            if (System.currentTimeMillis() > ad_time + INTERSTITIAL_PERIOD || forceShow)
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    // Restarting the timer here starts the next two-minute gap.
                    ad_time = System.currentTimeMillis();
                }
        }
    }


}
