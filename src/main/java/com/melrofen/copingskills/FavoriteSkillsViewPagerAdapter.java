/*
 * Shows the user's favorite coping skills as pages in a ViewPager, one page for each entry of the
 * activity's favoriteSkills list. With one favorite the pager has exactly one page. Otherwise it
 * reports a large page count and folds each page position back onto the list with a modulo, so
 * swiping keeps cycling through the same favorites. instantiateItem inflates a fresh page, stores
 * its views in shared fields, styles them through formatTextViews, fills them from the chosen
 * skill and adds the page to the pager.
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

import java.util.ArrayList;

public class FavoriteSkillsViewPagerAdapter extends PagerAdapter{

	// Declare Variables
	private Activity act;
	/**
	 * Number of favorites, read once in the constructor, while the list itself is read again on
	 * each instantiateItem call. It must be above zero because instantiateItem takes positions
	 * modulo it.
	 */
	private int size;
	/**
	 * This field and the view fields below hold only the views of the page built most recently.
	 * Each instantiateItem call overwrites them.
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

	private ArrayList<View> views = new ArrayList<View>();


	public FavoriteSkillsViewPagerAdapter(FavoriteSkillsActivity favActivity) {
		// Pass in the context
		size = favActivity.favoriteSkills.size();
		act = favActivity;
	}

	@Override
	public int getCount() {
		// A single favorite gets one page so it does not repeat. Any other size uses the long
		// cyclic range based on FavoriteSkillsActivity.INIT_INDEX.
		if(size == 1) {
			return size;
		}
		return FavoriteSkillsActivity.INIT_INDEX * 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key object, so an identity
		// comparison is enough.
		return view == ((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Inflate the layout
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the page is attached to the pager further down.
		layout = inflater.inflate(R.layout.random_tips, null);

		icon = (ImageView) layout.findViewById(R.id.iconTip);
		tipBullet = (ImageView) layout.findViewById(R.id.tipBullet);
		exampleBullet = (ImageView) layout.findViewById(R.id.exampleBullet);		
		tipLayout = (LinearLayout) layout.findViewById(R.id.tip_layout);

		// Must run after layout is assigned, since formatTextViews looks up the text views inside
		// it.
		formatTextViews();

		// With 3 favorites, for example, position 7 maps to 7 % 3 = 1, the second favorite.
		int virtualPosition = position % size;
		CopingSkill skill = ((FavoriteSkillsActivity) act).favoriteSkills.get(virtualPosition);

		// A skill type not listed here leaves whatever icon the layout defines.
		if(skill.getSkillType().equals("bodyimage")) {
			icon.setImageResource(R.drawable.body_image_skills);
		} else if(skill.getSkillType().equals("D911")) {
			icon.setImageResource(R.drawable.skills_911);
		} else if(skill.getSkillType().equals("mindfulness")) {
			icon.setImageResource(R.drawable.mindfulness_skills);
		} else if(skill.getSkillType().equals("journal")) {
			icon.setImageResource(R.drawable.journal_skills);
		} else if(skill.getSkillType().equals("relationships")) {
			icon.setImageResource(R.drawable.relationship_skills);
		}

		tipTitle.setText(skill.getTitle());
		tipDescription.setText(skill.getDescription());
		// "".equals(...) is false for null, so a null tip takes this branch like a real one.
		if(!"".equals(skill.getTip())) {
			// Appends a space to the label text of the freshly inflated layout, separating the
			// label from the tip body. Each page starts from the layout text, so the space is
			// added only once per page.
			tipLabel.setText(tipLabel.getText().toString() + " ");
			tipContent.setText(skill.getTip());
		} else {
			// With no tip, the label, body, bullet and their container are all hidden, so no empty
			// row is left.
			tipContent.setVisibility(View.GONE);
			tipLabel.setVisibility(View.GONE);
			tipBullet.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
		}
		
		if(!"".equals(skill.getExample())){
			tipExampleLabel.setText(tipExampleLabel.getText().toString() + " ");
			tipExampleContent.setText(skill.getExample());
		} else {
			// Unlike the tip branch, only the three example views are hidden; no container is
			// touched.
			tipExampleContent.setVisibility(View.GONE);
			tipExampleLabel.setVisibility(View.GONE);
			exampleBullet.setVisibility(View.GONE);
		}
		// Each tag pairs the raw pager position with a per-view suffix, so position 12 gives "12t"
		// for the title. Views on different pages therefore carry different tags.
		tipTitle.setTag(position + "t");
		tipDescription.setTag(position + "d");
		tipLabel.setTag(position + "el");
		tipContent.setTag(position + "tip");
		tipExampleLabel.setTag(position + "exl");
		tipExampleContent.setTag(position + "ex");

		((ViewPager) container).addView(layout, 0);
		return layout;
	}

	/**
	 * Removes the page view that instantiateItem returned for this position.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
		// No adapter state is saved for the pager to restore.
		return null;
	}


	/**
	 * Reads from the current layout field and gives each text view a font from the application's
	 * shared typefaces.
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
