/*
 * Builds the extras menu screen, wiring each row to open an in-app screen, compose an email, or
 * open a web address after a connectivity check. Every click handler reads and writes
 * mLastClickTime on the hosting RiseUpMainActivity, so taps closer than 1500 ms to the last
 * accepted one are dropped across all rows. Labels are gathered into two lists while rows are
 * wired, then given fonts in one pass at the end: book for menu items, bold medium for section
 * headers. Listeners rely on mainActivity and res, which onCreateView sets before any row can be
 * tapped.
 */
package com.melrofen.extras;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;
import com.melrofen.RurApplication;
import com.melrofen.RurFragmentInterface;
import com.melrofen.utils.Const;
import com.melrofen.utils.Utils;

import java.util.ArrayList;

public class ExtrasFragment extends Fragment implements RurFragmentInterface {

    /**
     * Intent extra keys under which the About row hands a title and an address to
     * ExtrasWebViewActivity.
     */
    public static final String TITLE_EXTRA = "TITLE_EXTRA";
    public static final String URL_EXTRA = "URL_EXTRA";
    /**
     * Addresses opened in a browser through ShareOnClickListener, except ABOUT_URL, which is shown
     * inside ExtrasWebViewActivity.
     */
    private static final String LIKE_US_URL = "https://www.facebook.com/appmakerexample";
    private static final String FOLLOW_US_URL = "https://twitter.com/AppMakerExample";
    private static final String INSTAGRAM_URL = "http://instagram.com/appmakerexample";
    private static final String PLAY_STORE_URL = "http://play.google.com/store/apps/details?id=com.melrofen";
    private static final String ABOUT_URL = "http://www.appmaker.example/about-riseup-app";
    private static final String PODCAST_URL = "http://www.appmaker.example/podcast";
    private static final String BLOG_URL = "http://www.appmaker.example/blog";
    private static final String MUSIC_URL = "http://www.appmaker.example/music";
    private static final String SHOP_URL = "http://shop.appmaker.example/";
    private static final String FIND_SUPPORT_URL = "http://appmaker.example/eating-disorder-treatment-and-support/";
    /**
     * Recipient for both the suggestion and the support email rows.
     */
    private static final String RECOVERY_SUPPORT_EMAIL = "support@appmaker.example";
    /**
     * Host activity; it also owns the debounce timestamp that all listeners here share.
     */
    private RiseUpMainActivity mainActivity;
    private Resources res;
    /**
     * Filled while rows are wired in onCreateView and consumed at its end to apply fonts.
     */
    private ArrayList<TextView> menuLabels;
    private ArrayList<TextView> sectionLabels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_extras, container, false);
        res = getResources();
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        mainActivity = (RiseUpMainActivity) getActivity();
        // Re-created on every onCreateView, so a rebuilt view never formats labels from an earlier
        // view.
        menuLabels = new ArrayList<TextView>();
        sectionLabels = new ArrayList<TextView>();

        TextView settingsTv = (TextView) rootView.findViewById(R.id.extras_settings_label);
        sectionLabels.add(settingsTv);

        TextView remindersTv = (TextView) rootView.findViewById(R.id.extras_settings_reminders_tv);
        menuLabels.add(remindersTv);

        RelativeLayout remindersRl = (RelativeLayout) rootView.findViewById(R.id.extras_reminders_rl);
        remindersRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: if the last accepted tap was at 10000 ms, a tap at 11200 is ignored
                // (1200 < 1500), while one at 11600 is accepted. The stamp is updated before
                // launching, so a second quick tap during the launch is dropped.
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime >= 1500L) {
                    mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                    Intent remindersIntent = new Intent(ExtrasFragment.this.getActivity(), ExtrasRemindersActivity.class);
                    ExtrasFragment.this.getActivity().startActivity(remindersIntent);
                }
            }
        });

        TextView pinTv = (TextView) rootView.findViewById(R.id.extras_settings_pin_tv);
        menuLabels.add(pinTv);

        RelativeLayout securityPinRl = (RelativeLayout) rootView.findViewById(R.id.extras_pin_rl);
        securityPinRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime >= 1500L) {
                    mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                    Intent securityIntent = new Intent(ExtrasFragment.this.getActivity(), ExtrasSecurityPINActivity.class);
                    // Started on the activity, not the fragment, so the result is delivered to the
                    // activity's onActivityResult.
                    ExtrasFragment.this.getActivity().startActivityForResult(securityIntent, Const.EXTRAS_SET_PIN_REQ_CODE);
                }
            }
        });

        TextView resourcesTv = (TextView) rootView.findViewById(R.id.extras_resources_label);
        sectionLabels.add(resourcesTv);

        TextView musicTv = (TextView) rootView.findViewById(R.id.extras_resources_music_tv);
        menuLabels.add(musicTv);

        RelativeLayout musicRl = (RelativeLayout) rootView.findViewById(R.id.extras_resources_music_rl);
        // Music, blog, podcast and shop rows all open their address through the same
        // connectivity-checked browser listener.
        musicRl.setOnClickListener(new ShareOnClickListener(MUSIC_URL));

        TextView blogTv = (TextView) rootView.findViewById(R.id.extras_resources_blog_tv);
        menuLabels.add(blogTv);

        RelativeLayout blogRl = (RelativeLayout) rootView.findViewById(R.id.extras_resources_blog_rl);
        blogRl.setOnClickListener(new ShareOnClickListener(BLOG_URL));

        TextView podcastTv = (TextView) rootView.findViewById(R.id.extras_resources_podcast_tv);
        menuLabels.add(podcastTv);

        RelativeLayout podcastRl = (RelativeLayout) rootView.findViewById(R.id.extras_resources_podcast_rl);
        podcastRl.setOnClickListener(new ShareOnClickListener(PODCAST_URL));

        TextView shopTv = (TextView) rootView.findViewById(R.id.extras_resources_shop_tv);
        menuLabels.add(shopTv);

        RelativeLayout shopRl = (RelativeLayout) rootView.findViewById(R.id.extras_resources_shop_rl);
        shopRl.setOnClickListener(new ShareOnClickListener(SHOP_URL));


        TextView feedbackTv = (TextView) rootView.findViewById(R.id.extras_feedback_label);
        sectionLabels.add(feedbackTv);

        // Read once and appended to both feedback subjects, giving each subject the form text + "
        // (v. " + version + ")".
        String appVersion = Utils.getAppVersion(mainActivity);

        TextView suggestTv = (TextView) rootView.findViewById(R.id.extras_feedback_suggest_tv);
        menuLabels.add(suggestTv);

        RelativeLayout suggestRl = (RelativeLayout) rootView.findViewById(R.id.extras_feedback_suggest_rl);
        String suggestSubject = res.getString(R.string.extras_suggest_email_subject) + " (v. " + appVersion + ")";
        // The body starts empty; only the recipient and the version-tagged subject are filled.
        suggestRl.setOnClickListener(new EmailSenderOnClickListener(RECOVERY_SUPPORT_EMAIL, suggestSubject, ""));

        TextView supportTv = (TextView) rootView.findViewById(R.id.extras_feedback_support_tv);
        menuLabels.add(supportTv);

        RelativeLayout supportRl = (RelativeLayout) rootView.findViewById(R.id.extras_feedback_support_rl);
        String supportSubject = res.getString(R.string.extras_support_email_subject) + " (v. " + appVersion + ")";
        supportRl.setOnClickListener(new EmailSenderOnClickListener(RECOVERY_SUPPORT_EMAIL, supportSubject, ""));

        TextView rateTv = (TextView) rootView.findViewById(R.id.extras_feedback_rate_tv);
        menuLabels.add(rateTv);

        RelativeLayout rateRl = (RelativeLayout) rootView.findViewById(R.id.extras_feedback_rate_rl);
        rateRl.setOnClickListener(new ShareOnClickListener(PLAY_STORE_URL));

        TextView shareTv = (TextView) rootView.findViewById(R.id.extras_share_label);
        sectionLabels.add(shareTv);

        TextView recommendTv = (TextView) rootView.findViewById(R.id.extras_share_recommend_tv);
        menuLabels.add(recommendTv);

        RelativeLayout recommendRl = (RelativeLayout) rootView.findViewById(R.id.extras_share_recommend_rl);
        // Body layout: part 1, a blank line, part 2, a line break, then the store address.
        String body = res.getString(R.string.extras_recommend_email_body_part1) + "\n\n" + res.getString(R.string.extras_recommend_email_body_part2) + "\n" + PLAY_STORE_URL;
        // The recipient is an empty string, so EXTRA_EMAIL holds a single empty entry.
        recommendRl.setOnClickListener(new EmailSenderOnClickListener("", res.getString(R.string.extras_recommend_email_subject), body));

        TextView likeTv = (TextView) rootView.findViewById(R.id.extras_share_like_tv);
        menuLabels.add(likeTv);

        RelativeLayout likeRl = (RelativeLayout) rootView.findViewById(R.id.extras_share_like_rl);
        likeRl.setOnClickListener(new ShareOnClickListener(LIKE_US_URL));

        TextView followTv = (TextView) rootView.findViewById(R.id.extras_share_follow_tv);
        menuLabels.add(followTv);

        RelativeLayout followRl = (RelativeLayout) rootView.findViewById(R.id.extras_share_follow_rl);
        followRl.setOnClickListener(new ShareOnClickListener(FOLLOW_US_URL));

        TextView instagramTv = (TextView) rootView.findViewById(R.id.extras_share_instagram_tv);
        menuLabels.add(instagramTv);

        RelativeLayout instagramRl = (RelativeLayout) rootView.findViewById(R.id.extras_share_instagram_rl);
        instagramRl.setOnClickListener(new ShareOnClickListener(INSTAGRAM_URL));

        TextView aboutTv = (TextView) rootView.findViewById(R.id.extras_about_label);
        sectionLabels.add(aboutTv);

        TextView rurTv = (TextView) rootView.findViewById(R.id.extras_about_rur_tv);
        menuLabels.add(rurTv);

        RelativeLayout aboutRl = (RelativeLayout) rootView.findViewById(R.id.extras_about_rur_rl);
        aboutRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime >= 1500L) {
                    mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                    Intent aboutIntent = new Intent(ExtrasFragment.this.getActivity(), ExtrasWebViewActivity.class);
                    // Title comes from string resources, so it follows the device language.
                    aboutIntent.putExtra(TITLE_EXTRA, res.getString(R.string.title_extras_about));
                    aboutIntent.putExtra(URL_EXTRA, ABOUT_URL);
                    ExtrasFragment.this.getActivity().startActivity(aboutIntent);
                }
            }
        });

        TextView getHelpTv = (TextView) rootView.findViewById(R.id.extras_get_help_label);
        sectionLabels.add(getHelpTv);

        TextView findSupportTv = (TextView) rootView.findViewById(R.id.extras_find_support_tv);
        menuLabels.add(findSupportTv);

        RelativeLayout findSupportRl = (RelativeLayout) rootView.findViewById(R.id.extras_find_support_rl);
        findSupportRl.setOnClickListener(new ShareOnClickListener(FIND_SUPPORT_URL));


        // Fonts are applied only after all labels are collected, so rows added above need only be
        // put in the right list.
        for (TextView tv : menuLabels) {
            formatMenuLabel(tv);
        }
        for (TextView tv : sectionLabels) {
            formatSectionLabel(tv);
        }

        return rootView;
    }

    /**
     * Fetches the typeface from the application on each call; this requires the application to be
     * a RurApplication.
     */
    private void formatMenuLabel(TextView tv) {
        Typeface avenirBook = ((RurApplication) getActivity().getApplication()).getAvenirBookFont();
        tv.setTypeface(avenirBook);
    }

    /**
     * Applies the bold style on top of the medium typeface for section headers.
     */
    private void formatSectionLabel(TextView tv) {
        Typeface avenirMedium = ((RurApplication) getActivity().getApplication()).getAvenirMediumFont();
        tv.setTypeface(avenirMedium, Typeface.BOLD);
    }

    @Override
    public void fragmentBecameVisible() {

    }

    /**
     * Holds a fixed recipient, subject and body, set when the row is wired, and sends them as a
     * mail intent on click.
     */
    private class EmailSenderOnClickListener implements View.OnClickListener {

        private String to;
        private String subject;
        private String body;

        public EmailSenderOnClickListener(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime >= 1500L) {
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                Intent sendIntent = new Intent (Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // EXTRA_EMAIL expects an array, so the single recipient is wrapped in a
                // one-element array.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                // Only the last setType call takes effect, so the intent is sent with type
                // message/rfc822.
                sendIntent.setType("message/rfc822");
                // Started on the host activity with request code 211, so any result is delivered
                // to the activity's onActivityResult, not to this fragment.
                mainActivity.startActivityForResult(sendIntent, 211);
            }
        }
    }

    /**
     * Opens its fixed address with an ACTION_VIEW intent when online; otherwise it shows a notice
     * dialog.
     */
    private class ShareOnClickListener implements View.OnClickListener {

        private String url;

        public ShareOnClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime >= 1500L) {
                // The stamp is updated before the connectivity check, so the offline dialog also
                // blocks further taps for 1500 ms.
                mainActivity.mLastClickTime = SystemClock.elapsedRealtime();

                boolean isOnline = Utils.isOnline(mainActivity);
                if (!isOnline) {
                    // The dialog cannot be cancelled by back or outside taps; the OK button, whose
                    // handler is empty, closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setMessage(getResources().getString(R.string.extras_about_no_internet))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.extras_about_no_internet_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Started on the fragment, unlike the mail intents, so the request code is
                    // routed back through this fragment.
                    startActivityForResult(browserIntent, Const.EXTRAS_BROWSER_REQ_CODE);
                }
            }
        }
    }

}
