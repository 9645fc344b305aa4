// Stand-in for the Mobile Ads listener: never called, since no ad is ever loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
