package com.melrofen.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melrofen.utils.Utils;

/**
 * The purpose of this class is to reset all alarm reminders after a device
 * reboot. The data in this case is preserved, but all alarms must be set again.
 */

public class RiseUpRebootReceiver extends BroadcastReceiver {

  /**
   * Upon the device reboot, onReceive method will be called. This will
   * call the static method to refresh all reminders alarms.
   */
  @Override
  public void onReceive(Context ctx, Intent intent) {
    // Refresh the alarms manager with all reminders
    Utils.refreshReminders(ctx);
  }

}
