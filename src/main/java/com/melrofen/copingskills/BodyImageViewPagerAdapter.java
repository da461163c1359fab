/*
 * Supplies the pages for the body-image pager: each page inflates a fresh tip layout and fills it
 * with the coping skill at the page position modulo the skill count. The page count is fixed at
 * twice BodyImage's start index, independent of the skill count, which lets the activity start in
 * the middle and wrap through the skills. The view fields are reassigned on every instantiateItem
 * call, so they always refer to the page inflated last.
 */
package com.melrofen.copingskills;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;

public class BodyImageViewPagerAdapter extends PagerAdapter {
	/**
	 * Number of distinct skills; positions are reduced modulo this value, so it must be non-zero.
	 */
	private int size;
	private Activity act;
	private View layout;
	private TextView tipTitle;
	private TextView tipLabel;
	private TextView tipContent;
	private TextView tipDescription;
	private TextView tipExampleLabel;
	private TextView tipExampleContent;
	private ImageView icon;
	private ImageView tipBullet;
	private ImageView exampleBullet;
	private LinearLayout tipLayout;

	public BodyImageViewPagerAdapter(BodyImage activity, int skillsNo) {
		this.size = skillsNo;
		act = activity;
	}

	@Override
	public int getCount() {
		// 44000 pages for the 22000 start index, leaving equal room on both sides.
		return BodyImage.INIT_INDEX * 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// formatTextViews must run after layout is set, because it looks its views up inside it.
		layout = inflater.inflate(R.layout.random_tips, null);
		icon = (ImageView) layout.findViewById(R.id.iconTip);
		tipBullet = (ImageView) layout.findViewById(R.id.tipBullet);
		exampleBullet = (ImageView) layout.findViewById(R.id.exampleBullet);
		tipLayout = (LinearLayout) layout.findViewById(R.id.tip_layout);

		formatTextViews();

		icon.setImageResource(R.drawable.body_image_skills);

		// e.g. position 22014 with size 11 gives skill 1.
		int virtualPosition = position % size;

		CopingSkill skill = new CopingSkill("bodyimage", virtualPosition, act);

		tipTitle.setText(skill.getTitle());
		tipDescription.setText(skill.getDescription());
		
		// A skill with an empty tip hides the whole tip row; otherwise a space is appended to the
		// label's layout text.
		if (!"".equals(skill.getTip())){
			tipLabel.setText(tipLabel.getText().toString() + " ");
			tipContent.setText(skill.getTip());
		} else {
			tipContent.setVisibility(View.GONE);
			tipLabel.setVisibility(View.GONE);
			tipBullet.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		}
		
		// The example section is hidden the same way, except that it has no containing layout to
		// hide.
		if (!"".equals(skill.getExample())){
			tipExampleLabel.setText(tipExampleLabel.getText().toString() + " ");
			tipExampleContent.setText(skill.getExample());
		} else {
			tipExampleContent.setVisibility(View.GONE);
			tipExampleLabel.setVisibility(View.GONE);
			exampleBullet.setVisibility(View.GONE);
		}

		// Tags combine the absolute page position with a suffix, so pages showing the same skill
		// still get distinct tags, e.g. '22014t' and '22025t'.
		tipTitle.setTag(position + "t");
		tipDescription.setTag(position + "d");
		tipLabel.setTag(position + "el");
		tipContent.setTag(position + "tip");
		tipExampleLabel.setTag(position + "exl");
		tipExampleContent.setTag(position + "ex");

		((ViewPager) container).addView(layout, 0);

		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved for restoring.
		return null;
	}

	private void formatTextViews() {
		tipTitle = (TextView) layout.findViewById(R.id.tip_title);
		tipTitle.setTypeface(
				RurApplication.getInstance().getAvenirMediumFont(),
				Typeface.BOLD);

		tipDescription = (TextView) layout.findViewById(R.id.description);
		tipDescription.setTypeface(RurApplication.getInstance()
				.getAvenirBookFont());

		tipLabel = (TextView) layout.findViewById(R.id.tip_label);
		tipLabel.setTypeface(RurApplication.getInstance().getAvenirHeavyFont(),
				Typeface.BOLD_ITALIC);

		tipContent = (TextView) layout.findViewById(R.id.tipBody);
		tipContent
				.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		tipExampleLabel = (TextView) layout.findViewById(R.id.example_label);
		tipExampleLabel.setTypeface(RurApplication.getInstance()
				.getAvenirHeavyFont(), Typeface.BOLD_ITALIC);

		tipExampleContent = (TextView) layout.findViewById(R.id.exampleBody);
		tipExampleContent.setTypeface(RurApplication.getInstance()
				.getAvenirBookFont());
	}

}
