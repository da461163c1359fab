/*
 * Pages through the skills the user viewed recently, in a pager that repeats the list so it can be
 * swiped far in both directions from the chosen skill. The list arrives in the intent as
 * "category#index" strings, and a pager position maps to a list entry by position modulo list
 * size. selectedPage holds that list index for the favorite button and refreshFavorites. Favorites
 * are toggled and stored as on the Random screen, as "index#time" strings in a per-category set in
 * shared preferences.
 */
package com.melrofen.copingskills;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class RecentlyViewedActivity extends RiseUpParentActivity {

	private ImageButton nextTip, previousTip;
	public ImageView addFavorite;
	/**
	 * Number of repeats of the list on each side of the starting page.
	 */
	private static final int N = 2000;
	private ImageButton share;
	public ArrayList<String> recentSkills;
	private RecentlyViewedViewPagerAdapter pageAdapter;
	private ViewPager pager;
	/**
	 * Starting pager position; it is static, so all instances share it and each onCreate replaces
	 * it.
	 */
	public static int INIT_INDEX;
	Activity mInstance;
	/**
	 * An index into recentSkills, not a pager position.
	 */
	private int selectedPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_random);

		Intent intent = getIntent();
		recentSkills = intent
				.getStringArrayListExtra("EXTRA_RECENT_COPING_SKILLS");
		int selectedSkillPos = intent.getIntExtra(
				"EXTRA_SELECT_SKILL", 0);
		// Set before the pager is built so the final refreshFavorites shows the heart for the
		// chosen skill.
		selectedPage = selectedSkillPos;

		// Example: 5 skills and chosen position 2 give 5 * 2000 + 2 = 10002, and 10002 % 5 = 2, so
		// the first page shows the chosen skill with 10000 pages to its left.
		INIT_INDEX = recentSkills.size() * N + selectedSkillPos;

		previousTip = (ImageButton) findViewById(R.id.previous);
		addFavorite = (ImageView) findViewById(R.id.addFavorite);
		addFavorite.setTag(selectedPage);
		share = (ImageButton) findViewById(R.id.share);
		nextTip = (ImageButton) findViewById(R.id.next);
		pageAdapter = new RecentlyViewedViewPagerAdapter(this);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pageAdapter);
		// The page listener is attached after this call, so the starting state comes from
		// selectedPage and the final refreshFavorites, not from onPageSelected.
		pager.setCurrentItem(INIT_INDEX);

		nextTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(getItem(+1), true);
			}
		});

		previousTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(getItem(-1), true);
			}
		});

		mInstance = this;
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_simple);
		ab.setDisplayShowCustomEnabled(true);

		TextView mTabTitle = (TextView) ab.getCustomView().findViewById(
				R.id.header_title);

		mTabTitle
				.setText(getResources().getString(R.string.tab_title_recently_viewed));
		mTabTitle.setTypeface(RurApplication.getInstance()
				.getAvenirMediumFont());
		ImageView backIv = (ImageView) ab.getCustomView().findViewById(
				R.id.header_back);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mInstance.finish();
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pageSelected) {
				// Maps the pager position back to a list entry, so 10003 % 5 = 3 is the next
				// skill.
				selectedPage = pageSelected % recentSkills.size();
				addFavorite.setTag(selectedPage);
				refreshFavorites();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		share.setOnClickListener(new CopingSkill.ShareSkillClickListener(this, pager));

		addFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A list index, tagged in onCreate or onPageSelected.
				int selectedPage = (Integer) v.getTag();
				String[] currentSkillArr = recentSkills.get(selectedPage)
						.split("#");
				// The CopingSkill supplies the entry's index and its category's preferences key.
				CopingSkill skill = new CopingSkill(currentSkillArr[0],
						Integer.parseInt(currentSkillArr[1]), mInstance);
				Set<String> favoriteSkills = CopingSkillsFragment.copingSkillsSharedPrefs
						.getStringSet(skill.getSharedPrefsKey(), null);
				// A copy: the set prefs hand out must not be changed in place, or commit skips the write.
				if (favoriteSkills != null)
					favoriteSkills = new TreeSet<String>(favoriteSkills);

				// Removes an existing favorite, or else adds "index#time" and creates the set on
				// the category's first favorite. The set is then written back with a commit that
				// finishes before the click returns.
				if (CopingSkill.isSelectedSkillFavorite(skill.getSkillIndex(),
						skill.getSharedPrefsKey())) {
					CopingSkill.removeSelectedSkillFromFavorites(
							skill.getSkillIndex(), favoriteSkills,
							skill.getSharedPrefsKey());
					((ImageView) v).setImageResource(R.drawable.favorite_icon);
				} else {
					if (favoriteSkills == null) {
						favoriteSkills = new TreeSet<String>();
					}
					Date now = new Date();
					favoriteSkills.add(String.valueOf(skill.getSkillIndex())
							+ "#" + now.getTime());
					((ImageView) v)
							.setImageResource(R.drawable.favorite_icon_selected);
				}

				SharedPreferences.Editor favSkillEditor = CopingSkillsFragment.copingSkillsSharedPrefs
						.edit();
				favSkillEditor.putStringSet(skill.getSharedPrefsKey(),
						favoriteSkills);
				favSkillEditor.commit();
			}

		});

		refreshFavorites();
	}


	/**
	 * Shows the filled or empty heart for the entry at selectedPage, and leaves the icon as is
	 * when the list is empty.
	 */
	private void refreshFavorites() {
		if (!(recentSkills.isEmpty())) {
			String[] currentSkillArr = recentSkills.get(selectedPage).split(
					"#");
			CopingSkill skill = new CopingSkill(currentSkillArr[0],
					Integer.parseInt(currentSkillArr[1]), this);
			if (CopingSkill.isSelectedSkillFavorite(skill.getSkillIndex(),
					skill.getSharedPrefsKey())) {
				addFavorite
						.setImageResource(R.drawable.favorite_icon_selected);
			} else {
				addFavorite.setImageResource(R.drawable.favorite_icon);
			}
		}
	}

	/**
	 * Returns the current position plus i, used by the next and previous buttons.
	 */
	private int getItem(int i) {
		return pager.getCurrentItem() + i;
	}

	@Override
	protected void onPause() {
		// The class name is recorded on pause and again on stop, so onResume can tell a return to
		// this same screen.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Prompts for the PIN only if the last recorded stop was this class or none was recorded,
		// and no prompt is already active.
		if (RurApplication.getNameOfLastStoppedActivity().equals(
				this.getClass().getName())
				|| RurApplication.getNameOfLastStoppedActivity().equals("")) {
			if (!PINUtils.isPINCodeActive) {
				PINUtils.promptPINCode(this);
			}
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
}
