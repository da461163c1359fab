// Stand-in for the Flurry analytics SDK: keeps what it is given in memory and sends nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

	private static boolean logEnabled;
	private static String apiKey;
	private static float[] location;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String key) {
		apiKey = key;
	}

	public static void setLocation(float latitude, float longitude) {
		location = new float[] { latitude, longitude };
	}

	/** The last location given, or null. */
	public static float[] getLocation() {
		return location;
	}
}
