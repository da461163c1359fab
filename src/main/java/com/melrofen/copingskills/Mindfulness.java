/*
 * Screen for browsing the mindfulness coping skills one page at a time, with previous and next
 * buttons, sharing, favoriting and a back header. The ViewPager is placed at INIT_INDEX, and the
 * adapter maps every page back onto the skill count, so paging wraps around. Each page selection
 * turns the page number into a skill index kept in selectedPage. That index drives the favorite
 * button's tag, the recently-viewed record and the favorite icon. The lifecycle methods store this
 * class name so that onResume can decide whether to ask for the PIN.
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

public class Mindfulness extends RiseUpParentActivity {

	/**
	 * Cycle multiplier used in INIT_INDEX.
	 */
	private static final int N = 2000;
	final Context context = this;
	private ImageButton previous;
	public ImageView addFavorite;
	private ImageButton share;
	private ImageButton next;
	/**
	 * Also passed to the adapter as its page-to-skill divisor. onPageSelected reduces by the same
	 * value, so the two always agree.
	 */
	public static final int MINDFULNESS_SKILLS_NO = 12;
	private ViewPager pager;
	private MindfulnessViewPagerAdapter pageAdapter;
	/**
	 * 12 * 2000 = 24000. This is a multiple of MINDFULNESS_SKILLS_NO, so the starting page maps
	 * to skill 0, and the adapter's count of 48000 leaves 24000 pages either way.
	 */
	public static final int INIT_INDEX = MINDFULNESS_SKILLS_NO * N;
	public static final String SHARED_PREFS_FAV_MINDFULNESS_KEY = "MINDFULLNESS_KEY";
	/**
	 * Skill index 0 to 11 of the visible page, starting at 0 to match INIT_INDEX.
	 */
	private int selectedPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_random);

		// Records the first skill directly, because the jump to INIT_INDEX happens before the page
		// listener exists.
		RecentlyViewedFragment.saveViewedSkill("mindfulness", selectedPage);

		previous = (ImageButton) findViewById(R.id.previous);
		addFavorite = (ImageView) findViewById(R.id.addFavorite);
		// FavSkillClickListener receives only the preference key, so the skill index travels on
		// this tag.
		addFavorite.setTag(selectedPage);
		share = (ImageButton) findViewById(R.id.share);
		next = (ImageButton) findViewById(R.id.next);

		pageAdapter = new MindfulnessViewPagerAdapter(this,MINDFULNESS_SKILLS_NO);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pageAdapter);
		// Since the page listener is registered later, this jump does not pass through
		// onPageSelected.
		pager.setCurrentItem(INIT_INDEX);

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(getItem(+1), true);
			}
		});
		previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps one page back with smooth scrolling. From the start this reaches 23999,
				// which maps to skill 11.
				pager.setCurrentItem(getItem(-1), true);
			}
		});
		
		ActionBar ab = getActionBar();

		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);

		ab.setCustomView(R.layout.header_back );
		ab.setDisplayShowCustomEnabled(true);

		TextView mTabTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
		mTabTitle.setText(getResources().getString(R.string.title_mindfulness));
		mTabTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());

		ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.back_btn);
		final Activity mindfulness = this;
		backIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mindfulness.finish();
			}
		});


		share.setOnClickListener(new CopingSkill.ShareSkillClickListener(this, pager));
		// Favorites for this screen are kept under their own preference key.
		addFavorite.setOnClickListener(new CopingSkill.FavSkillClickListener(SHARED_PREFS_FAV_MINDFULNESS_KEY));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pageSelected) {
				// Page 24013, for example, gives 24013 % 12 = 1.
				selectedPage = pageSelected % MINDFULNESS_SKILLS_NO;
				addFavorite.setTag(selectedPage);
				RecentlyViewedFragment.saveViewedSkill("mindfulness", selectedPage);
				refreshFavorites();
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Shows the correct icon for skill 0 before any page change has happened.
		refreshFavorites();

	}

	private void refreshFavorites () {

		// Selects the filled or plain icon depending on whether skill selectedPage is stored under
		// the mindfulness key.
		if(CopingSkill.isSelectedSkillFavorite(selectedPage, SHARED_PREFS_FAV_MINDFULNESS_KEY)) {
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
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Asks for the PIN when the last stopped activity recorded is this class or the record is
		// empty, and only if a PIN prompt is not already active. This happens before
		// super.onResume.
		if ((RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals(""))) {
			if(!PINUtils.isPINCodeActive) {
				PINUtils.promptPINCode(this);
			}
		}
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// onPause also records the name, so the record holds this class whether the screen is only
		// paused or fully stopped.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
}
