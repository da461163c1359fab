/*
 * Robolectric tests for the affirmation screen shown after a meal is saved. The screen lists share
 * targets, and the tests drive them: a resolved share app, Facebook, saving a PNG to Pictures, and
 * Twitter. For Twitter, twitter4j's endpoints are pointed by system properties at one
 * TwitterStandIn server for the whole class. The login screen's page is fetched over HTTP, and its
 * redirect is fed back to the web view client. Posts are then read from the server's posts list,
 * which is cleared before each test. Background threads are waited on with waitFor, which polls
 * while idling the main looper.
 */
package com.melrofen.meallog;

import static com.melrofen.meallog.MealLogScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.stubs.twitter.TwitterStandIn;
import com.melrofen.utils.Const;
import com.melrofen.utils.PINUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The affirmation after a save, shared, saved and posted to Twitter's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AffirmationTest {

	/**
	 * Parallel to PATHS: property i is set to the server's URL for PATHS[i], for example
	 * oauth.requestTokenURL to /oauth/request_token.
	 */
	private static final String[] PROPERTIES = { "oauth.requestTokenURL", "oauth.authenticationURL",
			"oauth.authorizationURL", "oauth.accessTokenURL", "restBaseURL" };
	private static final String[] PATHS = { "/oauth/request_token", "/oauth/authenticate", "/oauth/authorize",
			"/oauth/access_token", "/1.1/" };

	// One stand-in for the class: twitter4j keeps the first configuration it reads for the
	// authorisation page's address.
	private static TwitterStandIn twitter;

	@BeforeClass
	public static void startTwitter() throws Exception {
		twitter = new TwitterStandIn();
		// Set in @BeforeClass, before any test lets twitter4j read its configuration.
		for (int i = 0; i < PROPERTIES.length; i++)
			System.setProperty("twitter4j." + PROPERTIES[i], twitter.url(PATHS[i]));
	}

	@AfterClass
	public static void stopTwitter() {
		// Clears every property set above so later test classes see twitter4j's defaults, then
		// shuts the server down.
		for (String property : PROPERTIES)
			System.clearProperty("twitter4j." + property);
		twitter.stop();
	}

	@Before
	public void setUp() {
		PINUtils.isPINCodeActive = false;
		// Each test counts posts from zero.
		twitter.posts.clear();
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, roughly five seconds, idling the main looper after
	 * each so results posted back from worker threads run. The final assert fails the test if the
	 * condition never held; interrupts are ignored.
	 */
	private static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static void pick(ListView list, int position) {
		// The row's position is passed as both position and id.
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** Logs in on the stand-in's page as the web view would, once the login screen has loaded it. */
	private static AffirmationTwitterLoginActivity logIn(Activity from, boolean allow) throws Exception {
		// The login screen is started for a result with request code 13.
		AffirmationTwitterLoginActivity login = next(from, AffirmationTwitterLoginActivity.class, 13);
		WebView page = (WebView) login.findViewById(R.id.twitter_login_webview);
		// The web view gets its address only once the authorisation URL is ready, so the test
		// waits for it.
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// The redirect is read rather than followed, because its Location is the callback the web
		// view would be sent to.
		browser.setInstanceFollowRedirects(false);
		assertEquals(302, browser.getResponseCode());
		// Allowing takes the server's callback, which carries the tokens; refusing builds the
		// callback with denied=1 instead.
		String callback = allow ? browser.getHeaderField("Location") : Const.TWITTER_CALLBACK_URL + "?denied=1";
		browser.disconnect();
		assertTrue(callback.startsWith(Const.TWITTER_CALLBACK_URL));
		// The client must claim the callback URL itself, returning true, rather than let the web
		// view load it; the login screen then finishes on its own.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		waitFor(login::isFinishing);
		return login;
	}

	@Test
	public void affirmationIsSharedSavedPostedAndClosedToTheList() throws Exception {
		// Registers one extra app for ACTION_SEND text/plain, so the share list has a resolved
		// entry after its fixed rows.
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "com.example.notes";
		notes.activityInfo.name = "com.example.notes.Share";
		notes.nonLocalizedLabel = "Notes";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);

		AffirmationActivity screen = start(AffirmationActivity.class, new Intent().putExtra("LABEL", "Lunch"));
		assertEquals("Lunch", ((TextView) header(screen, R.id.header_title)).getText().toString());
		String affirmation = ((TextView) screen.findViewById(R.id.affirmation_tv)).getText().toString();
		assertTrue(Arrays.asList(screen.getResources().getStringArray(R.array.affirmations)).contains(affirmation));
		ListView targets = (ListView) screen.findViewById(R.id.affirmation_share_list);
		String[] labels = new String[targets.getAdapter().getCount()];
		for (int i = 0; i < labels.length; i++)
			labels[i] = ((TextView) row(targets, i).findViewById(R.id.app_label)).getText().toString();
		// Fixed order: Facebook, Twitter and save-to-gallery first, then the resolved apps, here
		// "Notes" at row 3.
		assertArrayEquals(new String[] { screen.getString(R.string.facebook_label), "Twitter",
				screen.getString(R.string.affirmation_save_to_gallery_text), "Notes" }, labels);

		// A resolved app gets an explicit ACTION_SEND to its activity with the affirmation as the
		// text.
		pick(targets, 3);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.notes.Share", sent.getComponent().getClassName());
		assertEquals(affirmation, sent.getStringExtra(Intent.EXTRA_TEXT));
		// Facebook is reached through its package name rather than a component.
		pick(targets, 0);
		sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(AffirmationActivity.FACEBOOK_PACKAGE, sent.getPackage());
		assertEquals(affirmation, sent.getStringExtra(Intent.EXTRA_TEXT));

		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Pictures starts empty in each Robolectric test, so exactly one new non-empty PNG must
		// appear.
		pick(targets, 2);
		File[] saved = pictures.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
		assertEquals(screen.getString(R.string.affirmation_saved_to_gallery), ShadowToast.getTextOfLatestToast());

		// Twitter: log in first, then the stand-in holds the text and the picture
		pick(targets, 1);
		AffirmationTwitterLoginActivity login = logIn(screen, true);
		// Allowing the login returns RESULT_OK, and the screen then counts Twitter as logged in.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(AffirmationTwitterLoginActivity.isActive(screen));
		giveBack(screen, login);
		// The post is made off the main thread, so the test waits for both the post and the
		// success toast.
		waitFor(() -> twitter.posts.size() == 1 && ShadowToast.getTextOfLatestToast().equals(screen.getString(R.string.affirmation_tweet_posted)));
		assertEquals(affirmation, twitter.posts.get(0).text);
		// The posted picture is byte-for-byte the affirmation.png the screen wrote to its cache
		// directory.
		assertArrayEquals(Files.readAllBytes(new File(screen.getCacheDir(), "affirmation.png").toPath()), twitter.posts.get(0).image);
		// logged in now, a second post goes straight out
		shadowOf(screen).clearNextStartedActivities();
		pick(targets, 1);
		// No activity started means no second login screen; the post is made with the stored
		// login.
		assertNull(shadowOf(screen).getNextStartedActivity());
		waitFor(() -> twitter.posts.size() == 2);

		tap(header(screen, R.id.header_back));
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(MealListActivity.class.getName(), back.getComponent().getClassName());
		// Back reuses an existing meal list instead of stacking a new one, and this screen
		// finishes.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aRefusedLoginPostsNothing() throws Exception {
		AffirmationActivity screen = start(AffirmationActivity.class, new Intent().putExtra("LABEL", "Dinner"));
		pick((ListView) screen.findViewById(R.id.affirmation_share_list), 1);
		AffirmationTwitterLoginActivity login = logIn(screen, false);
		// A refused login returns RESULT_CANCELED and stores nothing in the app's shared
		// preferences.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		assertTrue(screen.getSharedPreferences(Const.SHARED_PREF_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
		giveBack(screen, login);
		// With no login, the screen shows the failure toast and nothing reaches the server.
		assertEquals(screen.getString(R.string.affirmation_tweet_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(twitter.posts.isEmpty());
	}
}
