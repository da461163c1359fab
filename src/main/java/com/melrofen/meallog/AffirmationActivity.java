/*
 * Builds a share list from targets: the Facebook entry (null), the Twitter and Gallery markers,
 * then every app that handles a plain-text send. share() branches on the tapped entry. The Twitter
 * path opens a login screen when needed and posts from onActivityResult once it returns OK. The
 * Gallery and Twitter paths both render the affirmation into a PNG through writeAffirmationImage.
 * onPause and onStop record this screen's name so that onResume can decide whether to ask for the
 * PIN.
 */
package com.melrofen.meallog;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.meallog.list.AffirmationShareArrayAdapter;
import com.melrofen.utils.PINUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shown after a meal is saved: a random affirmation and the ways to share it. Closing it goes
 * back to the day's meal list.
 */
public class AffirmationActivity extends RiseUpParentActivity {

	/**
	 * The Facebook entry aims the plain-text send intent at this package; if it isn't installed,
	 * the start fails and a toast is shown instead.
	 */
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	// Request code of the Twitter login started before the first post.
	private static final int TWITTER_LOGIN_REQ_CODE = 13;

	/**
	 * Set in onCreate; the Twitter callback uses it as the Toast context, since this inside the
	 * callback is the callback object.
	 */
	private AffirmationActivity mInstance;

	/**
	 * Picked once per onCreate and shared by the send intent, the picture and the tweet.
	 */
	private String affirmation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_affirmation);

		mInstance = this;

		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_simple);
		ab.setDisplayShowCustomEnabled(true);

		// The title is the meal just logged
		TextView titleTv = (TextView) ab.getCustomView().findViewById(R.id.header_title);
		titleTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		titleTv.setText(getIntent().getStringExtra("LABEL"));

		ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		String[] affirmations = getResources().getStringArray(R.array.affirmations);
		// nextInt(length) gives an index from 0 to length - 1, so the array needs at least one
		// entry.
		affirmation = affirmations[new Random().nextInt(affirmations.length)];

		TextView affirmationTv = (TextView) findViewById(R.id.affirmation_tv);
		affirmationTv.setTypeface(RurApplication.getInstance().getCochinBoldItalicFont());
		affirmationTv.setText(affirmation);

		// Facebook (the null entry), Twitter and Gallery first, then every app that takes text
		final List<ResolveInfo> targets = new ArrayList<ResolveInfo>();
		// A null entry is the Facebook row; share() tests for null before reading any field.
		targets.add(null);
		ResolveInfo twitter = new ResolveInfo();
		// share() matches these resolvePackageName strings, so they must stay equal to the ones
		// there.
		twitter.resolvePackageName = "Twitter";
		targets.add(twitter);
		ResolveInfo gallery = new ResolveInfo();
		gallery.resolvePackageName = "Gallery";
		targets.add(gallery);
		targets.addAll(getPackageManager().queryIntentActivities(getSendIntent(), 0));

		ListView shareList = (ListView) findViewById(R.id.affirmation_share_list);
		shareList.setAdapter(new AffirmationShareArrayAdapter(this, R.layout.row_affirmation_share, targets));
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click reads targets at the clicked position, so the adapter must keep the
				// list's order.
				share(targets.get(position));
			}
		});
	}

	private Intent getSendIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, affirmation);
		return intent;
	}

	private void share(ResolveInfo target) {
		if (target == null) {
			Intent intent = getSendIntent();
			intent.setPackage(FACEBOOK_PACKAGE);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.affirmation_no_app, Toast.LENGTH_SHORT).show();
			}
		} else if ("Twitter".equals(target.resolvePackageName)) {
			// Without an active login, the login screen runs first and onActivityResult posts once
			// it returns RESULT_OK.
			if (AffirmationTwitterLoginActivity.isActive(this)) {
				postToTwitter();
			} else {
				startActivityForResult(new Intent(this, AffirmationTwitterLoginActivity.class), TWITTER_LOGIN_REQ_CODE);
			}
		} else if ("Gallery".equals(target.resolvePackageName)) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// A time-based name makes each save a new file; if the folder is missing, opening the
			// file fails and null comes back.
			File image = writeAffirmationImage(new File(dir, "affirmation_" + System.currentTimeMillis() + ".png"));
			if (image != null) {
				// Lets the gallery find the new picture
				MediaScannerConnection.scanFile(this, new String[] { image.getAbsolutePath() },
						new String[] { "image/png" }, null);
				Toast.makeText(this, R.string.affirmation_saved_to_gallery, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.affirmation_save_failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = getSendIntent();
			intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
			startActivity(intent);
		}
	}

	private void postToTwitter() {
		// The same cache file is overwritten on each post; when it can't be written, the tweet
		// goes out as text only.
		File image = writeAffirmationImage(new File(getCacheDir(), "affirmation.png"));
		AffirmationTwitterHelperMethods.TwitterCallback callback = new AffirmationTwitterHelperMethods.TwitterCallback() {
			@Override
			public void onFinished(Boolean successfullyPosted) {
				Toast.makeText(mInstance, successfullyPosted ? R.string.affirmation_tweet_posted
						: R.string.affirmation_tweet_failed, Toast.LENGTH_SHORT).show();
			}
		};
		if (image != null) {
			AffirmationTwitterHelperMethods.postToTwitterWithImage(this, this, image.getAbsolutePath(), affirmation, callback);
		} else {
			AffirmationTwitterHelperMethods.postToTwitter(this, this, affirmation, callback);
		}
	}

	/**
	 * Draws the affirmation on a square picture and writes it as PNG to the given file. Returns
	 * the file, or null when it could not be written.
	 */
	private File writeAffirmationImage(File file) {
		// A 600 px square; the text is wrapped to 520 px, leaving 40 px on each side.
		int size = 600;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(30, 136, 229));
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(40);
		StaticLayout text = new StaticLayout(affirmation, paint, size - 80, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		// Centres the block vertically: e.g. a layout 120 px high starts at (600 - 120) / 2 = 240.
		canvas.translate(40, (size - text.getHeight()) / 2);
		text.draw(canvas);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// finally still closes the stream before the file is returned.
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TWITTER_LOGIN_REQ_CODE) {
			if (resultCode == RESULT_OK) {
				postToTwitter();
			} else {
				Toast.makeText(this, R.string.affirmation_tweet_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Back to the day's meal list, closing the meal card under this screen. The list reloads
	 * the day when it resumes.
	 */
	private void close() {
		Intent intent = new Intent(this, MealListActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, a MealListActivity already in the task is brought forward
		// and every activity above it is finished, instead of a new list being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	@Override
	protected void onResume() {
		// Asks for the PIN when the last recorded screen is this one or none is recorded, and no
		// prompt is already showing.
		if ((RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) ||
				RurApplication.getNameOfLastStoppedActivity().equals("")) && !PINUtils.isPINCodeActive)
			PINUtils.promptPINCode(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Recorded on pause and again on stop, so a later onResume of this screen sees its own
		// name.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
}
