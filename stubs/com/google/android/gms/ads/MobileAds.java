// Stand-in for the ad service's MobileAds (the service is not served here): it remembers the
// application id it was started with and contacts nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String applicationId = null;

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
