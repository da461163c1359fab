/*
 * Posts a text status, or a status with an attached image file, to Twitter through twitter4j and
 * reports the outcome through a TwitterCallback. Each call first asks the login activity whether a
 * session is active. If there is none, the callback fires at once with false on the caller's
 * thread. Otherwise a fresh Twitter client is built from the consumer key and secret in string
 * resources and the access token and secret the login activity stores. The update then runs on a
 * new background thread, and the result is delivered back on the calling activity's UI thread.
 */
package com.melrofen.meallog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.melrofen.R;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class AffirmationTwitterHelperMethods {


	/**
	 * Receives true only when updateStatus returned without throwing. It is invoked on the UI
	 * thread after a post attempt, or synchronously when no session is active.
	 */
	public static abstract class TwitterCallback
	{
		public abstract void onFinished(Boolean successfullyPosted);
	}
	

	private static final String TAG = "HelperMethods";


	
	
	public static void postToTwitter(Context context,final Activity callingActivity, final String message, final TwitterCallback postResponse)
	{
		if(!AffirmationTwitterLoginActivity.isActive(context))
			postResponse.onFinished(false);
		else
		{
			//add config
			ConfigurationBuilder cb=new ConfigurationBuilder();
			cb.setOAuthConsumerKey(context.getResources().getString(R.string.twitter_consumer_key));
			cb.setOAuthConsumerSecret(context.getResources().getString(R.string.twitter_consumer_secret));
			cb.setOAuthAccessToken(AffirmationTwitterLoginActivity.getAccessToken(context));
			cb.setOAuthAccessTokenSecret(AffirmationTwitterLoginActivity.getAccessTokenSecret(context));
			Configuration conf=cb.build();

			//get twitter object
			final Twitter twitter=new TwitterFactory(conf).getInstance();

			// The network call must stay off the main thread, where Android throws
			// NetworkOnMainThreadException.
			new Thread( new Runnable() {
				@Override
				public void run() {
					boolean success=true;
					try {
						twitter.updateStatus(message);
					} catch (TwitterException e) {
						e.printStackTrace();
						success=false;
					}

					// The result is copied into a final local so that the anonymous Runnable
					// posted to the UI thread can capture it.
					final boolean finalSuccess=success;
					callingActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							postResponse.onFinished(finalSuccess);
						}
					});
				}	
			}).start();
		}
	}
	
	public static void postToTwitterWithImage(Context context,final Activity callingActivity,final String imagePath, final String message, final TwitterCallback postResponse)
	{
		if(!AffirmationTwitterLoginActivity.isActive(context))
			postResponse.onFinished(false);
		else
		{
			//add config
			ConfigurationBuilder cb=new ConfigurationBuilder();
			cb.setOAuthConsumerKey(context.getResources().getString(R.string.twitter_consumer_key));
			cb.setOAuthConsumerSecret(context.getResources().getString(R.string.twitter_consumer_secret));
			cb.setOAuthAccessToken(AffirmationTwitterLoginActivity.getAccessToken(context));
			cb.setOAuthAccessTokenSecret(AffirmationTwitterLoginActivity.getAccessTokenSecret(context));
			Configuration conf=cb.build();

			//get twitter object
			final Twitter twitter=new TwitterFactory(conf).getInstance();
			final File imagefile = new File(imagePath);
			
			new Thread( new Runnable() {
				@Override
				public void run() {
					boolean success=true;
					try {

						// A missing path skips the network call entirely and reports false.
						if(imagefile.exists())
						{
						
							StatusUpdate status=new StatusUpdate(message);
							status.setMedia(imagefile);
							twitter.updateStatus(status);
						}
						else
						{
							Log.d(TAG, "----- Invalid File ----------");
							success=false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						success=false;
					}

					final boolean finalSuccess=success;
					callingActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							postResponse.onFinished(finalSuccess);
						}
					});
				}	
			}).start();
		}
	}

}
