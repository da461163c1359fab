package com.melrofen.extras;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;

/**
 * The two steps of choosing a PIN inside ExtrasSecurityPINActivity. The enter step takes four
 * digits and opens the confirm step, which is this fragment again with the first PIN as its
 * argument. When the confirmation matches, the PIN is handed to the activity and its save icon
 * shown; anything else shakes and empties the fields.
 */
public class ExtrasEnterPINFragment extends Fragment {
	private static final String FIRST_PIN = "FIRST_PIN";

	private EditText[] digits;
	private String firstPin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_extras_enter_pin,
				container, false);

		// Null in the enter step
		firstPin = getArguments() == null ? null : getArguments().getString(
				FIRST_PIN);

		// Nothing is confirmed while a step is shown
		ExtrasSecurityPINActivity.pin = "";
		((ExtrasSecurityPINActivity) getActivity()).saveIv
				.setVisibility(View.INVISIBLE);

		TextView label = (TextView) rootView.findViewById(R.id.enter_pin_tv);
		label.setTypeface(RurApplication.getInstance().getAvenirRomanFont(),
				Typeface.BOLD);
		label.setText(firstPin == null ? R.string.extras_pin_enter
				: R.string.extras_pin_confirm);

		digits = new EditText[] {
				(EditText) rootView.findViewById(R.id.first_digit),
				(EditText) rootView.findViewById(R.id.second_digit),
				(EditText) rootView.findViewById(R.id.third_digit),
				(EditText) rootView.findViewById(R.id.fourth_digit) };

		for (int i = 0; i < digits.length; i++) {
			final int next = i + 1;
			digits[i].setTransformationMethod(new ExtrasSecurityPINActivity.HiddenPassTransformationMethod());
			// Focus moves on with each digit; the last one ends the step.
			digits[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (s.length() == 1) {
						if (next < digits.length) {
							digits[next].requestFocus();
						} else {
							pinEntered();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		// Both steps open with the first box focused, as the unlock screen does.
		digits[0].requestFocus();
		return rootView;
	}

	private void pinEntered() {
		String entered = "";
		for (EditText digit : digits) {
			entered += digit.getText().toString();
		}

		if (entered.length() < digits.length
				|| (firstPin != null && !entered.equals(firstPin))) {
			getView().startAnimation(
					AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
			for (EditText digit : digits) {
				digit.setText("");
			}
			digits[0].requestFocus();
		} else if (firstPin == null) {
			ExtrasEnterPINFragment confirm = new ExtrasEnterPINFragment();
			Bundle args = new Bundle();
			args.putString(FIRST_PIN, entered);
			confirm.setArguments(args);
			getFragmentManager().beginTransaction()
					.replace(R.id.layoutToReplace, confirm).commit();
			ExtrasSecurityPINActivity.state = ExtrasSecurityPINActivity.CONFIRM_PIN;
		} else {
			ExtrasSecurityPINActivity.pin = entered;
			((ExtrasSecurityPINActivity) getActivity()).saveIv
					.setVisibility(View.VISIBLE);
		}
	}
}
