// Stand-in for the Mobile Ads entry point: initialize does nothing, no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationCode) {
	}
}
