// Stand-in for Google Mobile Ads' AdListener: the ad events a listener may override; the stand-in never fires them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
