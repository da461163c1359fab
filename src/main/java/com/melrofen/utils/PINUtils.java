/*
 * Opens the PIN prompt activity when the application singleton reports the app is secured, then
 * sets a public static flag that other code can read.
 */
package com.melrofen.utils;

import android.content.Context;
import android.content.Intent;

import com.melrofen.RurApplication;
import com.melrofen.RurPINPromptActivity;

public class PINUtils {
	public static boolean isPINCodeActive = false;
	/**
	 * show the pin code activity if necessary
	 */
	public static void promptPINCode(final Context ctx) {
		if (RurApplication.getInstance().isApplicationSecured()) {
			final Intent intent = new Intent(ctx,
					RurPINPromptActivity.class);
			ctx.startActivity(intent);
			// Set only after the activity start is requested, and never reset in this class.
			isPINCodeActive = true;
		}
	}
}
