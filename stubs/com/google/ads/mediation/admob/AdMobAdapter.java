// Stand-in for the ad service's mediation adapter (the service is not served here): only its
// class names whose network extras an AdRequest carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
