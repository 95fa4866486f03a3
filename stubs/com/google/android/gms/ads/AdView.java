// Stand-in for the ad service's banner view (the service is not served here): a plain empty view
// that layouts can hold; it keeps the last request and whether it was resumed or destroyed, and
// fetches and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest request = null;
    public boolean resumed = false;
    public boolean destroyed = false;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public void resume() {
        resumed = true;
    }

    public void destroy() {
        destroyed = true;
    }
}
