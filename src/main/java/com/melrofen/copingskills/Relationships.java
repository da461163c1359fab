/*
 * Shows the twelve relationship coping skills in a ViewPager that can be paged far in either
 * direction. It starts deep inside a large page range and maps each page index back onto a skill
 * with modulo. Each selection records the skill as recently viewed, tags the favorite button with
 * the skill index and redraws the favorite icon. The header back button closes the screen, and the
 * PIN prompt follows the same last-stopped-activity rule as the other screens.
 */
package com.melrofen.copingskills;

import android.app.ActionBar;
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

public class Relationships extends RiseUpParentActivity {
	final Context context = this;

	private final static int N = 2000;
	/**
	 * Equals 24000 (2000 times 12). Both operands are compile-time constants, so the value is
	 * fixed even though it is declared before RELATIONSHIPS_SKILLS_NO. Being a multiple of 12, it
	 * maps to skill 0, matching selectedPage's starting value.
	 */
	public static final int INIT_INDEX = N * Relationships.RELATIONSHIPS_SKILLS_NO;
	public static final int RELATIONSHIPS_SKILLS_NO = 12;
	public static final String SHARED_PREFS_FAV_RELATIONSHIPS_KEY = "RELATIONSHIPS_KEY";


	private ViewPager pager;
	private RelationshipsViewPagerAdapter pageAdapter;

	private ImageButton nextTip;
	private ImageButton previousTip;
	private ImageButton share;
	public ImageView addFavorite;

	/**
	 * Skill index 0 to 11 of the current page, not the raw pager position.
	 */
	private int selectedPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_random);

		// Recorded here because the page listener is attached after setCurrentItem below, so the
		// first page never fires onPageSelected.
		RecentlyViewedFragment.saveViewedSkill("relationships", selectedPage);

		previousTip = (ImageButton) findViewById(R.id.previous);
		share = (ImageButton) findViewById(R.id.share);
		nextTip = (ImageButton) findViewById(R.id.next);
		
		addFavorite = (ImageView) findViewById(R.id.addFavorite);
		addFavorite.setTag(selectedPage);
		//get the adapter
		pageAdapter = new RelationshipsViewPagerAdapter(this, RELATIONSHIPS_SKILLS_NO);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pageAdapter);
		pager.setCurrentItem(INIT_INDEX);

		nextTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one raw page, and the modulo in onPageSelected folds it back, e.g. 24011 +
				// 1 = 24012 becomes skill 0.
				pager.setCurrentItem(getItem(+1), true);
			}	
		});

		previousTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(getItem(-1), true);
			}			
		});

		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back);
		ab.setDisplayShowCustomEnabled(true);

		TextView mTabTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
		mTabTitle.setText(getResources().getString(R.string.title_relationships));
		mTabTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());

		ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.back_btn);

		final Relationships relationships =this;
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				relationships.finish();
			} 
		});

		share.setOnClickListener(new CopingSkill.ShareSkillClickListener(this, pager));

		addFavorite.setOnClickListener(new CopingSkill.FavSkillClickListener(SHARED_PREFS_FAV_RELATIONSHIPS_KEY));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}

			@Override
			public void onPageScrolled(int arg0, float evalOffset, int evalOffsetPx) {}

			@Override
			public void onPageSelected(int pageSelected) {
				// For example, page 23999 gives 23999 % 12 = 11, so paging back from the start
				// shows the last skill.
				selectedPage = pageSelected % RELATIONSHIPS_SKILLS_NO;
				addFavorite.setTag(selectedPage);

				RecentlyViewedFragment.saveViewedSkill("relationships", selectedPage);
				refreshFavorites();
			}
		});

		// Sets the icon for skill 0, since no page-selected event arrives for the first page.
		refreshFavorites();
	}

	private void refreshFavorites(){
		if (CopingSkill.isSelectedSkillFavorite(selectedPage, SHARED_PREFS_FAV_RELATIONSHIPS_KEY)) {
			addFavorite.setImageResource(R.drawable.favorite_icon_selected);
		} else {
			addFavorite.setImageResource(R.drawable.favorite_icon);
		}
	}

	/**
	 * Raw pager position plus the offset, with no bounds check. The start sits 24000 pages from
	 * each end of the range.
	 */
	private int getItem(int i) {
		return pager.getCurrentItem() + i;
	}
	
	@Override
	protected void onPause() {
		RurApplication.setNameOfLastStoppedActivity(getClass().getName());
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Prompts for the PIN when the recorded name is this activity or empty, and
		// PINUtils.isPINCodeActive is false.
		if ((RurApplication.getNameOfLastStoppedActivity().equals(getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals("")) &&
				!PINUtils.isPINCodeActive) {
			PINUtils.promptPINCode(this);
		}
		super.onResume();
	}

	public void onStop() {
		super.onStop();
		RurApplication.setNameOfLastStoppedActivity(getClass().getName());
	}

}
