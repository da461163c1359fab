/*
 * Supplies the pages of the journal skill pager: a long run of pages, each showing one of a fixed
 * number of journal skills, chosen by reducing the page position modulo that number.
 * instantiateItem inflates a fresh page and stores its views in shared fields, then styles them
 * via formatTextViews. It builds a CopingSkill for the journal type and that index, fills in the
 * title, description, tip and example, tags the text views by position and adds the page to the
 * pager.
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

public class JournalActivitiesViewPagerAdapter extends PagerAdapter{

	// Declare Variables
	private Activity act;
	/**
	 * Number of distinct journal skills. instantiateItem takes positions modulo it, so it must be
	 * above zero.
	 */
	private int size;
	/**
	 * This and the following view fields hold only the page built most recently; each
	 * instantiateItem call replaces them.
	 */
	private View layout;
	private TextView tipTitle;
	private TextView tipDescription;
	private TextView tipLabel;
	private TextView tipContent;
	private TextView tipExampleLabel;
	private TextView tipExampleContent;
	private ImageView icon;
	private ImageView exampleBullet;
	private ImageView tipBullet;
	private LinearLayout tipLayout;


	public JournalActivitiesViewPagerAdapter(JournalActivities activity, int skillsNo) {
		// Pass in the context
		size = skillsNo;
		act = activity;
	}

	@Override
	public int getCount() {
		// 28000 * 2 = 56000 pages, which puts the activity's starting page in the middle.
		return JournalActivities.INIT_INDEX * 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, which is what instantiateItem returns.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Inflate the layout
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.random_tips, null);

		icon = (ImageView) layout.findViewById(R.id.iconTip);
		tipBullet = (ImageView) layout.findViewById(R.id.tipBullet);
		exampleBullet = (ImageView) layout.findViewById(R.id.exampleBullet);		
		tipLayout = (LinearLayout) layout.findViewById(R.id.tip_layout);

		// Needs layout already set, since it looks up the text views inside it.
		formatTextViews();
		// Every journal page uses the same icon.
		icon.setImageResource(R.drawable.journal_skills);

		// Position 28015 with 14 skills, for example, gives index 1.
		int virtualPosition = position % size;
		// A new CopingSkill is built for every page instantiated, from the journal type and this
		// index.
		CopingSkill skill = new CopingSkill("journal", virtualPosition, act);
		tipTitle.setText(skill.getTitle());
		tipDescription.setText(skill.getDescription());

		// A null tip counts as present, since "".equals(null) is false.
		if(!"".equals(skill.getTip())) {
			// Appends a space to the label's layout text. Each fresh page starts from that text,
			// so the space is added only once.
			tipLabel.setText(tipLabel.getText().toString() + " ");
			tipContent.setText(skill.getTip());
		} else {
			// Hides the whole tip row, container included, when there is no tip.
			tipLayout.setVisibility(View.GONE);
			tipContent.setVisibility(View.GONE);
			tipLabel.setVisibility(View.GONE);
			tipBullet.setVisibility(View.GONE);
		}
		
		if(!"".equals(skill.getExample())){
			tipExampleLabel.setText(tipExampleLabel.getText().toString() + " ");
			tipExampleContent.setText(skill.getExample());
		} else {
			// Only the three example views are hidden; no container is hidden for them.
			tipExampleContent.setVisibility(View.GONE);
			tipExampleLabel.setVisibility(View.GONE);
			exampleBullet.setVisibility(View.GONE);
		}
		// Position plus suffix, such as "28015t" for the title, gives views on different pages
		// different tags.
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
		// Nothing is saved for the pager to restore.
		return null;
	}


	/**
	 * Gives the text views of the current layout fonts from the application's shared typefaces.
	 */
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
