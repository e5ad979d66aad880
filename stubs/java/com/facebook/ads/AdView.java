/*
 * Stand-in for the second ad SDK's banner (ads are not rebuilt here): the app only declares a field of it.
 */
package com.facebook.ads;

public class AdView {
}
