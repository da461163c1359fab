// Stand-in for the Apptentive feedback SDK: session start and stop are accepted and do nothing.
package com.apptentive.android.sdk;

import android.app.Activity;

public class Apptentive {

	public static void onStart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}
}
