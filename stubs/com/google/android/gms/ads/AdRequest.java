// Stand-in for the Mobile Ads request: carries nothing, no ad is ever loaded.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
