/*
 * Signs the user in to Twitter and keeps the resulting token pair in the app's private shared
 * preferences, where isActive and the two static getters read it back for any screen. onCreate
 * builds one Twitter client from the consumer key and secret, then a worker thread fetches a
 * request token and hands its authorisation address to the WebView on the UI thread. When that
 * page redirects to the callback address, the WebView client passes the verifier to
 * storeAccessToken, which exchanges it on a second worker thread using the requestToken field the
 * first thread set. Both worker threads end the screen through finishOnUiThread, which sets
 * RESULT_OK only after the token was written.
 */
package com.melrofen.meallog;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.Const;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter login with OAuth: gets a request token, shows the authorisation page, catches the
 * callback with its verifier and stores the access token. Finishes with RESULT_OK once the token
 * is stored.
 */
public class AffirmationTwitterLoginActivity extends RiseUpParentActivity {

	/**
	 * Set to this activity in onCreate so the back icon's anonymous listener can close the screen.
	 */
	private AffirmationTwitterLoginActivity mInstance;
	/**
	 * Built once in onCreate and used by both worker threads.
	 */
	private Twitter twitter;
	/**
	 * Written by the first worker thread before the authorisation page loads; storeAccessToken
	 * reads it, so a callback is handled only after that page came from this token.
	 */
	private RequestToken requestToken;
	private WebView loginWv;

	/**
	 * Logged in only when both the token and its secret are stored; either one missing counts as
	 * logged out.
	 */
	public static boolean isActive(Context ctx) {
		return getAccessToken(ctx) != null && getAccessTokenSecret(ctx) != null;
	}

	/**
	 * Null until a login has succeeded, since only storeAccessToken writes this key.
	 */
	public static String getAccessToken(Context ctx) {
		return ctx.getSharedPreferences(Const.SHARED_PREF_NAME, Context.MODE_PRIVATE)
				.getString(Const.SHARED_PREF_KEY_TOKEN, null);
	}

	public static String getAccessTokenSecret(Context ctx) {
		return ctx.getSharedPreferences(Const.SHARED_PREF_NAME, Context.MODE_PRIVATE)
				.getString(Const.SHARED_PREF_KEY_SECRET, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_affirmation_twitter_login);

		mInstance = this;

		// The stock title and home icon are hidden and replaced by a custom header with its own
		// title and back icon.
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_simple);
		ab.setDisplayShowCustomEnabled(true);

		TextView titleTv = (TextView) ab.getCustomView().findViewById(R.id.header_title);
		titleTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		titleTv.setText(getResources().getString(R.string.title_activity_twitter_login));

		ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInstance.finish();
			}
		});

		loginWv = (WebView) findViewById(R.id.twitter_login_webview);
		loginWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The authorisation page sends the user to the callback address with the verifier
				if (url.startsWith(Const.TWITTER_CALLBACK_URL)) {
					// A callback without the verifier parameter yields null here, which
					// storeAccessToken treats as a refusal.
					storeAccessToken(Uri.parse(url).getQueryParameter(Const.IEXTRA_OAUTH_VERIFIER));
					// Returning true stops the WebView from loading the callback address itself.
					return true;
				}
				// Any other address, such as the sign-in pages, loads in the WebView as usual.
				return false;
			}
		});

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(getResources().getString(R.string.twitter_consumer_key));
		cb.setOAuthConsumerSecret(getResources().getString(R.string.twitter_consumer_secret));
		twitter = new TwitterFactory(cb.build()).getInstance();

		// Network calls run off the UI thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking network call; the callback address passed here is the one matched
					// in shouldOverrideUrlLoading.
					requestToken = twitter.getOAuthRequestToken(Const.TWITTER_CALLBACK_URL);
					// The WebView may only be touched from the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginWv.loadUrl(requestToken.getAuthenticationURL());
						}
					});
				} catch (TwitterException e) {
					e.printStackTrace();
					// With no request token there is no page to show, so the screen closes without
					// a result and the caller sees RESULT_CANCELED.
					finishOnUiThread(false);
				}
			}
		}).start();
	}

	/**
	 * Trades the request token and verifier for the access token and keeps it. A missing
	 * verifier means the user did not allow the app.
	 */
	private void storeAccessToken(final String verifier) {
		if (verifier == null) {
			// Runs on the UI thread from the WebView callback, so finish is called directly and
			// the result stays RESULT_CANCELED.
			finish();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					// Stored under the same file and keys that the static getters read.
					SharedPreferences.Editor editor = getSharedPreferences(Const.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
					editor.putString(Const.SHARED_PREF_KEY_TOKEN, accessToken.getToken());
					editor.putString(Const.SHARED_PREF_KEY_SECRET, accessToken.getTokenSecret());
					// commit writes before it returns, so the token is stored before the result
					// goes back to the caller.
					editor.commit();
					finishOnUiThread(true);
				} catch (TwitterException e) {
					e.printStackTrace();
					finishOnUiThread(false);
				}
			}
		}).start();
	}

	private void finishOnUiThread(final boolean loggedIn) {
		// Called from worker threads, so the result and finish are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loggedIn) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		// The class name is recorded with the application on pause as well as on stop.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
}
