// Stand-in for the Apptentive feedback SDK's base activity: a plain Activity, no feedback service.
package com.apptentive.android.sdk;

import android.app.Activity;

public class ApptentiveActivity extends Activity {
}
