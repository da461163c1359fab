package com.melrofen.extras;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrofen.R;

/**
 * Registered at priority 2 by every resumed screen, so it gets the ordered reminder broadcast
 * before RiseUpReceiver. It shows the message over that screen and aborts the broadcast, so no
 * notification is posted as well.
 */
public class RiseUpForegroundReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.title_extras_reminder_popup)
				.setMessage(intent.getStringExtra("MESSAGE_EXTRA"))
				.setPositiveButton(android.R.string.ok, null)
				.show();
		abortBroadcast();
	}
}
