// Stand-in for the ad service's listener: no ad ever loads, so none of its calls come.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
