/*
 * Robolectric tests for the in-app web page screen, which is opened with TITLE_EXTRA and
 * URL_EXTRA. The first test checks that the title appears in the action bar's custom header and
 * that the URL is loaded into the web view. The second test clears the active network before the
 * screen is built; the screen then loads nothing and shows a no-internet dialog.
 */
package com.melrofen.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.melrofen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A web page inside the app. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	/**
	 * Builds the screen with both extras, so each test shares the same title and address.
	 */
	private static Activity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtrasWebViewActivity.class)
				.putExtra("TITLE_EXTRA", "About").putExtra("URL_EXTRA", "http://example.org/about");
		return Robolectric.buildActivity(ExtrasWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void loadsThePageUnderItsTitle() {
		Activity a = open();
		assertEquals("About", ((TextView) a.getActionBar().getCustomView().findViewById(R.id.header_title)).getText().toString());
		// The shadow WebView records the last URL passed to it, so this shows the page was
		// requested without any network access.
		assertEquals("http://example.org/about", shadowOf((WebView) a.findViewById(R.id.extras_wv)).getLastLoadedUrl());
	}

	@Test
	public void offlineShowsTheDialogAndLoadsNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before open(), so the connectivity check made while the screen is set up already
		// sees no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity a = open();
		// A null last URL means loadUrl was never called.
		assertNull(shadowOf((WebView) a.findViewById(R.id.extras_wv)).getLastLoadedUrl());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(a.getString(R.string.extras_about_no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
