/*
 * Shows a pager of coping skill cards, each drawn at random by RandomViewPagerAdapter, with next,
 * previous, share and favorite controls. When the launching intent carries card intensities,
 * onCreate turns them into per-category weights, and the adapter reads the public weight fields to
 * bias its draws. Otherwise every weight stays zero and draws are uniform. The adapter fills
 * skillMap with a "category#index" entry for each page it builds. The page listener, the favorite
 * button and refreshFavorites all look up the selected page there, and favorites are kept as a
 * string set per category in shared preferences.
 */
package com.melrofen.copingskills;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.PINUtils;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class Random extends RiseUpParentActivity {

	/**
	 * Starting page in the middle of the adapter's 40000 pages, so the user can move about 20000
	 * cards either way.
	 */
	public static final int INIT_INDEX = 20000;
	final Context context = this;
	private ImageButton next, previous;
	public ImageView addFavorite;
	/**
	 * Pager position of the card on screen, used as the key into the adapter's skillMap.
	 */
	private int selectedPage = INIT_INDEX;
	private ImageButton share;
	private RandomViewPagerAdapter pageAdapter;
	private ViewPager pager;
	/**
	 * Relative chances per category, read by the adapter on each draw; all stay zero unless
	 * intensities arrive in the intent.
	 */
	public int d911Weight, bodyImageWeight, journalWeight, relationshipsWeight,
			mindfulnessWeight;
	private int d911Intensity, bodyImageIntensity, journalIntensity,
			relationshipsIntensity, mindfulnessIntensity;

	/**
	 * Cleared by the adapter once it has recorded the starting page as viewed.
	 */
	public boolean firstPage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_random);

		previous = (ImageButton) findViewById(R.id.previous);
		addFavorite = (ImageView) findViewById(R.id.addFavorite);
		addFavorite.setTag(selectedPage);
		share = (ImageButton) findViewById(R.id.share);
		next = (ImageButton) findViewById(R.id.next);
		pageAdapter = new RandomViewPagerAdapter(this);
		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(pageAdapter);
		pager.setCurrentItem(INIT_INDEX);

		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back);
		ab.setDisplayShowCustomEnabled(true);

		TextView mTabTitle = (TextView) ab.getCustomView().findViewById(
				R.id.header_title);
		mTabTitle.setTypeface(RurApplication.getInstance()
				.getAvenirMediumFont());

		ImageView backIv = (ImageView) ab.getCustomView().findViewById(
				R.id.back_btn);
		final Random random = this;
		
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				random.finish();
			}
		});

		// Each extra defaults to -1 when absent, and only the D911 value decides whether the
		// screen runs in recommended or random mode.
		Intent srcIntent = getIntent();
		d911Intensity = srcIntent.getIntExtra("D911", -1);
		bodyImageIntensity = srcIntent.getIntExtra("bodyimage", -1);
		journalIntensity = srcIntent.getIntExtra("journal", -1);
		relationshipsIntensity = srcIntent.getIntExtra("relationships", -1);
		mindfulnessIntensity = srcIntent.getIntExtra("mindfulness", -1);

		if (d911Intensity != -1) {
			// Integer division, so an intensity of 35 gives a weight of 3, and a more intense 911
			// card raises its own chance.
			d911Weight = d911Intensity / 10;
			// the other weights are calculated as the difference between
			// 6 and the card intensity in order to have larger values for
			// smaller intensities
			bodyImageWeight = 6 - (bodyImageIntensity / 10);
			journalWeight = 6 - (journalIntensity / 10);
			relationshipsWeight = 6 - (relationshipsIntensity / 10);
			mindfulnessWeight = 6 - (mindfulnessIntensity / 10);

			// Example: intensities 35, 20, 40, 10, 50 for D911, body image, journal, relationships
			// and mindfulness give weights 3, 4, 2, 5, 1, sum 15.
			int sum = d911Weight + bodyImageWeight + journalWeight
					+ relationshipsWeight + mindfulnessWeight;
			mTabTitle.setText(getResources().getString(R.string.title_activity_recommended_skills));

			// The sum is only logged here; the adapter adds up the weights again on every draw.
			Log.d("PROB", "Before d911Weight: " + d911Weight);
			Log.d("PROB", "Before bodyImageWeight: " + bodyImageWeight);
			Log.d("PROB", "Before journalWeight: " + journalWeight);
			Log.d("PROB", "Before relationshipsWeight: " + relationshipsWeight);
			Log.d("PROB", "Before mindfulnessWeight: " + mindfulnessWeight);
			Log.d("PROB", "Before sum: " + sum);
		} else {
			mTabTitle.setText(getResources().getString(R.string.title_activity_random_skills));
		}

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one page with a smooth scroll, and the adapter builds that page, so it
				// holds a freshly drawn card.
				pager.setCurrentItem(getItem(+1), true);
			}
		});

		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(getItem(-1), true);
			}
		});

		share.setOnClickListener(new CopingSkill.ShareSkillClickListener(this, pager));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pageSelected) {
				// The heart's tag carries the pager position that its click handler looks up in
				// skillMap.
				selectedPage = pageSelected;
				addFavorite.setTag(selectedPage);
				// Entries are "category#index", and every page the user lands on is saved as
				// viewed and gets its heart state refreshed.
				String[] currentSkillArr = pageAdapter.skillMap.get(
						selectedPage).split("#");
				int skillIndex = Integer.parseInt(currentSkillArr[1]);
				RecentlyViewedFragment.saveViewedSkill(currentSkillArr[0],
						skillIndex);
				refreshFavorites();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		addFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the pager position of the visible card, tagged in onCreate or
				// onPageSelected.
				int selectedPage = (Integer) v.getTag();
				String[] currentSkillArr = pageAdapter.skillMap
						.get(selectedPage).split("#");
				String sharedPrefsKey = CopingSkill
						.getSharedPrefsKey(currentSkillArr[0]);
				int skillIndex = Integer.parseInt(currentSkillArr[1]);
				Set<String> favoriteSkills = CopingSkillsFragment.copingSkillsSharedPrefs
						.getStringSet(sharedPrefsKey, null);
				// A copy: the set prefs hand out must not be changed in place, or commit skips the write.
				if (favoriteSkills != null)
					favoriteSkills = new TreeSet<String>(favoriteSkills);

				// Toggle: an existing favorite is removed and the empty heart shown. Otherwise an
				// "index#time" entry, with the time in milliseconds, is added to the category's
				// set, and the set is created on the category's first favorite.
				if (CopingSkill.isSelectedSkillFavorite(skillIndex,
						sharedPrefsKey)) {
					CopingSkill.removeSelectedSkillFromFavorites(skillIndex,
							favoriteSkills, sharedPrefsKey);
					((ImageView) v).setImageResource(R.drawable.favorite_icon);
				} else {
					if (favoriteSkills == null) {
						favoriteSkills = new TreeSet<String>();
					}
					Date now = new Date();
					favoriteSkills.add(String.valueOf(skillIndex) + "#"
							+ now.getTime());
					((ImageView) v)
							.setImageResource(R.drawable.favorite_icon_selected);
				}

				// The whole set is written back under the category key, and commit finishes the
				// write before the click returns.
				SharedPreferences.Editor favSkillEditor = CopingSkillsFragment.copingSkillsSharedPrefs
						.edit();
				favSkillEditor.putStringSet(sharedPrefsKey, favoriteSkills);
				favSkillEditor.commit();
			}

		});

		// Sets the heart for the starting card only if skillMap already has it; otherwise the
		// adapter calls refreshFavorites once that page is built.
		refreshFavorites();
	}

	/**
	 * Shows the filled or empty heart for the selected card, and leaves the icon unchanged while
	 * skillMap has no entry for that position.
	 */
	void refreshFavorites() {
		if (pageAdapter.skillMap.containsKey(selectedPage)) {
			String[] currentSkillArr = pageAdapter.skillMap.get(selectedPage)
					.split("#");
			if (CopingSkill.isSelectedSkillFavorite(
					Integer.parseInt(currentSkillArr[1]),
					CopingSkill.getSharedPrefsKey(currentSkillArr[0]))) {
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
		// Prompts for the PIN only when the last recorded stop was this class or nothing has been
		// recorded yet, and no prompt is already active.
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
