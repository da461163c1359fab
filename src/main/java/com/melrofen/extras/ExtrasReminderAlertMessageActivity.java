/*
 * Lets the user edit a reminder's alert message and returns the edited text to the caller. The KEY
 * and MESSAGE extras pick the starting text: if ExtrasReminderDetailsActivity.defaultMessage
 * treats the message as the default for that key, the default text from ExtrasRemindersActivity is
 * shown, otherwise the given message. Every call to finish sends RESULT_OK with the current text
 * under "INPUT". onPause and onStop record this class name as the last stopped activity, and
 * onResume reads it to decide whether to show the PIN prompt.
 */
package com.melrofen.extras;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.PINUtils;

public class ExtrasReminderAlertMessageActivity extends RiseUpParentActivity {

    private Activity mInstance;
    private TextView reminderMessageLabelTv;
    private TextView reminderMessageInfoTv;
    private EditText reminderMessageEt;
    /**
     * Debounce for the back arrow, local to this activity and using a 1000 ms gap.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_extras_reminder_alert_message);

        mInstance = this;
        final ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        ab.setCustomView(R.layout.header_back_simple);
        ab.setDisplayShowCustomEnabled(true);

        TextView headerTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
        Typeface avenirMedium = RurApplication.getInstance().getAvenirMediumFont();
        headerTitle.setTypeface(avenirMedium);
        headerTitle.setText(getResources().getString(R.string.title_activity_extras_reminder_alert_message));

        ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                    mLastClickTime = SystemClock.elapsedRealtime();
                    mInstance.finish();
                }
            }
        });

        reminderMessageLabelTv = (TextView) findViewById(R.id.reminder_message_label_tv);
        reminderMessageLabelTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont(), Typeface.BOLD);

        reminderMessageInfoTv = (TextView) findViewById(R.id.reminder_message_info_tv);
        reminderMessageInfoTv.setTypeface(RurApplication.getInstance().getAvenirBookFont(), Typeface.ITALIC);

        reminderMessageEt = (EditText) findViewById(R.id.reminder_message_et);
        reminderMessageEt.setTypeface(RurApplication.getInstance().getAvenirBookFont());

        // Missing extras leave both values as empty strings.
        String key = "";
        String message = "";
        Intent intent = getIntent();
        if (intent.hasExtra("KEY")) {
            key = intent.getStringExtra("KEY");
        }
        if (intent.hasExtra("MESSAGE")) {
            message = intent.getStringExtra("MESSAGE");
        }

        //check if message is default
        boolean defaultMessage = ExtrasReminderDetailsActivity.defaultMessage(key, message, this);

        if (defaultMessage) {
            reminderMessageEt.setText(ExtrasRemindersActivity.getDefaultMessage(key, this));
        } else {
            reminderMessageEt.setText(message);
        }

        // Places the cursor after the last character so typing continues the existing text.
        reminderMessageEt.setSelection(reminderMessageEt.getText().length());

    }

    /**
     * The back arrow and the system back button both end here, so the caller always gets RESULT_OK
     * with the text, edited or not.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("INPUT", reminderMessageEt.getText().toString());
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onPause() {
        // Recorded in both onPause and onStop, so the name is set even if onStop is not reached.
        RurApplication.setNameOfLastStoppedActivity(ExtrasReminderAlertMessageActivity.this.getClass().getName());
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        RurApplication.setNameOfLastStoppedActivity(ExtrasReminderAlertMessageActivity.this.getClass().getName());
    }

    @Override
    protected void onResume() {
        // Reset so the first tap after returning is never dropped by a stale stamp.
        mLastClickTime = 0;

        // Prompts only when the last recorded stop was this activity or no name is recorded.
        // Coming back from another screen that recorded its own name gives no prompt. The
        // isPINCodeActive check prevents a second prompt while one is already showing.
        if (RurApplication.getNameOfLastStoppedActivity().equals(ExtrasReminderAlertMessageActivity.this.getClass().getName()) ||
                RurApplication.getNameOfLastStoppedActivity().equals("")) {
            if (!PINUtils.isPINCodeActive) {
                PINUtils.promptPINCode(ExtrasReminderAlertMessageActivity.this);
            }
        }

        super.onResume();
    }

}
