/*
 * Builds each page of the relationships pager on demand. It inflates the tip layout, styles its
 * text views, fills them from the CopingSkill at the page position modulo the skill count, and
 * hides the tip or example section when that text is empty. The view fields are rewritten on every
 * instantiateItem call, so they describe only the most recently built page. The page view itself
 * is the key object: destroyItem removes it and isViewFromObject matches it by identity.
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

public class RelationshipsViewPagerAdapter extends PagerAdapter {

	private int size;
	private Activity act;
	/**
	 * Points at the most recently inflated page; formatTextViews reads it, so it must be set
	 * first.
	 */
	private View layout;
	private TextView tipTitle;
	private TextView tipDescription;
	private TextView tipLabel;
	private TextView tipContent;
	private TextView tipExampleLabel;
	private TextView tipExampleContent;
	private ImageView icon;
	private ImageView tipBullet;
	private ImageView exampleBullet;
	private int virtualPosition;
	private LinearLayout tipLayout;

	public RelationshipsViewPagerAdapter(Relationships activity, int skillsNo) {
		this.size = skillsNo;
		act = activity;
	}

	/**
	 * With INIT_INDEX at 24000 this is 48000 pages, with the start in the middle.
	 */
	@Override
	public int getCount() {
		// leaves room to page in both directions from the start index
		return Relationships.INIT_INDEX * 2;
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		//get the inflater
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//get the view
		layout = inflater.inflate(R.layout.random_tips, null);

		icon = (ImageView) layout.findViewById(R.id.iconTip);

		tipBullet = (ImageView) layout.findViewById(R.id.tipBullet);

		exampleBullet = (ImageView) layout.findViewById(R.id.exampleBullet);

		tipLayout = (LinearLayout) layout.findViewById(R.id.tip_layout);

		// Must follow the inflate above, since it looks views up in layout.
		formatTextViews();
		icon.setImageResource(R.drawable.relationship_skills);

		// For example, position 24005 with size 12 gives skill 5.
		virtualPosition = position % size;
		CopingSkill cs = new CopingSkill("relationships", virtualPosition, act);
		tipTitle.setText(cs.getTitle());
		tipDescription.setText(cs.getDescription());
		// An empty tip hides its label, body, bullet and surrounding layout. The example section
		// below follows the same rule but has no container to hide.
		if (!"".equals(cs.getTip())) {
			// Appends a space to whatever label text the layout supplies.
			tipLabel.setText(tipLabel.getText().toString() + " ");
			tipContent.setText(cs.getTip());
		} else {
			tipContent.setVisibility(View.GONE);
			tipLabel.setVisibility(View.GONE);
			tipBullet.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		}
		if (!"".equals(cs.getExample())) {
			tipExampleLabel.setText(tipExampleLabel.getText().toString() + " ");
			tipExampleContent.setText(cs.getExample());
		} else {
			tipExampleContent.setVisibility(View.GONE);
			tipExampleLabel.setVisibility(View.GONE);
			exampleBullet.setVisibility(View.GONE);
		}
		// Tags join the raw page position with a suffix, e.g. "24005t" for the title, so each
		// page's views can be told apart within the pager.
		tipTitle.setTag(position + "t");
		tipDescription.setTag(position + "d");
		tipLabel.setTag(position + "el");
		tipContent.setTag(position + "tip");
		tipExampleLabel.setTag(position + "exl");
		tipExampleContent.setTag(position + "ex");

		((ViewPager) collection).addView(layout, 0);
		return layout;

	}

	@Override
	public void destroyItem(View collection, int position, Object object) {
		((ViewPager)collection).removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == ((View)obj);
	}

	/**
	 * Returning null means the pager keeps no adapter state across recreation.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	private void formatTextViews() {
		tipTitle = (TextView) layout.findViewById(R.id.tip_title);
		tipTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont(), Typeface.BOLD);

		tipDescription = (TextView) layout.findViewById(R.id.description);
		tipDescription.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		tipLabel = (TextView) layout.findViewById(R.id.tip_label);
		tipLabel.setTypeface(RurApplication.getInstance().getAvenirHeavyFont(), Typeface.BOLD_ITALIC);

		tipContent = (TextView) layout.findViewById(R.id.tipBody);
		tipContent.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		tipExampleLabel = (TextView) layout.findViewById(R.id.example_label);
		tipExampleLabel.setTypeface(RurApplication.getInstance().getAvenirHeavyFont(), Typeface.BOLD_ITALIC);

		tipExampleContent = (TextView) layout.findViewById(R.id.exampleBody);
		tipExampleContent.setTypeface(RurApplication.getInstance().getAvenirBookFont());
	}
}
