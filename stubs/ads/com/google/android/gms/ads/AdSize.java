// Stand-in for Google Mobile Ads (not served by this project's registries): the banner size that
// the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
