/*
 * Stand-in for the second ad SDK's interstitial (ads are not rebuilt here): the app only declares fields of it.
 */
package com.facebook.ads;

public class InterstitialAd {
}
