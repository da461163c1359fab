/*
 * Shows the body-image coping skills in a pager that can be swiped a long way in either direction,
 * with previous, next, share and favourite buttons under a custom action bar with a back button.
 * The pager has far more pages than skills, and each page index is reduced modulo the skill count
 * to find its skill, so selectedPage stays within 0 to 10. Every page change records the skill as
 * recently viewed, retags the favourite button and refreshes its icon. The lifecycle methods
 * record this class as the last stopped activity, and onResume uses that record to decide whether
 * to ask for the PIN.
 */
package com.melrofen.copingskills;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.PINUtils;

public class BodyImage extends RiseUpParentActivity {
	private ImageButton previousTip;
	private ImageButton nextTip;
	private ImageButton share;
	/**
	 * Multiplier for the start page: INIT_INDEX is 2000 * 11 = 22000, the middle of the adapter's
	 * 44000 pages, so the user can swipe far in both directions.
	 */
	private static final int N = 2000;
	public static final String SHARED_PREFS_FAV_BODY_IMAGE_KEY = "BODY_IMAGE_KEY";
	public static final int INIT_INDEX = N * BodyImage.BODY_IMAGE_SKILLS_NO;
	private ViewPager pager;
	private BodyImageViewPagerAdapter pageAdapter;
	public static final int BODY_IMAGE_SKILLS_NO = 11;
	public ImageView addFavorite;

	/**
	 * Starts at 0, which matches the start page because 22000 % 11 is 0.
	 */
	private int selectedPage = 0;
	final Context context=this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_random);
		RecentlyViewedFragment.saveViewedSkill("bodyimage", selectedPage);

		previousTip = (ImageButton) findViewById(R.id.previous);
		addFavorite = (ImageView) findViewById(R.id.addFavorite);
		addFavorite.setTag(selectedPage);
		share = (ImageButton) findViewById(R.id.share);
		nextTip = (ImageButton) findViewById(R.id.next);
		pageAdapter = new BodyImageViewPagerAdapter(this, BODY_IMAGE_SKILLS_NO);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pageAdapter);

		// Without this the pager would start at page 0 and could not go backwards.
		pager.setCurrentItem(INIT_INDEX);

		nextTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getItem adds the offset to the pager's current item, so this moves one page
				// forward with smooth scrolling.
				pager.setCurrentItem(getItem(+1), true);
			}
		});

		previousTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pager.setCurrentItem(getItem(-1), true);
			}
		});

		ActionBar ab = getActionBar();

		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);

		ab.setCustomView(R.layout.header_back);
		ab.setDisplayShowCustomEnabled(true);
		TextView mTabTitle = ((TextView) ab.getCustomView().findViewById(
				R.id.header_title));
		mTabTitle.setText(getResources().getString(R.string.title_bodyimage));
		mTabTitle.setTypeface(RurApplication.getInstance()
				.getAvenirMediumFont());

		ImageView backIv = (ImageView) ab.getCustomView().findViewById(
				R.id.back_btn);

		final Activity image = this;
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				image.finish();
			}
		});
		
		share.setOnClickListener(new CopingSkill.ShareSkillClickListener(this, pager));

		addFavorite.setOnClickListener(new CopingSkill.FavSkillClickListener(
				SHARED_PREFS_FAV_BODY_IMAGE_KEY));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageSelected(int pageSelected) {
				// e.g. page 22013 gives skill 2, and so does 21991.
				selectedPage = pageSelected % BODY_IMAGE_SKILLS_NO;
				addFavorite.setTag(selectedPage);
				RecentlyViewedFragment.saveViewedSkill("bodyimage", selectedPage);
				refreshFavorites();
			}
		});

		// The page listener was attached after the first setCurrentItem, so it did not run for the
		// starting page; this sets that page's icon.
		refreshFavorites();

	}

	private void refreshFavorites() {
		if (CopingSkill.isSelectedSkillFavorite(selectedPage,
				SHARED_PREFS_FAV_BODY_IMAGE_KEY)) {
			addFavorite.setImageResource(R.drawable.favorite_icon_selected);
		} else {
			addFavorite.setImageResource(R.drawable.favorite_icon);
		}
	}

	private int getItem(int i) {
		return pager.getCurrentItem() + i;
	}
	
	@Override
	protected void onPause() {
		// Recorded before super.onPause, and again in onStop, so onResume can compare against it.
		RurApplication.setNameOfLastStoppedActivity(getClass().getName());

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Asks for the PIN only when the recorded name is this class or is empty, and no PIN
		// prompt is already active.
		if (RurApplication.getNameOfLastStoppedActivity().equals(getClass().getName())
		||  RurApplication.getNameOfLastStoppedActivity().equals("")) {
			if (!PINUtils.isPINCodeActive)
				PINUtils.promptPINCode(this);
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		RurApplication.setNameOfLastStoppedActivity(getClass().getName());
	}
}
