// Stand-in for the AdMob adapter of the Google Mobile Ads SDK, which is not served here: it only
// names the network that an extras bundle is meant for.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
