package com.melrofen;

import android.content.IntentFilter;

import com.apptentive.android.sdk.ApptentiveActivity;
import com.melrofen.extras.RiseUpForegroundReceiver;

/**
 * Registers the "com.melrofen.notif" receiver at priority 2 while resumed and unregisters it on pause,
 * as the main screen does.
 */
public class RiseUpParentActivity extends ApptentiveActivity {

    final RiseUpForegroundReceiver mBroadcastReceiver = new RiseUpForegroundReceiver();

    @Override
    protected void onPause() {
        unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        IntentFilter intentFilter = new IntentFilter("com.melrofen.notif");
        intentFilter.setPriority(2);
        registerReceiver(mBroadcastReceiver, intentFilter);
        super.onResume();
    }


}
