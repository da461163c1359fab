/*
 * Builds each page of the Random pager on demand and fills it with a tip card. For each page it
 * draws a weighted random category from the activity's weight fields, then a uniform skill index
 * within that category, and fills the card from a CopingSkill made from that pair. Each built
 * position is recorded in skillMap as "category#index", so the activity can resolve the visible
 * card for favorites and viewed history. The view fields are rebound on every instantiateItem call
 * and describe only the page being built. A position that is destroyed and built again gets a new
 * draw, which replaces its skillMap entry.
 */
package com.melrofen.copingskills;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;

import java.util.HashMap;

public class RandomViewPagerAdapter extends PagerAdapter {

	/**
	 * The activity whose weight fields, firstPage flag and refreshFavorites this adapter uses.
	 */
	private Random act;
	/**
	 * Replaced on each instantiateItem; formatTextViews looks up views inside it, so it must be
	 * inflated first.
	 */
	private View layout;

	private ImageView icon;
	private ImageView tipBullet;
	private ImageView exampleBullet;

	private TextView tipTitle;
	private TextView tipDescription;
	private TextView tipLabel;
	private TextView tipContent;
	private TextView tipExampleLabel;
	private TextView tipExampleContent;
	private LinearLayout tipLayout;

	/**
	 * Maps a pager position to "category#index", for example 20000 to "journal#4", and is read by
	 * the activity.
	 */
	public HashMap<Integer, String> skillMap;

	public RandomViewPagerAdapter(Random randomActivity) {
		this.act = randomActivity;
		this.skillMap = new HashMap<Integer, String>();
	}

	@Override
	public int getCount() {
		// A fixed large count lets the pager scroll as if it were endless, and the activity starts
		// at 20000, the middle.
		return 40000;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		layout = ((LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.random_tips, null);

		icon = (ImageView) layout.findViewById(R.id.iconTip);
		tipBullet = (ImageView) layout.findViewById(R.id.tipBullet);
		exampleBullet = (ImageView) layout.findViewById(R.id.exampleBullet);
		tipLayout = (LinearLayout) layout.findViewById(R.id.tip_layout);

		// Runs after inflation because it finds the text views inside the new layout.
		formatTextViews();

		String skillCategory = getRandomCategory();
		Log.d("PROB", skillCategory);
		int skillIndex = getRandomSkillIndex(skillCategory);
		// Overwrites any earlier draw stored for this position.
		skillMap.put(position, skillCategory + "#" + skillIndex);
		// Random sets its page listener after setCurrentItem, so the first page never reaches
		// onPageSelected and is recorded as viewed, and its heart set, here. Its neighbours may be
		// built before it.
		if (act.firstPage && position == Random.INIT_INDEX) {
			act.firstPage = false;
			RecentlyViewedFragment.saveViewedSkill(skillCategory, skillIndex);
			act.refreshFavorites();
		}

		CopingSkill skill = new CopingSkill(skillCategory, skillIndex, act);

		// Picks the category icon; a type matching none of the five keeps the layout's default
		// image.
		if (skill.getSkillType().equals("bodyimage")) {
			icon.setImageResource(R.drawable.body_image_skills);
		} else if (skill.getSkillType().equals("D911")) {
			icon.setImageResource(R.drawable.skills_911);
		} else if (skill.getSkillType().equals("mindfulness")) { 
			icon.setImageResource(R.drawable.mindfulness_skills);
		} else if (skill.getSkillType().equals("journal")) {
			icon.setImageResource(R.drawable.journal_skills);
		} else if (skill.getSkillType().equals("relationships")) {
			icon.setImageResource(R.drawable.relationship_skills);
		}

		tipTitle.setText(skill.getTitle());
		tipDescription.setText(skill.getDescription());
		// The trailing space separates the label from the tip text, and an empty tip hides its
		// label, text, bullet and whole row.
		if (!("").equals(skill.getTip())) {
			tipLabel.setText(tipLabel.getText().toString() + " ");
			tipContent.setText(skill.getTip());
		} else {
			tipContent.setVisibility(View.GONE);
			tipLabel.setVisibility(View.GONE);
			tipBullet.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		}
		// An empty example hides its label, text and bullet.
		if (!("").equals(skill.getExample())) {
			tipExampleLabel.setText(tipExampleLabel.getText().toString()
					+ " ");
			tipExampleContent.setText(skill.getExample());
		} else {
			tipExampleContent.setVisibility(View.GONE);
			tipExampleLabel.setVisibility(View.GONE);
			exampleBullet.setVisibility(View.GONE);
		}

		// The tags include the position, so page 20000's title gets "20000t" and views from
		// separate pages can be told apart.
		tipTitle.setTag(position + "t");
		tipDescription.setTag(position + "d");
		tipLabel.setTag(position + "el");
		tipContent.setTag(position + "tip");
		tipExampleLabel.setTag(position + "exl");
		tipExampleContent.setTag(position + "ex");

		((ViewPager) container).addView(layout, 0);

		// The inflated view itself is the key object that ViewPager keeps for this position, which
		// isViewFromObject relies on.
		return layout;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	private void formatTextViews() {

		tipTitle = (TextView) layout.findViewById(R.id.tip_title);
		tipTitle.setTypeface(RurApplication.getInstance().getAvenirRomanFont(),
				Typeface.BOLD);

		tipDescription = (TextView) layout.findViewById(R.id.description);
		tipDescription.setTypeface(RurApplication.getInstance()
				.getAvenirRomanFont());

		tipLabel = (TextView) layout.findViewById(R.id.tip_label);
		tipLabel.setTypeface(RurApplication.getInstance().getAvenirRomanFont(),
				Typeface.BOLD_ITALIC);

		tipContent = (TextView) layout.findViewById(R.id.tipBody);
		tipContent.setTypeface(RurApplication.getInstance().getAvenirRomanFont());

		tipExampleLabel = (TextView) layout.findViewById(R.id.example_label);
		tipExampleLabel.setTypeface(RurApplication.getInstance()
				.getAvenirRomanFont(), Typeface.BOLD_ITALIC);

		tipExampleContent = (TextView) layout.findViewById(R.id.exampleBody);
		tipExampleContent.setTypeface(RurApplication.getInstance()
				.getAvenirRomanFont());
	}

	/**
	 * Returns one of the five category names: uniform when all weights match, otherwise in
	 * proportion to the weights.
	 */
	private String getRandomCategory() {

		String category = "";

		java.util.Random rand = new java.util.Random();

		// if all weights are equal, then the probability distribution
		// becomes uniform, meaning that all categories have the same
		// selection probability
		if (act.bodyImageWeight == act.d911Weight
				&& act.journalWeight == act.mindfulnessWeight
				&& act.mindfulnessWeight == act.relationshipsWeight
				&& act.bodyImageWeight == act.journalWeight) {

			// Together the four equalities mean all five weights are equal, which includes all
			// zero in random mode, where the weighted draw below could not pass a sum of zero to
			// nextInt.
			int categIndex = rand.nextInt(5);

			switch (categIndex) {
			case 0:
				category = "D911";
				break;
			case 1:
				category = "bodyimage";
				break;
			case 2:
				category = "journal";
				break;
			case 3:
				category = "mindfulness";
				break;
			case 4:
				category = "relationships";
				break;
			default:
				category = "D911";
				break;
			}

		} else {

			// get the sum of all weights
			int sum = act.bodyImageWeight + act.d911Weight + act.journalWeight
					+ act.mindfulnessWeight + act.relationshipsWeight;

			// get a random number from 0 to sum-1
			int randValue = rand.nextInt(sum);

			// and according to the number,
			// we choose a random category based on the weights

			int tmpSum = act.bodyImageWeight;
			// Each category owns a slice of 0..sum-1 in the order body image, D911, journal,
			// mindfulness, relationships. With weights 4, 3, 2, 1, 5 the slices are 0-3, 4-6, 7-8,
			// 9 and 10-14. The nonzero checks keep a zero-weight category from claiming a value,
			// such as randValue 0 when the body image weight is 0.
			if (act.bodyImageWeight != 0 && (randValue == 0 || randValue < tmpSum)) {
				category = "bodyimage";
			} else {
				tmpSum += act.d911Weight;
				if (act.d911Weight != 0 && randValue < tmpSum) {
					category = "D911";
				} else {
					tmpSum += act.journalWeight;
					if (act.journalWeight != 0 && randValue < tmpSum) {
						category = "journal";
					} else {
						tmpSum += act.mindfulnessWeight;
						if (act.mindfulnessWeight != 0 && randValue < tmpSum) {
							category = "mindfulness";
						} else {
							tmpSum += act.relationshipsWeight;
							if (act.relationshipsWeight != 0
									&& randValue < tmpSum) {
								category = "relationships";
							} else
								category = "D911";
						}
					}
				}
			}

		}

		return category;

	}

	/**
	 * Returns a uniform index from 0 up to the category's skill count minus one, or 0 for an
	 * unknown category.
	 */
	private int getRandomSkillIndex(String category) {
		int skillIndex = 0;

		java.util.Random rand = new java.util.Random();

		if (category.equals("D911")) {
			skillIndex = rand.nextInt(Distress911.DISTRESS_SKILLS_NO);
		} else if (category.equals("bodyimage")) {
			skillIndex = rand.nextInt(BodyImage.BODY_IMAGE_SKILLS_NO);
		} else if (category.equals("journal")) {
			skillIndex = rand.nextInt(JournalActivities.JOURNAL_SKILLS_NO);
		} else if (category.equals("mindfulness")) {
			skillIndex = rand.nextInt(Mindfulness.MINDFULNESS_SKILLS_NO);
		} else if (category.equals("relationships")) {
			skillIndex = rand.nextInt(Relationships.RELATIONSHIPS_SKILLS_NO);
		}

		return skillIndex;
	}

}
