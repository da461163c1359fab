package com.melrofen.extras;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.Utils;

/**
 * This class is responsible for displaying the web page whose title and URL
 * are passed in the intent.
 * Inherits from {@link RiseUpParentActivity}
 */
public class ExtrasWebViewActivity extends RiseUpParentActivity {
	// Hold the reference to the current activity
	private Activity mInstance;
	
	// Variables for handling the page
	private String title, url;
	
	// GUI components
	private WebView extrasWv;
	private ProgressBar splashPb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extras_wv);
		
		// Send reference of the current activity
		mInstance = this;
		
		// Either extra may be missing. The title is shown as given, and url is used only when
		// online.
		title = getIntent().getStringExtra("TITLE_EXTRA");
		url = getIntent().getStringExtra("URL_EXTRA");

		// Show the custom action bar but hide the application icon and the
		// title
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back);
		ab.setDisplayShowCustomEnabled(true);

		TextView headerTitle = (TextView) ab.getCustomView().findViewById(
				R.id.header_title);
		
		headerTitle.setTypeface(RurApplication.getInstance().getAvenirRomanFont());
		headerTitle.setText(title);

		ImageView backIv = (ImageView) ab.getCustomView().findViewById(
				R.id.back_btn);

		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes without setting a result.
				mInstance.finish();
			}
		});	
		
		splashPb = (ProgressBar) findViewById(R.id.splash);
		
		extrasWv = (WebView) findViewById(R.id.extras_wv);
		final WebSettings settings = extrasWv.getSettings();
		settings.setJavaScriptEnabled(true);
		extrasWv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app. The client also drives the spinner.
		extrasWv.setWebViewClient(new AboutClient());
		
		extrasWv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				
		// When offline the spinner is hidden and nothing is loaded. The dialog's button only
		// closes the dialog, and the activity stays open.
		if (!Utils.isOnline(ExtrasWebViewActivity.this)) {
			splashPb.setVisibility(View.INVISIBLE);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.extras_about_no_internet))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.extras_about_no_internet_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									// Nothing should happen here
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			extrasWv.loadUrl(url);
		}
	}

	@Override
	protected void onPause() {
		RurApplication
				.setNameOfLastStoppedActivity(getClass().getName());
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		RurApplication
				.setNameOfLastStoppedActivity(getClass().getName());
	}

	/**
	 * This class is responsible for handling the web view.
	 * When a page is loaded, it's made visible and the splash
	 * is hidden.
	 */
	private class AboutClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for every page load, including links followed inside the view, so the spinner
			// reappears on each navigation.
			splashPb.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Also called after each later navigation, so the spinner is hidden again every time.
			extrasWv.setVisibility(View.VISIBLE);
			splashPb.setVisibility(View.INVISIBLE);
		}
	}
}
