// Stand-in for the Play services result codes used by the app (no ad is ever loaded).
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
